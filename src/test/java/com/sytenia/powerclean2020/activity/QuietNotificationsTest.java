package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.FromStart;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.manager.ToolsbarManager;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationSettingsActivity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsActivity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsIntroActivity;
import com.sytenia.powerclean2020.service.NotificationMonitorService;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;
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
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import unnamed.ChargeScreenManager;
import unnamed.DaoFactory;
import unnamed.DeleteNotificationInfo;
import unnamed.LauncherUtil;
import unnamed.MainPagerCardManager;
import unnamed.NotificationDao;
import unnamed.NotificationItem;
import unnamed.NotificationWhiteListManager;
import unnamed.QuietPrefs;

@RunWith(RobolectricTestRunner.class)
public class QuietNotificationsTest {
    private ApplicationEx app;
    private ServiceController<NotificationMonitorService> listener;
    private ServiceController<lionmobiService> appService;

    @Before
    public void setUp() throws Exception {
        // Singletons of earlier tests hold their application, bus subscribers and database.
        reset(EventBus.class, "defaultInstance");
        reset(NotificationWhiteListManager.class, "instance");
        reset(DaoFactory.class, "instance");
        reset(MainPagerCardManager.class, "instance");
        // Left by a service of an earlier class destroyed before its init thread ended.
        reset(ToolsbarManager.class, "instance");
        reset(LauncherUtil.class, "instance");
        NotificationMonitorService.pendingNotifications.clear();
        NotificationMonitorService.scannedNotifications = new ArrayList<>();
        app = (ApplicationEx) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        FromStart.closeAll();
        if (listener != null) {
            listener.destroy();
        }
        FromStart.stopService(appService);
        NotificationMonitorService.pendingNotifications.clear();
        // What the charging page sets for later screens.
        ChargeScreenManager.screenOffStartTime = 0;
        ApplicationEx.leftLockScreen = false;
    }

    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private void install(String name, String label) {
        shadowOf(app.getPackageManager()).installPackage(FromStart.packageInfo(name, label));
    }

