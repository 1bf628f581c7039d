package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the apps that can be locked: every launchable app but this one. Apps that hold private
 * content (messages, mail, photos, social apps, the system settings) are recommended: they come
 * first and are marked selected.
 */
public class AppListLoader {
    private final Context context;

    public interface LoadCallback {
        void onLoadFinish(List<AppInfo4> list);
    }

    public AppListLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Runs on the calling thread and hands the list to the callback on that thread. */
    public void getApplockAppList(LoadCallback callback) {
        PackageManager pm = context.getPackageManager();
        Set<String> recommended = getRecommendedPackages(pm);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Map<String, AppInfo4> apps = new LinkedHashMap<String, AppInfo4>();
        for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
            String pkg = ri.activityInfo.packageName;
            if (pkg.equals(context.getPackageName()) || apps.containsKey(pkg)) {
                continue;
            }
            try {
                ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
                AppInfo4 info = new AppInfo4();
                info.packageName = pkg;
                info.name = String.valueOf(ai.loadLabel(pm));
                info.proIcon = ai.loadIcon(pm);
                info.selected = recommended.contains(pkg) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && (ai.category == ApplicationInfo.CATEGORY_SOCIAL || ai.category == ApplicationInfo.CATEGORY_IMAGE));
                apps.put(pkg, info);
            } catch (PackageManager.NameNotFoundException e) {
                // removed meanwhile
            }
        }
        List<AppInfo4> list = new ArrayList<AppInfo4>(apps.values());
        Collections.sort(list, new Comparator<AppInfo4>() {
            @Override
            public int compare(AppInfo4 a, AppInfo4 b) {
                if (a.selected != b.selected) {
                    return a.selected ? -1 : 1;
                }
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        callback.onLoadFinish(list);
    }

    /** Packages that handle SMS, mail or the system settings. */
    private static Set<String> getRecommendedPackages(PackageManager pm) {
        Set<String> packages = new HashSet<String>();
        Intent[] privateContent = {
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")),
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
                new Intent(Settings.ACTION_SETTINGS)};
        for (Intent intent : privateContent) {
            for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
                packages.add(ri.activityInfo.packageName);
            }
        }
        return packages;
    }
}
