/*
 * Builds the charging lock-screen card and keeps it current. A single shared instance inflates the
 * battery layout once, wires its click handlers and registers one receiver for battery changes,
 * minute ticks, a boost action and a notification-scan-complete action. Battery broadcasts set the
 * level, charging flag and plug type, and startChargeMode turns those into either a time-to-full
 * or a time-remaining readout; minute ticks refresh the clock and repeat that readout while
 * charging. update refreshes the clock, the warning area and the notification panel and, when this
 * app is an enabled notification listener, broadcasts a request whose completion action makes the
 * receiver rebuild the panel through refreshNotifications. clear unregisters everything and resets
 * the shared instance, so the next getInstance builds a fresh card.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.CPUBoostActivity;
import com.sytenia.powerclean2020.activity.DismissKeyguardActivity;
import com.sytenia.powerclean2020.activity.NetSpeedActivity;
import com.sytenia.powerclean2020.activity.NewQuickChargingNotificationActivity;
import com.sytenia.powerclean2020.activity.TaskActivity;
import com.sytenia.powerclean2020.activity.TorchActivity;
import com.sytenia.powerclean2020.manager.ToolsbarManager;
import com.sytenia.powerclean2020.service.NotificationMonitorService;
import com.sytenia.powerclean2020.smartlock.GetPermissionActivity;
import com.sytenia.powerclean2020.smartlock.SmartLockSettingOpenActivity;
import com.sytenia.powerclean2020.view.BatteryChargeProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One onClick switch keyed on view id serves the flashlight, CPU, memory, net speed, warning and
 * notification areas; the smart lock buttons use their own anonymous listeners instead.
 */
public class QuickChargeCard implements View.OnClickListener {
    /**
     * volatile is needed by the double-checked locking in getInstance, so another thread never
     * sees a reference to a card that is only partly built.
     */
    private static volatile QuickChargeCard instance;

    /**
     * Controller for the hosting page: it is dismissed before most activity launches, and its
     * current index decides isOnBatteryPage.
     */
    private final ChargingPageController popup;
    private TextView notificationTitleText;
    private TextView cardClickTipsText;
    private View notificationLayout;
    private View appIconList;
    private ImageView appIcon1;
    private ImageView appIcon2;
    private ImageView appIcon3;
    /**
     * Snapshot of the items kept by the last rebuild in refreshNotifications; it is compared with
     * the monitored list to decide whether a rebuild is needed.
     */
    private List<NotificationItem> cachedNotifications;
    /**
     * Items actually shown in the notification panel. The list is created only when the SDK is
     * above JELLY_BEAN_MR2, together with the panel views.
     */
    private List<NotificationItem> notificationItems;
    /**
     * Set by update from isEnabled; onClick uses it to choose between the permission screen and
     * the notification activity.
     */
    private boolean notificationAccessGranted;
    private View rootView;
    private TextView warningTitleText;
    private TextView warningContentText;
    private TextView warningButton;
    private boolean warningShown = false;
    private View customNotificationView;
    private Context context;
    /**
     * charging, batteryLevel and plugType are written only by the battery branch of the receiver
     * and are read by startChargeMode, updateTime and update.
     */
    private boolean charging = false;
    private int batteryLevel = 0;
    private TextView batteryPercentageText = null;
    private BatteryChargeProgressBar batteryProgressBar = null;
    private TextView timeText = null;
    private TextView weekText = null;
    private TextView dateText = null;
    /**
     * 0 means AC and 1 means USB or wireless; it selects which per-percent charging rate
     * startChargeMode uses.
     */
    private int plugType = 0;
    private TextView fullChargedText;
    private TextView memoText;
    private TextView cpuText;
    private TextView toggleTempText;
    private TextView netAppText;
    private TextView downSpeedText;
    private ImageView downloadIcon;
    /**
     * Previous cumulative download reading; speed comes from the difference between successive
     * readings, and 0 means no sample has been taken yet.
     */
    private long lastDownloadSpeed;
    private TextView notificationText;
    private TextView fullChargedHourText;
    private TextView fullChargedMinuteText;
    /**
     * Helper used by openFlashlight to check for an external flashlight app and to launch it.
     */
    private StorageInfo appLauncher;
    private ImageView flashlightButton;
    private TextView ampmText;

