package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppTrafficInfo;

/** Settings area: net speed screen (and, once the main screen compiles, the settings screen). */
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
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.streamer";
        pi.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.uid = 10123;
        pi.applicationInfo.nonLocalizedLabel = "Streamer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        ShadowTrafficStats.setTotalRxBytes(1000000);
        ShadowTrafficStats.setTotalTxBytes(100000);
        UidTrafficStats.rx.put(10123, 5000L);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetSpeedActivity.class)
                .putExtra("fromNotify", 2).putExtra("fromWarning", 1).putExtra("bar_to_speed", true)
                .putExtra("fromNotifyPkgName", "com.example.streamer").putExtra("fromNotifyAppName", "Streamer");
        ActivityController<NetSpeedActivity> c = Robolectric.buildActivity(NetSpeedActivity.class, intent).setup();
        NetSpeedActivity a = c.get();
        final ListView list = (ListView) a.findViewById(R.id.lv_net_apps);
        waitFor(() -> list.getAdapter().getCount() > 0, 5000);
        assertTrue(list.getAdapter().getCount() > 0);

        // One 4 s tick of traffic: 400 KB down, 40 KB up in total, 200 KB down by the streamer.
        ShadowTrafficStats.setTotalRxBytes(1000000 + 400 * 1024);
        ShadowTrafficStats.setTotalTxBytes(100000 + 40 * 1024);
        UidTrafficStats.rx.put(10123, 5000L + 200 * 1024);
        final TextView down = (TextView) a.findViewById(R.id.tv_net_down_speed);
        waitFor(() -> down.getText().toString().contains("100 KB"), 10000);
        c.pause();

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

    private static ActivityController<SDOptimizeActivity> openSdTest() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent in = new Intent(app, SDBenchActivity.class).putExtra("sdType", app.getString(R.string.internal_storage));
        SDBenchActivity bench = Robolectric.buildActivity(SDBenchActivity.class, in).setup().get();
        bench.findViewById(R.id.bt_sdoptimize).performClick();
        Intent next = shadowOf(bench).getNextStartedActivity();
        assertEquals(SDOptimizeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SDOptimizeActivity.class, next).setup();
    }

    @Test
    public void sdSpeedTestWritesAndReadsFilesAndStoresSpeeds() throws Exception {
        java.io.File root = android.os.Environment.getExternalStorageDirectory();
        root.mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(root, 200000, 100000, 100000);
        final android.content.SharedPreferences p = RuntimeEnvironment.getApplication()
                .getSharedPreferences("powerclean_sdcard_presets", 0);
        ActivityController<SDOptimizeActivity> c = openSdTest();
        final java.io.File dir = new java.io.File(root, "sdSpeedTest");
        waitFor(() -> p.getString("sd_read_speed_internal", null) != null && !dir.exists(), 60000);

        String read = p.getString("sd_read_speed_internal", null);
        String write = p.getString("sd_write_speed_internal", null);
        assertTrue(Integer.parseInt(read) > 0);
        assertTrue(Integer.parseInt(write) > 0);
        assertEquals(read + " MB/s", ((TextView) c.get().findViewById(R.id.tv_speedcur)).getText().toString());
        assertTrue(!dir.exists());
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
}
