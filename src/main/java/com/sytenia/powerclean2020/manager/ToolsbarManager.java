/*
 * Keeps an ongoing foreground-service notification up to date. It holds cleaning shortcuts, a
 * RAM-usage ring, Wi-Fi and torch toggles, a temperature readout and an optional download speed,
 * and it also keeps a separate quiet-notification summary. A single manager is created through
 * initInstance with the owning service. Its constructor registers for EventBus events and three
 * broadcast receivers, then starts a 4-second Timer that calls refreshNotification. Every toolbar
 * rebuild goes through the synchronized updateNotification, which creates fresh RemoteViews,
 * re-creates every button PendingIntent, calls startForeground with id 1 and checks the foreground
 * package to decide whether to show a floating dialog. unregister stops the timer, removes the
 * notification, drops the receivers and EventBus registration, and clears the singleton.
 */
package com.sytenia.powerclean2020.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.activity.NetSpeedActivity;
import com.sytenia.powerclean2020.activity.SplashActivity;
import com.sytenia.powerclean2020.activity.ToolBarBoostActivity;
import com.sytenia.powerclean2020.activity.TorchActivity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsActivity;
import com.sytenia.powerclean2020.service.NotificationMonitorService;
import com.sytenia.powerclean2020.service.lionmobiService;
import com.sytenia.powerclean2020.view.CircleProgressBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

import unnamed.UserTypeHelper;
import unnamed.FlurryEventLogger;
import unnamed.AppIconLoader;
import unnamed.BatteryHelper;
import unnamed.ChargingPageController;
import unnamed.ClickAdManager;
import unnamed.DaoFactory;
import unnamed.DeviceInfo;
import unnamed.DeviceUtil;
import unnamed.DisplayUtils;
import unnamed.FileSizeFormatter;
import unnamed.InstallState;
import unnamed.LanguageManager;
import unnamed.MemoryInfo;
import unnamed.MemoryUsage;
import unnamed.ModelsEvent;
import unnamed.NetTrafficMonitor;
import android.support.v4.app.NotificationCompat;
import unnamed.NotificationDao;
import unnamed.NotificationItem;
import unnamed.NotificationAccess;
import unnamed.AppLockUtils;
import unnamed.QuietPrefs;
import unnamed.RefreshEvent;
import unnamed.RefreshNotificationEvent;
import unnamed.SharedPrefsHelper;
import unnamed.ScreenStateEvent;
import unnamed.SwitchState;
import unnamed.TextHolder;
import unnamed.TorchOffEvent;
import unnamed.TrafficMonitor;
import unnamed.UpdateCheckDoneEvent;
import unnamed.WhatsAppDialog;

/**
 * Its fields are read and written from the Timer thread, the main thread and receiver callbacks.
 * updateNotification is synchronized on the instance, but the event handlers that assign
 * ramPercent or pendingPercent are not.
 */
public class ToolsbarManager {

    /**
     * The singleton. initInstance sets it, and unregister clears it so that a later initInstance
     * builds a fresh manager for a new service.
     */
    private static ToolsbarManager instance = null;
    private boolean hasBatteryApp = false;
    /**
     * True when the external flashlight package is installed. It decides whether btn5 opens that
     * package or the built-in TorchActivity, and it forces the torch icon to off during rebuilds.
     * checkInstalledApps, InstallState events and a failed launch of that package update it.
     */
    private boolean hasFlashlightApp = false;
    private lionmobiService service;
    private ApplicationEx app;
    /**
     * Handles the btn3 and btn5 broadcasts sent from the notification and the torch page change
     * broadcast. It is registered in the constructor and unregistered in unregister.
     */
    public ToolsbarManager.ButtonBroadcastReceiver buttonReceiver;
    private WifiStateReceiver wifiReceiver;
    private IntentFilter wifiFilter;
    private AppIconLoader appHelper;
    private long lastUpdateTime = 0;
    private NetworkChangeReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;
    /**
     * Cached render of the RAM ring. It is reused across rebuilds and redrawn only when it is null
     * or when the last rebuild changed ramPercent.
     */
    Bitmap percentBitmap = null;

    /**
     * Limits used by shouldShowWhatsApp: 30*60 = 1800 counter steps before the first show, a
     * minimum gap of 24*60*60*1000*7 = 604,800,000 ms between later shows, and 210*60 = 12600
     * counter steps for later shows. The counter grows by one on each rebuild during which the
     * watched package is in the foreground.
     */
    private int firstShowWpThreshold = 30 * 60;
    private int showWpIntervalMillis = 24 * 60 * 60 * 1000 * 7;
    private int showWpTimesThreshold = 210 * 60;

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the manager. toggleWifi runs on a worker thread and sends WIFI_OPEN_FAIL here, so
     * the toast is shown on that looper. Failures while showing the toast are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case WIFI_OPEN_FAIL:
                        showToast(R.string.wifi_open_fail);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    private static final int WIFI_OPEN_FAIL = 1;
    /**
     * The last RemoteViews built by updateNotification. The torch page change broadcast edits this
     * object before it asks for a rebuild.
     */
    private RemoteViews notificationViews;
    /**
     * Set to true only by refreshNotification (timer-driven) and to false by showNotification.
     * Because of this, event-driven rebuilds skip the speed section and never disturb the
     * lastDownloadSpeed baseline.
     */
    private boolean showNetSpeed = false;
    /**
     * Cumulative download byte count seen on the previous timer rebuild. A value of 0 means there
     * is no baseline yet, so the next sample becomes the baseline and the reported speed is 0. It
     * is reset when the screen turns on.
     */
    private long lastDownloadSpeed;
    /**
     * Flashlight state placed in the btn5 broadcast extra. It is re-read from preferences during
     * each rebuild and forced to false when the external flashlight package is installed.
     */
    private boolean torchOn = false;
    private WifiManager wifiManager;
    /**
     * Passed to setWhen on every rebuild; nothing in this class changes it from 0.
     */
    private long startTime = 0;
    /**
     * Starts true and is cleared by checkStatusBarCollapse when the status bar service or its
     * collapse method cannot be found. It selects which set of launch targets updateNotification
     * attaches to the buttons.
     */
    private boolean hasStatusBarCollapse = true;
    private WhatsAppDialog floatingWindow;
    /**
     * Holds the watched package name once that package is seen in the foreground, and is cleared
     * when a home launcher is seen. Seeing the watched package followed by home is what triggers
     * the floating-dialog check.
     */
    private String lastWhatsAppPkg;
    /**
     * Packages that answer the home intent. They are loaded lazily by the first rebuild that finds
     * this list null or empty.
     */
    private List<String> homePackages;

