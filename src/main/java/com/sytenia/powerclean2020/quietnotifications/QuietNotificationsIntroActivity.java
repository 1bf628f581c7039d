package com.sytenia.powerclean2020.quietnotifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.activity.GetPermissionBackActivity;

import unnamed.NotificationAccess;
import unnamed.NotificationWhiteListManager;
import unnamed.QuietPrefs;

/**
 * The notification cleaner's intro. Extra "type": 0 when the cleaner is switched off, 1 when it
 * is on but the listener access is missing. Its button switches the cleaner on, seeds the app
 * lists, asks for listener access where it is missing, and opens the notification list.
 */
public class QuietNotificationsIntroActivity extends BaseActivity {

    private boolean askedForAccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiet_notifications_intro);
        int type = getIntent().getIntExtra("type", 0);
        ((TextView) findViewById(R.id.quiet_intro_desc)).setText(type == 1
                ? R.string.quiet_intro_no_access : R.string.quiet_intro_off);
        findViewById(R.id.quiet_intro_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOn();
            }
        });
    }

    private void turnOn() {
        QuietPrefs.getPreference(this).edit().putBoolean("quiet_notifications_switch", true).apply();
        NotificationWhiteListManager.getInstance(getApplicationContext()).startAppList();
        if (NotificationAccess.isEnabled(getApplicationContext())) {
            openList();
        } else {
            askedForAccess = true;
            Intent intent = new Intent(this, GetPermissionBackActivity.class);
            intent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 3);
            intent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "QuietNotificationsIntroActivity");
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (askedForAccess && NotificationAccess.isEnabled(getApplicationContext())) {
            openList();
        }
    }

    private void openList() {
        startActivity(new Intent(this, QuietNotificationsActivity.class));
        finish();
    }
}
