/*
 * Runs as a long-lived started service that ties together the cleaner's background work. onCreate
 * registers home-key and package receivers, then uses several threads to build the installed-app
 * map, set up the manager singletons, load the cache-rule database and fill the static type sets.
 * Once the service is registered on EventBus, onStartCommand posts statistics events; their async
 * handlers wait 15 seconds and send a signed JSON form, recording success in preferences and on
 * the application object. An AppListEvent drives scanCache, which matches each app against
 * residual and cache rules and posts the sizes and paths it finds. onDestroy unregisters
 * everything and restarts the service unless the app is exiting.
 */
package com.sytenia.powerclean2020.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.UnLockBoostActivity;
import com.sytenia.powerclean2020.manager.AppInstallAndUninstallManager;
import com.sytenia.powerclean2020.manager.ToolsbarManager;
import com.lionmobi.util.DB_PW_Assistant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdvertisingIdHelper;
import unnamed.AdvertisingIdHelper.AdvertisingIdInfo;
import unnamed.AppIconLoader;
import unnamed.BatteryHelper;
import unnamed.CacheDatabase;
import unnamed.CacheDatabase.CacheRule;
import unnamed.CacheDatabase.ResidualEntry;
import unnamed.AppLockMonitor;
import unnamed.DeviceInfo;
import unnamed.NotificationReporter;
import unnamed.CacheCleaner;
import unnamed.DisplayUtils;
import unnamed.DateUtils;
import unnamed.TaskRunner;
import unnamed.ServerConfig;
import unnamed.SharedPrefsHelper;
import de.greenrobot.event.EventBus;
import unnamed.LockMonitor;
import unnamed.LockPrefs;
import unnamed.AppInfoManager;
import unnamed.AppUsageChecker;
import unnamed.BoostManager;
import unnamed.ProcessManager;
import unnamed.ChargeMonitor;
import unnamed.ChargeTracker;
import unnamed.ControlManager;
import unnamed.GameChecker;
import unnamed.ServiceBroadcastManager;
import unnamed.CacheDatabaseLoader;
import unnamed.JunkCleaner2;
import unnamed.LauncherUtil;
import unnamed.OldFileCleaner;
import unnamed.ScreenStateMonitor;
import unnamed.ChargeScreenManager;
import unnamed.BatteryTempMonitor;
import unnamed.TempChecker;
import unnamed.WhiteListManager;
import unnamed.TypedContent;
import unnamed.NotificationItem;
import unnamed.AppInfo4;
import unnamed.LockState;
import unnamed.BaseStatisticsEvent;
import unnamed.DailyResetEvent;
import unnamed.DailyUsedEvent;
import unnamed.DirUninstallInfo;
import unnamed.SizeEvent;
import unnamed.AppListEvent;
import unnamed.ModelsEvent;
import unnamed.NotificationsClearedEvent;
import unnamed.NotificationRemovedEvent;
import unnamed.NotifyListWrapper;
import unnamed.DaoFactory;
import unnamed.TypedContentDao;
import unnamed.NotificationDao;
import unnamed.SessionManager;
import unnamed.BoostWidgetManager;
import unnamed.WarningChecker;

public class lionmobiService extends Service {
    /**
     * Filled once per onCreate by the TaskRunner job from the DAO created with kind 2; it is
     * static, so other classes read it without a service reference.
     */
    public static List<TypedContent> itemList;
    /**
     * Each static set holds the content strings of the items whose type equals the digit in its
     * name. The sets are never cleared here, so entries from an earlier service instance stay in
     * them.
     */
    public static Set<String> type2Contents = new HashSet<String>();
    public static Set<String> type1Contents = new HashSet<String>();
    public static Set<String> type0Contents = new HashSet<String>();
    public static Set<String> type3Contents = new HashSet<String>();
    /**
     * Assigned on initThread, so it is null until that thread reaches it; onDestroy checks for
     * null before unregistering it.
     */
    public static BatteryTempMonitor tempMonitor;
    /**
     * Created only by scheduleTempCheck, that is, only when the stored app version differs from
     * the current one. It is cancelled by ScheduledCheckTask after six checks or in onDestroy.
     */
    Timer tempCheckTimer;
    /**
     * Built first in onCreate because scanCache, matchesIgnoreRule and scanForCacheByReg all
     * resolve search paths and installed packages through it.
     */
    AppIconLoader appDirHelper;
    SessionManager sessionManager;
    ControlManager scheduler;
    LockMonitor lockMonitor;
    BoostManager boostManager;
    ProcessManager processManager;
    LauncherUtil launcherUtil;
    WhiteListManager junkManager;
    TempChecker tempChecker;
    AppUsageChecker usageChecker;
    ToolsbarManager toolsbarManager;
    ScreenStateMonitor screenStateManager;
    /**
     * Assigned on dbInitThread, so it can be null for a short time after onCreate.
     * isDBLoadingFinished and loadCacheDb test for null, but getCacheDatabase dereferences it
     * directly and needs that thread to have run.
     */
    CacheDatabaseLoader cacheDbManager;
    JunkCleaner2 junkCleaner;
    AppInstallAndUninstallManager installManager;
    ChargeTracker chargeTracker;
    AppInfoManager appInfoManager;
    OldFileCleaner oldFileCleaner;
    ChargeMonitor chargingMonitor;
    ChargeScreenManager coverMonitor;
    ServiceBroadcastManager broadcastManager;
    GameChecker gameChecker;
    WarningChecker warningChecker;
    public boolean screenBoostActive = true;
    public boolean serviceStarted = false;
    /**
     * Replaced in onCreate with a CopyOnWriteArraySet, so matchesIgnoreRule can iterate it while
     * ignorePathRefresh adds entries from another thread.
     */
    Set<String> ignoreSet = null;
    /**
     * Set by the loader thread in onCreate and then kept current by PackageChangeReceiver, which
     * stores package name to application label.
     */
    Map<String, String> installAppMap = null;
    ApplicationEx app = null;
    /**
     * Becomes true only after installAppMap has been assigned; PackageChangeReceiver ignores every
     * broadcast until then, so it never touches a null map.
     */
    boolean installAppLoaded = false;

