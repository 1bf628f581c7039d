/*
 * Shows and edits the charge-monitor settings, all kept in the global settings preferences: an
 * on/off switch, a report interval, a notification tone, a do-not-disturb time range and an
 * auto-start option. onCreate runs loadSettings before initViews, because the first view texts
 * come from the time labels and do-not-disturb times that loadSettings reads. initViews then wires
 * each row's click to a dialog, another activity or a preference write. enableViews and
 * disableViews switch the dependent rows between active and greyed out. onResume reapplies them
 * from the master checkbox after returning from the tone picker or the permission screen, and
 * onDestroy sends the final settings as a map to FlurryEventLogger.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccessibilityAction;
import unnamed.AppLockUtils;
import de.greenrobot.event.EventBus;
import unnamed.FlurryEventLogger;
import unnamed.SingleChoiceDialog2;
import unnamed.TimeChooseDialog;

public class ChargeMonitorSettingActivity extends BaseActivity {
    /**
     * Display labels for the four interval choices. A stored charge_monitor_time is an index into
     * this array, and getChargeTime uses the same order (0=5, 1=15, 2=30, 3=60 minutes).
     */
    private String[] timeOptions;
    /**
     * Current do-not-disturb range as text such as "23:00". It is loaded from preferences and
     * replaced when the time dialog reports a new range, so the dialog reopens on the last choice.
     */
    private String dndStartTime;
    private String dndEndTime;
    private CheckBox chargeMonitorCheckBox;
    private View chargeTimeLayout;
    private TextView chargeTimeTitle;
    private TextView chargeTimeSummary;
    private View tonesLayout;
    private TextView tonesTitle;
    private TextView tonesContent;
    private View dndLayout;
    private TextView dndTitle;
    private TextView dndContent;
    private View autoStartLayout;
    private TextView autoStartTitle;
    private TextView autoStartContent;
    /**
     * Polling thread started from the auto-start row while usage access is still blocked. It is
     * kept so that a second tap does not start another one while it is alive.
     */
    private Thread autoStartThread;
    private CheckBox autoStartCheckBox;


    /**
     * Plain array lookup: index must lie in 0..timeOption.length-1, otherwise an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private String getTimeText(int index, String[] timeOption) {
        return timeOption[index];
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    private void loadSettings() {
        // Labels are built from one format string with 5, 15, 30 and 60, matching getChargeTime's
        // mapping, so a stored index shows and logs the same number of minutes.
        timeOptions = new String[]{getResources().getString(R.string.minute_s, 5), getResources().getString(R.string.minute_s, 15), getResources().getString(R.string.minute_s, 30),
                getResources().getString(R.string.minute_s, 60)};
        // Defaults of 23:00 to 7:00 apply until a range has been saved by the time dialog.
        dndStartTime = ApplicationEx.getInstance().getGlobalSettingPreference().getString("charge_monitor_dnd_start_time", "23:00");
        dndEndTime = ApplicationEx.getInstance().getGlobalSettingPreference().getString("charge_monitor_dnd_end_time", "7:00");
    }

    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.font_icon_back);
        back.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        ((RelativeLayout) findViewById(R.id.font_icon_back_click_range)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        chargeMonitorCheckBox = (CheckBox) findViewById(R.id.checkbox);
        // An "enable" extra turns the monitor on before the screen shows and writes both flags.
        // Otherwise the checkbox only mirrors the stored open_charge_monitor value.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("enable", false)) {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("open_charge_monitor", true).apply();
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("has_opened_monitor", true).apply();
            chargeMonitorCheckBox.setChecked(true);
        } else {
            chargeMonitorCheckBox.setChecked(ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor", false));
        }
        chargeTimeLayout = findViewById(R.id.layout_charge_time);
        chargeTimeTitle = (TextView) findViewById(R.id.tv_charge_time);
        chargeTimeSummary = (TextView) findViewById(R.id.tv_charge_time_summary);
        // The summary is HTML from a format string filled with the label of the stored index. The
        // default index is 0, so with nothing stored the 5-minute label is shown.
        String chargeTimeFormat = getResources().getString(R.string.show_report_more_than_time,
                getTimeText(ApplicationEx.getInstance().getGlobalSettingPreference().getInt("charge_monitor_time", 0), timeOptions));
        chargeTimeSummary.setText(Html.fromHtml(chargeTimeFormat));
        tonesLayout = findViewById(R.id.tones_layout);
        tonesTitle = (TextView) findViewById(R.id.tones);
        tonesContent = (TextView) findViewById(R.id.tones_content);

        // The tone text falls back to the no_consumption string when no tone title is stored;
        // ChooseTonesActivity writes select_tone_title.
        tonesContent.setText(ApplicationEx.getInstance().getGlobalSettingPreference().getString("select_tone_title", getResources().getString(R.string.no_consumption)));

        dndLayout = findViewById(R.id.dnd_layout);
        dndTitle = (TextView) findViewById(R.id.dnd_title);
        dndContent = (TextView) findViewById(R.id.dnd_content);

        dndContent.setText(dndStartTime + " - " + dndEndTime);

        autoStartLayout = findViewById(R.id.layout_stop_app_reStart);
        autoStartTitle = (TextView) findViewById(R.id.auto_start_title);
        autoStartContent = (TextView) findViewById(R.id.auto_start__content);
        autoStartCheckBox = (CheckBox) findViewById(R.id.auto_start_checkbox);
        findViewById(R.id.layout_charge_monitor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the stored flag, not from the checkbox. If monitoring was on, the
                // rows are greyed out and c stays false; if it was off, the rows are enabled, c
                // becomes true and last_charge_of_monitor is committed to the monitor preferences.
                // has_opened_monitor is set in both branches.
                boolean c = false;
                if (ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor", false)) {
                    disableViews();
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("has_opened_monitor", true).apply();
                } else {
                    enableViews();
                    c = true;
                    ApplicationEx.getInstance().getMonitorPreference().edit().putBoolean("last_charge_of_monitor", true).commit();
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("has_opened_monitor", true).apply();
                }
                chargeMonitorCheckBox.setChecked(c);
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("open_charge_monitor", c).commit();
            }
        });
        chargeTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens on the stored index, and changePW receives the chosen index.
                // That index is shown through getTimeText and stored as it is: choosing 2 saves 2
                // and shows the 30-minute label.
                SingleChoiceDialog2 dialog = new SingleChoiceDialog2(ChargeMonitorSettingActivity.this, timeOptions, null, ApplicationEx.getInstance().getGlobalSettingPreference().getInt("charge_monitor_time", 0)
                        , getString(R.string.lock_delay_3min_title));
                dialog.show();
                dialog.setListener(new SingleChoiceDialog2.ChoiceListener() {
                    @Override
                    public void changePW(int pw) {
                        String chargeTimeFormat = getResources().getString(R.string.show_report_more_than_time,
                                getTimeText(pw, timeOptions));
                        chargeTimeSummary.setText(Html.fromHtml(chargeTimeFormat));
                        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("charge_monitor_time", pw).commit();
                    }
                });

            }
        });
        tonesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChargeMonitorSettingActivity.this, ChooseTonesActivity.class));
            }
        });
        dndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the current fields. onSelect updates the label, the
                // fields and both preference keys, so the next open and the next launch show the
                // new range.
                TimeChooseDialog dialog = new TimeChooseDialog(ChargeMonitorSettingActivity.this, getResources().getString(R.string.lock_delay_3min_title), dndStartTime, dndEndTime);
                dialog.show();
                dialog.setListener(new TimeChooseDialog.TimeSelectListener() {
                    @Override
                    public void onSelect(String start, String end) {
                        dndContent.setText(start + " - " + end);
                        dndStartTime = start;
                        dndEndTime = end;
                        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("charge_monitor_dnd_start_time", start).commit();
                        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("charge_monitor_dnd_end_time", end).commit();
                    }
                });

            }
        });
        autoStartLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // c starts as the stored auto-start flag and ends as the value written to the
                // checkbox and the preference at the bottom of this handler.
                boolean c = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor_dnd_auto_start", false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later, while usage access is blocked, the permission screen
                    // opens and the option is forced off. The polling thread below stores it as
                    // true once access appears.
                    if (AppLockUtils.UsagetatsPermissionIsBlocking(ChargeMonitorSettingActivity.this)) {
                        Intent i = new Intent(ChargeMonitorSettingActivity.this, GetPermissionBackActivity.class);
                        i.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 1);
                        i.putExtra(GetPermissionBackActivity.EXTRA_FROM, "ChargeMonitorSettingActivity");
                        startActivity(i);
                        // Only one poller runs at a time: a new thread starts when none exists or
                        // the previous one has ended. homeKeyPressed is set first because the loop
                        // runs only while it is true.
                        if (autoStartThread == null || !autoStartThread.isAlive()) {

                            GetPermissionBackActivity.homeKeyPressed = true;
                            // Waits until usage access is granted, then returns to the permission screen
                            autoStartThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The loop checks again and again, with no pause, until the
                                    // activity is finishing or homeKeyPressed is false. Clearing
                                    // the flag on success makes that pass the last one.
                                    while (!isFinishing() && GetPermissionBackActivity.homeKeyPressed) {
                                        if (!AppLockUtils.UsagetatsPermissionIsBlocking(ChargeMonitorSettingActivity.this)) {
                                            GetPermissionBackActivity.homeKeyPressed = false;
                                            Intent i = new Intent(ChargeMonitorSettingActivity.this, GetPermissionBackActivity.class);
                                            i.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 1);
                                            i.putExtra(GetPermissionBackActivity.EXTRA_FROM, "ChargeMonitorSettingActivity");
                                            // NO_HISTORY keeps the relaunched permission screen
                                            // out of the back stack, and CLEAR_TOP clears any
                                            // activities above an existing instance.
                                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                            startActivity(i);
                                            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("open_charge_monitor_dnd_auto_start", true).commit();
                                        }

                                    }
                                }
                            }

                            );
                            autoStartThread.start();
                        }
                        // c is false here, so the checkbox and the preference are written as off
                        // below, even if the flag was on before.
                        c = false;
                        EventBus.getDefault().post(new AccessibilityAction(3, 10));
                    } else {

                        // With usage access already granted, the tap just inverts the stored
                        // value.
                        if (!c) {
                            c = true;
                        } else {
                            c = false;

                        }

                    }
                } else {
                    // Below Lollipop no permission is checked, and the tap inverts the stored
                    // value.
                    if (!c) {
                        c = true;
                    } else {
                        c = false;

                    }
                }
                autoStartCheckBox.setChecked(c);
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("open_charge_monitor_dnd_auto_start", c).commit();

            }
        });
    }

    /**
     * Enables the four dependent rows with normal colours. On Lollipop and later the auto-start
     * checkbox is checked only if the flag is stored and usage access is not blocked, so a revoked
     * permission shows as off without changing the preference.
     */
    private void enableViews() {
        chargeTimeLayout.setEnabled(true);
        chargeTimeTitle.setTextColor(getResources().getColor(R.color.text_normal_color));
        chargeTimeSummary.setTextColor(getResources().getColor(R.color.text_light_color));
        tonesLayout.setEnabled(true);
        tonesTitle.setTextColor(getResources().getColor(R.color.text_normal_color));
        tonesContent.setTextColor(getResources().getColor(R.color.text_light_color));
        dndLayout.setEnabled(true);
        dndTitle.setTextColor(getResources().getColor(R.color.text_normal_color));
        dndContent.setTextColor(getResources().getColor(R.color.text_light_color));
        autoStartLayout.setEnabled(true);
        autoStartTitle.setTextColor(getResources().getColor(R.color.text_normal_color));
        autoStartContent.setTextColor(getResources().getColor(R.color.text_light_color));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean opened = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor_dnd_auto_start", false);
            if (opened && !AppLockUtils.UsagetatsPermissionIsBlocking(this)) {
                autoStartCheckBox.setChecked(true);
            } else {
                autoStartCheckBox.setChecked(false);
            }
        } else {

            autoStartCheckBox.setChecked(ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor_dnd_auto_start", false));
        }

    }

    /**
     * Greys out and disables the same rows. The auto-start checkbox is unchecked on screen only;
     * its preference is left as it is.
     */
    private void disableViews() {

        chargeTimeLayout.setEnabled(false);
        chargeTimeTitle.setTextColor(getResources().getColor(R.color.text_disable_color));
        chargeTimeSummary.setTextColor(getResources().getColor(R.color.text_disable_color));
        tonesLayout.setEnabled(false);
        tonesTitle.setTextColor(getResources().getColor(R.color.text_disable_color));
        tonesContent.setTextColor(getResources().getColor(R.color.text_disable_color));
        dndLayout.setEnabled(false);
        dndTitle.setTextColor(getResources().getColor(R.color.text_disable_color));
        dndContent.setTextColor(getResources().getColor(R.color.text_disable_color));
        autoStartLayout.setEnabled(false);
        autoStartTitle.setTextColor(getResources().getColor(R.color.text_disable_color));
        autoStartContent.setTextColor(getResources().getColor(R.color.text_disable_color));

        autoStartCheckBox.setChecked(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadSettings must come before initViews, because initViews reads timeOptions and the
        // do-not-disturb fields.
        setContentView(R.layout.activity_charger_monitor_setting);
        loadSettings();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Result code 0 is set for any caller. The rest builds the analytics map from the stored
        // switch and from the on-screen tone and auto-start state.
        setResult(0);
        super.onDestroy();
        Map map = new HashMap();
        // When the monitor is on, the map holds the interval in minutes from getChargeTime,
        // whether a tone is chosen (the tone text differs from no_consumption) and whether the
        // auto-start checkbox is checked. When it is off, the three detail entries get a fixed
        // placeholder.
        if (ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor", false)) {
            map.put("开关", "开");
            long charge_monitor_time = getChargeTime(ApplicationEx.getInstance().getGlobalSettingPreference().getInt("charge_monitor_time", 0));
            map.put("间隔", charge_monitor_time + "分钟");
            if (tonesContent.getText().equals(getResources().getString(R.string.no_consumption)))
                map.put("铃声", "关");
            else map.put("铃声", "开");
            if (autoStartCheckBox.isChecked()) {
                map.put("阻止自启", "开");
            } else {
                map.put("阻止自启", "关");
            }
        } else {
            map.put("开关", "关");
            map.put("间隔", "无");
            map.put("铃声", "无");
            map.put("阻止自启", "无");
        }

        FlurryEventLogger.setChargeMonitorSettingEvent(map);
    }

    /**
     * Maps a stored interval index to minutes: 0→5, 1→15, 2→30, 3→60. Any other index keeps the
     * initial 5.
     */
    public static long getChargeTime(int index) {
        long time = 5;
        switch (index) {
            case 0:
                time = 5;
                break;
            case 1:
                time = 15;
                break;
            case 2:
                time = 30;
                break;
            case 3:
                time = 60;
                break;

        }
        return time;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes state that other screens may have changed: the tone title written by
        // ChooseTonesActivity, and the hint that is shown only while usage access is blocked. It
        // also reapplies the row states, which recomputes the auto-start checkbox after the
        // permission screen.
        tonesContent.setText(ApplicationEx.getInstance().getGlobalSettingPreference().getString("select_tone_title", getResources().getString(R.string.no_consumption)));
        if (AppLockUtils.UsagetatsPermissionIsBlocking(this))
            autoStartContent.setVisibility(View.VISIBLE);
        else
            autoStartContent.setVisibility(View.GONE);
        if (chargeMonitorCheckBox.isChecked()) {
            enableViews();
        } else {
            disableViews();
        }

    }

}
