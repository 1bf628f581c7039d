/*
 * Measures the cache size of each installed app and reports the results through a Handler.
 * getSystemCache loads the map of package names to app names, sends message 3, then calls
 * getPacakgeCacheSize for each package. That method calls a hidden PackageManager method by
 * reflection and passes a CacheStatsObserver as the callback. Each callback adds apps with a
 * nonzero internal plus external cache to the shared cacheItems list and running totalSize,
 * sending message 0, and counts completions. It sends message 2 for progress, and when the count
 * reaches the map size it sends 1 with the final list and total, then 4.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.sytenia.powerclean2020.ApplicationEx;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheSizeScanner {

    /**
     * Shared with every observer this scanner creates; items are only appended, so it grows across
     * the whole scan and is handed whole to each ProCacheInfo.
     */
    private List<AppInfo4> cacheItems;
    private StorageInfo appHelper = null;

    private Handler handler;
    private PackageManager packageManager;
    private Context context;
    private Map<String, String> installedApps;
    private long packageCacheSize = 0;
    private long lastSize = 0;
    /**
     * Sum in bytes of internal plus external cache over all apps added to cacheItems so far.
     */
    private long totalSize = 0;
    /**
     * Callbacks finished so far, successful or not; compared with installedApps.size() to detect
     * the end of the scan.
     */
    private int completedCount = 0;
    private int requestCount = 0;

    class CacheStatsObserver extends IPackageStatsObserver.Stub {
        String packageName;
        String appName;
        private List<AppInfo4> cacheItems;

        public CacheStatsObserver(String packgeName, List<AppInfo4> cacheItems, String appName) {
            this.packageName = packgeName;
            this.cacheItems = cacheItems;
            this.appName = appName;
        }


        @SuppressLint("NewApi")
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            // Binder callbacks can arrive on different threads, so the shared counters and list
            // are updated under the scanner's monitor.
            synchronized (CacheSizeScanner.this) {
            try {
                lastSize = 0;
                packageCacheSize = pStats.cacheSize;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    packageCacheSize += pStats.externalCacheSize;
                    // Only apps with a nonzero combined cache are listed; e.g. 2,048,000 bytes
                    // internal and 512,000 external give an item whose codeSize is 2,560,000.
                    if ((pStats.cacheSize + pStats.externalCacheSize) > 0) {

                        AppInfo4 item = new AppInfo4();
                        item.name = DisplayUtils.getNameByPackage(context, packageName);
                        item.pkgName = packageName;
                        item.codeSize = pStats.cacheSize + pStats.externalCacheSize;

                        // Once any request has failed, found items are no longer added or
                        // reported; the return still runs the finally block, so the completion
                        // count advances.
                        if (hasError) {
                            return;
                        }
                        totalSize += pStats.cacheSize + pStats.externalCacheSize;
                        cacheItems.add(item);
                        ProCacheInfo proCacheInfo = new ProCacheInfo(cacheItems, totalSize);
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = proCacheInfo;
                        handler.sendMessage(msg);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
            } finally {
                // Runs for every callback, including failed and simulated ones; e.g. with 40 apps
                // the first 39 callbacks each send progress message 2 and the 40th sends 1 and
                // then 4.
                completedCount++;
                if (completedCount == installedApps.size()) {
                    ProCacheInfo proCacheInfo = new ProCacheInfo(cacheItems, totalSize);
                    Message msg3 = Message.obtain();
                    msg3.what = 1;
                    msg3.obj = proCacheInfo;
                    handler.sendMessage(msg3);

                    handler.sendEmptyMessage(4);

                } else {
                    //update progress
                    ProgressMessage progressMessage = new ProgressMessage(completedCount, installedApps.keySet().size(), appName);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = progressMessage;
                    handler.sendMessage(msg);
                }

            }
            }

        }
    }

    public CacheSizeScanner(Context c, Handler handler) {
        this.handler = handler;
        context = c;
        appHelper = new StorageInfo(context);
        cacheItems = new ArrayList<>();
        packageManager = context.getPackageManager();
        undeletableCaches = CacheCleaner.getUndeleteSystemCache();
    }


    private List<String> undeletableCaches;

    /**
     * The result arrives asynchronously in a new CacheStatsObserver; a null package name is
     * skipped without any callback.
     */
    protected void getPacakgeCacheSize(String packageName, String appName) {
        if (packageName != null) {
            try {

                // From API 24 the hidden method is getPackageSizeInfoAsUser, and from API 17 up to
                // 23 it is getPackageSizeInfo; both take the package, a user id and the observer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Class paramTypes[] = new Class[3];
                    paramTypes[0] = String.class;
                    paramTypes[1] = Integer.TYPE;
                    paramTypes[2] = IPackageStatsObserver.class;

                    Method getPackageSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfoAsUser", paramTypes);

                    if (getPackageSizeInfo != null) {
                        // The user id is the calling uid divided by Android's per-user uid range
                        // of 100000; e.g. uid 1010123 gives user 10.
                        getPackageSizeInfo.invoke(packageManager, packageName, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? (Integer) (android.os.Process.myUid() / 100000) : 0,
                                new CacheStatsObserver(packageName, cacheItems, appName));
                    }

                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Class paramTypes[] = new Class[3];
                    paramTypes[0] = String.class;
                    paramTypes[1] = Integer.TYPE;
                    paramTypes[2] = IPackageStatsObserver.class;

                    Method getPackageSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", paramTypes);

                    if (getPackageSizeInfo != null) {
                        getPackageSizeInfo.invoke(packageManager, packageName, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? (Integer) (android.os.Process.myUid() / 100000) : 0,
                                new CacheStatsObserver(packageName, cacheItems, appName));
                    }
                }
            } catch (Exception e) {
                // On a reflection failure a callback is simulated with empty stats so the
                // completion count still advances and the scan can finish.
                hasError = true;
                e.printStackTrace();
                new CacheStatsObserver(packageName, cacheItems, appName).onGetStatsCompleted(new PackageStats(packageName), false);
            }
        }
    }



    private boolean hasError = false;

    /**
     * The map from ApplicationEx is preferred, and StorageInfo's map is used only when that one is
     * null.
     */
    public void getSystemCache() {

        installedApps = ApplicationEx.getInstance().getInstallAppMap();
        if(installedApps == null) {
            installedApps = appHelper.getInstalledAppMap();
        }
        // Message 3 is sent before any request is made, so the receiver gets it ahead of every
        // result from this scan.
        Message msg1 = new Message();
        msg1.what = 3;
        handler.sendMessage(msg1);

        Set<String> packageNames = installedApps.keySet();
        List<String> keyList = new ArrayList<>(packageNames);
        requestCount = 0;
        for (int i = 0; i < keyList.size(); i++) {
            String packageName = keyList.get(i);
            getPacakgeCacheSize(packageName, installedApps.get(packageName));
        }

    }
}
