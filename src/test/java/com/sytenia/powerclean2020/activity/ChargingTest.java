package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.FromStart;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.NotificationMonitorService;
import com.sytenia.powerclean2020.service.lionmobiService;
import com.sytenia.powerclean2020.smartlock.GetPermissionActivity;
import com.sytenia.powerclean2020.smartlock.SmartLockSettingOpenActivity;
import com.sytenia.powerclean2020.view.NumberPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;
import unnamed.AdPrefs;
import unnamed.ChargeMonitorManager;
import unnamed.ChargeScreenManager;
import unnamed.ChargingPageController;
import unnamed.QuickChargeView;
import unnamed.ServerConfig;
import unnamed.SharedPrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
    private static final String LISTENER = "com.sytenia.powerclean2020/" + NotificationMonitorService.class.getName();
    private Application app;
    private ServiceController<lionmobiService> service;
    private ServiceController<NotificationMonitorService> listener;
    private boolean bedsideSettings;

    @Before
    public void setUp() throws Exception {
        // Fresh bus and overlay: both are static and outlive a test (one JVM).
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(ChargingPageController.class, "instance", null);
        setStatic(unnamed.QuickChargeCard.class, "instance", null);
        ChargingPageController.screenShowing = false;
        BedsideClockActivity.visible = false;
        ApplicationEx.leftLockScreen = false;
        NotificationMonitorService.scannedNotifications = new ArrayList<>();
        bedsideSettings = ServerConfig.getInstance().bedsideSettings.get();
        app = RuntimeEnvironment.getApplication();
        // A battery intent left sticky by an earlier test would reach the monitors as they register.
        app.removeStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
    }

    @After
    public void tearDown() {
        FromStart.closeAll();
        app.removeStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        GetPermissionActivity.checking = false;
        ServerConfig.getInstance().bedsideSettings.set(bedsideSettings);
        // The screen-off and lock-screen marks are static; the unlock boost of other tests reads them.
        ChargeScreenManager.screenOffStartTime = 0;
        ChargeScreenManager.lastScreenOffTime = Long.MAX_VALUE;
        ChargeScreenManager.screenOn = false;
        ApplicationEx.leftLockScreen = false;
        if (ChargingPageController.screenShowing) {
            ChargingPageController.getInstance(app).dismissNotUnlock();
        }
        if (listener != null) {
            listener.destroy();
        }
        FromStart.stopService(service);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what is due now (a broadcast's delivery), then lets the time pass (the delays that it posted). */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private SharedPreferences prefs() {
        return ApplicationEx.getInstance().getGlobalSettingPreference();
    }

    /** The always-on service as the host starts it, with the monitors that its start thread creates. */
    private lionmobiService startService() throws Exception {
        service = Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);
        Field init = lionmobiService.class.getDeclaredField("initThread");
        init.setAccessible(true);
        ((Thread) init.get(service.get())).join(20000);
        idle(1);
        return service.get();
    }

    private static Intent battery(int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING);
        return intent;
    }

    /**
     * The host's battery broadcast (the app waits 1.5 s before it shows the charging screen). Not
     * sticky: Robolectric hands a sticky intent to a receiver inside registerReceiver, before the
     * charging card has its views, where Android posts it to the main looper.
     */
    private void battery(int level, int plugged, int waitSeconds) {
        app.sendBroadcast(battery(level, plugged));
        idle(waitSeconds);
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        idle(1);
    }

    /** The charging overlay: the last window that the app added. */
    private View overlay() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        return views.get(views.size() - 1);
    }

    /** The next activity that the app started of this type (others started on the way are passed by). */
    private Intent started(Class<?> type) {
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Smart Lock on and the service up, plugged in AC at 42 %: the overlay shows. */
    private void plugInWithSmartLockOn() throws Exception {
        prefs().edit().putBoolean("boost_charging", true).commit();
        startService();
        battery(42, BatteryManager.BATTERY_PLUGGED_AC, 2);
        assertTrue(ChargingPageController.screenShowing);
    }

    /** Plugged in AC at 42 %, the service shows the overlay with 42 % and 58 % x 72 s = 1 h 09 min to full. */
    @Test
    public void pluggingInShowsTheChargingOverlay() throws Exception {
        plugInWithSmartLockOn();
        battery(42, BatteryManager.BATTERY_PLUGGED_AC, 1); // the next battery tick reaches the card
        View root = overlay();
        assertEquals("Current: 42%", text(root, R.id.battery_persentage));
        assertEquals("Charging", text(root, R.id.full_charged_text));
        assertEquals("01", text(root, R.id.text_full_charged_hour));
        assertEquals("09", text(root, R.id.text_full_charged_minute));

        // Swiping to the blank page closes the overlay and asks the keyguard to go.
        ((ViewPager) root.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle(1);
        assertFalse(ChargingPageController.screenShowing);
        assertNotNull(started(DismissKeyguardActivity.class));
    }

    /** Unplugging closes the overlay and leaves the keyguard as it is. */
    @Test
    public void unpluggingClosesTheOverlay() throws Exception {
        plugInWithSmartLockOn();
        battery(42, 0, 1);
        assertFalse(ChargingPageController.screenShowing);
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            assertFalse(String.valueOf(next.getComponent()).contains(DismissKeyguardActivity.class.getName()));
        }
    }

    /** With Smart Lock switched off, plugging in shows nothing. */
    @Test
    public void smartLockOffShowsNoOverlay() throws Exception {
        prefs().edit().putBoolean("boost_charging", false).commit();
        startService();
        battery(42, BatteryManager.BATTERY_PLUGGED_AC, 2);
        assertFalse(ChargingPageController.screenShowing);
    }

    /** With notification access, the overlay's card opens the list rebuilt from the listener's notifications. */
    @Test
    public void notificationCardOpensTheListenerList() throws Exception {
        prefs().edit().putBoolean("boost_charging", true).commit();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", LISTENER);
        startService();
        listener = Robolectric.buildService(NotificationMonitorService.class).create();
        Notification mail = new Notification.Builder(app, "mail").setContentTitle("2 new mails").build();
        shadowOf(listener.get()).addActiveNotification("com.example.mail", 1, mail);
        battery(42, BatteryManager.BATTERY_PLUGGED_AC, 2);

        overlay().findViewById(R.id.notification_layout).performClick();
        idle(1);
        Intent open = started(NewQuickChargingNotificationActivity.class);
        assertEquals(NewQuickChargingNotificationActivity.ORIGIN_EXTERNAL, open.getIntExtra("from", -1));
        Activity list = FromStart.start(open);
        idle(1);
        assertEquals(1, ((ListView) list.findViewById(R.id.notificationList)).getAdapter().getCount());
        // Back brings the overlay again (reason 5).
        assertFalse(ChargingPageController.screenShowing);
        list.onBackPressed();
        assertTrue(ChargingPageController.screenShowing);
    }

    /**
     * Without access the card opens the grant screen; once granted, the overlay is back. (No
     * service here: its guide over the settings screen loops its animation for ever, which never
     * lets Robolectric's looper go idle.)
     */
    @Test
    public void accessGrantedFromTheLockScreenBringsTheOverlayBack() throws Exception {
        ChargingPageController.getInstance(app).displayView(1);
        idle(1);
        overlay().findViewById(R.id.notification_layout).performClick();
        idle(1);
        Activity grant = FromStart.start(started(GetPermissionActivity.class));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", LISTENER);
        for (int i = 0; i < 250 && GetPermissionActivity.checking; i++) {
            Thread.sleep(20);
        }
        assertFalse(GetPermissionActivity.checking);
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(grant).getNextStartedActivityForResult();
        while (settings.requestCode != 1025) {
            settings = shadowOf(grant).getNextStartedActivityForResult();
        }
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());
        assertFalse(ChargingPageController.screenShowing);
        shadowOf(grant).receiveResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), Activity.RESULT_CANCELED, null);
        assertTrue(grant.isFinishing());
        assertTrue(ChargingPageController.screenShowing);
    }

    /** Smart Lock settings from the overlay; the bedtime window saved arms the bedside alarm. */
    @Test
    public void smartLockSettingsSaveTheBedtimeAndArmTheAlarm() throws Exception {
        prefs().edit().putBoolean("boost_charging", true).commit();
        startService();
        battery(42, BatteryManager.BATTERY_PLUGGED_AC, 2);
        View root = overlay();
        root.findViewById(R.id.img_disable_smartlock).performClick();
        root.findViewById(R.id.sl_setting_btn).performClick();
        idle(1);
        Activity settings = FromStart.start(started(SmartLockSettingOpenActivity.class));

        settings.findViewById(R.id.layout_bedside_show_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPickerView) dialog.findViewById(R.id.start_time_hour)).setValue(22);
        ((NumberPickerView) dialog.findViewById(R.id.start_time_min)).setValue(30);
        ((NumberPickerView) dialog.findViewById(R.id.end_time_hour)).setValue(6);
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("22:30 - 06:00", text(settings.getWindow().getDecorView(), R.id.bedside_time_desc));
        assertEquals("06:00", AdPrefs.get(app, "end_time_bedside_smartlock", ""));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm each : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("action_show_bedside".equals(shadowOf(each.operation).getSavedIntent().getAction())) {
                alarm = each;
            }
        }
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(22 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // The switch row turns Smart Lock off.
        settings.findViewById(R.id.layout_smart_lock_click).performClick();
        assertFalse(prefs().getBoolean("boost_charging", true));
    }

    /** Inside the bedtime window, screen-off while charging shows the bedside clock; the next screen-off closes it. */
    @Test
    public void bedsideClockShowsAtBedtimeAndClosesOnTheNextScreenOff() throws Exception {
        prefs().edit().putBoolean("boost_charging", true).putBoolean("time_format", true).commit();
        ServerConfig.getInstance().bedsideSettings.set(true);
        Calendar now = Calendar.getInstance();
        AdPrefs.put(app, "start_time_bedside_smartlock", String.format("%02d:00", (now.get(Calendar.HOUR_OF_DAY) + 23) % 24));
        AdPrefs.put(app, "end_time_bedside_smartlock", String.format("%02d:00", (now.get(Calendar.HOUR_OF_DAY) + 2) % 24));
        startService();
        battery(60, BatteryManager.BATTERY_PLUGGED_AC, 2);

        screen(Intent.ACTION_SCREEN_OFF);
        BedsideClockActivity clock = (BedsideClockActivity) FromStart.start(started(BedsideClockActivity.class));
        assertTrue(BedsideClockActivity.visible);
        String shown = text(clock.getWindow().getDecorView(), R.id.bedside_clock_time);
        assertTrue(shown, shown.matches("\\d\\d:\\d\\d"));

        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(clock.isFinishing());
    }

    /**
     * The host's part of a charge session: plug in at 30 %, full an hour before the unplug, unplug
     * two hours after plug-in while locked, then unlock. The host's clock can't be moved for the
     * app, so the stamps that the app recorded are aged instead.
     */
    private void chargeSession() {
        SharedPreferences monitor = ApplicationEx.getInstance().getMonitorPreference();
        battery(30, BatteryManager.BATTERY_PLUGGED_AC, 1);
        assertEquals(30, monitor.getInt("start_battery_size", 0));
        monitor.edit().putLong("start_charge_time", System.currentTimeMillis() - 120 * 60000L).commit();
        battery(100, BatteryManager.BATTERY_PLUGGED_AC, 1);
        monitor.edit().putLong("charge_full_time", monitor.getLong("charge_full_time", 0) - 60 * 60000L).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        battery(100, 0, 1);
        screen(Intent.ACTION_USER_PRESENT);
    }

    /** Plug in at 30 %, full, unplug an hour after full: the overcharge report. */
    @Test
    public void unplugAnHourAfterFullReportsOvercharge() throws Exception {
        prefs().edit().putBoolean("boost_charging", false).putBoolean("open_charge_monitor", true).commit();
        startService();
        chargeSession();
        Intent report = started(ChargeMonitorActivity.class);
        assertEquals(2, report.getIntExtra("charge_type", -1));
        assertEquals(120, Math.round(report.getLongExtra("charge_time", 0) / 60000.0));
        assertEquals(60, Math.round(report.getLongExtra("full_time", 0) / 60000.0));
        assertFalse(report.getBooleanExtra("isCharging", true));

        Activity activity = FromStart.start(report);
        assertEquals("Overcharged", text(activity.getWindow().getDecorView(), R.id.charge_monitor_type));
        // The report stores its show time, so the same session is not reported again at once.
        ApplicationEx.getInstance().getMonitorPreference().edit().putBoolean("before_charge_battery", true).commit();
        assertFalse(ChargeMonitorManager.getInstance().isShowChargeMonitor());
    }

    /** A do-not-disturb window within one day keeps the full-charge tone quiet only inside it. */
    @Test
    public void fullChargeTonePlaysOutsideADaytimeQuietWindow() throws Exception {
        String tone = "content://media/internal/audio/media/7";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(tone)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        prefs().edit().putBoolean("open_charge_monitor", true).putString("select_tone", tone).commit();
        // Whatever the time, it lies outside one of these two windows, so the tone plays there.
        boolean played = false;
        for (String start : new String[] {"1:00", "13:00"}) {
            prefs().edit().putString("charge_monitor_dnd_start_time", start)
                    .putString("charge_monitor_dnd_end_time", start.replace(":00", ":30")).commit();
            played |= ChargeMonitorManager.getInstance().playChargeOfFullSound(app);
        }
        assertTrue(played);
    }

    /** Plug in at 30 %, unplug at 45 % an hour later (never full): a normal charge, not reported as slow. */
    @Test
    public void unplugBeforeFullIsNotReportedSlow() throws Exception {
        prefs().edit().putBoolean("boost_charging", false).putBoolean("open_charge_monitor", true).commit();
        startService();
        SharedPreferences monitor = ApplicationEx.getInstance().getMonitorPreference();
        battery(30, BatteryManager.BATTERY_PLUGGED_AC, 1);
        monitor.edit().putLong("start_charge_time", System.currentTimeMillis() - 120 * 60000L).commit();
        battery(45, BatteryManager.BATTERY_PLUGGED_AC, 1);
        screen(Intent.ACTION_SCREEN_OFF);
        battery(45, 0, 1);
        monitor.edit().putLong("end_charge_time", System.currentTimeMillis() - 60 * 60000L).commit();
        screen(Intent.ACTION_USER_PRESENT);
        assertEquals(0, started(ChargeMonitorActivity.class).getIntExtra("charge_type", -1));
    }

    /** Monitor off: the same session offers the monitor, and its OK opens the settings with the monitor on. */
    @Test
    public void monitorOffOffersToTurnItOn() throws Exception {
        prefs().edit().putBoolean("boost_charging", false).commit();
        startService();
        chargeSession();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof unnamed.ChargeMonitorDialog2);
        offer.findViewById(R.id.ok_button).performClick();
        Intent settings = started(ChargeMonitorSettingActivity.class);
        assertTrue(settings.getBooleanExtra("enable", false));
        FromStart.start(settings);
        assertTrue(prefs().getBoolean("open_charge_monitor", false));
        assertEquals(1, ApplicationEx.getInstance().getMonitorPreference().getInt("show_charge_monitor_frequency_a", 0));
    }

    /** On a phone without the overlay permission, the charging activity's warning card opens the lock-screen boost result. */
    @Test
    public void warningCardOnTheChargingActivityBoostsMemory() throws Exception {
        org.robolectric.shadows.ShadowBuild.setManufacturer("HUAWEI"); // and no overlay permission
        prefs().edit().putBoolean("boost_charging", true).putBoolean("show_warning_msg", true).putInt("warning_msg_type", 1).commit();
        startService();
        battery(42, BatteryManager.BATTERY_PLUGGED_AC, 2);
        assertFalse(ChargingPageController.screenShowing);
        Activity charging = FromStart.start(started(NewQuickChargingActivity.class));
        idle(1);
        charging.findViewById(R.id.custom_notifition).performClick();
        SmartLockCleanResultActivity result = (SmartLockCleanResultActivity) FromStart.start(started(SmartLockCleanResultActivity.class));
        assertEquals(90, result.getIntent().getIntExtra("result_mode", 0));
        for (int i = 0; i < 100 && !"Cleaned".equals(text(result.getWindow().getDecorView(), R.id.current_description)); i++) {
            idle(1);
            Thread.sleep(20);
        }
        assertEquals("Cleaned", text(result.getWindow().getDecorView(), R.id.current_description));
    }

    /** The hot-CPU branch (from 1): the service's CPU sample answers, and the result shows the drop. */
    @Test
    public void hotCpuResultShowsTheTemperatureDrop() throws Exception {
        startService();
        Activity result = FromStart.start(new Intent(app, SmartLockCleanResultActivity.class)
                .putExtra("result_mode", 91).putExtra("from", 1).putExtra("click", 2));
        for (int i = 0; i < 100 && !"Cooled down".equals(text(result.getWindow().getDecorView(), R.id.current_description)); i++) {
            idle(1);
            Thread.sleep(20);
        }
        assertEquals("Cooled down", text(result.getWindow().getDecorView(), R.id.current_description));
        String drop = text(result.getWindow().getDecorView(), R.id.current_clean_size);
        assertTrue(drop, drop.matches("[345]℃"));
    }

    /** The toolbar's torch button turns the flash on; the charging screen's torch button turns it off. */
    @Test
    public void torchFromToolbarAndChargingScreen() throws Exception {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", chars);
        prefs().edit().putBoolean("boost_charging", true).commit();
        lionmobiService s = startService();

        View bar = shadowOf(s).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        bar.findViewById(R.id.btn5).performClick();
        idle(1);
        assertTrue(FromStart.start(started(TorchActivity.class)).isFinishing());
        assertTrue(shadowOf(camera).getTorchMode("0"));
        assertTrue((Boolean) SharedPrefsHelper.getByTransfer(app, "is_torch_on", false));
        Intent change = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.sytenia.powerclean2020.torchpage.change", change.getAction());
        assertTrue(change.getBooleanExtra("torch_status", false));

        battery(42, BatteryManager.BATTERY_PLUGGED_AC, 2);
        overlay().findViewById(R.id.img_flashlight).performClick();
        Intent fromLock = started(TorchActivity.class);
        assertEquals(1, fromLock.getIntExtra("referrer", -1));
        FromStart.start(fromLock);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertFalse((Boolean) SharedPrefsHelper.getByTransfer(app, "is_torch_on", true));
    }

    /** The ad form's battery page (QuickChargeView): 42 % on AC is 58 % x 72 s = 1 h 9 min to full. */
    @Test
    public void chargingPageShowsPercentAndTimeToFull() {
        app.sendStickyBroadcast(battery(42, BatteryManager.BATTERY_PLUGGED_AC));
        QuickChargeView page = QuickChargeView.getInstance(null, app);
        assertEquals("42%", text(page.getView(), R.id.charging_percent));
        assertEquals("Full in 1 h 9 min", text(page.getView(), R.id.charging_time_to_full));
        assertEquals("Charging", text(page.getView(), R.id.charging_phase));

        // USB charges slower (108 s per %), and unplugging clears the time to full.
        app.sendBroadcast(battery(42, BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Full in 1 h 44 min", text(page.getView(), R.id.charging_time_to_full));
        app.sendBroadcast(battery(43, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("43%", text(page.getView(), R.id.charging_percent));
        assertEquals("", text(page.getView(), R.id.charging_time_to_full));
        page.clear();
    }

    /** The charging activity's battery page: unplugged at 100 % (status still "full") shows the on-battery estimate. */
    @Test
    public void unpluggedFullBatteryShowsTheOnBatteryEstimate() {
        Activity page = FromStart.start(new Intent(app, QuickChargingActivity.class));
        app.sendBroadcast(battery(100, 0).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        idle(1);
        assertEquals(app.getString(R.string.quick_charge_title2), text(page.getWindow().getDecorView(), R.id.full_charged_text));
    }

    /** Without a flash the torch state stays off. */
    @Test
    public void torchWithoutFlashStaysOff() {
        Robolectric.buildActivity(TorchActivity.class, new Intent(app, TorchActivity.class)).setup();
        assertFalse((Boolean) SharedPrefsHelper.getByTransfer(app, "is_torch_on", false));
    }

    /** The after-unlock intent runs only once the keyguard is dismissed. */
    @Test
    public void dismissKeyguardRunsPendingIntentAfterUnlock() {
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

}
