package unnamed;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;

import com.sytenia.powerclean2020.ApplicationEx;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class UserTypeHelper {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static long getTotalMemory() {
        return getTotalMemory(ApplicationEx.getInstance());
    }

    // Bytes of RAM; /proc/meminfo when ActivityManager gives nothing.
    public static long getTotalMemory(Context context) {
        long total = getMemoryInfo(context).totalMem;
        if (total > 0) {
            return total;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("MemTotal:")) {
                        return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
        }
        return 0L;
    }

    // Bytes of RAM the system can still hand out.
    public static long getAvailMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    // Bytes (total PSS) used by the process.
    public static long getMemorySizebyPid(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
        if (infos == null || infos.length == 0 || infos[0] == null) {
            return 0L;
        }
        return infos[0].getTotalPss() * 1024L;
    }

    // Bytes received since boot; successive readings give the speed. Negative when unsupported.
    public static Long getDownloadNetSpeed() {
        return TrafficStats.getTotalRxBytes();
    }

    // Bytes sent since boot.
    public static Long getUploadNetSpeed() {
        return TrafficStats.getTotalTxBytes();
    }

    public static String getTopName(Context context) {
        return getTopPackageName(context);
    }

    // Package of the app in front: usage events where granted, else the running tasks.
    public static String getTopPackageName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usm == null ? null : usm.queryEvents(now - 60 * 60 * 1000, now);
            String top = null;
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    top = event.getPackageName();
                }
            }
            if (top != null) {
                return top;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return tasks.get(0).topActivity.getPackageName();
        }
        return null;
    }

    // The language chosen in the app ("zh_CN", "zh", "en", ...), else the system's.
    public static String getCurrentLanguage(Context context) {
        String language = ApplicationEx.getInstance().getGlobalSettingPreference()
                .getString("lion_language", "DEFAULT");
        if ("DEFAULT".equals(language)) {
            Locale locale = context.getResources().getConfiguration().locale;
            language = locale.getLanguage();
        }
        return language;
    }

    // "new" within the first day of a new user (the rule lionmobiService reports), else "old".
    public static String getCurrentUserType() {
        SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
        long firstLaunchTime = prefs.getLong("first_launch_time", 0);
        boolean isNew = prefs.getBoolean("is_new_user", true) && firstLaunchTime != 0
                && System.currentTimeMillis() - firstLaunchTime < DAY_MS;
        return isNew ? "new" : "old";
    }

    // Opens an ad's click link (store or web page).
    public static void clickShuffleAds(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void setClickSmartLockSettings(ApplicationEx app, boolean clicked) {
        app.getGlobalSettingPreference().edit().putBoolean("click_smart_lock_settings", clicked).apply();
    }

    public static boolean isOpenChargeMonitor() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor", false);
    }

    // The auto-clean switch (the key BatteryHelper keeps it under).
    public static boolean isOpenedAutoClean() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("auto_clean", false);
    }

    // Version of the downloaded cache rule database, 0 when none was downloaded.
    public static long getLionRuledbSP_CacheDbversion(Context context) {
        return context.getSharedPreferences("lion_ruledb", Context.MODE_PRIVATE).getLong("cache_dbversion", 0L);
    }

    // Version number written in the bundled asset file, 0 when it cannot be read.
    public static long getDbversionAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                Scanner scanner = new Scanner(in, "UTF-8");
                return scanner.hasNextLong() ? scanner.nextLong() : 0L;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return 0L;
        }
    }
}
