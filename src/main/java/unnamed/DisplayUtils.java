package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

public class DisplayUtils {
    // The partner battery app ("PB").
    private static final String PB_PACKAGE = "com.lionmobi.battery";

    public static int dpToPx(Context context, int dp) {
        return dpToPx((float) dp, context.getResources());
    }

    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }

    // Lower-case hex MD5 of the UTF-8 bytes.
    public static String MD5Encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // The same name normaliser as TextFilter.filter.
    public static String filter(String text) {
        return TextFilter.filter(text);
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    // "open" shows the soft keyboard for the field; anything else hides it.
    public static void openKeyBoard(EditText editText, String action) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if ("open".equals(action)) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    // The app's label, or the package name when it is not installed.
    public static String getNameByPackage(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationInfo(packageName, 0).loadLabel(pm));
        } catch (Exception e) {
            return packageName;
        }
    }

    public static Drawable getPackageIcon(Context context, String packageName) {
        return AppInfoUtil.getPackageIcon(context, packageName);
    }

    // Installed versionCode of the package, or -1 when it is not installed.
    public static int getAppVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getApkName(Context context, String apkPath) {
        ApplicationInfo info = getApkApplicationInfo(context, apkPath);
        if (info == null) {
            return new File(apkPath).getName();
        }
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }

    public static Drawable getApkIcon(Context context, String apkPath) {
        ApplicationInfo info = getApkApplicationInfo(context, apkPath);
        if (info == null) {
            return context.getPackageManager().getDefaultActivityIcon();
        }
        return info.loadIcon(context.getPackageManager());
    }

    public static String getApkVersion(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static ApplicationInfo getApkApplicationInfo(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // Label and icon are read from the archive itself.
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo;
    }

    // True while a process of the partner battery app is running.
    public static boolean isPBRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName != null && process.processName.startsWith(PB_PACKAGE)) {
                return true;
            }
        }
        return false;
    }
}
