/*
 * Opens the system notification-listener settings screen for a result and, at the same time, runs
 * a background thread that keeps calling NotificationAccess.isEnabled until it returns true or the
 * shared checking flag is cleared. When the check succeeds, the thread finishes the settings
 * screen by its request code, which returns control to onActivityResult. That handler shows the
 * charging page view, logs an event and closes this activity. A receiver for close-system-dialogs
 * broadcasts stops the polling when the Home key is pressed, and onDestroy stops it too and
 * unregisters the receiver.
 */
package com.sytenia.powerclean2020.smartlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.activity.DismissKeyguardActivity;

import de.greenrobot.event.EventBus;

import unnamed.AccessibilityAction;
import unnamed.ChargingPageController;
import unnamed.FlurryEventLogger;
import unnamed.NotificationAccess;

public class GetPermissionActivity extends BaseActivity {
    /**
     * Polling thread, kept so that getAuthority does not start a second one while the first is
     * still running.
     */
    private Thread authorityThread;
    public static String homeReceiverTag = "HomePressedReceiverFromTest";
    private HomeKeyReceiver homeReceiver = null;
    /**
     * Static flag shared with the polling thread, which loops while it is true. It is cleared when
     * access is granted, when the Home key closes system dialogs or when the activity is destroyed.
     */
    public static volatile boolean checking = false;

    /**
     * The system puts "homekey" in the "reason" extra of this broadcast when Home is pressed, and
     * only that reason stops polling; other dialog-closing reasons leave the thread running.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                checking = false;
            }
        }
    }

    public void getAuthority() {
        // A new thread is created only when none exists or the previous one has ended; checking is
        // set before start so the loop condition holds on its first test.
        if (authorityThread == null || !authorityThread.isAlive()) {
            checking = true;
            // Poll until notification access is granted, then close the settings screen
            authorityThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (checking) {
                        if (NotificationAccess.isEnabled(getApplicationContext())) {
                            checking = false;
                            // 1025 is the request code used in onCreate, so this finishes the
                            // settings screen and leads to onActivityResult with that code.
                            finishActivity(1025);
                        }
                    }
                }
            });
            authorityThread.start();
        }
        // Posted on every call, even when a polling thread was already running.
        EventBus.getDefault().post(new AccessibilityAction(2, 7));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1025:
                ChargingPageController.getInstance(ApplicationEx.getInstance().getApplicationContext()).displayView(0);
                FlurryEventLogger.notifitionSettingFlurry(GetPermissionActivity.this, "充电消息通知是否授权成功", "QuickChargingNotification authorization");
                break;
            default:
        }
        // Any request code, including unknown ones, ends this activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detecting);
        try {
            homeReceiver = new HomeKeyReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeReceiver, intentFilter);
        } catch (Exception e) {

        }
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent, 1025);

        DismissKeyguardActivity.startItself(GetPermissionActivity.this);
        // Polling starts only after the settings screen has been requested, so
        // finishActivity(1025) has a target to close.
        getAuthority();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static flag makes the polling loop exit on its next test.
        checking = false;
        if (homeReceiver != null)
            unregisterReceiver(homeReceiver);
    }
}
