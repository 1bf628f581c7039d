package unnamed;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Process;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.sytenia.powerclean2020.ApplicationEx;

import de.greenrobot.event.EventBus;

public class AppInfoUtil {
    // AppOpsManager.OP_SYSTEM_ALERT_WINDOW
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static Drawable getPackageIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return context.getPackageManager().getDefaultActivityIcon();
        }
    }

    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    // versionCode of this app.
    public static int pkgVersion() {
        Context context = ApplicationEx.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    // Asks lionmobiService for today's base statistics post unless it already succeeded today.
    public static void sendBaseStatInfo(ApplicationEx app) {
        if (app.getGlobalSettingPreference().getInt("used_day_base", -1) != DateUtils.getTodayDayInYear()) {
            EventBus.getDefault().post(new BaseStatisticsEvent());
        }
    }

    // Whether a lock-screen PIN, pattern or password is set.
    public static boolean isHaveLock(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
    }

    public static boolean isKeyguardLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean checkIsHuaweiRom() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isMiuiPopupAllowed(Context context) {
        return canDrawOverlays(context);
    }

    public static boolean checkHuaWeiFloatWindowPermission(Context context) {
        return canDrawOverlays(context);
    }

    // Samsung Galaxy S5 (SM-G900 models).
    public static boolean isS5Model() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("SM-G900");
    }

    // The charging screen is on by default only where the device is not a low-RAM one.
    public static boolean isSupportQuickCharge() {
        ActivityManager am = (ActivityManager) ApplicationEx.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        return !am.isLowRamDevice();
    }

    private static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Object mode = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                    .invoke(appOps, OP_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
            return ((Integer) mode) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
