package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.Formatter;

import com.sytenia.powerclean2020.ApplicationEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Storage volumes and sizes, installed apps and their icons, running processes and app actions.
 * The "internal" storage is the primary shared storage, the "external" one a removable card.
 */
public class StorageInfo {
    public interface CmdCallback {
        void onCmdFinished(String output);
    }

    protected final Context context;
    // Bytes over all storage roots, set by setTotalAndUsedSize().
    public long totalSize;
    public long usedSize;

    public StorageInfo(Context context) {
        this.context = context;
    }

    // The install channel InstallRefererReceiver stored, "" when none.
    public static String getChannel(Context context) {
        return context.getSharedPreferences("com.sytenia.powerclean2020_preferences", Context.MODE_PRIVATE)
                .getString("channel", "");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Facebook ads are only shown where the Facebook app is installed.
    public static boolean isShowFB(Context context) {
        return isAppInstalled(context, "com.facebook.katana");
    }

    // The server switch for the bedside clock of the charging screen.
    public static boolean forceOpenBedsideClock() {
        return ServerConfig.getInstance().bedsideSettings.get();
    }

    public static String getNameByPackage(Context context, String packageName) {
        return DisplayUtils.getNameByPackage(context, packageName);
    }

    public static Bitmap getAppIcon(Context context, String packageName) {
        try {
            return toBitmap(context.getPackageManager().getApplicationIcon(packageName), 0, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static int getUid(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getMemorySizebyPid(Context context, int pid) {
        return UserTypeHelper.getMemorySizebyPid(context, pid);
    }

    public static boolean isThisASystemPackage(PackageManager pm, PackageInfo info) {
        return info != null && info.applicationInfo != null
                && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static String formatFileSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    // Total bytes of the volume holding the path.
    public static long getStorageSize(String path) {
        try {
            return new StatFs(path).getTotalBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static boolean isExternalStorageMounted(Context context) {
        return getRemovableRoot(context) != null;
    }

    // Removes the file through the media store, for files the app cannot delete directly.
    public static void deleteFileContentProvider(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
        }
    }

    // Package of the app in front.
    public static String getCurrentPkg(Context context) {
        return UserTypeHelper.getTopPackageName(context);
    }

    public String getCurrentPkg() {
        return getCurrentPkg(context);
    }

    // The default launcher.
    public String getHomeLauncherPkg() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    public Drawable getAppIcon(String packageName) {
        return AppInfoUtil.getPackageIcon(context, packageName);
    }

    public void openApp(String packageName) {
        openApp(context, packageName);
    }

    // Asks the system to uninstall; the result comes back to an Activity context.
    public void unInstallApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // Opens the app's system details, with the "force stop" tip (flag 1) over it.
    public void forceStopApp(String packageName) {
        ApplicationEx.showInstalledAppDetails(context, packageName, 1);
    }

    public boolean cleanApk(String path) {
        File file = new File(path);
        return file.delete() || !file.exists();
    }

    // Package name -> lower-cased label of every installed package (as AppInfoManager keeps it).
    public Map<String, String> getInstalledAppMap() {
        PackageManager pm = context.getPackageManager();
        Map<String, String> map = new HashMap<String, String>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            String label = String.valueOf(info.applicationInfo.loadLabel(pm));
            map.put(info.packageName, label.toLowerCase());
        }
        return map;
    }

    public Set<String> getPkgNameOfInstalledApp() {
        return new HashSet<String>(getInstalledAppMap().keySet());
    }

    // Process name -> memory (bytes) of the running processes.
    public Map<String, Long> getRunningProcessSet() {
        Map<String, Long> map = new HashMap<String, Long>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                map.put(process.processName, UserTypeHelper.getMemorySizebyPid(context, process.pid));
            }
        }
        return map;
    }

    public boolean isInRunningProcessList(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInRunningService(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(200);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service != null && packageName.equals(service.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Apps that start on boot: type 0 user apps, type 1 system apps. headers holds the boot
     * action with the receivers ("package/class") that start on it, labels the actions.
     */
    public List<AppInfo4> getAutoStartList(int type) {
        PackageManager pm = context.getPackageManager();
        Map<String, AppInfo4> apps = new HashMap<String, AppInfo4>();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED),
                PackageManager.GET_DISABLED_COMPONENTS);
        for (ResolveInfo info : receivers) {
            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
            boolean system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (system != (type == 1)) {
                continue;
            }
            String pkg = info.activityInfo.packageName;
            AppInfo4 app = apps.get(pkg);
            if (app == null) {
                app = new AppInfo4();
                app.setPackageName(pkg);
                app.setPkgName(pkg);
                app.setName(String.valueOf(appInfo.loadLabel(pm)));
                app.setType(system ? AppInfo4.AppType.SYSTEM : AppInfo4.AppType.USER);
                app.headers = new HashMap<String, List<String>>();
                app.headers.put(Intent.ACTION_BOOT_COMPLETED, new ArrayList<String>());
                app.labels = new ArrayList<String>();
                app.labels.add(Intent.ACTION_BOOT_COMPLETED);
                apps.put(pkg, app);
            }
            app.headers.get(Intent.ACTION_BOOT_COMPLETED).add(pkg + "/" + info.activityInfo.name);
            // An app auto-starts while one of its boot receivers is enabled.
            int state = pm.getComponentEnabledSetting(new ComponentName(pkg, info.activityInfo.name));
            app.autoStart |= state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && info.activityInfo.enabled);
        }
        return new ArrayList<AppInfo4>(apps.values());
    }

    // Enables or disables the components through a root shell; false when the shell fails.
    public boolean exeRootSetAppAutoStartforBoost(CmdCallback callback, List<String> components,
                                                  String key, boolean disable) {
        if (components == null) {
            return false;
        }
        StringBuilder output = new StringBuilder();
        try {
            for (String component : components) {
                Process process = Runtime.getRuntime().exec(new String[]{"su", "-c",
                        "pm " + (disable ? "disable " : "enable ") + component});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
                reader.close();
                if (process.waitFor() != 0) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        if (callback != null) {
            callback.onCmdFinished(output.toString());
        }
        return true;
    }

    // Opens the partner battery app, or its store page when it is not installed.
    public void onPowerBattery(String from) {
        String pkg = "com.lionmobi.battery";
        if (isAppInstalled(context, pkg)) {
            openApp(context, pkg);
        } else {
            UserTypeHelper.clickShuffleAds(context, "market://details?id=" + pkg
                    + "&referrer=utm_source%3D" + context.getPackageName() + "%26utm_medium%3D" + from);
        }
    }

    // Today's cleaned bytes, reset on a new day.
    public void writeTodayCleannedSize(long size) {
        android.content.SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
        int today = DateUtils.getTodayDayInYear();
        long before = prefs.getInt("today_cleaned_day", -1) == today ? prefs.getLong("today_cleaned_size", 0L) : 0L;
        prefs.edit().putInt("today_cleaned_day", today).putLong("today_cleaned_size", before + size).apply();
    }

    public void addHistoryCleanSize(long size) {
        android.content.SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
        prefs.edit().putLong("history_cleaned_size", prefs.getLong("history_cleaned_size", 0L) + size).apply();
    }

    // Storage roots: the primary shared storage, then a removable card if mounted.
    public List<String> getSearchPathList() {
        List<String> roots = new ArrayList<String>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) {
            roots.add(primary.getAbsolutePath());
        }
        String removable = getRemovableRoot(context);
        if (removable != null && !roots.contains(removable)) {
            roots.add(removable);
        }
        return roots;
    }

    public List<String> getApkSearchPathList() {
        return getSearchPathList();
    }

    // The path below its storage root, e.g. "/Android/data/x" for "<root>/Android/data/x".
    public String getAppRootDirFromFullPath(List<String> roots, String fullPath) {
        if (roots != null && fullPath != null) {
            for (String root : roots) {
                if (fullPath.startsWith(root)) {
                    return fullPath.substring(root.length());
                }
            }
        }
        return fullPath;
    }

    public void setTotalAndUsedSize() {
        long total = 0;
        long used = 0;
        for (String root : getSearchPathList()) {
            try {
                StatFs statFs = new StatFs(root);
                total += statFs.getTotalBytes();
                used += statFs.getTotalBytes() - statFs.getAvailableBytes();
            } catch (Exception e) {
            }
        }
        totalSize = total;
        usedSize = used;
    }

    public long getExternalStorage() {
        String root = getRemovableRoot(context);
        return root == null ? 0L : getStorageSize(root);
    }

    public long getExternalStorageUsedSize() {
        String root = getRemovableRoot(context);
        if (root == null) {
            return 0L;
        }
        StatFs statFs = new StatFs(root);
        return statFs.getTotalBytes() - statFs.getAvailableBytes();
    }

    public String getExternalStorageString() {
        String root = getRemovableRoot(context);
        return root == null ? "Unknown" : getSizeString(getStorageSize(root));
    }

    public String getInternalStorageString() {
        return getSizeString(getStorageSize(Environment.getExternalStorageDirectory().getAbsolutePath()));
    }

    public String getSizeString(long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    public String getSizeStringMainPage(long bytes) {
        return FileSizeFormatter.formatSizewithUnit(bytes);
    }

    // Root of a mounted removable volume, from the app's own folders on each volume.
    private static String getRemovableRoot(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return null;
        }
        for (File dir : dirs) {
            if (dir == null || !Environment.isExternalStorageRemovable(dir)
                    || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            return index > 0 ? path.substring(0, index) : path;
        }
        return null;
    }

    // Draws the drawable into a bitmap, at its own size when width or height is 0.
    protected static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable && width <= 0 && height <= 0) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = width > 0 ? width : Math.max(drawable.getIntrinsicWidth(), 1);
        int h = height > 0 ? height : Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