    /**
     * The popup and context passed here stay for the life of the instance, because getInstance
     * ignores later arguments until clear resets it.
     */
    private QuickChargeCard(ChargingPageController popup, Context context) {
        this.context = context;
        this.popup = popup;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("com.sytenia.powerclean2020.ACTION_SCREEN_BOOST");
        filter.addAction("com.sytenia.powerclean2020.ACTION_GET_NOTIFICATION_COMPLETE");
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once instead of waiting for the next change.
        context.registerReceiver(batteryReceiver, filter);

        // greenrobot EventBus throws if the same subscriber registers twice, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Inflated without a parent; callers get the root through getView and attach it
        // themselves.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_new_quickcharging_battery, null);

        initViews();

        setupSmartLockButtons();

        // At this point batteryLevel is 0 and plugType is 0, so this first estimate is the AC
        // per-percent time multiplied by 100.
        startChargeMode(0);

        // update sees charging still false and calls startChargeMode(-1) with level 0, so the
        // readout shows a zero duration until the first battery broadcast sets real values.
        update();
    }

    /**
     * NewApi is suppressed because notification extras need KitKat; the panel that consumes these
     * items is only built when the SDK is above JELLY_BEAN_MR2, which is KitKat and later.
     */
    @SuppressLint("NewApi")
    private NotificationItem toNotificationItem(StatusBarNotification packageName) {
        NotificationItem notificationItem = new NotificationItem();

        notificationItem.setNotificationTitle(packageName.getNotification().extras.getString(Notification.EXTRA_TITLE));
        // String.valueOf on a missing text extra yields the four-character string "null" rather
        // than null, so the content is never null.
        notificationItem.setNotificationContent(
                String.valueOf(packageName.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
        notificationItem.setPackageName(packageName.getPackageName());
        notificationItem.setIsClearable(packageName.isClearable());
        notificationItem.setPendingIntent(packageName.getNotification().contentIntent);
        notificationItem.setNotification(packageName);
        notificationItem.setId(packageName.getId());
        return notificationItem;
    }

    private void initViews() {
        timeText = (TextView) rootView.findViewById(R.id.time_text);
        timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        ampmText = (TextView) rootView.findViewById(R.id.ampm);
        if (ApplicationEx.getInstance().is12HourClock()) {
            // The hour is read in 24-hour form (0 to 23) only to pick the marker: 11:59 gives 11
            // and "AM", and 12:05 gives 12 and "PM", displayed as 12:05 through "hh:mm".
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.getDefault());
            int hour = Integer.valueOf(sdf.format(new Date()));
            if (hour <= 11) {
                ampmText.setText("AM");
            } else {
                ampmText.setText("PM");
            }
            ampmText.setVisibility(View.VISIBLE);
            timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            ampmText.setVisibility(View.GONE);
            timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        rootView.findViewById(R.id.memory_btn).setOnClickListener(this);
        rootView.findViewById(R.id.cpu_btn).setOnClickListener(this);
        rootView.findViewById(R.id.net_speed_btn).setOnClickListener(this);

        weekText = (TextView) rootView.findViewById(R.id.week_text);
        weekText.setText(DateUtils.getWeekString(System.currentTimeMillis(), "EEE", ApplicationEx.getInstance()));
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        dateText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
        batteryProgressBar = (BatteryChargeProgressBar) rootView.findViewById(R.id.progress);
        // The charging animation starts unconditionally here; startChargeMode stops it later if
        // the device turns out not to be charging.
        batteryProgressBar.startCharging();
        batteryPercentageText = (TextView) rootView.findViewById(R.id.battery_persentage);
        // Shows N/A until the first battery broadcast replaces it with the real percentage.
        batteryPercentageText.setText(context.getString(R.string.current) + ": N/A");
        fullChargedHourText = (TextView) rootView.findViewById(R.id.text_full_charged_hour);
        fullChargedMinuteText = (TextView) rootView.findViewById(R.id.text_full_charged_minute);
        fullChargedText = (TextView) rootView.findViewById(R.id.full_charged_text);
        memoText = (TextView) rootView.findViewById(R.id.tv_memo);
        cpuText = (TextView) rootView.findViewById(R.id.tv_cpu);
        toggleTempText = (TextView) rootView.findViewById(R.id.tv_toggle_temp);
        downSpeedText = (TextView) rootView.findViewById(R.id.txt_down_speed);
        netAppText = (TextView) rootView.findViewById(R.id.tv_net_app);
        downloadIcon = (ImageView) rootView.findViewById(R.id.icon_download);

        customNotificationView = rootView.findViewById(R.id.custom_notifition);
        warningTitleText = (TextView) rootView.findViewById(R.id.txt_warn_notification_title);
        warningContentText = (TextView) rootView.findViewById(R.id.txt_warn_notification_content);
        warningButton = (TextView) rootView.findViewById(R.id.txt_warn_notification_button);

        customNotificationView.setOnClickListener(this);

        // On JELLY_BEAN_MR2 and earlier, the notification views and notificationItems stay null
        // and the panel keeps its layout default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            notificationText = (TextView) rootView.findViewById(R.id.notification_text);
            notificationLayout = rootView.findViewById(R.id.notification_layout);
            notificationLayout.setVisibility(View.VISIBLE);
            appIconList = rootView.findViewById(R.id.app_icon_list);
            appIcon1 = (ImageView) rootView.findViewById(R.id.app_icon_image1);
            appIcon2 = (ImageView) rootView.findViewById(R.id.app_icon_image2);
            appIcon3 = (ImageView) rootView.findViewById(R.id.app_icon_image3);
            notificationTitleText = (TextView) rootView.findViewById(R.id.notification_title);
            cardClickTipsText = (TextView) rootView.findViewById(R.id.card_click_tips);

            notificationLayout.setVisibility(View.VISIBLE);
            notificationLayout.setOnClickListener(this);
            notificationItems = new ArrayList<>();
        }
        initFlashlight();

        // Fills the memory, temperature and network readouts once; after this they refresh only
        // when a RefreshEvent arrives.
        updateSystemStats();
    }

    /**
     * Mode 0 shows time to full as the per-percent charging time multiplied by (100 - level); mode
     * -1 shows remaining time as the per-percent discharging time multiplied by the level. Any
     * other value changes nothing.
     */
    private void startChargeMode(int mode) {
        try {
            switch (mode) {
                case 0: {
                    fullChargedText.setText(R.string.quick_charge_title1);
                    // Example: level 40 with a per-percent time of 60000 ms gives 60 * 60000 =
                    // 3600000 ms, which is 1 h 0 min and displays as "01" and "00".
                    long chargeTimeInMillis = (plugType == 0 ? BatteryHelper.getChargingTimeForOnePercent(true) : BatteryHelper.getChargingTimeForOnePercent(false)) * (100 - batteryLevel);
                    long[] hourAndMinute = DateUtils.getHMStringByTime(chargeTimeInMillis);
                    // Pads to two digits, so 5 becomes "05" while 12 stays "12".
                    if (hourAndMinute[0] < 10) {
                        fullChargedHourText.setText("0" + hourAndMinute[0]);
                    } else {
                        fullChargedHourText.setText("" + hourAndMinute[0]);
                    }
                    if (hourAndMinute[1] < 10) {
                        fullChargedMinuteText.setText("0" + hourAndMinute[1]);
                    } else {
                        fullChargedMinuteText.setText("" + hourAndMinute[1]);
                    }
                    // The isStarted check keeps each battery broadcast from restarting an
                    // animation that is already running.
                    if (batteryProgressBar != null && !batteryProgressBar.isStarted()) {
                        batteryProgressBar.startCharging();
                    }

                    break;
                }
                case -1: {
                    fullChargedText.setText(R.string.quick_charge_title2);
                    // Example: level 50 with a discharging time of 120000 ms per percent gives
                    // 6000000 ms, which is 1 h 40 min.
                    long chargeTimeInMillis = BatteryHelper.getDisChargingTimeForOnePercent(context) * batteryLevel;
                    long[] hourAndMinute = DateUtils.getHMStringByTime(chargeTimeInMillis);
                    if (hourAndMinute[0] < 10) {
                        fullChargedHourText.setText("0" + hourAndMinute[0]);
                    } else {
                        fullChargedHourText.setText("" + hourAndMinute[0]);
                    }
                    if (hourAndMinute[1] < 10) {
                        fullChargedMinuteText.setText("0" + hourAndMinute[1]);
                    } else {
                        fullChargedMinuteText.setText("" + hourAndMinute[1]);
                    }

                    if (batteryProgressBar != null && batteryProgressBar.isStarted()) {
                        batteryProgressBar.stopCharging();
                    }

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FlurryEventLogger.onError("QuickCharge", "startChargeMode", e);
        }
    }

    private void openFlashlight(boolean isFrontCamera) {
        try {
            // If a specific external flashlight package is installed it is opened; otherwise a
            // preference flag is set and the in-app TorchActivity is started. Any exception is
            // swallowed.
            if (StorageInfo.isAppInstalled(ApplicationEx.getInstance().getApplicationContext(), "com.lionmobi.flashlight")) {
                appLauncher.openApp("com.lionmobi.flashlight");

            } else {
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("is_torch_by_toolbar", true).apply();

                Intent it = new Intent();
                it.setClass(context, TorchActivity.class);
                it.putExtra("referrer", 1);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is required to start an activity from a context that is not an
                // activity, such as a service.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ApplicationEx.getInstance().updateLastUnlockTime(0);

                context.startActivity(it);
            }
        } catch (Exception e) {
        }
    }

    private void initFlashlight() {
        appLauncher = new StorageInfo(context);
        flashlightButton = (ImageView) rootView.findViewById(R.id.img_flashlight);
        flashlightButton.setOnClickListener(this);
    }

    private void updateSystemStats() {
        try {
            // Used memory is total minus available, and the percentage is rounded: a total of 4000
            // with 1000 available gives 3000/4000 = 0.75, which is 75.
            long memo = UserTypeHelper.getTotalMemory(ApplicationEx.getInstance()) - UserTypeHelper.getAvailMemory(context);
            int memoPercent = (int) Math.round((float) memo / (float) UserTypeHelper
                    .getTotalMemory(ApplicationEx.getInstance()) * 1.0 * 100.0);

            memoText.setText(String.format(context.getResources().getString(R.string.percent_sign), memoPercent));

            int memoTextColor = ToolsbarManager.getRamColorByPercent(memoPercent, context);

            memoText.setTextColor(memoTextColor);
            int temp = 0;
            // The CPU temperature is preferred when positive, otherwise the battery temperature is
            // used, and the label switches to match.
            if (ApplicationEx.cpuTemperature > 0) {
                temp = ApplicationEx.cpuTemperature;
                toggleTempText.setText(context.getResources().getString(R.string.cpu));
            } else {
                temp = ApplicationEx.batteryTemperature;
                toggleTempText.setText(
                        context.getResources().getString(R.string.battery));
            }
            // A temperature of 0 is treated as unknown and shown as N/A in the neutral color;
            // otherwise it is shown in Celsius or converted to Fahrenheit according to the user
            // setting.
            String cpuTextStr = (temp == 0) ? "N/A" : (ApplicationEx.getInstance().isCelsius() ? temp + "\u2103" : BatteryHelper
                    .temperatureConvert2Fahrenheit(temp) + "\u2109");

            cpuText.setText(cpuTextStr);
            if (temp == 0) {
                cpuText.setTextColor(context.getResources().getColor(R.color.text_normal_bright_color));
            } else {
                cpuText.setTextColor(ToolsbarManager.getTemperatureColorBySize(temp, context));

            }

            Long downSpeed = UserTypeHelper.getDownloadNetSpeed();
            long computedSpeed = 0;
            // A negative reading skips the calculation, leaving the speed at 0 and the previous
            // sample unchanged.
            if (downSpeed >= 0) {
                // The first sample only seeds lastDownloadSpeed, so the first displayed speed is
                // 0.
                if (lastDownloadSpeed == 0) {
                    lastDownloadSpeed = downSpeed;
                }
                // Example: a previous reading of 10000000 and a current one of 10409600 give
                // 409600 / 2 = 204800, which is above 102400 (100 * 1024), so the orange color and
                // icon are used.
                computedSpeed = (downSpeed - lastDownloadSpeed) / 2;
                lastDownloadSpeed = downSpeed;
            }
            // A reading lower than the previous one would give a negative difference, which is
            // clamped to 0.
            computedSpeed = computedSpeed < 0 ? 0 : computedSpeed;
            if (computedSpeed > 100 * 1024) {
                downSpeedText.setTextColor(context.getResources().getColor(R.color.warning_orange_color));
                downloadIcon.setImageResource(R.drawable.download_orange);
            } else {
                downSpeedText.setTextColor(context.getResources().getColor(R.color.whitesmoke));
                downloadIcon.setImageResource(R.drawable.download_white);
            }

            downSpeedText.setText(FileSizeFormatter.getSpeedSizeString(computedSpeed) + "/s");

            // The monitor is asked to refresh before the name of the app using the most traffic is
            // read from it.
            NetTrafficMonitor.getInstance(context).setRefresh(true);

            netAppText.setText(NetTrafficMonitor.getInstance(context).getMaxNetApp());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateNotifications() {
        // With no items, the icon row is hidden and the empty-state text replaces the count.
        if (notificationItems.size() == 0) {
            appIconList.setVisibility(View.GONE);
            notificationText.setText(context.getString(R.string.no_notification));
            return;
        }
        appIconList.setVisibility(View.VISIBLE);
        // The count string is a resource that may contain HTML markup, so it is parsed with
        // Html.fromHtml before display.
        Spanned unreadNotificationsText = Html.fromHtml(
                context.getResources().getString(R.string.unread_notifications, notificationItems.size()));
        notificationText.setText(unreadNotificationsText);

        List<String> icons = new ArrayList<String>();
        for (NotificationItem notification : notificationItems) {
            // Distinct package names are collected in list order, skipping non-clearable items
            // from the app's own package. A duplicate package is skipped before the size check.
            if (notification.getPackageName().equals("com.sytenia.powerclean2020") && !notification.isClearable()) {
                continue;
            }
            if (!icons.contains(notification.getPackageName())) {
                icons.add(notification.getPackageName());
            } else {
                continue;
            }
            // The loop stops once four names are collected, but only the first three are ever
            // displayed.
            if (icons.size() > 3) {
                break;
            }
        }

        // refreshNotifications places the quiet-notification summary at index 0, so when it leads
        // the list the first slot shows the generic notification icon instead of an app icon.
        if (notificationItems.get(0).isQuietnotification()) {
            appIcon1.setImageResource(R.drawable.ico_notification);
        } else {
            AppIconLoader.getInstance().loadAppIcon(
                    icons.get(0),
                    (int) context.getResources().getDimension(R.dimen.charging_battery_32),
                    android.R.drawable.sym_def_app_icon, appIcon1);
        }
        appIcon1.setVisibility(View.VISIBLE);
        appIcon2.setVisibility(View.GONE);
        appIcon3.setVisibility(View.GONE);
        // The second and third slots stay hidden unless enough distinct packages were collected.
        if (icons.size() >= 2) {
            AppIconLoader.getInstance().loadAppIcon(
                    icons.get(1),
                    (int) context.getResources().getDimension(R.dimen.charging_battery_32),
                    android.R.drawable.sym_def_app_icon, appIcon2);
            appIcon2.setVisibility(View.VISIBLE);
        }
        if (icons.size() >= 3) {
            AppIconLoader.getInstance().loadAppIcon(
                    icons.get(2),
                    (int) context.getResources().getDimension(R.dimen.charging_battery_32),
                    android.R.drawable.sym_def_app_icon, appIcon3);
            appIcon3.setVisibility(View.VISIBLE);
        }
    }


    private void setupSmartLockButtons() {
        ImageView disableSmartlockButton = (ImageView) rootView.findViewById(R.id.img_disable_smartlock);
        final TextView smartLockSettingButton = (TextView) rootView.findViewById(R.id.sl_setting_btn);

        // Tapping the disable icon toggles the settings button between visible and gone.
        disableSmartlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smartLockSettingButton.getVisibility() == View.VISIBLE) {
                    smartLockSettingButton.setVisibility(View.GONE);
                } else {
                    smartLockSettingButton.setVisibility(View.VISIBLE);
                }

            }
        });

        smartLockSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, then the settings screen is started, and
                // DismissKeyguardActivity is launched so the user can get past the keyguard.
                popup.dismiss();
                Intent it = new Intent(context, SmartLockSettingOpenActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
                DismissKeyguardActivity.startItselfFromService(context);
            }
        });


