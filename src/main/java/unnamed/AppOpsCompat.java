package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

/**
 * Below API 23, permissionToOp returns null and both note calls return 1, the value of
 * AppOpsManager.MODE_IGNORED.
 */
public final class AppOpsCompat {
    public static String permissionToOp(String str) {
        return Build.VERSION.SDK_INT >= 23 ? AppOpsManager.permissionToOp(str) : null;
    }

    public static int noteProxyOp(Context context, String str, String str2) {
        return Build.VERSION.SDK_INT >= 23 ? context.getSystemService(AppOpsManager.class).noteProxyOp(str, str2) : 1;
    }

    public static int noteOp(Context context, String str, int i, String str2) {
        return Build.VERSION.SDK_INT >= 23 ? context.getSystemService(AppOpsManager.class).noteOp(str, i, str2) : 1;
    }
}
