package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Packages that boosting must leave alone: this app, the home launchers and the enabled input
 * methods, plus the apps a power boost just stopped (kept NO_SHOW_MILLIS in the prefs file
 * "memo_clear_not_show", package -> clear time). The service registers the instance so the
 * launcher list is read again when packages are added, removed or changed.
 */
public class LauncherUtil {
    public static final long NO_SHOW_MILLIS = 5 * 60 * 1000L;
    private static final String NO_SHOW_FILE = "memo_clear_not_show";
    private static LauncherUtil instance;

    private final Context context;
    private volatile Set<String> launchers;
    private BroadcastReceiver packageReceiver;

    private LauncherUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LauncherUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LauncherUtil(context);
        }
        return instance;
    }

    public void register() {
        if (packageReceiver != null) {
            return;
        }
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                launchers = queryLaunchers(context);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);
    }

    public void unregister() {
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    private Set<String> getLaunchers() {
        if (launchers == null) {
            launchers = queryLaunchers(context);
        }
        return launchers;
    }

    private static Set<String> queryLaunchers(Context context) {
        Set<String> packages = new HashSet<String>();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            if (info.activityInfo != null) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages;
    }

    /** The default home app, or null when none is chosen. */
    public static String getLauncherPackageName(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    /** The packages of the enabled input methods. */
    public static Set<String> getInputMethodPackages(Context context) {
        Set<String> packages = new HashSet<String>();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            List<InputMethodInfo> methods = manager.getEnabledInputMethodList();
            if (methods != null) {
                for (InputMethodInfo method : methods) {
                    packages.add(method.getPackageName());
                }
            }
        }
        return packages;
    }

    /** A new set each call: this app, the launchers and the enabled input methods. */
    public static Set<String> getMemoryBoostWhiteList(Context context) {
        Set<String> packages = new HashSet<String>();
        packages.add(context.getPackageName());
        packages.addAll(getInstance(context).getLaunchers());
        packages.addAll(getInputMethodPackages(context));
        return packages;
    }

    /** A new set each call: the packages cleared within the last NO_SHOW_MILLIS. */
    public static Set<String> getNoShowList(Context context) {
        Set<String> packages = new HashSet<String>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(NO_SHOW_FILE, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (entry.getValue() instanceof Long && now - (Long) entry.getValue() < NO_SHOW_MILLIS) {
                packages.add(entry.getKey());
            }
        }
        return packages;
    }

    /** The power boost leaves out both the white list and the recently cleared packages. */
    public static Set<String> getPowerBoostNoShowList(Context context) {
        Set<String> packages = getMemoryBoostWhiteList(context);
        packages.addAll(getNoShowList(context));
        return packages;
    }

    /** Stores each record's clear time and drops records older than NO_SHOW_MILLIS. */
    public static void setMemoClearNotShowList(Context context, List<PackageClearRecord> records) {
        SharedPreferences prefs = context.getSharedPreferences(NO_SHOW_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!(entry.getValue() instanceof Long) || now - (Long) entry.getValue() >= NO_SHOW_MILLIS) {
                editor.remove(entry.getKey());
            }
        }
        if (records != null) {
            for (PackageClearRecord record : records) {
                if (record != null && record.getPkgName() != null) {
                    editor.putLong(record.getPkgName(), record.getClearTime());
                }
            }
        }
        editor.apply();
    }
}
