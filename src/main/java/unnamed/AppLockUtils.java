package unnamed;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

/**
 * Permission and app-lock state checks. The app-lock state lives in two prefs files that
 * LockPrefs opens too: LOCKED_APPS_PREFS (package -> true for each locked app, plus the
 * "applock_open" marker that LockPrefs.setAppLockOpen writes) and LOCK_PREFS (the settings, with
 * the password or pattern under the keys R.string.pref_key_password / pref_key_pattern).
 */
public class AppLockUtils {
    public static final String LOCKED_APPS_PREFS = "applock_apps";
    public static final String LOCK_PREFS = "applock_settings";
    public static final String KEY_APPLOCK_OPEN = "applock_open";

    public static boolean isApplockOpen() {
        return ApplicationEx.getInstance().getSharedPreferences(LOCKED_APPS_PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_APPLOCK_OPEN, false);
    }

    public static boolean isApplockHasPassword() {
        Context context = ApplicationEx.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(LOCK_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(context.getString(R.string.pref_key_password), null) != null
                || prefs.getString(context.getString(R.string.pref_key_pattern), null) != null;
    }

    /** Usage access as AppOpsManager reports it; always true before Lollipop. */
    public static boolean isUsageStatsPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.getApplicationInfo().uid, context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** True when usage access is needed (Lollipop and later) and not granted. */
    public static boolean UsagetatsPermissionIsBlocking(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isUsageStatsPermissionGranted(context);
    }

    /** True when the device has a usage-access settings screen to send the user to. */
    public static boolean hasUsageAccessSetting(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !context.getPackageManager().queryIntentActivities(
                        new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Overlay permission; granted at install before Marshmallow. */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
