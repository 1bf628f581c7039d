/*
 * Decides whether a device warning may be shown and then shows it, for the integer type ids 1 to 8
 * and 18 (memory, CPU, rarely used apps, junk frequency, temperature, junk size, restart service,
 * antivirus, battery alert). isShowWarningNotification applies the gates, all read from the global
 * settings SharedPreferences. showSuccessedNotification calls showNotifications, which runs
 * buildWarningNotification, then buildRemoteViews, then showNotification to post the notification,
 * and then commits the per-type and global counters that the gates read next time. Every posting
 * branch cancels and reuses notification id 2, so a newer warning replaces the older one. The
 * preference keys are the only state shared between the check and the record step, so the check
 * should run before showSuccessedNotification.
 */
package unnamed;

import me.leolin.shortcutbadger.ShortcutBadger;
import android.support.v4.app.NotificationCompat;
import de.greenrobot.event.EventBus;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;
import com.sytenia.powerclean2020.activity.SplashActivity;
import com.sytenia.powerclean2020.service.lionmobiService;

/**
 * Fills in the two hooks of NotificationHelper, buildWarningNotification and showNotification. The
 * caller's id picks both the content builder and the posting branch. Ids other than 1 to 8 and 18
 * get no content and nothing is posted.
 */
public class WarningNotifier2 extends NotificationHelper {

    /**
     * Supplies string and layout resources and is the source context for every Intent and
     * PendingIntent built here.
     */
    private Context context;

    /**
     * Gives access to the global settings preferences that hold all counters and timestamps, and
     * to the Celsius/Fahrenheit setting.
     */
    private ApplicationEx app;

    /**
     * Used only as the first argument to NotificationReporter.postNofityTask after a notification
     * has been recorded.
     */
    private lionmobiService service;

    public WarningNotifier2(Context context, ApplicationEx app, lionmobiService service) {
        this.context = context;
        this.app = app;
        this.service = service;
    }

    /**
     * Only id 8 (antivirus) takes the icon variant, which passes contentInfo.priority as the extra
     * argument; buildAntivirusNotification fills that field with a drawable resource id rather
     * than a priority level. Every other id uses the plain inflate with title, text, button and
     * layout.
     */
    private RemoteViews buildRemoteViews(int id, NotificationViewData contentInfo) {
        RemoteViews remoteViews = null;
        switch (id) {
            case 8:
                remoteViews = inflateRemoteViewWithIcon(context, contentInfo.title, contentInfo.text, contentInfo.buttonText, contentInfo.layoutId, contentInfo.priority);
                break;
            default:
                remoteViews = inflateRemoteView(context, contentInfo.title, contentInfo.text, contentInfo.buttonText, contentInfo.layoutId);
                break;
        }
        return remoteViews;
    }

