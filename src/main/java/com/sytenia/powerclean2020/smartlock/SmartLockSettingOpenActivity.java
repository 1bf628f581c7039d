/*
 * Settings screen for smart lock: a master switch plus three dependent options, namely a bedside
 * clock toggle, a time-format toggle and a bedside time window. onCreate reads saved values into
 * fields, looks up the views, then binds click handlers and applies the master state, which greys
 * out and disables the dependent rows when smart lock is off. Each click updates its checkbox and
 * saves the value at once, bedside keys to AdPrefs and time_format to the global settings
 * preferences. Choosing a new window also reschedules the bedside alarm from the saved start time.
 * onDestroy reports the final bedside window and state to analytics.
 */
package com.sytenia.powerclean2020.smartlock;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.shamanland.fonticon.FontIconDrawable;

import unnamed.AdData;
import unnamed.AdManager;
import unnamed.AdPrefs;
import unnamed.BatteryHelper;
import unnamed.BedsideAlarmScheduler;
import unnamed.FlurryEventLogger;
import unnamed.ServerConfig;
import unnamed.ShuffleAdDialog;
import unnamed.StorageInfo;
import unnamed.TimeChooseDialog;

public class SmartLockSettingOpenActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox smartLockCheckBox, bedsideCheckBox, timeCheckBox;
    private View smartLockLayout, bedsideLayout, timeLayout, bedsideTimeLayout;
    private TextView bedsideTitle, bedsideDesc, timeTitle, timeDesc, bedsideTimeTitle, bedsideTimeDesc;
    /**
     * Value of the "open_param" intent extra, 0 when absent; it is only passed on when logging
     * that smart lock was switched off.
     */
    private int openParam = 0;
    /**
     * dialogShown starts true in initViews and is cleared on the first switch-off that passes the
     * server check, so the ad dialog is tried at most once per screen instance; bedsideEnabled
     * mirrors the saved bedside toggle and is what onDestroy reports.
     */
    private boolean dialogShown, bedsideEnabled;
    /**
     * Window bounds as "hour:minute" strings, "00:00" and "07:00" when nothing is saved.
     */
    private String startTime, endTime;

    /**
     * Must run before initViews, which uses bedsideEnabled, startTime and endTime to set up the
     * checkboxes and text.
     */
    private void readSettings() {
        if (getIntent() != null) {
            openParam = getIntent().getIntExtra("open_param", 0);
        }
        // AdPrefs.get returns an Object that is cast to the type of its default, String here and
        // Boolean for the bedside flag.
        startTime = (String) AdPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "start_time_bedside_smartlock", "00:00");
        endTime = (String) AdPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "end_time_bedside_smartlock", "07:00");
        bedsideEnabled = (Boolean) AdPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "open_bedside_smartlock", true);
    }

    /**
     * Syncs the dependent rows with the master switch: when enabled the checkboxes are restored
     * from the stored values, and when disabled they are shown unchecked without changing what is
     * stored.
     */
    private void applyEnabledState(boolean enabled) {
        bedsideLayout.setEnabled(enabled);
        timeLayout.setEnabled(enabled);
        // These two calls are overridden in both branches below, so the final checked state is
        // decided there.
        timeCheckBox.setChecked(enabled);
        bedsideCheckBox.setChecked(enabled);
        if (enabled) {
            bedsideTitle.setTextColor(getResources().getColor(R.color.text_normal_color));
            bedsideDesc.setTextColor(getResources().getColor(R.color.text_normal_color));
            timeTitle.setTextColor(getResources().getColor(R.color.text_normal_color));
            timeDesc.setTextColor(getResources().getColor(R.color.text_light_color));
            timeCheckBox.setChecked(ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("time_format", true));
            bedsideCheckBox.setChecked(bedsideEnabled);
        } else {
            timeCheckBox.setChecked(false);
            bedsideCheckBox.setChecked(false);
            bedsideTitle.setTextColor(getResources().getColor(R.color.text_disable_color));
            bedsideDesc.setTextColor(getResources().getColor(R.color.text_disable_color));
            timeTitle.setTextColor(getResources().getColor(R.color.text_disable_color));
            timeDesc.setTextColor(getResources().getColor(R.color.text_disable_color));
        }
        // Tested after the branch above so it sees the checkbox just restored, e.g. enabled true
        // with bedsideEnabled false leaves the time-window row disabled.
        if (enabled && bedsideCheckBox.isChecked()) {
            bedsideTimeLayout.setEnabled(true);
            bedsideTimeDesc.setTextColor(getResources().getColor(R.color.text_light_color));
            bedsideTimeTitle.setTextColor(getResources().getColor(R.color.text_normal_color));
        } else {
            bedsideTimeLayout.setEnabled(false);
            bedsideTimeDesc.setTextColor(getResources().getColor(R.color.text_disable_color));
            bedsideTimeTitle.setTextColor(getResources().getColor(R.color.text_disable_color));
        }
    }

    /**
     * Relies on readSettings having filled the fields; bindListeners runs afterwards to apply the
     * enabled state.
     */
    private void initViews(){
        dialogShown = true;
        ((ImageView)findViewById(R.id.font_icon_back)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));

        smartLockCheckBox = (CheckBox) findViewById(R.id.checkbox);
        smartLockCheckBox.setChecked(BatteryHelper.getSmartLockStatusValue());
        bedsideCheckBox = (CheckBox) findViewById(R.id.checkbox_bedside);
        bedsideCheckBox.setChecked(bedsideEnabled);
        timeCheckBox = (CheckBox) findViewById(R.id.checkbox_time);
        timeCheckBox.setChecked(ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("time_format", true));
        bedsideTitle = (TextView) findViewById(R.id.bedside_title);
        bedsideDesc = (TextView) findViewById(R.id.bedside_desc);
        timeTitle = (TextView) findViewById(R.id.time_title);
        timeDesc = (TextView) findViewById(R.id.time_desc);
        bedsideTimeTitle = (TextView) findViewById(R.id.bedside_time_title);
        bedsideTimeDesc = (TextView) findViewById(R.id.bedside_time_desc);
        // Shows the window as, for example, "00:00 - 07:00".
        bedsideTimeDesc.setText(startTime + " - " + endTime);
        // The whole night-mode block is visible only when StorageInfo.forceOpenBedsideClock
        // returns true.
        if (StorageInfo.forceOpenBedsideClock()) {
            findViewById(R.id.night_mode_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.night_mode_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Touches only the time-window row, so toggling the bedside clock leaves the master switch and
     * the other rows as they are.
     */
    private void setBedsideEnabled(boolean enabled) {
        bedsideTimeLayout.setEnabled(enabled);
        if (enabled) {
            bedsideTimeDesc.setTextColor(getResources().getColor(R.color.text_light_color));
            bedsideTimeTitle.setTextColor(getResources().getColor(R.color.text_normal_color));
        } else {
            bedsideTimeDesc.setTextColor(getResources().getColor(R.color.text_disable_color));
            bedsideTimeTitle.setTextColor(getResources().getColor(R.color.text_disable_color));
        }
    }

    /**
     * Must run after initViews, because applyEnabledState uses the checkboxes and text views found
     * there and the layout fields assigned here.
     */
    private void bindListeners(){
        findViewById(R.id.font_icon_back_layout).setOnClickListener(this);

        smartLockLayout = findViewById(R.id.layout_smart_lock_click);
        smartLockLayout.setOnClickListener(this);

        bedsideLayout = findViewById(R.id.layout_smart_lock_bedside);
        bedsideLayout.setOnClickListener(this);

        timeLayout = findViewById(R.id.layout_smart_lock_time);
        timeLayout.setOnClickListener(this);

        bedsideTimeLayout = findViewById(R.id.layout_bedside_show_time);
        bedsideTimeLayout.setOnClickListener(this);

        // Reads the same BatteryHelper status that initViews used for the master checkbox.
        applyEnabledState(BatteryHelper.getSmartLockStatusValue());
    }

    private void showTimePicker() {
        // The dialog opens preset with the current window.
        TimeChooseDialog dialog = new TimeChooseDialog(SmartLockSettingOpenActivity.this, getResources().getString(R.string.night_mode), startTime, endTime);
        dialog.setListener(new TimeChooseDialog.TimeSelectListener() {
            @Override
            public void onSelect(String startTime, String endTime) {
                // The listener parameters shadow the fields, so the fields are reached through the
                // outer class name.
                SmartLockSettingOpenActivity.this.startTime = startTime;
                SmartLockSettingOpenActivity.this.endTime = endTime;
                bedsideTimeDesc.setText(SmartLockSettingOpenActivity.this.startTime + " - " + SmartLockSettingOpenActivity.this.endTime);
                AdPrefs.put(ApplicationEx.getInstance().getApplicationContext(), "start_time_bedside_smartlock", SmartLockSettingOpenActivity.this.startTime);
                AdPrefs.put(ApplicationEx.getInstance().getApplicationContext(), "end_time_bedside_smartlock", SmartLockSettingOpenActivity.this.endTime);
                try {
                    // The start time is read back from the value just saved and split on ":", e.g.
                    // "23:30" gives hour 23 and minute 30 for startAlarm; a parse error is caught
                    // and ignored, so startAlarm is not called while the new times stay saved.
                    String[] time = ((String) AdPrefs.get(ApplicationEx
                            .getInstance().getApplicationContext(),
                            "start_time_bedside_smartlock", "00:00"))
                            .split(":");
                    BedsideAlarmScheduler.initInstance(ApplicationEx.getInstance().getApplicationContext()).startAlarm(Integer.valueOf(time[0]), Integer.valueOf(time[1]));
                } catch (Exception e) {

                }
            }
        });
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.font_icon_back_layout:
                onBackPressed();
                break;
            case R.id.layout_smart_lock_click:
                // New master state: false when smart lock is currently on, so the click turns it
                // off, and true when it is off.
                boolean target = false;
                if (BatteryHelper.getSmartLockStatusValue()) {
                    FlurryEventLogger.closeSmartLockEvent(SmartLockSettingOpenActivity.this, openParam);
                    // The ad dialog needs both the server flag and dialogShown; dialogShown is
                    // cleared even when getAd returns null, so there is no retry on this screen.
                    if (ServerConfig.getInstance().showSmartLockDialog.get() && dialogShown) {
                        dialogShown = false;
                        AdData shuffleAdData = AdManager.getInstance(SmartLockSettingOpenActivity.this).getAd("DIALOG_AD");
                        if (shuffleAdData != null) {
                            ShuffleAdDialog dialog = new ShuffleAdDialog(SmartLockSettingOpenActivity.this, shuffleAdData);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }
                } else {
                    target = true;
                }
                // The same target goes to the checkbox, the stored status and the dependent rows.
                smartLockCheckBox.setChecked(target);
                BatteryHelper.setSmartLockStatusValue(target);
                applyEnabledState(target);
                break;
            case R.id.layout_smart_lock_time:
                // Flips the checkbox, then saves its new state.
                timeCheckBox.setChecked(!timeCheckBox.isChecked());
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("time_format", timeCheckBox.isChecked()).apply();
                break;
            case R.id.layout_smart_lock_bedside:
                // The new state comes from the checkbox, e.g. a checked box gives false, which is
                // saved and disables the time-window row.
                bedsideEnabled = !bedsideCheckBox.isChecked();
                bedsideCheckBox.setChecked(bedsideEnabled);
                AdPrefs.put(ApplicationEx.getInstance().getApplicationContext(), "open_bedside_smartlock", bedsideEnabled);
                setBedsideEnabled(bedsideEnabled);
                break;
            case R.id.layout_bedside_show_time:
                showTimePicker();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lock_setting);
        // Order matters: settings are read, then views are looked up, then listeners and the
        // enabled state are applied.
        readSettings();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the window as "start_end", e.g. "00:00_07:00", together with "on" or "off".
        if (bedsideEnabled) {
            FlurryEventLogger.sendBedsideSettings(startTime + "_" + endTime, "on");
        } else {
            FlurryEventLogger.sendBedsideSettings(startTime + "_" + endTime, "off");
        }
    }

}
