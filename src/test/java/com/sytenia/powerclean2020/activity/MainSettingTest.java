package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.FromStart;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.preference.LionShoutDialogPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.SwitchState;
import unnamed.TempTypeChangedEvent;

/** Settings screen on R.xml.main_setting_preference. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingTest {

    public static class Catcher {
        final List<Object> events = new ArrayList<>();

        public void onEvent(TempTypeChangedEvent e) {
            events.add(e);
        }

        public void onEvent(SwitchState e) {
            events.add(e);
        }
    }

    /** Taps a row the way the list does: PreferenceScreen.onItemClick on its position. */
    private static void tap(MainSettingActivity a, Preference p) {
        PreferenceScreen screen = a.getPreferenceScreen();
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == p) {
                screen.onItemClick(null, null, i, i);
                return;
            }
        }
        throw new AssertionError("row not shown: " + p.getKey());
    }

    @After
    public void tearDown() {
        FromStart.closeAll();
    }

    /** The settings screen as the user opens it: the main screen's drawer, then Settings. */
    private static MainSettingActivity settings() {
        return (MainSettingActivity) FromStart.open(FromStart.main().findViewById(R.id.drawer_settings));
    }

    @Test
    public void fahrenheitAndNotificationOff() {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        Catcher catcher = new Catcher();
        de.greenrobot.event.EventBus.getDefault().register(catcher);
        // A user who had chosen °C (Splash sets °F on an en-US first start).
        app.getGlobalSettingPreference().edit().putString("temp_type", "0").commit();
        MainSettingActivity a = settings();

        LionShoutDialogPreference tempValue = (LionShoutDialogPreference) a.findPreference("temp_value");
        assertEquals("Remind above 60°C", tempValue.getSummary().toString());
        ((LionShoutDialogPreference) a.findPreference("temp_type")).setValue("1");
        tempValue.setValue("50");

        CheckBoxPreference notification = (CheckBoxPreference) a.findPreference("notification");
        tap(a, notification);
        shadowOf(Looper.getMainLooper()).idle();
        FromStart.closeAll();
        de.greenrobot.event.EventBus.getDefault().unregister(catcher);

        assertFalse(app.isCelsius());
        assertEquals("Remind above 122°F", tempValue.getSummary().toString());
        assertEquals(50, ApplicationEx.temp_threshold);
        assertFalse(app.getGlobalSettingPreference().getBoolean("notification", true));
        Intent sent = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.sytenia.powerclean2020.notification_status".equals(i.getAction())) {
                sent = i;
            }
        }
        assertNotNull(sent);
        assertFalse(sent.getBooleanExtra("pc_notification_opened", true));
        assertEquals(TempTypeChangedEvent.class, catcher.events.get(0).getClass());
        assertFalse(((SwitchState) catcher.events.get(1)).isSwitcher());
    }

    @Test
    public void smartLockRowAnnouncesEachChangeAndRecordsThatTheUserClosedIt() {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        app.getGlobalSettingPreference().edit().putBoolean("boost_charging", false).commit();
        MainSettingActivity a = settings();
        CheckBoxPreference smartLock = (CheckBoxPreference) a.findPreference("boost_charging");
        List<Boolean> sent = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            shadowOf(app).clearBroadcastIntents();
            tap(a, smartLock);
            for (Intent it : shadowOf(app).getBroadcastIntents()) {
                if ("com.sytenia.powerclean2020.boost_chargine_status".equals(it.getAction())) {
                    sent.add(it.getBooleanExtra("boostChargingOpen", false));
                }
            }
        }
        assertEquals(java.util.Arrays.asList(true, false), sent);
        assertEquals(Boolean.TRUE, unnamed.ExtraDataStore.get(app, "SMART_LOCK_CLOSED_BY_USER", Boolean.FALSE));
    }

    @Test
    public void themeChoiceIsStoredAndBackReturnsToMainTab() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MainSettingActivity.class).putExtra("index", 2);
        MainSettingActivity a = Robolectric.buildActivity(MainSettingActivity.class, in).setup().get();
        ((com.sytenia.powerclean2020.view.preference.LionShoutThemeDialogPreference) a.findPreference("theme")).setValue("4");
        assertEquals("4", ((ApplicationEx) a.getApplication()).getGlobalSettingPreference().getString("theme", "0"));
        a.onBackPressed();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("mainpageTab", -1));
    }

    @Test
    public void languageChoiceSwitchesLocaleAndReopensSettings() {
        MainSettingActivity settings = settings();
        tap(settings, settings.findPreference("language"));
        LanguageSettingActivity a = (LanguageSettingActivity) FromStart.start(shadowOf(settings).getNextStartedActivity());
        android.widget.ListView list = (android.widget.ListView) a.findViewById(com.sytenia.powerclean2020.R.id.language_list);
        String[] names = a.getResources().getStringArray(com.sytenia.powerclean2020.R.array.countries);
        assertEquals("Español", names[2]);
        list.performItemClick(null, 2, 2);

        ApplicationEx app = (ApplicationEx) a.getApplication();
        assertEquals("es", app.getGlobalSettingPreference().getString("lion_language", null));
        assertEquals("es", a.getResources().getConfiguration().locale.getLanguage());
        // No Spanish strings ship: the English text shows.
        assertEquals("Settings", a.getString(com.sytenia.powerclean2020.R.string.menu_setting));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPage() {
        MainSettingActivity settings = settings();
        tap(settings, settings.findPreference("about"));
        AboutUsActivity about = (AboutUsActivity) FromStart.start(shadowOf(settings).getNextStartedActivity());
        assertEquals("Version 1.0", ((android.widget.TextView) about.findViewById(R.id.tv_about_us_version)).getText().toString());
        about.findViewById(R.id.ll_privacy_policy).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(AppGoogleSearchActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://sites.google.com/view/example-privacy/home", page.getStringExtra("fromAboutUsURL"));
        FromStart.start(page);
    }
}