    /**
     * Puts the memory level, turned into a string, into the memory_used_reminder HTML string. It
     * records the same string with WarningMsgHelper under type 1 before the notification is
     * posted.
     */
    private NotificationViewData buildMemoryNotification(ItemInfo warningParams) {
        NotificationViewData memoryContent = new NotificationViewData();
        String perStr = String.valueOf(warningParams.level);
        memoryContent.title = context.getResources().getString(R.string.memory_notify_ticker2);
        memoryContent.text = Html.fromHtml(context.getString(R.string.memory_used_reminder, perStr));
        memoryContent.buttonText = context.getResources().getString(R.string.boost);
        WarningMsgHelper.setNotificationInfo(1, perStr);
        // Devices below Lollipop (API 21) get the black-background layout and newer ones get the
        // standard layout. Every content builder below repeats this choice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            memoryContent.layoutId = R.layout.layout_warn_notification_black;
        } else {
            memoryContent.layoutId = R.layout.layout_warn_notification;
        }
        return memoryContent;
    }

    /**
     * 红点逻辑
     */
    private void updateJunkDot() {
        // Puts a launcher badge of 1 on the app icon and sets isShowJunkCleanDot, at most once per
        // three-day window. startJunkDot marks when the window began. Only junk-frequency (4) and
        // junk-size (6) warnings call this, before cancelling and posting. Any exception is
        // swallowed, so a launcher that rejects badges never stops the notification.
        try {
            // A stored value of 0 means no badge has ever been applied, so the first call always
            // badges.
            long startJunkDot = app.getGlobalSettingPreference().getLong("startJunkDot", 0);
            if (startJunkDot == 0l) {
                ShortcutBadger.applyCount(context, 1);
                // The flag and the window start are written in two separate commits, so each write
                // is persisted on its own.
                app.getGlobalSettingPreference().edit().putBoolean("isShowJunkCleanDot", true).commit();
                app.getGlobalSettingPreference().edit().putLong("startJunkDot", System.currentTimeMillis()).commit();
            } else {
                long nowTime = System.currentTimeMillis();
                // DateUtils.isIntervalDay decides whether three days have passed since
                // startJunkDot; if not, nothing is written and the old start is kept.
                boolean show = DateUtils.isIntervalDay(startJunkDot, nowTime, 3);
                if (show) {
                    ShortcutBadger.applyCount(context, 1);
                    app.getGlobalSettingPreference().edit().putBoolean("isShowJunkCleanDot", true).commit();
                    // Restarts the window at the current time, so the next badge needs another
                    // three days counted from this one.
                    app.getGlobalSettingPreference().edit().putLong("startJunkDot", nowTime).commit();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 每天通知条数
     */
    private boolean isUnderDailyLimit(int limit) {
        // Reads the global pair that showSuccessedNotification writes after each shown warning:
        // day_control_notification holds the DateUtils.getTodayDayInYear1 value of the last show,
        // and count_today_notification holds how many warnings were shown that day. Before
        // anything has been shown both default to 0, and any real day value differs from 0, so the
        // check passes.
        SharedPreferences pref = app.getGlobalSettingPreference();
        int currentDay = DateUtils.getTodayDayInYear1();
        int dayControlNum = pref.getInt("day_control_notification", 0);
        int countTodayControlNum = pref.getInt("count_today_notification", 0);
        // A stored day that differs from today means the counter is left over from an earlier day,
        // so it passes regardless of its value. On the same day the check is <, so counts 0
        // through limit - 1 pass. For example, with limit 3 a third notification is allowed at
        // count 2, and count 3 blocks.
        return dayControlNum != currentDay || (dayControlNum == currentDay && countTodayControlNum < limit);
    }

    /**
     * The level goes through Math.round and is capped at 100, so a reading of 120 shows as 100.
     * The capped value is used for both the HTML title and the value recorded with
     * WarningMsgHelper under type 2.
     */
    private NotificationViewData buildCpuNotification(ItemInfo warningParams) {
        NotificationViewData cpuNotifyContent = new NotificationViewData();
        int val = Math.round(warningParams.level);
        if (val > 100) {
            val = 100;
        }
        cpuNotifyContent.title = Html.fromHtml(context.getString(R.string.cpu_notify_ticker, String.valueOf(val)));
        cpuNotifyContent.text = context.getString(R.string.cpu_used_notify);
        cpuNotifyContent.buttonText = context.getString(R.string.btn_fix);
        WarningMsgHelper.setNotificationInfo(2, String.valueOf(val));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuNotifyContent.layoutId = R.layout.layout_warn_notification_black;
        } else {
            cpuNotifyContent.layoutId = R.layout.layout_warn_notification;
        }
        return cpuNotifyContent;
    }

    /**
     * Enforces a minimum gap of 7,200,000 ms (2 × 60 × 60 × 1000, two hours) between warnings,
     * measured from last_time_showNotification, which showSuccessedNotification writes. A stored 0
     * means nothing has been shown yet. For example, last shown at 10:00 gives 7,140,000 ms at
     * 11:59, which is blocked, and exactly 7,200,000 at 12:00, which passes. A preference read
     * that throws is treated as blocked.
     */
    private boolean isCooldownOver() {
        try {
            long currentTime = System.currentTimeMillis();
            long lastTimeShowNotify = app.getGlobalSettingPreference().getLong("last_time_showNotification", 0l);
            if (lastTimeShowNotify == 0l || currentTime - lastTimeShowNotify >= 7200000l) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns true when the given type must not be shown. It starts at true, and each known case
     * clears it only when that type's stored day is not today or its count today is below 1, so
     * each type is allowed once per day. In every case except 3, a false result from
     * DateUtils.isStopBatteryStat keeps the type blocked whatever its counters say. Case 6 passes
     * (6, 24) where the others pass (6, 22). Unknown ids and any exception return false, meaning
     * not blocked here.
     */
    private boolean isDailyLimitReached(int id) {
        boolean result;
        try {
            result = true;
            SharedPreferences pref = app.getGlobalSettingPreference();
            int currentDay = DateUtils.getTodayDayInYear1();
            int showTime;
            int currentDayMem;
            switch (id) {
                case 1:
                    if (DateUtils.isStopBatteryStat(6, 22)) {
                        int todayShowTimesMem = pref.getInt("count_mem_notification_today", 0);
                        currentDayMem = pref.getInt("day_mem_notification", 0);
                        // Example: the memory count is 1 and its stored day equals today, so
                        // neither condition holds and result stays true (blocked). On the next day
                        // the stored day differs and the type is allowed again.
                        if (currentDayMem != currentDay || todayShowTimesMem < 1) result = false;
                    }
                    break;
                case 2:
                    if (DateUtils.isStopBatteryStat(6, 22)) {
                        int todayShowTimesCPU = pref.getInt("count_cpu_notification_today", 0);
                        currentDayMem = pref.getInt("day_cpu_notification", 0);
                        if (currentDayMem != currentDay || todayShowTimesCPU < 1) result = false;
                    }
                    break;
                case 3:
                    // The rarely-used-app type is the only one not wrapped in an isStopBatteryStat
                    // test, so only its daily counter decides.
                    showTime = pref.getInt("count_rarely_use_freq_notification_today", 0);
                    currentDayMem = pref.getInt("day_rarely_use_freq_notification", 0);
                    if (currentDayMem != currentDay || showTime < 1) result = false;
                    break;
                case 4:
                    if (DateUtils.isStopBatteryStat(6, 22)) {
                        int todayShowTimesJunk = pref.getInt("count_junk_freq_notification_today", 0);
                        currentDayMem = pref.getInt("day_junk_freq_notification", 0);
                        if (currentDayMem != currentDay || todayShowTimesJunk < 1) result = false;
                    }
                    break;
                case 5:
                    if (DateUtils.isStopBatteryStat(6, 22)) {
                        int todayShowTimesTemp = pref.getInt("count_temp_notification_today", 0);
                        currentDayMem = pref.getInt("day_temp_notification", 0);
                        if (currentDayMem != currentDay || todayShowTimesTemp < 1) result = false;
                    }
                    break;
                case 6:
                    if (DateUtils.isStopBatteryStat(6, 24)) {
                        int todayShowTimesJunkClean = pref.getInt("count_junksize_notification_today", 0);
                        currentDayMem = pref.getInt("day_junksize_notification", 0);
                        if (currentDayMem != currentDay || todayShowTimesJunkClean < 1) result = false;
                    }
                    break;
                case 7:
                    if (DateUtils.isStopBatteryStat(6, 22)) {
                        int todayShowTimesAutoStart = pref.getInt("count_autostart_notification_today", 0);
                        currentDayMem = pref.getInt("day_autostart_notification", 0);
                        if (currentDayMem != currentDay || todayShowTimesAutoStart < 1) result = false;
                    }
                    break;
                case 8:
                    if (DateUtils.isStopBatteryStat(6, 22)) {
                        int todayShowTimesAntivirus = pref.getInt("count_antivirus_notification_today", 0);
                        currentDayMem = pref.getInt("day_antivirus_notification", 0);
                        if (currentDayMem != currentDay || todayShowTimesAntivirus < 1) result = false;
                    }
                    break;
                case 18:
                    if (DateUtils.isStopBatteryStat(6, 22)) {
                        int todayShowTimesBattery = pref.getInt("count_battery_alert_notification_today", 0);
                        currentDayMem = pref.getInt("day_battery_alert_notification", 0);
                        if (currentDayMem != currentDay || todayShowTimesBattery < 1) result = false;
                    }
                    break;
                default:
                    result = false;
                    break;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * The level goes into the HTML title; the body and the button text are fixed strings.
     */
    private NotificationViewData buildAppUsageNotification(ItemInfo warningParams) {
        NotificationViewData appUsageContent = new NotificationViewData();
        appUsageContent.title = Html.fromHtml(context.getString(R.string.setting_appusage_reminder_summary, String.valueOf(warningParams.level)));
        appUsageContent.text = context.getString(R.string.notifi_appusage_msg);
        appUsageContent.buttonText = context.getString(R.string.string_check);
        WarningMsgHelper.setNotificationInfo(3, String.valueOf(warningParams.level));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            appUsageContent.layoutId = R.layout.layout_warn_notification_black;
        } else {
            appUsageContent.layoutId = R.layout.layout_warn_notification;
        }
        return appUsageContent;
    }

    /**
     * Passes only after DateUtils.isIntervalDay reports one day between first_launch_time and now.
     * If the key is missing it defaults to 0, and the result depends on how isIntervalDay treats a
     * zero start. Even after that day, a true result from isStopBatteryStat(0, 6) turns the answer
     * to false. An exception from that inner test is ignored and keeps the earlier true, but a
     * failure in the outer block returns false.
     */
    private boolean isFirstDayPassed() {
        boolean result;
        try {
            long firstTime = app.getGlobalSettingPreference().getLong("first_launch_time", 0l);
            result = DateUtils.isIntervalDay(firstTime, System.currentTimeMillis(), 1);
            if (result) {
                try {
                    if (DateUtils.isStopBatteryStat(0, 6)) result = false;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * The antivirus builder is the only one that sets priority, storing the red antivirus drawable
     * so buildRemoteViews' id-8 branch can show it as an icon. It records lastTime rather than
     * level with WarningMsgHelper.
     */
    private NotificationViewData buildAntivirusNotification(ItemInfo warningParams) {
        NotificationViewData antivirusContent = new NotificationViewData();
        antivirusContent.title = context.getResources().getString(R.string.antivirus_warning_message_title);
        antivirusContent.text = context.getResources().getString(R.string.antivirus_warning_message_content);
        antivirusContent.buttonText = context.getResources().getString(R.string.scan_capital);
        antivirusContent.priority = R.drawable.icon_antivirus_red;
        WarningMsgHelper.setNotificationInfo(8, String.valueOf(warningParams.lastTime));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            antivirusContent.layoutId = R.layout.layout_warn_notification_black;
        } else {
            antivirusContent.layoutId = R.layout.layout_warn_notification;
        }
        return antivirusContent;
    }

    /**
     * The junk-frequency body and the recorded value both use warningParams.lastTime, not level.
     */
    private NotificationViewData buildJunkFreqNotification(ItemInfo warningParams) {
        NotificationViewData junkFreqContent = new NotificationViewData();
        junkFreqContent.title = context.getResources().getString(R.string.junk_freq_warning_message_title);
        junkFreqContent.text = Html.fromHtml(context.getString(R.string.junk_freq_warning_message_content, String.valueOf(warningParams.lastTime)));
        junkFreqContent.buttonText = context.getResources().getString(R.string.clean);
        WarningMsgHelper.setNotificationInfo(4, String.valueOf(warningParams.lastTime));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            junkFreqContent.layoutId = R.layout.layout_warn_notification_black;
        } else {
            junkFreqContent.layoutId = R.layout.layout_warn_notification;
        }
        return junkFreqContent;
    }

    /**
     * The displayed temperature comes from the temp_value preference, and level is only its
     * default when that key is absent. In Fahrenheit mode the stored string goes through
     * Integer.valueOf and BatteryHelper.temperatureConvert2Fahrenheit. A non-integer string
     * therefore throws, and the exception reaches showSuccessedNotification's catch, which returns
     * false before any counter is committed.
     */
    private NotificationViewData buildTempNotification(ItemInfo warningParams) {
        int temperTrue = warningParams.level;
        String tempValue;
        Spanned tempNotifyMsg;
        boolean isCelsius = app.isCelsius();
        if (isCelsius) {
            tempValue = app.getGlobalSettingPreference().getString("temp_value", String.valueOf(temperTrue));
            tempNotifyMsg = Html.fromHtml(context.getString(R.string.temp_reminder_notify_c, tempValue));
        } else {
            String tempCelsius = app.getGlobalSettingPreference().getString("temp_value", String.valueOf(temperTrue));
            int tempFh = BatteryHelper.temperatureConvert2Fahrenheit(Integer.valueOf(tempCelsius));
            tempNotifyMsg = Html.fromHtml(context.getString(R.string.temp_reminder_notify_f, String.valueOf(tempFh)));
        }
        NotificationViewData tempContent = new NotificationViewData();
        tempContent.title = context.getResources().getString(R.string.temp_notify_ticker2);
        tempContent.text = tempNotifyMsg;
        tempContent.buttonText = context.getString(R.string.string_cool);
        // The value recorded is the raw level even when temp_value supplied a different figure for
        // the text.
        WarningMsgHelper.setNotificationInfo(5, String.valueOf(temperTrue));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tempContent.layoutId = R.layout.layout_warn_notification_black;
        } else {
            tempContent.layoutId = R.layout.layout_warn_notification;
        }
        return tempContent;
    }

    /**
     * Both the ticker title and the body are parsed as HTML; only the title takes the junk-size
     * level.
     */
    private NotificationViewData buildJunkSizeNotification(ItemInfo warningParams) {
        NotificationViewData junkSizeContent = new NotificationViewData();
        junkSizeContent.title = Html.fromHtml(context.getResources().getString(R.string.junksize_notify_ticker, String.valueOf(warningParams.level)));
        junkSizeContent.text = Html.fromHtml(context.getString(R.string.notifi_junkclean_msg));
        junkSizeContent.buttonText = context.getString(R.string.clean);
        WarningMsgHelper.setNotificationInfo(6, String.valueOf(warningParams.level));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            junkSizeContent.layoutId = R.layout.layout_warn_notification_black;
        } else {
            junkSizeContent.layoutId = R.layout.layout_warn_notification;
        }
        return junkSizeContent;
    }

    /**
     * Unlike the other builders, this one also passes warningParams.title and summary to
     * WarningMsgHelper along with the level.
     */
    private NotificationViewData buildRestartServiceNotification(ItemInfo warningParams) {
        NotificationViewData restartServiceContent = new NotificationViewData();
        restartServiceContent.title = context.getResources().getString(R.string.restartservice_notify_ticker);
        restartServiceContent.text = Html.fromHtml(context.getString(R.string.notifi_restartservice_msg, String.valueOf(warningParams.level)));
        restartServiceContent.buttonText = context.getString(R.string.btn_fix);
        WarningMsgHelper.setNotificationInfo(7, String.valueOf(warningParams.level), warningParams.title, warningParams.summary);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            restartServiceContent.layoutId = R.layout.layout_warn_notification_black;
        } else {
            restartServiceContent.layoutId = R.layout.layout_warn_notification;
        }
        return restartServiceContent;
    }

    /**
     * The battery level fills the HTML title; the button uses the task-boost label.
     */
    private NotificationViewData buildBatteryAlertNotification(ItemInfo warningParams) {
        NotificationViewData notificationContent = new NotificationViewData();
        notificationContent.title = Html.fromHtml(context.getResources().getString(R.string.low_battery_alert_title, String.valueOf(warningParams.level)));
        notificationContent.text = context.getResources().getString(R.string.low_battery_alert_content);
        notificationContent.buttonText = context.getString(R.string.bt_task_boost);
        WarningMsgHelper.setNotificationInfo(18, String.valueOf(warningParams.level));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationContent.layoutId = R.layout.layout_warn_notification_black;
        } else {
            notificationContent.layoutId = R.layout.layout_warn_notification;
        }
        return notificationContent;
    }

    /**
     * Maps each supported id to its content builder. Any other id returns null, which the later
     * steps in showNotifications receive unchanged.
     */
    @Override
    protected NotificationViewData buildWarningNotification(int id, ItemInfo warningParams) {
        NotificationViewData contentInfo = null;
        switch (id) {
            case 1:
                contentInfo = buildMemoryNotification(warningParams);
                break;
            case 2:
                contentInfo = buildCpuNotification(warningParams);
                break;
            case 3:
                contentInfo = buildAppUsageNotification(warningParams);
                break;
            case 4:
                contentInfo = buildJunkFreqNotification(warningParams);
                break;
            case 5:
                contentInfo = buildTempNotification(warningParams);
                break;
            case 6:
                contentInfo = buildJunkSizeNotification(warningParams);
                break;
            case 7:
                contentInfo = buildRestartServiceNotification(warningParams);
                break;
            case 8:
                contentInfo = buildAntivirusNotification(warningParams);
                break;
            case 18:
                contentInfo = buildBatteryAlertNotification(warningParams);
                break;
            default:
                break;
        }
        return contentInfo;
    }

    /**
     * 通知条件检测
     */
    public synchronized boolean isShowWarningNotification(int id) {
        // The gates run in a fixed order: one day since first launch, the app not in the
        // foreground, then, for every type except temperature, the two-hour cooldown and the
        // server-configured daily total, and finally the per-type once-a-day check. Both this
        // method and showSuccessedNotification are synchronized on the instance, so on one object
        // these preference reads never overlap the counter writes.
        boolean result = false;
        // 首次启动已超过一天, 并且当前程序不在前台时显示
        if (isFirstDayPassed()) {
            boolean isPowerCleanApp;
            // On Lollipop and later the static ApplicationEx.isForeground flag decides. Older
            // versions compare the top package name from UserTypeHelper.getTopName with the app's
            // own package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isPowerCleanApp = ApplicationEx.isForeground;
            } else {
                String topName = UserTypeHelper.getTopName(context);
                isPowerCleanApp = topName.equals("com.sytenia.powerclean2020");
            }
            if (!isPowerCleanApp) {
                // 温度通知不受时间间隔和每天总条数的限制
                boolean canShow = id == 5;
                if (!canShow) {
                    // 距离上次显示通知时间间隔为2小时以上, 小于2小时之内不showNotification
                    if (isCooldownOver()) {
                        // 每天通知总条数没有超过限制
                        canShow = isUnderDailyLimit(ServerConfig.getInstance().warningMsgLimitCount.get());
                    }
                }
                // 判断对应类型的通知当天是否已经显示过
                if (canShow) {
                    // A true result from isDailyLimitReached means blocked, so only false lets
                    // result become true.
                    boolean limitNotificationCount = isDailyLimitReached(id);
                    if (!limitNotificationCount) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void showNotification(int id, NotificationManager notificationManager, RemoteViews remoteViews, ItemInfo warningParams) {
        Notification notification;
        PendingIntent pendingIntent;
        int percent;
        Intent intent;
        // warning_msg_value defaults to an empty string. It feeds the memory text, the battery
        // title and the temperature fallback, so those texts come from this stored value rather
        // than from warningParams.
        String warningMsgValue = ApplicationEx.getInstance().getGlobalSettingPreference().getString("warning_msg_value", "");
        switch (id) {
            case 1:
                notificationManager.cancel(2);
                intent = new Intent(context, SplashActivity.class);
                // The subtitle set by showSuccessedNotification travels under a type-specific
                // extra key, next to startTime in seconds. The Intent also carries fromWarning, a
                // goto_activity code (8 here) and from_toolsbar, for SplashActivity to read.
                intent.putExtra("fromNotifyMem", warningParams.subtitle);
                intent.putExtra("fromNotifyShowTime", warningParams.startTime);
                intent.putExtra("fromWarning", 1);
                //通知页面点击方向入口
                intent.putExtra("goto_activity", 8);
                intent.putExtra("from_toolsbar", true);
                // The request code is the current time in milliseconds cast to int, so it is
                // effectively distinct for each post. FLAG_CANCEL_CURRENT cancels any pending
                // intent that matches before creating the new one.
                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.lion_icon)
                        .setContentTitle(context.getResources().getString(R.string.memory_notify_ticker2))
                        .setContentText(Html.fromHtml(context.getString(R.string.memory_used_reminder, warningMsgValue)))
                        .setAutoCancel(true).setContent(remoteViews).setGroup("Warning").setContentIntent(pendingIntent).build();
                notificationManager.notify(2, notification);
                WarningMsgHelper.showWarningMsgCommit();
                WarningMsgHelper.showWarningMsgTime();
                EventBus.getDefault().post(new EmptyEvent());
                break;
            case 2:
                notificationManager.cancel(2);
                intent = new Intent(context, SplashActivity.class);
                intent.putExtra("click", 0);
                intent.putExtra("fromCPUNotify", warningParams.subtitle);
                intent.putExtra("fromNotifyShowTime", warningParams.startTime);
                intent.putExtra("fromWarning", 1);
                intent.putExtra("goto_activity", 9);
                intent.putExtra("from_toolsbar", true);
                // The CPU and temperature branches use SystemClock.uptimeMillis as the request
                // code with FLAG_UPDATE_CURRENT, so a matching pending intent keeps its identity
                // and gets the new extras. These two branches also set a click extra of 0 or 1.
                pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.lion_icon)
                        .setContentTitle(Html.fromHtml(context.getString(R.string.cpu_notify_ticker, String.valueOf(warningParams.level))))
                        .setContentText(context.getString(R.string.cpu_used_notify))
                        .setAutoCancel(true).setContent(remoteViews).setGroup("Warning").setContentIntent(pendingIntent).build();
                notificationManager.notify(2, notification);
                WarningMsgHelper.showWarningMsgCommit();
                WarningMsgHelper.showWarningMsgTime();
                EventBus.getDefault().post(new EmptyEvent());
                break;
            case 3:
                notificationManager.cancel(2);
                intent = new Intent(context, SplashActivity.class);
                intent.putExtra("fromAppUsageCheck", warningParams.subtitle);
                intent.putExtra("fromNotifyShowTime", warningParams.startTime);
                intent.putExtra("notification2activity", 1);
                intent.putExtra("fromWarning", 1);
                intent.putExtra("goto_activity", 10);
                intent.putExtra("from_toolsbar", true);
                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.lion_icon)
                        .setContentTitle(Html.fromHtml(context.getString(R.string.setting_appusage_reminder_summary, String.valueOf(warningParams.level))))
                        .setContentText(context.getString(R.string.notifi_appusage_msg))
                        .setAutoCancel(true).setContent(remoteViews).setGroup("Warning").setContentIntent(pendingIntent).build();
                notificationManager.notify(2, notification);
                WarningMsgHelper.showWarningMsgCommit();
                WarningMsgHelper.showWarningMsgTime();
                EventBus.getDefault().post(new EmptyEvent());
                break;
            case 4:
                // Junk-frequency and junk-size warnings first apply the three-day launcher badge
                // from updateJunkDot.
                updateJunkDot();
                notificationManager.cancel(2);
                intent = new Intent(context, SplashActivity.class);
                intent.putExtra("fromJunkFeqCheck", warningParams.subtitle);
                intent.putExtra("fromNotifyShowTime", warningParams.startTime);
                intent.putExtra("fromWarning", 1);
                intent.putExtra("goto_activity", 11);
                intent.putExtra("from_toolsbar", true);
                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.lion_icon)
                        .setContentTitle(context.getResources().getString(R.string.junk_freq_warning_message_title))
                        .setContentText(Html.fromHtml(context.getString(R.string.junk_freq_warning_message_content, String.valueOf(warningParams.lastTime))))
                        .setAutoCancel(true).setContent(remoteViews).setGroup("Warning").setContentIntent(pendingIntent).build();
                notificationManager.notify(2, notification);
                WarningMsgHelper.showWarningMsgCommit();
                WarningMsgHelper.showWarningMsgTime();
                EventBus.getDefault().post(new EmptyEvent());
                break;
            case 5:
                notificationManager.cancel(2);
                // This local app is fetched from ApplicationEx.getInstance() and hides the app
                // field for the rest of the switch.
                ApplicationEx app = ApplicationEx.getInstance();
                Spanned tempNotifyMsg;
                if (app.isCelsius()) {
                    String tempValue = app.getGlobalSettingPreference().getString("temp_value", warningMsgValue);
                    tempNotifyMsg = Html.fromHtml(context.getString(R.string.temp_reminder_notify_c, tempValue));
                } else {
                    String tempValue = app.getGlobalSettingPreference().getString("temp_value", warningMsgValue);
                    // In Fahrenheit mode the stored text is parsed with Integer.valueOf. If
                    // temp_value and warning_msg_value are both absent, the empty default fails to
                    // parse and throws.
                    percent = BatteryHelper.temperatureConvert2Fahrenheit(Integer.valueOf(tempValue));
                    tempNotifyMsg = Html.fromHtml(context.getString(R.string.temp_reminder_notify_f, String.valueOf(percent)));
                }
                intent = new Intent(context, SplashActivity.class);
                intent.putExtra("click", 1);
                intent.putExtra("fromTemperatureNotify", warningParams.subtitle);
                intent.putExtra("fromNotifyShowTime", warningParams.startTime);
                // The temperature branch sends fromWarning 2 where the SplashActivity branches for
                // other types send 1.
                intent.putExtra("fromWarning", 2);
                intent.putExtra("goto_activity", 12);
                intent.putExtra("from_toolsbar", true);
                pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.lion_icon)
                        .setContentTitle(context.getResources().getString(R.string.temp_notify_ticker2))
                        .setContentText(tempNotifyMsg)
                        .setAutoCancel(true).setContent(remoteViews).setGroup("Warning").setContentIntent(pendingIntent).build();
                notificationManager.notify(2, notification);
                WarningMsgHelper.showWarningMsgCommit();
                WarningMsgHelper.showWarningMsgTime();
                EventBus.getDefault().post(new EmptyEvent());
                break;
            case 6:
                updateJunkDot();
                notificationManager.cancel(2);
                intent = new Intent(context, SplashActivity.class);
                intent.putExtra("fromJunkCleanNotifyCheck", warningParams.subtitle);
                intent.putExtra("fromNotifyShowTime", warningParams.startTime);
                intent.putExtra("fromWarning", 1);
                intent.putExtra("goto_activity", 13);
                intent.putExtra("from_toolsbar", true);
                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.lion_icon)
                        .setContentTitle(Html.fromHtml(context.getResources().getString(R.string.junksize_notify_ticker, String.valueOf(warningParams.level))))
                        .setContentText(Html.fromHtml(context.getString(R.string.notifi_junkclean_msg)))
                        .setAutoCancel(true).setContent(remoteViews).setGroup("Warning").setContentIntent(pendingIntent).build();
                notificationManager.notify(2, notification);
                WarningMsgHelper.showWarningMsgCommit();
                WarningMsgHelper.showWarningMsgTime();
                EventBus.getDefault().post(new EmptyEvent());
                break;
            case 7:
                notificationManager.cancel(2);
                // When PowerBoostActivity.isSupport returns true, the Intent carries only
                // fromToolBar and fromWarning. Otherwise it carries the package summary, the count
                // and the subtitle and show time extras.
                if (PowerBoostActivity.isSupport()) {
                    intent = new Intent(context, SplashActivity.class);
                    intent.putExtra("fromToolBar", 1);
                    intent.putExtra("fromWarning", 1);
                } else {
                    intent = new Intent(context, SplashActivity.class);
                    intent.putExtra("fromRestartServiceNotify", warningParams.subtitle);
                    intent.putExtra("auto_pkg", warningParams.summary);
                    intent.putExtra("auto_count", warningParams.level);
                    intent.putExtra("fromNotifyShowTime", warningParams.startTime);
                    intent.putExtra("fromWarning", 1);
                }
                intent.putExtra("goto_activity", 14);
                intent.putExtra("from_toolsbar", true);
                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.lion_icon)
                        .setContentTitle(context.getResources().getString(R.string.restartservice_notify_ticker))
                        .setContentText(Html.fromHtml(context.getString(R.string.notifi_restartservice_msg, String.valueOf(warningParams.level))))
                        .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setContent(remoteViews).setGroup("Warning").setContentIntent(pendingIntent).build();
                notificationManager.notify(2, notification);
                WarningMsgHelper.showWarningMsgCommit();
                WarningMsgHelper.showWarningMsgTime();
                EventBus.getDefault().post(new EmptyEvent());
                break;
            case 8:
                notificationManager.cancel(2);
                intent = new Intent(context, SplashActivity.class);
                intent.putExtra("fromAntivirusCheck", warningParams.subtitle);
                intent.putExtra("fromNotifyShowTime", warningParams.startTime);
                intent.putExtra("fromWarning", 1);
                //通知页面点击方向入口
                intent.putExtra("goto_activity", 15);
                intent.putExtra("from_toolsbar", true);
                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // The antivirus warning uses the red antivirus drawable as its small icon instead
                // of the app icon.
                notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_antivirus_red)
                        .setContentTitle(context.getResources().getString(R.string.antivirus_warning_message_title))
                        .setContentText(context.getResources().getString(R.string.antivirus_warning_message_content))
                        .setAutoCancel(true).setContent(remoteViews).setGroup("Warning").setContentIntent(pendingIntent).build();
                notificationManager.notify(2, notification);
                WarningMsgHelper.showWarningMsgCommit();
                WarningMsgHelper.showWarningMsgTime();
                EventBus.getDefault().post(new EmptyEvent());
                break;
            case 18:
                notificationManager.cancel(2);
                // The battery alert opens PowerBoostActivity directly instead of going through
                // SplashActivity, and sends only fromWarning 2 with no goto_activity.
                intent = new Intent(context, PowerBoostActivity.class);
                intent.putExtra("fromWarning", 2);
                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                Notification batteryAlertNotification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.lion_icon)
                        .setContentTitle(Html.fromHtml(context.getResources().getString(R.string.low_battery_alert_title, warningMsgValue)))
                        .setContentText(context.getResources().getString(R.string.low_battery_alert_content))
                        .setAutoCancel(true).setContent(remoteViews).setGroup("Warning").setContentIntent(pendingIntent).build();
                notificationManager.notify(2, batteryAlertNotification);
                WarningMsgHelper.showWarningMsgCommit();
                WarningMsgHelper.showWarningMsgTime();
                EventBus.getDefault().post(new EmptyEvent());
                break;
            default:
                break;
        }

    }

    public void showNotifications(int id, NotificationManager notificationManager, ItemInfo warningParams) {
        // The content must be built before the views are inflated, because buildRemoteViews reads
        // its title, text, button, layout and priority. Building it also records the warning value
        // through WarningMsgHelper before anything is posted.
        NotificationViewData contentInfo = buildWarningNotification(id, warningParams);
        RemoteViews remoteViews = buildRemoteViews(id, contentInfo);
        showNotification(id, notificationManager, remoteViews, warningParams);
    }

    public synchronized boolean showSuccessedNotification(ItemInfo warningParams, NotificationManager notificationManager) {
        // Posts the warning and records it, but does no gating itself. For a supported id it
        // always shows, so callers are expected to have passed isShowWarningNotification first.
        // All edits go into one Editor that is committed near the end, so an exception while
        // posting leaves every counter unchanged and returns false.
        SharedPreferences pref = app.getGlobalSettingPreference();
        SharedPreferences.Editor prefEditor = pref.edit();

        // 每天通知总条数的统计
        int dayControlNumber = pref.getInt("day_control_notification", 0);
        int countTodayControlNumber = pref.getInt("count_today_notification", 0);

        // startTime is stored in whole seconds. It becomes the fromNotifyShowTime extra in the
        // click Intent and the *_showtime_toserver value saved below.
        warningParams.extra = "notification_show";
        warningParams.startTime = System.currentTimeMillis() / 1000;

        int showTime;
        int currentDayMem;
        int shotTimeCurrentDay = DateUtils.getTodayDayInYear1();
        try {
            switch (warningParams.id) {
                case 1:
                    // 每日内存通知次数
                    showTime = pref.getInt("count_mem_notification_today", 0);
                    currentDayMem = pref.getInt("day_mem_notification", 0);
                    // The subtitle is set before showNotifications, because showNotification
                    // copies it into the click Intent.
                    warningParams.subtitle = "notification_mem";
                    showNotifications(1, notificationManager, warningParams);
                    // A stored day of 0 or any day other than today restarts the type's count. For
                    // example, stored day 40 with count 1 on day 41 becomes day 41 with count 1,
                    // while on day 40 itself it becomes count 2. All the type cases use this
                    // reset-then-increment pattern.
                    if ((currentDayMem == 0) || (currentDayMem != shotTimeCurrentDay)) {
                        currentDayMem = shotTimeCurrentDay;
                        showTime = 0;
                    }
                    showTime++;
                    prefEditor.putInt("day_mem_notification", currentDayMem);
                    prefEditor.putInt("count_mem_notification_today", showTime);

                    // The *_toserver keys keep the latest show time, subtitle and Intent extra
                    // name for each type.
                    prefEditor.putLong("notify_mem_showtime_toserver", warningParams.startTime);
                    prefEditor.putString("notify_mem_desc_toserver", warningParams.subtitle);
                    prefEditor.putString("notify_mem_extra_toserver", "fromNotifyMem");
                    break;
                case 2:
                    // 每日CPU通知次数
                    showTime = pref.getInt("count_cpu_notification_today", 0);
                    currentDayMem = pref.getInt("day_cpu_notification", 0);
                    warningParams.subtitle = "notification_cpu";
                    showNotifications(2, notificationManager, warningParams);
                    if ((currentDayMem == 0) || (currentDayMem != shotTimeCurrentDay)) {
                        currentDayMem = shotTimeCurrentDay;
                        showTime = 0;
                    }
                    showTime++;

                    prefEditor.putInt("day_cpu_notification", currentDayMem);
                    prefEditor.putInt("count_cpu_notification_today", showTime);

                    // The click type 0 stored here for CPU and the 1 stored for temperature match
                    // the click extra those two branches put in their Intents.
                    prefEditor.putInt("notify_click_type", 0);//存储cpu通知类型

                    prefEditor.putLong("notify_cpu_showtime_toserver", warningParams.startTime);
                    prefEditor.putString("notify_cpu_desc_toserver", warningParams.subtitle);
                    prefEditor.putString("notify_cpu_extra_toserver", "fromCPUNotify");
                    break;
                case 3:
                    showTime = pref.getInt("count_rarely_use_freq_notification_today", 0);
                    currentDayMem = pref.getInt("day_rarely_use_freq_notification", 0);
                    warningParams.subtitle = "notification_app_rarely_used";
                    showNotifications(3, notificationManager, warningParams);
                    if ((currentDayMem == 0) || (currentDayMem != shotTimeCurrentDay)) {
                        currentDayMem = shotTimeCurrentDay;
                        showTime = 0;
                    }
                    showTime++;
                    prefEditor.putInt("day_rarely_use_freq_notification", currentDayMem);
                    prefEditor.putInt("count_rarely_use_freq_notification_today", showTime);

                    prefEditor.putLong("notify_app_showtime_toserver", warningParams.startTime);
                    prefEditor.putString("notify_app_desc_toserver", warningParams.subtitle);
                    prefEditor.putString("notify_app_extra_toserver", "fromAppUsageCheck");
                    // Stores the show time of the rarely-used-app warning in milliseconds,
                    // separately from the seconds-based startTime.
                    prefEditor.putLong("app_rarelyused_last", System.currentTimeMillis());
                    break;
                case 4:
                    // 每日垃圾频率通知次数
                    showTime = pref.getInt("count_junk_freq_notification_today", 0);
                    currentDayMem = pref.getInt("day_junk_freq_notification", 0);
                    warningParams.subtitle = "notification_junk_frequency";
                    showNotifications(4, notificationManager, warningParams);
                    if ((currentDayMem == 0) || (currentDayMem != shotTimeCurrentDay)) {
                        currentDayMem = shotTimeCurrentDay;
                        showTime = 0;
                    }
                    showTime++;
                    prefEditor.putInt("day_junk_freq_notification", currentDayMem);
                    prefEditor.putInt("count_junk_freq_notification_today", showTime);

                    prefEditor.putLong("notify_junkfeq_showtime_toserver", warningParams.startTime);
                    prefEditor.putString("notify_junkfeq_desc_toserver", warningParams.subtitle);
                    prefEditor.putString("notify_junkfeq_extra_toserver", "fromJunkFeqCheck");

                    prefEditor.putLong("notify_junk_feq_showed_last", System.currentTimeMillis());
                    break;
                case 5:
                    showTime = pref.getInt("count_temp_notification_today", 0);
                    currentDayMem = pref.getInt("day_temp_notification", 0);
                    warningParams.subtitle = "notification_temperature";
                    showNotifications(5, notificationManager, warningParams);
                    if ((currentDayMem == 0) || (currentDayMem != shotTimeCurrentDay)) {
                        currentDayMem = shotTimeCurrentDay;
                        showTime = 0;
                    }
                    showTime++;
                    prefEditor.putInt("day_temp_notification", currentDayMem);
                    prefEditor.putInt("count_temp_notification_today", showTime);
                    prefEditor.putInt("notify_click_type", 1);//存储温度通知类型
                    prefEditor.putLong("notify_temp_showtime_toserver", warningParams.startTime);
                    prefEditor.putString("notify_temp_desc_toserver", warningParams.subtitle);
                    prefEditor.putString("notify_temp_extra_toserver", "fromTemperatureNotify");
                    break;
                case 6:
                    // 每日垃圾大小通知次数
                    showTime = pref.getInt("count_junksize_notification_today", 0);
                    currentDayMem = pref.getInt("day_junksize_notification", 0);
                    warningParams.subtitle = "notification_junk_size";
                    showNotifications(6, notificationManager, warningParams);
                    if ((currentDayMem == 0) || (currentDayMem != shotTimeCurrentDay)) {
                        currentDayMem = shotTimeCurrentDay;
                        showTime = 0;
                    }
                    showTime++;
                    prefEditor.putInt("count_junksize_notification_today", showTime);
                    prefEditor.putInt("day_junksize_notification", currentDayMem);
                    prefEditor.putLong("notify_junksize_showtime_toserver", warningParams.startTime);
                    prefEditor.putString("notify_junksize_desc_toserver", warningParams.subtitle);
                    prefEditor.putString("notify_junksize_extra_toserver", "fromJunkCleanNotifyCheck");
                    break;
                case 7:
                    // 每日自启动通知次数
                    warningParams.subtitle = "notification_auto_start";
                    // For the restart-service and battery types the last-shown timestamp is queued
                    // before posting. It is still saved only by the commit at the end, so a
                    // failure in posting discards it as well.
                    prefEditor.putLong("notify_restartservice_last", System.currentTimeMillis());
                    showNotifications(7, notificationManager, warningParams);
                    showTime = pref.getInt("count_autostart_notification_today", 0);
                    currentDayMem = pref.getInt("day_autostart_notification", 0);
                    if ((currentDayMem == 0) || (currentDayMem != shotTimeCurrentDay)) {
                        currentDayMem = shotTimeCurrentDay;
                        showTime = 0;
                    }
                    showTime++;
                    prefEditor.putInt("count_autostart_notification_today", showTime);
                    prefEditor.putInt("day_autostart_notification", currentDayMem);
                    // The package summary and the count are kept so they can be read later,
                    // alongside the auto_pkg and auto_count extras in the Intent.
                    prefEditor.putString("notify_auto_pkg", warningParams.summary);
                    prefEditor.putInt("notify_auto_count", warningParams.level);
                    prefEditor.putLong("notify_auto_showtime_toserver", warningParams.startTime);
                    prefEditor.putString("notify_auto_desc_toserver", warningParams.subtitle);
                    prefEditor.putString("notify_auto_extra_toserver", "fromRestartServiceNotify");
                    break;
                case 8:
                    showTime = pref.getInt("count_antivirus_notification_today", 0);
                    currentDayMem = pref.getInt("day_antivirus_notification", 0);
                    warningParams.subtitle = "notification_antivirus_frequency";
                    showNotifications(8, notificationManager, warningParams);
                    if ((currentDayMem == 0) || (currentDayMem != shotTimeCurrentDay)) {
                        currentDayMem = shotTimeCurrentDay;
                        showTime = 0;
                    }
                    showTime++;
                    prefEditor.putInt("day_antivirus_notification", currentDayMem);
                    prefEditor.putInt("count_antivirus_notification_today", showTime);

                    prefEditor.putLong("notify_antivirus_showtime_toserver", warningParams.startTime);
                    prefEditor.putString("notify_antivirus_desc_toserver", warningParams.subtitle);
                    prefEditor.putString("notify_antivirus_extra_toserver", "fromAntivirusNotify");
                    prefEditor.putLong("notify_antivirus_showed_last", System.currentTimeMillis());
                    break;
                case 18:
                    warningParams.subtitle = "notification_battery_alert";
                    prefEditor.putLong("battery_alert_show_time", System.currentTimeMillis());
                    showNotifications(18, notificationManager, warningParams);
                    showTime = pref.getInt("count_battery_alert_notification_today", 0);
                    currentDayMem = pref.getInt("day_battery_alert_notification", 0);
                    if ((currentDayMem == 0) || (currentDayMem != shotTimeCurrentDay)) {
                        currentDayMem = shotTimeCurrentDay;
                        showTime = 0;
                    }
                    showTime++;
                    prefEditor.putInt("count_battery_alert_notification_today", showTime);
                    prefEditor.putInt("day_battery_alert_notification", currentDayMem);
                    prefEditor.putLong("notify_batteryalert_showtime_toserver", warningParams.startTime);
                    prefEditor.putString("notify_batteryalert_desc_toserver", warningParams.subtitle);
                    prefEditor.putString("notify_batteryalert_extra_toserver", "fromBatteryAlertCheck");
                    break;
                default:
                    break;
            }
            // 更新每天通知总条数
            if ((dayControlNumber == 0) || (dayControlNumber != shotTimeCurrentDay)) {
                dayControlNumber = shotTimeCurrentDay;
                countTodayControlNumber = 0;
            }

            countTodayControlNumber++;
            prefEditor.putInt("day_control_notification", dayControlNumber);
            prefEditor.putInt("count_today_notification", countTodayControlNumber);
            // 记录已显示的通知类型
            prefEditor.putInt("type_hasShowed_notification", warningParams.id);
            // 获取当前显示时间, 用来计算两次通知之间的2小时间隔
            prefEditor.putLong("last_time_showNotification", System.currentTimeMillis());
            //存储显示的描述
            prefEditor.putString("notify_typeDesc", warningParams.subtitle);
            // Writes all queued edits from every branch in a single synchronous commit.
            prefEditor.commit();
            //上报的数据
            NotificationReporter.postNofityTask(service, warningParams);
        } catch (Exception e) {
            // Any exception from building, posting or committing ends here and reports failure to
            // the caller.
            return false;
        }
        return true;
    }
}
