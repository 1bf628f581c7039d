/*
 * Reacts to screen, unlock, phone call and device cover events for a background service, deciding
 * when to show charging screens, a bedside clock, an auto-clean screen or a charge monitor.
 * initInstance builds one shared instance; the constructor registers screenReceiver and a
 * call-state listener, and unregister removes both and clears the instance. The screen-on and
 * screen-off paths post delayed runnables that show either a floating charging view or a
 * quick-charge activity. These are gated by call state, cover state, user switches and the time
 * since the last unlock. Static fields expose screen and call state to other classes, while
 * screenLocked and screenOffTime track the current lock period.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.activity.BedsideClockActivity;
import com.sytenia.powerclean2020.activity.NewQuickChargingActivity;
import com.sytenia.powerclean2020.activity.QuickChargingActivity;
import com.sytenia.powerclean2020.activity.UnLockBoostActivity;
import com.sytenia.powerclean2020.service.lionmobiService;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ChargeScreenManager {
    private static volatile ChargeScreenManager instance = null;
    private lionmobiService service;
    /**
     * Start of the current locked period: set on screen-off only when not already locked, so
     * off/on cycles without an unlock keep the earliest time; startAutoClean measures from it.
     */
    public static long screenOffStartTime = 0;
    /**
     * Latest screen-off time, read by logUnlockInterval on unlock; it stays 0 until the first
     * screen-off.
     */
    private long screenOffTime;
    /**
     * False while a cover broadcast reports the cover closed; the charging view paths require it
     * to be true.
     */
    private boolean coverOpen = true;
    /**
     * Set by phoneStateListener: true while ringing or off-hook, false when idle.
     */
    public static boolean isCallActive = false;
    private ChargeMonitorManager chargeMonitor;

    /**
     * True from screen-off until the next USER_PRESENT; a screen-on alone does not clear it.
     */
    private boolean screenLocked = false;
    public static boolean screenOn = false;
    /**
     * Holds a real time only while the screen is off; screen-on resets it to Long.MAX_VALUE.
     */
    public static long lastScreenOffTime = Long.MAX_VALUE;

    /**
     * Listening starts as soon as the instance is built and lasts until unregister.
     */
    private ChargeScreenManager(lionmobiService service) {
        this.service = service;
        coverOpen = true;
        isCallActive = false;
        chargeMonitor = ChargeMonitorManager.getInstance();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("com.samsung.cover.OPEN");
        intentFilter.addAction("com.samsung.ssrm.COVER_OPEN");
        intentFilter.addAction("com.huawei.android.cover.STATE");
        intentFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        intentFilter.addAction("action_show_bedside");
        // Highest priority, so this receiver is offered ordered broadcasts ahead of lower-priority
        // receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        this.service.registerReceiver(this.screenReceiver, intentFilter);
        telephonyManager = (TelephonyManager)this.service.getSystemService(Context.TELEPHONY_SERVICE);

        // A failure here is only logged; the manager keeps working without call-state tracking.
        try {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the charging page is already displayed, so repeated triggers do not stack
     * views.
     */
    private void showChargeView(int type) {
        if (!ChargingPageController.screenShowing) {
            ChargingPageController.getInstance(ApplicationEx.getInstance().getApplicationContext()).displayView(type);
        }

    }

    /**
     * Buckets are upper bounds: e.g. 7 minutes is 420,000 ms, which is not under 300,000 but is
     * under 600,000, so it logs the 10-minute bucket, and exactly 5 minutes also lands there.
     */
    private void logUnlockInterval(long screenOffTime) {
        long t = System.currentTimeMillis() - screenOffTime;
        if (t < 5 * 60 * 1000L) {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT in 5min");
        } else if (t < 10 * 60 * 1000L) {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT in 10min");
        } else if (t < 20 * 60 * 1000L) {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT in 20min");
        } else if (t < 30 * 60 * 1000L) {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT in 30min");
        } else if (t < 40 * 60 * 1000L) {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT in 40min");
        } else if (t < 50 * 60 * 1000L) {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT in 50min");
        } else if (t < 60 * 60 * 1000L) {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT in 60min");
        } else if (t < 90 * 60 * 1000L) {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT in 90min");
        } else if (t < 120 * 60 * 1000L) {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT in 120min");
        } else if (t < 180 * 60 * 1000L) {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT in 180min");
        } else if (t < 240 * 60 * 1000L) {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT in 240min");
        } else {
            AnalyticsLogger.getInstance().logEvent("USER_PRESENT over 240min");
        }

    }


    /**
     * Opens the unlock boost screen one second later only when every gate passes: the auto-clean
     * switch is on, and the screen has been off at least the server period since
     * screenOffStartTime. The last auto clean must also be at least the server interval ago, and
     * today's run count below the server limit.
     */
    private void startAutoClean(final Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        long lastShowAutoCleanInterval = ServerConfig.getInstance().getScreenOffPeriod();
        long lastOpenAutoCleanInterval = ServerConfig.getInstance().getLastOpenAutoCleanInterval();
        int autoCleanOpenTime = ServerConfig.getInstance().getAutoCleanOpenTime();

        int autoCleanTimes = 0;

        int day = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("day", -1);
        int currentDayInYear = DateUtils.getTodayDayInYear1();
        // The run count is per day: on the first call of a new day of the year the stored day is
        // updated and the count is taken as 0 without reading the stored value.
        if (currentDayInYear != day) {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("day", currentDayInYear).commit();
        } else {
            autoCleanTimes = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("auto_clean_times", 0);
        }

        boolean isAutoCleanChecked = BatteryHelper.getAutoCleanStatusValue();

        if (
                isAutoCleanChecked
                        && currentTimeMillis - ChargeScreenManager.screenOffStartTime >= lastShowAutoCleanInterval
                        && currentTimeMillis - ApplicationEx.getInstance().getGlobalSettingPreference().getLong("auto_clean_last_time", 0) >= lastOpenAutoCleanInterval
                        && autoCleanTimes < autoCleanOpenTime
                ) {

            // new Handler() binds to the calling thread's looper; from screenReceiver that is the
            // main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, UnLockBoostActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }, 1000);
        }

    }

    /**
     * Nothing is started when canShowScreenSaver is true; otherwise the reason goes into the
     * chargereason extra, e.g. 2 from screen-on and 3 from screen-off.
     */
    private void startQuickCharge(Context context,int reason) {

        if(canShowScreenSaver(reason)) {
            return;
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent = getQuickChargActivityIntent(context, intent);
        intent.putExtra("chargereason", reason);
        context.startActivity(intent);
    }

    /**
     * All five must hold: the forced bedside flag, the smart lock switch, the bedside preference
     * (true when unset), the current time within bedtime, and the service reporting charging.
     */
    private boolean isBedsideEnabled() {
        boolean openBedsideClock = (boolean) AdPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "open_bedside_smartlock", true);
        return StorageInfo.forceOpenBedsideClock() &&
                BatteryHelper.getSmartLockStatusValue() &&
                openBedsideClock &&
                DateUtils.isDuringBedtime() && service.isCharging();
    }

    /**
     * If the clock is not showing it starts in a fresh task; if it is, a close broadcast is sent,
     * the charging view or activity is shown with reason 6, and the screen is woken.
     */
    private void showBedsideClock() {
        if (!BedsideClockActivity.visible) {
            Intent bedsideIntent = new Intent(service, BedsideClockActivity.class);
            bedsideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            service.startActivity(bedsideIntent);
        } else {
            service.sendBroadcast(new Intent("com.sytenia.powerclean2020.close_bedside_smartlock"));

            if (isShowFloatSL()) {
                if (!ChargingPageController.screenShowing) {
                    ChargingPageController.getInstance(ApplicationEx.getInstance().getApplicationContext()).displayView(6);
                }
            } else {

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent = getQuickChargActivityIntent(service, intent);
                intent.putExtra("chargereason", 6);
                service.startActivity(intent);
            }
            DeviceInfo.wakeUpScreen(service);

        }
    }

    /**
     * Starts another installed package's alive action at most once every two hours (7,200,000 ms)
     * when the server flag allows; the timestamp is saved on a background thread, and any
     * exception is swallowed.
     */
    private void sendPowerSecurityAlive(Context context) {
        try {
            new StorageInfo(context);
            if (StorageInfo.isAppInstalled(service, "com.lm.powersecurity") &&
                    ServerConfig.getInstance().alarmPsAlive.get() &&
                    System.currentTimeMillis() - (long) AdPrefs.get(context, "last_alarm_ps_time", new Long(0)) > 2 * 60 * 60 * 1000) {
                Intent intent = new Intent("com.lm.powersecurity.action.ALIVE2");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);

                BackgroundExecutor.run(new Runnable() {
                    @Override
                    public void run() {
                        AdPrefs.put(ApplicationEx.getInstance().getApplicationContext(), "last_alarm_ps_time", System.currentTimeMillis());
                    }
                });
            }
        } catch (Exception e) {

        }

    }

    /**
     * True only for reason 2 on a device matched by AppInfoUtil.isS5Model while ApplicationEx
     * holds a screen saver activity.
     */
    private boolean canShowScreenSaver(int reason) {
        return reason == 2 && AppInfoUtil.isS5Model() && ApplicationEx.getInstance().getScreenSaverActivity() != null ? true : false;
    }

    /**
     * Screen-off route to the charging view: with slAllStageOpen on it runs whether or not the
     * device is charging, otherwise only while charging. An active call blocks it, and when
     * isPBRunning and serviceStarted are both true only the boost broadcast is sent.
     */
    private void startChargeBoost(final Context context) {
        final ApplicationEx app = (ApplicationEx) service.getApplication();

        if (ServerConfig.getInstance().slAllStageOpen.get()) {
            if (!isCalling(service) && !ChargeScreenManager.isCallActive) {
                if (DisplayUtils.isPBRunning(service) && service.serviceStarted) {
                    service.sendBroadcast(new Intent("com.sytenia.powerclean2020.ACTION_SCREEN_BOOST"));
                } else if (
                        // If you already set switch
                        (app.getGlobalSettingPreference().contains("boost_charging") ?
                                BatteryHelper.getSmartLockStatusValue()
                                :
                                // If you never click switch.
                                AppInfoUtil.isSupportQuickCharge()
                        )

                                &&
                                coverOpen

                        ) {

                    // The switch test uses the stored smart lock value once the boost_charging key
                    // exists and falls back to device support otherwise, and the cover must be
                    // open.
                    try {

                        // After 5 s the view is shown only if the last unlock is old enough: over
                        // 4,800 ms for unlock type 0, over 10,000 ms for any other type; e.g. an
                        // unlock 3 s earlier suppresses it.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        long delat = System.currentTimeMillis() - ApplicationEx.getInstance().getLastUnlockTime();
                                        if(ApplicationEx.getInstance().getLastUnlockType() == 0) {

                                            if(delat > 4800) {

                                                if(isShowFloatSL()) {
                                                    showChargeView(3);
                                                } else {
                                                    startQuickCharge(context,3);
                                                }
                                            }

                                        } else {

                                            if(delat > 10 * 1000) {
                                                if(isShowFloatSL()) {
                                                    showChargeView(3);
                                                } else {
                                                    startQuickCharge(context,3);
                                                }
                                        }
                                    }
                                }
                            }
                            ,
                            5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If posting fails, the notification broadcast below is skipped.
                        return;
                    }

                    try {
                         // Sent right after scheduling, whether or not the delayed view later
                         // appears; failures are ignored.
                         ServiceBroadcastManager.sendBroadCasttoNM(context, 1);
                    }catch (Exception e){}
                }
            }
        } else {

            if (!service.isCharging()) {
                if (!isCalling(service) && !ChargeScreenManager.isCallActive) {
                }
            } else {
                if (!isCalling(service) && !ChargeScreenManager.isCallActive) {
                    if (DisplayUtils.isPBRunning(service) && service.serviceStarted) {
                        service.sendBroadcast(new Intent("com.sytenia.powerclean2020.ACTION_SCREEN_BOOST"));
                    } else if (
                            // If you already set switch
                            (app.getGlobalSettingPreference().contains("boost_charging") ?
                                    BatteryHelper.getSmartLockStatusValue()
                                    :
                                    // If you never click switch.
                                    AppInfoUtil.isSupportQuickCharge()
                            )

                                    &&
                                    coverOpen

                            ) {

                        try {

                            // Same delayed check and thresholds as the branch above, reached here
                            // only while charging.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            long delat = System.currentTimeMillis() - ApplicationEx.getInstance().getLastUnlockTime();
                                            if(ApplicationEx.getInstance().getLastUnlockType() == 0) {

                                                if(delat > 4800) {

                                                    if(isShowFloatSL()) {
                                                        showChargeView(3);
                                                    } else {
                                                        startQuickCharge(context,3);
                                                    }
                                                }

                                            } else {

                                                if(delat > 10 * 1000) {
                                                    if(isShowFloatSL()) {
                                                        showChargeView(3);
                                                    } else {
                                                        startQuickCharge(context,3);
                                                    }
                                            }
                                        }
                                    }
                                }
                                ,
                                5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            ServiceBroadcastManager.sendBroadCasttoNM(context, 1);
                        }catch (Exception e){}
                    }
                }
            }

        }

    }

    /**
     * Picks the activity by whether the charging page controller shows ads; the same intent is
     * returned, so the caller's flags and extras are kept.
     */
    public static Intent getQuickChargActivityIntent(Context context, Intent intent) {
        if (ChargingPageController.getInstance(ApplicationEx.getInstance().getApplicationContext()).isShowAd()) {
            intent.setClass(context, QuickChargingActivity.class);
        } else {
            intent.setClass(context, NewQuickChargingActivity.class);
        }
        return intent;
    }


    /**
     * Double-checked locking on a volatile field creates one instance; later calls return it and
     * ignore their service argument until unregister clears it.
     */
    public static ChargeScreenManager initInstance(lionmobiService service) {
        if (instance == null) {
            synchronized (ChargeScreenManager.class) {
                if (instance == null) {
                    instance = new ChargeScreenManager(service);
                }
            }
        }
        return instance;
    }

    private TelephonyManager telephonyManager;

    /**
     * Reports a call when the foreground package can handle ACTION_CALL: on API 21 and later the
     * first running app process is checked, before that the top task; any exception gives false.
     */
    public static boolean isCalling(Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_CALL);
            final List<ResolveInfo> list = context.getPackageManager().
                    queryIntentActivities(intent,
                            PackageManager.GET_ACTIVITIES);
            if (context == null || list == null) {
                return false;
            }

            List<String> lists = new ArrayList<>();
            for (ResolveInfo info : list) {
                lists.add(info.activityInfo.packageName);
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();
                if (appProcessInfoList != null && appProcessInfoList.size() != 0) {
                    String packageName = appProcessInfoList.get(0).processName;
                    return lists.contains(packageName);
                }
            } else {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
                if (taskInfoList != null && taskInfoList.size() != 0) {
                    String packageName = taskInfoList.get(0).topActivity.getPackageName();
                    return lists.contains(packageName);
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isCallActive = false;
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isCallActive = true;
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    // incoming call
                    isCallActive = true;
                    // Ringing also asks the quick charging screen to close.
                    service.sendBroadcast(new Intent("com.sytenia.powerclean2020.action_finish_quick_charging"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread for every registered action; the cover actions update coverOpen,
     * which gates the charging view paths.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            boolean showBedside = false;
            ApplicationEx app = (ApplicationEx) service.getApplication();
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                screenOn = true;
                EventBus.getDefault().post(new ScreenStateEvent(false));
                lastScreenOffTime = Long.MAX_VALUE;
                // The charging view is suppressed while the bedside clock is enabled and already
                // visible.
                showBedside = isBedsideEnabled() && BedsideClockActivity.visible;
                if (service.isCharging() && !showBedside && !isCalling(service) && !isCallActive) {
                    if (DisplayUtils.isPBRunning(service) && service.serviceStarted) {
                        service.sendBroadcast(new Intent("com.sytenia.powerclean2020.ACTION_SCREEN_BOOST"));
                    } else if (
                        // If you already set switch
                            (app.getGlobalSettingPreference().contains("boost_charging") ?
                                    BatteryHelper.getSmartLockStatusValue()
                                    :
                                    // If you never click switch.
                                    AppInfoUtil.isSupportQuickCharge()
                            )

                                    &&
                                    coverOpen

                            ) {

                        try {

                            // Quicker than the screen-off path: a 1.5 s delay, a 2,500 ms unlock
                            // threshold for type 0 and 10,000 ms otherwise, with charge reason 2.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            long delat = System.currentTimeMillis() - ApplicationEx.getInstance().getLastUnlockTime();
                                            if(ApplicationEx.getInstance().getLastUnlockType() == 0) {

                                                if(delat > 2500) {

                                                    if(isShowFloatSL()) {
                                                        showChargeView(2);
                                                    } else {
                                                        startQuickCharge(context,2);
                                                    }
                                                }

                                            } else {

                                                if(delat > 10 * 1000) {
                                                    if(isShowFloatSL()) {
                                                        showChargeView(2);
                                                    } else {
                                                        startQuickCharge(context,2);
                                                    }
                                            }
                                        }
                                    }
                                }
                                ,
                                1500);
                            // Sent after scheduling, even though the view may later be suppressed.
                            try {
                                ServiceBroadcastManager.sendBroadCasttoNM(context, 1);
                            }catch (Exception e){}
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Runs on every screen-on, whatever the charging state.
                ServerConfig.getInstance().tryRefreshServerConfig();


            } else if ("action_show_bedside".equals(action)) {

                try {
                    //Set next time
                    String st = (String) AdPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "start_time_bedside_smartlock", "00:00");
                    // Stored as hours:minutes, e.g. 22:30 schedules startAlarm(22, 30) and the
                    // default gives (0, 0); a malformed value throws and rescheduling is silently
                    // skipped.
                    String[] arr = st.split(":");
                    BedsideAlarmScheduler.initInstance(ApplicationEx.getInstance().getApplicationContext()).startAlarm(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]));

                } catch (Exception e) {

                }


                // The clock is shown only while the screen is off; otherwise this falls back to
                // the screen-off charging path.
                if (isBedsideEnabled() && !screenOn) {
                    showBedsideClock();
                } else {
                    startChargeBoost(service);
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // The charge monitor handles the unlock unless leftLockScreen is set; in the other
                // branch the flag is reset before the auto clean check.
                if (!ApplicationEx.leftLockScreen && chargeMonitor.isShowChargeMonitor()) {
                    if (chargeMonitor.isOpenChargeMonitor()) {
                        chargeMonitor.startChargeMonitor(context);
                    } else {
                        chargeMonitor.isShowChargeMonitorOfAuthorization(context);
                    }
                } else {
                    ApplicationEx.leftLockScreen = false;
                    startAutoClean(context);
                }

                // If the screen has not gone off since this instance was built, screenOffTime is 0
                // and the interval lands in the over-240-minute bucket.
                logUnlockInterval(screenOffTime);
                screenLocked = false;
                screenOn = true;
                // Cleared only after startActivity succeeds, so a failed launch leaves the intent
                // for the next unlock.
                if (ApplicationEx.getInstance().pendingUnlockIntent != null) {
                    try {
                        context.startActivity(ApplicationEx.getInstance().pendingUnlockIntent);
                        ApplicationEx.getInstance().pendingUnlockIntent = null;
                        FlurryEventLogger.recordUnlockCheckAd(context);
                    } catch (Exception e) {

                    }

                }
                if (AppInfoUtil.isHaveLock(context)) {
                    //lock mode close
                    service.sendBroadcast(new Intent("com.sytenia.powerclean2020.close_bedside_smartlock"));
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

                screenOffTime = System.currentTimeMillis();
                lastScreenOffTime = screenOffTime;
                // E.g. off at time t, on without unlocking, then off again at t + 60,000:
                // screenOffStartTime stays t.
                if (!screenLocked) {
                    screenOffStartTime = screenOffTime;
                }
                screenLocked = true;
                screenOn = false;
                EventBus.getDefault().post(new ScreenStateEvent(true));
                EventBus.getDefault().post(new ScreenOffEvent());

                // While bedside is enabled, the clock replaces the charging view on screen-off.
                if (isBedsideEnabled()) {
                    showBedsideClock();
                } else {
                    //show quick charge
                    startChargeBoost(service);
                }

                // Runs on every screen-off, whichever branch ran above.
                sendPowerSecurityAlive(service);
            } else if (action.equals("com.samsung.cover.OPEN")) {
                // A missing extra reads as false, so such an event counts as a closed cover and
                // closes quick charging.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    service.sendBroadcast(new Intent("com.sytenia.powerclean2020.action_finish_quick_charging"));
                }
            } else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    service.sendBroadcast(new Intent("com.sytenia.powerclean2020.action_finish_quick_charging"));

                }
            } else if (action.equals("com.huawei.android.cover.STATE")) {
                // For this action a closed cover finishes the screen saver activity, if one is
                // held, instead of broadcasting.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen && app.getScreenSaverActivity() != null) {
                    app.getScreenSaverActivity().finish();
                }
            } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                // State 0 means open; any other value is treated as closed.
                int isCoverClosed = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                coverOpen = isCoverClosed == 0 ? true : false;
                if (!coverOpen) {
                    service.sendBroadcast(new Intent("com.sytenia.powerclean2020.action_finish_quick_charging"));
                }
            }


        }
    };

    /**
     * True unless a ROM-specific check applies and its popup or floating-window permission is
     * missing; an exception while checking counts as allowed.
     */
    public static boolean isShowFloatSL() {
        try {
            if ((!AppInfoUtil.isMiui() ||
                    AppInfoUtil.isMiuiPopupAllowed(ApplicationEx.getInstance().getApplicationContext()))
                    &&
                    (!AppInfoUtil.checkIsHuaweiRom() ||
                            AppInfoUtil.checkHuaWeiFloatWindowPermission(ApplicationEx.getInstance().getApplicationContext()))) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }

        return false;
    }

    public boolean isCoverOpen() {
        return coverOpen;
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    /**
     * Clears the singleton first so initInstance can build a new one, then removes the receiver
     * and call listener, ignoring errors such as an already unregistered receiver.
     */
    public void unregister() {
        instance = null;
        try {
            service.unregisterReceiver(screenReceiver);
        } catch (Exception e) {

        }
        try {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {

        }
    }
}
