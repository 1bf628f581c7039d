/*
 * Holds remotely served settings for an Android app in one lazily created singleton: ad timing and
 * refresh values, feature switches and per-slot ad ids. At construction it parses the raw response
 * cached in its own SharedPreferences file. With no cache, it starts a fetch once the stored fetch
 * time is older than updateInterval. A fetch runs on BackgroundExecutor through UpdateRequester; a
 * response that parses is applied to the atomic fields and configData, then stored with its fetch
 * time and passed on to ControlManager. Each parse also records server times in ExtraDataStore
 * through updateParam, which can switch three features on once enough days have passed after
 * install and after an app upgrade.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytenia.powerclean2020.ApplicationEx;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class ServerConfig {

    /**
     * Volatile so that the double-checked locking in getInstance cannot hand another thread a
     * reference to an object whose construction that thread cannot yet see.
     */
    private static volatile ServerConfig instance = null;
    /**
     * Key names that parseServerConfig uses for several entries; the other keys are written as
     * literals where they are read.
     */
    private static String stayDistanceKey = "unlock_auto_clean_stay_distance";
    private static String skipDistanceKey = "unlock_auto_clean_skip_distance";
    private static String monitorDateKey = "auto_optimize_homekey_monitor_date";
    private static String chargeIntervalKey = "charge_monitor_open_interval";
    private static String showFloatTimeKey = "show_float_time";
    private static String adCacheIntervalKey = "applock_ad_cache_interval";
    private static String keepLivePriorityKey = "keep_live_priority_list";
    private static String splashSkipKey = "default_splash_ad_skip_time";
    private static String preferSplashSkipKey = "prefer_splash_ad_skip_time";
    private static String serverTimeIntervalKey = "check_server_time_interval";
    /**
     * The plain or decrypted data object from the most recent response, kept whole so that
     * getADID, getAdIDByPostion, getRefreshInterval and the other keyed lookups can read keys that
     * have no field of their own. It stays null until a parse reaches its assignment, and it is
     * replaced even when a later step of that parse fails.
     */
    private JSONObject configData;
    /**
     * Cleared at the start of each parse and set in its catch block. The fetch callback reads it
     * right after calling parseServerConfig to decide whether the response is stored.
     */
    private volatile boolean lastParseFailed = false;
    private AtomicInteger noAdShowCount = new AtomicInteger(0);
    private AtomicInteger functionCardFillCount = new AtomicInteger(0);
    /**
     * Server clock in milliseconds, from the status object of the last response. It is set before
     * the data is read, so it changes even when the rest of the parse fails.
     */
    public AtomicLong serverTime = new AtomicLong(0L);
    /**
     * 14400000 ms is 4 hours, which matches the missing-key value of 4 that parseServerConfig
     * multiplies by 3600000 for update_interval.
     */
    private long defaultUpdateInterval = 14400000L;
    /**
     * These refresh periods are in seconds. getRefreshInterval falls back to them by network name
     * when configData has neither a type-specific key nor a default key, and it multiplies the
     * result by 1000.
     */
    private long facebookRefreshSeconds = 600L;
    private long admobRefreshSeconds = 120L;
    private long facebookResultRefreshSeconds = 90L;
    private long mopubNativeRefreshSeconds = 600L;
    private long mopubRefreshSeconds = 30L;
    private long baiduRefreshSeconds = 120L;
    private AtomicBoolean splashAdShow = new AtomicBoolean(true);
    private AtomicInteger splashAdShowInterval = new AtomicInteger(1);
    /**
     * A boxed Boolean that is unboxed here for the initial value and unboxed again as the
     * missing-key value for new_main_page_ad_show.
     */
    private Boolean fallbackNewMainPageAdEnabled = true;
    private AtomicBoolean newMainPageAdShow = new AtomicBoolean(fallbackNewMainPageAdEnabled.booleanValue());
    private AtomicInteger mainPageAdShowInterval = new AtomicInteger(1);
    private AtomicLong splashPageAdLoadMaxTime = new AtomicLong(4500L);
    /**
     * This is the gate for refreshConfigIfDue. A missing update_interval key resets it to 4 hours,
     * a positive value replaces it, and a value of zero or less keeps the interval from the
     * previous parse.
     */
    private long updateInterval = defaultUpdateInterval;
    public AtomicInteger splashSkipCountDown = new AtomicInteger(3);
    public AtomicLong splashSkipCountDownInterval = new AtomicLong(1300L);
    public AtomicLong splashSkipShowTime = new AtomicLong(2000L);
    public AtomicBoolean smartLockOverlayPage = new AtomicBoolean(true);
    public String bedsideClockIdConfig = "";
    public AtomicLong fullscreenAdLoadTime = new AtomicLong(3000L);
    private long boostResultAdType = 0L;
    /**
     * boostResultAdType and defaultThreshold are what getResultPageAdType returns when neither the
     * named result_ad_type key nor the default one is present.
     */
    private long defaultThreshold = 3000L;
    /**
     * Each fallback or default value below seeds its atomic field. parseServerConfig passes the
     * same value, either the field or an equal literal, as the missing-key default. A key dropped
     * from a later response therefore resets that setting instead of keeping the value last
     * served.
     */
    private int fallbackDistanceFromInstallDays = 1;
    public AtomicInteger distanceFromInstallDays = new AtomicInteger(fallbackDistanceFromInstallDays);
    private long fallbackScreenOffPeriod = 60000L;
    private AtomicLong screenOffPeriod = new AtomicLong(fallbackScreenOffPeriod);
    private long fallbackLastOpenAutoCleanInterval = 7200000L;
    private AtomicLong lastOpenAutoCleanInterval = new AtomicLong(fallbackLastOpenAutoCleanInterval);
    private int fallbackAutoCleanOpenTime = 4;
    private AtomicInteger autoCleanOpenTime = new AtomicInteger(fallbackAutoCleanOpenTime);
    public AtomicBoolean autoCleanDefaultOpen = new AtomicBoolean(false);
    private long fallbackStayDistance = 2000L;
    public AtomicLong stayDistance = new AtomicLong(fallbackStayDistance);
    private long fallbackSkipDistance = 4000L;
    public AtomicLong skipDistance = new AtomicLong(fallbackSkipDistance);
    public boolean defaultAutoCleanShowCard = true;
    public AtomicBoolean autoCleanShowCard = new AtomicBoolean(defaultAutoCleanShowCard);
    private String fallbackMonitorDate = "2055-01-01";
    public String monitorDate = fallbackMonitorDate;
    /**
     * A negative open-days value, as here, keeps checkAutoCleanOpen from acting until a response
     * supplies zero or more. fallbackChargeOpenDays and fallbackSlOpenDays gate the other two
     * switch-on checks in the same way.
     */
    private int fallbackAutoOptOpenDays = -1;
    public AtomicInteger autoOptOpenDays = new AtomicInteger(fallbackAutoOptOpenDays);
    private long fallbackChargeInterval = 1800000L;
    public AtomicLong chargeMonitorOpenInterval = new AtomicLong(fallbackChargeInterval);
    private int fallbackChargeOpenDays = -1;
    public AtomicInteger chargeOpenDays = new AtomicInteger(fallbackChargeOpenDays);
    public AtomicBoolean resultPageFlashButtonSwitch = new AtomicBoolean(false);
    public AtomicBoolean interstitialFrontResultSwitch = new AtomicBoolean(true);
    public AtomicBoolean interstitialBackResultSwitch = new AtomicBoolean(false);
    private int fallbackInterstitialCountForDay = 99;
    public AtomicInteger interstitialCountForDay = new AtomicInteger(fallbackInterstitialCountForDay);
    public boolean defaultClickableBlankResultPage = false;
    public AtomicBoolean clickableBlankResultPage = new AtomicBoolean(defaultClickableBlankResultPage);
    private int fallbackShowFloatCount = 0;
    public AtomicInteger showFloatCount = new AtomicInteger(fallbackShowFloatCount);
    private long fallbackShowFloatTime = 2000L;
    public AtomicLong showFloatTime = new AtomicLong(fallbackShowFloatTime);
    private int fallbackResultPageExitType = 2;
    public AtomicInteger resultPageExitType = new AtomicInteger(fallbackResultPageExitType);
    public AtomicBoolean launchSmartLockDesktop = new AtomicBoolean(false);
    public AtomicBoolean smartLockImageClickable = new AtomicBoolean(false);
    private long fallbackAdCacheInterval = 3600000L;
    public AtomicLong adCacheInterval = new AtomicLong(fallbackAdCacheInterval);
    private String fallbackKeepLivePriorityList = "com.lionmobi.battery";
    public String keepLivePriorityList = fallbackKeepLivePriorityList;
    public boolean defaultSlAllStageOpen = false;
    public AtomicBoolean slAllStageOpen = new AtomicBoolean(defaultSlAllStageOpen);
    /**
     * The final defaults, and the fields that have no initializer, are assigned in the
     * constructor. It must set every one of them before it calls loadCachedConfig.
     */
    private final boolean defaultShowSmartLockDialog;
    public AtomicBoolean showSmartLockDialog;
    private int fallbackSlOpenDays;
    public AtomicInteger slOpenDays;
    public long defaultBedsideClockDelayRequestTime;
    public AtomicLong bedsideClockDelayRequestTime;
    public boolean defaultBedsideSettings;
    public AtomicBoolean bedsideSettings;
    public long defaultBedsideClockRefreshInterval;
    public AtomicLong bedsideClockRefreshInterval;
    public long defaultAllowRequestAfterHours;
    public AtomicLong allowRequestAfterHours;
    public long defaultAllowShowNightMode;
    public AtomicLong allowShowNightMode;
    public int defaultSplashAdCountEveryday;
    public AtomicInteger splashAdCountEveryday;
    private int fallbackDefaultSplashAdTypeFb;
    public AtomicInteger defaultSplashAdTypeFb;
    private long fallbackDefaultSplashAdSkipTime;
    public AtomicLong defaultSplashAdSkipTime;
    public int defaultPreferSplashAdCountEveryday;
    public AtomicInteger preferSplashAdCountEveryday;
    private int fallbackPreferSplashAdTypeFb;
    public AtomicInteger preferSplashAdTypeFb;
    private long fallbackPreferSplashSkipTime;
    public AtomicLong preferSplashAdSkipTime;
    private final long appLockInterstitialRequestTimeDefault;
    public AtomicLong applockInterstitialRequestTime;
    public boolean defaultApplockFbAdClick;
    public AtomicBoolean applockFbAdClick;
    public AtomicBoolean admobInAdvance;
    public boolean defaultOpenFbFilter;
    public AtomicBoolean openFbFilter;
    public int defaultWarningMsgLimitCount;
    public AtomicInteger warningMsgLimitCount;
    public boolean defaultAlarmPsAlive;
    public AtomicBoolean alarmPsAlive;
    public boolean defaultClickableImageMainPage;
    public AtomicBoolean clickableImageMainPage;
    private boolean fallbackOpenMixAd;
    public AtomicBoolean openMixAd;
    private long fallbackCheckServerTimeInterval;
    public AtomicLong checkServerTimeInterval;
    private int fallbackCheckScreenLockMixAd;
    public AtomicInteger checkScreenLockMixAd;
    private long fallbackSlScreenOffTime;
    public AtomicLong slScreenOffTime;
    private long fallbackLightScreenInterval;
    public AtomicLong slLightIntervalTime;
    private int fallbackSlLightTime;
    public AtomicInteger slLightTime;
    private int fallbackSlAdRefreshTime;
    public AtomicInteger slAdRefreshTime;
    private long fallbackMopubBannerRefreshTime;
    public AtomicLong mopubBannerRefreshTime;
    private int fallbackMopubBannerRefreshMaxTimes;
    public AtomicInteger mopubBannerRefreshMaxTimes;
    private long fallbackMopubRefreshDelay;
    public AtomicLong mopubRefreshDelay;
    private long fallbackMopubRefreshScreenOff;
    public AtomicLong mopubRefreshScreenOff;
    private int fallbackBaiduLimitCount;
    public AtomicInteger baiduLimitCount;
    private boolean fallbackLimitBaidu;
    public AtomicBoolean limitBaidu;
    private boolean fallbackMopubPriorityShow;
    public AtomicBoolean mopubPriorityShow;
    private int fallbackMopubIntervalCount;
    public AtomicInteger mopubIntervalCount;
    private long fallbackMopubShowTime;
    public AtomicLong mopubShowTime;
    private long fallbackAliveActivityMopubRefreshTime;
    public AtomicLong aliveActivityMopubRefreshTime;
    private int fallbackAliveActivityMopubRefreshMaxTimes;
    public AtomicInteger aliveActivityMopubRefreshMaxTimes;
    private long fallbackAliveActivityMopubRefreshDelay;
    public AtomicLong aliveActivityMopubRefreshDelay;
    private int fallbackAdRequestCount;
    public AtomicInteger adRequestCount;
    private boolean fallbackApplockMopubShow;
    public AtomicBoolean applockMopubShow;
    private int fallbackRefreshFactor;
    public AtomicInteger refreshFactor;
    private final boolean defaultExitInterstitialSwitch;
    public AtomicBoolean exitInterstitialSwitch;
    private final int defaultExitInterstitialTimes;
    public AtomicInteger exitInterstitialTimes;
    private final long defaultExitInterstitialIntervalTime;
    public AtomicLong exitInterstitialIntervalTime;
    private final long defaultExitInterstitialFirstTime;
    public AtomicLong exitInterstitialFirstTime;
    private int fallbackNotLimitNetworkCount;
    public AtomicInteger notLimitNetworkCount;
    public boolean defaultBannerAdClick;
    public AtomicBoolean bannerAdClick;
    public int defaultClickableFbAdSplashType;
    public AtomicInteger clickableFbAdSplashType;
    public int defaultClickableFbAdResultType;
    public AtomicInteger clickableFbAdResultType;
    private final long defaultOverFirstInstallTimeSplash;
    public AtomicLong overFirstInstallTimeSplash;
    private final long defaultOverFirstInstallTimeResult;
    public AtomicLong overFirstInstallTimeResult;
    public int defaultAllowShowAdFloatSplash;
    public AtomicInteger allowShowAdFloatSplash;
    public int defaultAllowShowAdFloatResult;
    public AtomicInteger allowShowAdFloatResult;
    private final long defaultShowAdFloatMinTimeSplash;
    public AtomicLong showAdFloatMinTimeSplash;
    private final long defaultShowAdFloatMinTimeResult;
    public AtomicLong showAdFloatMinTimeResult;
    private final long defaultShowAdFloatMaxTimeSplash;
    public AtomicLong showAdFloatMaxTimeSplash;
    private final long defaultShowAdFloatMaxTimeResult;
    public AtomicLong showAdFloatMaxTimeResult;
    private final long defaultResultPageAdCoverTime;
    public AtomicLong resultPageAdCoverTime;
    private final boolean defaultEmptyClickLimitedSplash;
    public AtomicBoolean emptyClickLimitedSplash;
    private final boolean defaultEmptyClickLimitedResult;
    public AtomicBoolean emptyClickLimitedResult;

    /**
     * Field initializers run before this body, and the body assigns the remaining defaults before
     * loading the cached config. parseServerConfig reads these fallbacks as missing-key values;
     * loading any earlier would pass zero, false or null for each value not yet assigned.
     */
    private ServerConfig() {
        defaultShowSmartLockDialog = false;
        showSmartLockDialog = new AtomicBoolean(false);
        fallbackSlOpenDays = -1;
        slOpenDays = new AtomicInteger(fallbackSlOpenDays);
        defaultBedsideClockDelayRequestTime = 300L;
        bedsideClockDelayRequestTime = new AtomicLong(defaultBedsideClockDelayRequestTime);
        defaultBedsideSettings = false;
        bedsideSettings = new AtomicBoolean(defaultBedsideSettings);
        defaultBedsideClockRefreshInterval = 30L;
        bedsideClockRefreshInterval = new AtomicLong(defaultBedsideClockRefreshInterval);
        defaultAllowRequestAfterHours = 48L;
        allowRequestAfterHours = new AtomicLong(defaultAllowRequestAfterHours);
        defaultAllowShowNightMode = 1800L;
        allowShowNightMode = new AtomicLong(defaultAllowShowNightMode);
        defaultSplashAdCountEveryday = 99;
        splashAdCountEveryday = new AtomicInteger(defaultSplashAdCountEveryday);
        fallbackDefaultSplashAdTypeFb = 4;
        defaultSplashAdTypeFb = new AtomicInteger(fallbackDefaultSplashAdTypeFb);
        fallbackDefaultSplashAdSkipTime = 5500L;
        defaultSplashAdSkipTime = new AtomicLong(fallbackDefaultSplashAdSkipTime);
        defaultPreferSplashAdCountEveryday = 2;
        preferSplashAdCountEveryday = new AtomicInteger(defaultPreferSplashAdCountEveryday);
        fallbackPreferSplashAdTypeFb = 4;
        preferSplashAdTypeFb = new AtomicInteger(fallbackPreferSplashAdTypeFb);
        fallbackPreferSplashSkipTime = 0L;
        preferSplashAdSkipTime = new AtomicLong(fallbackPreferSplashSkipTime);
        // The literal 2880000L is written both here and as the missing-key value in
        // parseServerConfig, and appLockInterstitialRequestTimeDefault is not read. Changing this
        // default means changing both places.
        appLockInterstitialRequestTimeDefault = 2880000L;
        applockInterstitialRequestTime = new AtomicLong(2880000L);
        defaultApplockFbAdClick = false;
        applockFbAdClick = new AtomicBoolean(defaultApplockFbAdClick);
        admobInAdvance = new AtomicBoolean(false);
        defaultOpenFbFilter = true;
        openFbFilter = new AtomicBoolean(defaultOpenFbFilter);
        defaultWarningMsgLimitCount = 2;
        warningMsgLimitCount = new AtomicInteger(defaultWarningMsgLimitCount);
        defaultAlarmPsAlive = false;
        alarmPsAlive = new AtomicBoolean(defaultAlarmPsAlive);
        defaultClickableImageMainPage = false;
        clickableImageMainPage = new AtomicBoolean(defaultClickableImageMainPage);
        fallbackOpenMixAd = false;
        openMixAd = new AtomicBoolean(fallbackOpenMixAd);
        fallbackCheckServerTimeInterval = 600000L;
        checkServerTimeInterval = new AtomicLong(fallbackCheckServerTimeInterval);
        fallbackCheckScreenLockMixAd = 0;
        checkScreenLockMixAd = new AtomicInteger(fallbackCheckScreenLockMixAd);
        fallbackSlScreenOffTime = 0L;
        slScreenOffTime = new AtomicLong(fallbackSlScreenOffTime);
        fallbackLightScreenInterval = 1800000L;
        slLightIntervalTime = new AtomicLong(fallbackLightScreenInterval);
        fallbackSlLightTime = 60000;
        slLightTime = new AtomicInteger(fallbackSlLightTime);
        fallbackSlAdRefreshTime = 10000;
        slAdRefreshTime = new AtomicInteger(fallbackSlAdRefreshTime);
        fallbackMopubBannerRefreshTime = 10000L;
        mopubBannerRefreshTime = new AtomicLong(fallbackMopubBannerRefreshTime);
        fallbackMopubBannerRefreshMaxTimes = 0;
        mopubBannerRefreshMaxTimes = new AtomicInteger(fallbackMopubBannerRefreshMaxTimes);
        fallbackMopubRefreshDelay = 10000L;
        mopubRefreshDelay = new AtomicLong(fallbackMopubRefreshDelay);
        fallbackMopubRefreshScreenOff = 300000L;
        mopubRefreshScreenOff = new AtomicLong(fallbackMopubRefreshScreenOff);
        fallbackBaiduLimitCount = 3;
        baiduLimitCount = new AtomicInteger(fallbackBaiduLimitCount);
        fallbackLimitBaidu = true;
        limitBaidu = new AtomicBoolean(fallbackLimitBaidu);
        fallbackMopubPriorityShow = false;
        mopubPriorityShow = new AtomicBoolean(fallbackMopubPriorityShow);
        fallbackMopubIntervalCount = 0;
        mopubIntervalCount = new AtomicInteger(fallbackMopubIntervalCount);
        fallbackMopubShowTime = 5000L;
        mopubShowTime = new AtomicLong(fallbackMopubShowTime);
        fallbackAliveActivityMopubRefreshTime = 10000L;
        aliveActivityMopubRefreshTime = new AtomicLong(fallbackAliveActivityMopubRefreshTime);
        fallbackAliveActivityMopubRefreshMaxTimes = 0;
        aliveActivityMopubRefreshMaxTimes = new AtomicInteger(fallbackAliveActivityMopubRefreshMaxTimes);
        fallbackAliveActivityMopubRefreshDelay = 10000L;
        aliveActivityMopubRefreshDelay = new AtomicLong(fallbackAliveActivityMopubRefreshDelay);
        fallbackAdRequestCount = 1;
        adRequestCount = new AtomicInteger(fallbackAdRequestCount);
        fallbackApplockMopubShow = false;
        applockMopubShow = new AtomicBoolean(fallbackApplockMopubShow);
        fallbackRefreshFactor = 200;
        refreshFactor = new AtomicInteger(fallbackRefreshFactor);
        // The exit-interstitial atomics are seeded with literals equal to their final defaults.
        // parseServerConfig repeats the same literals for missing keys, so a new default must be
        // changed in all three spots.
        defaultExitInterstitialSwitch = false;
        exitInterstitialSwitch = new AtomicBoolean(false);
        defaultExitInterstitialTimes = 3;
        exitInterstitialTimes = new AtomicInteger(3);
        defaultExitInterstitialIntervalTime = 300000L;
        exitInterstitialIntervalTime = new AtomicLong(300000L);
        defaultExitInterstitialFirstTime = 43200000L;
        exitInterstitialFirstTime = new AtomicLong(43200000L);
        fallbackNotLimitNetworkCount = 0;
        notLimitNetworkCount = new AtomicInteger(fallbackNotLimitNetworkCount);
        defaultBannerAdClick = false;
        bannerAdClick = new AtomicBoolean(defaultBannerAdClick);
        defaultClickableFbAdSplashType = 1;
        clickableFbAdSplashType = new AtomicInteger(defaultClickableFbAdSplashType);
        defaultClickableFbAdResultType = 1;
        clickableFbAdResultType = new AtomicInteger(defaultClickableFbAdResultType);
        defaultOverFirstInstallTimeSplash = 2880000L;
        overFirstInstallTimeSplash = new AtomicLong(2880000L);
        defaultOverFirstInstallTimeResult = 2880000L;
        overFirstInstallTimeResult = new AtomicLong(2880000L);
        defaultAllowShowAdFloatSplash = 99;
        allowShowAdFloatSplash = new AtomicInteger(defaultAllowShowAdFloatSplash);
        defaultAllowShowAdFloatResult = 99;
        allowShowAdFloatResult = new AtomicInteger(defaultAllowShowAdFloatResult);
        defaultShowAdFloatMinTimeSplash = 2000L;
        showAdFloatMinTimeSplash = new AtomicLong(2000L);
        defaultShowAdFloatMinTimeResult = 2000L;
        showAdFloatMinTimeResult = new AtomicLong(2000L);
        defaultShowAdFloatMaxTimeSplash = 4000L;
        showAdFloatMaxTimeSplash = new AtomicLong(4000L);
        defaultShowAdFloatMaxTimeResult = 4000L;
        showAdFloatMaxTimeResult = new AtomicLong(4000L);
        defaultResultPageAdCoverTime = 1000L;
        resultPageAdCoverTime = new AtomicLong(1000L);
        defaultEmptyClickLimitedSplash = true;
        emptyClickLimitedSplash = new AtomicBoolean(true);
        defaultEmptyClickLimitedResult = true;
        emptyClickLimitedResult = new AtomicBoolean(true);
        // Runs last so that every fallback is in place before parseServerConfig uses it. With no
        // cached response it may also start a background fetch.
        loadCachedConfig();
    }

    /**
     * The unsynchronized null test keeps later calls lock-free. The second test inside the lock
     * stops two threads that both saw null from building two instances. The first call does
     * SharedPreferences I/O and may parse JSON on the calling thread.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    /**
     * A cached response is parsed at once, which also reruns updateParam with that response's
     * server time. Only when nothing is cached does this check whether a fetch is due, so an old
     * cache alone never starts a fetch here.
     */
    private void loadCachedConfig() {
        SharedPreferences serverConfigPreference = getServerConfigPreference(ApplicationEx.getInstance().getApplicationContext());
        String serverConfigString = serverConfigPreference.getString("server_config_string", null);
        if (serverConfigString != null) {
            parseServerConfig(serverConfigString);
        } else {
            refreshConfigIfDue();
        }
    }

    /**
     * Turns the charge monitor on under these conditions: openDays is zero or more, the global
     * open_charge_monitor flag is off, both times are positive, at least openDays days have passed
     * since first install, and more than one day has passed since the last upgrade. For openDays
     * 2, the first condition needs 2 * 86400000 = 172800000 ms since install. The cast to long
     * comes before the multiplication, so large day counts cannot overflow int.
     */
    private void checkChargeMonitorOpen(Context context, long firstInstallTime, long lastUpdateTime, long serverTime) {
        int openDays = chargeOpenDays.get();
        if (openDays >= 0
                && !ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor", false)
                && serverTime > 0
                && serverTime - firstInstallTime >= ((long) openDays) * 24 * 60 * 60 * 1000
                && lastUpdateTime > 0
                && serverTime - lastUpdateTime > 24 * 60 * 60 * 1000 && !UserTypeHelper.isOpenChargeMonitor()) {
            BatteryHelper.setChargeMonitorValue(true);
            // Records in the global settings that this server-driven check did the switch-on.
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("SERVER_CHARGE_MONITOR", true).apply();
        }
    }

    /**
     * Applies one response string. Any exception ends parsing and sets lastParseFailed. Settings already set keep
     * their new values, later ones keep their previous values, and updateParam is not reached.
     */
    private void parseServerConfig(String serverConfigString) {
        // Reset first so that a failure from an earlier call cannot block the storing of a
        // response that parses now.
        lastParseFailed = false;
        try {
            JSONObject root = new JSONObject(serverConfigString);
            // The status object and its millisecond entry are required. getJSONObject or getLong
            // throws when either is missing, which fails the parse before serverTime or any
            // setting changes.
            JSONObject status = root.getJSONObject("status");
            long millisecond = status.getLong("millisecond");
            serverTime.set(millisecond);
            JSONObject data;
            // Only the presence of an encrypt key matters, not its value. With it, the data entry
            // must be a string, which is passed through AesCipher.decrypt and parsed as JSON;
            // without it, data must already be an object.
            if (status.has("encrypt")) {
                String encryptedData = root.getString("data");
                data = new JSONObject(AesCipher.decrypt(encryptedData));
            } else {
                data = root.getJSONObject("data");
            }
            // Assigned before the individual settings, so the keyed lookups see the new object
            // even if a later read throws.
            configData = data;

            // From here on, each JsonConfigReader call passes the fallback as the value for a
            // missing key, so every setting below is overwritten on each parse that gets this far.
            int smartlockNoAdShow = JsonConfigReader.getInt(data, "smartlock_no_ad_show", 0);
            noAdShowCount.set(smartlockNoAdShow);
            int smartlockFunctionCardFill = JsonConfigReader.getInt(data, "smartlock_function_card_fill", 0);
            functionCardFillCount.set(smartlockFunctionCardFill);
            int updateIntervalHours = JsonConfigReader.getInt(data, "update_interval", 4);
            // Example: update_interval 6 gives 6 * 3600000 = 21600000 ms. The long literal keeps
            // the product from overflowing int. A value of zero or less leaves updateInterval
            // unchanged.
            if (updateIntervalHours > 0) {
                updateInterval = updateIntervalHours * 3600000L;
            }

            boolean splashPageAdShow = JsonConfigReader.getBoolean(data, "splash_page_ad_show", true);
            splashAdShow.set(splashPageAdShow);
            int splashPageAdShowInterval = JsonConfigReader.getInt(data, "splash_page_ad_show_interval", 1);
            splashAdShowInterval.set(splashPageAdShowInterval);

            boolean newMainPageAdShowValue = JsonConfigReader.getBoolean(data, "new_main_page_ad_show", fallbackNewMainPageAdEnabled);
            newMainPageAdShow.set(newMainPageAdShowValue);
            int mainPageAdShowIntervalValue = JsonConfigReader.getInt(data, "main_page_ad_show_interval", 1);
            mainPageAdShowInterval.set(mainPageAdShowIntervalValue);

            int configValue = JsonConfigReader.getInt(data, "splash_skip_count_down", 3);
            splashSkipCountDown.set(configValue);

            long configLongValue = JsonConfigReader.getLong(data, "splash_skip_count_down_interval", 1300L);
            splashSkipCountDownInterval.set(configLongValue);

            configLongValue = JsonConfigReader.getLong(data, "splash_skip_show_time", 2000L);
            splashSkipShowTime.set(configLongValue);

            // The key is matched exactly as written here. A response must use this same spelling
            // for its value to apply; any other spelling falls back to 4500.
            configLongValue = JsonConfigReader.getLong(data, "spalsh_page_load_ad_max_time", 4500L);
            splashPageAdLoadMaxTime.set(configLongValue);

            boolean configBooleanValue = JsonConfigReader.getBoolean(data, "smartlock_overlay_page", true);
            smartLockOverlayPage.set(configBooleanValue);

            configLongValue = JsonConfigReader.getLong(data, "fullscreen_ad_load_time", 3000L);
            fullscreenAdLoadTime.set(configLongValue);

            configLongValue = JsonConfigReader.getLong(data, "last_screen_off_period", fallbackScreenOffPeriod);
            screenOffPeriod.set(configLongValue);

            configLongValue = JsonConfigReader.getLong(data, "last_open_auto_clean_interval", fallbackLastOpenAutoCleanInterval);
            lastOpenAutoCleanInterval.set(configLongValue);

            configValue = JsonConfigReader.getInt(data, "auto_clean_open_time", fallbackAutoCleanOpenTime);
            autoCleanOpenTime.set(configValue);

            configBooleanValue = JsonConfigReader.getBoolean(data, "auto_clean_default_open", false);
            autoCleanDefaultOpen.set(configBooleanValue);

            configLongValue = JsonConfigReader.getLong(data, stayDistanceKey, fallbackStayDistance);
            stayDistance.set(configLongValue);

            configLongValue = JsonConfigReader.getLong(data, skipDistanceKey, fallbackSkipDistance);
            skipDistance.set(configLongValue);

            configLongValue = JsonConfigReader.getLong(data, chargeIntervalKey, fallbackChargeInterval);
            chargeMonitorOpenInterval.set(configLongValue);

            configBooleanValue = JsonConfigReader.getBoolean(data, "result_page_flash_button_switch", false);
            resultPageFlashButtonSwitch.set(configBooleanValue);

            configBooleanValue = JsonConfigReader.getBoolean(data, "launch_smart_lock_desktop", false);
            launchSmartLockDesktop.set(configBooleanValue);

            configBooleanValue = JsonConfigReader.getBoolean(data, "smart_lock_image_clickable", false);
            smartLockImageClickable.set(configBooleanValue);

            configValue = JsonConfigReader.getInt(data, "distance_from_install_days", fallbackDistanceFromInstallDays);
            distanceFromInstallDays.set(configValue);

            configBooleanValue = JsonConfigReader.getBoolean(data, "interstitial_front_result_switch", true);
            interstitialFrontResultSwitch.set(configBooleanValue);

            configBooleanValue = JsonConfigReader.getBoolean(data, "interstitial_back_result_switch", false);
            interstitialBackResultSwitch.set(configBooleanValue);

            configValue = JsonConfigReader.getInt(data, "interstitial_count_for_day", fallbackInterstitialCountForDay);
            interstitialCountForDay.set(configValue);

            monitorDate = JsonConfigReader.getString(data, monitorDateKey, fallbackMonitorDate);

            configLongValue = JsonConfigReader.getLong(data, adCacheIntervalKey, fallbackAdCacheInterval);
            adCacheInterval.set(configLongValue);

            keepLivePriorityList = JsonConfigReader.getString(data, keepLivePriorityKey, fallbackKeepLivePriorityList);

            configBooleanValue = JsonConfigReader.getBoolean(data, "is_admob_in_advance", false);
            admobInAdvance.set(configBooleanValue);

            configBooleanValue = JsonConfigReader.getBoolean(data, "is_clickable_blank_result_page", defaultClickableBlankResultPage);
            clickableBlankResultPage.set(configBooleanValue);

            configBooleanValue = JsonConfigReader.getBoolean(data, "open_fb_filter", defaultOpenFbFilter);
            openFbFilter.set(configBooleanValue);
            int warningMsgLimitCountValue = JsonConfigReader.getInt(data, "warning_msg_limit_count", defaultWarningMsgLimitCount);
            warningMsgLimitCount.set(warningMsgLimitCountValue);
            configBooleanValue = JsonConfigReader.getBoolean(data, "alarm_ps_alive", defaultAlarmPsAlive);
            alarmPsAlive.set(configBooleanValue);
            configValue = JsonConfigReader.getInt(data, "show_float_count", fallbackShowFloatCount);
            showFloatCount.set(configValue);
            configLongValue = JsonConfigReader.getLong(data, showFloatTimeKey, fallbackShowFloatTime);
            showFloatTime.set(configLongValue);
            configValue = JsonConfigReader.getInt(data, "default_splash_ad_type_fb", fallbackDefaultSplashAdTypeFb);
            defaultSplashAdTypeFb.set(configValue);
            configValue = JsonConfigReader.getInt(data, "splash_ad_count_everyday", defaultSplashAdCountEveryday);
            splashAdCountEveryday.set(configValue);
            configValue = JsonConfigReader.getInt(data, "prefer_splash_ad_type_fb", fallbackPreferSplashAdTypeFb);
            preferSplashAdTypeFb.set(configValue);
            configValue = JsonConfigReader.getInt(data, "prefer_splash_ad_count_everyday", defaultPreferSplashAdCountEveryday);
            preferSplashAdCountEveryday.set(configValue);
            configBooleanValue = JsonConfigReader.getBoolean(data, "default_sl_all_stage_open", defaultSlAllStageOpen);
            slAllStageOpen.set(configBooleanValue);
            configBooleanValue = JsonConfigReader.getBoolean(data, "is_clickable_image_mainpage", defaultClickableImageMainPage);
            clickableImageMainPage.set(configBooleanValue);
            configBooleanValue = JsonConfigReader.getBoolean(data, "open_mix_ad", fallbackOpenMixAd);
            openMixAd.set(configBooleanValue);
            configLongValue = JsonConfigReader.getLong(data, serverTimeIntervalKey, fallbackCheckServerTimeInterval);
            checkServerTimeInterval.set(configLongValue);
            configValue = JsonConfigReader.getInt(data, "check_screen_lock_mix_ad", fallbackCheckScreenLockMixAd);
            checkScreenLockMixAd.set(configValue);
            configLongValue = JsonConfigReader.getLong(data, "sl_screen_off_time", fallbackSlScreenOffTime);
            slScreenOffTime.set(configLongValue);
            configLongValue = JsonConfigReader.getLong(data, "sl_light_interval_time", fallbackLightScreenInterval);
            slLightIntervalTime.set(configLongValue);
            configValue = JsonConfigReader.getInt(data, "sl_light_time", fallbackSlLightTime);
            slLightTime.set(configValue);
            configValue = JsonConfigReader.getInt(data, "sl_ad_refresh_time", fallbackSlAdRefreshTime);
            slAdRefreshTime.set(configValue);
            configLongValue = JsonConfigReader.getLong(data, "ad_mopub_banner_refresh_time", fallbackMopubBannerRefreshTime);
            mopubBannerRefreshTime.set(configLongValue);
            configValue = JsonConfigReader.getInt(data, "ad_mopub_banner_refresh_max_times", fallbackMopubBannerRefreshMaxTimes);
            mopubBannerRefreshMaxTimes.set(configValue);
            configLongValue = JsonConfigReader.getLong(data, "mopub_refresh_delay", fallbackMopubRefreshDelay);
            mopubRefreshDelay.set(configLongValue);
            configLongValue = JsonConfigReader.getLong(data, "mopub_refresh_screen_off", fallbackMopubRefreshScreenOff);
            mopubRefreshScreenOff.set(configLongValue);
            configValue = JsonConfigReader.getInt(data, "baidu_limit_count", fallbackBaiduLimitCount);
            baiduLimitCount.set(configValue);
            configBooleanValue = JsonConfigReader.getBoolean(data, "limit_baidu", fallbackLimitBaidu);
            limitBaidu.set(configBooleanValue);
            configBooleanValue = JsonConfigReader.getBoolean(data, "mopub_priority_show", fallbackMopubPriorityShow);
            mopubPriorityShow.set(configBooleanValue);
            configValue = JsonConfigReader.getInt(data, "mopub_interval_count", fallbackMopubIntervalCount);
            mopubIntervalCount.set(configValue);
            configLongValue = JsonConfigReader.getLong(data, "mopub_show_time", fallbackMopubShowTime);
            mopubShowTime.set(configLongValue);
            configLongValue = JsonConfigReader.getLong(data, "alive_activity_mopub_refresh_time", fallbackAliveActivityMopubRefreshTime);
            aliveActivityMopubRefreshTime.set(configLongValue);
            configValue = JsonConfigReader.getInt(data, "alive_activity_mopub_refresh_max_times", fallbackAliveActivityMopubRefreshMaxTimes);
            aliveActivityMopubRefreshMaxTimes.set(configValue);
            configLongValue = JsonConfigReader.getLong(data, "alive_activity_mopub_refresh_delay", fallbackAliveActivityMopubRefreshDelay);
            aliveActivityMopubRefreshDelay.set(configLongValue);
            configValue = JsonConfigReader.getInt(data, "sl_open_days", fallbackSlOpenDays);
            slOpenDays.set(configValue);
            // These three open-days values drive the switch-on checks that updateParam runs at the
            // end of this method. updateParam reads them from the atomics, so they have to be set
            // before that call.
            configValue = JsonConfigReader.getInt(data, "cm_open_days", fallbackChargeOpenDays);
            chargeOpenDays.set(configValue);
            configValue = JsonConfigReader.getInt(data, "auto_opt_open_days", fallbackAutoOptOpenDays);
            autoOptOpenDays.set(configValue);

            int adOpenLockRequestTimes = JsonConfigReader.getInt(data, "ad_request_count", fallbackAdRequestCount);
            adRequestCount.set(adOpenLockRequestTimes);
            boolean openLockAdOnlyMopub = JsonConfigReader.getBoolean(data, "applock_mopub_show", fallbackApplockMopubShow);
            applockMopubShow.set(openLockAdOnlyMopub);
            int refreshFactorValue = JsonConfigReader.getInt(data, "refresh_factor", fallbackRefreshFactor);
            refreshFactor.set(refreshFactorValue);
            boolean isExitInterstitialAllow = JsonConfigReader.getBoolean(data, "exit_interstitial_switch", false);
            exitInterstitialSwitch.set(isExitInterstitialAllow);
            int exitInterstitialTimesValue = JsonConfigReader.getInt(data, "exit_interstitial_times", 3);
            exitInterstitialTimes.set(exitInterstitialTimesValue);
            // The key is matched exactly as written, so a response that spells it differently gets
            // the 43200000 fallback. The same holds for key_applock_intersitial_request_time
            // further down.
            long exitInterstitialFirstTimeValue = JsonConfigReader.getLong(data, "exit_interstitial_frist_time", 43200000L);
            exitInterstitialFirstTime.set(exitInterstitialFirstTimeValue);
            long exitInterstitialIntervalTimeValue = JsonConfigReader.getLong(data, "exit_interstitial_interval_time", 300000L);
            exitInterstitialIntervalTime.set(exitInterstitialIntervalTimeValue);

            int resultPageExitTypeValue = JsonConfigReader.getInt(data, "result_page_exit_type", fallbackResultPageExitType);
            resultPageExitType.set(resultPageExitTypeValue);
            boolean showSLDialog = JsonConfigReader.getBoolean(data, "show_smart_lock_dialog", false);
            showSmartLockDialog.set(showSLDialog);

            int notLimitNetworkCountValue = JsonConfigReader.getInt(data, "not_limit_network_count", fallbackNotLimitNetworkCount);
            notLimitNetworkCount.set(notLimitNetworkCountValue);
            boolean isBannerAdClick = JsonConfigReader.getBoolean(data, "is_banner_ad_click", defaultBannerAdClick);
            bannerAdClick.set(isBannerAdClick);
            long appLockInterstitialRequestTime = JsonConfigReader.getLong(data, "key_applock_intersitial_request_time", 2880000L);
            applockInterstitialRequestTime.set(appLockInterstitialRequestTime);
            long defaultSplashAdSkipTimeValue = JsonConfigReader.getLong(data, splashSkipKey, fallbackDefaultSplashAdSkipTime);
            defaultSplashAdSkipTime.set(defaultSplashAdSkipTimeValue);

            long preferSplashAdSkipTimeValue = JsonConfigReader.getLong(data, preferSplashSkipKey, fallbackPreferSplashSkipTime);
            preferSplashAdSkipTime.set(preferSplashAdSkipTimeValue);

            boolean isApplockFbAdClick = JsonConfigReader.getBoolean(data, "is_applock_fb_ad_click", defaultApplockFbAdClick);
            applockFbAdClick.set(isApplockFbAdClick);

            int brandAdClickableTypeSplash = JsonConfigReader.getInt(data, "key_clickable_fb_ad_splash_type", defaultClickableFbAdSplashType);
            clickableFbAdSplashType.set(brandAdClickableTypeSplash);

            int brandAdClickableTypeResult = JsonConfigReader.getInt(data, "key_clickable_fb_ad_result_type", defaultClickableFbAdResultType);
            clickableFbAdResultType.set(brandAdClickableTypeResult);

            long over_first_install_time_splash = JsonConfigReader.getLong(data, "key_over_first_install_time_splash", 2880000L);
            overFirstInstallTimeSplash.set(over_first_install_time_splash);

            long over_first_install_time_result = JsonConfigReader.getLong(data, "key_over_first_install_time_result", 2880000L);
            overFirstInstallTimeResult.set(over_first_install_time_result);

            int show_ad_float_splash = JsonConfigReader.getInt(data, "key_allow_show_ad_float_splash", defaultAllowShowAdFloatSplash);
            allowShowAdFloatSplash.set(show_ad_float_splash);

            int show_ad_float_result = JsonConfigReader.getInt(data, "key_allow_show_ad_float_result", defaultAllowShowAdFloatResult);
            allowShowAdFloatResult.set(show_ad_float_result);

            long showAdFloatMinTime_splash = JsonConfigReader.getLong(data, "key_show_ad_float_min_time_splash", 2000L);
            showAdFloatMinTimeSplash.set(showAdFloatMinTime_splash);

            long showAdFloatMinTime_result = JsonConfigReader.getLong(data, "key_show_ad_float_min_time_result", 2000L);
            showAdFloatMinTimeResult.set(showAdFloatMinTime_result);
            long showAdFloatMaxTime_splash = JsonConfigReader.getLong(data, "key_show_ad_float_max_time_splash", 4000L);
            showAdFloatMaxTimeSplash.set(showAdFloatMaxTime_splash);
            long showAdFloatMaxTime_result = JsonConfigReader.getLong(data, "key_show_ad_float_max_time_result", 4000L);
            showAdFloatMaxTimeResult.set(showAdFloatMaxTime_result);
            boolean empty_click_limited_splash = JsonConfigReader.getBoolean(data, "key_empty_click_limited_splash", true);
            emptyClickLimitedSplash.set(empty_click_limited_splash);
            boolean empty_click_limited_result = JsonConfigReader.getBoolean(data, "key_empty_click_limited_result", true);
            emptyClickLimitedResult.set(empty_click_limited_result);
            long result_page_ad_cover_time = JsonConfigReader.getLong(data, "key_result_page_ad_cover_time", 1000L);
            resultPageAdCoverTime.set(result_page_ad_cover_time);
            long interval_clock_request = JsonConfigReader.getLong(data, "key_bedside_clock_delay_request_time", defaultBedsideClockDelayRequestTime);
            bedsideClockDelayRequestTime.set(interval_clock_request);
            boolean bedside_setting = JsonConfigReader.getBoolean(data, "key_bedside_settings", defaultBedsideSettings);
            bedsideSettings.set(bedside_setting);
            long interval_clock_refresh = JsonConfigReader.getLong(data, "key_bedside_clock_refresh_interval", defaultBedsideClockRefreshInterval);
            bedsideClockRefreshInterval.set(interval_clock_refresh);
            long allow_request_after_hours = JsonConfigReader.getLong(data, "key_allow_request_after_hours", defaultAllowRequestAfterHours);
            allowRequestAfterHours.set(allow_request_after_hours);
            long allow_show_night_mode = JsonConfigReader.getLong(data, "key_allow_show_night_mode", defaultAllowShowNightMode);
            allowShowNightMode.set(allow_show_night_mode);
            boolean autoclean_show_card = JsonConfigReader.getBoolean(data, "key_autoclean_show_card", this.defaultAutoCleanShowCard);
            autoCleanShowCard.set(autoclean_show_card);
            // A missing key sets this to an empty string instead of keeping the previous value.
            bedsideClockIdConfig = JsonConfigReader.getString(data, "key_bedside_clock_id_config", "");
            // Reached only when every read above has succeeded. updateParam swallows its own
            // exceptions, so nothing it does can mark the parse as failed.
            updateParam(millisecond);
        } catch (Exception localException) {
            // Every exception ends up here, including any thrown while decrypting or reading the
            // data. Callers learn of a failure only through this flag.
            lastParseFailed = true;
        }
    }

    /**
     * Uses the same day arithmetic as checkChargeMonitorOpen, but its first guard is
     * BatteryHelper's current auto-clean status, so it acts only while auto clean is off. When it
     * passes, it turns auto clean on and records SERVER_AUTO_CLEAN in the global settings.
     */
    private void checkAutoCleanOpen(Context context, long firstInstallTime, long lastUpdateTime, long serverTime) {
        int openDays = autoOptOpenDays.get();
        if (openDays >= 0
                && !BatteryHelper.getAutoCleanStatusValue()
                && serverTime > 0
                && serverTime - firstInstallTime >= ((long) openDays) * 24 * 60 * 60 * 1000
                && lastUpdateTime > 0
                && serverTime - lastUpdateTime > 24 * 60 * 60 * 1000 && !UserTypeHelper.isOpenedAutoClean()) {
            BatteryHelper.setAutoCleanStatusValue(true);
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("SERVER_AUTO_CLEAN", true).apply();
        }
    }

    /**
     * After a successful fetch, ControlManager gets the new server time and is then asked to
     * compare versions, in that order. After a failed request, it only checks whether the local
     * clock has changed. Both callers wrap this call and print any exception.
     */
    private void applyConfigSync(boolean isNetworkConfig) {
        if (isNetworkConfig) {
            ControlManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).dealServerConfig(serverTime.get());
            ControlManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).compareToVersion();
        } else {
            ControlManager.getInstance(ApplicationEx.getInstance().getApplicationContext())
                    .isLocalTimeChanged(ApplicationEx.getInstance().getApplicationContext());
        }
    }

    /**
     * Math.abs makes the check symmetric: a stored time up to updateInterval in the future also
     * counts as recent, while one further off triggers a fetch. With no stored time the default is
     * 0, so the gap equals the current epoch time and a fetch starts.
     */
    private void refreshConfigIfDue() {
        if (Math.abs(System.currentTimeMillis()
                - getServerConfigPreference((ApplicationEx.getInstance()).getApplicationContext()).getLong(
                "config_update_last_time", 0)) < updateInterval) {
            return;
        }

        requestConfigUpdate();
    }

    /**
     * Posts the request to BackgroundExecutor and returns at once. All follow-up work, for both
     * success and failure, happens in the callback once data arrives.
     */
    private void requestConfigUpdate() {
        BackgroundExecutor.run(new Runnable() {
            @Override
            public void run() {
                UpdateRequester.sendUpdateRequestPost(new UpdateRequester.UpdateCallback() {

                    @Override
                    public void onDataUpdated(boolean urlRequestError, String responseString) {

                        // On a request error, the cached response and its fetch time are left as
                        // they were, so the next due check tries again.
                        if (urlRequestError) {
                            try {

                                applyConfigSync(false);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        } else {
                            // Parsed before the timestamp and raw text are stored. The stored text
                            // is kept as received and parsed again at the next start. Text that
                            // fails to parse is neither stored nor stamped.
                            parseServerConfig(responseString);
                            if (lastParseFailed) {
                                return;
                            }
                            // Two separate edits, each committed synchronously, so the fetch time
                            // is on disk before the response text and both are written before
                            // ControlManager runs.
                            getServerConfigPreference(ApplicationEx.getInstance().getApplicationContext()).edit()
                                    .putLong("config_update_last_time", System.currentTimeMillis()).commit();
                            getServerConfigPreference(ApplicationEx.getInstance().getApplicationContext()).edit()
                                    .putString("server_config_string", responseString).commit();
                            try {
                                applyConfigSync(true);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }
                });
            }
        });
    }

    public long getLastOpenAutoCleanInterval() {
        return lastOpenAutoCleanInterval.get();
    }

    public boolean getSplashAdShow() {
        return splashAdShow.get();
    }

    public int getAutoCleanOpenTime() {
        return autoCleanOpenTime.get();
    }

    /**
     * Builds keys of the form "A_B_ADID_C" from adId A, n B and sid C, and passes null as the
     * missing-key value.
     */
    public String getADID(String adId, String n, String sid) {
        String key = adId + "_" + n + "_ADID_" + sid;
        return JsonConfigReader.getString(configData, key, null);
    }

    /**
     * Picks an ad id from the "_random_adid" object whose "start,end" key range contains a random value in [0, 100).
     */
    public String getAdIDByPostion(String adType, String defaultId) {
        // randomValue is in 0..99, and a key "start,end" matches when start <= randomValue < end.
        // Example: with keys "0,30" and "30,100", randomValue 45 picks the id stored under the
        // second key. If ranges overlap, the first matching key in iteration order wins; if none
        // matches, defaultId is returned.
        int randomValue = new Random().nextInt(100);
        try {
            // defaultId is reassigned only after a match, so any exception caught below returns
            // the caller's default unchanged. Such an exception can come from reaching the object
            // or from a malformed key, and a malformed key ends the search even if a later key
            // would have matched.
            JSONObject randomIds = JsonConfigReader.getJSONObject(configData, adType + "_random_adid", null);
            Iterator<String> keys = randomIds.keys();
            String key;
            int rangeStart;
            int rangeEnd;
            do {
                if (!keys.hasNext()) {
                    return defaultId;
                }
                key = keys.next().toString();
                // Parses the text before and after the first comma. A key with no comma, or one
                // such as "10," whose second part is empty, throws.
                rangeStart = Integer.parseInt(key.substring(0, key.indexOf(",")));
                rangeEnd = Integer.parseInt(key.substring(key.indexOf(",") + 1, key.length()));
            } while (rangeStart > randomValue || randomValue >= rangeEnd);
            defaultId = randomIds.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultId;
    }

    /**
     * Returns the whole range-to-id object that getAdIDByPostion searches. Exceptions are
     * swallowed and give null.
     */
    public JSONObject getRandomIdsObject(String adType) {
        JSONObject jo = null;
        try {
            String key = adType + "_random_adid";
            jo = JsonConfigReader.getJSONObject(configData, key, null);
        } catch (Exception e) {
        }
        return jo;
    }

    /**
     * Get the ad refresh interval in milliseconds for the given network and ad type.
     */
    public long getRefreshInterval(String network, String adType) {
        // Lookup order is "<network>_ad_refresh_<adType>", then "<network>_ad_refresh_default",
        // then the built-in seconds for a known network name. A configured 0 counts as missing,
        // and an unknown network with neither key returns 0. Example: a known network whose
        // built-in value is 120 s, with no keys present, returns 120000 ms.
        String key = network + "_ad_refresh_" + adType;
        long second = JsonConfigReader.getLong(configData, key, 0);
        if (second == 0) {
            key = network + "_ad_refresh_default";
            second = JsonConfigReader.getLong(configData, key, 0);
        }
        if (second == 0) {
            if ("facebook".equals(network)) {
                second = facebookRefreshSeconds;
                // Result-page types are recognised by the suffix RESULT on adType, and only for
                // this one network name.
                if (adType != null && adType.endsWith("RESULT")) {
                    second = facebookResultRefreshSeconds;
                }
            } else if ("admob".equals(network)) {
                second = admobRefreshSeconds;
            } else if ("mopub_native".equals(network)) {
                second = mopubNativeRefreshSeconds;
            } else if ("mopub".equals(network)) {
                second = mopubRefreshSeconds;
            } else if ("baidu".equals(network)) {
                second = baiduRefreshSeconds;
            }
        }
        // As a side effect, this lookup may start a background fetch once updateInterval has
        // passed. The value returned still comes from the current config.
        refreshConfigIfDue();
        return second * 1000;
    }

    public long getScreenOffPeriod() {
        return screenOffPeriod.get();
    }

    /**
     * Get float show time by ad type.
     */
    public long getFloatShowTimeByAdType(String type) {
        // Returns 0 when the key is missing or when reading it throws.
        long time = 0;
        try {
            String key = "key_result_float_show_time_" + type;
            time = JsonConfigReader.getLong(configData, key, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Get result page ad type.
     */
    public long getResultPageAdType(String n) {
        String key = "result_ad_type_" + n;
        // -1 marks a missing key at both lookup levels, so a configured -1 is also treated as
        // missing. Example: with neither key present, n MEMORY_BOOST_RESULT gives
        // boostResultAdType, which is 0, and any unlisted n gives defaultThreshold, which is 3000.
        long type = JsonConfigReader.getLong(configData, key, -1);
        if (type == -1) {
            key = "result_ad_type_default";
            type = JsonConfigReader.getLong(configData, key, -1);
        }
        if (type == -1) {
            if ("JUNK_CLEAN_RESULT".equals(n)) {
                type = boostResultAdType;
            } else if ("MEMORY_BOOST_RESULT".equals(n)) {
                type = boostResultAdType;
            } else if ("POWER_BOOST_RESULT".equals(n)) {
                type = boostResultAdType;
            } else if ("CPU_BOOST_RESULT".equals(n)) {
                type = boostResultAdType;
            } else {
                type = defaultThreshold;
            }
        }
        refreshConfigIfDue();
        return type;
    }

    public int getSplashAdShowInterval() {
        return splashAdShowInterval.get();
    }

    public long getSplashPageAdLoadMaxTime() {
        return splashPageAdLoadMaxTime.get();
    }

    /**
     * Returns an empty string when there is no "key_cpm_id_config_<slotNo>" entry.
     */
    public String getCPMConfig(String slotNo) {
        String key = "key_cpm_id_config_" + slotNo;
        return JsonConfigReader.getString(configData, key, "");
    }

    /**
     * Try to fetch the configuration from the server.
     */
    public void tryFetchServerConfig() {
        // Compares the same stored fetch time against checkServerTimeInterval instead of
        // updateInterval. With the fallbacks, 600000 ms against 14400000 ms, this path fetches far
        // more often than refreshConfigIfDue.
        if (Math.abs(System.currentTimeMillis()
                - getServerConfigPreference(ApplicationEx.getInstance().getApplicationContext()).getLong("config_update_last_time", 0)) < checkServerTimeInterval.get()) {
            return;
        }

        requestConfigUpdate();
    }

    /**
     * The public entry to the check gated by updateInterval, for callers that should follow the
     * normal interval.
     */
    public void tryRefreshServerConfig() {
        refreshConfigIfDue();
    }

    /**
     * Stores the server time and the install and upgrade markers in ExtraDataStore, then runs the
     * three switch-on checks; any exception is swallowed. Example: a fresh install with ms 1000
     * stores LAST_APP_VERSION 261 and FIRST_INSTALL_SERVER_TIME 1000, while
     * LAST_UPDATE_SERVER_TIME stays 0, so every check fails its lastUpdateTime > 0 test. After an
     * upgrade from a lower stored version, LAST_UPDATE_SERVER_TIME takes that response's ms, and
     * the checks can pass more than a day later.
     */
    public void updateParam(long ms) {
        try {
            Context context = ApplicationEx.getInstance().getApplicationContext();
            ExtraDataStore.put(context, "LAST_SERVER_TIME", Long.valueOf(ms));

            // The casts assume ExtraDataStore returns the boxed types that were stored. A mismatch
            // throws ClassCastException, which the catch at the end swallows.
            int versionCode = (Integer) ExtraDataStore.get(context, "LAST_APP_VERSION", Integer.valueOf(0));
            // 261 is the current app version code
            if (versionCode == 0) {
                // Setting versionCode too makes the upgrade test below false on a first run, so a
                // fresh install never records an upgrade time.
                ExtraDataStore.put(context, "LAST_APP_VERSION", Integer.valueOf(261));
                versionCode = 261;
            }

            // Runs only when a lower version was stored. The upgrade time is therefore written
            // once per upgrade and then keeps that response's server time.
            if (261 > versionCode) {
                ExtraDataStore.put(context, "LAST_UPDATE_SERVER_TIME", Long.valueOf(ms));
                ExtraDataStore.put(context, "LAST_APP_VERSION", Integer.valueOf(261));
            }
            long lastUpdateTime = (Long) ExtraDataStore
                    .get(context, "LAST_UPDATE_SERVER_TIME", Long.valueOf(0));

            // Each first-install marker is written once, by the first response with a positive
            // time, and later responses leave it unchanged.
            if (ms > 0 && (Long) ExtraDataStore.get(context, "FIRST_INSTALL_SERVER_TIME", Long.valueOf(0)) == 0) {
                ExtraDataStore.put(context, "FIRST_INSTALL_SERVER_TIME", Long.valueOf(ms));
            }

            if (ms > 0 && (Long) ExtraDataStore.get(context, "FIRST_PRIORITY_INSTALL_TIME", Long.valueOf(0)) == 0) {
                ExtraDataStore.put(context, "FIRST_PRIORITY_INSTALL_TIME", Long.valueOf(ms));
            }

            long firstInstallTime = (Long) ExtraDataStore.get(context, "FIRST_INSTALL_SERVER_TIME", Long.valueOf(0));

            int h = slOpenDays.get();
            // The smart lock check uses the same day arithmetic as the other two. IS_FORCE_OPEN_SL
            // then limits it to one forced switch-on, even if smart lock is turned off afterwards.
            if (h >= 0 && !BatteryHelper.getSmartLockStatusValue() && ms > 0 && ms - firstInstallTime >= ((long) h) * 24 * 60 * 60 * 1000 && lastUpdateTime > 0 && ms - lastUpdateTime > 24 * 60 * 60 * 1000) {


                if (!(Boolean) ExtraDataStore.get(context, "IS_FORCE_OPEN_SL", Boolean.valueOf(false))) {
                    BatteryHelper.setSmartLockStatusValue(true);
                    ExtraDataStore.put(context, "IS_FORCE_OPEN_SL", Boolean.valueOf(true));
                }
            }

            // Both run after the smart lock check and share the firstInstallTime and
            // lastUpdateTime read above.
            checkChargeMonitorOpen(context, firstInstallTime, lastUpdateTime, ms);
            checkAutoCleanOpen(context, firstInstallTime, lastUpdateTime, ms);

        } catch (Exception localException) {

        }
    }

    /**
     * This store holds only the cached response and the last fetch time.
     */
    public static SharedPreferences getServerConfigPreference(Context context) {
        // MODE_PRIVATE limits the file to this app. Every caller in this class passes the
        // application context.
        return context.getSharedPreferences("server_config_shared", Context.MODE_PRIVATE);
    }

}
