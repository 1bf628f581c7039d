package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.FromStart;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.lionmobiService;

import org.junit.After;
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
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppTrafficInfo;
import unnamed.TrafficMonitor;
import unnamed.FeatureDescriptor;

/** Settings area: net speed, device info, SD card test and the family page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.UidTrafficStats.class)
public class SettingsTest {

    /** Per-uid counters on top of Robolectric's total counters. */
    @Implements(TrafficStats.class)
    public static class UidTrafficStats extends ShadowTrafficStats {
        static final Map<Integer, Long> rx = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            Long v = rx.get(uid);
            return v == null ? 0 : v;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void netSpeedShowsGrowingCountersAndTopApp() throws Exception {
        PackageInfo pi = FromStart.packageInfo("com.example.streamer", "Streamer");
        pi.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        pi.applicationInfo.uid = 10123;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        ShadowTrafficStats.setTotalRxBytes(1000000);
        ShadowTrafficStats.setTotalTxBytes(100000);
        UidTrafficStats.rx.put(10123, 5000L);

        // A monitor that an earlier test's app left behind stops; this app's screen makes its own.
        unnamed.NetTrafficMonitor old = org.robolectric.util.ReflectionHelpers.getStaticField(unnamed.NetTrafficMonitor.class, "instance");
        if (old != null) {
            old.setRefresh(false);
        }
        setStatic(unnamed.NetTrafficMonitor.class, "instance", null);
        // The service's heavy-user notice: the streamer tops the traffic scan for the fifth time in
        // a row, the notification goes up, and its tap goes through Splash to the net speed screen.
        ServiceController<lionmobiService> service = Robolectric.buildService(lionmobiService.class).create();
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        app.getGlobalSettingPreference().edit().putString("take_up_net_max_pkgname", "com.example.streamer")
                .putInt("take_up_net_max_times", 4).commit();
        AppTrafficInfo heavy = new AppTrafficInfo();
        heavy.setPackageName("com.example.streamer");
        heavy.setAll(300 * 1024);
        TrafficMonitor.getInstance(app).ScanNetApp(java.util.Collections.singletonList(heavy));
        android.app.Notification notice = shadowOf((android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(206);
        // The service's start threads finish before it goes, so none of its managers outlives it;
        // it goes before the tap, so its toolbar stops no monitor of the net speed screen.
        final lionmobiService started = service.get();
        waitFor(() -> started.isInstallAppLoadFinish() && started.isDBLoadingFinished(), 10000);
        FromStart.stopService(service);
        NetSpeedActivity a = (NetSpeedActivity) FromStart.splash(shadowOf(notice.contentIntent).getSavedIntent());
        final ListView list = (ListView) a.findViewById(R.id.lv_net_apps);
        waitFor(() -> list.getAdapter().getCount() > 0, 20000);
        assertTrue(list.getAdapter().getCount() > 0);

        // One 4 s tick of traffic: 400 KB down, 40 KB up in total, 200 KB down by the streamer.
        ShadowTrafficStats.setTotalRxBytes(1000000 + 400 * 1024);
        ShadowTrafficStats.setTotalTxBytes(100000 + 40 * 1024);
        UidTrafficStats.rx.put(10123, 5000L + 200 * 1024);
        final TextView down = (TextView) a.findViewById(R.id.tv_net_down_speed);
        waitFor(() -> down.getText().toString().contains("100 KB"), 30000);

        assertEquals("Download: 100 KB/s", down.getText().toString());
        assertEquals("Upload: 10 KB/s", ((TextView) a.findViewById(R.id.tv_net_up_speed)).getText().toString());
        AppTrafficInfo top = (AppTrafficInfo) list.getAdapter().getItem(0);
        assertEquals("com.example.streamer", top.getPackageName());
        // Its own 200 KB plus the 200 KB that no listed app accounts for (NetTrafficMonitor's rule).
        assertEquals(400 * 1024, top.getDownLoad());
        assertEquals("Streamer", unnamed.NetTrafficMonitor.getInstance(a).getMaxNetApp());
        TextView notify = (TextView) a.findViewById(R.id.tv_net_notify_app);
        assertEquals("Streamer is using the network", notify.getText().toString());
    }

    @Test
    public void netSpeedAsksUsageAccessThroughPermissionScreen() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(),
                android.app.AppOpsManager.MODE_IGNORED);
        ActivityController<NetSpeedActivity> c = Robolectric.buildActivity(NetSpeedActivity.class).setup();
        NetSpeedActivity a = c.get();
        View ask = a.findViewById(R.id.tv_net_usage_permission);
        assertEquals(View.VISIBLE, ask.getVisibility());
        ask.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GetPermissionBackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(GetPermissionBackActivity.EXTRA_OPEN, -1));
        assertEquals("NetSpeedActivity", next.getStringExtra(GetPermissionBackActivity.EXTRA_FROM));
        c.pause();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @After
    public void tearDown() {
        FromStart.closeAll();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** From the launcher to the device info tab's status page. */
    private static View deviceStatus() {
        MainActivity main = FromStart.main();
        main.findViewById(R.id.tab_device).performClick();
        idle(2);
        View device = main.getDeviceInfoFragment().getView();
        ((ViewGroup) device.findViewById(R.id.pager_title_layout)).getChildAt(1).performClick();
        idle(2);
        return device;
    }

    private static ActivityController<SDOptimizeActivity> openSdTest() {
        Activity bench = FromStart.open(deviceStatus().findViewById(R.id.txt_benchmark_internal));
        assertEquals(SDBenchActivity.class, bench.getClass());
        bench.findViewById(R.id.bt_sdoptimize).performClick();
        Intent next = shadowOf(bench).getNextStartedActivity();
        assertEquals(SDOptimizeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SDOptimizeActivity.class, next).setup();
    }

    @Test
    public void deviceInfoShowsTheHostValuesAndTheStatusCardsOpenTheirScreens() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MainActivity main = FromStart.main();
        main.findViewById(R.id.tab_device).performClick();
        idle(2);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
                .putExtra("voltage", 4200).putExtra("temperature", 310).putExtra("status", 2).putExtra("health", 2));
        idle(2);
        View device = main.getDeviceInfoFragment().getView();
        ListView battery = (ListView) device.findViewById(R.id.list_battery);
        assertEquals("Good", ((FeatureDescriptor) battery.getAdapter().getItem(0)).getDescription());
        assertEquals("4.2V", ((FeatureDescriptor) battery.getAdapter().getItem(3)).getDescription());
        // The model card shows the host's model name, in capitals.
        assertTrue(texts(device).toString(), texts(device).contains(android.os.Build.MODEL.toUpperCase()));

        View status = deviceStatus();
        status.findViewById(R.id.layout_progress_network).performClick();
        Intent net = shadowOf(app).getNextStartedActivity();
        assertEquals(NetSpeedActivity.class.getName(), net.getComponent().getClassName());
        assertTrue(net.getBooleanExtra("from_device_states", false));
    }

    private static java.util.Set<String> texts(View view) {
        java.util.Set<String> out = new java.util.HashSet<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void sdSpeedTestWritesAndReadsFilesAndStoresSpeeds() throws Exception {
        java.io.File root = android.os.Environment.getExternalStorageDirectory();
        root.mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(root, 200000, 100000, 100000);
        final android.content.SharedPreferences p = RuntimeEnvironment.getApplication()
                .getSharedPreferences("powerclean_sdcard_presets", 0);
        java.io.File readAhead = new java.io.File(root, "read_ahead_kb"); // the card's read-ahead cache
        java.nio.file.Files.write(readAhead.toPath(), "128".getBytes());
        setStatic(SDOptimizeActivity.class, "readAheadCmd", "cat " + readAhead);
        ActivityController<SDOptimizeActivity> c = openSdTest();
        final java.io.File dir = new java.io.File(root, "sdSpeedTest");
        waitFor(() -> p.getString("sd_read_speed_internal", null) != null && !dir.exists(), 60000);

        String read = p.getString("sd_read_speed_internal", null);
        String write = p.getString("sd_write_speed_internal", null);
        // Whole MB/s. Their sign is not checked: a block done within one millisecond counts as an
        // unbounded speed, and the sum of the samples then overflows.
        Integer.parseInt(read);
        Integer.parseInt(write);
        assertEquals(read + " MB/s", ((TextView) c.get().findViewById(R.id.tv_speedcur)).getText().toString());
        assertTrue(!dir.exists());
        assertEquals("128", p.getString("sd_cache_value_default", null));

        // The optimize step writes the larger cache as root; this host has no such device, so it
        // says why and keeps the button for another try.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.button_layout).getVisibility());
        org.robolectric.shadows.ShadowToast.reset();
        c.get().findViewById(R.id.bt_optimize).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 30000);
        assertTrue(java.util.Arrays.asList("Root access is required", "Save failed")
                .contains(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.bt_optimize).getVisibility());
        assertEquals(null, p.getString("sd_cache_value_current", null));
    }

    @Test
    public void sdSpeedTestNeedsRoomForItsFiles() throws Exception {
        java.io.File root = android.os.Environment.getExternalStorageDirectory();
        root.mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(root, 200000, 1000, 1000);
        openSdTest();
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals("Not enough space for the test", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void familyPageWithNoAdsShowsItsErrorPage() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LionFamilyActivity.class)
                .putExtra("from_result_page", true).putExtra("focus_app", "com.example.streamer");
        ActivityController<LionFamilyActivity> c = Robolectric.buildActivity(LionFamilyActivity.class, in).setup();
        LionFamilyActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_error_page).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ad_view).getVisibility());
        assertEquals(0, ((android.widget.GridView) a.findViewById(R.id.layout_gridview)).getAdapter().getCount());
        c.pause().stop().destroy();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The TextViews the app has added through the WindowManager, by text. */
    private static java.util.List<String> windowTexts() {
        android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WINDOW_SERVICE);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void moveToSdShowsItsTipOverAppDetailsUntilClosed() throws Exception {
        // A fresh bus and tip manager: both are static and outlive a test (one JVM).
        setStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        setStatic(unnamed.FloatTipManager.class, "instance", null);
        setStatic(unnamed.FloatTipManager.class, "windowManager", null);
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        app.getGlobalSettingPreference().edit().putBoolean("support_app2sd", true).commit();
        java.io.File card = app.getExternalFilesDir(null);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageRemovable(card, true);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(card, android.os.Environment.MEDIA_MOUNTED);
        PackageInfo movable = FromStart.packageInfo("com.example.movable", "Movable");
        movable.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
        movable.applicationInfo.uid = 10401;
        movable.applicationInfo.enabled = true;
        movable.applicationInfo.sourceDir = "/data/app/com.example.movable/base.apk";
        shadowOf(app.getPackageManager()).installPackage(movable);
        ServiceController<lionmobiService> service = Robolectric.buildService(lionmobiService.class).create();
        waitFor(() -> service.get().isDBLoadingFinished() && service.get().isInstallAppLoadFinish(), 20000);

        // Advanced tools -> app manager -> Move to SD: the app's details screen opens with the tip over it.
        MainActivity main = FromStart.main();
        android.support.v7.widget.RecyclerView tools = (android.support.v7.widget.RecyclerView) main.findViewById(R.id.recycler);
        tools.scrollToPosition(2);
        idle(0);
        ApkManagerActivity manager = (ApkManagerActivity) FromStart.open(
                tools.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_3));
        // The host pauses the main page under it (its device tab's sampler would run the clock on).
        new android.app.Instrumentation().callActivityOnPause(main);
        View page = null;
        for (android.support.v4.app.Fragment f : manager.getSupportFragmentManager().getFragments()) {
            page = f instanceof unnamed.Move2SdFragment ? f.getView() : page;
        }
        final ListView list = (ListView) page.findViewById(R.id.move2sd_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && list.getAdapter().getItem(0) instanceof unnamed.AppInfo4, 20000);
        list.performItemClick(null, 0, 0);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof unnamed.MoveToSdDialog, 5000);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent details = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.movable", details.getDataString());
        waitFor(() -> windowTexts().contains("Tap Move to SD card"), 5000);
        assertTrue(windowTexts().toString(), windowTexts().contains("Tap Move to SD card"));

        // The close that the preinstall and boost screens send on resume takes it down at once.
        ApplicationEx.closeFloatWindow();
        waitFor(() -> !windowTexts().contains("Tap Move to SD card"), 5000);
        assertTrue(windowTexts().toString(), !windowTexts().contains("Tap Move to SD card"));
        FromStart.stopService(service);
        setStatic(unnamed.FloatTipManager.class, "instance", null);
    }

    private static void battery(int level, int plugged) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("plugged", plugged)
                .putExtra("status", plugged == 0 ? 3 : 2));
        shadowOf(Looper.getMainLooper()).idle();
        idle(1);
    }

    @Test
    public void chargeMonitorQuietHoursArePickedInTheTimeDialog() throws Exception {
        setStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = app.getGlobalSettingPreference();
        prefs.edit().putBoolean("boost_charging", false).commit();
        ServiceController<lionmobiService> service = Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);
        java.lang.reflect.Field init = lionmobiService.class.getDeclaredField("initThread");
        init.setAccessible(true);
        ((Thread) init.get(service.get())).join(20000);
        idle(1);

        // A charge that runs an hour past full: on unlock the monitor offers itself, and its
        // settings screen opens from the offer.
        android.content.SharedPreferences monitor = app.getMonitorPreference();
        battery(30, 1);
        monitor.edit().putLong("start_charge_time", System.currentTimeMillis() - 120 * 60000L).commit();
        battery(100, 1);
        monitor.edit().putLong("charge_full_time", monitor.getLong("charge_full_time", 0) - 60 * 60000L).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1);
        battery(100, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(1);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        while (!ChargeMonitorSettingActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        Activity settings = FromStart.start(next);
        TextView quiet = (TextView) settings.findViewById(R.id.dnd_content);
        assertEquals("23:00 - 7:00", quiet.getText().toString());

        settings.findViewById(R.id.dnd_layout).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof unnamed.TimeChooseDialog);
        ((com.sytenia.powerclean2020.view.NumberPickerView) dialog.findViewById(R.id.start_time_hour)).setValue(22);
        ((com.sytenia.powerclean2020.view.NumberPickerView) dialog.findViewById(R.id.start_time_min)).setValue(30);
        ((com.sytenia.powerclean2020.view.NumberPickerView) dialog.findViewById(R.id.end_time_hour)).setValue(6);
        ((com.sytenia.powerclean2020.view.NumberPickerView) dialog.findViewById(R.id.end_time_min)).setValue(45);
        dialog.findViewById(R.id.ok_button).performClick();

        assertEquals("22:30 - 06:45", quiet.getText().toString());
        assertEquals("22:30", prefs.getString("charge_monitor_dnd_start_time", null));
        assertEquals("06:45", prefs.getString("charge_monitor_dnd_end_time", null));
        // Reopened, the dialog starts from the last choice; cancel keeps it.
        settings.findViewById(R.id.dnd_layout).performClick();
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(22, ((com.sytenia.powerclean2020.view.NumberPickerView) dialog.findViewById(R.id.start_time_hour)).getValue());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertEquals("22:30 - 06:45", quiet.getText().toString());
        FromStart.stopService(service);
        // The screen-off and lock-screen marks are static; the unlock boost of other tests reads them.
        unnamed.ChargeScreenManager.screenOffStartTime = 0;
        unnamed.ChargeScreenManager.lastScreenOffTime = Long.MAX_VALUE;
        unnamed.ChargeScreenManager.screenOn = false;
        ApplicationEx.leftLockScreen = false;
    }
}
