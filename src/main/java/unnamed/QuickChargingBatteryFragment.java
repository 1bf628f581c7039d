/*
 * Drives a lock-screen charging page that shows the clock, the battery percentage with a charge or
 * discharge time estimate, memory, temperature and download readings, and a summary of current
 * status-bar notifications, plus shortcut buttons that leave the lock screen for other screens.
 * One BroadcastReceiver is registered in onCreate and removed in onDestroy or
 * cancelBroadcastReceiver; it feeds battery changes into batteryLevel, isCharging and pluggedType,
 * which updateChargeTime and updateTime read. onCreateView must run before anything that touches
 * rootView, because initViews binds the view fields there. Notification data comes from
 * NotificationMonitorService.scannedNotifications, is filtered into notifications by
 * refreshNotifications and drawn by updateNotificationView, while onClick routes each button to
 * its screen.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.CPUBoostActivity;
import com.sytenia.powerclean2020.activity.DefaultOpenNotificationActivity;
import com.sytenia.powerclean2020.activity.DismissKeyguardActivity;
import com.sytenia.powerclean2020.activity.GetPermissionBackActivity;
import com.sytenia.powerclean2020.activity.NetSpeedActivity;
import com.sytenia.powerclean2020.activity.NewQuickChargingNotificationActivity;
import com.sytenia.powerclean2020.activity.QuickChargingActivity;
import com.sytenia.powerclean2020.activity.TaskActivity;
import com.sytenia.powerclean2020.activity.TorchActivity;
import com.sytenia.powerclean2020.manager.ToolsbarManager;
import com.sytenia.powerclean2020.service.NotificationMonitorService;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;
import com.sytenia.powerclean2020.view.BatteryChargeProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handles its own button taps through onClick, which initViews and initFlashlight register on each
 * shortcut view.
 */
public class QuickChargingBatteryFragment extends Fragment implements OnClickListener {
    private TextView cardClickTips;

    /**
     * Notification-card views are bound only on API levels above JELLY_BEAN_MR2; on older versions
     * these fields stay null.
     */
    private View notificationLayout;
    private TextView notificationTitle;
    private TextView notificationText;
    private View appIconList;
    private ImageView appIconImage1;
    private ImageView appIconImage2;
    private ImageView appIconImage3;
    /**
     * Items currently shown on the card, in display order: a quiet-notifications item from this
     * app goes first and other apps' items follow in scan order. Created only in initViews on
     * newer API levels.
     */
    private List<NotificationItem> notifications;
    /**
     * Items kept by the last rebuild in refreshNotifications, used to decide whether the next scan
     * changed anything; it also holds clearable items from this app that are not displayed.
     */
    private List<NotificationItem> previousNotifications;
    /**
     * Launcher used by openTorch to open the external flashlight app; created by initFlashlight.
     */
    private StorageInfo appLauncher;
    ImageView flashlightButton;
    private TextView ampmText;
    private TextView timeText;
    private TextView weekText;
    private TextView dateText;
    private View rootView;
    /**
     * Background watcher started by opensystemsting; kept so that a second call does not start
     * another while this one is alive.
     */
    private Thread permissionThread;
    private AppEventsLogger appEventsLogger;

    private TextView memoText;
    private TextView cpuText;
    private TextView tempToggleText;
    private TextView downSpeedText;
    private TextView netAppText;
    private ImageView downloadIcon;
    /**
     * Last download byte counter seen by refreshStatus. A value of 0 means no sample yet, so the
     * first reading becomes its own baseline and yields a speed of 0.
     */
    private long lastDownloadBytes;

    private View customNotification;
    private TextView warnNotificationTitle;
    private TextView warnNotificationContent;
    private TextView warnNotificationButton;

    /**
     * Set by the battery receiver from the status and plug extras; updateTime and onResume read it
     * to choose the estimate mode.
     */
    private boolean isCharging = false;
    /**
     * Battery percentage, 0 to 100, rescaled from the broadcast level; both time estimates use it.
     */
    private int batteryLevel = 0;
    private TextView batteryPercentageText = null;
    private BatteryChargeProgressBar chargeProgressBar = null;
    private TextView fullChargedHourText;
    private TextView fullChargedMinuteText;
    private TextView fullChargedText;
    /**
     * Mode codes for updateChargeTime. NO_CHARGING_MODE also matches the -1 default for a missing
     * plug extra.
     */
    private static final int NO_CHARGING_MODE = -1;
    private static final int CHARGING_MODEL_OF_REMAIN_TIME = 0;
    // 0 = AC charger, 1 = USB or wireless charger
    private int pluggedType = 0;
    /**
     * Refreshed from isEnabled on each onResume; onClick uses it to choose between asking for
     * access and opening the notification list.
     */
    private boolean notificationAccessEnabled = false;

    private boolean warningShown = false;

