package com.sytenia.powerclean2020.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.sytenia.powerclean2020.ApplicationEx;

/**
 * Shows over the lock screen, asks the keyguard to dismiss, starts the intent left in
 * ApplicationEx.pendingUnlockIntent once unlocked, and finishes.
 */
public class DismissKeyguardActivity extends Activity {
    public static DismissKeyguardActivity instance;

    public static void closeItself() {
        if (instance != null && !instance.isFinishing()) {
            instance.finish();
        }
    }

    public static void startItself(Context context) {
        Intent intent = new Intent(context, DismissKeyguardActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startItselfFromService(Context context) {
        Intent intent = new Intent(context, DismissKeyguardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && keyguard.isKeyguardLocked()) {
            keyguard.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissSucceeded() {
                    startPendingAndFinish();
                }

                @Override
                public void onDismissCancelled() {
                    finish();
                }

                @Override
                public void onDismissError() {
                    finish();
                }
            });
        } else {
            startPendingAndFinish();
        }
    }

    private void startPendingAndFinish() {
        ApplicationEx app = ApplicationEx.getInstance();
        Intent pending = app.pendingUnlockIntent;
        if (pending != null) {
            app.pendingUnlockIntent = null;
            try {
                pending.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(pending);
            } catch (Exception e) {
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
