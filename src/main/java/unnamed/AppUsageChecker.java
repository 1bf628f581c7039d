package unnamed;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Copies each app's foreground time (seconds) and last use time of the past 30 days from
 * UsageStatsManager into lion_prostats_high_version, where AppInfoManager reads them. Runs one
 * minute after start and then every 30 minutes. Without usage access the system returns no
 * stats and nothing is written.
 */
public class AppUsageChecker {
    private static final long CHECK_INTERVAL = 30 * 60 * 1000L;
    private static final long USAGE_WINDOW = 30L * 24 * 60 * 60 * 1000;
    private static AppUsageChecker instance;
    private final Context context;
    private final Timer timer = new Timer("AppUsageChecker", true);

    private AppUsageChecker(Context context) {
        this.context = context.getApplicationContext();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                scheduledCheckAppUsage();
            }
        }, 60 * 1000L, CHECK_INTERVAL);
    }

    public static synchronized AppUsageChecker initInstance(Context context) {
        if (instance == null) {
            instance = new AppUsageChecker(context);
        }
        return instance;
    }

    public void scheduledCheckAppUsage() {
        try {
            UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (manager == null) {
                return;
            }
            long now = System.currentTimeMillis();
            Map<String, UsageStats> stats = manager.queryAndAggregateUsageStats(now - USAGE_WINDOW, now);
            if (stats == null || stats.isEmpty()) {
                return;
            }
            SQLiteDatabase db = StatsDatabaseHelper.getInstance(context).getWritableDatabase();
            for (UsageStats usage : stats.values()) {
                if (usage.getLastTimeUsed() <= 0) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("pkgname", usage.getPackageName());
                values.put("usagetime", usage.getTotalTimeInForeground() / 1000);
                values.put("lastlaunchtime", usage.getLastTimeUsed());
                // The table keeps one row per pkgname (ON CONFLICT REPLACE).
                db.insert("lion_prostats_high_version", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister() {
        synchronized (AppUsageChecker.class) {
            instance = null;
        }
        timer.cancel();
    }
}