    Thread initThread = null;
    Thread dbInitThread = null;
    PackageChangeReceiver packageReceiver = null;

    HomeKeyReceiver homeKeyReceiver = null;

    boolean tempCheckEnabled = false;

    /**
     * Reset to 0 by scheduleTempCheck and incremented once per timer tick by ScheduledCheckTask.
     */
    int tempCheckCount = 0;

    /**
     * Returns the byte length for a plain file and passes directories to the native size helper by
     * path; a null file counts as 0 so callers can add the result without checks.
     */
    private long getPathSize(File f) {
        if (f == null) {
            return 0;
        }
        return f.isFile() ? f.length() : DB_PW_Assistant.getInstance().mgetpathsize(f.getPath());
    }

    /**
     * Unregisters from EventBus before startService. If the service is still alive, for example
     * after onLowMemory, startService reaches onStart, which registers again. If it is being
     * destroyed, the bus no longer holds the dead instance.
     */
    private void restartSelf() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        startService(new Intent(this, lionmobiService.class));
    }

    private void removeNotification(NotificationItem item) {
        // Locks on the shared pending list because NotificationMonitorService and the async event
        // handlers here use the same list.
        synchronized (NotificationMonitorService.pendingNotifications) {
            for (ListIterator<NotificationItem> lit = NotificationMonitorService.pendingNotifications.listIterator(); lit.hasNext(); ) {
                NotificationItem ni = lit.next();
                // Removes every entry with the same id whose package matches without regard to
                // case, not only the first. ListIterator.remove avoids a
                // ConcurrentModificationException while looping.
                if (ni.getPackageName().equalsIgnoreCase(item.getPackageName()) && ni.getId() == item.getId()) {
                    lit.remove();
                }
            }
        }

    }

    /**
     * Writes new_user 1 only when is_new_user is still true (it defaults to true), a first launch
     * time was recorded, and less than 86,400,000 ms have passed. For example, a launch 10 hours
     * ago gives 1; 25 hours ago, or no recorded time (0), gives 0.
     */
    private void putNewUserFlag(JSONObject object) throws JSONException {
        long firstLaunchTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("first_launch_time", 0);

        if (ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("is_new_user", true) && firstLaunchTime != 0 && System.currentTimeMillis() - firstLaunchTime < 1000 * 60 * 60 * 24) {
            object.put("new_user", 1);
        } else {

            object.put("new_user", 0);
        }
    }

    /**
     * Passing null patterns makes matchesIgnoreRule test only exact membership of the path in the
     * ignore set.
     */
    private boolean isPathIgnored(String dirPath, List<String> searchList) {
        return matchesIgnoreRule(dirPath, null, searchList);
    }

    /**
     * Refreshes ignoreSet on every call. With rules given, only a rule whose path carries the <<<
     * marker is used, as a regex with the marker removed. The path counts as ignored when that
     * regex finds a match in the app-root part of fullPath and also in at least one ignore entry.
     * Any exception, such as a bad regex, is printed and the result is false.
     */
    private boolean matchesIgnoreRule(String fullPath, List<CacheRule> patterns, List<String> searchList) {
        ignoreSet = getIgnoreSet();

        try {
            if (patterns == null) {
                if (ignoreSet != null && ignoreSet.contains(fullPath)) {
                    return true;
                }
            } else {
                if (TextUtils.isEmpty(fullPath))
                    return false;
                // Rules are written relative to an app's root directory, so the search-path prefix
                // is cut off before matching.
                String cuttedPath = appDirHelper.getAppRootDirFromFullPath(searchList, fullPath);

                for (CacheRule p : patterns) {
                    if (TextUtils.isEmpty(p.path) || p.path.indexOf("<<<") >= 0) {
                        Pattern pattern = Pattern.compile(p.path.replace("<<<", ""));
                        if (pattern.matcher(cuttedPath).find()) {
                            for (String s : ignoreSet) {
                                if (pattern.matcher(s).find()) {
                                    return true;
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Looks in the map's values, not its keys, so the name is compared with the stored application
     * labels; the comparison is case-sensitive.
     */
    private boolean isInstalledPackage(String pkgName, Map<String, String> installAppMap) {
        if (installAppMap == null || TextUtils.isEmpty(pkgName))
            return false;
        return installAppMap.containsValue(pkgName);
    }

    /**
     * A value with "+" lists several package names. For "com.a+ com.b", the parts "com.a" and "
     * com.b" are trimmed and tested one by one, and either one matching gives true. A single name
     * is matched exactly, without trimming. Null contents or an empty name gives false.
     */
    private boolean containsPackage(String toCheck, Set<String> contents) {
        if (contents != null) {
            if (!TextUtils.isEmpty(toCheck) && toCheck.indexOf("+") != -1) {
                String[] temp = toCheck.split("\\+");
                if (temp != null) {
                    for (String s : temp) {
                        if (!TextUtils.isEmpty(s) && contents.contains(s.trim()))
                            return true;
                    }
                }
            } else {
                if (!TextUtils.isEmpty(toCheck) && contents.contains(toCheck))
                    return true;
            }
        }
        return false;
    }


    /**
     * Runs on an EventBus async thread, because it makes a blocking HTTP call. The posting flag is
     * cleared at the end whether the request succeeded or failed, so a later DailyResetEvent can
     * try again.
     */
    private void postMainStatistics() {
        JSONObject object = new JSONObject();
        // The device's ANDROID_ID goes into the report as "aid".
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            object.put("aid", android_id);
            SharedPreferences settingsPreference = ((ApplicationEx) getApplication()).getGlobalSettingPreference();
            object.put("ch", AppIconLoader.getChannel(ApplicationEx.getInstance().getApplicationContext()));
            object.put("sub_ch", settingsPreference.getString("sub_ch", ""));
            String referrer = settingsPreference.getString("referrer", "");
            // The referrer is sent only while it is non-empty; it is cleared after a successful
            // post, so it goes out until the server acknowledges it.
            if (!"".equals(referrer))
                object.put("referrer", referrer);

            try {
                // If limit-ad-tracking is on, gaid is sent empty and ad_tracking false. If the
                // lookup throws, for example with no advertising-ID provider, the same values are
                // sent.
                AdvertisingIdInfo pinfo = AdvertisingIdHelper.getAdvertisingIdInfo(getBaseContext());
                boolean track = pinfo.isLimitAdTrackingEnabled();
                object.put("gaid", track ? "" : pinfo.getId());
                object.put("ad_tracking", !track);
            } catch (Exception e) {
                object.put("gaid", "");
                object.put("ad_tracking", false);
            }


            object.put("type", "aid_sig");
            object.put("client", 1);
            try {
                // If the app's own package info cannot be found, "ver" is left out and the rest of
                // the report is still sent.
                object.put("ver", getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            putNewUserFlag(object);
            object.put("model", DeviceInfo.getDeviceModel());
            object.put("osver", DeviceInfo.getOSVersion());

            HttpPost httpPost = new HttpPost("http://analysis.cleaner-stats.example/api.php");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("data", object.toString()));
            // The signature is an MD5 of fixed text wrapped around the exact JSON string sent as
            // "data". The object must not change between the two toString calls, or the signature
            // will not match the data.
            String signature = DisplayUtils.MD5Encode("SIG_SALT_PREFIX" + object.toString() + "SIG_SALT_SUFFIX");
            params.add(new BasicNameValuePair("sig", signature));

            // A new client is created for each report, and its connection manager is shut down in
            // finally so no connections stay open after the call.
            HttpClient httpClient = new DefaultHttpClient();
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String str = EntityUtils.toString(httpResponse.getEntity());
                    // Only a 200 response whose body is exactly "0" counts as success. Anything
                    // else leaves the main post status false, so the next onStartCommand posts
                    // another DailyResetEvent.
                    if (str.equals("0")) {
                        // Each setting is written with its own synchronous commit. used_day
                        // records today's day of the year.
                        settingsPreference.edit().putInt("used_day", DateUtils.getTodayDayInYear()).commit();
                        settingsPreference.edit().putString("referrer", "").commit();
                        settingsPreference.edit().putBoolean("is_new_user", false).commit();

                        app.setMainPostStatus(true);
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every path, including caught exceptions, so the flag set in
        // onEventAsync(DailyResetEvent) is always released.
        app.setPostingData(false);

    }

    /**
     * Returns true when some residual root for which CacheCleaner.isChildDir(dirPath, root) holds
     * has an entry whose package, or one of its "+" separated packages, is in pkgNameSet.
     * scanCache uses this to keep directories tied to installed apps. Errors are printed and give
     * false.
     */
    private boolean isChildOfPackageSet(String dirPath, Set<String> pkgNameSet) {
        try {
            Set<String> keys = getCacheDatabase().getResidualMap().keySet();
            for (String rootPathString : keys) {
                if (CacheCleaner.isChildDir(dirPath, rootPathString)) {
                    List<ResidualEntry> list = getCacheDatabase().getResidualMap().get(rootPathString);
                    for (ResidualEntry et : list) {
                        if (containsPackage(et.packageName, pkgNameSet)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Works like postMainStatistics, but sends type aid_sig_base, adds the CPU name and a "from"
     * value, and has no new-user flag. On success it records only used_day_base and does not clear
     * the referrer.
     */
    private void postBaseStatistics() {
        JSONObject object = new JSONObject();
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            object.put("aid", android_id);
            ApplicationEx application = (ApplicationEx) getApplication();
            SharedPreferences settingsPreference = application.getGlobalSettingPreference();
            String ch = AppIconLoader.getChannel(application.getApplicationContext());
            object.put("ch", ch);
            object.put("sub_ch", settingsPreference.getString("sub_ch", ""));

            // "from" is fixed the first time: the stored value if there is one, otherwise the
            // channel, otherwise "empty". It is saved, so later reports keep the first value even
            // if the channel changes.
            String from = settingsPreference.getString("from", "");
            if (TextUtils.isEmpty(from)) {
                if (TextUtils.isEmpty(ch)) {
                    from = "empty";
                } else {
                    from = ch;
                }
                settingsPreference.edit().putString("from", from).commit();
            }
            object.put("from", from);

            String referrer = settingsPreference.getString("referrer", "");
            if (!"".equals(referrer))
                object.put("referrer", referrer);

            try {
                AdvertisingIdInfo pinfo = AdvertisingIdHelper.getAdvertisingIdInfo(getBaseContext());
                boolean track = pinfo.isLimitAdTrackingEnabled();
                object.put("gaid", track ? "" : pinfo.getId());
                object.put("ad_tracking", !track);
            } catch (Exception e) {
                object.put("gaid", "");
                object.put("ad_tracking", false);
            }

            object.put("type", "aid_sig_base");
            object.put("client", 1);
            try {
                object.put("ver", getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            object.put("model", DeviceInfo.getDeviceModel());

            object.put("cpu", DeviceInfo.getCpuName());

            object.put("osver", DeviceInfo.getOSVersion());

            HttpPost httpPost = new HttpPost("http://analysis.cleaner-stats.example/api.php");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("data", object.toString()));
            String signature = DisplayUtils.MD5Encode("SIG_SALT_PREFIX" + object.toString() + "SIG_SALT_SUFFIX");
            params.add(new BasicNameValuePair("sig", signature));

            HttpClient httpClient = new DefaultHttpClient();
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String str = EntityUtils.toString(httpResponse.getEntity());
                    if (str.equals("0")) {
                        // Success stores today's day of the year under used_day_base and sets the
                        // base post status, which stops onStartCommand from posting more
                        // BaseStatisticsEvents.
                        settingsPreference.edit().putInt("used_day_base", DateUtils.getTodayDayInYear()).commit();
                        app.setBasePostStatus(true);
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always clears the base posting flag, so a failed attempt does not block the next
        // BaseStatisticsEvent.
        app.setBasePostingData(false);
    }

    /**
     * The first tick is after 1 s and then every 2 s. Counts 1 to 6 fall at 1, 3, 5, 7, 9 and 11 s
     * and each runs a temperature check. The tick at 13 s makes the count 7 and cancels the timer.
     */
    private void scheduleTempCheck() {
        tempCheckCount = 0;
        tempCheckTimer = new Timer();
        tempCheckTimer.schedule(new ScheduledCheckTask(), 1000, 2000);
    }

    /**
     * Opens the boost screen only when at least the server-set interval has passed since
     * auto_clean_last_time and today's count is below the server cap. With cap 3, a stored count
     * of 2 launches and 3 does not. This method reads auto_clean_times and auto_clean_last_time
     * but never writes them.
     */
    private void triggerAutoClean() {
        long currentTime = System.currentTimeMillis();
        int caplimit = ServerConfig.getInstance().getAutoCleanOpenTime();
        long auto_clean_open_time_limit = ServerConfig.getInstance().getLastOpenAutoCleanInterval();
        int oldday = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("day", -1);
        int newday = DateUtils.getTodayDayInYear1();
        int num = 0;
        // On a new day of the year, or the first run when the stored day is -1, only the day is
        // saved and the count is treated as 0, which resets the daily limit.
        if (newday != oldday) {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("day", newday).commit();
        } else {
            num = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("auto_clean_times", 0);
        }
        long lastAutoCleanTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("auto_clean_last_time", 0);
        if ((currentTime - lastAutoCleanTime >= auto_clean_open_time_limit) && num < caplimit) {
            // new Handler() binds to the calling thread's looper; HomeKeyReceiver calls this from
            // onReceive, so the launch runs on the main thread about 1 s after the home press.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent auto_clean_intent = new Intent(lionmobiService.this, UnLockBoostActivity.class);
                    auto_clean_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    auto_clean_intent.putExtra("clickHomeKey", true);
                    auto_clean_intent.putExtra("clickType", 1);
                    // The activity is started through a PendingIntent with FLAG_ACTIVITY_NEW_TASK,
                    // which it needs because a service has no task of its own.
                    PendingIntent pi = PendingIntent.getActivity(lionmobiService.this, 0, auto_clean_intent, 0);
                    try {
                        pi.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    public CacheDatabase getCacheDatabase() {
        return cacheDbManager.getCacheDatabase();
    }

    /**
     * Each call rebuilds the set through ignorePathRefresh, so it has side effects and returns the
     * shared field itself, not a copy.
     */
    public Set<String> getIgnoreSet() {
        return ignorePathRefresh();
    }


    public Map<String, String> getInstallAppMap() {
        return installAppMap;
    }

    public Set<String> getUnIgnoreUserPkgfromManager() {
        return junkManager.getUnIgnoreUserPkgSet();
    }


    /**
     * Clears the set only while the application's last scan time is 0, then adds every whitelist
     * entry. Otherwise entries build up across calls, and the set does not shrink when the
     * whitelist does.
     */
    public Set<String> ignorePathRefresh() {
        List<String> removeSet = new ArrayList<String>();
        List<String> patch = junkManager.getJunkPatchWhiteList();
        if ((((ApplicationEx) getApplication()).getLastScanTime()) == 0 && ignoreSet != null) {
            ignoreSet.clear();
        }
        for (String i : patch) {
            ignoreSet.add(i);
        }
        return ignoreSet;
    }


    /**
     * Each of these state getters returns a fixed default until its manager exists: not charging,
     * cover open, database not loaded, screen on, and screen locked while charging (true).
     */
    public boolean isCharging() {
        return chargingMonitor != null ? chargingMonitor.isCharging() : false;
    }

    public boolean isCoverOpen() {
        return coverMonitor != null ? coverMonitor.isCoverOpen() : true;
    }

    public boolean isDBLoadingFinished() {
        return cacheDbManager == null ? false : cacheDbManager.isDBLoadingFinished();
    }

    public boolean isInstallAppLoadFinish() {
        return installAppLoaded;
    }

    public boolean isScreenOff() {
        return screenStateManager != null ? screenStateManager.isScreenOff() : false;
    }

    public boolean isScreenOnCharging() {
        return coverMonitor != null ? coverMonitor.isScreenLocked() : true;
    }

    /**
     * Does nothing until dbInitThread has created the loader.
     */
    public void loadCacheDb() {
        if (cacheDbManager != null)
            cacheDbManager.reloadCacheDb();
    }

    /**
     * Returning null makes the service start-only; clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters here. appDirHelper and the receivers come first, app is set before any thread
     * reads it, and ignoreSet is created before the rule matching that depends on it. The slow
     * work is split over several threads, so any field set on them may still be null when other
     * code runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appDirHelper = new AppIconLoader(this);
        packageReceiver = new PackageChangeReceiver();
        homeKeyReceiver = new HomeKeyReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast with reason "homekey" when the user presses
        // Home; HomeKeyReceiver reacts only to that reason.
        IntentFilter hkFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, hkFilter);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme or it
        // matches nothing.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        app = (ApplicationEx) getApplication();
        app.setServiceRunning(true);

        ignoreSet = new CopyOnWriteArraySet<String>();
        installAppLoaded = false;
        // Uses its own AppIconLoader instance rather than the field, and sets installAppLoaded
        // only after the synchronized map is assigned.
        new Thread(new Runnable() {

            @Override
            public void run() {
                installAppLoaded = false;
                AppIconLoader appDirHelper = new AppIconLoader(lionmobiService.this);
                installAppMap = Collections.synchronizedMap(appDirHelper.getInstalledAppMap());
                installAppLoaded = true;

            }
        }).start();

        // Builds the manager singletons, each given this service. Anything that reads these fields
        // must allow for them being null until this thread finishes.
        initThread = new Thread(new Runnable() {

            @Override
            public void run() {
                junkManager = WhiteListManager.getInstance(lionmobiService.this);
                junkManager.Register();
                junkCleaner = JunkCleaner2.initInstance(lionmobiService.this);
                oldFileCleaner = OldFileCleaner.initInstance(lionmobiService.this);
                appInfoManager = AppInfoManager.initInstance(lionmobiService.this);
                boostManager = BoostManager.getInstance(lionmobiService.this);
                boostManager.Register();
                processManager = ProcessManager.initInstance(lionmobiService.this);
                usageChecker = AppUsageChecker.initInstance(lionmobiService.this);
                tempChecker = TempChecker.initInstance(lionmobiService.this);
                sessionManager = SessionManager.getInstance(lionmobiService.this);
                tempMonitor = BatteryTempMonitor.initInstance(lionmobiService.this);
                screenStateManager = ScreenStateMonitor.initInstance(lionmobiService.this);
                chargeTracker = ChargeTracker.getInstance(lionmobiService.this);
                chargeTracker.Register();
                launcherUtil = LauncherUtil.getInstance(lionmobiService.this);
                launcherUtil.register();
                chargingMonitor = ChargeMonitor.initInstance(lionmobiService.this);
                broadcastManager = ServiceBroadcastManager.initInstance(lionmobiService.this);
                gameChecker = GameChecker.initInstance(lionmobiService.this);
                lockMonitor = LockMonitor.initInstance(lionmobiService.this);
                try {
                    // The stored version defaults to 0, so both a first install and an upgrade
                    // start the temperature checks once, and then the current version is saved.
                    int lastVersion = app.getGlobalSettingPreference().getInt("powerclean_last_version", 0);
                    int currentVersion = NotificationReporter.pkgVersion(lionmobiService.this);
                    if (currentVersion != lastVersion) {
                        scheduleTempCheck();
                        SharedPreferences.Editor editor = app.getGlobalSettingPreference().edit();
                        editor.putInt("powerclean_last_version", currentVersion);
                        editor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        initThread.start();
        // These two managers are created on the calling thread, so they exist before onCreate
        // returns.
        coverMonitor = ChargeScreenManager.initInstance(this);
        scheduler = ControlManager.getInstance(ApplicationEx.getInstance().getApplicationContext());

        // Loads the cache-rule database off the main thread; getCacheDatabase needs this to have
        // finished.
        dbInitThread = new Thread(new Runnable() {

            @Override
            public void run() {
                cacheDbManager = CacheDatabaseLoader.initInstance(lionmobiService.this);
                installManager = AppInstallAndUninstallManager.initInstance(lionmobiService.this);
            }
        });
        dbInitThread.start();

        toolsbarManager = ToolsbarManager.initInstance(lionmobiService.this);
        warningChecker = WarningChecker.initInstance(this);

        // The isRegistered check matters because onStart and restartSelf also register and
        // unregister this instance.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);


        BoostWidgetManager.getInstance(this).onCreate(this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (app == null) {
                        // Whether boost_charging existed is read before setDefaultValues runs.
                        // readAgain false applies the XML defaults only once per app. If the key
                        // was absent, the smart-lock status is written back with its current
                        // value. The two branches differ only in where the preferences come from.
                        boolean chargingboost_set = ((ApplicationEx) getApplication()).getGlobalSettingPreference().contains("boost_charging");
                        PreferenceManager.setDefaultValues(lionmobiService.this, "com.sytenia.powerclean2020_preferences", Context.MODE_PRIVATE, R.xml.main_setting_preference, false);
                        if (!chargingboost_set) {
                            BatteryHelper.setSmartLockStatusValue(BatteryHelper.getSmartLockStatusValue());
                        }
                    } else {
                        boolean chargingboost_set = app.getGlobalSettingPreference().contains("boost_charging");
                        PreferenceManager.setDefaultValues(lionmobiService.this, "com.sytenia.powerclean2020_preferences", Context.MODE_PRIVATE, R.xml.main_setting_preference, false);
                        if (!chargingboost_set) {
                            BatteryHelper.setSmartLockStatusValue(BatteryHelper.getSmartLockStatusValue());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

        // The torch flag is reset to off each time the service is created.
        SharedPrefsHelper.putToNew(ApplicationEx.getInstance().getApplicationContext(), "is_torch_on", false);

        TaskRunner.run(new Runnable() {

            @Override
            public void run() {
                // Item types outside 0 to 3 are skipped. Because the sets are static and never
                // cleared, a re-created service only adds to them.
                itemList = ((TypedContentDao) DaoFactory.getInstance().createItemDao(2)).findAllItems();
                for (TypedContent item : itemList) {
                    if (item.getType() == 0) {
                        type0Contents.add(item.getContent());
                    } else if (item.getType() == 1) {
                        type1Contents.add(item.getContent());
                    } else if (item.getType() == 2) {
                        type2Contents.add(item.getContent());
                    } else if (item.getType() == 3) {
                        type3Contents.add(item.getContent());
                    }
                }
            }

        });


        SharedPreferences preferences = app.getMonitorPreference();

        // manual_exit_app defaults to true. The first creation clears it, and each later creation
        // while it is still false sets last_charge_of_monitor.
        if (preferences.getBoolean("manual_exit_app", true)) {
            preferences.edit().putBoolean("manual_exit_app", false).apply();
        } else {
            preferences.edit().putBoolean("last_charge_of_monitor", true).apply();
        }


        if (ServerConfig.getInstance().openMixAd.get())
            ServerConfig.getInstance().tryFetchServerConfig();

        // The app-lock timer starts only when at least one app is locked; onStartCommand also
        // stops it when none are.
        Set<String> locks = LockPrefs.getLockedApps(getApplicationContext());
        if (locks.size() > 0)
            AppLockMonitor.startTimer();

    }

    /**
     * Each manager is unregistered only if it was created, since initThread or dbInitThread may
     * not have reached it before destruction.
     */
    @Override
    public void onDestroy() {
        if (app != null)
            app.setServiceRunning(false);
        if (tempChecker != null)
            tempChecker.unregister();

        if (usageChecker != null)
            usageChecker.unregister();
        if (tempMonitor != null)
            tempMonitor.unregister();

        if (toolsbarManager != null)
            toolsbarManager.unregister();

        if (screenStateManager != null)
            screenStateManager.unregister();

        if (launcherUtil != null)
            launcherUtil.unregister();
        if (boostManager != null)
            boostManager.unRegister();
        if (processManager != null)
            processManager.unregister();
        if (junkManager != null)
            junkManager.unRegister();
        if (cacheDbManager != null)
            cacheDbManager.unregister();
        if (junkCleaner != null)
            junkCleaner.unregister();

        if (installManager != null)
            installManager.unregister();
        if (chargeTracker != null)
            chargeTracker.UnRegister();

        if (appInfoManager != null)
            appInfoManager.unregister();

        if (chargingMonitor != null)
            chargingMonitor.unregister();

        if (coverMonitor != null)
            coverMonitor.unregister();

        if (broadcastManager != null)
            broadcastManager.unregister();

        if (sessionManager != null)
            sessionManager.unregister();

        if (scheduler != null)
            scheduler.unregister();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (oldFileCleaner != null)
            oldFileCleaner.unregister();

        if (lockMonitor != null)
            lockMonitor.unregister();

        if (warningChecker != null)
            warningChecker.unregister();

        stopForeground(true);
        // unregisterReceiver throws if a receiver is not registered, so both calls are wrapped and
        // the error is only printed.
        try {
            if (packageReceiver != null)
                unregisterReceiver(packageReceiver);
            if (homeKeyReceiver != null)
                unregisterReceiver(homeKeyReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        BoostWidgetManager.getInstance(this).onDestroy();

        super.onDestroy();

        // Unless the application is marked as exiting, the service starts itself again right after
        // super.onDestroy, so it keeps running in the background.
        if (!ApplicationEx.isExitingApp)
            restartSelf();
        try {
            // The temperature timer is cancelled last and any error is ignored, so a restart
            // already requested is not blocked.
            if (tempCheckTimer != null)
                tempCheckTimer.cancel();
        } catch (Exception e) {
        }

    }


    /**
     * Runs on an EventBus background thread. The synchronized check-and-set lets only one of
     * several simultaneous events post; the rest return at once. postBaseStatistics clears the
     * flag when done.
     */
    public void onEventAsync(BaseStatisticsEvent event) {
        synchronized (this) {
            if (app.isBasePostingData())
                return;
            app.setBasePostStatus(false);
            app.setBasePostingData(true);
        }
        // Waits 15 seconds before sending; this blocks only the EventBus background thread, not
        // the main thread.
        SystemClock.sleep(15 * 1000);
        postBaseStatistics();
    }

    public void onEventAsync(DailyResetEvent event) {
        // DailyUsedEvent is posted first, even when a report is already in progress and this event
        // returns early.
        EventBus.getDefault().post(new DailyUsedEvent());
        synchronized (this) {
            if (app.isPostingData())
                return;
            app.setMainPostStatus(false);
            app.setPostingData(true);
        }
        SystemClock.sleep(15 * 1000);
        postMainStatistics();
    }

    /**
     * Scanning touches the file system and rule regexes, so it runs on the async thread, one call
     * per AppListEvent.
     */
    public void onEventAsync(AppListEvent event) {
        scanCache(event.getList());
    }

    public void onEventAsync(NotificationsClearedEvent event) {
        // Clears the in-memory list and the stored notifications under the same lock, then posts
        // the list, now empty, with the flag false.
        synchronized (NotificationMonitorService.pendingNotifications) {
            NotificationMonitorService.pendingNotifications.clear();
            ((NotificationDao) DaoFactory.getInstance().createItemDao(1)).deleteAll();
            EventBus.getDefault().post(new ModelsEvent(false, NotificationMonitorService.pendingNotifications));
        }
    }

    /**
     * The flag in the posted ModelsEvent is true only when the quiet list still has entries. An
     * empty list posts false even if no item was removed.
     */
    public void onEventAsync(NotificationRemovedEvent event) {
        NotificationItem item = event.getItem();
        if (item != null) {
            removeNotification(item);
            NotificationDao dao = (NotificationDao) DaoFactory.getInstance().createItemDao(1);
            dao.deleteItem(item);

        }
        if (event.getQuietNotisList().size() == 0) {
            EventBus.getDefault().post(new ModelsEvent(false, event.getQuietNotisList()));
        } else {
            EventBus.getDefault().post(new ModelsEvent(true, event.getQuietNotisList()));

        }

    }


    /**
     * Replaces all stored notifications with the given list; a null or empty list leaves storage
     * empty, and items with no package name are skipped.
     */
    public void onEventAsync(NotifyListWrapper event) {
        NotificationDao dao = (NotificationDao) DaoFactory.getInstance().createItemDao(1);
        dao.deleteAll();
        List<NotificationItem> notifylist = event.getNotifylist();
        if (notifylist != null && notifylist.size() > 0) {
            for (NotificationItem item : notifylist) {
                if (item.getPackageName() != null)
                    dao.saveItem(item);
            }
        }
    }

    /**
     * Runs on the main thread and starts or stops the app-lock timer as the event requests.
     */
    public void onEventMainThread(LockState state) {
        if (state.isStopLock()) {
            AppLockMonitor.stopTimer();
        } else {
            AppLockMonitor.startTimer();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The service keeps running, so startService leads to onStartCommand and onStart, which
        // registers again after restartSelf unregistered.
        restartSelf();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // This registration undoes the unregister in restartSelf when the service restarts itself.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // app is read again here because onStartCommand can run on a re-created instance before
        // other code has used it.
        app = (ApplicationEx) this.getApplication();
        // Each start retries any report not yet acknowledged; the posting flags in the handlers
        // stop duplicate sends.
        if (!app.isBasePostSuccess()) {
            EventBus.getDefault().post(new BaseStatisticsEvent());
        }
        if (!app.isMainPostSuccess())
            EventBus.getDefault().post(new DailyResetEvent());

        Set<String> locks = LockPrefs.getLockedApps(getApplicationContext());
        if (locks.size() > 0)
            AppLockMonitor.startTimer();
        else
            AppLockMonitor.stopTimer();

        // The base implementation calls onStart, which registers with EventBus again, and returns
        // a sticky start mode, so the system recreates the service after killing it.
        return super.onStartCommand(intent, 1, startId);
    }


    /**
     * For each app, gathers candidate leftover directories and their sizes from the residual map,
     * then from the package's cache rules. It posts a SizeEvent for every app, even with size 0,
     * and a DirUninstallInfo only when at least one path was found. It requires the cache database
     * to be loaded.
     */
    public void scanCache(List<AppInfo4> sList) {
        for (AppInfo4 appib : sList) {
            List<String> searchPaths;
            List<String> pathList = new ArrayList<String>();
            Map<String, List<ResidualEntry>> residualMap;
            long size = 0;
            String packageName = appib.getPkgName();


            residualMap = getCacheDatabase().getResidualMap();
            searchPaths = appDirHelper.getSearchPathList();
            Set<String> pkgNameOfInstalledApp = appDirHelper.getPkgNameOfInstalledApp();
            Map<String, String> installedAppList = appDirHelper.getInstalledAppMap();


            for (String rootPathString : residualMap.keySet()) {
                try {
                    if (!TextUtils.isEmpty(rootPathString)) {
                        rootPathString = rootPathString.trim();
                        if (residualMap.get(rootPathString) == null)
                            continue;
                        // A key with two or more >>> markers is a package-name regex. Everything
                        // from the first marker on, with the markers removed, is the regex. On a
                        // match the path is searchPath/ + prefix + packageName. For example,
                        // "data/>>>^com\.x>>>" and package com.x.y give searchPath/data/com.x.y.
                        if (rootPathString.indexOf(">>>") != -1
                                && rootPathString.indexOf(">>>") != rootPathString.lastIndexOf(">>>")) {// >>>
                            String reg = rootPathString.substring(rootPathString.indexOf(">>>"));
                            reg = reg.replace(">>>", "");
                            Pattern p = Pattern.compile(reg);
                            if (p.matcher(packageName).find()) {
                                String firstPart = rootPathString.substring(0, rootPathString.indexOf(">>>"));
                                for (String searchPath : searchPaths) {
                                    String fullpathTemp = searchPath + File.separator + firstPart + packageName;
                                    File fileTmp = new File(fullpathTemp);
                                    if (fileTmp.exists()) {
                                        pathList.add(fullpathTemp);
                                        size += getPathSize(fileTmp);
                                    }
                                }
                            }
                        } else if (rootPathString.indexOf("<<<") != -1) { // <<<
                            for (ResidualEntry et : residualMap.get(rootPathString)) {
                                if (et.packageName.toLowerCase().equals(packageName)) {
                                    String firstPath = rootPathString.substring(0, rootPathString.indexOf("/<<<"));
                                    String secondPath = rootPathString.substring(rootPathString.indexOf("<<<"));
                                    secondPath = secondPath.replace("<<<", "");
                                    for (String searchPath : searchPaths) {
                                        Pattern p;
                                        final String firstPathTemp = searchPath + File.separator + firstPath;
                                        File first = new File(searchPath + File.separator + firstPath);
                                        File[] realFiles = first.listFiles();
                                        // A missing or unreadable fixed directory gives null from
                                        // listFiles, and that search path is skipped.
                                        if (realFiles == null)
                                            continue;
                                        if (secondPath.indexOf(File.separator) == -1) {
                                            String pathTmp = firstPathTemp + secondPath;
                                            p = Pattern.compile(pathTmp);
                                            for (File realP : realFiles) {
                                                if (p.matcher(realP.getAbsolutePath()).find()) {
                                                    pathList.add(realP.getAbsolutePath());
                                                    size += getPathSize(realP);
                                                }
                                            }
                                        } else {
                                            String pathTmp = firstPathTemp + secondPath.substring(0, secondPath.indexOf(File.separator));
                                            p = Pattern.compile(pathTmp);
                                            for (File realP : realFiles) {
                                                if (p.matcher(realP.getAbsolutePath()).find()) {
                                                    File realPTmp = new File(realP.getAbsolutePath()
                                                            + secondPath.substring(secondPath.indexOf(File.separator)));
                                                    if (realPTmp.exists()) {
                                                        pathList.add(realPTmp.getAbsolutePath());
                                                        size += getPathSize(realPTmp);

                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        } else {
                            // A plain key counts only when some entry names exactly this package.
                            // The whole key is skipped if any entry also belongs to an installed
                            // package or has an app label among the installed labels, so shared
                            // folders are kept.
                            boolean isChildPkgNameOfInstalledApp = false;
                            boolean hit = false;
                            List<ResidualEntry> list = residualMap.get(rootPathString);
                            for (ResidualEntry et : list) {

                                if (rootPathString.indexOf(">>>") == -1
                                        || rootPathString.lastIndexOf(">>>") == rootPathString
                                        .indexOf(">>>")) {
                                    if (packageName.equals(et.packageName))
                                        hit = true;
                                    if (containsPackage(et.packageName, pkgNameOfInstalledApp)) {
                                        isChildPkgNameOfInstalledApp = true;
                                        break;
                                    }
                                    if (!TextUtils.isEmpty(et.appName))
                                        if (isInstalledPackage(et.appName.trim().toLowerCase(), installedAppList)) {
                                            isChildPkgNameOfInstalledApp = true;
                                            break;
                                        }
                                }
                            }

                            if (!isChildPkgNameOfInstalledApp) {
                                if (hit) {
                                    for (String searchPath : searchPaths) {
                                        // The key is appended to the search path with no separator
                                        // added, so plain keys must start with one.
                                        String fullPath = searchPath + rootPathString;
                                        File fileUp = new File(fullPath);
                                        if (fileUp.exists()) {
                                            // A further check drops directories that sit under a
                                            // residual root owned by an installed package.
                                            if (isChildOfPackageSet(rootPathString, pkgNameOfInstalledApp) == false) {
                                                pathList.add(fullPath);
                                                size += getPathSize(fileUp);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {

                } catch (Exception e) {

                }
            }

            packageName = packageName.trim();
            try {
                Map<String, List<CacheRule>> cacheMap = getCacheDatabase().getCachesMap();
                if (cacheMap.containsKey(packageName)) {
                    for (String searchPath : searchPaths) {
                        for (CacheRule p : cacheMap.get(packageName)) {
                            // Fixed-path rules (kind 0) are added for each search path where they
                            // exist and are not ignored. Other kinds go through scanForCacheByReg
                            // only on the first search path, because that method loops over every
                            // search path itself.
                            if (isPathIgnored(searchPath + p.path, searchPaths) == false) {
                                if (p.kind == 0) {
                                    File fs = new File(searchPath + p.path);
                                    if (fs.exists()) {
                                        pathList.add(searchPath + p.path);
                                        size += getPathSize(fs);
                                    }
                                } else if (searchPath.equals(searchPaths.get(0))) {
                                    try {
                                        // The running total is passed in and returned, since a
                                        // long cannot be updated in place by the callee.
                                        size = scanForCacheByReg(p, pathList, searchPaths, size);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            EventBus.getDefault().post(new SizeEvent(size));
            if (pathList.size() != 0) {
                String[] paths = new String[pathList.size()];
                for (int i = 0; i < pathList.size(); i++) {
                    paths[i] = pathList.get(i);
                }
                EventBus.getDefault().post(new DirUninstallInfo(paths, false));
            } else
                continue;
        }
    }

    /**
     * Handles only rules whose path contains /<<<. It lists the directory before the marker under
     * each search path and builds a regex from the path segments up to and including the first <<<
     * segment, with the marker removed. Each child whose app-root path matches gets a new path
     * with every <<< segment replaced by the child's name, kept if it exists. Returns the size
     * plus what it found.
     */
    protected long scanForCacheByReg(CacheRule p, List<String> pathList, List<String> searchPaths, long size) {
        if (p.path.indexOf("/<<<") != -1) {
            // add with pattern
            String prefixP = p.path.substring(0, p.path.indexOf("/<<<"));
            String[] parts = p.path.split("/");
            if (parts != null) {
                for (String searchPath : searchPaths) {
                    String preFullPath = searchPath + prefixP;
                    File root = new File(preFullPath);
                    if (root != null && root.exists()) {
                        File[] subFiles;
                        try {
                            subFiles = root.listFiles();
                        } catch (OutOfMemoryError e) {
                            continue;
                        }
                        if (subFiles != null && subFiles.length != 0) {
                            for (File s : subFiles) {
                                if (s != null && s.exists()) {
                                    String cuttedPath = appDirHelper.getAppRootDirFromFullPath(searchPaths, s.getAbsolutePath());


                                    String pathTmp = "";
                                    // For "/cache/<<<img_\d+/thumbs", the parts are "", "cache",
                                    // "<<<img_\d+", "thumbs", so the regex is /cache/img_\d+. A
                                    // child img_42 whose app-root path is /cache/img_42 matches,
                                    // and the rebuilt path is /cache/img_42/thumbs.
                                    for (int i = 0; i < parts.length; i++) {
                                        if (!TextUtils.isEmpty(parts[i]))
                                            pathTmp = pathTmp + "/" + parts[i];
                                        if (parts[i].startsWith("<<<"))
                                            break;
                                    }
                                    Pattern p1 = Pattern.compile(pathTmp.replace("<<<", ""));
                                    if (p1.matcher(cuttedPath).find()) {
                                        String newTmp = "";
                                        // fs keeps null at the empty first part; the join loop
                                        // skips empty or null parts, so no double slashes are
                                        // produced.
                                        String[] fs = new String[parts.length];
                                        for (int i = 0; i < parts.length; i++) {
                                            if (!TextUtils.isEmpty(parts[i]))
                                                if (parts[i].startsWith("<<<")) {
                                                    fs[i] = s.getName();
                                                } else {
                                                    fs[i] = parts[i];
                                                }
                                        }
                                        for (String f : fs) {
                                            if (!TextUtils.isEmpty(f))
                                                newTmp = newTmp + "/" + f;
                                        }
                                        File fp = new File(searchPath + newTmp);
                                        if (fp != null && fp.exists()) {
                                            pathList.add(searchPath + newTmp);
                                            size += getPathSize(fp);
                                        }
                                    }
                                }
                            }
                        } else
                            continue;
                    }
                }
            }
        }
        return size;
    }

    /**
     * Delegates to usageChecker, which initThread sets, so it needs that thread to have finished.
     */
    public void scheduledCheckAppUsage() {
        usageChecker.scheduledCheckAppUsage();
    }

    public void showNotification() {
        toolsbarManager.showNotification();

    }

    /**
     * Starts the auto-clean flow only for a Home press, and only when auto clean and home-key
     * monitoring are both on and the screen is not locked. The lock state comes from
     * ChargeScreenManager.initInstance on each broadcast, not from the coverMonitor field.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason) && BatteryHelper.getAutoCleanStatusValue()
                    && BatteryHelper.isOpenHomeKeyMonitor()
                    && !ChargeScreenManager.initInstance(lionmobiService.this).isScreenLocked()) {
                triggerAutoClean();
            }
        }

    }


    /**
     * Keeps installAppMap in step with installs and removals once the initial map is loaded. The
     * data string looks like "package:com.x", so splitting on ":" gives "com.x".
     */
    class PackageChangeReceiver extends BroadcastReceiver {

        private PackageChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (installAppLoaded) {
                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    String packageName = intent.getDataString().split(":")[1];
                    installAppMap.remove(packageName);
                }

                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    String packageName = intent.getDataString().split(":")[1];
                    PackageManager pm = context.getPackageManager();
                    String appName = "";
                    try {
                        // If the label cannot be read, the package is still added with an empty
                        // label, so isInstalledPackage cannot match it by label.
                        appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    installAppMap.put(packageName, appName);
                }
            }
        }


    }


    /**
     * Runs on the Timer's own thread. It counts ticks on the service, runs a temperature check on
     * ticks 1 to 6, and cancels the timer on tick 7. A check that throws is printed and does not
     * stop later ticks.
     */
    class ScheduledCheckTask extends TimerTask {

        private ScheduledCheckTask() {
        }

        @Override
        public void run() {
            try {
                tempCheckCount++;
                if (tempCheckCount > 6) {
                    if (tempCheckTimer != null)
                        tempCheckTimer.cancel();
                } else {
                    if (tempChecker != null)
                        tempChecker.scheduledCheckTemp();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
