package com.sytenia.powerclean2020;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.duapps.ad.DuNativeAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubView;
import com.shamanland.fonticon.FontIconTypefaceHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;
import unnamed.AppCheckList;
import unnamed.AppInfo4;
import unnamed.FileItem2;
import unnamed.FlagState;
import unnamed.WindowShowEvent;

public class ApplicationEx extends Application {
    public static final String KEY_STORAGE_APP_LIST = "storage_app_list";
    // Used when the "temp_value" setting has never been stored.
    public static final int defaultTemperatureThreshold = 60;
    // A boost within this time of the last one is refused by canBoost().
    private static final long BOOST_INTERVAL = 20000L;

    private static ApplicationEx sInstance;

    public static boolean isForeground;
    public static boolean isExitingApp;
    // Keeps the toolbar notification from being shown while true.
    public static boolean suppressToolbarNotification;
    public static boolean hasMainPagerCard;
    // Set when the user leaves the charging lock screen through one of its buttons; the next
    // unlock then skips the charge monitor once.
    public static boolean leftLockScreen;
    public static boolean notifyAnimationEnd;
    public static boolean notificationOpened;
    public static boolean killingProcess;
    public static boolean autoKillSettingShowing;
    public static boolean quickChargeAdClicked;
    public static boolean isBoosting;
    // Written by BatteryTempMonitor; 0 means no reading yet.
    public static int cpuTemperature;
    public static int batteryTemperature;
    public static int temp_threshold = defaultTemperatureThreshold;
    public static long timerStartTime;
    public static long lastBoostTime;
    public static long killProcessTime;
    // Where the app lock screens were entered from (the referrer codes of FlurryEventLogger).
    public static int appLockSource;
    // The publisher's own packages, filled by NotificationReporter; they are never killed,
    // scanned or silenced.
    public static Set<String> publisherPackageNames = Collections.synchronizedSet(new HashSet<String>());
    // Path of the file the CPU temperature is read from.
    public static String cpuTempFilePath;

    public Intent pendingUnlockIntent;

    private boolean serviceRunning;
    private boolean basePostSuccess;
    private boolean mainPostSuccess;
    private boolean postingData;
    private boolean basePostingData;
    private boolean dbLoadingFinished;
    private boolean adManagerData;
    private long lastScanTime;
    private long lastUnlockTime;
    private int lastUnlockType;
    private long lastCleanSystemCacheTime;
    private long lastScanSystemCacheTime;
    private long systemCacheSize;
    private Map<String, String> installAppMap;
    private Set<String> applockedList;
    private final ArrayList<AppCheckList> antivirusSectionItemNodes = new ArrayList<AppCheckList>();
    private List<AppInfo4> systemCacheList = new ArrayList<AppInfo4>();
    private Set<String> leftScanPathList;
    private final Set<String> observerApkList = new HashSet<String>();
    private List<AppInfo4> movedAppList = new ArrayList<AppInfo4>();
    private List<AppInfo4> preinstallList = new ArrayList<AppInfo4>();
    private ArrayList<FileItem2> specialCleanData;
    private Activity screenSaverActivity;
    private List<?> junks;

    private NativeAppInstallAd splashAdmobInstallAd;
    private NativeContentAd splashAdmobContentAd;
    private NativeAppInstallAd admobInstallAd;
    private NativeContentAd admobContentAd;
    private NativeAd resultAd;
    private NativeAd resultFBAd_ECPM;
    private DuNativeAd duNativeAd;
    private MoPubView mopubBanner;
    private com.mopub.nativeads.NativeAd mopubNativeAd;
    private InterstitialAd interstitialAd;
    private InterstitialAd interstitialAd_applock;
    private com.facebook.ads.InterstitialAd interstitialAdFB;
    private String interstitialAdType;
    private int preloadFBError;
    private int preloadMopubError;