    private void grantAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
    }

    private void switchOn(String blackList) {
        QuietPrefs.getPreference(app).edit().putBoolean("quiet_notifications_switch", true).commit();
        if (blackList != null) {
            QuietPrefs.setBlackList(app, blackList);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** MainActivity's advanced-tools tab: the second tile of the first shortcut row. */
    private Activity openFromToolsTile() {
        RecyclerView tools = (RecyclerView) FromStart.main().findViewById(R.id.recycler);
        return FromStart.open(tools.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_2));
    }

    private NotificationMonitorService startListener() {
        listener = Robolectric.buildService(NotificationMonitorService.class).create();
        return listener.get();
    }

    private StatusBarNotification notification(String pkg, int id, String title, long time) {
        PendingIntent open = PendingIntent.getActivity(app, id, new Intent("open." + title), PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(app, "c").setContentText(title + " text")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentIntent(open);
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, builder.setContentTitle(title).build(),
                Process.myUserHandle(), null, time);
    }

    private StatusBarNotification post(NotificationMonitorService service, String pkg, int id, String title, long time) {
        StatusBarNotification sbn = notification(pkg, id, title, time);
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    private static ArrayList<String> packages(StatusBarNotification[] notifications) {
        ArrayList<String> names = new ArrayList<>();
        for (StatusBarNotification sbn : notifications) {
            names.add(sbn.getPackageName());
        }
        return names;
    }

    private static String stored(NotificationDao dao) {
        TreeSet<String> names = new TreeSet<>();
        for (NotificationItem item : dao.findAllItems()) {
            names.add(item.getPackageName());
        }
        return names.toString();
    }

    /** Posts chat and mail (blocked) and maps (allowed) to the listener, with the app service running. */
    private NotificationMonitorService captureThree() throws Exception {
        appService = Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);
        // Its managers are made on two threads; they must all exist before the service is destroyed.
        waitFor("service ready", () -> ReflectionHelpers.getField(appService.get(), "lockMonitor") != null
                && ReflectionHelpers.getField(appService.get(), "installManager") != null);
        grantAccess();
        switchOn("com.example.chat,com.example.mail,");
        NotificationMonitorService service = startListener();
        long now = System.currentTimeMillis();
        // They arrive together, so one pass captures both (and lionmobiService saves them once).
        StatusBarNotification[] burst = {notification("com.example.chat", 1, "Chat", now - 3000),
                notification("com.example.mail", 2, "Mail", now - 2000), notification("com.example.maps", 3, "Maps", now - 1000)};
        for (StatusBarNotification sbn : burst) {
            shadowOf(service).addActiveNotification(sbn);
        }
        for (StatusBarNotification sbn : burst) {
            service.onNotificationPosted(sbn);
        }
        waitFor("two captured", () -> NotificationMonitorService.pendingNotifications.size() == 2);
        return service;
    }

    private static void touch(View row, int action, float x, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 10, 0);
        row.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Main-page card -> intro (switch off) -> turn on -> listener access -> the list. */
    @Test
    public void mainPageCardTurnsTheCleanerOnAndOpensTheList() throws Exception {
        install("com.example.chat", "Chat");
        install("com.facebook.katana", "Facebook");
        app.getGlobalSettingPreference().edit().putBoolean("open_result_page", true).putLong("launch_number", 3).commit();
        View cards = FromStart.main().findViewById(R.id.vp_tab); // the fourth launch shows the card
        Activity intro = FromStart.open(cards.findViewById(R.id.shadow)); // the main-page card
        assertTrue(intro instanceof QuietNotificationsIntroActivity);
        assertEquals(app.getString(R.string.quiet_intro_off), text(intro.getWindow().getDecorView(), R.id.quiet_intro_desc));

        intro.findViewById(R.id.quiet_intro_button).performClick();
        assertTrue(app.getQNSharePreference().getBoolean("quiet_notifications_switch", false));
        // The app lists are seeded: a built-in quiet app is allowed, other user apps are blocked.
        waitFor("lists seeded", () -> !"%%%%".equals(QuietPrefs.getBlackList(app)));
        assertTrue(QuietPrefs.getBlackList(app).contains("com.example.chat,"));
        assertEquals("com.facebook.katana,", QuietPrefs.getWhiteList(app));

        Activity ask = FromStart.start(next());
        assertTrue(ask instanceof GetPermissionBackActivity);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(ask).getNextStartedActivityForResult().intent.getAction());

        // The user grants access and comes back to the intro, which opens the (still empty) list.
        grantAccess();
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(intro);
        instrumentation.callActivityOnResume(intro);
        Activity list = FromStart.start(next());
        assertTrue(list instanceof QuietNotificationsActivity);
        assertTrue(intro.isFinishing());
        waitFor("the guide row", () -> ((ListView) list.findViewById(R.id.notificationList)).getCount() == 1);
    }

    /** Routing: switch on without access -> intro type 1; with access there, its button opens the list. */
    @Test
    public void switchOnWithoutAccessShowsTheAccessIntro() throws Exception {
        switchOn(null);
        Activity intro = openFromToolsTile();
        assertEquals(app.getString(R.string.quiet_intro_no_access), text(intro.getWindow().getDecorView(), R.id.quiet_intro_desc));
        grantAccess();
        intro.findViewById(R.id.quiet_intro_button).performClick();
        assertEquals(QuietNotificationsActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Accessibility route: the charging page's notification row opens the listener settings. */
    @Test
    public void chargingPageOpensListenerSettingsThroughDefaultOpen() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, PowerAccessibilityService.class).flattenToString());
        // The charging page, as ChargeScreenManager starts it when the charger is plugged in.
        Activity charging = FromStart.start(new Intent(app, NewQuickChargingActivity.class));
        idle();
        charging.findViewById(R.id.notification_layout).performClick();
        Intent started = next();
        while (started != null && !DefaultOpenNotificationActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = next();
        }
        Activity open = FromStart.start(started);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next().getAction());
        assertTrue(open.isFinishing());
    }

    /** Two blocked apps' notifications are cancelled, stored, listed and summed up; the allowed one stays. */
    @Test
    public void listenerCapturesBlockedAppsNotifications() throws Exception {
        NotificationMonitorService service = captureThree();
        assertEquals("[com.example.maps]", packages(service.getActiveNotifications()).toString());
        NotificationDao dao = (NotificationDao) DaoFactory.getInstance().createItemDao(1);
        waitFor("stored", () -> stored(dao).equals("[com.example.chat, com.example.mail]"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("summary", () -> shadowOf(manager).getNotification(211) != null);
        Intent open = shadowOf(shadowOf(manager).getNotification(211).contentIntent).getSavedIntent();
        assertEquals(QuietNotificationsActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Switched off, the listener cancels nothing; it still lists titled notifications and answers its commands. */
    @Test
    public void switchedOffListenerOnlyScansAndAnswersCommands() throws Exception {
        grantAccess();
        QuietPrefs.setBlackList(app, "com.example.chat,");
        app.getGlobalSettingPreference().edit().putString("notification_filter_app", "com.example.mail,").commit();
        NotificationMonitorService service = startListener();
        long now = System.currentTimeMillis();
        post(service, "com.example.chat", 1, "Chat", now);
        post(service, "com.example.mail", 2, "Mail", now);
        post(service, "com.example.maps", 3, "", now);
        idle();
        assertTrue(NotificationMonitorService.pendingNotifications.isEmpty());
        assertEquals(3, service.getActiveNotifications().length);

        app.sendBroadcast(new Intent("com.sytenia.powerclean2020.ACTION_LIST_NOTIFICATION"));
        idle();
        assertEquals("[com.example.chat]", packages(NotificationMonitorService.scannedNotifications
                .toArray(new StatusBarNotification[0])).toString());
        ArrayList<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        assertEquals("com.sytenia.powerclean2020.ACTION_GET_NOTIFICATION_COMPLETE", sent.get(sent.size() - 1).getAction());

        DeleteNotificationInfo delete = new DeleteNotificationInfo("com.example.chat", null, 1);
        delete.key = service.getActiveNotifications()[0].getKey();
        app.sendBroadcast(new Intent("com.sytenia.powerclean2020.ACTION_DELETE_NOTIFICATION").putExtra("delete_notification", delete));
        idle();
        assertEquals(2, service.getActiveNotifications().length);
    }

    /** Stored rows of one notification twice (two saves at once) no longer stop a new capture from being listed. */
    @Test
    public void duplicateStoredRowsDoNotStopTheMerge() throws Exception {
        grantAccess();
        switchOn("com.example.chat,");
        NotificationMonitorService service = startListener();
        StatusBarNotification first = post(service, "com.example.chat", 1, "Chat", 1000L);
        waitFor("first captured", () -> NotificationMonitorService.pendingNotifications.size() == 1);
        NotificationDao dao = (NotificationDao) DaoFactory.getInstance().createItemDao(1);
        dao.saveItem(NotificationDao.encloseNotificationforDB(first));
        dao.saveItem(NotificationDao.encloseNotificationforDB(first));
        NotificationMonitorService.pendingNotifications.clear(); // as after a restart
        shadowOf(service).addActiveNotification(first); // still showing

        post(service, "com.example.chat", 2, "Later", 2000L);
        waitFor("merged", () -> NotificationMonitorService.pendingNotifications.size() == 3);
        assertEquals(2, NotificationMonitorService.pendingNotifications.get(2).getId());
    }

    /** The summary opens the list, newest first; a tap fires the content intent, a swipe removes, clean all ends on the result. */
    @Test
    public void summaryOpensTheListWhereRowsAreOpenedRemovedAndCleaned() throws Exception {
        captureThree();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("summary", () -> shadowOf(manager).getNotification(211) != null);
        Activity list = FromStart.start(shadowOf(shadowOf(manager).getNotification(211).contentIntent).getSavedIntent());
        ListView rows = (ListView) list.findViewById(R.id.notificationList);
        waitFor("rows", () -> rows.getChildCount() == 3); // guide row, Mail, Chat
        assertEquals("Mail", text(rows.getChildAt(1), R.id.notification_title));
        assertEquals("Chat", text(rows.getChildAt(2), R.id.notification_title));

        View mail = rows.getChildAt(1).findViewById(R.id.layout_swipe);
        touch(mail, MotionEvent.ACTION_DOWN, 100, 0);
        touch(mail, MotionEvent.ACTION_UP, 100, 50);
        assertEquals("open.Mail", next().getAction());
        idle();
        View chat = rows.getChildAt(1).findViewById(R.id.layout_swipe);
        touch(chat, MotionEvent.ACTION_DOWN, 100, 0);
        touch(chat, MotionEvent.ACTION_MOVE, -400, 10);
        touch(chat, MotionEvent.ACTION_UP, -400, 20);
        NotificationDao dao = (NotificationDao) DaoFactory.getInstance().createItemDao(1);
        waitFor("both removed", () -> rows.getCount() == 1 && NotificationMonitorService.pendingNotifications.isEmpty()
                && dao.findAllItems().isEmpty());

        list.findViewById(R.id.layout_delete_quiet_notification).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_button).performClick();
        waitFor("result", () -> list.isFinishing());
        Intent result = next();
        assertEquals(FullScreenResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(9, result.getIntExtra("result_mode", 0));
        assertEquals(1, result.getIntExtra("fromWarning", 0));
        assertEquals(2, result.getIntExtra("notificationSize", 0)); // three rows, one opened
    }

    /** Gear -> settings; an app allowed there is no longer captured; the switch off closes the list. */
    @Test
    public void settingsAllowAnAppAndTheListenerObeys() throws Exception {
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
        grantAccess();
        switchOn(null);
        Activity list = openFromToolsTile();
        assertTrue(list instanceof QuietNotificationsActivity);
        Activity settings = FromStart.open(list.findViewById(R.id.layout_settings));
        assertTrue(settings instanceof QuietNotificationSettingsActivity);
        ListView apps = (ListView) settings.findViewById(R.id.listview);
        waitFor("apps listed", () -> apps.getChildCount() == 3);
        assertEquals("Chat", text(apps.getChildAt(0), R.id.name));
        apps.getChildAt(0).findViewById(R.id.check_item).performClick();
        assertEquals("com.example.chat,", QuietPrefs.getWhiteList(app));
        assertTrue(QuietPrefs.getBlackList(app).startsWith("com.example.mail,"));

        NotificationMonitorService service = startListener();
        post(service, "com.example.chat", 1, "Chat", 1000L);
        post(service, "com.example.mail", 2, "Mail", 2000L);
        waitFor("mail captured", () -> NotificationMonitorService.pendingNotifications.size() == 1);
        assertEquals("[com.example.chat]", packages(service.getActiveNotifications()).toString());

        settings.findViewById(R.id.check).performClick();
        assertFalse(app.getQNSharePreference().getBoolean("quiet_notifications_switch", true));
        settings.onBackPressed();
        Intent back = shadowOf(settings).getResultIntent();
        assertTrue(back.getBooleanExtra("isFinishActivity", false));
        shadowOf(list).receiveResult(new Intent(app, QuietNotificationSettingsActivity.class), 2, back);
        assertTrue(list.isFinishing());
    }
}
