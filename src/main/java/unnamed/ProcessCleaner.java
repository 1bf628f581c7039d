package unnamed;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton from getInstance. It collects running packages not on the skip set, reports their
 * count and estimated memory, then asks the system to kill each one.
 */
public class ProcessCleaner {


    /**
     * Failures are only logged, so a package that cannot be killed does not stop the loop over the
     * rest.
     */
    private void killBackgroundProcess(ActivityManager mActivityManager, String pkgName) {
        try {
            mActivityManager.killBackgroundProcesses(pkgName);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Never ignores a service.
     *
     * @return always false.
     */
    @Deprecated
    private boolean isServiceIgnored(int flags) {
        return false;
    }

    private static Toast toast = null;

    public static ProcessCleaner getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, and class loading guarantees the
     * instance is created only once.
     */
    static class InstanceHolder {
        static ProcessCleaner instance = new ProcessCleaner();
    }


    /**
     * Synchronized because the single shared Toast is created lazily and reconfigured on every
     * call. A String is parsed as HTML; any other CharSequence is shown as given.
     */
    public static synchronized void showMemoryBoostToast(Context context,
                                                         CharSequence content) {
        if (toast == null) {
            // The Toast keeps the first caller's context and is reused by every later call.
            toast = new Toast(context);
        }
        if (content instanceof String) {
            content = Html.fromHtml((String) content);
        }
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.widget_boost_finish_info, new LinearLayout(
                context), false);
        TextView text = (TextView) view.findViewById(R.id.boost_finish_info);
        text.setText(content);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void killProgress(Context context, final CleanCallback callback) {
        Set<ProcessEntry> killedPkgs = new HashSet<ProcessEntry>();
        long killedSize = 0;
        try {
            // Copied so the additions below do not change the list kept by WhiteListManager.
            Set<String> whiteList = new HashSet<String>(WhiteListManager.getInstance(context).
                    getCurwhiteList());
            whiteList.addAll(Arrays.asList("system", "com.android.settings", "android.process.acore",
                    context.getPackageName()));
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            /*add top activity to skip kill queue*/
            try {
                // Throws when no task is returned. The catch then leaves the foreground package
                // off the skip set.
                String topActivity = mActivityManager.getRunningTasks(1).get(0).
                        topActivity.getPackageName();
                // A process name like "pkg:remote" is cut to "pkg" before it is matched against
                // package names.
                whiteList.add(topActivity.contains(":") ? topActivity.split(":")[0] : topActivity);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> mInputMethodProperties = inputManager.getEnabledInputMethodList();
            for (InputMethodInfo s : mInputMethodProperties) {
                whiteList.add(s.getPackageName());
            }

            List<RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
            List<RunningServiceInfo> serviceInfoList = mActivityManager.getRunningServices(Integer.MAX_VALUE);

            String tmp;
            if (null != appProcessList) {
                for (RunningAppProcessInfo appProcess : appProcessList) {
                    tmp = appProcess.processName;
                    if (tmp.contains(":")) {
                        tmp = tmp.split(":")[0];
                    }
                    if (!whiteList.contains(tmp)) {
                        killedPkgs.add(new ProcessEntry(appProcess.pid, tmp));
                    }
                }
            }
            for (RunningServiceInfo appProcess : serviceInfoList) {
                tmp = appProcess.service.getPackageName();
                if (tmp.contains(":")) {
                    tmp = tmp.split(":")[0];
                }
                if (!whiteList.contains(tmp) && !isServiceIgnored(appProcess.flags)) {
                    killedPkgs.add(new ProcessEntry(appProcess.pid, tmp));
                }
            }

            // Only entries with a real pid add to the estimate. The sum is read before anything is
            // killed.
            for (ProcessEntry p : killedPkgs) {
                if (p.pid != -1) {
                    try {

                        killedSize += UserTypeHelper.getMemorySizebyPid(context, p.pid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Statistics are reported before killing. If collection threw part way, the entries
        // gathered so far are still reported and killed.
        if (null != callback) {
            callback.onStatisticsFinish(killedPkgs.size(), killedSize);
        }

        killProgress(context, killedPkgs);

        if (null != callback) {
            // The second callback reports memory as read after the kill requests.
            callback.onKillFinish(UserTypeHelper.getTotalMemory(ApplicationEx.getInstance()), UserTypeHelper.getAvailMemory(context));
        }
    }

    public void killProgress(Context context, Collection<ProcessEntry> killedPkgs) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ProcessEntry ps : killedPkgs) {
            killBackgroundProcess(mActivityManager, ps.packageName);
        }
    }

    /**
     * Two entries are equal when they share a pid other than -1 or have the same package name.
     * hashCode is constant, so a HashSet compares each new entry against every stored one with
     * equals. This drops duplicates from the process and service lists at a linear cost per add.
     */
    public static class ProcessEntry {

        ProcessEntry(int id, String packageName) {
            if (null == packageName) {
                throw new IllegalArgumentException("packagename can not be null");
            }
            this.pid = id;
            // The ":suffix" is also stripped here, so callers may pass raw process names.
            this.packageName = packageName.contains(":") ? packageName.split(":")[0] : packageName;
        }

        int pid = -1;
        String packageName;

        @Override
        public boolean equals(Object o) {
            boolean res = false;
            if (null != o && o instanceof ProcessEntry) {
                ProcessEntry other = (ProcessEntry) o;
                res = (other.pid == pid && pid != -1) ? true : packageName.equals(other.packageName);
            }
            return res;
        }

        @Override
        public int hashCode() {
            return 1;
        }

        @Override
        public String toString() {
            return packageName;
        }
    }


    public interface CleanCallback {
        public void onStatisticsFinish(int killedCount, long savedMemory);

        public void onKillFinish(long totalMemory, long availableMemory);
    }

}