    public static ApplicationEx getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        FontIconTypefaceHolder.init(getAssets(), "fonts/fonticon.ttf");
    }

    public static boolean canBoost() {
        return !killingProcess
                && System.currentTimeMillis() - Math.max(lastBoostTime, killProcessTime) >= BOOST_INTERVAL;
    }

    // Hides the tip FloatTipManager shows over the system settings screen.
    public static void closeFloatWindow() {
        EventBus.getDefault().post(new WindowShowEvent());
    }

    // Opens the system details screen of the package; a nonzero tipFlag also shows the
    // matching FloatTipManager tip over it.
    public static void showInstalledAppDetails(Context context, String packageName, int tipFlag) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, tipFlag);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        if (tipFlag != 0) {
            FlagState flagState = new FlagState();
            flagState.setFlag(tipFlag);
            EventBus.getDefault().post(flagState);
        }
    }

    public SharedPreferences getGlobalSettingPreference() {
        return getSharedPreferences("com.sytenia.powerclean2020_preferences", Context.MODE_PRIVATE);
    }

    public SharedPreferences getMonitorPreference() {
        return getSharedPreferences("charge_monitor_shared", Context.MODE_PRIVATE);
    }

    public SharedPreferences getQNSharePreference() {
        return getSharedPreferences("quiet_notifications_shared", Context.MODE_PRIVATE);
    }

    public boolean isCelsius() {
        return !"1".equals(getGlobalSettingPreference().getString("temp_type", "0"));
    }

    public boolean is12HourClock() {
        return !DateFormat.is24HourFormat(this);
    }

    public long getAppInstallTime() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return getGlobalSettingPreference().getLong("first_launch_time", 0L);
        }
    }

    public void updateLastUnlockTime(int type) {
        lastUnlockTime = System.currentTimeMillis();
        lastUnlockType = type;
    }

    public long getLastUnlockTime() {
        return lastUnlockTime;
    }

    public int getLastUnlockType() {
        return lastUnlockType;
    }

    public boolean isServiceRunning() {
        return serviceRunning;
    }

    public void setServiceRunning(boolean serviceRunning) {
        this.serviceRunning = serviceRunning;
    }

    public boolean isBasePostSuccess() {
        return basePostSuccess;
    }

    public void setBasePostStatus(boolean success) {
        basePostSuccess = success;
    }

    public boolean isMainPostSuccess() {
        return mainPostSuccess;
    }

    public void setMainPostStatus(boolean success) {
        mainPostSuccess = success;
    }

    public boolean isPostingData() {
        return postingData;
    }

    public void setPostingData(boolean postingData) {
        this.postingData = postingData;
    }

    public boolean isBasePostingData() {
        return basePostingData;
    }

    public void setBasePostingData(boolean basePostingData) {
        this.basePostingData = basePostingData;
    }

    public void setDBLoadingFinished(boolean finished) {
        dbLoadingFinished = finished;
    }

    public void setAdManagerData(boolean adManagerData) {
        this.adManagerData = adManagerData;
    }

    public long getLastScanTime() {
        return lastScanTime;
    }

    public void setLastScanTime(long lastScanTime) {
        this.lastScanTime = lastScanTime;
    }

    public void setJunks(List<?> junks) {
        this.junks = junks;
    }

    public Map<String, String> getInstallAppMap() {
        return installAppMap;
    }

    public void setInstallAppMap(Map<String, String> installAppMap) {
        this.installAppMap = installAppMap;
    }

    public Set<String> getApplockedList() {
        return applockedList;
    }

    public void setApplockedList(Set<String> applockedList) {
        this.applockedList = applockedList;
    }

    public ArrayList<AppCheckList> getAntivirusSectionItemNodes() {
        return antivirusSectionItemNodes;
    }

    public long getLastCleanSystemCacheTime() {
        return lastCleanSystemCacheTime;
    }

    public void setLastCleanSystemCacheTime(long time) {
        lastCleanSystemCacheTime = time;
    }

    public long getLastScanSystemCacheTime() {
        return lastScanSystemCacheTime;
    }

    public void setLastScanSystemCacheTime(long time) {
        lastScanSystemCacheTime = time;
    }

    public List<AppInfo4> getSystemCacheList() {
        return systemCacheList;
    }

    public void setSystemCacheList(List<AppInfo4> list, long totalSize) {
        systemCacheList = list;
        systemCacheSize = totalSize;
    }

    public Set<String> getLeftScanPathList() {
        return leftScanPathList;
    }

    public void setLeftScanPathList(Set<String> paths) {
        leftScanPathList = paths;
    }

    public Set<String> getObserverApkList() {
        return observerApkList;
    }

    public List<AppInfo4> getMovedAppList() {
        return movedAppList;
    }

    public void setMovedAppList(List<AppInfo4> list) {
        movedAppList = list;
    }

    public List<AppInfo4> getPreinstallList() {
        return preinstallList;
    }

    public void setPreinstallList(List<AppInfo4> list) {
        preinstallList = list;
    }

    public ArrayList<FileItem2> getSpecialCleanData() {
        return specialCleanData;
    }

    public void setSpecialCleanData(ArrayList<FileItem2> data) {
        specialCleanData = data;
    }

    public Activity getScreenSaverActivity() {
        return screenSaverActivity;
    }

    public void setScreenSaverActivity(Activity activity) {
        screenSaverActivity = activity;
    }

    public NativeAppInstallAd getSplashAdmobInstallAd() {
        return splashAdmobInstallAd;
    }

    public void setSplashAdmobInstallAd(NativeAppInstallAd ad) {
        splashAdmobInstallAd = ad;
    }

    public NativeContentAd getSplashAdmobContentAd() {
        return splashAdmobContentAd;
    }

    public void setSplashAdmobContentAd(NativeContentAd ad) {
        splashAdmobContentAd = ad;
    }

    public NativeAppInstallAd getAdmobInstallAd() {
        return admobInstallAd;
    }

    public void setAdmobInstallAd(NativeAppInstallAd ad) {
        admobInstallAd = ad;
    }

    public NativeContentAd getAdmobContentAd() {
        return admobContentAd;
    }

    public void setAdmobContentAd(NativeContentAd ad) {
        admobContentAd = ad;
    }

    public NativeAd getResultAd() {
        return resultAd;
    }

    public void setResultAd(NativeAd ad) {
        resultAd = ad;
    }

    public NativeAd getResultFBAd_ECPM() {
        return resultFBAd_ECPM;
    }

    public void setResultFBAd_ECPM(NativeAd ad) {
        resultFBAd_ECPM = ad;
    }

    public DuNativeAd getDuNativeAd() {
        return duNativeAd;
    }

    public void setDuNativeAd(DuNativeAd ad) {
        duNativeAd = ad;
    }

    public MoPubView getMopubBanner() {
        return mopubBanner;
    }

    public void setMopubBanner(MoPubView banner) {
        mopubBanner = banner;
    }

    public com.mopub.nativeads.NativeAd getMopubNativeAd() {
        return mopubNativeAd;
    }

    public void setMopubNativeAd(com.mopub.nativeads.NativeAd ad) {
        mopubNativeAd = ad;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    public InterstitialAd getInterstitialAd_applock() {
        return interstitialAd_applock;
    }

    public void setInterstitialAd_applock(InterstitialAd ad) {
        interstitialAd_applock = ad;
    }

    public com.facebook.ads.InterstitialAd getInterstitialAdFB() {
        return interstitialAdFB;
    }

    public void setInterstitialAdFB(com.facebook.ads.InterstitialAd ad) {
        interstitialAdFB = ad;
    }

    public String getInterstitialAdType() {
        return interstitialAdType;
    }

    public void setInterstitialAdType(String type) {
        interstitialAdType = type;
    }

    public void setPreloadFBError(int error) {
        preloadFBError = error;
    }

    public void setPreloadMopubError(int error) {
        preloadMopubError = error;
    }
}
