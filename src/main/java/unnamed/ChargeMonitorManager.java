/*
 * Decides, from charging timestamps and battery levels kept in the monitor and global-setting
 * preferences, whether to show the charge monitor screen, whether to offer a dialog asking the
 * user to enable monitoring, and whether to play a full-charge tone. One shared instance exposes
 * these checks. Keys such as start_charge_time, end_charge_time, charge_full_time and
 * exceed_full_time are only read here, while before_charge_battery and the dialog counters are
 * reset or updated. Both the dialog check and startChargeMonitor classify a session the same way:
 * type 2 when time past full exceeds 15 minutes, else type 1 when the battery gained less than one
 * unit per five minutes over more than five minutes, else 0.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.activity.ChargeMonitorActivity;
import com.sytenia.powerclean2020.activity.ChargeMonitorSettingActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChargeMonitorManager {
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static ChargeMonitorManager instance;

    private ChargeMonitorManager() {
    }

    public static ChargeMonitorManager getInstance() {

        if (instance == null) {
            instance = new ChargeMonitorManager();
        }

        return instance;
    }

    /**
     * An unset flag counts as off.
     */
    public boolean isOpenChargeMonitor() {
        SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
        boolean open = sp.getBoolean("open_charge_monitor", false);

        return open;
    }


    /**
     * Shows the monitor only when three conditions hold. The session must have lasted longer than
     * the user's chosen duration. More time than the server-configured interval must have passed
     * since the last show. The device must be charging now, or before_charge_battery must be set.
     * For example, with charging started at 10:00, still charging at 10:40, and getChargeTime
     * yielding 30, 40 minutes exceeds 30 minutes.
     */
    public boolean isShowChargeMonitor() {
        SharedPreferences sp = ApplicationEx.getInstance().getMonitorPreference();

        // A missing start time defaults to now, so chargeTime stays near zero and the monitor is
        // not shown.
        long startChargeTime = sp.getLong("start_charge_time", System.currentTimeMillis());

        long endChargeTime;
        if (ApplicationEx.getInstance().getGlobalSettingPreference().getInt("lastChargeStatus", 0) == 1) {
            endChargeTime = System.currentTimeMillis();//如果正在充电，将当前时间作为最后的充电时间
        } else {
            endChargeTime = sp.getLong("end_charge_time", System.currentTimeMillis());
        }

        long chargeTime = endChargeTime - startChargeTime;

        boolean beforeChargeBattery = sp.getBoolean("before_charge_battery", false);
        long monitorAfterShow = ServerConfig.getInstance().chargeMonitorOpenInterval.get();
        // Converts the chosen duration from minutes to milliseconds.
        long chargeMonitorTime = ChargeMonitorSettingActivity.getChargeTime(ApplicationEx.getInstance().getGlobalSettingPreference().getInt("charge_monitor_time", 0)) * 60L * 1000L;

        // Defaults to 0 when the monitor has never been shown, so the interval condition passes.
        long showTime = sp.getLong("show_charge_monitor", 0);

        boolean isShow = (chargeTime > chargeMonitorTime && System.currentTimeMillis() - showTime > monitorAfterShow) && (ApplicationEx.getInstance().getGlobalSettingPreference().getInt("lastChargeStatus", 0) == 1 || beforeChargeBattery);

        // Clears a stale pre-charge flag so that later checks depend on the charging status alone.
        if (beforeChargeBattery && !isShow) {
            sp.edit().putBoolean("before_charge_battery", false).apply();//将beforeChargeBattery重置为false
        }

        return isShow;
    }

    /**
     * Offers the enable-monitoring dialog only while monitoring has never been turned on. It
     * returns true once the dialog is shown or queued for the main thread.
     */
    public boolean isShowChargeMonitorOfAuthorization(final Context context) {
        final SharedPreferences sp = ApplicationEx.getInstance().getMonitorPreference();

        boolean isOpenMonitor = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor", false);
        boolean hasOpened = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("has_opened_monitor", false);

        if (isOpenMonitor || hasOpened) {
            return false;//开启监控就不显示授权了
        }

        long showTime = sp.getLong("show_charge_monitor_time_a", 0L); //上次展示弹窗时间
        int showFrequency = sp.getInt("show_charge_monitor_frequency_a", 0); //弹窗展示次数
        long interval = System.currentTimeMillis() - showTime;

        boolean isTooLong = false;
        boolean isNotFull = false;

        // 48 hours is 172,800,000 ms, which still fits in an int. Together with the count check,
        // this allows at most two offers, at least 48 hours apart.
        if (interval > 48 * 60 * 60 * 1000 && showFrequency < 2) { //每48小时展示弹窗，展示2次弹窗后就不再展示
            long startChargeTime = sp.getLong("start_charge_time", System.currentTimeMillis());
            long exceedFullTime = sp.getLong("exceed_full_time", 0);
            long lastFullTime = sp.getLong("charge_full_time", System.currentTimeMillis());
            boolean beforeChargeBattery = sp.getBoolean("before_charge_battery", false);
            boolean isCharging = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("lastChargeStatus", 0) == 1;

            // lastFullTime defaults to now, so an absent key adds almost nothing here.
            if (lastFullTime != 0) {
                //如果已经满了的情况，就要加上已经超过的满电时间
                exceedFullTime = exceedFullTime + System.currentTimeMillis() - lastFullTime;
            }
            // The charger has been unplugged after a flagged session, so the recorded end time and
            // end_battery_size close the measurement.
            if (beforeChargeBattery && !isCharging) { //接电前或者在接电中的情况
                long endChargeTime = sp.getLong("end_charge_time", System.currentTimeMillis());
                long chargeTime = endChargeTime - startChargeTime;
                if (lastFullTime != 0) {
                    // Removes time after unplugging from the past-full total. For example, with
                    // full at 10:00, unplugged at 10:20 and now 10:50, the total is 50 − 30 = 20
                    // minutes.
                    exceedFullTime = exceedFullTime - (System.currentTimeMillis() - endChargeTime);
                }

                int startBattery = ApplicationEx.getInstance().getMonitorPreference().getInt("start_battery_size", 0);
                int endBattery = ApplicationEx.getInstance().getMonitorPreference().getInt("end_battery_size", 0);

                // A battery that stayed at 100 throughout is never judged slow.
                if (startBattery == endBattery && startBattery == 100) {
                    isNotFull = false;
                } else {
                    long interval1 = chargeTime - exceedFullTime; //排除超过满电后的电量变化数据
                    // For example, with interval1 of 30 minutes and a gain of 4, 4 × 5 = 20
                    // minutes is less than 30, so charging counts as slow.
                    if (interval1 > 5 * 60 * 1000 && (endBattery - startBattery) * 5L * 1000 * 60 < interval1) { //量变化太慢
                        isNotFull = true;
                    }
                }

            } else {
                // Ongoing session: measured up to now, with battery_change_size as the latest
                // level.
                final long monitorUseTime = System.currentTimeMillis() - startChargeTime;
                int startBattery = ApplicationEx.getInstance().getMonitorPreference().getInt("start_battery_size", 0);
                int endBattery = ApplicationEx.getInstance().getMonitorPreference().getInt("battery_change_size", 0);
                long amountChange = (long) (endBattery - startBattery);

                long interval1 = monitorUseTime - exceedFullTime;

                if (interval1 > 5 * 60 * 1000 && amountChange * 5L * 1000 * 60 < interval1) { //超过5分钟并且盈电量每5分钟小于一格盈电量
                    isNotFull = true;
                }
            }

            // Checked only after classification; with neither charging nor the pre-charge flag, no
            // dialog appears.
            boolean isAuthorization = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("lastChargeStatus", 0) == 0 && !beforeChargeBattery;
            if (isAuthorization) { //只为接电状态显示时才可以展示
                return false;
            }

            // 15 minutes is 900,000 ms.
            if (exceedFullTime > 15 * 60 * 1000) {
                isTooLong = true;
            }
            int type = 0;

            // Over-charging takes precedence over slow charging.
            if (isTooLong) {
                type = 2;
            } else {
                if (isNotFull) {
                    type = 1;
                }
            }

            if (type == 0) {
                return false;
            }

            final int chargeType = type;

            final ChargeMonitorDialog2 dlg = new ChargeMonitorDialog2(context, chargeType, false);

            // On confirm, records which type was accepted and opens the settings screen with
            // enable=true. FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity context.
            dlg.setListener(new ChargeMonitorDialog2.OnChargeOkListener() {
                @Override
                public void onOk() {
                    if (chargeType == 1) {
                        FlurryEventLogger.chargeMonitorDialog("过慢点击启用");
                    } else if (chargeType == 2) {
                        FlurryEventLogger.chargeMonitorDialog("过充点击启用");
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, ChargeMonitorSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("enable", true);
                    context.startActivity(intent);
                }
            });

            // The time and count are saved before showing, so a show that throws still uses up one
            // of the two offers.
            sp.edit().putLong("show_charge_monitor_time_a", System.currentTimeMillis()).apply();
            sp.edit().putInt("show_charge_monitor_frequency_a", showFrequency + 1).apply();

            // Dialogs must be shown on the main thread; from other threads the show is posted
            // there.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                try {
                    sp.edit().putBoolean("before_charge_battery", false).apply(); //用于强制将接电前或者接电中状态置为false，防止非先获取焦点再进行弹窗了
                    dlg.show();
                    if (chargeType == 1) {
                        FlurryEventLogger.chargeMonitorDialog("过慢展示");

                    } else if (chargeType == 2) {
                        FlurryEventLogger.chargeMonitorDialog("过充展示");

                    }
                } catch (Exception e) {

                }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sp.edit().putBoolean("before_charge_battery", false).apply(); //用于强制将接电前或者接电中状态置为false，防止非先获取焦点再进行弹窗了
                            dlg.show();

                            if (chargeType == 1) {
                                FlurryEventLogger.chargeMonitorDialog("过慢展示");
                            } else if (chargeType == 2) {
                                FlurryEventLogger.chargeMonitorDialog("过充展示");
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }

            // True means the display was scheduled, not that it succeeded.
            return true;
        } else {
            return false;
        }
    }

    /**
     * select_tone holds "0" for silence or a tone URI string. The tone plays only when monitoring
     * is on and the current time falls outside the do-not-disturb window, which defaults to
     * 23:00–7:00.
     */
    public boolean playChargeOfFullSound(Context context) {
        SharedPreferences shared = ApplicationEx.getInstance().getGlobalSettingPreference();
        String notifyStr = shared.getString("select_tone", "0");
        boolean isOpenMonitor = shared.getBoolean("open_charge_monitor", false);
        if (notifyStr.equals("0") || !isOpenMonitor) {
            return false; //选项为无声或者没有开启监控就不播放铃声
        } else {
            String startTime = shared.getString("charge_monitor_dnd_start_time", "23:00");
            String endTime = shared.getString("charge_monitor_dnd_end_time", "7:00");

            int startHour = DateUtils.getHourFromString(startTime, "HH:mm");
            int startMinute = DateUtils.getMinuteFromString(startTime, "HH:mm");

            int endHour = DateUtils.getHourFromString(endTime, "HH:mm");
            int endMinute = DateUtils.getMinuteFromString(endTime, "HH:mm");

            Date date = new Date(System.currentTimeMillis()); //获取当前系统时间
            // Formats the current time as HH:mm so that it is parsed by the same helpers as the
            // window bounds.
            SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
            format.applyPattern("HH:mm");
            String todayTime = format.format(date); //当前时间

            int todayHour = DateUtils.getHourFromString(todayTime, "HH:mm");
            int todayMinute = DateUtils.getMinuteFromString(todayTime, "HH:mm");

            // A window whose start is not later than its end lies within one day: with
            // 9:00–17:00, 12:00 is silent. A later start runs through midnight to end: with
            // 23:00–7:00, 23:30 and 7:00 are silent, while 7:01 plays.
            int todayMinutes = todayHour * 60 + todayMinute;
            int startMinutes = startHour * 60 + startMinute;
            int endMinutes = endHour * 60 + endMinute;
            if (startMinutes <= endMinutes) {
                if (todayMinutes >= startMinutes && todayMinutes <= endMinutes) {
                    return false; //现在时间在免打扰范围内
                }
            } else if (todayHour > startHour || todayHour < endHour) {
                return false; //现在时间在免打扰范围内
            } else if (todayHour == startHour) {
                if (todayMinute >= startMinute) {
                    return false; //现在时间在免打扰范围内
                }
            } else if (todayHour == endHour) {
                if (todayMinute <= endMinute) {
                    return false; //现在时间在免打扰范围内
                }
            }

            final Uri alert = Uri.parse(notifyStr);

            // The player is released when playback completes, or straight away if setup fails.
            final MediaPlayer player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        try {
                            mp.release();
                        } catch (Exception e) {

                        }
                    }
                }
            });
            // Uses the notification stream and prepares synchronously; true is returned once
            // playback starts.
            try {
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                player.setDataSource(context, alert);
                player.prepare();
                player.start();
                return true;
            } catch (Exception e) {
                player.release();
                return false;
            }
        }
    }


    /**
     * Repeats the dialog's session analysis and launches ChargeMonitorActivity. It passes charge
     * duration, start time, charging state, time past full and the 0/1/2 charge type as extras.
     */
    public void startChargeMonitor(final Context context) {
        SharedPreferences sp = ApplicationEx.getInstance().getMonitorPreference();
        final long startChargeTime = sp.getLong("start_charge_time", System.currentTimeMillis());

        boolean beforeChargeBattery = sp.getBoolean("before_charge_battery", false);
        long exceedFullTime = sp.getLong("exceed_full_time", 0);
        long lastFullTime = sp.getLong("charge_full_time", System.currentTimeMillis());
        if (lastFullTime != 0) {
            //如果已经满了的情况，就要加上已经超过的满电时间
            exceedFullTime = exceedFullTime + System.currentTimeMillis() - lastFullTime;
        }

        boolean isCharging1 = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("lastChargeStatus", 0) == 1;

        long chargeTime;
        boolean isNotFull = false;
        // Unplugged case: duration ends at the recorded end time, and time since unplugging is
        // removed from the past-full total.
        if (beforeChargeBattery && !isCharging1) { //接电前不需要统计充电时间，增加已经拔电的时间
            long endChargeTime = sp.getLong("end_charge_time", System.currentTimeMillis());
            chargeTime = endChargeTime - startChargeTime;
            if (lastFullTime != 0) {
                exceedFullTime = exceedFullTime - (System.currentTimeMillis() - endChargeTime);
            }

            int startBattery = ApplicationEx.getInstance().getMonitorPreference().getInt("start_battery_size", 0);
            int endBattery = ApplicationEx.getInstance().getMonitorPreference().getInt("end_battery_size", 0);

            if (startBattery == endBattery && startBattery == 100) {
                isNotFull = false;
            } else {
                long interval1 = chargeTime - exceedFullTime; //排除超过满电后的电量变化数据
                if (interval1 > 5 * 60 * 1000 && (endBattery - startBattery) * 5L * 1000 * 60 < interval1) { //量变化太慢
                    isNotFull = true;
                }
            }
        } else {
            chargeTime = System.currentTimeMillis() - startChargeTime;

            int startBattery = ApplicationEx.getInstance().getMonitorPreference().getInt("start_battery_size", 0);
            int endBattery = ApplicationEx.getInstance().getMonitorPreference().getInt("battery_change_size", 0);
            long amountChange = (long) (endBattery - startBattery);

            long interval1 = chargeTime - exceedFullTime;

            if (interval1 > 5 * 60 * 1000 && amountChange * 5L * 1000 * 60 < interval1) { //超过5分钟并且盈电量每5分钟小于一格盈电量
                isNotFull = true;
            }
        }

        // The subtraction above can make the total negative; it is clamped so the activity never
        // receives a negative full time.
        if (exceedFullTime < 0) {
            exceedFullTime = 0;//强制修复bug
        }

        // Cleared before launch so the next check does not reuse the pre-charge state.
        sp.edit().putBoolean("before_charge_battery", false).apply(); //用于强制将接电前或者接电中状态置为false，防止非先获取焦点再进行弹窗了

        Intent intent = new Intent();
        intent.setClass(context, ChargeMonitorActivity.class);
        // CLEAR_TOP brings an existing monitor instance forward instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("charge_time", chargeTime);
        intent.putExtra("start_time", startChargeTime);
        intent.putExtra("isCharging", isCharging1);
        intent.putExtra("full_time", exceedFullTime);

        if (exceedFullTime > 15 * 60 * 1000) {
            intent.putExtra("charge_type", 2);
        } else {
            if (isNotFull) {
                intent.putExtra("charge_type", 1);
            } else {
                intent.putExtra("charge_type", 0);
            }
        }

        context.startActivity(intent);
    }

}
