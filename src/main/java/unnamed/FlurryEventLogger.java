/*
 * Sends app analytics events to the Flurry agent and, for many of them, also to AnalyticsLogger.
 * Thin static wrappers pass log settings and session calls straight through. The logEvent
 * overloads check whether a Flurry session is active; if it is not, they post the same call to a
 * Handler to run 500 ms later, and some overloads also send a matching AnalyticsLogger event. Each
 * remaining method builds one event: it usually opens a session, turns its int, boolean or string
 * arguments into parameter values, logs through a logEvent overload, ends the session, and
 * sometimes mirrors one key and value to AnalyticsLogger.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.flurry.android.FlurryAgent;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no fields and only static methods. All state lives in FlurryAgent, AnalyticsLogger and the
 * preferences reached through ApplicationEx, so callers never need an instance.
 */
public class FlurryEventLogger {

    public static void init(Context context) {
        // Builds the Flurry agent from the given context with Flurry's own log output turned off.
        // The string passed to build is the key that ties events to the app in Flurry.
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(context, "YOUR_FLURRY_API_KEY");
    }

    public static void setLogLevel(int logLevel) {
        FlurryAgent.setLogLevel(logLevel);
    }

    public static void setLogEnabled(boolean logEnabled) {
        FlurryAgent.setLogEnabled(logEnabled);
    }

    public static void setLogEvents(boolean logEvents) {
        FlurryAgent.setLogEvents(logEvents);
    }

    public static void onStartSession(Context context) {
        FlurryAgent.onStartSession(context);
    }

    public static void onError(String messageId, String message, Throwable throwable) {
        FlurryAgent.onError(messageId, message, throwable);
    }

    /**
     * Goes straight to FlurryAgent.logEvent, with no session check, no delayed retry and no
     * AnalyticsLogger event, unlike the logEvent overloads below.
     */
    public static void onEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    public static void onPageView() {
        FlurryAgent.onPageView();
    }

    public static void logEvent(String eventName) {
        // Uses one name for both back ends. For example, logEvent("X") logs "X" to Flurry (at once
        // or after 500 ms) and "X" to AnalyticsLogger.
        logEvent(eventName, eventName);
    }