        // Tapping the shadow area hides the settings button again, acting as tap-outside-to-close.
        rootView.findViewById(R.id.shadow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (smartLockSettingButton != null) smartLockSettingButton.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Called on every minute tick and from update. The views are looked up again each time, and
     * the clock uses the same 12/24-hour logic as initViews.
     */
    private void updateTime() {
        timeText = (TextView) rootView.findViewById(R.id.time_text);
        timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        if (ApplicationEx.getInstance().is12HourClock()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.getDefault());
            int hour = Integer.valueOf(sdf.format(new Date()));
            if (hour <= 11) {
                ampmText.setText("AM");
            } else {
                ampmText.setText("PM");
            }
            ampmText.setVisibility(View.VISIBLE);
            timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            ampmText.setVisibility(View.GONE);
            timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        weekText = (TextView) rootView.findViewById(R.id.week_text);
        weekText.setText(DateUtils.getWeekString(System.currentTimeMillis(), "EEE", ApplicationEx.getInstance()));
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        dateText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));

        // While charging, the estimate is recomputed each minute with the last known level; when
        // not charging, the readout is left as the receiver last set it.
        if (charging) {
            if (batteryLevel < 100) {
                startChargeMode(0);
            } else {
                startChargeMode(-1);
            }
        }
    }

    private void refreshNotifications() {
        try {

            // Rebuild the list only when the monitored notifications differ from the cached ones
            boolean pushiphoneios = false;
            // A rebuild is needed when the cache is empty and the monitored list is not, when the
            // sizes differ, or when a cached item is not found in the monitored list. If both are
            // empty, nothing is redrawn.
            if (cachedNotifications != null && cachedNotifications.size() > 0) {
                if (NotificationMonitorService.scannedNotifications.size() == cachedNotifications.size()) {
                    for (int i = 0; i < cachedNotifications.size(); i++) {
                        if (!NotificationMonitorService.scannedNotifications.contains(cachedNotifications.get(i))) {
                            pushiphoneios = true;
                            break;
                        }
                    }
                } else {
                    // A monitored list that became empty also differs in size, so the panel is
                    // rebuilt to the empty state.
                    pushiphoneios = true;
                }

            } else {
                if (NotificationMonitorService.scannedNotifications.size() > 0) {
                    pushiphoneios = true;
                }
            }

            if (pushiphoneios) {


                // A fresh cache list is built, while notificationItems is cleared in place, so any
                // reference to the displayed list stays valid.
                cachedNotifications = new ArrayList<NotificationItem>();
                notificationItems.clear();

                for (int i = 0; i < NotificationMonitorService.scannedNotifications.size(); i++) {
                    if (NotificationMonitorService.scannedNotifications.get(i) != null) {
                        NotificationItem notification = toNotificationItem(NotificationMonitorService.scannedNotifications.get(i));

                        if (notification != null && notification.getPackageName() != null) {
                            if (notification.getPackageName().equals("com.sytenia.powerclean2020")) {
                                // For the app's own package, the quiet-notification summary,
                                // matched by its title string, is flagged and moved to the front.
                                // Other non-clearable items are dropped entirely, and clearable
                                // ones are cached but not displayed.
                                if (context.getString(R.string.quiet_notifications_title).equals(notification.getNotificationTitle())) {
                                    notification.setIsQuietnotification(true);
                                    notificationItems.add(0, notification);
                                } else if (!notification.isClearable()) {
                                    continue;
                                }
                            } else {
                                notificationItems.add(notification);
                            }
                            // Only items that reach this line are cached, so dropped non-clearable
                            // items are left out of the next change comparison.
                            cachedNotifications.add(notification);
                        }
                    }
                }
                updateNotifications();
            }
        } catch (Exception e) {
        }

    }


    /**
     * Registered in the constructor and removed by cancelBroadcastReceiver or clear; both null the
     * field so the receiver is never unregistered twice.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int batteryTotal = intent.getIntExtra(
                        BatteryManager.EXTRA_SCALE, 0);

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // The level is scaled to a percentage with integer division: level 45 on scale 100
                // gives 45, level 180 on scale 200 gives 90, and level 1 on scale 3 gives 33.
                batteryLevel = (level * 100) / batteryTotal;
                batteryPercentageText.setText(context.getString(R.string.current) + ": "
                        + String.format(context.getString(R.string.percent_sign), String.valueOf(batteryLevel)));
                batteryProgressBar.setProgress(batteryLevel);
                int batteryCurrentStatus = intent.getIntExtra(
                        BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);

                switch (batteryCurrentStatus) {
                    // A status of CHARGING or FULL counts as charging; the plug check below can
                    // still clear the flag.
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                    case BatteryManager.BATTERY_STATUS_FULL: {

                        charging = true;
                        break;
                    }


                    default: {
                        charging = false;
                    }
                }

                // AC maps to plugType 0, and USB or wireless to 1. A missing extra (-1) or an
                // unplugged value of 0 forces charging off and leaves plugType unchanged.
                switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
                    case BatteryManager.BATTERY_PLUGGED_AC: {
                        plugType = 0;
                        break;
                    }
                    case BatteryManager.BATTERY_PLUGGED_USB:
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS: {
                        plugType = 1;
                        break;
                    }
                    case -1:
                    case 0: {
                        charging = false;
                        break;
                    }
                }
                // Charging below 100 percent shows the time to full; at 100 percent, or when not
                // charging, the remaining-time readout is shown instead.
                if (charging) {
                    if (batteryLevel < 100) {
                        startChargeMode(0);
                    } else {
                        startChargeMode(-1);
                    }
                } else {
                    startChargeMode(-1);
                }
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                try {
                    updateTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("com.sytenia.powerclean2020.ACTION_SCREEN_BOOST".equals(intent.getAction())) {
                // The boost action closes the hosting page.
                popup.dismiss();
            } else if ("com.sytenia.powerclean2020.ACTION_GET_NOTIFICATION_COMPLETE".equals(intent.getAction())) {
                refreshNotifications();
            }
        }
    };


    /**
     * Double-checked locking: only the first call, or the first call after clear, constructs the
     * card, and the arguments of every later call are ignored.
     */
    public static QuickChargeCard getInstance(ChargingPageController popup, Context context) {
        if (instance == null) {
            synchronized (QuickChargeCard.class) {
                if (instance == null) {
                    instance = new QuickChargeCard(popup, context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the secure setting that lists enabled notification listeners as colon-separated
     * flattened component names, and returns true if any entry belongs to this app's package.
     */
    public static boolean isEnabled(Context context) {
        String notificationListenerString = Settings.Secure.getString(
                context.getContentResolver(), "enabled_notification_listeners");
        // A missing or empty setting means no listener is enabled.
        if (TextUtils.isEmpty(notificationListenerString)) {
            return false;
        }
        String packageName = context.getPackageName();
        final String[] components = notificationListenerString.split(":");
        for (int i = 0; i < components.length; i++) {
            final ComponentName component = ComponentName.unflattenFromString(components[i]);
            // Entries that do not parse return null and are skipped instead of ending the search.
            if (component != null && TextUtils.equals(packageName, component.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void cancelBroadcastReceiver() {
        // The catch covers unregistering a receiver that the system no longer holds, which throws.
        try {
            if (batteryReceiver != null) {
                context.unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancelWarningMsg() {
        warningShown = false;
        // Only the custom notification view is hidden; the warning texts and button keep their
        // content.
        customNotificationView.setVisibility(View.GONE);
    }

    /**
     * Steps in order: end the analytics session, unregister the receiver if it is still held,
     * unregister from EventBus, then drop the shared instance so the next getInstance builds a new
     * card.
     */
    public void clear() {
        onPause();
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        instance = null;
    }

    public View getView() {
        return rootView;
    }

    /**
     * Index 1 of the popup is taken as the battery page; any exception, such as a failing
     * controller, counts as not on that page.
     */
    public boolean isOnBatteryPage() {
        try {
            if (popup.getCurrentIndex() == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_flashlight:
                openFlashlight(true);
                ApplicationEx.leftLockScreen = true;
                break;
            case R.id.cpu_btn:
                final Intent intentc = new Intent(context, CPUBoostActivity.class);
                // The CPU temperature is used when positive, otherwise the battery temperature,
                // mirroring the choice in updateSystemStats.
                final boolean isCpu = ApplicationEx.cpuTemperature > 0 ? true : false;
                int temp = isCpu ? ApplicationEx.cpuTemperature : ApplicationEx.batteryTemperature;
                // from is 1 when the temperature reaches the stored threshold, which is kept as a
                // string preference with a default, and 2 otherwise: with a threshold of 45, a
                // temperature of 50 gives 1.
                int from = temp >= Integer
                        .valueOf(ApplicationEx.getInstance().getGlobalSettingPreference()
                                .getString("temp_value", String.valueOf(ApplicationEx.defaultTemperatureThreshold)))
                        ? 1
                        : 2;
                intentc.putExtra("from", from);
                intentc.putExtra("click", (isCpu ? 1 : 2));
                intentc.putExtra("side", isCpu);
                intentc.putExtra("isFromSmartLock", true);
                intentc.putExtra("needKey", true);
                intentc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The activity is started from the application context with NEW_TASK; the popup is
                // then dismissed and DismissKeyguardActivity lets the user past the keyguard.
                ApplicationEx.getInstance().startActivity(intentc);
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                popup.dismiss();
                DismissKeyguardActivity.startItselfFromService(context);
                break;
            case R.id.memory_btn:
                Intent intentm = new Intent(context, TaskActivity.class);
                intentm.putExtra("needKey", true);
                intentm.putExtra("isFromSmartLock", true);
                intentm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ApplicationEx.getInstance().startActivity(intentm);
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                popup.dismiss();
                DismissKeyguardActivity.startItselfFromService(context);
                break;
            case R.id.net_speed_btn:
                ApplicationEx.leftLockScreen = true;
                Intent netspeedIntent = new Intent();
                netspeedIntent.setClass(context, NetSpeedActivity.class);
                netspeedIntent.putExtra("bar_to_speed", true);
                netspeedIntent.putExtra("needKey", true);
                netspeedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                ApplicationEx.getInstance().startActivity(netspeedIntent);
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                popup.dismiss();
                DismissKeyguardActivity.startItselfFromService(context);
                break;
            case R.id.custom_notifition:
                ApplicationEx.leftLockScreen = true;
                break;

            case R.id.notification_layout:
                // Without listener access, the permission screen is opened instead. If the first
                // attempt throws, it is repeated once inside the catch, and a second failure
                // propagates out of onClick.
                if (!notificationAccessGranted) {
                    try {
                        ApplicationEx.leftLockScreen = true;
                        opensystemsting();
                    } catch (Exception e) {
                        ApplicationEx.leftLockScreen = true;
                        opensystemsting();
                    }

                    ApplicationEx.getInstance().updateLastUnlockTime(0);
                } else {
                    Intent notificatioin = new Intent(context, NewQuickChargingNotificationActivity.class);
                    // The extra tells the notification activity whether the panel currently holds
                    // any items; a null list counts as having none.
                    if (notificationItems != null && notificationItems.size() > 0) {
                        notificatioin.putExtra("is_have_notifications", true);
                    } else {
                        notificatioin.putExtra("is_have_notifications", false);
                    }
                    notificatioin.putExtra("from", NewQuickChargingNotificationActivity.ORIGIN_EXTERNAL);
                    notificatioin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(notificatioin);
                    popup.dismiss();
                    ApplicationEx.getInstance().updateLastUnlockTime(0);
                }
                break;
            default:
                break;
        }
    }


    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread for each posted
     * event of the parameter type, so the stats refresh can touch views directly.
     */
    public void onEventMainThread(RefreshEvent event) {
        updateSystemStats();
    }

    public void onEventMainThread(WarningShownEvent event) {
    }

    /**
     * Ends the analytics session that update starts, so each update should be paired with an
     * onPause; clear calls this itself.
     */
    public void onPause() {
        FlurryEventLogger.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * Opens the notification-permission screen, closes the popup, and launches
     * DismissKeyguardActivity so the screen can be reached past the keyguard.
     */
    public void opensystemsting() {
        Intent i = new Intent(context, GetPermissionActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("needKey", true);
        ApplicationEx.getInstance().startActivity(i);
        popup.dismiss();
        DismissKeyguardActivity.startItselfFromService(context);
    }

    /**
     * Called once by the constructor and also available to callers. It starts an analytics session
     * that onPause ends, and logs the page event only when the battery page is current.
     */
    public void update() {

        FlurryEventLogger.onStartSession(ApplicationEx.getInstance().getApplicationContext());
        if (isOnBatteryPage()) {
            FlurryEventLogger.logEvent("QuichChargePage", true);
        }

        updateTime();
        // While not charging, the readout is refreshed with the last known level; while charging,
        // updateTime has already refreshed it.
        if (!charging) {
            startChargeMode(-1);
        }

        // The warning area is hidden whenever WarningMsgHelper reports that no warning should be
        // shown.
        if (!WarningMsgHelper.isShowWaringMsg()) {
            cancelWarningMsg();
        }

        // With listener access, the panel is relabeled and drawn from the current items, and a
        // list request is broadcast; the receiver's completion branch later rebuilds the panel
        // from the scanned notifications.
        if (isEnabled(context)) {
            cardClickTipsText.setText(context.getString(R.string.details));
            notificationTitleText.setText(context.getString(R.string.notification_center));
            updateNotifications();
            notificationAccessGranted = true;
            FlurryEventLogger.logEvent("充电消息通知-已打开授权展示", "SmartLock - Notification Page shown with permission");
            context.sendBroadcast(new Intent("com.sytenia.powerclean2020.ACTION_LIST_NOTIFICATION"));
        } else {
            // Without access, the flag makes a tap on the panel open the permission screen, and
            // the panel keeps its labels from the layout.
            notificationAccessGranted = false;
            FlurryEventLogger.logEvent("充电消息通知-未打开授权展示", "SmartLock - Notification Page shown without permission");
        }
    }
}
