package com.sytenia.powerclean2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.sytenia.powerclean2020.activity.CPUBoostActivity;
import com.sytenia.powerclean2020.activity.FinishSettingHelperActivity;
import com.sytenia.powerclean2020.activity.GetPermissionBackActivity;
import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.activity.MainSettingActivity;
import com.sytenia.powerclean2020.activity.SplashActivity;
import com.sytenia.powerclean2020.activity.TaskActivity;
import com.sytenia.powerclean2020.activity.ToolBarBoostActivity;
import com.sytenia.powerclean2020.activity.TorchActivity;
import com.sytenia.powerclean2020.antivirus.AntivirusActivity;
import com.sytenia.powerclean2020.broadcast.BootServiceReceiver;
import com.sytenia.powerclean2020.broadcast.InstallRefererReceiver;
import com.sytenia.powerclean2020.locker.AppLockSettingActivity;
import com.sytenia.powerclean2020.manager.ToolsbarManager;
import com.sytenia.powerclean2020.service.lionmobiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;
import unnamed.AppInfo4;
import unnamed.AppListEvent;
import unnamed.ExitDialog;
import unnamed.NotificationCleanerCard;
import unnamed.SizeEvent;
import unnamed.WarningChecker;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private ApplicationEx app;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private ServiceController<lionmobiService> service;
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        // A fresh bus, so subscribers that earlier test classes left registered don't get our events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        app = (ApplicationEx) RuntimeEnvironment.getApplication();
        timeZone = TimeZone.getDefault();
        ApplicationEx.isForeground = false;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        FromStart.closeAll();
        FromStart.stopService(service);
        TimeZone.setDefault(timeZone);
    }

    private SharedPreferences prefs() {
        return app.getGlobalSettingPreference();
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
    }

    private MainActivity startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activities.add(controller);
        idle(1);
        return controller.get();
    }

    private lionmobiService startService() throws Exception {
        service = Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !service.get().isInstallAppLoadFinish(); i++) {
            Thread.sleep(50);
        }
        idle(1);
        return service.get();
    }

    private void clickAndExpect(View view, Class<?> target) {
        view.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + target.getSimpleName(), started);
        assertEquals(target.getName(), started.getComponent().getClassName());
    }

    // The local hour moved into [10, 18), where the warnings' daily window (6-22 h) is open.
    private void dayTime() {
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", ((14 - utcHour + 36) % 24) - 12)));
    }

    @Test
    public void launchGoesToMainActivityOnTheMainTabAndCountsLaunches() {
        Intent next = FromStart.splashIntent(launcherIntent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, prefs().getLong("launch_number", 0));
        assertTrue(prefs().contains("first_launch_time"));
        assertEquals(lionmobiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        next = FromStart.splashIntent(launcherIntent());
        assertEquals(2, prefs().getLong("launch_number", 0));
        assertTrue(next.getBooleanExtra("fromDesktop", false));
        assertEquals(0, startMain(next).getIndex());
    }

    @Test
    public void tilesAndDrawerOpenTheirScreens() {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        clickAndExpect(main.findViewById(R.id.bt_JunkFiles), JunkClearActivity.class);
        main.findViewById(R.id.bt_antivirus).performClick();
        Intent antivirus = shadowOf(app).getNextStartedActivity();
        assertEquals(AntivirusActivity.class.getName(), antivirus.getComponent().getClassName());
        assertEquals(6, antivirus.getIntExtra("from", 0));
        clickAndExpect(main.findViewById(R.id.bt_RamBoost), TaskActivity.class);

        // Advanced tools: the second shortcut row starts with the CPU cooler.
        RecyclerView tools = (RecyclerView) main.findViewById(R.id.recycler);
        View cooler = tools.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.layout_1);
        cooler.performClick();
        Intent cpu = shadowOf(app).getNextStartedActivity();
        assertEquals(CPUBoostActivity.class.getName(), cpu.getComponent().getClassName());
        assertTrue(cpu.hasExtra("click") && cpu.hasExtra("side") && cpu.hasExtra("from"));

        main.findViewById(R.id.layout_drawer).performClick();
        idle(1);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.computeScroll(); // the frame that ends the slide
        idle(1);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.drawer_settings).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getIntExtra("index", -1));
    }

    @Test
    public void mainPageShowsACardFromTheFourthLaunch() {
        prefs().edit().putBoolean("open_result_page", true).putLong("launch_number", 4).commit();
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        ViewPager cards = (ViewPager) main.findViewById(R.id.vp_tab);
        assertEquals(2, cards.getAdapter().getCount());
        assertTrue(((FragmentPagerAdapter) cards.getAdapter()).getItem(1) instanceof NotificationCleanerCard);
    }

    @Test
    public void gotoActivityRoutesNotificationTapsWithTheirExtras() {
        prefs().edit().putLong("launch_number", 1).commit();
        Intent junk = new Intent(app, SplashActivity.class).putExtra("goto_activity", 11)
                .putExtra("fromJunkFeqCheck", "notification_junk_frequency").putExtra("fromNotifyShowTime", 42L);
        Intent next = FromStart.splashIntent(junk);
        assertEquals(JunkClearActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fromWarning", 0));
        assertEquals("notification_junk_frequency", next.getStringExtra("fromJunkFeqCheck"));
        assertEquals(42L, next.getLongExtra("fromNotifyShowTime", 0));

        next = FromStart.splashIntent(new Intent(app, SplashActivity.class).putExtra("goto_activity", 3).putExtra("todevice", 1));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, startMain(next).getIndex());

        next = FromStart.splashIntent(new Intent(app, SplashActivity.class).putExtra("goto_activity", 15));
        assertEquals(AntivirusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("from", -1));

        next = FromStart.splashIntent(new Intent(app, SplashActivity.class).putExtra("fromlockview", true).putExtra("openFeature", 2));
        assertEquals(AppLockSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("openFeature", 0));
    }

    @Test
    public void serviceKeepsTheInstalledAppMapAndRestartsItself() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(FromStart.packageInfo("com.example.notes", "Notes"));
        lionmobiService s = startService();
        assertTrue(app.isServiceRunning());
        for (int i = 0; i < 100 && !prefs().contains("notification"); i++) {
            Thread.sleep(50); // the defaults of main_setting_preference are set on a worker thread
        }
        assertTrue(prefs().getBoolean("notification", false));
        assertEquals("notes", s.getInstallAppMap().get("com.example.notes"));

        shadowOf(app.getPackageManager()).installPackage(FromStart.packageInfo("com.example.maps", "Maps"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        idle(1);
        assertEquals("Maps", s.getInstallAppMap().get("com.example.maps"));
        assertFalse(s.getInstallAppMap().containsKey("com.example.notes"));

        // ServiceBroadcastManager's receiver answers a partner app's launch.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent("com.lionmobi.battery.launch"));
        idle(1);
        boolean answered = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            answered |= "com.sytenia.powerclean2020.boost_chargine_status".equals(sent.getAction());
        }
        assertTrue(answered);

        service.destroy();
        service = null;
        assertEquals(lionmobiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void toolbarNotificationShowsRamPercentAndOpensItsTargets() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096L * 1024 * 1024;
        memory.availMem = 1024L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        lionmobiService s = startService();

        Notification toolbar = shadowOf(s).getLastForegroundNotification();
        assertEquals(1, shadowOf(s).getLastForegroundNotificationId());
        Field percent = ToolsbarManager.class.getDeclaredField("ramPercent");
        percent.setAccessible(true);
        assertEquals(75, percent.getInt(ToolsbarManager.initInstance(s)));

        View bar = toolbar.contentView.apply(app, new FrameLayout(app));
        bar.findViewById(R.id.btn1).performClick();
        Intent clean = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), clean.getComponent().getClassName());
        assertEquals(1, clean.getIntExtra("goto_activity", 0));
        clickAndExpect(bar.findViewById(R.id.btn2), ToolBarBoostActivity.class);
        bar.findViewById(R.id.btn4).performClick();
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("goto_activity", 0));
        bar.findViewById(R.id.btn6).performClick();
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("goto_activity", 0));
        bar.findViewById(R.id.btn5).performClick(); // a broadcast the toolbar's own receiver answers
        idle(1);
        Intent torch = shadowOf(app).getNextStartedActivity();
        assertEquals(TorchActivity.class.getName(), torch.getComponent().getClassName());
        assertEquals(0, torch.getIntExtra("referrer", -1));
    }

    @Test
    public void junkWarningIsPostedAndItsTapReachesJunkClean() throws Exception {
        dayTime();
        long now = System.currentTimeMillis();
        // Installed a day ago (plus a minute), junk last cleaned 4 days ago.
        prefs().edit().putLong("first_launch_time", now - DAY - 60000).putLong("launch_number", 3)
                .putString("last_junkclean_date", String.valueOf(now - 4 * DAY)).commit();
        startService();

        fireAlarm(WarningChecker.DAY_CHECK);
        Notification warning = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("Clean junk files", shadowOf(warning).getContentTitle().toString());
        assertEquals("You have not cleaned junk for 4 days", shadowOf(warning).getContentText().toString());

        warning.contentIntent.send();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(11, splash.getIntExtra("goto_activity", 0));
        Intent next = FromStart.splashIntent(splash);
        assertEquals(JunkClearActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("notification_junk_frequency", next.getStringExtra("fromJunkFeqCheck"));
    }

    @Test
    public void warningGatesHoldWhileTheAppIsInFrontOrOnItsFirstDay() throws Exception {
        dayTime();
        long now = System.currentTimeMillis();
        prefs().edit().putLong("first_launch_time", now - 2 * DAY)
                .putString("last_junkclean_date", String.valueOf(now - 4 * DAY)).commit();
        startService();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ApplicationEx.isForeground = true;
        fireAlarm(WarningChecker.DAY_CHECK);
        assertNull(shadowOf(notifications).getNotification(2));

        ApplicationEx.isForeground = false;
        prefs().edit().putLong("first_launch_time", now - DAY / 2).commit();
        fireAlarm(WarningChecker.DAY_CHECK);
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void residualScanGoesOnPastAnAppWithoutResidue() throws Exception {
        SizeCollector subscriber = new SizeCollector();
        List<Long> sizes = subscriber.sizes;
        startService();
        EventBus.getDefault().register(subscriber);
        try {
            List<AppInfo4> removed = new ArrayList<>();
            for (String name : new String[]{"com.example.gone1", "com.example.gone2"}) {
                AppInfo4 info = new AppInfo4();
                info.setPkgName(name);
                removed.add(info);
            }
            EventBus.getDefault().post(new AppListEvent(removed));
            for (int i = 0; i < 100 && sizes.size() < 2; i++) {
                Thread.sleep(50);
            }
            assertEquals(2, sizes.size());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void backShowsTheExitPromptOnceADayWhenJunkIsDue() {
        prefs().edit().putString("last_junkclean_date", String.valueOf(System.currentTimeMillis() - 4 * DAY)).commit();
        MainActivity main = startMain(new Intent(app, MainActivity.class).putExtra("fromDesktop", true));
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertFalse(main.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void entryPointsStartTheServiceAndStoreTheChannel() {
        new BootServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(lionmobiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        new InstallRefererReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "channel=partner&sub_ch=spring"));
        assertEquals("partner", prefs().getString("channel", ""));
        assertEquals("spring", prefs().getString("sub_ch", ""));

        // GetPermissionBackActivity open=3 opens the notification-listener settings for its caller.
        GetPermissionBackActivity back = Robolectric.buildActivity(GetPermissionBackActivity.class,
                new Intent(app, GetPermissionBackActivity.class).putExtra("open", 3)
                        .putExtra("from", "QuietNotificationsIntroActivity")).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(back).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());
        assertEquals(1025, settings.requestCode);

        Robolectric.buildActivity(FinishSettingHelperActivity.class,
                new Intent(app, FinishSettingHelperActivity.class).putExtra("isNeedStart", true)).setup();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    private void fireAlarm(String action) throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < 100; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if (alarm.operation != null
                        && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    alarm.operation.send();
                    idle(1);
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no alarm for " + action);
    }

    public static class SizeCollector {
        final List<Long> sizes = new java.util.concurrent.CopyOnWriteArrayList<>();

        public void onEvent(SizeEvent event) {
            sizes.add(event.getSize());
        }
    }
}