    public static void logEvent(String flurryEventName, String analyticsEventName) {
        // Without an active session the event is retried after a short delay
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(flurryEventName);
        } else {
            // new Handler() binds to the calling thread's Looper, so this branch needs a thread
            // with a prepared Looper; otherwise the constructor throws. The posted call runs once,
            // 500 ms later, without checking the session again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(flurryEventName);
                }
            }, 500L);
        }
        // Runs at once whatever the session state, so the AnalyticsLogger event can arrive before
        // the delayed Flurry one.
        AnalyticsLogger.getInstance().logEvent(analyticsEventName);
    }

    public static void logEvent(String flurryEventName, String analyticsEventName, String paramKey, String paramValue) {
        // The same param pair goes into a Map for Flurry and into a Bundle for AnalyticsLogger, so
        // both back ends get identical data under their own event names.
        Map<String, String> params = new HashMap<>();
        params.put(paramKey, paramValue);
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(flurryEventName, params);
        } else {
            // The Runnable captures the params map itself, so the delayed Flurry call sends
            // whatever the map holds when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(flurryEventName, params);
                }
            }, 500L);
        }
        Bundle bundle = new Bundle();
        bundle.putString(paramKey, paramValue);
        AnalyticsLogger.getInstance().logEvent(analyticsEventName, bundle);
    }

    /**
     * The timed flag reaches Flurry only; AnalyticsLogger gets a plain event with
     * analyticsEventName.
     */
    public static void logEvent(String flurryEventName, String analyticsEventName, boolean timed) {
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(flurryEventName, timed);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(flurryEventName, timed);
                }
            }, 500L);
        }
        AnalyticsLogger.getInstance().logEvent(analyticsEventName);
    }

    /**
     * Map-only overload: logs to Flurry alone, and none of the callers below that use it send an
     * AnalyticsLogger event through it. Callers that want AnalyticsLogger data call it separately.
     */
    public static void logEvent(String eventName, Map<String, String> params) {
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(eventName, params);
        } else {
            // The caller's map is captured by reference, so changing it within the 500 ms delay
            // changes what Flurry receives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(eventName, params);
                }
            }, 500L);
        }
    }

    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(eventName, params, timed);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(eventName, params, timed);
                }
            }, 500L);
        }
    }

    public static void logEvent(String eventName, boolean timed) {
        // Delegates to the three-argument overload with eventName as both names, so a timed Flurry
        // event also produces an untimed AnalyticsLogger event.
        logEvent(eventName, eventName, timed);
    }

    public static void logEvent(boolean alsoAnalytics, String eventName) {
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(eventName);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(eventName);
                }
            }, 500L);
        }
        // The boolean comes first to keep this overload distinct from logEvent(String, boolean).
        // Only when it is true does AnalyticsLogger get the same name that Flurry got.
        if (alsoAnalytics) {
            AnalyticsLogger.getInstance().logEvent(eventName);
        }
    }

    /**
     * Wraps the log in onStartSession and onEndSession on the application context, so the session
     * is normally active when logEvent runs and the event goes to Flurry at once.
     */
    public static void JunkCleanClearSize(Context context, int firstClean, String cleanSize) {
        FlurryEventLogger.onStartSession(context.getApplicationContext());
        Map<String, String> params = new HashMap();
        // Only exactly 0 counts as a first clean; any other value, negative included, files
        // cleanSize under the other key. Either way the map has one entry.
        if (firstClean == 0) {
            params.put("First Clean GB", cleanSize);
        } else {
            params.put("Not First Clean GB", cleanSize);
        }
        FlurryEventLogger.logEvent("Junk Clean统计", params);
        FlurryEventLogger.onEndSession(context.getApplicationContext());
    }

    /**
     * Logs the caller's map under a fixed event name inside a session opened on the application
     * context held by ApplicationEx.
     */
    public static void doJunckClean(Map<String, String> map) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        FlurryEventLogger.logEvent("执行垃圾清理", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }


    public static void PowerBoostApp(int appNum, int defaultSelet) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> params = new HashMap();
        // Both counts become decimal strings, because Flurry parameters are String to String; for
        // example 12 becomes "12".
        params.put("应用总数", appNum + "");
        params.put("默认勾选应用数", defaultSelet + "");
        FlurryEventLogger.logEvent("PowerBoost应用数", params);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * Every event method below that opens a session with onStartSession calls this right after its
     * logEvent. If logEvent had to post its delayed call, that call runs after the session has
     * been ended.
     */
    public static void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * click values other than 0 and 1 leave both event names null, and those nulls are passed on
     * to both logEvent calls. The catch block swallows any exception, so a failure in either back
     * end shows no trace here.
     */
    public static void countMainPagePromptFlurry(Context context, int click, String function) {
        try {
            String eventName = null;
            String eventNameEn = null;
            // The session is opened before the names are chosen, so it is also opened for a click
            // value that matches neither branch.
            onStartSession(context.getApplicationContext());
            Map<String, String> stringStringHashMap = new HashMap<>();
            if (click == 0) {
                eventName = "首页引导展示";
                eventNameEn = "MainPage Prompt Show";
            } else if (1 == click) {
                eventName = "首页引导点击";
                eventNameEn = "MainPage Prompt Click";
            }
            stringStringHashMap.put("Function", function);
            FlurryEventLogger.logEvent(eventName, stringStringHashMap);
            FlurryEventLogger.onEndSession(context.getApplicationContext());
            // Goes after the Flurry session has ended and sends the English event name, while
            // Flurry gets the Chinese one, both with the key "Function".
            AnalyticsLogger.getInstance().logEvent(eventNameEn, "Function", function);
        } catch (Exception ex) {

        }
    }

    public static void WhatsAppFloatingLayer(Context context, int show) {
        FlurryEventLogger.onStartSession(context.getApplicationContext());
        Map<String, String> params = new HashMap();
        String paramValue = null;
        // Only exactly 0 counts as show; every other value, negative included, is logged as click.
        if(show == 0){
            paramValue = "show";
            params.put("status", "show");
        }else{
            paramValue = "click";
            params.put("status", "click");
        }
        FlurryEventLogger.logEvent("WhatsAppDialog", params);
        FlurryEventLogger.onEndSession(context.getApplicationContext());
        AnalyticsLogger.getInstance().logEvent("WhatsAppDialog", "status", paramValue);

    }

    /**
     * Logs whether the accessibility service is enabled. The Flurry map uses eventNameEn as its
     * key with "Y" or "N", and the same key and value go to AnalyticsLogger under a fixed English
     * event name.
     */
    public static void accessibilityFlurry(Context context, String eventName, String eventNameEn) {
        try {
            onStartSession(context.getApplicationContext());
            Map<String, String> params = new HashMap();
            String paramValue = null;
            if(PowerAccessibilityService.isEnabled(context)){
                paramValue = "Y";
                params.put(eventNameEn, "Y");
                // On the enabled path this also writes true under "accessibility" in the global
                // settings, using apply, which saves without blocking. Nothing on the disabled
                // path ever writes false back.
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("accessibility",true).apply();
            }else{
                paramValue = "N";
                params.put(eventNameEn, "N");
            }
            FlurryEventLogger.logEvent("授权成功率统计", params);
            FlurryEventLogger.onEndSession(context.getApplicationContext());
            AnalyticsLogger.getInstance().logEvent("Access authorization page", eventNameEn, paramValue);

        } catch (Exception ex) {

        }
    }


    /**
     * Ends a Flurry timed event started by one of the timed logEvent overloads; it must use the
     * same Flurry event name.
     */
    public static void endTimedEvent(String eventName) {
        FlurryAgent.endTimedEvent(eventName);
    }


    /**
     * Follows the same pattern as accessibilityFlurry but checks the usage-stats permission. It
     * writes no preference.
     */
    public static void usageStatsFlurry(Context context, String eventName, String eventNameEn) {
        try {
            onStartSession(context.getApplicationContext());
            Map<String, String> params = new HashMap();
            String paramValue = null;
            if(AppLockUtils.isUsageStatsPermissionGranted(context)){
                paramValue = "Y";
                // Here the Flurry value is a Chinese word, while AnalyticsLogger gets paramValue
                // "Y" or "N". The two back ends therefore store different strings for the same
                // outcome.
                params.put(eventNameEn, "是");
            }else{
                paramValue = "N";
                params.put(eventNameEn, "否");
            }
            FlurryEventLogger.logEvent("授权成功率统计", params);
            FlurryEventLogger.onEndSession(context.getApplicationContext());
            AnalyticsLogger.getInstance().logEvent("Access authorization page", eventNameEn, paramValue);

        } catch (Exception ex) {

        }
    }

    /**
     * Same pattern again, for notification access from NotificationAccess.isEnabled, with "Y" or
     * "N" sent to both back ends.
     */
    public static void notifitionSettingFlurry(Context context, String eventName, String eventNameEn) {
        try {
            onStartSession(context.getApplicationContext());
            Map<String, String> params = new HashMap();
            String paramValue = null;
            if(NotificationAccess.isEnabled(context)){
                paramValue = "Y";
                params.put(eventNameEn, "Y");
            }else{
                paramValue = "N";
                params.put(eventNameEn, "N");
            }
            FlurryEventLogger.logEvent("授权成功率统计", params);
            FlurryEventLogger.onEndSession(context.getApplicationContext());
            AnalyticsLogger.getInstance().logEvent("Access authorization page", eventNameEn, paramValue);

        } catch (Exception ex) {

        }
    }

    /**
     * Only eventName and title2 reach the logs, as the single parameter key and value in both
     * Flurry and AnalyticsLogger.
     */
    public static void autoGetPermissionFlurry(Context context, String title,String eventName, String title1,String title2) {
        try {
            onStartSession(context.getApplicationContext());
            Map<String, String> params = new HashMap();
            params.put(eventName, title2);
            FlurryEventLogger.logEvent("自动授权", params);
            FlurryEventLogger.onEndSession(context.getApplicationContext());
            AnalyticsLogger.getInstance().logEvent("Automatic authorization", eventName, title2);

        } catch (Exception ex) {

        }
    }

    /**
     * Buckets the time since the stored "click_quickcharge_ad_time" into a label. When that
     * preference is 0 or missing, the Flurry map stays empty and AnalyticsLogger gets empty
     * strings for key and value.
     */
    public static void recordUnlockCheckAd(Context context) {
        FlurryEventLogger.onStartSession(context.getApplicationContext());
        Map<String, String> params = new HashMap();
        String paramKey = "";
        String paramValue = "";
        long click_quickcharge_ad_time = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("click_quickcharge_ad_time", 0);
        long now = System.currentTimeMillis();
        if (click_quickcharge_ad_time > 0) {
            // The long division already drops partial minutes, so Math.round changes nothing here.
            // For example, 150000 ms gives 2 minutes, which falls in "Less than 3 minutes".
            int minutes = Math.round((now - click_quickcharge_ad_time) / 60000);

            paramKey = "Popup time interval";
            // The ranges meet without gaps: under 1, 1, 2, 3 to 59, and 60 or more minutes. A
            // stored time later than now gives a negative count, which lands in "Less than 1
            // minutes".
            if (minutes < 1)
                paramValue = "Less than 1 minutes";
            else if (minutes >= 1 && minutes < 2)
                paramValue = "Less than 2 minutes";
            else if (minutes >= 2 && minutes < 3)
                paramValue = "Less than 3 minutes";
            else if (minutes >= 3 && minutes < 60)
                paramValue = "Less than 1 hours";
            else
                paramValue = "Not less than 1 hours";
            params.put("Popup time interval", paramValue);
        }


        FlurryEventLogger.logEvent("解锁弹出充电界面广告", params);
        FlurryEventLogger.onEndSession(context.getApplicationContext());
        AnalyticsLogger.getInstance().logEvent("Unlock popup QuickCharge AD", paramKey, paramValue);
    }


    /**
     * Maps the open code to a position label. Codes not listed, such as 3 or 8, leave the label as
     * an empty string, which is still logged to both back ends.
     */
    public static void openSmartLockEvent(Context context, int open) {
        FlurryEventLogger.onStartSession(context.getApplicationContext());
        Map<String, String> params = new HashMap();
        String type = "";
        if (open == 0) {
            type = "Results page dialog";
        } else if (1 == open) {
            type = "Result page card";
        } else if (2 == open) {
            type = "Notification";
        } else if (4 == open) {
            type = "Advanced card";
        } else if (5 == open) {
            type = "Settings";
        } else if (6 == open) {
            type = "PowerBoost";
        } else if (7 == open) {
            type = "Splash";
        }
        params.put("Open position", type);
        FlurryEventLogger.logEvent("开启Smart Lock开关", params);
        FlurryEventLogger.onEndSession(context.getApplicationContext());
        AnalyticsLogger.getInstance().logEvent("Open Smart Lock", "Open position", type);
    }

    /**
     * Only 0 and 1 map to labels; any other close code logs an empty position.
     */
    public static void closeSmartLockEvent(Context context, int close) {
        FlurryEventLogger.onStartSession(context.getApplicationContext());
        Map<String, String> params = new HashMap();
        String type = "";
        if (close == 0) {
            type = "Settings";
        } else if (1 == close) {
            type = "Charging page";
        }
        params.put("Close position", type);
        FlurryEventLogger.logEvent("关闭Smart Lock开关", params);
        FlurryEventLogger.onEndSession(context.getApplicationContext());
        AnalyticsLogger.getInstance().logEvent("Close Smart Lock", "Close position", type);
    }

    /**
     * The start time comes from AdPrefs with a boxed Long 0 default and is cast to long. Zero or
     * less means no interval parameter is added.
     */
    public static void openSmartLockTimeandType(Context context, int openType) {
        try {
            FlurryEventLogger.onStartSession(context.getApplicationContext());
            Map<String, String> params = new HashMap();
            String paramKey = "";
            String paramValue = "";
            long smartlock_during_time = (long) AdPrefs.getByTransfer(context.getApplicationContext(), "smartlock_during_time", new Long(0));
            long now = System.currentTimeMillis();
            if (smartlock_during_time > 0) {
                // Elapsed whole minutes. For example, 12 minutes falls in "Less than 30 minutes",
                // and 45 minutes falls in "Less than 1 hours".
                int minutes = Math.round((now - smartlock_during_time) / 60000);

                paramKey = "Popup time interval";
                if (minutes < 1)
                    paramValue = "Less than 1 minutes";
                else if (minutes >= 1 && minutes < 5)
                    paramValue = "Less than 5 minutes";
                else if (minutes >= 5 && minutes < 30)
                    paramValue = "Less than 30 minutes";
                else if (minutes >= 30 && minutes < 60)
                    paramValue = "Less than 1 hours";
                else
                    paramValue = "Not less than 1 hours";

                params.put("Popup time interval", paramValue);
            }
            // When openType is positive, the reason overwrites paramKey and paramValue.
            // AnalyticsLogger then gets only the reason, while the Flurry map can hold both the
            // interval and the reason. An openType above 6 stores whatever paramValue already held
            // under the reason key.
            if (openType > 0) {
                paramKey = "Popup reason";
                if (openType == 1)
                    paramValue = "Desktop plug in charge";
                else if (openType == 2)
                    paramValue = "Open screen";
                else if (openType == 3)
                    paramValue = "Close screen";
                else if (openType == 4)
                    paramValue = "Lock screen plug in charge";
                else if (openType == 5)
                    paramValue = "Notification start";
                else if (openType == 6)
                    paramValue = "Bedside close";

                params.put("Popup reason", paramValue);

            }
            // The whole method sits in a try block whose catch does nothing, so any failure, such
            // as the cast of the AdPrefs value, ends it without logging.
            FlurryEventLogger.logEvent("打开充电界面", params);
            FlurryEventLogger.onEndSession(context.getApplicationContext());
            AnalyticsLogger.getInstance().logEvent("Open QuickChargingPage", paramKey, paramValue);
        } catch (Exception ex) {

        }
    }

    /**
     * Only 0 means the splash position; every other value is logged as the what's-new screen. No
     * AnalyticsLogger event is sent.
     */
    public static void isClickHomeKey(Context context, int isSplash) {
        FlurryEventLogger.onStartSession(context.getApplicationContext());
        Map<String, String> map = new HashMap<>();
        if (isSplash == 0)
            map.put("Position", "Splash-BeforeWhatsNewShow");
        else
            map.put("Position", "WhatsNewShowing");
        FlurryEventLogger.logEvent("ClickHomeKey", map);
        FlurryEventLogger.onEndSession(context.getApplicationContext());
    }

    public static void isGetShuortCut(Context context, int type, boolean hasShuortcut) {
        FlurryEventLogger.onStartSession(context.getApplicationContext());
        Map<String, String> map = new HashMap<>();
        // A nonzero type records "Unrecognized" whatever hasShuortcut says. Only type 0 looks at
        // the boolean.
        if (type == 0) {
            if (hasShuortcut == true)
                map.put("Shortcut is Exist", "Y");
            else
                map.put("Shortcut is Exist", "N");
        } else
            map.put("Shortcut is Exist", "Unrecognized");

        FlurryEventLogger.logEvent("Shortcut判断", map);
        FlurryEventLogger.onEndSession(context.getApplicationContext());
    }

    /**
     * The op flag picks only the cleaning method; both branches log select_exif as the content.
     * The select argument does not reach either back end.
     */
    public static void photoClearEvent(Context context, boolean op, String select, String select_exif) {
        FlurryEventLogger.onStartSession(context.getApplicationContext());
        Map<String, String> map = new HashMap<>();

        if (op) {
            map.put("Cleaning content", select_exif);
            // Each key goes to AnalyticsLogger as its own event, so one clean produces two
            // AnalyticsLogger events but one Flurry event with both keys.
            AnalyticsLogger.getInstance().logEvent("Image cleanup", "Cleaning content", select_exif);
            map.put("Cleaning method", "Into photo trash");
            AnalyticsLogger.getInstance().logEvent("Image cleanup", "Cleaning method", "Into photo trash");
        } else {
            map.put("Cleaning content", select_exif);
            AnalyticsLogger.getInstance().logEvent("Image cleanup", "Cleaning content", select_exif);
            map.put("Cleaning method", "Direct delete");
            AnalyticsLogger.getInstance().logEvent("Image cleanup", "Cleaning method", "Direct delete");
        }
        FlurryEventLogger.logEvent("图片清理", map);
        FlurryEventLogger.onEndSession(context.getApplicationContext());
    }

    /**
     * Buckets the time from install_time, in epoch milliseconds, to now. For example, 45 s later
     * is over 30000 and at most 60000, so it logs "<=1min". A future install_time gives a negative
     * gap, which logs "<=30s".
     */
    public static void fristUesTime(long install_time) {
        long curr_time = System.currentTimeMillis();
        long during_time = curr_time - install_time;
        String during = "";
        // Bounds are inclusive. An exact 30000 ms is "<=30s", and anything above 1800000 ms is
        // ">30min".
        if (during_time <= 30 * 1000)
            during = "<=30s";
        else if (during_time <= 60 * 1000)
            during = "<=1min";
        else if (during_time <= 300 * 1000)
            during = "<=5min";
        else if (during_time <= 600 * 1000)
            during = "<=10min";
        else if (during_time <= 1200 * 1000)
            during = "<=20min";
        else if (during_time <= 1800 * 1000)
            during = "<=30min";
        else
            during = ">30min";

        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("during", during);
        FlurryEventLogger.logEvent("新用户首次使用时长", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * counttype picks the parameter key, and value is passed through unchanged except for type 6.
     * A counttype outside 0 to 6 leaves key null, and that null is used as the map key and as the
     * AnalyticsLogger key.
     */
    public static void countRateFlurry(Context context, int counttype, String value) {
        try {
            String key = null;
            String values = value;
            onStartSession(context.getApplicationContext());
            Map<String, String> stringStringHashMap = new HashMap<>();
            if (counttype == 0) {
                key = "Storage occupancy";
            } else if (1 == counttype) {
                key = "Memory occupancy";
            } else if (2 == counttype) {
                key = "Temperature";
            } else if (3 == counttype) {
                key = "Battery temperature";
            }else if(4 == counttype){
                key = "App Language";
            }else if(5 == counttype){
                key = "Font size";
            }else if (6 == counttype){
                key = "Has NavBar";
                // For type 6 the value must equal this exact string to become "Y"; anything else,
                // null included, becomes "N".
                if("是".equals(value)){
                    values = "Y";
                }else
                    values = "N";
            }
            stringStringHashMap.put(key, values);
            FlurryEventLogger.logEvent("首页数值统计", stringStringHashMap);
            FlurryEventLogger.onEndSession(context.getApplicationContext());
            AnalyticsLogger.getInstance().logEvent("MainPage numerical statistics", key, values);
        } catch (Exception ex) {

        }
    }

    public static void clickResultCard(String function, String content) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("功能", function);
        map.put("点击内容", content);
        FlurryEventLogger.logEvent("结果页点击", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * For adType 0 the value is the elapsed whole seconds since loadTime. For example, 3700 ms
     * gives "3". Any other adType logs a fixed text label instead of a number.
     */
    public static void countSplashAdLoadTime(int adType, long loadTime) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> data = new HashMap<>();
        if (adType == 0)
            data.put("请求时间", String.valueOf((System.currentTimeMillis() - loadTime) / 1000));
        else
            data.put("请求时间", "超时");
        FlurryEventLogger.logEvent("启动页广告展示", data);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void resultPageBackClick(String backType) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> data = new HashMap<>();
        data.put("type", backType);
        FlurryEventLogger.logEvent("结果页广告关闭按钮-点击", data);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void ResultPageNewGuide(String eventName, String param) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("卡片", param);
        FlurryEventLogger.logEvent(eventName, map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void mainPageNewGuide(String eventName, String param) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("功能", param);
        FlurryEventLogger.logEvent(eventName, map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * times is logged as a decimal string. A source other than 0, 1 or 2 adds no source key.
     */
    public static void autoBoostShowTimes(int times, int source) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> param = new HashMap<>();
        param.put("次数", "" + times);
        if (source == 1) {
            param.put("来源", "按Home键");
        } else if (source == 0) {
            param.put("来源", "解锁屏幕");
        } else if (source == 2) {
            param.put("来源", "引导页初次打开");
        }

        Calendar c = Calendar.getInstance();
        // Hour of day, 0 to 23, from the default Calendar, so it follows the device's time zone.
        param.put("时间", c.get(Calendar.HOUR_OF_DAY) + "");
        FlurryEventLogger.logEvent("AutoOptimize-展示", param);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * Same timing rule as countSplashAdLoadTime, but driven by a boolean: true logs the elapsed
     * whole seconds since loadTime, and false logs the fixed label.
     */
    public static void autoBoostAdLoadTime(boolean loadSuccess, long loadTime) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> param = new HashMap<>();
        if (loadSuccess)
            param.put("请求时间", String.valueOf((System.currentTimeMillis() - loadTime) / 1000));
        else
            param.put("请求时间", "超时");
        FlurryEventLogger.logEvent("AutoOptimize-广告请求", param);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void autoBoostClickType(String type) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> param = new HashMap<>();
        param.put("类型", type);
        FlurryEventLogger.logEvent("AutoOptimize-点击", param);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }


    public static void virusDatabaseUpdateReminder(String type) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> param = new HashMap<>();
        param.put("Click", type);
        FlurryEventLogger.logEvent("杀毒更新提醒对话框 - 点击", param);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * Maps the dialog choice to a label. Values outside -1 to 3 keep the default "on null", so
     * every call logs some value.
     */
    public static void virusDatabaseUpdateReminderFrequency(int cycTime) {
        String value = "on null";
        switch (cycTime) {
            case 0:
                value = "1";
                break;
            case 1:
                value = "3";
                break;
            case 2:
                value = "5";
                break;
            case 3:
                value = "Never";
                break;
            case -1:
                value = "Cancel";
                break;

        }
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> param = new HashMap<>();
        param.put("Frenquency", value);
        FlurryEventLogger.logEvent("杀毒频率设置对话框", param);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * Only 0 and 1 fill the map. Any other action logs the event with an empty Flurry map and an
     * empty string to AnalyticsLogger.
     */
    public static void recordLionFamily(Context context, int action) {
        FlurryEventLogger.onStartSession(context.getApplicationContext());
        Map<String, String> param = new HashMap<>();
        String paramValue = "";
        if (action == 0) {
            param.put("showData", "hasData");
            paramValue = "hasData";
        } else if (action == 1) {
            param.put("showData", "NoData");
            paramValue = "NoData";
        }
        FlurryEventLogger.logEvent("LionFamilyShow", param);
        FlurryEventLogger.onEndSession(context.getApplicationContext());
        AnalyticsLogger.getInstance().logEvent("LionFamilyShow", "showData", paramValue);
    }

    /**
     * Codes 1 to 5 each get their own item label; every other code, including 0, 6 and negatives,
     * is logged as the cache item. The key string is shared with the popup-interval events
     * elsewhere in this class.
     */
    public static void clickWhatsAppCleanList(Context context, int type) {
        FlurryEventLogger.onStartSession(context.getApplicationContext());
        Map<String, String> param = new HashMap<>();
        String paramValue = "";
        if (type == 1) {
            param.put("Popup time interval", "ClickPicItem");
            paramValue = "ClickPicItem";
        } else if (type == 2) {
            param.put("Popup time interval", "ClickVideoItem");
            paramValue = "ClickVideoItem";
        } else if (type == 3) {
            param.put("Popup time interval", "ClickVoiceItem");
            paramValue = "ClickVoiceItem";
        } else if (type == 4) {
            param.put("Popup time interval", "ClickAudioItem");
            paramValue = "ClickAudioItem";
        } else if (type == 5) {
            param.put("Popup time interval", "ClickDocItem");
            paramValue = "ClickDocItem";
        } else {
            param.put("Popup time interval", "ClickCacheItem");
            paramValue = "ClickCacheItem";
        }
        FlurryEventLogger.logEvent("WhatsAppCleanListShow", param);
        FlurryEventLogger.onEndSession(context.getApplicationContext());
        AnalyticsLogger.getInstance().logEvent("WhatsAppCleanListShow", "Popup time interval", paramValue);
    }

    public static void setRatingEvent(String eventName) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("类型", eventName);
        FlurryEventLogger.logEvent("五星评分引导至GP", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void setAutoCleanOnOffEvent(String eventName, String clean) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("位置", clean);
        FlurryEventLogger.logEvent(eventName, map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * Reads "lion_language" from the global settings. When it is unset or "DEFAULT", the device
     * locale's language code is logged instead, for example "en". Either way it goes through
     * countRateFlurry as type 4, the language key.
     */
    public static void sendAPPLanguage() {
        try {
            String language = ApplicationEx.getInstance().getGlobalSettingPreference().getString("lion_language", "DEFAULT");
            if (language.equals("DEFAULT"))
                countRateFlurry(ApplicationEx.getInstance().getApplicationContext(), 4, Locale.getDefault().getLanguage());
            else
                countRateFlurry(ApplicationEx.getInstance().getApplicationContext(), 4, language);
        }catch (Exception e) {

        }
    }

    /**
     * Reads the system font scale through reflection: the class is looked up by name, its static
     * getDefault is called, and getConfiguration is called on the result. Its fontScale is copied
     * out through updateFrom.
     */
    public static float getSystemFontScale() {
        Configuration configuration = new Configuration();
        try {
            Class cls = Class.forName("android.app.ActivityManagerNative");
            Object iam = cls.getMethod("getDefault").invoke(cls);
            Object config_obj = iam.getClass().getMethod("getConfiguration").invoke(iam);
            configuration.updateFrom((Configuration) config_obj);
            return configuration.fontScale;
        } catch (Exception e) {
            // Any failure along the reflective chain, such as the class or a method not being
            // found, returns -1 instead of a scale.
            return -1;
        }
    }

    public static void sendCpmAdRequest(String format, String type) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        // Joins type and format with an underscore. For example, type "banner" and format "native"
        // give "banner_native".
        map.put("ad_type", type + "_" + format);
        FlurryEventLogger.logEvent("CPM补量位置广告请求", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void setAdmobInterstitial(String interstitial) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("时机", interstitial);
        FlurryEventLogger.logEvent("AdMob插屏广告展示", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * eventName does not reach the logs; the fixed event names are used for both back ends with
     * label under "Event".
     */
    public static void widgetClick(Context context, String eventName, String label) {
        try {
            onStartSession(context.getApplicationContext());
            Map<String, String> stringStringHashMap = new HashMap<>();
            stringStringHashMap.put("Event", label);
            FlurryEventLogger.logEvent("点击Widget", stringStringHashMap);
            FlurryEventLogger.onEndSession(context.getApplicationContext());
            AnalyticsLogger.getInstance().logEvent("Click Widget", "Event", label);
        } catch (Exception ex) {

        }
    }

    public static void sendBedsideADRequest(String type) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("ad_type", type);
        FlurryEventLogger.logEvent("SmartLock夜间模式广告请求", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void setNotificationCleanAnimation(String action) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("动作", action);
        FlurryEventLogger.logEvent("通知清理介绍动画", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void sendBedsideSettings(String timeChoose, String switchChoose) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("time_setting", timeChoose);
        map.put("switch", switchChoose);
        FlurryEventLogger.logEvent("SmartLock夜间模式开关", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void sendBedsideShow() {
        try {
            FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
            // Uses the single-name overload, so this event also goes to AnalyticsLogger under the
            // same name, unlike the map-based events around it.
            FlurryEventLogger.logEvent("SmartLock夜间模式展示");
            FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
        } catch(Exception e) {}

    }

    /**
     * Opens and ends no session, so logEvent goes to Flurry at once only if a session is already
     * active; otherwise it posts the delayed call. Codes other than 0 to 3 log an empty action.
     */
    public static void countUpdateVersion(int countType){
        Map<String, String> stringStringHashMap = new HashMap<>();
        String value = "";
        if(1 == countType) {
            value = "Click Update";
        }else if(countType == 0){
            value = "Pop up";
        }
        else if(2 == countType){
            value = "Click download";
        }else if(3 == countType){
            value = "Cancel Download";
        }

        stringStringHashMap.put("Action", value);
        FlurryEventLogger.logEvent("更新对话框", stringStringHashMap);
        AnalyticsLogger.getInstance().logEvent("Update Dialog", "Action", value);
    }
    public static void appLockWrongTimes(int times){
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("error_times", times + "");
        FlurryEventLogger.logEvent("AppLock密码错误", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * Also opens no session. 0 and 1 get their own statuses, and every other value, negatives
     * included, maps to the third status.
     */
    public static void chargeMonitorShowEvent(int showStatus) {
        Map<String, String> map = new HashMap<>();
        String status = "";
        if (showStatus == 0) {
            status = "良好";
        } else if (showStatus == 1) {
            status = "过慢";
        } else {
            status = "过充";
        }
        map.put("状态", status);
        Calendar c = Calendar.getInstance();
        map.put("时间", c.get(Calendar.HOUR_OF_DAY) + "");
        FlurryEventLogger.logEvent("Charge Monitor-展示", map);
    }

    public static void chargeMonitorDialog(String action) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("动作", action);
        FlurryEventLogger.logEvent("Charge Monitor带量对话框", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void setChargeMonitorSettingEvent(Map<String, String> map) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        FlurryEventLogger.logEvent("Charge Monitor-设置项", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());

    }

    /**
     * status must not be null, because equals is called on it. A status other than "show" or
     * "click" still opens and ends a session but logs nothing.
     */
    public static void setGuideEvent(String type, String button, String status) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("功能", type);
        if (status.equals("show")) {
            FlurryEventLogger.logEvent("启动页引导展示", map);
        } else if (status.equals("click")) {
            // The button parameter is added only for clicks, so show events carry only the
            // function key.
            map.put("点击按钮", button);
            FlurryEventLogger.logEvent("启动页引导点击", map);
        }
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void ShortCutIsShowAD(boolean showAD) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        String str = "未展示";
        if (showAD) {
            str = "已展示";
        }
        map.put("广告展示", str);
        FlurryEventLogger.logEvent("Shortcut-结果页展示", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * Referrer codes 0 to 6 map to fixed labels and anything else to "UNKNOWN". openAppLockType
     * repeats this mapping, so the two must change together to keep referrers consistent.
     */
    public static void openAppLockGuid(int guideType) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        if (guideType == 0) {
            map.put("Referrer", "MAIN_PAGE");
        } else if (guideType == 1) {
            map.put("Referrer", "SPLASH");
        } else if (guideType == 2) {
            map.put("Referrer", "ADVANCED");
        } else if (guideType == 3) {
            map.put("Referrer", "APP_MANAGER");
        } else if (guideType == 4) {
            map.put("Referrer", "CLEAN_RESULT");
        } else if (guideType == 5) {
            map.put("Referrer", "NOTIFICATION");
        } else if (guideType == 6) {
            map.put("Referrer", "MAIN_PAGE_TOP");
        } else {
            map.put("Referrer", "UNKNOWN");
        }
        FlurryEventLogger.logEvent("AppLock引导页", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    public static void openAppLockType(int guidType, int appNum) {
        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();

        if (guidType == 0) {
            map.put("Referrer", "MAIN_PAGE");
        } else if (guidType == 1) {
            map.put("Referrer", "SPLASH");
        } else if (guidType == 2) {
            map.put("Referrer", "ADVANCED");
        } else if (guidType == 3) {
            map.put("Referrer", "APP_MANAGER");
        } else if (guidType == 4) {
            map.put("Referrer", "CLEAN_RESULT");
        } else if (guidType == 5) {
            map.put("Referrer", "NOTIFICATION");
        } else if (guidType == 6) {
            map.put("Referrer", "MAIN_PAGE_TOP");
        } else {
            map.put("Referrer", "UNKNOWN");
        }
        // The locked-app count is logged as a decimal string alongside the referrer.
        map.put("锁定应用数", String.valueOf(appNum));
        FlurryEventLogger.logEvent("开启AppLock", map);
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }
}
