package unnamed;

import android.content.pm.ApplicationInfo;

import com.sytenia.powerclean2020.ApplicationEx;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** Packages of the installed system apps (preinstalled, updated or not). */
public class SystemAppsHelper {

    public static Collection<String> getSystemApps() {
        Set<String> packages = new HashSet<String>();
        for (ApplicationInfo info : ApplicationEx.getInstance().getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }
}
