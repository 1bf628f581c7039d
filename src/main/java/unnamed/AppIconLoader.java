package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.widget.ImageView;

import com.sytenia.powerclean2020.ApplicationEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * StorageInfo with the shared icon and image loader: images are made off the main thread, kept in
 * a memory cache and set on their ImageView unless the view was given another image meanwhile.
 */
public class AppIconLoader extends StorageInfo {
    public interface ImageLoadCallback {
        // Makes the bitmap for the path; bitmap is the default image.
        Bitmap run(String path, Bitmap bitmap);

        void onImageLoader(ImageView imageView, String path, Bitmap bitmap);
    }

    private interface BitmapSource {
        Bitmap load();
    }

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static AppIconLoader instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The image each view was last asked to show.
    private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public AppIconLoader(Context context) {
        super(context);
    }

    public static synchronized AppIconLoader getInstance() {
        if (instance == null) {
            instance = new AppIconLoader(ApplicationEx.getInstance().getApplicationContext());
        }
        return instance;
    }

    public void loadAppIcon(final String packageName, final int size, int defaultRes, ImageView imageView) {
        load("app:" + packageName + ":" + size, defaultRes, imageView, new BitmapSource() {
            public Bitmap load() {
                return loadImage(packageName, context, size, size);
            }
        });
    }

    public void loadApkIcon(final String apkPath, final int size, int defaultRes, ImageView imageView) {
        load("apk:" + apkPath + ":" + size, defaultRes, imageView, new BitmapSource() {
            public Bitmap load() {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
                if (info == null || info.applicationInfo == null) {
                    return null;
                }
                return toBitmap(DisplayUtils.getApkIcon(context, apkPath), size, size);
            }
        });
    }

    // An image file, e.g. an icon saved by saveImgToPng.
    public void loadFileImage(final String path, final int size, int defaultRes, ImageView imageView) {
        load("file:" + path + ":" + size, defaultRes, imageView, new BitmapSource() {
            public Bitmap load() {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, size, size, true);
            }
        });
    }

    // The callback makes the bitmap off the main thread and shows it.
    public void loadImage(final String path, int defaultRes, final ImageView imageView,
                          final ImageLoadCallback callback) {
        final String key = "cb:" + path;
        requests.put(imageView, key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            callback.onImageLoader(imageView, path, cached);
            return;
        }
        imageView.setImageResource(defaultRes);
        final Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), defaultRes);
        executor.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = callback.run(path, defaultBitmap);
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (key.equals(requests.get(imageView))) {
                            callback.onImageLoader(imageView, path, bitmap);
                        }
                    }
                });
            }
        });
    }

    // The app's icon at its own size; null when the package is unknown.
    public Bitmap loadImage(String packageName, Context context) {
        return loadImage(packageName, context, 0, 0);
    }

    // The app's icon scaled to width x height; null when the package is unknown.
    public Bitmap loadImage(String packageName, Context context, int width, int height) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            return toBitmap(icon, width, height);
        } catch (Exception e) {
            return null;
        }
    }

    // Keeps the app's icon as files/App-Icon/<package>, for showing it after an uninstall.
    public void saveImgToPng(Context context, Bitmap bitmap, String packageName) {
        File dir = new File(context.getFilesDir(), AppConstants.appIconDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(new File(dir, packageName));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
        }
    }

    // Copies the app's APK into the backup folder; returns its path or the error text.
    public String backupApp(String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            File source = new File(info.applicationInfo.sourceDir);
            File dir = new File(AppConstants.lionBackupDir);
            if (!dir.exists() && !dir.mkdirs()) {
                return "cannot create " + dir.getAbsolutePath();
            }
            if (new StatFs(dir.getAbsolutePath()).getAvailableBytes() < source.length()) {
                return "not enough space";
            }
            String label = String.valueOf(info.applicationInfo.loadLabel(pm)).replaceAll("[\\\\/:*?\"<>|]", "_");
            File target = new File(dir, label + "_" + info.versionName + ".apk");
            InputStream in = new FileInputStream(source);
            OutputStream out = null;
            try {
                out = new FileOutputStream(target);
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }

    public void unInstallApp(Fragment fragment, String packageName) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)), 0);
    }

    // Last launch time recorded in the usage statistics database, 0 when none.
    public long getAppLastLaunchTime(String packageName) {
        SQLiteDatabase db = StatsDatabaseHelper.getInstance(context).getReadableDatabase();
        String table = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "lion_prostats_high_version" : "lion_prostats";
        Cursor cursor = null;
        long time = 0;
        try {
            cursor = db.query(table, new String[]{"lastlaunchtime"}, "pkgname=?",
                    new String[]{packageName}, null, null, null);
            while (cursor.moveToNext()) {
                time = cursor.getLong(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return time;
    }

    public static boolean isOverThreeDaysFromLaunchday(long now, ApplicationEx app) {
        return isOverThreeDays(now, app.getGlobalSettingPreference(), "first_launch_time");
    }

    public static boolean isOverThreeDaysforUsagePermissionSetting(long now, ApplicationEx app) {
        return isOverThreeDays(now, app.getGlobalSettingPreference(), "usage_permission_first_settime");
    }

    private static boolean isOverThreeDays(long now, SharedPreferences prefs, String key) {
        long since = prefs.getLong(key, 0);
        return since > 0 && now - since >= 3 * DAY_MS;
    }

    // Sizes below Android O, through PackageManager.getPackageSizeInfo; fills the same fields as
    // AppInfoManager.setPacakgeSizeO. Waits up to two seconds for the answer.
    public static void setPacakgeSize(String packageName, final AppInfo4 info, PackageManager pm) {
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                    .invoke(pm, packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                            if (succeeded && stats != null) {
                                long size = stats.cacheSize + stats.dataSize + stats.codeSize;
                                info.codeSize = stats.cacheSize;
                                info.totalSize = stats.dataSize;
                                info.trashSize = stats.codeSize;
                                info.cacheSize = size;
                                info.setSize(size);
                                info.setAppDataSize(stats.dataSize);
                            }
                            latch.countDown();
                        }
                    });
            latch.await(2, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        info.setPackageName(packageName);
    }

    private void load(final String key, int defaultRes, final ImageView imageView, final BitmapSource source) {
        requests.put(imageView, key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(defaultRes);
        executor.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = source.load();
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (key.equals(requests.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
