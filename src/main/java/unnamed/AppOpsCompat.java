/*
 * Wraps three AppOpsManager calls so they run only on API 23 (M) and later. On older releases
 * permissionToOp returns null, and both note methods return 1 without touching the system service.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public final class AppOpsCompat {
    public static String permissionToOp(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AppOpsManager.permissionToOp(permission) : null;
    }

    public static int noteProxyOp(Context context, String op, String packageName) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getSystemService(AppOpsManager.class).noteProxyOp(op, packageName) : 1;
    }

    public static int noteOp(Context context, String op, int uid, String packageName) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getSystemService(AppOpsManager.class).noteOp(op, uid, packageName) : 1;
    }
}
