package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import unnamed.ChargeMonitorManager;
import unnamed.QuickChargeView;
import unnamed.SharedPrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {

    private static Intent battery(int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING);
        return intent;
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Job 1: plugged AC at 42 %, the charging page shows 42 % and 58 % x 72 s = 1 h 9 min to full. */
    @Test
    public void chargingPageShowsPercentAndTimeToFull() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(battery(42, BatteryManager.BATTERY_PLUGGED_AC));
        QuickChargeView page = QuickChargeView.getInstance(null, app);
        assertEquals("42%", text(page.getView(), R.id.charging_percent));
        assertEquals("Full in 1 h 9 min", text(page.getView(), R.id.charging_time_to_full));
        assertEquals("Charging", text(page.getView(), R.id.charging_phase));

        // USB charges slower (108 s per %), and unplugging clears the time to full.
        app.sendBroadcast(battery(42, BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Full in 1 h 44 min", text(page.getView(), R.id.charging_time_to_full));
        app.sendBroadcast(battery(43, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("43%", text(page.getView(), R.id.charging_percent));
        assertEquals("", text(page.getView(), R.id.charging_time_to_full));
        page.clear();
    }

    /** Job 1, overlay form: the charging window shows the battery at 42 % (no ad: the QuickChargeCard page). */
    @Test
    public void overlayShowsBatteryPage() {
        Application app = RuntimeEnvironment.getApplication();
        unnamed.ChargingPageController.getInstance(app).displayView(1);
        assertTrue(unnamed.ChargingPageController.screenShowing);
        app.sendBroadcast(battery(42, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.WindowManager wm = (android.view.WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        java.util.List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        android.view.View root = views.get(views.size() - 1);
        assertEquals("Current: 42%", text(root, R.id.battery_persentage));
        unnamed.ChargingPageController.getInstance(app).dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(unnamed.ChargingPageController.screenShowing);
    }

    /** Job 5: plug in at 30 %, full an hour later, unplug an hour after that: an overcharge report. */
    @Test
    public void chargeMonitorReportsOvercharge() {
        long now = System.currentTimeMillis();
        SharedPreferences monitor = ApplicationEx.getInstance().getMonitorPreference();
        // What ChargeMonitor records for the session: plug-in, full, and unplug.
        monitor.edit().putLong("start_charge_time", now - 120 * 60000L).putInt("start_battery_size", 30)
                .putLong("charge_full_time", now - 60 * 60000L).putLong("exceed_full_time", 0)
                .putLong("end_charge_time", now).putInt("end_battery_size", 100)
                .putBoolean("before_charge_battery", true).commit();
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("lastChargeStatus", 0).commit();
        assertTrue(ChargeMonitorManager.getInstance().isShowChargeMonitor());

        ChargeMonitorManager.getInstance().startChargeMonitor(RuntimeEnvironment.getApplication());
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChargeMonitorActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(2, report.getIntExtra("charge_type", -1));
        assertEquals(120, Math.round(report.getLongExtra("charge_time", 0) / 60000.0));
        assertEquals(60, Math.round(report.getLongExtra("full_time", 0) / 60000.0));
        assertFalse(report.getBooleanExtra("isCharging", true));

        ChargeMonitorActivity activity = Robolectric.buildActivity(ChargeMonitorActivity.class, report).setup().get();
        assertEquals("Overcharged", ((TextView) activity.findViewById(R.id.charge_monitor_type)).getText().toString());
        // The report stores its show time, so the same session is not reported again at once.
        monitor.edit().putBoolean("before_charge_battery", true).commit();
        assertFalse(ChargeMonitorManager.getInstance().isShowChargeMonitor());
    }

    /** Job 7: the torch toggles through the camera service and keeps is_torch_on. */
    @Test
    public void torchTogglesFlash() {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", chars);

        Intent intent = new Intent(app, TorchActivity.class).putExtra("referrer", 1);
        assertTrue(Robolectric.buildActivity(TorchActivity.class, intent).setup().get().isFinishing());
        assertTrue(shadowOf(camera).getTorchMode("0"));
        assertTrue((Boolean) SharedPrefsHelper.getByTransfer(app, "is_torch_on", false));
        Intent change = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.sytenia.powerclean2020.torchpage.change", change.getAction());
        assertTrue(change.getBooleanExtra("torch_status", false));

        Robolectric.buildActivity(TorchActivity.class, intent).setup();
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertFalse((Boolean) SharedPrefsHelper.getByTransfer(app, "is_torch_on", true));
    }

    /** Without a flash the torch state stays off. */
    @Test
    public void torchWithoutFlashStaysOff() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(TorchActivity.class, new Intent(app, TorchActivity.class)).setup();
        assertFalse((Boolean) SharedPrefsHelper.getByTransfer(app, "is_torch_on", false));
    }

    /** The after-unlock intent runs only once the keyguard is dismissed. */
    @Test
    public void dismissKeyguardRunsPendingIntentAfterUnlock() {
        Application app = RuntimeEnvironment.getApplication();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        Intent pending = new Intent(app, ChargeMonitorActivity.class);
        ApplicationEx.getInstance().pendingUnlockIntent = pending;

        ActivityController<DismissKeyguardActivity> controller = Robolectric.buildActivity(DismissKeyguardActivity.class).setup();
        assertEquals(controller.get(), DismissKeyguardActivity.instance);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        shadowOf(keyguard).setKeyguardLocked(false);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChargeMonitorActivity.class.getName(), started.getComponent().getClassName());
        assertNull(ApplicationEx.getInstance().pendingUnlockIntent);
        assertTrue(controller.get().isFinishing());
    }

    /** Job 4: the bedside clock uses the 24-hour setting and closes on close_bedside_smartlock. */
    @Test
    public void bedsideClockClosesOnBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("time_format", true).commit();
        BedsideClockActivity clock = Robolectric.buildActivity(BedsideClockActivity.class).setup().get();
        assertTrue(BedsideClockActivity.visible);
        String shown = ((TextView) clock.findViewById(R.id.bedside_clock_time)).getText().toString();
        assertTrue(shown, shown.matches("\\d\\d:\\d\\d"));

        app.sendBroadcast(new Intent("com.sytenia.powerclean2020.close_bedside_smartlock"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(clock.isFinishing());
    }
}
