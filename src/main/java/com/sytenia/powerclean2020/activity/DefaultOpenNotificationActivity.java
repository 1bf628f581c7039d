package com.sytenia.powerclean2020.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Started instead of the listener settings while the accessibility service is on: it opens the
 * notification-listener settings, where the service switches this app on, and finishes.
 */
public class DefaultOpenNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } catch (Exception e) {
        }
        finish();
    }
}
