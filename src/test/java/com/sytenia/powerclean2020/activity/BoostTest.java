package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.FromStart;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.lionmobiService;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;
import com.sytenia.powerclean2020.widget.OneBoostWidgetProvider;
import com.sytenia.powerclean2020.widget.OpenBoostWidgetDialogActivity;
import com.sytenia.powerclean2020.widget.SpeedyWidgetProvider;
import com.sytenia.powerclean2020.widget.WidgetBoostResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import unnamed.AccessibilityAction;
import unnamed.AppInfo4;
import unnamed.AutoKillSettingChangedEvent;
import unnamed.BoostWidgetManager;
import unnamed.ClearStateEvent;
import unnamed.MemoryUsage;
import unnamed.ProcessInfo;
import unnamed.ProcessInfoEvent;
import unnamed.ProcessManager;
import unnamed.ProcessScanRequestEvent;
import unnamed.ServiceCheckEvent;
import unnamed.ServiceReadyEvent;
import unnamed.TaskList;
import unnamed.WhiteListManager;

/**
 * Memory boost, power boost, one-tap boosts, widgets and auto-kill settings, on running processes
 * and installed apps made for each run. Each job is reached from the app's start (launcher, Splash,
 * MainActivity) or from what the host starts: the service's notification and receivers, a widget
 * tap, a launcher shortcut.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoostTest.RecordingActivityManager.class, BoostTest.RecordingAppWidgetManager.class})
public class BoostTest {
    private static final String CHAT = "com.example.chat";
    private static final String GAME = "com.example.game";
    private static final String KEEP = "com.example.keep";
    private static final long MB = 1024L * 1024;

    /**
     * The host's process table: memory per pid and per package, the packages the app asked to kill;
     * a kill frees the package's memory.
     */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        static final Map<Integer, Integer> pssKb = new ConcurrentHashMap<Integer, Integer>();
        static final Map<String, Integer> packageKb = new ConcurrentHashMap<String, Integer>();
        static final Set<String> killed = ConcurrentHashMap.newKeySet();
        static ActivityManager.MemoryInfo memory;

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            Integer kb = packageKb.remove(packageName);
            if (kb != null) {
                memory.availMem += kb * 1024L;
            }
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = pssKb.get(pids[i]);
                infos[i].otherPss = kb == null ? 0 : kb;
            }
            return infos;
        }
    }

    /** A launcher that keeps the last views each widget provider was given. */
    @Implements(AppWidgetManager.class)
    public static class RecordingAppWidgetManager extends ShadowAppWidgetManager {
        static final Map<String, RemoteViews> shown = new ConcurrentHashMap<String, RemoteViews>();

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            shown.put(provider.getClassName(), views);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new CopyOnWriteArrayList<Object>();
    private ProcessManager processManager;
    private ServiceController<lionmobiService> service;

    @Before
    public void setUp() {
        RecordingActivityManager.pssKb.clear();
        RecordingActivityManager.packageKb.clear();
        RecordingActivityManager.killed.clear();
        RecordingAppWidgetManager.shown.clear();
        ApplicationEx.lastBoostTime = 0;
        ApplicationEx.killProcessTime = 0;
        install(CHAT, "Chat");
        install(GAME, "Game");
        install(KEEP, "Keep");
        // The boost whitelist (kept in a database that outlives a test): only Keep is on it.
        WhiteListManager.getInstance(app).UnIgnoreUserPkgAdd(CHAT);
        WhiteListManager.getInstance(app).UnIgnoreUserPkgAdd(GAME);
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd(KEEP);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096 * MB;
        memory.availMem = 1024 * MB;
        RecordingActivityManager.memory = memory;
        shadowOf(am()).setMemoryInfo(memory);
        running(process(101, CHAT, CHAT, 30000), process(102, CHAT + ":push", CHAT, 10000),
                process(103, GAME, GAME, 20000), process(104, KEEP, KEEP, 5000));
        // The service's parts, created as lionmobiService creates its monitors.
        processManager = ProcessManager.initInstance(app);
        WhiteListManager.getInstance(app).Register();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        FromStart.closeAll();
        FromStart.stopService(service);
        EventBus.getDefault().unregister(this);
        processManager.unregister();
        WhiteListManager.getInstance(app).unRegister();
    }

    public void onEvent(ServiceReadyEvent event) {
        events.add(event);
    }

    public void onEvent(ProcessInfoEvent event) {
        events.add(event.getMessage());
    }

    public void onEvent(ClearStateEvent event) {
        events.add(event);
    }

    public void onEvent(MemoryUsage event) {
        events.add(event);
    }

    public void onEvent(AutoKillSettingChangedEvent event) {
        events.add(event);
    }

    public void onEvent(AccessibilityAction event) {
        events.add(event);
    }

    // ---- jobs ----

    @Test
    public void memoryBoostListsTheRunningAppsAndBoostKillsTheCheckedOnes() throws Exception {
        // Chat starts on boot: the row dialog says so.
        ComponentName boot = new ComponentName(CHAT, CHAT + ".Boot");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(boot);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(boot, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        MainActivity main = FromStart.main();
        int sdk = Build.VERSION.SDK_INT;
        // The screen scans only before Android O (from O on it goes straight to the result page).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            final Activity screen = FromStart.open(main.findViewById(R.id.bt_RamBoost));
            waitFor(() -> screen.findViewById(R.id.bt_boost).isEnabled());
            ListView list = (ListView) screen.findViewById(R.id.swipProcessList);
            assertEquals(3, list.getAdapter().getCount());
            AppInfo4 chat = (AppInfo4) list.getAdapter().getItem(0);
            assertEquals("Chat", chat.getName());
            assertEquals(40000 * 1024L, chat.getMem());
            assertTrue(chat.checked);
            AppInfo4 keep = (AppInfo4) list.getAdapter().getItem(2);
            assertEquals(KEEP, keep.packageName);
            assertFalse(keep.checked);

            list.performItemClick(null, 0, 0);
            final TextView autoStart = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.autoTxt);
            waitFor(() -> app.getString(R.string.process_autostart).equals(autoStart.getText().toString()));
            ShadowDialog.getLatestDialog().dismiss();

            // The row's long-press dialog puts Game on the white list, which persists.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_process_long_dg_ok).performClick();
            waitFor(() -> WhiteListManager.getInstance(app).getIgnoreUserPkgSet().contains(GAME));

            screen.findViewById(R.id.bt_boost).performClick();
            waitFor(() -> !RecordingActivityManager.killed.isEmpty());
            assertEquals(new HashSet<String>(Arrays.asList(CHAT)), RecordingActivityManager.killed);
            Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
            assertEquals(1, result.getIntExtra("result_mode", 0));
            assertEquals(40000 * 1024L, result.getLongExtra("boostResult", 0));

            // Within five minutes of a boost the screen goes straight to the result, with nothing freed
            // (it finishes in onCreate, so the host goes no further with it).
            main.findViewById(R.id.bt_RamBoost).performClick();
            Robolectric.buildActivity(TaskActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().destroy();
            result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
            assertEquals(0L, result.getLongExtra("boostResult", -1));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void powerBoostForceStopsEachAppThroughTheAccessibilityServiceThenShowsTheResult() throws Exception {
        WhiteListManager.getInstance(app).UnIgnoreUserPkgAdd(KEEP);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, PowerAccessibilityService.class).flattenToString());
        PowerAccessibilityService accessibility = Robolectric.setupService(PowerAccessibilityService.class);
        // The main page's battery saver button opens the power boost list. The host pauses the main
        // page under it (a resumed device tab's sampler would run the clock past the stop timeouts).
        MainActivity main = FromStart.main();
        Activity screen = FromStart.open(main.findViewById(R.id.bt_battery_saver));
        new Instrumentation().callActivityOnPause(main);
        screen.findViewById(R.id.bt_boost).performClick();

        Set<String> opened = new HashSet<String>();
        for (int i = 0; i < 3; i++) {
            Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            opened.add(details.getData().getSchemeSpecificPart());
            AccessibilityNodeInfo forceStop = show(accessibility, "Force stop", true);
            AccessibilityNodeInfo ok = show(accessibility, "OK", true);
            assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());
            assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(ok).getPerformedActions());
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(new HashSet<String>(Arrays.asList(CHAT, GAME, KEEP)), opened);

        Intent boosting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PowerBoostAnimationActivity.class.getName(), boosting.getComponent().getClassName());
        assertTrue(prefs().getLong("lastpowerboosttime", 0) > 0);
        assertEquals(3, ((List<?>) boosting.getSerializableExtra("data")).size());
        FromStart.start(boosting);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3L, result.getLongExtra("boostResult", 0));
    }

    @Test
    public void toolbarBoostKillsTheBackgroundAppsOffTheWhitelistAndToastsWhatWasFreed() throws Exception {
        // The Boost button of the service's toolbar notification.
        Notification toolbar = shadowOf(service()).getLastForegroundNotification();
        toolbar.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.btn2).performClick();
        FromStart.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(new HashSet<String>(Arrays.asList(CHAT, GAME)), RecordingActivityManager.killed);
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.widget_boost_finish_info, 2, 48), R.id.boost_finish_info));
        // Used memory after the kills: 3 GB less what Chat's two processes and Game's held.
        waitFor(() -> events.stream().anyMatch(e -> e instanceof MemoryUsage
                && ((MemoryUsage) e).getusedmem() == 3072 * MB - 60000 * 1024L));
    }

    @Test
    public void theUnlockBoostRunsOnUnlockWhenAutoCleanIsOnAndCountsTodaysRuns() throws Exception {
        prefs().edit().putBoolean("auto_clean", true).putInt("auto_clean_times", 5)
                .putLong("auto_clean_last_time", System.currentTimeMillis() - 2 * 86400000L).commit();
        service();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        FromStart.start(startedWithin(UnLockBoostActivity.class, 2));
        // Two days on, the day's count starts again.
        assertEquals(1, prefs().getInt("auto_clean_times", 0));
        assertTrue(System.currentTimeMillis() - prefs().getLong("auto_clean_last_time", 0) < 60000);
        waitFor(() -> ShadowToast.showedCustomToast(app.getString(R.string.widget_boost_finish_info, 2, 48), R.id.boost_finish_info));
        assertEquals(new HashSet<String>(Arrays.asList(CHAT, GAME)), RecordingActivityManager.killed);

        // The next unlock falls within the callers' interval since this run: no boost.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(startedWithin(UnLockBoostActivity.class, 2));
    }

    @Test
    public void theBoostShortcutAnimationKillsTheBackgroundAppsAndToastsTheResult() throws Exception {
        // The settings' Boost shortcut row pins the shortcut; a launcher tap starts it with the icon's bounds.
        settingsRow(FromStart.main(), "boost_shortcut");
        Intent shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        shortcut.setSourceBounds(new Rect(10, 100, 110, 200));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowToast.reset(); // the settings' plain "shortcut created" toast
        FromStart.start(shortcut);
        Intent animation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnimationActivity.class.getName(), animation.getComponent().getClassName());
        FromStart.start(animation);
        assertEquals(new HashSet<String>(Arrays.asList(CHAT, GAME)), RecordingActivityManager.killed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.aukillresult, 2, 48), R.id.boost_finish_info));
    }

    @Test
    public void widgetBoostKillsThroughProcessCleanerShowsRamPercentAndTheResult() throws Exception {
        // The service runs (it starts the widget manager); the launcher places both widgets and the
        // 4x1's info area (BOOST) is tapped.
        service();
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
        View speedy = launcher.getViewFor(launcher.createWidget(SpeedyWidgetProvider.class, R.layout.widget_speedy_layout));
        launcher.createWidget(OneBoostWidgetProvider.class, R.layout.no_progressbar_widget_layout);
        speedy.findViewById(R.id.speedy_widget_info_lay).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(new HashSet<String>(Arrays.asList(CHAT, GAME)), RecordingActivityManager.killed);
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WidgetBoostResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(app.getString(R.string.widget_boost_finish_info, 2, 48), result.getStringExtra("widget_result_info"));
        waitFor(() -> events.stream().anyMatch(e -> e instanceof MemoryUsage));
        shadowOf(Looper.getMainLooper()).idle();
        View widget = RecordingAppWidgetManager.shown.get(SpeedyWidgetProvider.class.getName()).apply(app, new FrameLayout(app));
        assertEquals("74%", ((TextView) widget.findViewById(R.id.speedy_widget_usage_txt)).getText().toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.speedy_widget_progress_warning).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.speedy_widget_progress_safe).getVisibility());
        // The 1x1 widget gets the percent drawn as a picture.
        assertNotNull(RecordingAppWidgetManager.shown.get(OneBoostWidgetProvider.class.getName()));
        FromStart.start(result);
        assertTrue(ShadowToast.showedCustomToast(result.getStringExtra("widget_result_info"), R.id.boost_finish_info));

        // The 4x1's device card opens the info dialog, whose RAM card opens the memory boost.
        speedy.findViewById(R.id.click_show_boost_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity dialog = FromStart.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(OpenBoostWidgetDialogActivity.class, dialog.getClass());
        assertEquals(TaskActivity.class, FromStart.open(dialog.findViewById(R.id.layout_ram_information)).getClass());
    }

    @Test
    public void autoKillSwitchOffUnchecksTheResultsOptionAndLeavingAnnouncesTheChange() {
        PreferenceActivity autoKill = (PreferenceActivity) FromStart.start(settingsRow(FromStart.main(), "autokill_settings"));
        assertEquals(ProcessAutoKillSettingActivity.class, autoKill.getClass());
        CheckBoxPreference results = (CheckBoxPreference) autoKill.findPreference("autokillreults");
        ((CheckBoxPreference) autoKill.findPreference("autokill")).setChecked(true);
        results.setChecked(true);
        // Unticking the switch (the first row) unchecks the results option.
        autoKill.getPreferenceScreen().onItemClick(null, null, 0, 0);
        assertFalse(((CheckBoxPreference) autoKill.findPreference("autokill")).isChecked());
        assertFalse(results.isChecked());
        assertTrue(ApplicationEx.autoKillSettingShowing);
        FromStart.closeAll();
        assertFalse(ApplicationEx.autoKillSettingShowing);
        assertTrue(events.get(events.size() - 1) instanceof AutoKillSettingChangedEvent);
    }

    // ---- rules ----

    @Test
    public void theServiceAnswersTheCheckAndScansRunningAppsWithTheirMemoryAndWhitelist() throws Exception {
        running(process(101, CHAT, CHAT, 30000), process(105, "com.example.gone", "com.example.gone", 9000),
                process(106, app.getPackageName(), app.getPackageName(), 9000), process(104, KEEP, KEEP, 5000));
        EventBus.getDefault().post(new ServiceCheckEvent());
        assertTrue(events.get(0) instanceof ServiceReadyEvent);
        events.clear();
        EventBus.getDefault().post(new ProcessScanRequestEvent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !events.isEmpty() && events.get(events.size() - 1) instanceof ClearStateEvent;
            }
        });
        assertEquals(3, events.size());
        ProcessInfo chat = (ProcessInfo) events.get(0);
        assertEquals(CHAT, chat.getProcess_PackgeName());
        assertEquals("Chat", chat.getProcess_Name());
        assertEquals(30000 * 1024L, chat.getProcess_Mem());
        assertFalse(chat.getIsWhiteProcess());
        assertTrue(((ProcessInfo) events.get(1)).getIsWhiteProcess());
        assertEquals(2, ((ClearStateEvent) events.get(2)).getMessage());

        // A row removed from the list kills the package of its pid.
        EventBus.getDefault().post(new TaskList(101, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RecordingActivityManager.killed.contains(CHAT);
            }
        });
    }

    @Test
    public void withoutAccessibilityThePowerBoostAsksForItAndGoesOnOnceItIsOn() throws Exception {
        ActivityController<PowerBoostActivity> screen = Robolectric.buildActivity(PowerBoostActivity.class,
                PowerBoostActivity.createStartIntent(app, true, true, GAME)).setup();
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GetPermissionBackActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(2, ask.getIntExtra(GetPermissionBackActivity.EXTRA_OPEN, 0));
        assertEquals("PowerBoostActivity", ask.getStringExtra(GetPermissionBackActivity.EXTRA_FROM));
        AccessibilityAction guide = (AccessibilityAction) events.get(events.size() - 1);
        assertEquals(1, guide.guideType);
        assertEquals(2, guide.guideData);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, PowerAccessibilityService.class).flattenToString());
        screen.pause().resume();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("package:" + GAME, details.getDataString());
        screen.pause().stop().destroy(); // its done-callback must not outlive the test
    }

    @Test
    public void theAccessibilityServiceActsOnlyWhenArmedAndReportsAnAppAlreadyStopped() {
        PowerAccessibilityService service = Robolectric.setupService(PowerAccessibilityService.class);
        final List<Intent> done = new ArrayList<Intent>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent);
            }
        };
        PowerAccessibilityService.addCallback(app, receiver);

        PowerAccessibilityService.setCando(app, false);
        AccessibilityNodeInfo notArmed = show(service, "Force stop", true);
        assertTrue(shadowOf(notArmed).getPerformedActions().isEmpty());

        PowerAccessibilityService.setCando(app, true);
        AccessibilityNodeInfo greyed = show(service, "Force stop", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(greyed).getPerformedActions().isEmpty());
        assertEquals(1, done.size());

        // The storage screen of the system-cache clean: the cached data entry, then OK.
        PowerAccessibilityService.setCando(app, true);
        AccessibilityNodeInfo cache = show(service, "Cached data", true);
        AccessibilityNodeInfo ok = show(service, "OK", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(cache).getPerformedActions());
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(ok).getPerformedActions());
        assertEquals(2, done.size());
        PowerAccessibilityService.removeCallback(app, receiver);

        assertFalse(PowerAccessibilityService.isEnabled(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/.Service:" + new ComponentName(app, PowerAccessibilityService.class).flattenToShortString());
        assertTrue(PowerAccessibilityService.isEnabled(app));
    }

    @Test
    public void aSecondOneTapBoostWithin20SecondsKillsNothingAndSaysSo() {
        ApplicationEx.lastBoostTime = System.currentTimeMillis();
        Robolectric.buildActivity(ToolBarBoostActivity.class).setup();
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.hasbooted), R.id.boost_finish_info));
        assertTrue(RecordingActivityManager.killed.isEmpty());
    }

    // ---- input made for the run ----

    /** Starts lionmobiService as the host does and waits for the monitors it creates. */
    private lionmobiService service() throws Exception {
        service = Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && ReflectionHelpers.getField(service.get(), "lockMonitor") == null; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service.get();
    }

    /** Opens the settings from the drawer and clicks the row of this key; returns what it started. */
    private static Intent settingsRow(MainActivity main, String key) {
        main.findViewById(R.id.layout_drawer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceActivity settings = (PreferenceActivity) FromStart.open(main.findViewById(R.id.drawer_settings));
        PreferenceScreen rows = settings.getPreferenceScreen();
        for (int i = 0; i < rows.getRootAdapter().getCount(); i++) {
            if (rows.getRootAdapter().getItem(i) == settings.findPreference(key)) {
                rows.onItemClick(null, null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The started activity of this class within the seconds given, or null. */
    private static Intent startedWithin(Class<?> type, int seconds) {
        shadowOf(Looper.getMainLooper()).idle(); // what is due now (a broadcast) runs before the clock moves
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private ActivityManager am() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private SharedPreferences prefs() {
        return ApplicationEx.getInstance().getGlobalSettingPreference();
    }

    private void install(String packageName, String label) {
        PackageInfo info = FromStart.packageInfo(packageName, label);
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(int pid, String name, String packageName, int kb) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{packageName});
        RecordingActivityManager.pssKb.put(pid, kb);
        RecordingActivityManager.packageKb.merge(packageName, kb, Integer::sum);
        return info;
    }

    private void running(ActivityManager.RunningAppProcessInfo... processes) {
        shadowOf(am()).setProcesses(Arrays.asList(processes));
    }

    /** Hands the service a window holding one button with this text, and returns the button. */
    private static AccessibilityNodeInfo show(AccessibilityService service, String text, boolean enabled) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setText(text);
        button.setClickable(true);
        button.setEnabled(enabled);
        shadowOf(root).addChild(button);
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        return button;
    }

    /** Runs the main looper until the condition holds (background scans and kills included). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
