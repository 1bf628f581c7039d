/*
 * Runs the app's settings screen: it loads a preference XML and reacts to each change by posting
 * EventBus events, sending broadcasts, storing values through ExtraDataStore and logging analytics
 * events through FlurryEventLogger. onCreate reads the intent extras "from", "fromRecycle" and
 * "index" into fields that later decide where onBackPressed goes and whether onWindowFocusChanged
 * scrolls the list. A theme change sets themeChanged, which reroutes back navigation to the file
 * recycle screen. onCreate registers this activity with EventBus and a home-key receiver, and
 * onDestroy undoes both. The auto-clean status is captured at the end of onCreate so onDestroy can
 * log whether the user switched it during the visit.
 */
package com.sytenia.powerclean2020.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.preference.LionShoutDialogPreference;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.BatteryHelper;
import unnamed.TimerManager;
import unnamed.FlurryEventLogger;
import unnamed.UserTypeHelper;
import unnamed.LanguageManager;
import unnamed.ThemeUtil;
import unnamed.ExtraDataStore;
import de.greenrobot.event.EventBus;
import unnamed.RestartEvent;
import unnamed.SmartLockEvent;
import unnamed.TempTypeChangedEvent;
import unnamed.SwitchState;

@SuppressWarnings("deprecation")
public class MainSettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    /**
     * Assigned in onCreate after setContentView; onStop reads the "temp_value" threshold through
     * it.
     */
    ApplicationEx         application;
    /**
     * AQuery wrapper created in onCreate; applyTheme also uses it, so applyTheme must not run
     * before onCreate has built it.
     */
    AQuery             viewFinder;
    /**
     * Value of the "fromRecycle" intent extra, false when the extra is missing; onBackPressed uses
     * it to choose between a plain back and reopening the recycle screen.
     */
    private boolean       fromRecycle         = false;
    private boolean       themeChanged        = false;
    /**
     * Theme index parsed in onCreate; it stays at the int default 0 if that parse fails, and
     * applyTheme compares the stored index against it.
     */
    private int           lastThemeIndex;
    /**
     * Tab index from the "index" extra, default 0, handed to MainActivity by the last branch of
     * onBackPressed.
     */
    private int           settingsIndex;

    /**
     * Makes the scroll in onWindowFocusChanged happen once, since focus can be gained many times
     * during the activity's life.
     */
    private boolean       hasScrolledToPosition = false;

    /**
     * Value of the "from" extra, -1 when missing; 0 sends back navigation to main tab 0, triggers
     * the list scroll and changes the source label logged in onDestroy.
     */
    private int           fromSource = -1;
    /**
     * Auto-clean status captured at the end of onCreate and compared with the current status in
     * onDestroy.
     */
    boolean               autoCleanEnabled;
    /**
     * Stays null until registerHomeKeyReceiver runs, which is why onDestroy checks it before
     * unregistering.
     */
    private HomeKeyReceiver homeKeyReceiver           = null;


    /**
     * Sets the application's ad manager flag to true; called just before the RestartEvent handler
     * recreates this screen.
     */
    private void enableAdManagerData() {
        ApplicationEx.getInstance().setAdManagerData(true);
    }

    /**
     * Opens MainActivity on the given tab and finishes this screen. FLAG_ACTIVITY_CLEAR_TOP brings
     * an existing MainActivity in the task forward and clears the activities above it, instead of
     * stacking a new copy.
     */
    private void openMainTab(int index) {
        Intent settingSetting = new Intent(this, MainActivity.class);
        settingSetting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settingSetting.putExtra("mainpageTab", index);
        settingSetting.putExtra("animator", false);
        settingSetting.putExtra("isNeedPage", true);
        startActivity(settingSetting);
        this.finish();
    }

    /**
     * Logs the chosen theme for the string values "0" through "5" under one fixed event name, with
     * a map naming the theme. Any other value logs nothing, but the title color is still updated
     * in every case.
     */
    private void applyThemeColor(String color) {
        Map<String, String> map = new HashMap<String, String>();
        if ("0".equals(color)) {
            map.put("themeColor", "Medium_Slate_Blue_theme");
            FlurryEventLogger.logEvent("更改主题色", map);
        } else if ("1".equals(color)) {
            map.put("themeColor", "Steel_Blue_theme");
            FlurryEventLogger.logEvent("更改主题色", map);
        } else if ("5".equals(color)) {
            map.put("themeColor", "Purple_theme");
            FlurryEventLogger.logEvent("更改主题色", map);
        } else if ("2".equals(color)) {
            map.put("themeColor", "Blue_theme");
            FlurryEventLogger.logEvent("更改主题色", map);
        } else if ("3".equals(color)) {
            map.put("themeColor", "Gray_theme");
            FlurryEventLogger.logEvent("更改主题色", map);
        } else if ("4".equals(color)) {
            map.put("themeColor", "Pink_theme");
            FlurryEventLogger.logEvent("更改主题色", map);
        }
         ThemeUtil.setTitleColor(MainSettingActivity.this);
    }


    /**
     * Reopens the file recycle screen with "changeTheme" set to true, then finishes this one; used
     * by back navigation after a theme change.
     */
    private void openFileRecycle() {
        Intent recycleSetting = new Intent(this, FileRecycleNewActivity.class);
        recycleSetting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        recycleSetting.putExtra("changeTheme", true);
        startActivity(recycleSetting);
        this.finish();
    }

    private void logActivityLabel() {
        try {
            final PackageManager pm = this.getPackageManager();
            ActivityInfo activityInfo;

            activityInfo = pm.getActivityInfo(this.getComponentName(), 0);
            String cativityLabel = activityInfo.loadLabel(pm).toString();
            String appName = this.getResources().getString(R.string.app_name);
            if (cativityLabel != null && !"".equals(cativityLabel) && !appName.equals(cativityLabel)) {
                FlurryEventLogger.logEvent(cativityLabel);
            } else {
                String activityName = activityInfo.name;
                int index = activityName.lastIndexOf(".");
                activityName = activityName.substring(index + 1);
                FlurryEventLogger.logEvent(activityName);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stored "theme" string and sets the activity style that matches its index. parseInt
     * can throw on a non-numeric value; the caller in onPreferenceChange catches that and still
     * returns true.
     */
    private void applyTheme() {
        final SharedPreferences generalinfo = ((ApplicationEx) getApplication()).getGlobalSettingPreference();
        int themeIndex = Integer.parseInt(generalinfo.getString("theme", "0"));
        // themeChanged is only ever set to true, never cleared in this class, so one theme change
        // sends back navigation through openFileRecycle for the rest of this screen's life.
        if (this.lastThemeIndex != themeIndex) {
            themeChanged = true;
        }
        // Indices 0 to 4 each have their own style; every other value, including 5, gets the
        // purple style.
        if (themeIndex == 0) {
            this.setTheme(R.style.AppTheme_RoyalBlue);
        } else if (themeIndex == 1) {
            this.setTheme(R.style.AppTheme_SteelBlue);
        } else if (themeIndex == 2) {
            this.setTheme(R.style.AppTheme_Blue);
        } else if (themeIndex == 3) {
            this.setTheme(R.style.AppTheme_Gray);
        } else if (themeIndex == 4) {
            this.setTheme(R.style.AppTheme_Pink);
        } else {
            this.setTheme(R.style.AppTheme_Purple);
        }
        // Inflates the back icon drawable again from font_icon40 for the current theme.
        com.androidquery.AQuery query = viewFinder.id(R.id.font_icon_back);
        query.image(FontIconDrawable.inflate(MainSettingActivity.this, R.xml.font_icon40));
    }

    /**
     * The branches are checked in order, so "from" = 0 takes precedence over fromRecycle. For
     * example, from = 0 with fromRecycle = true still opens main tab 0.
     */
    @Override
    public void onBackPressed() {
        if (fromSource == 0) {
            openMainTab(0);
        } else if (this.fromRecycle && !this.themeChanged) {
            // Plain back, which returns to the caller, only when the screen was opened from the
            // recycle screen and the theme is unchanged.
            super.onBackPressed();
        } else if (this.fromRecycle && themeChanged) {
            openFileRecycle();
        } else {
            // Default route when neither source applies: main activity on the tab passed in
            // through "index".
            openMainTab(settingsIndex);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in this order: language, EventBus registration, theme, layout, title bar, then
        // the preferences and their listeners.
        super.onCreate(savedInstanceState);
        // Applies the app language before any layout or string is loaded, so the inflated views
        // use it.
        LanguageManager.initLanguage(this);
        this.fromRecycle = this.getIntent().getBooleanExtra("fromRecycle", false);
        // Registered here so the RestartEvent and SmartLockEvent handlers receive events;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        ApplicationEx app = (ApplicationEx) getApplication();
        ThemeUtil.setTitleColor(MainSettingActivity.this);
        ThemeUtil.setThemStyle(MainSettingActivity.this);

        // Must come before the AQuery lookups below, which find views in this layout.
        setContentView(R.layout.activity_main_setting);
        this.application = (ApplicationEx) getApplication();
        viewFinder = new AQuery(this);
        com.androidquery.AQuery query = viewFinder.id(R.id.tv_title_back);

        query.text(R.string.menu_setting);
        query = viewFinder.id(R.id.font_icon_back);
        query.image(FontIconDrawable.inflate(this, R.xml.font_icon40));
        query = viewFinder.id(R.id.font_icon_back_click_range);
        // The title-bar back icon calls onBackPressed, so it follows the same routing as the
        // hardware back key.
        query.clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        settingsIndex = this.getIntent().getIntExtra("index", 0);

        // When the global preferences have no "boost_charging" entry yet, the current smart lock
        // value from BatteryHelper is written back through its setter. This runs before the
        // preference XML is loaded.
        if (!app.getGlobalSettingPreference().contains("boost_charging")) {
            BatteryHelper.setSmartLockStatusValue(BatteryHelper.getSmartLockStatusValue());
        }
        addPreferencesFromResource(R.xml.main_setting_preference);
        SharedPreferences sp = this.application.getGlobalSettingPreference();
        // A non-numeric stored theme leaves lastThemeIndex at 0.
        try {
            lastThemeIndex = Integer.parseInt(sp.getString("theme", "0"));
        } catch (NumberFormatException e) {
        }
        String currentTempType = sp.getString("temp_type", "0");
        findPreference("temp_type").setOnPreferenceChangeListener(this);
        // Only temp_type "1" swaps in the Fahrenheit summaries at startup; otherwise the
        // temp_value preference keeps the summaries it was built with.
        if (currentTempType.equals("1")) {
            LionShoutDialogPreference preference = ((LionShoutDialogPreference) findPreference("temp_value"));
            String[] t = getResources().getStringArray(R.array.temp_fahrenheit_used_summary);
            preference.setSummary1_array(t);
            preference.updateSummary();
        }

        findPreference("theme").setOnPreferenceChangeListener(this);
        findPreference("boost_charging").setOnPreferenceChangeListener(this);

        CheckBoxPreference cp_notification = (CheckBoxPreference) findPreference("notification");
        // Above API 10 (GINGERBREAD_MR1) the notification checkbox is live and listened to. On
        // older versions it is unchecked and disabled, and the two dependent entries are greyed
        // out with the disabled layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            cp_notification.setLayoutResource(R.layout.customized_preference_layout);
            cp_notification.setOnPreferenceChangeListener(this);
        } else {
            cp_notification.setEnabled(false);
            cp_notification.setChecked(false);
            cp_notification.setLayoutResource(R.layout.customized_preference_disable_layout);
            findPreference("notifi_frequency").setLayoutResource(R.layout.customized_preference_disable_layout);
            findPreference("notifi_frequency").setEnabled(false);
            findPreference("reminder_junk").setLayoutResource(R.layout.customized_preference_disable_layout);
            findPreference("reminder_junk").setEnabled(false);
        }
        CheckBoxPreference cp_long_run_warning = (CheckBoxPreference) findPreference("task_reminder");
        cp_long_run_warning.setOnPreferenceChangeListener(this);
        CheckBoxPreference cp_cpu_killer = (CheckBoxPreference) findPreference("cpu_reminder");
        cp_cpu_killer.setOnPreferenceChangeListener(this);

        CheckBoxPreference cp_temp_reminder = (CheckBoxPreference) findPreference("temp_reminder");
        cp_temp_reminder.setOnPreferenceChangeListener(this);
        Preference preference_temp_value = findPreference("temp_value");
        // The temp_value row layout follows the temp_reminder checkbox; onPreferenceChange repeats
        // this switch whenever the checkbox changes.
        if (cp_temp_reminder.isChecked()) {
            preference_temp_value.setLayoutResource(R.layout.customized_preference_layout);
        } else {
            preference_temp_value.setLayoutResource(R.layout.customized_preference_disable_layout);
        }

        // Sets the language entry's summary from R.array.countries, choosing an index from the
        // stored "lion_language" code. Any exception, such as an index beyond the array, is
        // swallowed and leaves the summary unchanged.
        try {
            Preference preference = findPreference("language");
            String re = this.application.getGlobalSettingPreference().getString("lion_language", "DEFAULT");
            if (re.equals("en")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[1]);
            } else if (re.equals("de")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[0]);
            } else if (re.equals("it")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[5]);
            } else if (re.equals("es")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[2]);
            } else if (re.equals("ja")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[10]);
            } else if (re.equals("fr")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[3]);
            } else if (re.equals("pt")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[6]);
            } else if (re.equals("ru")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[7]);
            } else if (re.equals("ar")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[9]);
            } else if (re.equals("tr")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[8]);
            } else if (re.equals("in")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[4]);
            } else if (re.equals("zh_CN")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[11]);
            } else if (re.equals("zh")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[12]);
            } else if (re.equals("vi")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[13]);
            } else if (re.equals("hi")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[14]);
            } else if (re.equals("th")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[15]);
            } else if (re.equals("ko")) {
                preference.setSummary(getResources().getStringArray(R.array.countries)[16]);
            } else {

                // No stored code matched, including the "DEFAULT" fallback, so the device locale's
                // language picks the index with the same mapping.
                Locale locale = Locale.getDefault();
                if (locale.getLanguage().equals("en")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[1]);
                } else if (locale.getLanguage().equals("de")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[0]);
                } else if (locale.getLanguage().equals("it")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[5]);
                } else if (locale.getLanguage().equals("es")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[2]);
                } else if (locale.getLanguage().equals("ja")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[10]);
                } else if (locale.getLanguage().equals("fr")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[3]);
                } else if (locale.getLanguage().equals("pt")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[6]);
                } else if (locale.getLanguage().equals("ru")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[7]);
                } else if (locale.getLanguage().equals("ar")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[9]);
                } else if (locale.getLanguage().equals("tr")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[8]);
                } else if (locale.getLanguage().equals("in")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[4]);
                } else if (locale.getLanguage().equals("zh")) {
                    // Chinese is split by country: "CN" gets index 11, like the stored "zh_CN",
                    // and every other country gets 12, like "zh".
                    if (locale.getCountry().equals("CN")) {
                        preference.setSummary(getResources().getStringArray(R.array.countries)[11]);
                    } else {
                        preference.setSummary(getResources().getStringArray(R.array.countries)[12]);
                    }
                } else if (locale.getLanguage().equals("vi")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[13]);
                } else if (locale.getLanguage().equals("hi")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[14]);
                } else if (locale.getLanguage().equals("th")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[15]);
                } else if (locale.getLanguage().equals("ko")) {
                    preference.setSummary(getResources().getStringArray(R.array.countries)[16]);
                } else {
                    // An unknown language gets index 1, the same entry as "en".
                    preference.setSummary(getResources().getStringArray(R.array.countries)[1]);
                }
            }
        } catch (Exception e) {
        }

        // Read here, after the preferences are set up; onBackPressed, onWindowFocusChanged and
        // onDestroy all use it.
        fromSource = this.getIntent().getIntExtra("from", -1);
        autoCleanEnabled = BatteryHelper.getAutoCleanStatusValue();

        // Registered last; onDestroy unregisters it through the homeKeyReceiver field.
        registerHomeKeyReceiver();
    }


    @Override
    protected void onDestroy() {

        // Unregistered first so no EventBus event reaches the activity while it is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        boolean autoCleanCurrent = BatteryHelper.getAutoCleanStatusValue();

        // Logs only when the status changed during this visit. With "from" = 0 only a switch from
        // on to off is logged, while other sources log both directions with a "Settings" label.
        if (autoCleanEnabled != autoCleanCurrent) {
            if (fromSource == 0) {
                if (autoCleanEnabled) {
                    FlurryEventLogger.setAutoCleanOnOffEvent("AutoOptimize-关闭", "三个点");
                }
            } else {
                if (autoCleanEnabled) {
                    FlurryEventLogger.setAutoCleanOnOffEvent("AutoOptimize-关闭", "Settings");
                } else {
                    FlurryEventLogger.setAutoCleanOnOffEvent("AutoOptimize-开启", "Settings");
                }
            }
        }

        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }


    /**
     * Recreates this screen by finishing it and starting a fresh instance, so the new instance
     * runs onCreate again with the current settings.
     */
    public void onEventMainThread(RestartEvent event) {
        enableAdManagerData();
        finish();
        startActivity(new Intent(this, MainSettingActivity.class));
    }

    /**
     * Turns smart lock off in BatteryHelper; any exception is swallowed.
     */
    public void onEventMainThread(SmartLockEvent event) {
        try {
            BatteryHelper.setSmartLockStatusValue(false);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and set again in onResume, so the global flag tracks whether this screen is
        // in front.
        ApplicationEx.isForeground = false;
    }

    /**
     * Returns true on every path, so the framework saves every new value, even when the theme
     * handling throws.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("notification")) {
            final ApplicationEx globalInfo = (ApplicationEx) getApplication();
            // The checkbox preference passes a Boolean, so this cast holds for the "notification"
            // key.
            boolean isOpenedNotifi = (Boolean) newValue;
            if (isOpenedNotifi) {

                // Posts a SwitchState that carries the new checkbox value to EventBus subscribers.
                SwitchState switchState = new SwitchState();
                switchState.setSwitcher(true);
                EventBus.getDefault().post(switchState);
            } else {
                SwitchState switchState = new SwitchState();
                switchState.setSwitcher(false);
                EventBus.getDefault().post(switchState);
            }

            try {
                // Also broadcasts the new state as "pc_notification_opened"; a failure while
                // sending is ignored.
                Intent it = new Intent("com.sytenia.powerclean2020.notification_status");
                it.putExtra("pc_notification_opened", isOpenedNotifi);
                sendBroadcast(it);
            } catch (Exception e) {
            }
        } else if (preference.getKey().equals("boost_charging")) {
            boolean boostChargingOpen = (Boolean) newValue;
            // Marks through UserTypeHelper that the user has touched the smart lock setting,
            // whichever way it was switched.
            UserTypeHelper.setClickSmartLockSettings(ApplicationEx.getInstance(), true);
            if (boostChargingOpen) {
                FlurryEventLogger.openSmartLockEvent(this, 5);
                // Switching on resets the stored close time to 0.
                ExtraDataStore.put(ApplicationEx.getInstance().getApplicationContext(),
                        "SMART_LOCK_CLOSED_TIME", new Long(0L));
            } else {
                FlurryEventLogger.closeSmartLockEvent(this, 0);
                // Switching off stores LAST_SERVER_TIME as the close time, or the current system
                // time when that key has no value.
                Long last_server_time = (Long) ExtraDataStore.get(ApplicationEx.getInstance().getApplicationContext(),
                        "LAST_SERVER_TIME", Long.valueOf(System.currentTimeMillis()));
                ExtraDataStore.put(ApplicationEx.getInstance().getApplicationContext(),
                        "SMART_LOCK_CLOSED_TIME", new Long(last_server_time.longValue()));
            }
            // SMART_LOCK_CLOSED_BY_USER is always the inverse of the new switch value.
            ExtraDataStore.put(ApplicationEx.getInstance().getApplicationContext(),
                    "SMART_LOCK_CLOSED_BY_USER", new Boolean(!boostChargingOpen));
            // Broadcasts the new boost charging state so receivers can follow it.
            Intent it = new Intent("com.sytenia.powerclean2020.boost_chargine_status");
            it.putExtra("boostChargingOpen", boostChargingOpen);
            sendBroadcast(it);
        } else if (preference.getKey().equals("task_reminder")) {

        } else if (preference.getKey().equals("cpu_reminder")) {
            boolean cpu_reminder_opened = (Boolean) newValue;

        } else if (preference.getKey().equals("temp_reminder")) {
            boolean temp_reminder_opened = (Boolean) newValue;
            // Swaps the temp_value row between the normal and the disabled layout to match the new
            // checkbox value, as onCreate does at startup.
            Preference preference_temp_value = findPreference("temp_value");
            if (temp_reminder_opened) {
                preference_temp_value.setLayoutResource(R.layout.customized_preference_layout);
            } else {
                preference_temp_value.setLayoutResource(R.layout.customized_preference_disable_layout);
            }
        } else if (preference.getKey().equals("temp_type")) {
            String temp_type = (String) newValue;
            LionShoutDialogPreference preference_temp_value = ((LionShoutDialogPreference) findPreference("temp_value"));
            // "1" selects the Fahrenheit summaries; any other value selects Celsius. updateSummary
            // then refreshes the shown text, and TempTypeChangedEvent tells subscribers about the
            // new unit.
            if (temp_type.equals("1")) {
                String[] t = getResources().getStringArray(R.array.temp_fahrenheit_used_summary);
                preference_temp_value.setSummary1_array(t);
            } else {
                String[] t = getResources().getStringArray(R.array.temp_celsius_used_summary);
                preference_temp_value.setSummary1_array(t);
            }
            preference_temp_value.updateSummary();

            EventBus.getDefault().post(new TempTypeChangedEvent());
        } else if (preference.getKey().equals("theme")) {
            // Logs the chosen color, then applies the theme; an exception here still lets the
            // change be saved.
            try {
                applyThemeColor((String) newValue);
                this.applyTheme();
            } catch (Exception cnfe) {
                return true;
            }
        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen event named after the activity label when that label is non-empty and
        // differs from the app name. Otherwise it uses the class name after the last dot, so
        // "a.b.MainSettingActivity" gives "MainSettingActivity". Lookup errors are swallowed.
        try {
            final PackageManager pm = this.getPackageManager();
            ActivityInfo activityInfo;
            activityInfo = pm.getActivityInfo(this.getComponentName(), 0);
            String cativityLabel = activityInfo.loadLabel(pm).toString();
            String appName = this.getResources().getString(R.string.app_name);
            if (cativityLabel != null && !"".equals(cativityLabel) && !appName.equals(cativityLabel)) {
                FlurryEventLogger.logEvent(cativityLabel);
            } else {
                String activityName = activityInfo.name;
                int index = activityName.lastIndexOf(".");
                activityName = activityName.substring(index + 1);
                FlurryEventLogger.logEvent(activityName);
            }
        } catch (Exception e) {
        }
        ApplicationEx.isForeground = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Copies the saved temperature threshold into the application's static field, parsing the
        // stored string with "60" as the default.
        ApplicationEx.temp_threshold = Integer.parseInt(application.getGlobalSettingPreference().getString("temp_value",
                "60"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus gain with "from" = 0 scrolls the preference list smoothly to position
        // 22; the flag stops later focus changes from scrolling again.
        if (!hasScrolledToPosition) {
            if (fromSource == 0) {
                hasScrolledToPosition = true;
                ListView listView = (ListView) findViewById(android.R.id.list);
                listView.smoothScrollToPosition(22);
            }
        }
    }

    // Starts the timer when the home key closes the system dialogs.
    class HomeKeyReceiver extends BroadcastReceiver {

        /**
         * The "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS and the value it takes when the
         * dialogs close because of the home key.
         */
        private static final String SYSTEM_DIALOG_REASON_KEY     = "reason";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        /**
         * Private, so only this activity creates the receiver, in registerHomeKeyReceiver.
         */
        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Ignores every other close reason; even for the home key, the timer starts only when
            // ApplicationEx.timerStartTime is nonzero.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                if (0 != ApplicationEx.timerStartTime)
                    TimerManager.getInstance().startTimer();
            }
        }
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when the home key is
     * pressed, and keeps the receiver in a field so onDestroy can unregister it.
     */
    private void registerHomeKeyReceiver()
    {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);
    }
}
