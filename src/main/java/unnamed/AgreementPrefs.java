package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Whether the user still agrees to be asked for a rating, plus the counters AppRater checks, in
 * the prefs file "rate_prefs".
 */
public class AgreementPrefs {
    public static final String FILE = "rate_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getIsAgreeShowDialog(Context context) {
        return prefs(context).getBoolean("is_agree_show_dialog", true);
    }

    public static void setAgreeShowDialog(Context context, boolean agree) {
        prefs(context).edit().putBoolean("is_agree_show_dialog", agree).apply();
    }

    public static int getCleanTimes(Context context) {
        return prefs(context).getInt("clean_times", 0);
    }

    /**
     * The stored install date, or the package's first install time when none is stored.
     */
    public static long getInstallDate(Context context) {
        long firstInstall = 0;
        try {
            firstInstall = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return prefs(context).getLong("install_date", firstInstall);
    }
}
