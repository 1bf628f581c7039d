package unnamed;

import android.content.Context;

import com.sytenia.powerclean2020.ApplicationEx;

import java.util.HashSet;
import java.util.Set;

public class IgnoreListUtil {

    /** A new set holding this app, which the lists never show. */
    public static Set<String> getIgnore_NoShow_Pkg() {
        Set<String> packages = new HashSet<String>();
        packages.add(ApplicationEx.getInstance().getPackageName());
        return packages;
    }

    /** A new set: the known system packages plus the enabled and known input methods. */
    public static Set<String> getIgnoreSysPkg(Context context) {
        Set<String> packages = new HashSet<String>(AppConstants.systemPackages);
        packages.addAll(AppConstants.inputMethodPackages);
        packages.addAll(LauncherUtil.getInputMethodPackages(context));
        return packages;
    }
}
