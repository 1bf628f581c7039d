/*
 * Sends the user on to GetPermissionBackActivity and waits in the background for usage-stats
 * permission to be granted. A thread polls every 50 ms while
 * GetPermissionBackActivity.homeKeyPressed stays true. Once access is granted, it clears that
 * flag, reopens GetPermissionBackActivity, posts LockState(false) on EventBus and finishes this
 * activity. onResume closes this activity once the polling thread is running.
 */
package com.sytenia.powerclean2020.locker;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.activity.GetPermissionBackActivity;

import unnamed.AccessibilityAction;
import unnamed.AppLockUtils;
import de.greenrobot.event.EventBus;
import unnamed.LockState;

public class EmptyPermissionActivity extends BaseActivity {

    private Thread permissionThread;
    /**
     * Set by the polling thread itself. onResume reads it to know that waiting has begun.
     */
    private boolean threadRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = new Intent(this, GetPermissionBackActivity.class);
            intent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "AppLockSettingActivity");
            intent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 1);
            startActivity(intent);
            // Starts a new poller only if none has been created yet or the previous one has ended.
            if (permissionThread == null || (permissionThread != null && !permissionThread.isAlive())) {
                // Must be true before the thread starts or the loop would exit at once. Clearing
                // it from any other code also stops the polling.
                GetPermissionBackActivity.homeKeyPressed = true;
                permissionThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        threadRunning = true;
                        // poll until usage-stats permission is granted, then return to the app
                        while (GetPermissionBackActivity.homeKeyPressed) {
                            // Polls until usage-stats access stops blocking, sleeping 50 ms
                            // between checks.
                            if (!AppLockUtils.UsagetatsPermissionIsBlocking(EmptyPermissionActivity.this)) {
                                // Clearing the flag ends the loop after this pass, so the launch
                                // and the event happen only once.
                                GetPermissionBackActivity.homeKeyPressed = false;
                                Intent intent1 = new Intent(EmptyPermissionActivity.this, GetPermissionBackActivity.class);
                                intent1.putExtra(GetPermissionBackActivity.EXTRA_FROM, "AppLockSettingActivity");
                                intent1.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 1);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                startActivity(intent1);
                                EventBus.getDefault().post(new LockState(false));
                                if (!EmptyPermissionActivity.this.isFinishing()) {
                                    finish();
                                }
                            }
                            SystemClock.sleep(50L);
                        }
                    }
                });
                permissionThread.start();
            }
            // Posted on EventBus whether or not a new poller was started.
            EventBus.getDefault().post(new AccessibilityAction(3, 4));

        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (threadRunning) {
                if (!this.isFinishing())
                    finish();
            }
        } catch (Exception e) {
        }

    }
}
