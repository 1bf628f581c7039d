package unnamed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.service.lionmobiService;

import de.greenrobot.event.EventBus;

/**
 * Receives the service's scheduled checks (the alarms ScreenStateMonitor sets) and the installs,
 * and hands what they find to the warning notifiers, whose own gates decide what is shown.
 * COMMON_SCHEDULED_CHECK: memory (1) and temperature (5). DAY_SCHEDULED_CHECK: junk not cleaned
 * (4). A game installed: WarningNotifier type 8. An app that keeps taking up the network
 * (TrafficMonitor's AppNameInfo): WarningNotifier type 12.
 */
public class WarningChecker {
    public static final String COMMON_CHECK = "android.intent.action.COMMON_SCHEDULED_CHECK";
    public static final String DAY_CHECK = "android.intent.action.DAY_SCHEDULED_CHECK";
    // The limit JunkCleaner2 uses for a junk clean being due (3 days).
    private static final long JUNK_CLEAN_DUE = 259200000L;
    // BoostManager's memory reminder threshold.
    private static final int MEMORY_THRESHOLD = 85;
    private static WarningChecker instance;
    private final lionmobiService service;
    private final ApplicationEx app;
    private final WarningNotifier warningNotifier;
    private final WarningNotifier2 warningNotifier2;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (COMMON_CHECK.equals(action)) {
                    checkMemory();
                    checkTemperature();
                } else if (DAY_CHECK.equals(action)) {
                    checkJunk();
                } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    checkGame(intent.getData().getSchemeSpecificPart());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private WarningChecker(lionmobiService service) {
        this.service = service;
        this.app = (ApplicationEx) service.getApplication();
        warningNotifier = new WarningNotifier(service, app, service);
        warningNotifier2 = new WarningNotifier2(service, app, service);
        IntentFilter filter = new IntentFilter();
        filter.addAction(COMMON_CHECK);
        filter.addAction(DAY_CHECK);
        register(filter);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        register(packageFilter);
        EventBus.getDefault().register(this);
    }

    public static synchronized WarningChecker initInstance(lionmobiService service) {
        if (instance == null) {
            instance = new WarningChecker(service);
        }
        return instance;
    }

    private void register(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            service.registerReceiver(receiver, filter);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void show(int id, int level, long lastTime) {
        if (warningNotifier2.isShowWarningNotification(id)) {
            ItemInfo item = new ItemInfo();
            item.id = id;
            item.level = level;
            item.lastTime = lastTime;
            warningNotifier2.showSuccessedNotification(item, notificationManager());
        }
    }

    private void checkMemory() {
        long total = UserTypeHelper.getTotalMemory(app);
        if (!app.getGlobalSettingPreference().getBoolean("task_reminder", true) || total <= 0) {
            return;
        }
        int percent = Math.round((float) (total - UserTypeHelper.getAvailMemory(service)) / total * 100);
        if (percent >= MEMORY_THRESHOLD) {
            show(1, percent, 0);
        }
    }

    private void checkTemperature() {
        SharedPreferences pref = app.getGlobalSettingPreference();
        int temp = ApplicationEx.cpuTemperature > 0 ? ApplicationEx.cpuTemperature : ApplicationEx.batteryTemperature;
        int limit = Integer.parseInt(pref.getString("temp_value", String.valueOf(ApplicationEx.defaultTemperatureThreshold)));
        if (pref.getBoolean("temp_reminder", true) && temp > 0 && temp >= limit) {
            show(5, temp, 0);
        }
    }

    // Days since the last junk clean, or since the first launch when junk was never cleaned.
    private void checkJunk() {
        SharedPreferences pref = app.getGlobalSettingPreference();
        long since = pref.getLong("first_launch_time", System.currentTimeMillis());
        long idle = System.currentTimeMillis() - Long.parseLong(pref.getString("last_junkclean_date", String.valueOf(since)));
        if (pref.getBoolean("reminder_junk", true) && idle > JUNK_CLEAN_DUE) {
            show(4, 0, idle / 86400000L);
        }
    }

    private void checkGame(String packageName) {
        if (GameChecker.isGame(service, packageName)) {
            ItemInfo item = new ItemInfo();
            item.id = 8;
            item.summary = packageName;
            warningNotifier.showSuccessedNotification(item, notificationManager());
        }
    }

    public void onEvent(AppNameInfo info) {
        ItemInfo item = new ItemInfo();
        item.id = 12;
        item.title = info.getAppName();
        item.summary = info.getPkgName();
        warningNotifier.showSuccessedNotification(item, notificationManager());
    }

    public void unregister() {
        synchronized (WarningChecker.class) {
            instance = null;
        }
        EventBus.getDefault().unregister(this);
        try {
            service.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }
}
