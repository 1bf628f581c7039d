package com.sytenia.powerclean2020.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.FromStart;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.locker.view.PasswordView;
import com.sytenia.powerclean2020.locker.view.PatternView;
import com.sytenia.powerclean2020.service.lionmobiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import unnamed.AppInfo4;
import unnamed.AppListLoader;
import unnamed.AppLockUtils;
import unnamed.LockConfig;
import unnamed.LockMonitor;
import unnamed.LockPrefs;
import unnamed.LockState;
import unnamed.PatternImageExporter;

/**
 * App lock on apps installed for each run: the guide, creating a pattern or PIN, managing the
 * locked apps, the lock screen that the monitor starts from usage events, and the usage-access
 * trampoline. The job tests start from the launcher (Splash -> MainActivity -> the app-lock tile)
 * or from the service the host starts; the others check the rules.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private static final String L = "com.sytenia.powerclean2020.locker.";
    private static final String LOCK_SERVICE = L + "service.LockService";
    private static final String CHAT = "com.example.chat";
    private static final String NOTES = "com.example.notes";
    private static final String BANK = "com.example.bank";
    private static final String SETTINGS = "com.example.systemsettings";

    private Application app;
    private ServiceController<lionmobiService> service;

    @Before
    public void setUp() throws Exception {
        // A fresh bus and monitor, so what earlier test classes left registered doesn't answer.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ReflectionHelpers.setStaticField(LockMonitor.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        install(CHAT, "Chat", ApplicationInfo.CATEGORY_SOCIAL, 0);
        install(NOTES, "Notes", ApplicationInfo.CATEGORY_UNDEFINED, 0);
        install(BANK, "Bank", ApplicationInfo.CATEGORY_UNDEFINED, 0);
        install(SETTINGS, "System settings", ApplicationInfo.CATEGORY_UNDEFINED, ApplicationInfo.FLAG_SYSTEM);
        setUsageAccess(true);
        ShadowSettings.setCanDrawOverlays(true);
        try {
            ReflectionHelpers.callStaticMethod(Class.forName(LOCK_SERVICE), "setWrongPasswordCounter",
                    ClassParameter.from(int.class, 0));
        } catch (ClassNotFoundException e) {
            // not in the build yet
        }
    }

    @After
    public void tearDown() throws Exception {
        FromStart.closeAll();
        FromStart.stopService(service);
        try {
            Class<?> monitor = Class.forName("unnamed.LockMonitor");
            ReflectionHelpers.callStaticMethod(Class.forName("unnamed.AppLockMonitor"), "forceStopTimer");
            Object instance = ReflectionHelpers.getStaticField(monitor, "instance");
            if (instance != null) {
                ReflectionHelpers.callInstanceMethod(instance, "unregister");
            }
        } catch (ClassNotFoundException e) {
            // not in the build yet
        }
    }

    // From the main page's app-lock tile: the guide lists the lockable apps with the
    // recommended ones ticked, hands the pick on, and the pattern drawn twice turns the lock on.
    @Test
    public void guideFromTheMainPageLocksThePickedAppsWithADrawnPattern() throws Exception {
        Activity step1 = FromStart.open(FromStart.main().findViewById(R.id.layout_applock));
        final ListView list = step1.findViewById(R.id.list_recommend_lock);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        AppInfo4 first = (AppInfo4) list.getAdapter().getItem(1);
        assertEquals(CHAT, first.packageName);
        assertTrue(first.selected);

        list.performItemClick(null, position(list.getAdapter(), BANK), 0);
        step1.findViewById(R.id.btn_protect).performClick();
        assertEquals(new HashSet<>(Arrays.asList(CHAT, BANK)), ApplicationEx.getInstance().getApplockedList());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("fromGuid", -1));

        Activity setting = FromStart.start(next);
        PatternView pattern = setting.findViewById(R.id.patternView);
        View confirm = setting.findViewById(R.id.lock_footer_b_right);
        draw(pattern, 0, 1, 2, 5);
        confirm.performClick();
        draw(pattern, 0, 1, 2, 5);
        confirm.performClick();
        assertEquals("0125", new LockConfig(app).pattern);
        waitFor(AppLockUtils::isApplockOpen);
        assertTrue(LockPrefs.getLockedApps(app).containsAll(Arrays.asList(CHAT, BANK)));
        assertFalse(LockPrefs.getLockedApps(app).contains(NOTES));
    }

    // The pattern rules: a pattern needs at least 3 dots and the same drawing twice.
    @Test
    public void patternNeedsThreeDotsAndTheSameDrawingTwice() throws Exception {
        ApplicationEx.getInstance().setApplockedList(new HashSet<>(Arrays.asList(CHAT)));
        Activity setting = Robolectric.buildActivity(LockTest.<Activity>built(L + "AppLockSettingActivity"),
                new Intent().putExtra("fromGuid", 0)).setup().get();
        PatternView pattern = setting.findViewById(R.id.patternView);
        View confirm = setting.findViewById(R.id.lock_footer_b_right);
        TextView footer = setting.findViewById(R.id.lock_tv_footer);

        draw(pattern, 0, 1);
        assertEquals(setting.getString(R.string.at_least_3dots), footer.getText().toString());
        assertFalse(confirm.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        draw(pattern, 0, 1, 2, 5);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        draw(pattern, 0, 4, 8);
        assertEquals(setting.getString(R.string.pattern_change_not_match), footer.getText().toString());
        assertNull(new LockConfig(app).pattern);
    }

    // From the main page's app-lock tile once the lock is on: the stored pattern opens the
    // list; a toggle is saved; a system app asks for an email.
    @Test
    public void managementOpensWithThePatternAndSavesToggles() throws Exception {
        setPattern("0125");
        lock(CHAT);
        Activity setting = openManagement(FromStart.main().findViewById(R.id.layout_applock));
        ListView apps = setting.findViewById(R.id.lvAppList);
        assertTrue(((AppInfo4) apps.getAdapter().getItem(position(apps.getAdapter(), CHAT))).checked);
        int notes = position(apps.getAdapter(), NOTES);
        apps.performItemClick(apps.getAdapter().getView(notes, null, apps), notes, 0);
        assertTrue(LockPrefs.getLockedApps(app).contains(NOTES));

        int system = position(apps.getAdapter(), SETTINGS);
        apps.performItemClick(apps.getAdapter().getView(system, null, apps), system, 0);
        assertFalse(LockPrefs.getLockedApps(app).contains(SETTINGS));
        assertEquals("unnamed.LockEmailDialog", ShadowDialog.getLatestDialog().getClass().getName());
    }

    // Change the password, from the advanced tools' app-lock tile: a PIN is 4 or 6 digits,
    // entered twice.
    @Test
    public void changedPasswordIsASixDigitPin() throws Exception {
        setPattern("0125");
        lock(CHAT);
        RecyclerView tools = FromStart.main().findViewById(R.id.recycler);
        Activity setting = openManagement(tools.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_1));
        setting.findViewById(R.id.lock_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lock_change_password).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        choices.performItemClick(null, 1, 1);

        PasswordView pad = setting.findViewById(R.id.passwordView);
        View confirm = setting.findViewById(R.id.lock_footer_b_right);
        type(pad, "1234");
        assertFalse(confirm.isEnabled());
        type(pad, "56");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        type(pad, "123456");
        confirm.performClick();

        LockConfig config = new LockConfig(app);
        assertEquals("123456", config.password);
        assertEquals(1, config.lockType);
    }

    // From the service the host starts: its lock monitor reads the front app from usage
    // events and starts the lock screen.
    @Test
    public void lockedAppInFrontIsLockedUntilTheRightPin() throws Exception {
        setPin("1234");
        lock(CHAT);
        lock(BANK);
        toFront(CHAT, 1);
        service = Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);

        Intent show = awaitShowLock(200);
        assertNotNull("no lock for the app in front", show);
        Object monitor = ReflectionHelpers.getStaticField(LockMonitor.class, "instance");
        startLockService(show);
        View lock = lockScreen();
        assertEquals("Chat", ((TextView) lock.findViewById(R.id.lock_app_name)).getText().toString());

        type(lock, "0000");
        assertNotNull(lockScreen());
        assertEquals(app.getString(R.string.locker_invalid_password),
                ((TextView) lock.findViewById(R.id.lock_tip)).getText().toString());
        type(lock, "1234");
        assertNull(lockScreen());
        assertEquals(CHAT, new LockPrefs(app).getString(R.string.pref_key_lastest_package));

        // an app that is not locked opens with no lock; back to the unlocked one within 3 minutes
        for (String front : new String[]{NOTES, CHAT}) {
            drainStartedServices();
            toFront(front, front.equals(NOTES) ? 2 : 3);
            // the tick that saw the app in front would have started the lock already
            waitFor(() -> front.equals(ReflectionHelpers.getField(monitor, "lastCheckedApp")));
            assertNull(front + " was locked", awaitShowLock(1));
        }
    }

    // Wrong entries: they count, and at the limit the dialog sends the user home.
    @Test
    public void fiveWrongPinsShowTheLimitDialogWhoseCancelLeavesForHome() throws Exception {
        setPin("1234");
        startLockService(showLockIntent(CHAT));
        for (int i = 0; i < 4; i++) {
            type(lockScreen(), "9999");
        }
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(LockTest::isLimitDialog));
        type(lockScreen(), "9999");
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(isLimitDialog(limit));

        limit.findViewById(R.id.cancel_button).performClick();
        assertNull(lockScreen());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    // Error path: with no PIN or pattern stored there is nothing to check, so no lock.
    @Test
    public void noCredentialShowsNoLock() throws Exception {
        startLockService(showLockIntent(CHAT));
        assertNull(lockScreen());
    }

    // Unlocked while usage access is missing, the trampoline asks for it and restarts the monitor.
    @Test
    public void unlockWithoutUsageAccessAsksForItAndRestartsTheMonitor() throws Exception {
        setPin("1234");
        setUsageAccess(false);
        startLockService(showLockIntent(CHAT));
        type(lockScreen(), "1234");
        Intent trampoline = shadowOf(app).getNextStartedActivity();
        assertEquals(L + "EmptyPermissionActivity", trampoline.getComponent().getClassName());

        LockStateCatcher catcher = new LockStateCatcher();
        EventBus.getDefault().register(catcher);
        try {
            Activity activity = Robolectric.buildActivity(LockTest.<Activity>built(L + "EmptyPermissionActivity"), trampoline).create().get();
            Intent settings = shadowOf(app).getNextStartedActivity();
            assertEquals("com.sytenia.powerclean2020.activity.GetPermissionBackActivity", settings.getComponent().getClassName());
            assertEquals(1, settings.getIntExtra("open", -1));
            Thread.sleep(200);
            assertNull(catcher.state);

            setUsageAccess(true);
            waitFor(() -> catcher.state != null);
            assertFalse(catcher.state.isStopLock());
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
    }

    // The pattern string has one digit per drawn cell, the form PatternImageExporter reads.
    @Test
    public void patternStringNumbersCellsRowByRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatternView pattern = new PatternView(activity, null);
        activity.setContentView(pattern);
        shadowOf(Looper.getMainLooper()).idle();
        draw(pattern, 6, 4, 2, 5);
        assertEquals("6425", pattern.getPatternString());
        assertEquals(4, pattern.getSize());
        assertEquals(Arrays.asList(7, 5, 3, 6), PatternImageExporter.translatorTo(pattern.getPatternString().toCharArray()));
    }

    // Lockable apps: every launchable app but this one; apps with private content first and ticked.
    @Test
    public void loaderListsLaunchableAppsWithRecommendedFirst() {
        final List<AppInfo4>[] result = new List[1];
        new AppListLoader(app).getApplockAppList(list -> result[0] = list);
        assertEquals(Arrays.asList(CHAT, BANK, NOTES, SETTINGS), packages(result[0]));
        assertTrue(result[0].get(0).selected);
        assertFalse(result[0].get(1).selected);
    }

    public static class LockStateCatcher {
        volatile LockState state;

        public void onEvent(LockState event) {
            state = event;
        }
    }

    /** Clicks the app-lock entry and draws the stored pattern (0125) after a wrong one. */
    private Activity openManagement(View entry) throws Exception {
        Activity setting = FromStart.open(entry);
        assertEquals(L + "AppLockSettingActivity", setting.getClass().getName());
        PatternView pattern = setting.findViewById(R.id.patternView);
        draw(pattern, 0, 4, 8);
        assertNull(setting.findViewById(R.id.lvAppList));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(pattern, 0, 1, 2, 5);
        final ListView apps = setting.findViewById(R.id.lvAppList);
        assertNotNull("the right pattern shows the app list", apps);
        waitFor(() -> apps.getAdapter().getCount() - apps.getHeaderViewsCount() == 4);
        return setting;
    }

    private void install(String pkg, String label, int category, int flags) {
        PackageInfo info = FromStart.packageInfo(pkg, label);
        info.applicationInfo.category = category;
        info.applicationInfo.flags = flags;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    private void setUsageAccess(boolean granted) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** A usage event: the package moved to the front; a higher order is a later move. */
    private void toFront(String pkg, int order) {
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(order).build();
        stats.mLastEvent = 1;
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    private void setPin(String pin) {
        LockPrefs prefs = new LockPrefs(app);
        prefs.put(R.string.pref_key_password, pin);
        prefs.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password);
        prefs.apply();
    }

    private void setPattern(String pattern) {
        LockPrefs prefs = new LockPrefs(app);
        prefs.put(R.string.pref_key_pattern, pattern);
        prefs.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern);
        prefs.apply();
    }

    private void lock(String pkg) {
        LockPrefs.appsPrefs(app).edit().putBoolean(pkg, true).commit();
        LockPrefs.setAppLockOpen(app);
    }

    private Intent showLockIntent(String pkg) throws Exception {
        Class<?> service = built(LOCK_SERVICE);
        Intent intent = ReflectionHelpers.callStaticMethod(service, "getLockIntent",
                ClassParameter.from(Context.class, app), ClassParameter.from(String.class, pkg));
        return intent.setAction((String) ReflectionHelpers.getStaticField(service, "ACTION_SHOW_LOCK"));
    }

    private void startLockService(Intent intent) throws Exception {
        Class<? extends Service> service = built(LOCK_SERVICE);
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** The lock screen drawn over other apps, or null. */
    private View lockScreen() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.lock_app_name) != null) {
                return view;
            }
        }
        return null;
    }

    /** The next ACTION_SHOW_LOCK start, waiting up to tries x 50 ms, or null. */
    private Intent awaitShowLock(int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if ("com.sytenia.powerclean2020.locker.action.SHOW_LOCK".equals(started.getAction())) {
                    return started;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void drainStartedServices() {
        while (shadowOf(app).getNextStartedService() != null) {
            // skip
        }
    }

    private static boolean isLimitDialog(Dialog dialog) {
        return dialog != null && dialog.getClass().getName().equals("unnamed.DisplayLockDialog");
    }

    /** Presses the digit keys of the number pad inside root. */
    private static void type(View root, String digits) {
        for (char digit : digits.toCharArray()) {
            key(root, String.valueOf(digit)).performClick();
        }
    }

    private static Button key(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws through the cells (row by row from 0) of a 3x3 pattern with one finger. */
    private static void draw(PatternView view, int... cells) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("pattern view is laid out", view.getWidth() > 0 && view.getHeight() > 0);
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (view.getWidth() - cell * 3) / 2 + (cells[i] % 3 + 0.5f) * cell;
            float y = (view.getHeight() - cell * 3) / 2 + (cells[i] / 3 + 0.5f) * cell;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static int position(ListAdapter adapter, String pkg) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppInfo4 && pkg.equals(((AppInfo4) adapter.getItem(i)).packageName)) {
                return i;
            }
        }
        throw new AssertionError(pkg + " is not listed");
    }

    private static List<String> packages(List<AppInfo4> apps) {
        String[] names = new String[apps.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = apps.get(i).packageName;
        }
        return Arrays.asList(names);
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> built(String className) {
        try {
            return (Class<? extends T>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(className + " is not in the build");
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
