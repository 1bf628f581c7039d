package com.sytenia.powerclean2020.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import unnamed.DateUtils;
import unnamed.FlurryEventLogger;

/**
 * The charge report shown on unplug: how long the session charged, when it began, how long the
 * phone stayed plugged past full, and the verdict from charge_type (0 good, 1 slow,
 * 2 overcharge). Showing it stores show_charge_monitor, which the re-show limit reads.
 */
public class ChargeMonitorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_monitor);
        Intent intent = getIntent();
        long chargeTime = intent.getLongExtra("charge_time", 0);
        long startTime = intent.getLongExtra("start_time", 0);
        long fullTime = intent.getLongExtra("full_time", 0);
        int type = intent.getIntExtra("charge_type", 0);
        int[] verdicts = {R.string.charge_monitor_type_good, R.string.charge_monitor_type_slow, R.string.charge_monitor_type_over};
        ((TextView) findViewById(R.id.charge_monitor_type)).setText(verdicts[type >= 0 && type <= 2 ? type : 0]);
        ((TextView) findViewById(R.id.charge_monitor_detail)).setText(getString(R.string.charge_monitor_report,
                (int) (chargeTime / 60000), DateUtils.getTimeString(startTime, "HH:mm"), (int) (fullTime / 60000)));
        ApplicationEx.getInstance().getMonitorPreference().edit()
                .putLong("show_charge_monitor", System.currentTimeMillis()).apply();
        FlurryEventLogger.chargeMonitorShowEvent(type);
    }
}
