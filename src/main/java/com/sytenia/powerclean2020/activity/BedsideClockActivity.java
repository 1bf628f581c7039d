package com.sytenia.powerclean2020.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import unnamed.DateUtils;

/**
 * Night-mode clock over the lock screen while charging in the bedtime window. It shows the time in
 * the 12/24-hour form of the Smart Lock setting "time_format" (true: 24-hour), updates each
 * minute, and finishes on the close_bedside_smartlock broadcast.
 */
public class BedsideClockActivity extends Activity {
    public static boolean visible = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                showTime();
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bedside_clock);
        IntentFilter filter = new IntentFilter("com.sytenia.powerclean2020.close_bedside_smartlock");
        filter.addAction(Intent.ACTION_TIME_TICK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        visible = true;
        showTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        visible = false;
        unregisterReceiver(receiver);
    }

    private void showTime() {
        boolean hour24 = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("time_format", true);
        ((TextView) findViewById(R.id.bedside_clock_time)).setText(
                DateUtils.getTimeString(System.currentTimeMillis(), hour24 ? "HH:mm" : "hh:mm a"));
    }
}