    /**
     * The setup order matters. EventBus registration and the button receiver are in place before
     * the first notification is posted. The Wi-Fi manager, the connectivity receiver and the
     * quiet-notification state are set up on a separate thread, so early rebuilds can run while
     * wifiManager is still null; in that case updateWifiState keeps wifiEnabled false. If the
     * notification preference is off, the foreground notification is removed instead of shown.
     */
    private ToolsbarManager(lionmobiService service) {
        this.service = service;
        app = (ApplicationEx) service.getApplication();
        helper = new DeviceInfo(this.service);
        appHelper = new AppIconLoader(this.service);
        floatingWindow = new WhatsAppDialog(this.service, null);
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when this instance is not already registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        initButtonReceiver();
        LanguageManager.initLanguage(this.service);
        checkInstalledApps();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initWifi();
                registerNetworkReceiver();
                updateQuietNotifications();
            }
        }).start();
        checkStatusBarCollapse();

        if (app.getGlobalSettingPreference().getBoolean("notification", true)) {
            // The used share of total memory, rounded to a whole percent. For example, a total of
            // 4000 and 1000 available gives round(3000 / 4000 * 100) = 75.
            ramPercent = (int) Math.round((float) (UserTypeHelper.getTotalMemory(app)
                    - UserTypeHelper.getAvailMemory(this.service)) / UserTypeHelper
                    .getTotalMemory(app) * 1.0 * 100.0);
            showNotification();
        } else {
            cancelNotification(1);
        }
        // The first run is immediate, and later runs come every 4000 ms. The same 4-second period
        // is the divisor updateNotification uses to turn a byte delta into a per-second speed.
        // Exceptions are caught inside run because an uncaught exception in a TimerTask ends the
        // Timer thread.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    refreshNotification();
                } catch (Exception e) {
                }
            }
        };
        timer.schedule(timerTask, 0, 4000);
        // These two are assigned after the timer has already started. updateNotification tolerates
        // a null lastWhatsAppPkg and reloads homePackages when it is null or empty.
        lastWhatsAppPkg = "";
        homePackages = new ArrayList<>();
    }

    /**
     * Acts only when the quiet-notifications switch is on and notification access is granted;
     * otherwise it leaves notification 211 as it is. Any failure, including one while reading the
     * DAO, is ignored.
     */
    private void updateQuietNotifications() {
        try {
            if( QuietPrefs
                    .getPreference(service)
                    .getBoolean(
                            "quiet_notifications_switch",
                            false) && NotificationAccess.isEnabled(service)){

                // Works on a copy of the monitor service's pending list, so the loop in
                // showQuietNotification iterates a snapshot.
                ArrayList<NotificationItem> pendingNotifications = new ArrayList<>(NotificationMonitorService.pendingNotifications);
                // When the in-memory list is empty, the items stored through the DAO are used
                // instead.
                if (pendingNotifications.size() == 0) {
                    pendingNotifications.addAll(((NotificationDao) DaoFactory
                            .getInstance().createItemDao(1))
                            .findAllItems());
                }

                // An empty list cancels notification 211; otherwise the summary is rebuilt.
                if (pendingNotifications.size() == 0) {
                    showQuietNotification(false,pendingNotifications);
                }else{
                    showQuietNotification(true,pendingNotifications);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Collapses the notification shade first, then shows a short toast centred on the screen.
     */
    private void showToast(int msg) {

        collapseNotification(service);
        Toast toast = Toast.makeText(service, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    private long lastTorchClickTime = 0;

    /**
     * Accepts a click only when more than 1000 ms have passed since the last accepted click. For
     * example, after a click accepted at 5000, a click at 5800 is ignored and one at 6100 is
     * accepted. Ignored clicks do not move lastTorchClickTime.
     */
    private void startTorch(Intent intent) {
        try {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTorchClickTime > 1000) {
                lastTorchClickTime = currentTime;
                collapseNotification(service);
                // commit() writes synchronously, so the flag is stored before TorchActivity is
                // started.
                app.getGlobalSettingPreference().edit().putBoolean("is_torch_by_toolbar", true).commit();
                Intent mintent = new Intent(
                        service,
                        TorchActivity.class);
                mintent.putExtra("referrer", 0);
                mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(mintent);
                // Rebuilds the toolbar so the torch icon reflects the stored torch preference.
                updateNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts or cancels notification 211, which is separate from the toolbar's id 1. It shows up to
     * four distinct app icons, the sender name when there is a single app, and a "more" marker
     * beyond four. Passing false, or true with an empty list, cancels the notification.
     */
    private void showQuietNotification(boolean show,List<NotificationItem> noList) {

        try {
            NotificationManager nMgr = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);

            if (show){
                if (noList.size() == 0) {
                    nMgr.cancel(211);
                    return;
                }
                Intent intent = new Intent(service, QuietNotificationsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("fromWarning", 1);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews contentView = new RemoteViews(service.getPackageName(),
                        R.layout.layout_quiet_notification_new);

                // The four icon slots in the layout, filled in the order that distinct packages
                // are met.
                int[] imageIds = {
                        R.id.image_1,
                        R.id.image_2,
                        R.id.image_3,
                        R.id.image_4
                };

                int size = noList.size();

                int count = 0;
                List<String> pkgList = new ArrayList<>();
                // Walks the list, skipping packages already shown, and stops once count reaches 5.
                // For example, packages [a, b, a, c, d, e] fill a, b, c and d into slots 1 to 4,
                // skip the second a, and count e as the fifth without drawing it, so count ends at
                // 5.
                for (int i = 0; i < noList.size(); i++) {
                    if (count == 5) {
                        break;
                    }

                    boolean flag = false;
                    for (String pn : pkgList) {
                        if (noList.get(i).getPackageName().equals(pn)) {
                            flag = true;
                            break;
                        }
                    }

                    if (flag){
                        continue;
                    }


                    if (count < 4) {

                        Bitmap icon = null;
                        // Loads a 24 dp icon for the package; when loading fails or returns null,
                        // the platform's default app icon is used.
                        try {
                            icon = AppIconLoader.getInstance().loadImage(noList.get(i).getPackageName(), service, DisplayUtils.dpToPx(service, 24), DisplayUtils.dpToPx(service, 24));
                        } catch (Exception e) {
                            icon = null;
                        }
                        if(icon == null) {
                            contentView.setImageViewResource(imageIds[count],
                                    android.R.drawable.sym_def_app_icon);
                        }else {
                            contentView.setImageViewBitmap(imageIds[count],
                                    icon);
                        }

                        // The package is inserted at the front. When count ends at 1 the list has
                        // a single entry, so get(0) below is that package.
                        pkgList.add(0,noList.get(i).getPackageName());
                    }

                    count++;
                }
                // One app shows its name and hides slots 2 to 4. Two to four apps show that many
                // slots. Five or more show all four slots plus layout_more. Slot image_1 is never
                // hidden here.
                if (count == 1) {

                    contentView.setTextViewText(R.id.txt_pkg,
                            AppIconLoader.getNameByPackage(service, pkgList.get(0)));
                    contentView.setViewVisibility(R.id.txt_pkg, View.VISIBLE);

                    contentView.setViewVisibility(imageIds[1], View.GONE);
                    contentView.setViewVisibility(imageIds[2], View.GONE);
                    contentView.setViewVisibility(imageIds[3], View.GONE);
                    contentView.setViewVisibility(R.id.layout_more, View.GONE);

                } else if (count <= 4) {

                    if (count == 4) {
                        contentView.setViewVisibility(R.id.txt_pkg, View.GONE);

                        contentView.setViewVisibility(imageIds[1], View.VISIBLE);
                        contentView.setViewVisibility(imageIds[2], View.VISIBLE);
                        contentView.setViewVisibility(imageIds[3], View.VISIBLE);
                        contentView.setViewVisibility(R.id.layout_more, View.GONE);
                    }

                    if (count == 3) {
                        contentView.setViewVisibility(R.id.txt_pkg, View.GONE);

                        contentView.setViewVisibility(imageIds[1], View.VISIBLE);
                        contentView.setViewVisibility(imageIds[2], View.VISIBLE);
                        contentView.setViewVisibility(imageIds[3], View.GONE);
                        contentView.setViewVisibility(R.id.layout_more, View.GONE);
                    }

                    if (count == 2) {
                        contentView.setViewVisibility(R.id.txt_pkg, View.GONE);

                        contentView.setViewVisibility(imageIds[1], View.VISIBLE);
                        contentView.setViewVisibility(imageIds[2], View.GONE);
                        contentView.setViewVisibility(imageIds[3], View.GONE);
                        contentView.setViewVisibility(R.id.layout_more, View.GONE);
                    }

                } else {
                    contentView.setViewVisibility(R.id.txt_pkg, View.GONE);

                    contentView.setViewVisibility(imageIds[1], View.VISIBLE);
                    contentView.setViewVisibility(imageIds[2], View.VISIBLE);
                    contentView.setViewVisibility(imageIds[3], View.VISIBLE);
                    contentView.setViewVisibility(R.id.layout_more, View.VISIBLE);
                }

                // Shows the full list size, which includes repeated packages and items after the
                // fifth inspected one; in the example above this is 6.
                contentView.setTextViewText(R.id.notification_number, size + " ");
                contentView.setTextViewText(R.id.number_view, service.getResources().getString(R.string.string_notification));
                contentView.setViewVisibility(R.id.number_view, View.VISIBLE);
                contentView.setViewVisibility(R.id.notification_number, View.VISIBLE);
                contentView.setTextViewText(
                        R.id.txt_warn_notification_button,
                        service.getResources().getString(R.string.clean));
                contentView.setOnClickPendingIntent(
                        R.id.txt_warn_notification_button, pendingIntent);

                // Ongoing, highest priority (2) and not auto-cancelled. The clean button and the
                // notification body both open QuietNotificationsActivity with fromWarning set to
                // 1. Request code 0 with FLAG_UPDATE_CURRENT means repeated posts reuse and update
                // one PendingIntent.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        service)
                        .setSmallIcon(R.drawable.ic_quiet_notification_statusbar)
                        .setContentTitle(service.getResources().getString(R.string.quiet_notifications_title))
                        .setContentText(service.getResources().getString(R.string.quiet_notifications_des))
                        .setOngoing(true)
                        .setPriority(2)
                        .setAutoCancel(false)
                        .setContent(contentView)
                        .setGroup("Quiet")
                        .setContentIntent(pendingIntent);

                nMgr.notify(211, builder.build());

            }else{
                nMgr.cancel(211);
            }


        } catch (Exception e) {
        }

    }

    /**
     * Synchronized because it runs on the Timer thread, from main-thread event handlers and from
     * broadcast receivers. It reads Wi-Fi and RAM state, builds the views and intents, posts
     * through startForeground, and then runs the foreground-package check for the floating dialog.
     * Any exception is printed and the rest of the rebuild is skipped.
     */
    private synchronized void updateNotification() {
        try {
            updateWifiState();
            // Uses the value left by a MemoryUsage event once if one is pending; otherwise it
            // measures memory. percentChanged compares the result with the previously shown value
            // so the ring bitmap is redrawn only on a change.
            int beforeRecyclePercent = ramPercent;
            ramPercent = pendingPercent == -1 ? (int) Math.round((float) (UserTypeHelper.getTotalMemory(app) - UserTypeHelper.getAvailMemory(service)) / UserTypeHelper.getTotalMemory(app) * 1.0 * 100.0) : pendingPercent;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
            if (beforeRecyclePercent != ramPercent) {
                percentChanged = true;
            } else {
                percentChanged = false;
            }
            builder.setOngoing(true);
            builder.setPriority(2);
            builder.setWhen(startTime);
            builder.setContentTitle(service.getResources().getString(R.string.app_name));
            // Fresh RemoteViews are built on every call, so any view not set below falls back to
            // its layout default.
            RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.customized_remote);
            contentView.setTextViewText(R.id.txt_home, service.getResources().getString(R.string.clean));
            contentView.setTextViewText(R.id.txt_boost, service.getResources().getString(R.string.boost));
            contentView.setTextViewText(R.id.tv_toggle_temp, service.getResources().getString(R.string.cpu));
            contentView.setTextViewText(R.id.camera_text, service.getResources().getString(R.string.wifi));

            if (app != null) {
                // Shows the junk-clean dot while the isShowJunkCleanDot preference is true.
                if (app.getGlobalSettingPreference().getBoolean("isShowJunkCleanDot", false))
                    contentView.setViewVisibility(R.id.notify_junk_dot, View.VISIBLE);
                else contentView.setViewVisibility(R.id.notify_junk_dot, View.GONE);
            }
            if (showNetSpeed) {
                long downspeed = 0;
                // A negative reading skips the calculation and leaves the speed at 0.
                Long currentSpeed = UserTypeHelper.getDownloadNetSpeed();
                if (currentSpeed >= 0) {
                    if (lastDownloadSpeed == 0) {
                        lastDownloadSpeed = currentSpeed;
                    }
                    // Divides by 4 to match the 4-second timer period. For example, a previous
                    // count of 600,000 and a current count of 1,000,000 give 400,000 / 4 = 100,000
                    // bytes per second. That is under the 102,400 threshold below, so the text
                    // stays whitesmoke.
                    downspeed = (currentSpeed - lastDownloadSpeed) / 4;
                    lastDownloadSpeed = currentSpeed;
                }
                // A current count below the baseline gives a negative delta, which is shown as 0.
                if (downspeed < 0) {
                    downspeed = 0;
                }
                if (downspeed > 100 * 1024) {   // download speed more than 100kb/s
                    contentView.setTextColor(R.id.txt_down_speed, service.getResources().getColor(R.color.warning_orange_color));
                    contentView.setImageViewResource(R.id.icon_download, R.drawable.download_orange);
                } else {
                    contentView.setTextColor(R.id.txt_down_speed, service.getResources().getColor(R.color.whitesmoke));
                    contentView.setImageViewResource(R.id.icon_download, R.drawable.download_white);
                }

                contentView.setTextViewText(R.id.txt_down_speed, FileSizeFormatter.getSpeedSizeString(downspeed) + "/s");
                // Turns on per-app traffic refreshing and shows the app name returned by the
                // traffic monitor.
                NetTrafficMonitor.getInstance(service).setRefresh(true);
                contentView.setTextViewText(R.id.netSpeed_text, NetTrafficMonitor.getInstance(service).getMaxNetApp());
            }
            contentView.setTextViewText(R.id.txt_flashlight, service.getResources().getString(R.string.flashlight));
            notificationViews = contentView;
            // When collapse is available, the clean, speed and device shortcuts go through
            // SplashActivity with goto_activity codes 1, 2 and 3. Otherwise they open
            // JunkClearActivity, NetSpeedActivity and MainActivity directly. In both branches btn3
            // and btn5 are broadcasts handled by ButtonBroadcastReceiver.
            if (hasStatusBarCollapse) {
                Intent intent = new Intent(service, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("tomain", true);
                intent.putExtra("goto_activity", 1);
                intent.putExtra("from_toolsbar", true);

                // Uptime, truncated to int, plus offsets 1 to 6 gives each button its own request
                // code. PendingIntents with equal request codes and filter-equal intents count as
                // the same one, and btn3 and btn5 differ only in extras. Without separate codes,
                // FLAG_UPDATE_CURRENT would let one button's extras overwrite the other's.
                int SLop = (int) SystemClock.uptimeMillis();

                PendingIntent pendingIntent = PendingIntent.getActivity(service, SLop + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.btn1, pendingIntent);
                try {
                    Intent intentBoost = new Intent(service, ToolBarBoostActivity.class);
                    intentBoost.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent2Boost = PendingIntent.getActivity(service, SLop + 2, intentBoost, PendingIntent.FLAG_UPDATE_CURRENT);
                    contentView.setOnClickPendingIntent(R.id.btn2, pendingIntent2Boost);
                } catch (Exception e) {

                }

                // Draws the ring once, then redraws it only when the percent changed. Below API 26
                // the old bitmap is recycled before it is replaced.
                if (percentBitmap == null) {
                    percentBitmap = createPercentageBitmapByLayout(
                            ramPercent);
                } else if (percentChanged) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) percentBitmap.recycle();
                    percentBitmap = createPercentageBitmapByLayout(
                            ramPercent);
                }
                contentView.setImageViewBitmap(R.id.boost_image, percentBitmap);

                Intent intentNet = new Intent(service, SplashActivity.class);
                intentNet.putExtra("bar_to_speed", true);
                intentNet.putExtra("goto_activity", 2);
                intentNet.putExtra("from_toolsbar", true);
                intentNet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent3Net = PendingIntent.getActivity(service, SLop + 4, intentNet, PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.btn4, pendingIntent3Net);

                // The explicit package matches the button receiver, which is registered as not
                // exported on API 33 and above.
                Intent WifiIntent = new Intent("com.notifications.intent.action.ButtonClick");
                WifiIntent.setPackage(service.getPackageName());
                WifiIntent.putExtra("ButtonId", R.id.btn3);
                PendingIntent pendingIntent3 = PendingIntent
                        .getBroadcast(service, SLop +
                                        3, WifiIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.btn3, pendingIntent3);
                if (wifiEnabled)
                    contentView.setImageViewResource(R.id.camera_image, R.drawable.ic_wifi_on);
                else contentView.setImageViewResource(R.id.camera_image, R.drawable.ic_wifi_off);

                Intent LightIntent = new Intent("com.notifications.intent.action.ButtonClick");
                LightIntent.setPackage(service.getPackageName());
                LightIntent.putExtra("ButtonId", R.id.btn5);
                // ButtonStatus carries torchOn as it stood before this rebuild, because torchOn is
                // re-read from preferences only after this extra is set.
                LightIntent.putExtra("ButtonStatus", torchOn);
                PendingIntent pendingIntent5 = PendingIntent
                        .getBroadcast(service, SLop + 5, LightIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.btn5, pendingIntent5);
                // With the external flashlight installed, the stored torch state is reset to off
                // and the off icon is always drawn.
                if (hasFlashlightApp) {
                    try {
                        torchOn = false;
                        SharedPrefsHelper
                                .putToNew(ApplicationEx.getInstance().getApplicationContext(), "is_torch_on", false);
                        contentView.setImageViewResource(R.id.light_image, R.drawable.float_switch_flashlight_off);
                    } catch (Exception e) {
                    }

                } else {
                    torchOn = (Boolean) SharedPrefsHelper
                            .getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "is_torch_on", false);
                    if (torchOn) {
                        contentView.setImageViewResource(R.id.light_image,
                                R.drawable.float_switch_flashlight_on);
                    } else {
                        contentView.setImageViewResource(R.id.light_image,
                                R.drawable.float_switch_flashlight_off);
                    }
                }

                Intent intentDevice = new Intent(service, SplashActivity.class);
                // CLEAR_TASK here clears the task of the SplashActivity launch; the direct branch
                // uses CLEAR_TOP for MainActivity.
                intentDevice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentDevice.putExtra("todevice", 1);
                intentDevice.putExtra("from_toolsbar", true);
                intentDevice.putExtra("goto_activity", 3);
                PendingIntent pendingIntentDevice = PendingIntent.getActivity(service,
                        SLop + 6, intentDevice, PendingIntent.FLAG_UPDATE_CURRENT);

                // Prefers the CPU temperature when it is above 0; otherwise it uses the battery
                // temperature and relabels the tile. A value of 0 shows "N/A". For example, 45
                // with Celsius enabled shows "45℃"; otherwise it shows BatteryHelper's Fahrenheit
                // conversion.
                int cpuTemp = 0;
                if (ApplicationEx.cpuTemperature > 0) {
                    cpuTemp = ApplicationEx.cpuTemperature;
                    contentView
                            .setTextViewText(R.id.tv_toggle_temp, service.getText(R.string.cpu));
                } else {
                    cpuTemp = ApplicationEx.batteryTemperature;
                    contentView
                            .setTextViewText(R.id.tv_toggle_temp, service.getText(R.string.battery));
                }
                contentView
                        .setTextViewText(
                                R.id.temp_text,
                                cpuTemp == 0 ? "N/A"
                                        : app.isCelsius() ? cpuTemp + "℃"
                                        : BatteryHelper
                                        .temperatureConvert2Fahrenheit(cpuTemp)
                                        + "℉");
                // N/A stays whitesmoke; any reading is coloured against the temp_value threshold
                // by getTemperatureColorBySize.
                if (cpuTemp == 0) {
                    contentView
                            .setTextColor(
                                    R.id.temp_text,
                                    service.getResources().getColor(
                                            R.color.whitesmoke));
                } else {
                    contentView.setTextColor(R.id.temp_text, getTemperatureColorBySize(cpuTemp, service));
                }

                contentView.setOnClickPendingIntent(R.id.btn6, pendingIntentDevice);
            } else {
                // Fallback targets used when the status bar collapse method was not found. This
                // branch never forces the torch state off, even with the external flashlight
                // installed.
                Intent intent = new Intent(service, JunkClearActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("tomain", true);
                int SLop = (int) SystemClock.uptimeMillis();

                PendingIntent pendingIntent = PendingIntent.getActivity(service, SLop + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.btn1, pendingIntent);
                try {
                    Intent intentBoost = new Intent(service, ToolBarBoostActivity.class);
                    intentBoost.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent2Boost = PendingIntent.getActivity(service, SLop + 2, intentBoost, PendingIntent.FLAG_UPDATE_CURRENT);
                    contentView.setOnClickPendingIntent(R.id.btn2, pendingIntent2Boost);
                } catch (Exception e) {

                }

                if (percentBitmap == null) {
                    percentBitmap = createPercentageBitmapByLayout(
                            ramPercent);
                } else if (percentChanged) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) percentBitmap.recycle();
                    percentBitmap = createPercentageBitmapByLayout(
                            ramPercent);
                }
                contentView.setImageViewBitmap(R.id.boost_image, percentBitmap);

                Intent intentNet = new Intent(service, NetSpeedActivity.class);
                intentNet.putExtra("bar_to_speed", true);
                intentNet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent3Net = PendingIntent.getActivity(service, SLop + 4, intentNet, PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.btn4, pendingIntent3Net);

                Intent WifiIntent = new Intent("com.notifications.intent.action.ButtonClick");
                WifiIntent.setPackage(service.getPackageName());
                WifiIntent.putExtra("ButtonId", R.id.btn3);
                PendingIntent pendingIntent3 = PendingIntent
                        .getBroadcast(service, SLop + 3, WifiIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.btn3, pendingIntent3);
                if (wifiEnabled)
                    contentView.setImageViewResource(R.id.camera_image, R.drawable.ic_wifi_on);
                else contentView.setImageViewResource(R.id.camera_image, R.drawable.ic_wifi_off);

                Intent LightIntent = new Intent("com.notifications.intent.action.ButtonClick");
                LightIntent.setPackage(service.getPackageName());
                LightIntent.putExtra("ButtonId", R.id.btn5);
                LightIntent.putExtra("ButtonStatus", torchOn);
                PendingIntent pendingIntent5 = PendingIntent
                        .getBroadcast(service, SLop + 5, LightIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.btn5, pendingIntent5);
                torchOn = (Boolean) SharedPrefsHelper
                        .getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "is_torch_on", false);
                if (torchOn) {
                    contentView.setImageViewResource(R.id.light_image,
                            R.drawable.float_switch_flashlight_on);
                } else {
                    contentView.setImageViewResource(R.id.light_image,
                            R.drawable.float_switch_flashlight_off);
                }
                // Opens the device-info tab of the main page directly, using the same extras that
                // the btn6 broadcast case uses.
                Intent intentDevice = new Intent(service, MainActivity.class);
                intentDevice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentDevice.putExtra("todevice", 1);
                intentDevice.putExtra("mainpageTab", 2);
                intentDevice.putExtra("deviceInfoTab", 1);
                PendingIntent pendingIntentDevice = PendingIntent.getActivity(service,
                        SLop + 6, intentDevice, PendingIntent.FLAG_UPDATE_CURRENT);

                int cpuTemp = 0;
                if (ApplicationEx.cpuTemperature > 0) {
                    cpuTemp = ApplicationEx.cpuTemperature;
                    contentView
                            .setTextViewText(R.id.tv_toggle_temp, service.getText(R.string.cpu));
                } else {
                    cpuTemp = ApplicationEx.batteryTemperature;
                    contentView
                            .setTextViewText(R.id.tv_toggle_temp, service.getText(R.string.battery));
                }
                contentView
                        .setTextViewText(
                                R.id.temp_text,
                                cpuTemp == 0 ? "N/A"
                                        : app.isCelsius() ? cpuTemp + "℃"
                                        : BatteryHelper
                                        .temperatureConvert2Fahrenheit(cpuTemp)
                                        + "℉");
                if (cpuTemp == 0) {
                    contentView
                            .setTextColor(
                                    R.id.temp_text,
                                    service.getResources().getColor(
                                            R.color.whitesmoke));
                } else {
                    contentView.setTextColor(R.id.temp_text, getTemperatureColorBySize(cpuTemp, service));
                }

                contentView.setOnClickPendingIntent(R.id.btn6, pendingIntentDevice);
            }
            builder.setSmallIcon(R.drawable.about_logo);
            builder.setContent(contentView);
            builder.setGroup("PowerClean");
            Notification notification = builder.build();
            // Replaces the builder's flags so the notification is ongoing and cannot be cleared.
            // startForeground with id 1 both posts the notification and keeps the service in the
            // foreground. cancelNotification's stopForeground(true) is what removes it.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            if (service != null) service.startForeground(1, notification);


            if (homePackages == null || homePackages.size() == 0) {
                homePackages = getHomePackages();
            }
            // Tracks the foreground package on every rebuild. While the watched package is in
            // front, the counter grows by one per rebuild. When a home package is seen next, the
            // show rules are checked, and lastWhatsAppPkg is then cleared whether or not the
            // dialog was shown.
            String packageName = AppIconLoader.getCurrentPkg(service);
            if (packageName != null && packageName.contains("com.whatsapp")){
                lastWhatsAppPkg = "com.whatsapp";
                incrementWhatsAppTimes();
            }else if (homePackages.contains(packageName)){
                if (lastWhatsAppPkg != null && "com.whatsapp".equals(lastWhatsAppPkg)){
                    if(shouldShowWhatsApp()){
                        // This method can run on the Timer thread, so showing the window is posted
                        // to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    floatingWindow.show();
                                    FlurryEventLogger.WhatsAppFloatingLayer(service,0);

                                } catch (Exception e) {

                                }
                            }
                        });

                        // A positive decision resets the counter, so later shows need the counter
                        // to climb to the threshold again.
                        resetWhatsAppTimes();
                    }

                }
                lastWhatsAppPkg = "";
            }
            // Clears the one-shot value so the next rebuild measures memory itself.
            pendingPercent = -1;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the foreground counter used by shouldShowWhatsApp back to 0.
     */
    private void resetWhatsAppTimes(){
        app.getGlobalSettingPreference().edit()
                .putInt("enter_wp_times",0).apply();
    }

    /**
     * Collapses the notification shade through the hidden StatusBarManager by reflection. Older
     * platform versions name the method collapse and later ones collapsePanels, so the second name
     * is tried when the first is missing. Only the listed reflection exceptions are caught and
     * printed; any other runtime exception reaches the caller.
     */
    public static void collapseNotification(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusbarManager = Class
                    .forName("android.app.StatusBarManager");
            Method collapse;
            try {
                collapse = statusbarManager.getMethod("collapse");
            } catch (NoSuchMethodException e) {
                collapse = statusbarManager.getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * A read-modify-write with apply(); each call adds exactly one to the stored counter.
     */
    private void incrementWhatsAppTimes() {
        SharedPreferences pre = app.getGlobalSettingPreference();
        int times = pre.getInt("enter_wp_times", 0);
        pre.edit().putInt("enter_wp_times", times + 1).apply();
    }

    private int getWhatsAppTimes(){
        SharedPreferences pre = app.getGlobalSettingPreference();
        return pre.getInt("enter_wp_times", 0);
    }

    /**
     * There are two phases. While isFirstShowWp and is_show_main_pager_whatsapp are both true, it
     * shows once either more than two days have passed since first_launch_time or the counter has
     * reached 1800. That first show clears isFirstShowWp and records show_whats_app_time.
     * Otherwise it needs both a seven-day gap and at least 12600 counts. Every true result stores
     * the current time as show_whats_app_time.
     */
    private boolean shouldShowWhatsApp() {

        boolean isFirstShowWp = app.getGlobalSettingPreference().getBoolean("isFirstShowWp",
                true);
        boolean isShowWhatsAppMainPager = app.getGlobalSettingPreference().getBoolean("is_show_main_pager_whatsapp",
                true);

        if (isFirstShowWp && isShowWhatsAppMainPager){
            long firstLauchTime = app.getGlobalSettingPreference().getLong("first_launch_time",0);

            // 1000*60*60*24*2 = 172,800,000 ms, which fits in an int. For example, with
            // first_launch_time stored as 0 the gap is always larger, so the first show depends
            // only on reaching the home screen.
            if (System.currentTimeMillis() - firstLauchTime > 1000 * 60 * 60 * 24 * 2
                    || getWhatsAppTimes() >= firstShowWpThreshold){
                app.getGlobalSettingPreference().edit().putBoolean("isFirstShowWp",false).apply();
                app.getGlobalSettingPreference().edit().putLong("show_whats_app_time", System.currentTimeMillis()).apply();

            }else {
                return false;
            }
        } else {

            // The later of into_whats_app_time and show_whats_app_time is the reference point for
            // the seven-day gap.
            long lastShowTime = app.getGlobalSettingPreference().getLong("into_whats_app_time",0);
            long lastShowWhatsAppTime = app.getGlobalSettingPreference().
                    getLong("show_whats_app_time",0);

            if (lastShowWhatsAppTime > lastShowTime){
                lastShowTime = lastShowWhatsAppTime;
            }

            // Both limits must be met. Eight days since the reference time with a counter of 13000
            // returns true, while eight days with a counter of 5000 returns false.
            if (System.currentTimeMillis() - lastShowTime < showWpIntervalMillis
                    || getWhatsAppTimes() < showWpTimesThreshold){
                return false;
            }

            app.getGlobalSettingPreference().edit().putLong("show_whats_app_time", System.currentTimeMillis()).apply();

        }

        return true;
    }

    /**
     * Lists the package of every activity that resolves the default home intent, and returns null
     * if the query throws.
     */
    private List<String> getHomePackages(){
        try {
            List<String> names = new ArrayList<>();
            PackageManager packageManager = service.getPackageManager();
            Intent intent = new  Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent. CATEGORY_HOME );
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                    intent, PackageManager. MATCH_DEFAULT_ONLY );
            for (ResolveInfo res : resolveInfo){
                names.add(res.activityInfo.packageName);
            }
            return names;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Usage below 80 is whitesmoke, 80 to 89 is orange and 90 or more is red. For example, 85
     * gives orange.
     */
    public static int getRamColorByPercent(int usage, Context mContext){
        if (usage < 60) {
            return mContext.getResources().getColor(R.color.whitesmoke);
        }else if (usage <80){
            return mContext.getResources().getColor(R.color.whitesmoke);
        }else if (usage < 90){
            return mContext.getResources().getColor(R.color.warning_orange_color);
        }else{
            return mContext.getResources().getColor(R.color.danger_red_color);
        }
    }

    /**
     * Compares against the temp_value preference, which is stored as a string and defaults to
     * "60". With the default, 59 is whitesmoke and 60 is red. A non-numeric stored value makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static int getTemperatureColorBySize(int size, Context context) {
        String val = ApplicationEx.getInstance().getGlobalSettingPreference().getString("temp_value","60");
        if(size < Integer.valueOf(val)){
            return context.getResources().getColor(
                    R.color.whitesmoke);
        }else {
            return context.getResources().getColor(
                    R.color.danger_red_color);
        }
    }

    /**
     * Last RAM usage percent drawn into the ring, from 0 to 100. It is rewritten by the
     * constructor, updateNotification and SwitchState events.
     */
    private int ramPercent = 0;
    DeviceInfo helper;


    /**
     * Runs on the constructor's background thread. A NullPointerException during registration is
     * ignored and leaves the receiver unregistered.
     */
    private void registerNetworkReceiver() {
        try {
            connectivityReceiver = new NetworkChangeReceiver();
            connectivityFilter = new IntentFilter();
            connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.service.registerReceiver(connectivityReceiver,
                    connectivityFilter);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Cancelled on screen off and in unregister, and recreated on screen on. A cancelled Timer
     * cannot accept new tasks.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Runs on the Timer thread. It is skipped when the notification setting is off or
     * ApplicationEx.suppressToolbarNotification is true.
     */
    private void refreshNotification() {

        // Posts a RefreshEvent while smart lock is on and the charging page is showing without an
        // ad. This happens even when the toolbar notification itself is disabled.
        if (BatteryHelper.getSmartLockStatusValue() && ChargingPageController.screenShowing
                && !ChargingPageController.getInstance(ApplicationEx.getInstance().getApplicationContext()).isShowAd()) {
            EventBus.getDefault().post(new RefreshEvent());
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (!app.getGlobalSettingPreference().getBoolean("notification", true)) {
                return;
            }
            if (ApplicationEx.suppressToolbarNotification) {
                return;
            }

            // Set before the rebuild so that only timer-driven rebuilds compute the download
            // speed.
            showNetSpeed = true;
            updateNotification();
        }
    }

    /**
     * Later calls return the existing manager and ignore their service argument until unregister
     * clears the singleton.
     */
    public static synchronized ToolsbarManager initInstance(lionmobiService service) {
        if (instance != null) {
            return instance;
        }
        instance = new ToolsbarManager(service);

        return instance;
    }

    /**
     * Only probes for the collapse method without invoking it. Any missing piece clears
     * hasStatusBarCollapse, which switches updateNotification to its fallback launch targets.
     */
    private void checkStatusBarCollapse() {
        try {
            Object statusbarService = this.service
                    .getSystemService("statusbar");
            if (statusbarService == null) {
                hasStatusBarCollapse = false;
            }
            Class<?> statusbarManager = Class
                    .forName("android.app.StatusBarManager");
            if (statusbarManager == null) {
                hasStatusBarCollapse = false;
            }
            Method collapse = null;
            try {
                collapse = statusbarManager.getMethod("collapse");
            } catch (NoSuchMethodException e) {
                try {
                    collapse = statusbarManager.getMethod("collapsePanels");
                } catch (NoSuchMethodException e2) {

                }
            }
            if (collapse == null) {
                hasStatusBarCollapse = false;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            hasStatusBarCollapse = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            hasStatusBarCollapse = false;
        }
    }

    private boolean wifiEnabled = false;
    /**
     * Keeps the previous wifiEnabled value when the manager is still null or the query throws.
     */
    private void updateWifiState() {
        if (wifiManager != null) {
            try {
                wifiEnabled = wifiManager.isWifiEnabled();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on a worker thread started from the btn3 click. It flips the current Wi-Fi state, and
     * any exception is turned into a WIFI_OPEN_FAIL toast through the handler. The notification
     * icon changes later, when the Wi-Fi state broadcast triggers a rebuild.
     */
    private void toggleWifi() {
        try {
            if (wifiManager != null) {
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                } else {
                    wifiManager.setWifiEnabled(true);
                }
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(WIFI_OPEN_FAIL);
        }
    }

    /**
     * Checked once at construction; InstallState events keep hasFlashlightApp current afterwards.
     */
    private void checkInstalledApps() {
        hasBatteryApp = AppIconLoader
                .isAppInstalled(service, "com.lionmobi.battery");
        hasFlashlightApp = AppIconLoader
                .isAppInstalled(service, "com.lionmobi.flashlight");

    }

    /**
     * Always stops the foreground notification with id 1, whatever id is passed, and turns off
     * per-app traffic refreshing.
     */
    public void cancelNotification(int notificationId) {
        NetTrafficMonitor.getInstance(service).setRefresh(false);
        if (service != null) service.stopForeground(true);
    }

    /**
     * Set by MemoryUsage events and consumed by the next rebuild; -1 means there is no pending
     * value.
     */
    private int pendingPercent = -1;
    /**
     * True when the last rebuild produced a different ramPercent. It controls whether
     * percentBitmap is redrawn.
     */
    private boolean percentChanged = false;

    /**
     * Renders the ring layout off-screen. The layout is inflated into a RelativeLayout, measured
     * with UNSPECIFIED specs to get its natural size, laid out at that size and drawn onto an
     * ARGB_4444 bitmap of the same size.
     */
    protected Bitmap createPercentageBitmapByLayout(int percentage) {
        RelativeLayout view = new RelativeLayout(service);
        LayoutInflater inflater = (LayoutInflater) service
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.notify_percentage_size, view, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int pxwidth = view.getMeasuredWidth();
        int pxheight = view.getMeasuredHeight();

        TextView tv = (TextView) view.findViewById(R.id.percentage_text);
        String value = String.format(service.getResources().getString(R.string.percent_sign),
				percentage);
        tv.setText(value);
        // The colour comes from the ramPercent field rather than the argument. Both callers pass
        // ramPercent, so the two match.
        int color = getRamColorByPercent(ramPercent, service);
        tv.setTextColor(color);
        CircleProgressBar progressBar = (CircleProgressBar) view.findViewById(R.id.ramProgressBar);
        progressBar.setProgress(percentage);
        progressBar.setCirclePaintColor(color);
        view.requestLayout();
        view.layout(0, 0, pxwidth, pxheight);
        Bitmap bitmap = Bitmap.createBitmap(pxwidth, pxheight,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);
        return bitmap;
    }

    /**
     * Listens for the notification button action and the torch page change action. From API 33 on,
     * the receiver is registered as not exported, so only broadcasts from within the app reach it.
     */
    public void initButtonReceiver() {

        buttonReceiver = new ToolsbarManager.ButtonBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.notifications.intent.action.ButtonClick");
        filter.addAction("com.sytenia.powerclean2020.torchpage.change");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.service.registerReceiver(buttonReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.service.registerReceiver(buttonReceiver, filter);
        }

    }

    /**
     * Runs on the constructor's background thread. It reads the initial Wi-Fi state before
     * registering for changes, so the first rebuild after this call shows the correct icon.
     */
    public void initWifi() {
        try {
            wifiManager = (WifiManager) this.service
                    .getSystemService(lionmobiService.WIFI_SERVICE);
            wifiReceiver = new WifiStateReceiver();
            updateWifiState();
            wifiFilter = new IntentFilter();
            wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            this.service.registerReceiver(wifiReceiver, wifiFilter);
        } catch (NullPointerException e) {

        }
    }

    /**
     * On each Wi-Fi state change it rebuilds the toolbar, unless the notification preference is
     * off or the toolbar is suppressed. updateNotification re-reads the Wi-Fi state at its start.
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent
                        .getAction())) {
                    if (!app.getGlobalSettingPreference().getBoolean("notification", true)) {
                        return;
                    }
                    if (ApplicationEx.suppressToolbarNotification) {
                        return;
                    }
                    updateNotification();
                }
            }
        }
    }

    /**
     * When connectivity is available and the ad data for "DEFAULT" is not ready, it tells the
     * application its ad manager data is not set.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent
                    .getAction()
                    .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean networkState = AppLockUtils.isNetworkConnected(context);
                if (networkState && !ClickAdManager.getInstance(context).isDataOK("DEFAULT")) {
                    ApplicationEx.getInstance().setAdManagerData(false);
                }
            }
        }
    }


    /**
     * Above API 22 only: it stores the torch as off and rebuilds so the icon updates.
     */
    public void onEventMainThread(TorchOffEvent event) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            SharedPrefsHelper
                    .putToNew(ApplicationEx.getInstance().getApplicationContext(), "is_torch_on", false);
            updateNotification();
        }
    }

    /**
     * Passes the event text to the traffic monitor's protect notification.
     */
    public void onEventMainThread(TextHolder holder) {
        String dataPlan = holder.text;
        TrafficMonitor.getInstance(service).showProtectNotification(dataPlan);
    }

    /**
     * Removes the foreground toolbar notification.
     */
    public void onEventMainThread(UpdateCheckDoneEvent event) {
        cancelNotification(1);
    }

    /**
     * Install and uninstall are checked separately. Each updates hasFlashlightApp and rebuilds
     * only when the notification is enabled and not suppressed.
     */
    public void onEventMainThread(InstallState event) {
        if (event.isInstall()) {
            hasFlashlightApp = true;
            if (app.getGlobalSettingPreference().getBoolean("notification", true) && !ApplicationEx.suppressToolbarNotification) {
                updateNotification();
            }
        }
        if (event.isUninstall()) {
            hasFlashlightApp = false;
            if (app.getGlobalSettingPreference().getBoolean("notification", true) && !ApplicationEx.suppressToolbarNotification) {
                updateNotification();
            }
        }
    }

    public void onEventMainThread(MemoryInfo memoryInfo) {
        showNotification();
    }

    /**
     * Stores the usage percent for the next rebuild. For example, a total of 4096 with 3072 used
     * leaves 1024 available, which gives round(3072 / 4096 * 100) = 75.
     */
    public void onEventMainThread(MemoryUsage event) {
        long totalMemSize = event.gettotalmem();

        long availMemSize = totalMemSize - event.getusedmem();
        // A total of 0 would divide by zero, and an available size of 0 means used equals total;
        // either case is ignored.
        if (totalMemSize == 0 || availMemSize == 0) {
            return;
        }

        pendingPercent = (int) Math.round((float) (totalMemSize - availMemSize) / totalMemSize * 1.0 * 100.0);
        if (app.getGlobalSettingPreference().getBoolean("notification", true)) {
            showNotification();
        }

    }

    /**
     * Rebuilds the toolbar when it is enabled, then refreshes the quiet summary when notification
     * access is granted and the quiet switch in the quiet-notification preferences is on.
     */
    public void onEventMainThread(RefreshNotificationEvent wifi) {
        if (app.getGlobalSettingPreference().getBoolean("notification", true)) {
            showNotification();
        }

        if (NotificationAccess.isEnabled(service)){
            if (!app.getQNSharePreference()
                    .getBoolean(
                            "quiet_notifications_switch",
                            false)) return;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                if (service != null) LanguageManager.initLanguage(service);
                updateQuietNotifications();
            }

        }


    }

    /**
     * Switching on re-measures RAM and rebuilds without checking suppressToolbarNotification;
     * switching off removes the notification.
     */
    public void onEventMainThread(SwitchState value) {
        if (value.isSwitcher()) {
            ramPercent = (int) Math.round((float) (UserTypeHelper
                    .getTotalMemory(app) - UserTypeHelper
                    .getAvailMemory(this.service)) / UserTypeHelper
                    .getTotalMemory(app) * 1.0 * 100.0);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                updateNotification();
            }
        } else {
            cancelNotification(1);
        }
    }

    /**
     * Screen off stops the timer and traffic refreshing. Screen on resets the speed baseline, so
     * the first delta after waking is 0 instead of all traffic counted while the screen was off,
     * and then restarts the 4-second timer.
     */
    public void onEventMainThread(ScreenStateEvent event) {
        if (event.screenOff) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (service != null) {
                NetTrafficMonitor.getInstance(service).setRefresh(false);
            }
        } else {
            lastDownloadSpeed = 0;
            if (timer == null) {
                timer = new Timer();
                // A cancelled TimerTask cannot be scheduled again, so screen off nulls it and a
                // fresh task is created here.
                if (timerTask == null) {
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                refreshNotification();
                            } catch (Exception e) {
                            }
                        }
                    };
                }
                timer.schedule(timerTask, 0, 4000);
            }
        }
    }

    /**
     * Shows or cancels the quiet summary from the event's flag and list after reapplying the
     * language setting.
     */
    public void onEventMainThread(ModelsEvent event) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (service != null) LanguageManager.initLanguage(service);
            showQuietNotification(event.show, event.notifications);
        }
    }

    /**
     * The event-driven rebuild path. It skips the speed section and respects the notification
     * preference and the suppress flag.
     */
    public void showNotification() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (!app.getGlobalSettingPreference().getBoolean("notification", true)) {
                return;
            }
            if (ApplicationEx.suppressToolbarNotification) {
                return;
            }
            showNetSpeed = false;
            updateNotification();
        }
    }

    /**
     * Stops the timer before removing the notification so no timer rebuild re-posts it. The
     * receivers are unregistered in a single try block, and failures there are ignored.
     */
    public void unregister() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        cancelNotification(1);
        ToolsbarManager.instance = null;
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        try {
            service.unregisterReceiver(buttonReceiver);
            service.unregisterReceiver(wifiReceiver);
            service.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * get click button component ,and callback different event
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        /**
         * Wraps handling in the logger's start and end session calls. Notifications built here
         * send this action only for btn3 and btn5; the other cases handle the same action when it
         * is sent from elsewhere.
         */
        @SuppressLint("InlinedApi")
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            FlurryEventLogger.onStartSession(service);
            String action = intent.getAction();
            if (action
                    .equals("com.notifications.intent.action.ButtonClick")) {
                int ButtonId = intent.getIntExtra(
                        "ButtonId", 0);
                switch (ButtonId) {
                    case R.id.btn1:
                        ToolsbarManager.collapseNotification(service);
                        Intent intent1 = new Intent(service,
                                JunkClearActivity.class);
                        intent1.putExtra("tomain", true);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        service.startActivity(intent1);
                        break;
                    case R.id.btn4:
                        ToolsbarManager.collapseNotification(service);
                        Intent intent3 = new Intent(service,
                                NetSpeedActivity.class);
                        intent3.putExtra("bar_to_speed", true);
                        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        service.startActivity(intent3);
                        break;
                    case R.id.btn5:
                        DeviceUtil.sendBaseStatInfo((ApplicationEx) service.getApplication());
                        FlurryEventLogger.logEvent("Tools-FlashLight");
                        // With the external flashlight installed, it tries to open that package.
                        // If the launch throws, the flag is cleared and TorchActivity is started
                        // instead.
                        if (hasFlashlightApp) {
                            try {
                                ToolsbarManager.collapseNotification(service);
                                appHelper
                                        .openApp("com.lionmobi.flashlight");
                                break;
                            } catch (Exception e1) {
                                hasFlashlightApp = false;
                                //if SysTem application.open Failed
                                startTorch(intent);
                                break;
                            }
                        } else {
                            startTorch(intent);
                            break;
                        }
                    case R.id.btn3:
                        DeviceUtil.sendBaseStatInfo((ApplicationEx) service.getApplication());
                        FlurryEventLogger.logEvent("Tools-Wifi");
                        // Toggling Wi-Fi runs off the receiver's thread; a failure comes back
                        // through the handler as a toast.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                toggleWifi();
                            }
                        }).start();
                        break;
                    case R.id.btn6:
                        ToolsbarManager.collapseNotification(service);
                        Intent intentRAM = new Intent(service, MainActivity.class);
                        intentRAM.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentRAM.putExtra("todevice", 1);
                        intentRAM.putExtra("mainpageTab", 2);
                        intentRAM.putExtra("deviceInfoTab", 1);
                        service.startActivity(intentRAM);
                        break;


                }
            }
            // Updates the cached views' torch icon from torch_status, then rebuilds. Only the
            // stored is_torch_on preference decides the icon in the rebuilt notification.
            if (action
                    .equals("com.sytenia.powerclean2020.torchpage.change")) {
                if (notificationViews != null) {
                    boolean t = intent.getBooleanExtra("torch_status", false);
                    if (t) {
                        notificationViews.setImageViewResource(R.id.light_image,
                                R.drawable.float_switch_flashlight_on);
                    } else {
                        notificationViews.setImageViewResource(R.id.light_image,
                                R.drawable.float_switch_flashlight_off);
                    }
                    showNotification();
                }
            }
            FlurryEventLogger.onEndSession(service);
        }
    }

}