    /**
     * Single receiver for battery changes, the minute tick and two app-defined actions. It is set
     * to null once unregistered, so cancelBroadcastReceiver and onDestroy never unregister it
     * twice.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can still arrive while the host activity is closing; returning early
            // avoids touching the views or resources of a finishing activity.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery state soon after registration in onCreate, not only on later changes.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int batteryLevelNow = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);

                // Level is rescaled to a percentage with integer division: scale 100 and level 57
                // give 57, while scale 200 and level 57 give 5700 / 200 = 28.
                batteryLevel = (100 * batteryLevelNow) / batteryScale;

                batteryPercentageText.setText(String.format(getString(R.string.percent_sign), String.valueOf(batteryLevel)));

                chargeProgressBar.setProgress(batteryLevel);
                // A missing status counts as not charging.
                int battery_status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                switch (battery_status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                    case BatteryManager.BATTERY_STATUS_FULL:
                        isCharging = true;
                        break;
                    default:
                        isCharging = false;
                }

                // A missing extra defaults to -1 (NO_CHARGING_MODE); it and a value of 0 (on
                // battery) clear isCharging even when the status said charging.
                int chargedType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // AC maps to 0 and USB or wireless to 1, following pluggedType's convention; this
                // later chooses the per-percent charging rate. Unlisted values leave pluggedType
                // as it was.
                switch (chargedType) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        pluggedType = 0;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        pluggedType = 1;
                        break;
                    case NO_CHARGING_MODE:
                    case 0:
                        isCharging = false;
                        break;
                }

                // A full battery that is still plugged in shows the discharge estimate: at 100
                // percent the charge-time branch is skipped, and NO_CHARGING_MODE computes the
                // time from 100 percent.
                if (isCharging) {
                    if (batteryLevel < 100) {
                        updateChargeTime(CHARGING_MODEL_OF_REMAIN_TIME);
                    } else {
                        updateChargeTime(NO_CHARGING_MODE);
                    }
                } else {
                    updateChargeTime(NO_CHARGING_MODE);
                }
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {

                // ACTION_TIME_TICK arrives once a minute; exceptions from the clock refresh are
                // printed instead of escaping onReceive.
                try {
                    updateTime();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.sytenia.powerclean2020.ACTION_SCREEN_BOOST".equals(intent.getAction())) {
                // The app's screen-boost action closes the host activity, ending this page.
                getActivity().finish();
            } else if ("com.sytenia.powerclean2020.ACTION_GET_NOTIFICATION_COMPLETE".equals(intent.getAction())) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Completion signal for a notification scan; refreshNotifications then reads
                // NotificationMonitorService.scannedNotifications.
                refreshNotifications();
            }
        }
    };

    /**
     * Copies the fields the card and later taps need out of a StatusBarNotification: title and
     * text from the extras, package, clearable flag, content intent, the original object and its
     * id. String.valueOf turns a missing text into the four-character string "null", not a null
     * reference.
     */
    @SuppressLint("NewApi")
    private NotificationItem buildNotificationInfo(StatusBarNotification msg) {
        NotificationItem notificationInfo = new NotificationItem();
        notificationInfo.setNotificationTitle(msg.getNotification().extras.getString(Notification.EXTRA_TITLE));
        notificationInfo.setNotificationContent(String.valueOf(msg.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
        notificationInfo.setPackageName(msg.getPackageName());
        notificationInfo.setIsClearable(msg.isClearable());
        notificationInfo.setPendingIntent(msg.getNotification().contentIntent);
        notificationInfo.setNotification(msg);
        notificationInfo.setId(msg.getId());
        return notificationInfo;
    }

    /**
     * Binds the view fields from rootView and fills their first values, so it must run after
     * onCreateView has inflated rootView. It ends by wiring the flashlight button and filling the
     * status readings.
     */
    private void initViews() {
        timeText = (TextView) rootView.findViewById(R.id.time_text);
        timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        ampmText = (TextView) rootView.findViewById(R.id.ampm);
        // In 12-hour mode the AM/PM label comes from the 24-hour hour (11 gives AM, 12 gives PM)
        // and the time is reformatted with hh. Otherwise the label is hidden and HH is kept.
        if (((ApplicationEx) getActivity().getApplication()).is12HourClock()) {
            int hour = Integer.valueOf(new SimpleDateFormat("HH", Locale.getDefault()).format(new Date()));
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
        weekText.setText(DateUtils.getWeekString(System.currentTimeMillis(), "EEE", (ApplicationEx) getActivity().getApplication()));

        dateText = (TextView) rootView.findViewById(R.id.date_text);
        dateText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
        chargeProgressBar = (BatteryChargeProgressBar) rootView.findViewById(R.id.progress);
        // The progress animation starts here; updateChargeTime later stops or restarts it,
        // checking isStarted, so that it matches the charging state.
        chargeProgressBar.startCharging();

        batteryPercentageText = (TextView) rootView.findViewById(R.id.battery_persentage);
        // Placeholder until the first battery broadcast replaces it with the percentage.
        batteryPercentageText.setText(getString(R.string.current) + ": " + "N/A");

        fullChargedHourText = (TextView) rootView.findViewById(R.id.text_full_charged_hour);
        fullChargedMinuteText = (TextView) rootView.findViewById(R.id.text_full_charged_minute);
        fullChargedText = (TextView) rootView.findViewById(R.id.full_charged_text);

        memoText = (TextView) rootView.findViewById(R.id.tv_memo);
        cpuText = (TextView) rootView.findViewById(R.id.tv_cpu);
        tempToggleText = (TextView) rootView.findViewById(R.id.tv_toggle_temp);
        downSpeedText = (TextView) rootView.findViewById(R.id.txt_down_speed);
        netAppText = (TextView) rootView.findViewById(R.id.tv_net_app);
        downloadIcon = (ImageView) rootView.findViewById(R.id.icon_download);

        customNotification = rootView.findViewById(R.id.custom_notifition);
        warnNotificationTitle = (TextView) rootView.findViewById(R.id.txt_warn_notification_title);
        warnNotificationContent = (TextView) rootView.findViewById(R.id.txt_warn_notification_content);
        warnNotificationButton = (TextView) rootView.findViewById(R.id.txt_warn_notification_button);
        customNotification.setOnClickListener(this);

        // The card is bound only above JELLY_BEAN_MR2, where the notification extras read in
        // buildNotificationInfo exist; below that, the card fields and the notifications list stay
        // null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            notificationText = (TextView) rootView.findViewById(R.id.notification_text);
            notificationLayout = rootView.findViewById(R.id.notification_layout);
            notificationLayout.setVisibility(View.VISIBLE);
            appIconList = rootView.findViewById(R.id.app_icon_list);
            appIconImage1 = (ImageView) rootView.findViewById(R.id.app_icon_image1);
            appIconImage2 = (ImageView) rootView.findViewById(R.id.app_icon_image2);
            appIconImage3 = (ImageView) rootView.findViewById(R.id.app_icon_image3);

            notificationTitle = (TextView) rootView.findViewById(R.id.notification_title);
            cardClickTips = (TextView) rootView.findViewById(R.id.card_click_tips);

            notificationLayout.setVisibility(View.VISIBLE);
            notificationLayout.setOnClickListener(this);
            notifications = new ArrayList<>();

        }

        initFlashlight();

        // Fills the memory, temperature and download readings once; each RefreshEvent fills them
        // again later.
        refreshStatus();
    }

    /**
     * Shows the remaining discharge time (NO_CHARGING_MODE) or the time left
     * until fully charged (CHARGING_MODEL_OF_REMAIN_TIME).
     */
    private void updateChargeTime(int charge_mode) {

        // Both branches multiply a per-percent time by a percent count, split the result into
        // hours and minutes with DateUtils.getHMStringByTime, and zero-pad each part below 10, so
        // 3 hours 7 minutes shows as 03 and 07. Any other mode value matches no case and changes
        // nothing.
        switch (charge_mode) {
            case NO_CHARGING_MODE:
                try {
                    fullChargedText.setText(R.string.quick_charge_title2);
                    // The discharge estimate scales with the charge left: at batteryLevel 40 it is
                    // 40 times the per-percent discharge time.
                    long time = BatteryHelper.getDisChargingTimeForOnePercent(getActivity()) * batteryLevel;
                    long hm[] = DateUtils.getHMStringByTime(time);
                    if (hm[0] < 10) {
                        fullChargedHourText.setText("0" + hm[0]);
                    } else {
                        fullChargedHourText.setText("" + hm[0]);
                    }
                    if (hm[1] < 10) {
                        fullChargedMinuteText.setText("0" + hm[1]);
                    } else {
                        fullChargedMinuteText.setText("" + hm[1]);
                    }
                    // When not charging, the charge animation is stopped; the isStarted check
                    // avoids stopping it twice.
                    if (chargeProgressBar != null && chargeProgressBar.isStarted()) {
                        chargeProgressBar.stopCharging();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures in either mode are logged under the startChargeMode label and leave
                    // the previous texts in place.
                    FlurryEventLogger.onError("QuickCharge", "startChargeMode", e);
                }
                break;

            case CHARGING_MODEL_OF_REMAIN_TIME:
                try {
                    fullChargedText.setText(R.string.quick_charge_title1);
                    long time = 0L;
                    // pluggedType 0 (AC) requests the AC per-percent rate and any other value
                    // requests the USB or wireless rate. The count is the percent still missing,
                    // so at 57 percent it is 100 - 57 = 43 steps.
                    if (pluggedType == 0) {
                        time = BatteryHelper.getChargingTimeForOnePercent(true) * (100 - batteryLevel);
                    } else {
                        time = BatteryHelper.getChargingTimeForOnePercent(false) * (100 - batteryLevel);
                    }
                    long hm[] = DateUtils.getHMStringByTime(time);
                    if (hm[0] < 10) {
                        fullChargedHourText.setText("0" + hm[0]);
                    } else {
                        fullChargedHourText.setText("" + hm[0]);
                    }
                    if (hm[1] < 10) {
                        fullChargedMinuteText.setText("0" + hm[1]);
                    } else {
                        fullChargedMinuteText.setText("" + hm[1]);
                    }
                    // Restarts the animation if an earlier discharge branch stopped it.
                    if (chargeProgressBar != null && !chargeProgressBar.isStarted()) {
                        chargeProgressBar.startCharging();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FlurryEventLogger.onError("QuickCharge", "startChargeMode", e);

                }

                break;
        }

    }


    /**
     * Shows a small drop-down, offset from the tapped view, with one button that toggles the smart
     * lock setting through SmartLockDialog. Any exception while building it is swallowed, so the
     * tap then does nothing.
     */
    private void showSmartLockPopup(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
            View conentView = inflater.inflate(R.layout.layout_disable_smartlock, null);

            final PopupWindow popupWindow = new PopupWindow(conentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // The interceptor returns false, so every touch reaches the popup's normal handling
            // and none is consumed here.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            TextView txt_disable_smart_lock = (TextView) conentView.findViewById(R.id.txt_disable);
            // The setting is read once, when the popup opens. The button label and both dialog
            // callbacks use this captured value, not a fresh read.
            final boolean smartLockOn = BatteryHelper.getSmartLockStatusValue();
            if (smartLockOn) {
                txt_disable_smart_lock.setText(getResources().getString(R.string.disable));
            } else {
                txt_disable_smart_lock.setText(getResources().getString(R.string.enable));
            }

            txt_disable_smart_lock.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    SmartLockDialog dialog = new SmartLockDialog(getActivity());

                    SmartLockDialog.SmartLockListener listener = new SmartLockDialog.SmartLockListener() {

                        // Disabling applies only if the setting was on when the popup opened. It
                        // also records that the user used the smart lock settings and logs a close
                        // event, ignoring any logging failure.
                        @Override
                        public void onDisable() {
                            if (smartLockOn) {
                                BatteryHelper.setSmartLockStatusValue(false);
                                UserTypeHelper.setClickSmartLockSettings(ApplicationEx.getInstance(), true);
                                try {
                                    FlurryEventLogger.closeSmartLockEvent(getActivity(), 1);
                                } catch (Exception e) {

                                }

                            }
                        }

                        @Override
                        public void onOk() {

                            // Enabling applies only if the setting was off when the popup opened,
                            // so pressing OK on an already enabled setting changes nothing.
                            if (!smartLockOn) {
                                BatteryHelper.setSmartLockStatusValue(true);
                                UserTypeHelper.setClickSmartLockSettings(ApplicationEx.getInstance(), true);
                            }

                        }
                    };
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setListener(listener);
                    dialog.show();
                    // The popup is dismissed after the dialog is shown, leaving only the dialog on
                    // screen.
                    popupWindow.dismiss();

                }
            });
            // Gives the window a background drawable, even one wrapping a null bitmap; on older
            // platform versions a PopupWindow needs a background for setOutsideTouchable to
            // dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    (Bitmap) null));

            popupWindow.showAsDropDown(view, -10, 10);
        } catch (Exception e) {
        }
    }

    /**
     * Prefers a separately installed flashlight app when its package is present. Otherwise it
     * marks in global settings that the torch came from this toolbar and opens TorchActivity in a
     * new task. With needKey true it also clears the last unlock time, passes needKey along and
     * finishes the host activity. All exceptions are swallowed.
     */
    private void openTorch(boolean needKey) {
        try {
            if (StorageInfo.isAppInstalled(ApplicationEx.getInstance().getApplicationContext(), "com.lionmobi.flashlight")) {
                appLauncher.openApp("com.lionmobi.flashlight");
            } else {
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("is_torch_by_toolbar", true).apply();
                Intent toggleIntent = new Intent();
                toggleIntent.setClass(getContext(), TorchActivity.class);
                toggleIntent.putExtra("referrer", 1);
                toggleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                toggleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (needKey) {
                    ApplicationEx.getInstance().updateLastUnlockTime(0);
                    toggleIntent.putExtra("needKey", true);
                    startActivity(toggleIntent);
                    // The host may already be gone after the torch screen starts, so finish is
                    // called only on a live activity.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    getActivity().finish();
                } else {
                    startActivity(toggleIntent);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only when the host is a QuickChargingActivity showing index 1; any other host fails the
     * cast and returns false, as does any other exception. onResume and onPause both use it, so
     * the timed page event starts and ends in pairs.
     */
    private boolean isQuickChargingPage() {
        try {
            if (((QuickChargingActivity) getActivity()).getCurrentIndex() == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Re-renders the clock, weekday and date; the minute tick and each onResume call it. It
     * refreshes the time estimate only while charging, since the battery receiver and onResume
     * redraw the non-charging estimate.
     */
    private void updateTime() {
        timeText = (TextView) rootView.findViewById(R.id.time_text);
        timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));

        if (((ApplicationEx) getActivity().getApplication()).is12HourClock()) {
            int hour = Integer.valueOf(new SimpleDateFormat("HH", Locale.getDefault()).format(new Date()));
            // Same AM/PM rule as initViews: hours 0 to 11 are AM, and hours 12 to 23 are PM.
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
        weekText.setText(DateUtils.getWeekString(System.currentTimeMillis(), "EEE", (ApplicationEx) getActivity().getApplication()));

        dateText = (TextView) rootView.findViewById(R.id.date_text);
        dateText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
        if (isCharging) {
            if (batteryLevel < 100) {
                updateChargeTime(CHARGING_MODEL_OF_REMAIN_TIME);
            } else {
                updateChargeTime(NO_CHARGING_MODE);
            }
        }

    }

    /**
     * Wires the smart lock icon to showSmartLockPopup, passing the icon as the anchor;
     * onCreateView runs it after initViews.
     */
    private void bindSmartLockButton() {
        final ImageView smartLockBtn = (ImageView) rootView.findViewById(R.id.img_disable_smartlock);
        smartLockBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                showSmartLockPopup(view);

            }
        });
    }

    /**
     * Rebuilds notifications from the scanned list when the scan looks different from the last
     * build, then redraws the card. Any exception is swallowed, leaving the card as it was.
     */
    private void refreshNotifications() {
        try {
            boolean update = true;

            // Rebuild only when the scanned notifications differ from the last shown ones
            if (previousNotifications != null && previousNotifications.size() > 0) {
                // update stays true when the sizes differ. With equal sizes it becomes false only
                // if contains finds every previously kept item in the scan. With no earlier build,
                // an empty scan skips the rebuild.
                if (NotificationMonitorService.scannedNotifications.size() == previousNotifications.size()) {
                    boolean found = true;
                    for (int k = 0; k < previousNotifications.size(); k++) {
                        if (!NotificationMonitorService.scannedNotifications.contains(previousNotifications.get(k))) {
                            found = false;
                            break;
                        }
                    }
                    if (found) {
                        update = false;
                    }
                }
            } else {
                if (NotificationMonitorService.scannedNotifications.size() <= 0) {
                    update = false;
                } else {
                    update = true;
                }
            }

            if (update) {
                // Both lists start over, so they describe only this scan.
                previousNotifications = new ArrayList<>();
                notifications.clear();
                for (int i = 0; i < NotificationMonitorService.scannedNotifications.size(); i++) {
                    if (NotificationMonitorService.scannedNotifications.get(i) == null) {
                        continue;
                    }
                    NotificationItem notificationInfo = buildNotificationInfo(NotificationMonitorService.scannedNotifications.get(i));

                    if (notificationInfo == null || notificationInfo.getPackageName() == null) {
                        continue;
                    }
                    // Items from this app are filtered. The one whose title matches the
                    // quiet-notifications string is flagged and put first. Non-clearable ones are
                    // dropped from both lists. Clearable ones are not shown but are still recorded
                    // in previousNotifications.
                    if (notificationInfo.getPackageName().equals("com.sytenia.powerclean2020")) {
                        if (getString(R.string.quiet_notifications_title).equals(notificationInfo.getNotificationTitle())) {
                            notificationInfo.setIsQuietnotification(true);
                            notifications.add(0, notificationInfo);
                        } else if (!notificationInfo.isClearable()) {
                            continue;
                        }
                    } else {
                        notifications.add(notificationInfo);
                    }
                    previousNotifications.add(notificationInfo);
                }
                updateNotificationView();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Draws the card from notifications. An empty list hides the icon row and shows the
     * no-notification text; otherwise the count goes into an HTML string and up to three distinct
     * app icons are loaded.
     */
    private void updateNotificationView() {
        if (notifications.size() == 0) {
            appIconList.setVisibility(View.GONE);
            notificationText.setText(getString(R.string.no_notification));
        } else {
            appIconList.setVisibility(View.VISIBLE);
            notificationText.setText(Html.fromHtml(getResources().getString(R.string.unread_notifications, notifications.size())));

            List<String> packages = new ArrayList<>();

            // Collects distinct package names in list order and stops once more than three are
            // held: packages a, a, b, c, d, e yield a, b, c, d, and only the first three get
            // icons.
            for (NotificationItem info : notifications) {
                if (packages.contains(info.getPackageName())) {
                    continue;
                }
                packages.add(info.getPackageName());
                if (packages.size() > 3) break;
            }

            // When the first item is the quiet-notifications entry, slot one shows the app's
            // notification drawable instead of a package icon.
            if (notifications.get(0).isQuietnotification()) {
                appIconImage1.setImageResource(R.drawable.ico_notification);
            } else {
                AppIconLoader.getInstance().loadAppIcon(packages.get(0),
                        (int) getActivity().getResources().getDimension(R.dimen.charging_battery_32),
                        android.R.drawable.sym_def_app_icon, appIconImage1);
            }
            // Slots two and three are hidden first and shown again only when enough distinct
            // packages exist, so icons from an earlier, longer list do not linger.
            appIconImage1.setVisibility(View.VISIBLE);
            appIconImage2.setVisibility(View.GONE);
            appIconImage3.setVisibility(View.GONE);

            if (packages.size() >= 2) {
                AppIconLoader.getInstance().loadAppIcon(packages.get(1),
                        (int) getActivity().getResources().getDimension(R.dimen.charging_battery_32),
                        android.R.drawable.sym_def_app_icon, appIconImage2);
                appIconImage2.setVisibility(View.VISIBLE);
            }

            if (packages.size() >= 3) {
                AppIconLoader.getInstance().loadAppIcon(packages.get(2),
                        (int) getActivity().getResources().getDimension(R.dimen.charging_battery_32),
                        android.R.drawable.sym_def_app_icon, appIconImage3);
                appIconImage3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the memory, temperature and download readings; it runs from initViews and on each
     * RefreshEvent. Any exception is printed and leaves the readings not yet reached unchanged.
     */
    private void refreshStatus() {
        try {

            // Used memory as a rounded percentage, where the float cast avoids integer division:
            // total 4000 and available 1000 give 3000 / 4000 = 0.75, which times 100 rounds to 75.
            int ramSize = (int) Math.round((float) (UserTypeHelper.getTotalMemory(ApplicationEx.getInstance()) - UserTypeHelper.getAvailMemory(getContext())) / UserTypeHelper.getTotalMemory(ApplicationEx.getInstance()) * 1.0 * 100);
            memoText.setText(String.format(getContext().getResources().getString(R.string.percent_sign),
                    String.valueOf(ramSize)));
            int ramColor = ToolsbarManager.getRamColorByPercent(ramSize, getContext());

            memoText.setTextColor(ramColor);

            int tempVal;
            // A positive CPU temperature is preferred; otherwise the battery temperature is used,
            // and the label names the source. A value of 0 from either source means no reading,
            // shown as N/A in the normal colour.
            if (ApplicationEx.cpuTemperature > 0) {
                tempVal = ApplicationEx.cpuTemperature;
                tempToggleText.setText(getContext().getResources().getString(R.string.cpu));
            } else {
                tempVal = ApplicationEx.batteryTemperature;
                tempToggleText.setText(getContext().getResources().getString(R.string.battery));
            }

            String tempStringVal;
            if (tempVal == 0) {
                tempStringVal = "N/A";
            } else {
                // The unit follows the Celsius setting, and the suffix is the degree Celsius or
                // degree Fahrenheit sign.
                tempStringVal = ApplicationEx.getInstance().isCelsius() ? tempVal + "\u2103" : BatteryHelper.temperatureConvert2Fahrenheit(tempVal) + "\u2109";
            }
            cpuText.setText(tempStringVal);
            if (tempVal == 0) {
                cpuText.setTextColor(getContext().getResources().getColor(R.color.text_normal_bright_color));
            } else {
                cpuText.setTextColor(ToolsbarManager.getTemperatureColorBySize(tempVal, getContext()));
            }

            Long oldDownloadBytes = UserTypeHelper.getDownloadNetSpeed();
            long download = 0;

            // Speed is half the rise of the download counter since the last call: going from
            // 1,000,000 to 1,300,000 gives 150,000. A negative counter skips the calculation and
            // leaves 0.
            if (oldDownloadBytes >= 0) {
                if (lastDownloadBytes == 0) {
                    lastDownloadBytes = oldDownloadBytes;
                }
                download = (oldDownloadBytes - lastDownloadBytes) / 2L;
                lastDownloadBytes = oldDownloadBytes;
            }

            // A counter that went backwards would give a negative speed, which is shown as 0.
            if (download < 0) {
                download = 0;
            }

            // Above 800 * 128 = 102,400, in the counter's units, the speed is drawn with the
            // warning orange colour and icon; the 150,000 example turns orange.
            if (download > (800 * 128)) {
                downSpeedText.setTextColor(getResources().getColor(R.color.warning_orange_color));
                downloadIcon.setImageResource(R.drawable.download_orange);
            } else {
                downSpeedText.setTextColor(getResources().getColor(R.color.whitesmoke));
                downloadIcon.setImageResource(R.drawable.download_white);
            }
            downSpeedText.setText(FileSizeFormatter.getSpeedSizeString(download) + "/s");

            // Asks the traffic monitor to refresh, then shows the app it reports as using the most
            // network.
            NetTrafficMonitor.getInstance(getContext()).setRefresh(true);
            netAppText.setText(NetTrafficMonitor.getInstance(getContext()).getMaxNetApp());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the launcher that openTorch uses and routes flashlight taps to onClick.
     */
    private void initFlashlight() {
        appLauncher = new StorageInfo(getActivity());
        flashlightButton = (ImageView) rootView.findViewById(R.id.img_flashlight);
        flashlightButton.setOnClickListener(this);
    }

    /**
     * Checks notification listener access by reading the secure setting
     * enabled_notification_listeners, a colon-separated list of flattened component names. It
     * returns true if any entry that parses belongs to this app's package. A null or empty setting
     * gives false, and entries that do not parse are skipped.
     */
    public static boolean isEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Unregisters the receiver early and nulls it, so onDestroy later skips its own unregister.
     * Does nothing when the fragment is detached, and prints any error from unregistering.
     */
    public void cancelBroadcastReceiver() {
        if (getActivity() == null) return;
        try {
            if (batteryReceiver != null) {
                getActivity().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the warning card and clears warningShown. onResume calls it when WarningMsgHelper
     * reports no message to show, and it needs initViews to have run.
     */
    public void cancelWarningMsg() {
        warningShown = false;
        customNotification.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each shortcut opens its screen in a new task with needKey set. The memory, CPU and network
     * paths also finish the host activity and call updateLastUnlockTime(0).
     * ApplicationEx.leftLockScreen is set on the flashlight, network, warning and notification
     * paths.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_flashlight:
                openTorch(true);
                ApplicationEx.leftLockScreen = true;
                break;
            case R.id.memory_btn:
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                Intent intent = new Intent(getContext(), TaskActivity.class);
                intent.putExtra("needKey", true);
                intent.putExtra("isFromSmartLock", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                break;
            case R.id.cpu_btn:
                // side is true when a CPU temperature is known, and that temperature, or else the
                // battery one, is compared with the stored threshold. For example, CPU 0, battery
                // 42 and threshold 45 give side false, from 2 and click 2.
                boolean side = ApplicationEx.cpuTemperature > 0;
                intent = new Intent(getActivity(), CPUBoostActivity.class);
                // The threshold is stored as a string preference and parsed here, falling back to
                // the default threshold when unset.
                int threshold = Integer.valueOf(ApplicationEx.getInstance().getGlobalSettingPreference().getString("temp_value", String.valueOf(ApplicationEx.defaultTemperatureThreshold)));
                int temp = side ? ApplicationEx.cpuTemperature : ApplicationEx.batteryTemperature;
                boolean hot = temp >= threshold;
                int from = hot ? 1 : 2;
                intent.putExtra("from", from);
                intent.putExtra("click", side ? 1 : 2);
                intent.putExtra("side", side);
                intent.putExtra("isFromSmartLock", true);
                intent.putExtra("needKey", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                break;
            case R.id.net_speed_btn:
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ApplicationEx.leftLockScreen = true;
                intent = new Intent();
                intent.setClass(getContext(), NetSpeedActivity.class);
                intent.putExtra("bar_to_speed", true);
                intent.putExtra("needKey", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                break;
            case R.id.custom_notifition:
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                WarningMsgHelper.clickMsgAction(getActivity(), true);
                ApplicationEx.leftLockScreen = true;
                break;
            case R.id.notification_layout:
                // Without notification access the page tries to get it. If the accessibility
                // service is enabled and the language is not "ja", it opens
                // DefaultOpenNotificationActivity and dismisses the keyguard. Otherwise, or if
                // that throws, it opens the system listener settings through opensystemsting.
                if (!notificationAccessEnabled) {
                    try {
                        String language = Locale.getDefault().getLanguage();
                        if (PowerAccessibilityService.isEnabled(getContext()) && !language.equals("ja")) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                getActivity().startActivity(new Intent(getContext(), DefaultOpenNotificationActivity.class));
                            }
                            DismissKeyguardActivity.startItself(getActivity());

                            ApplicationEx.leftLockScreen = true;
                        } else {
                            ApplicationEx.leftLockScreen = true;
                            opensystemsting();
                        }
                    } catch (Exception e) {
                        ApplicationEx.leftLockScreen = true;
                        opensystemsting();
                    }

                    ApplicationEx.getInstance().updateLastUnlockTime(0);


                } else {

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // With access, it opens the notification screen and tells it whether the
                    // current list has items; the host activity stays open on this path.
                    intent = new Intent(getContext(), NewQuickChargingNotificationActivity.class);

                    if (notifications != null && notifications.size() > 0) {
                        intent.putExtra("is_have_notifications", true);
                    } else {
                        intent.putExtra("is_have_notifications", false);
                    }
                    intent.putExtra("from", NewQuickChargingNotificationActivity.ORIGIN_INTERNAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                    ApplicationEx.getInstance().updateLastUnlockTime(0);

                }
                break;
            default:
                break;
        }

    }

    /**
     * Registers the receiver for four actions and subscribes to EventBus before any view exists.
     * The isRegistered check stops a second onCreate on the same instance from subscribing twice.
     */
    @Override
    @SuppressLint("CutPasteId")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        IntentFilter intentFile = new IntentFilter();
        intentFile.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFile.addAction(Intent.ACTION_TIME_TICK);
        intentFile.addAction("com.sytenia.powerclean2020.ACTION_SCREEN_BOOST");
        intentFile.addAction("com.sytenia.powerclean2020.ACTION_GET_NOTIFICATION_COMPLETE");
        getActivity().registerReceiver(batteryReceiver, intentFile);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Inflates the page and adds window flags that dismiss the keyguard, show the page over the
     * lock screen and make it full screen. It records the host as the app's screen-saver activity,
     * which onDestroy clears. The first updateChargeTime call assumes charging until the battery
     * receiver reports otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_quickcharging_battery, null);
        appEventsLogger = AppEventsLogger.newLogger(getActivity().getApplicationContext());
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ApplicationEx) getActivity().getApplication()).setScreenSaverActivity(getActivity());

        initViews();
        updateChargeTime(CHARGING_MODEL_OF_REMAIN_TIME);
        bindSmartLockButton();
        return rootView;
    }

    /**
     * Undoes onCreate and onCreateView: unregisters the receiver unless cancelBroadcastReceiver
     * already did, clears the screen-saver activity and unsubscribes from EventBus.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            if (batteryReceiver != null) {
                getActivity().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
            ((ApplicationEx) getActivity().getApplication()).setScreenSaverActivity(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void onEventMainThread(WarningShownEvent event) {

    }

    /**
     * EventBus calls this on the main thread for each posted RefreshEvent, so refreshStatus can
     * safely touch views.
     */
    public void onEventMainThread(RefreshEvent event) {
        refreshStatus();
    }

    /**
     * Ends the timed page event that onResume started; isQuickChargingPage gates both calls.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isQuickChargingPage()) {
            FlurryEventLogger.endTimedEvent("QuichChargePage");
        }
    }

    /**
     * Re-reads state that may have changed while the page was hidden: the clock, the non-charging
     * estimate, the warning card and notification access, which the user can grant in system
     * settings before returning here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isQuickChargingPage()) {
            FlurryEventLogger.logEvent("QuichChargePage", true);
        }
        updateTime();
        if (!isCharging) {
            updateChargeTime(NO_CHARGING_MODE);
        }

        if (!WarningMsgHelper.isShowWaringMsg()) {
            cancelWarningMsg();
        }
        // With access, it labels the card, redraws from the current list and broadcasts a request
        // for the notification list; the receiver's ACTION_GET_NOTIFICATION_COMPLETE branch is
        // where refreshNotifications runs.
        if (isEnabled(getActivity())) {

            cardClickTips.setText(getString(R.string.details));
            notificationTitle.setText(getString(R.string.notification_center));
            updateNotificationView();
            notificationAccessEnabled = true;
            FlurryEventLogger.logEvent("充电消息通知-已打开授权展示",
                    "SmartLock - Notification Page shown with permission");
            getActivity().sendBroadcast(new Intent("com.sytenia.powerclean2020.ACTION_LIST_NOTIFICATION"));
        } else {

            notificationAccessEnabled = false;
            FlurryEventLogger.logEvent("充电消息通知-未打开授权展示",
                    "SmartLock - Notification Page shown without permission");
        }

    }

    /**
     * Opens the system notification listener settings for a result with code 1026, the same code
     * that finishActivity later uses to close that screen.
     */
    public void opensystemsting() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        getActivity().startActivityForResult(intent, 1026);
        // Close the settings screen as soon as notification access has been granted
        if (permissionThread == null || !permissionThread.isAlive()) {
            // The static flag is set to true before the thread starts. The thread keeps polling
            // while the flag is true; once NotificationAccess reports access, it clears the flag
            // and closes the settings screen. No second watcher starts while one is alive.
            GetPermissionBackActivity.homeKeyPressed = true;
            permissionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (GetPermissionBackActivity.homeKeyPressed) {
                        if (getActivity() != null && NotificationAccess.isEnabled(getActivity())) {
                            GetPermissionBackActivity.homeKeyPressed = false;
                            getActivity().finishActivity(1026);
                        }
                    }
                }
            });
            permissionThread.start();
        }
        // Then dismisses the keyguard and posts an AccessibilityAction event, but only while the
        // host activity is still live.
        if (getActivity() != null && !getActivity().isFinishing()) {
            DismissKeyguardActivity.startItself(getActivity());
            EventBus.getDefault().post(new AccessibilityAction(2, 7));
        }
    }


}
