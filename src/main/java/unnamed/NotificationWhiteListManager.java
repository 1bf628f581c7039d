/*
 * Builds the per-app notification selection and saves it as two comma-joined package lists.
 * startAppList runs a background thread that lists the installed packages. It skips system apps
 * outside the whitelist and ignored packages, and it marks an app checked when its package matches
 * the saved white list, or the built-in whitelist when none is saved. The thread hands its list to
 * a Handler, and saveSelection writes the checked packages to the white list and the rest to the
 * black list. A scanning flag, guarded by the instance lock, lets only one scan run at a time.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.sytenia.powerclean2020.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NotificationWhiteListManager
 * @Description: WhiteListとアプリケーション情報をロード
 */
public class NotificationWhiteListManager {
    /**
     * Stored in place of an empty list; see saveSelection.
     */
    private final String noNotificationText = "no_notification";
    /**
     * Message code for a finished scan, and the only value the handler acts on.
     */
    private final int emptyFlag = 0;
    private List<AppNotificationInfo> appList = new ArrayList<AppNotificationInfo>();
    private List<String> whiteList;
    private Context context;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first calls getInstance, and saveSelection runs on that thread.
     */
    private Handler handler = new WhiteListHandler();
    private static volatile NotificationWhiteListManager instance;
    private boolean scanning;

    /**
     * The whitelist joins the built-in quiet whitelist with the publisher package names and is
     * copied once, when the singleton is built.
     */
    private NotificationWhiteListManager(Context context) {
        this.context = context;
        this.scanning = false;
        whiteList = new ArrayList<>();
        whiteList.addAll(AppConstants.getQuietWhiteList());
        whiteList.addAll(ApplicationEx.publisherPackageNames);

    }

    class WhiteListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case emptyFlag:
                    saveSelection(msg);
                    break;
            }
        }
    }

    /**
     * Each run builds a fresh list of entries for the installed packages. A run that finds a scan
     * already in progress does nothing.
     */
    class AppListLoader extends Thread implements Runnable {

        private AppNotificationInfo appNotificationInfo;
        private List<AppNotificationInfo> list = new ArrayList<AppNotificationInfo>();

        @Override
        public void run() {
            super.run();
            if (tryStartScan()) {
                PackageManager pckMan = context.getPackageManager();
                List<PackageInfo> packageInfo = pckMan.getInstalledPackages(0);
                for (int i = 0; i < packageInfo.size(); i++) {
                    PackageInfo pInfo = packageInfo.get(i);
                    boolean isSystemApp = false;
                    // An app counts as system only when it is flagged system and has never been
                    // updated, so updated system apps pass through like user apps.
                    if (((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) && ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
                        isSystemApp = true;
                    }
                    String pckName = pInfo.packageName;
                    // System apps outside the whitelist, and any package on the ignore list, get
                    // no entry.
                    if ((isSystemApp && !whiteList.contains(pckName)) || AppConstants.getIgnoreNotificationList().contains(pckName)) {
                        continue;
                    }
                    String appName = pckMan.getApplicationLabel(pInfo.applicationInfo).toString();
                    appNotificationInfo = new AppNotificationInfo();
                    // The saved white list is read again for every package. The %%%% value
                    // returned when nothing is saved selects the built-in whitelist instead.
                    String pckListStr = QuietPrefs.getWhiteList(context);
                    if (pckListStr.contains("%%%%")) {
                        for (int j = 0; j < whiteList.size(); j++) {
                            // Matching is by substring, so an entry pkg.one also checks
                            // pkg.one.extra.
                            if (pckName.contains(whiteList.get(j))) {
                                appNotificationInfo.setIsCherk(true);
                                appNotificationInfo.setSorting(1);
                                break;
                            }
                        }
                    } else {
                        // Example: a saved value a.b,c.d, splits to [a.b, c.d], because split
                        // drops the trailing empty piece.
                        List<String> pckList = splitPackages(pckListStr);
                        for (int j = 0; j < pckList.size(); j++) {
                            if (pckName.contains(pckList.get(j))) {
                                appNotificationInfo.setIsCherk(true);
                                appNotificationInfo.setSorting(1);
                                break;
                            }
                        }
                    }
                    appNotificationInfo.setName(appName);
                    appNotificationInfo.setPackageName(pckName);
                    list.add(appNotificationInfo);
                }
                // The flag is cleared under the same lock as tryStartScan before the list is
                // posted, so a new scan may start once this one has produced its list.
                synchronized (NotificationWhiteListManager.this) {
                    scanning = false;
                }
                Message msg = new Message();
                msg.what = emptyFlag;
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }

        private List<String> splitPackages(String str) {
            List<String> result = new ArrayList<String>();
            String[] ret = str.split(",");
            for (int i = 0; i < ret.length; i++) {
                result.add(ret[i]);
            }
            return result;
        }

    }

    /**
     * A test-and-set on the instance lock: the first caller gets true and sets the flag, and later
     * callers get false until a scan clears it.
     */
    private synchronized boolean tryStartScan() {
        if (scanning) {
            return false;
        }
        scanning = true;
        return true;
    }

    /**
     * Writes each package name followed by a comma into the white list if checked, or into the
     * black list otherwise. Example: checked a and b give a,b,.
     */
    @SuppressWarnings("unchecked")
    private void saveSelection(Message msg) {
        try {
            List<AppNotificationInfo> temAppList = (List<AppNotificationInfo>) msg.obj;
            final StringBuilder whiteSb = new StringBuilder();
            final StringBuilder blackSb = new StringBuilder();
            for (int i = 0; i < temAppList.size(); i++) {
                if (temAppList.get(i).isCherk()) {
                    whiteSb.append(temAppList.get(i).getPackageName());
                    whiteSb.append(",");
                } else {
                    blackSb.append(temAppList.get(i).getPackageName());
                    blackSb.append(",");
                }
            }
            String whiteStr = whiteSb.toString();
            // An empty string is replaced because splitting it gives one empty entry, which every
            // package name contains, so the next scan would check every app.
            if (whiteStr.equals("")) {
                whiteStr = noNotificationText;
            }
            String blackStr = blackSb.toString();
            if (blackStr.equals("")) {
                blackStr = noNotificationText;
            }
            QuietPrefs.setWhiteList(context, whiteStr);
            QuietPrefs.setBlackList(context, blackStr);
        } catch (Exception e) {
        }
    }

    /**
     * Double-checked locking on the volatile field. The context from the first call is kept for
     * the singleton's life, and later contexts are ignored.
     */
    public static NotificationWhiteListManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationWhiteListManager.class) {
                if (instance == null) {
                    instance = new NotificationWhiteListManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each call starts a new thread, and tryStartScan turns away calls that overlap a running
     * scan.
     */
    public void startAppList() {
        new AppListLoader().start();
    }

}
