/*
 * Shows the notifications held back by the quiet-notifications feature as a list, newest first,
 * and lets the user clear them with a short removal animation that ends on a result screen.
 * onCreate builds the views, then loadNotificationList copies NotificationMonitorService's pending
 * list on a worker, or reads the database when that copy is empty, sorts it, may prepend a guide
 * row and posts it to uiHandler as message 3, which binds the adapter and calls updateViews.
 * updateViews switches between the list, an empty text and a tap-to-grant-access prompt, and
 * starts interstitial preloading once when there are rows. Clearing starts a background ticker
 * that posts message 1 every 100 ms, and each tick drops the first row until the list is empty and
 * openResultPage runs. The handler, the EventBus callback and the adapter callbacks all share
 * notifications, adapter and notificationCount.
 */
package com.sytenia.powerclean2020.quietnotifications;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.activity.FullScreenResultActivity;
import com.sytenia.powerclean2020.activity.GetPermissionBackActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.service.NotificationMonitorService;
import com.google.android.gms.ads.AdListener;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.UserTypeHelper;
import unnamed.AdIdProvider;
import unnamed.AdSourceManager;
import unnamed.AdRequestFactory;
import unnamed.FlurryEventLogger;
import unnamed.CleanNotificationDialog;
import unnamed.DaoFactory;
import de.greenrobot.event.EventBus;
import unnamed.NotificationAdapter2;
import unnamed.NotificationDao;
import unnamed.NotificationItem;
import unnamed.NotificationAccess;
import unnamed.NotificationGuideDialog2;
import unnamed.NotificationRequestEvent;
import unnamed.NotificationsClearedEvent;
import unnamed.NotifyListHolder;
import unnamed.QuietPrefs;
import unnamed.RefreshListener;
import unnamed.SizeListener;
import unnamed.TaskRunner;
import unnamed.ThemeUtil;

/**
 * Passed to NotificationAdapter2 both as constructor listener and as delete listener, so the
 * adapter's callbacks arrive in refresh and lessSize.
 */
public class QuietNotificationsActivity extends BaseActivity implements RefreshListener, SizeListener {
    ImageView settingIcon;
    ListView notificationListView;
    ApplicationEx app;
    /**
     * Count sent to the result page; reset from the list size in message 3 and onEventMainThread,
     * so it includes the guide row when one was inserted, and lowered by lessSize.
     */
    private int notificationCount;
    View settingsLayout;
    List<NotificationItem> notifications;
    NotificationAdapter2 adapter;
    View deleteLayout;
    RelativeLayout textLayout;
    TextView noDataText;
    /**
     * Built in initViews, which onCreate runs before loadNotificationList, so it exists before the
     * worker sorts with it.
     */
    Comparator comparator;
    /**
     * HH:mm stamp written by insertGuideItem and passed to the guide dialog in showGuideline.
     */
    private String currentTime;
    /**
     * Intent extra that defaults to 0; a value of 1 makes back open MainActivity, and it is
     * forwarded to the result page.
     */
    private int fromWarning;
    private AppEventsLogger facebookLogger;
    /**
     * Ordered ad source keys, walked from adIndex until one source loads.
     */
    private List<String> adPriorityList;
    private InterstitialAd facebookInterstitial;
    /**
     * Kept so getNotificationAuthority starts a new polling thread only when no earlier one is
     * still alive.
     */
    private Thread permissionThread;
    /**
     * The constant 1 is used in several roles: settings extra, comparator result, sort threshold
     * and the fromWarning match.
     */
    private final int defaultValue = 1;
    /**
     * Created on the main thread, so both messages run there: 1 is one removal tick, 3 delivers
     * the list loaded on the worker.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Removes one item per tick until the list is empty, then shows the result page
                    if (!isFinishing()) {
                        try {
                            // Ticks that arrive after the list is already empty do nothing;
                            // clearing the flag below makes the ticker loop exit at its next
                            // check.
                            if (notifications != null && notifications.size() > 0) {
                                notifications.remove(0);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                if ((notifications != null) && ((notifications.size() == 0))) {
                                    loadingNotifications = false;
                                    openResultPage();
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // Stops the ticker thread while the activity is finishing, so it does not
                        // keep posting ticks.
                        loadingNotifications = false;
                    }
                    break;
                case 3:
                    // msg.obj is the worker's sorted list, guide row included; it replaces the
                    // snapshot taken in loadNotificationList.
                    notifications = (List<NotificationItem>) msg.obj;
                    adapter = new NotificationAdapter2(QuietNotificationsActivity.this, notifications, QuietNotificationsActivity.this);
                    adapter.setDeleteItemListener(QuietNotificationsActivity.this);
                    notificationListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    notificationCount = notifications.size();
                    updateViews(notifications);
                    break;
                default:
                    break;
            }
        }
    };
    private String userType;
    /**
     * Position in adPriorityList; it moves forward on a load failure, an empty Facebook id or an
     * unknown key.
     */
    private int adIndex = 0;
    /**
     * Volatile because the main thread writes it and the ticker worker reads it in its loop.
     */
    private volatile boolean loadingNotifications = false;
    private boolean adsStarted = false;

    /**
     * updateViews runs from onResume, message 3 and the EventBus callback, so this flag keeps the
     * ad load chain to a single start.
     */
    private void loadAdsOnce() {
        if (!adsStarted) {
            adsStarted = true;
            loadInterstitialAds();
        }
    }

    /**
     * AdMob keys are matched ignoring case and Facebook keys exactly; any other key is skipped by
     * recursing with the next index. For example ["x", "fb_inter1"] skips "x" and loads Facebook
     * with adIndex 1. The chain stops once adIndex reaches the list size, or when AdSourceManager
     * says interstitials are off.
     */
    private void selectAdByIndex(int index) {
        if (adIndex < adPriorityList.size()) {
            if (adPriorityList.get(index).equalsIgnoreCase("admob_interstitial") || adPriorityList.get(index).equalsIgnoreCase("admob_inter1")
                    || adPriorityList.get(index).equalsIgnoreCase("admob_inter2")) {
                if (AdSourceManager.isShowInterstitialAd()) {
                    loadAdmobInterstitial(adPriorityList.get(index));
                }
            } else if (adPriorityList.get(index).equals("fb_interstitial") || adPriorityList.get(index).equals("fb_inter1")
                    || adPriorityList.get(index).equals("fb_inter2")) {
                if (AdSourceManager.isShowInterstitialAd()) {
                    loadFacebookInterstitial(adPriorityList.get(index));
                }
            } else {
                adIndex++;
                selectAdByIndex(adIndex);
            }
        }
    }

    /**
     * All three branches ask AdIdProvider with the same arguments, so priority alone selects the
     * unit id. A loaded ad is only handed to ApplicationEx, and this activity never shows it; a
     * failure moves the chain on to the next source.
     */
    private void loadAdmobInterstitial(String priority) {
        final com.google.android.gms.ads.InterstitialAd admobAd;
        admobAd = new com.google.android.gms.ads.InterstitialAd(this);
        String adUnitId = "";
        if (priority.equalsIgnoreCase("admob_inter1")) {
            adUnitId = AdIdProvider.getADID(getApplicationContext(), "YOUR_ADMOB_INTERSTITIAL_ID",
                    "NOTIFICATION_CLEAN_RESULT", priority, userType);
        } else if (priority.equalsIgnoreCase("admob_inter2")) {
            adUnitId = AdIdProvider.getADID(getApplicationContext(), "YOUR_ADMOB_INTERSTITIAL_ID",
                    "NOTIFICATION_CLEAN_RESULT", priority, userType);
        } else {
            adUnitId = AdIdProvider.getADID(getApplicationContext(), "YOUR_ADMOB_INTERSTITIAL_ID",
                    "NOTIFICATION_CLEAN_RESULT", priority, userType);
        }
        admobAd.setAdUnitId(adUnitId);
        admobAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adIndex = adIndex + 1;
                selectAdByIndex(adIndex);
            }

            @Override
            public void onAdLoaded() {
                try {
                    if (admobAd != null && admobAd.isLoaded()) {
                        if (getApplication() != null) {
                            ((ApplicationEx) getApplication()).setInterstitialAd(admobAd);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        admobAd.loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    /**
     * Prepends a type-1 row stamped with the current time unless the "notifition_1" flag is set;
     * clearNotifications sets that flag, so once a clear has happened no further guide row is
     * added. Runs on the worker in loadNotificationList and on the main thread in
     * onEventMainThread.
     */
    private void insertGuideItem(List<NotificationItem> result) {
        final NotificationItem guideItem = new NotificationItem();
        guideItem.setType(1);
        currentTime = DateFormat.format("HH:mm", new Date(System.currentTimeMillis())).toString();
        guideItem.setTime(currentTime);
        boolean guiding = QuietPrefs.getPreference(getApplicationContext()).getBoolean("notifition_1",
                false);
        if (!guiding) {
            result.add(0, guideItem);
        }
    }


    /**
     * Exceptions are swallowed, so an ad error never stops the list from showing.
     */
    private void loadInterstitialAds() {
        try {
            loadAdPriority();
            if (adPriorityList != null && adPriorityList.size() >= 1)
                selectAdByIndex(adIndex);
        } catch (Exception ex) {
        }
    }

    /**
     * For fb_inter1 and fb_inter2 an empty id skips to the next source without creating an ad;
     * other Facebook keys use the default placement. On load, both the ad and its priority key are
     * stored on ApplicationEx.
     */
    private void loadFacebookInterstitial(String priority) {
        String id = "";
        if (priority.equals("fb_inter1") || priority.equals("fb_inter2")) {
            id = AdIdProvider.getADID(getApplicationContext(), "", "NOTIFICATION_CLEAN_RESULT", priority, userType);
            if (TextUtils.isEmpty(id) || id.equals("")) {
                adIndex = adIndex + 1;
                selectAdByIndex(adIndex);
                return;
            }
        } else {
            id = AdIdProvider.getADID(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID", "NOTIFICATION_CLEAN_RESULT", priority, userType);
        }
        facebookInterstitial = new InterstitialAd(this, id);
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adIndex = adIndex + 1;
                selectAdByIndex(adIndex);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (facebookInterstitial != null) {
                        if (getApplication() != null) {
                            ((ApplicationEx) getApplication()).setInterstitialAdFB(facebookInterstitial);
                            ((ApplicationEx) getApplication()).setInterstitialAdType(priority);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }


            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookInterstitial.loadAd();
    }

    /**
     * There are three states. With access and the switch on, rows show the list and delete button
     * and start ad loading. With access and the switch on but no rows, only the empty text shows.
     * Otherwise the empty text becomes a tap target that opens listener settings. A lone guide row
     * counts as a row here.
     */
    private void updateViews(List<NotificationItem> data) {
        if (isQuietNotificationsEnabled()) {
            if (data.size() > 0) {
                loadAdsOnce();
                deleteLayout.setVisibility(View.VISIBLE);
                notificationListView.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.GONE);
            } else {
                deleteLayout.setVisibility(View.GONE);
                notificationListView.setVisibility(View.GONE);
                textLayout.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.VISIBLE);
            }
            // Disabling the layout keeps a click listener set while in the disabled state from
            // firing after the feature is turned on.
            textLayout.setEnabled(false);
        } else {
            deleteLayout.setVisibility(View.GONE);
            textLayout.setEnabled(true);
            notificationListView.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.VISIBLE);
            textLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NotificationAccess.isEnabled(getApplicationContext())) {
                        getNotificationAuthority();
                    }
                }
            });
        }
    }


    /**
     * Falls back to a single "admob_interstitial" entry when the lookup throws or returns nothing.
     * userType is read here for the ad id lookups that follow.
     */
    private void loadAdPriority() {
        try {
            adPriorityList = AdSourceManager.initInstance(getApplicationContext(), (ApplicationEx) getApplication())
                    .getPriorityList(getApplicationContext(), "NOTIFICATION_CLEAN_RESULT_INTER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adPriorityList == null || adPriorityList.size() == 0) {
            adPriorityList = new ArrayList<>();
            adPriorityList.add("admob_interstitial");
        }
        userType = UserTypeHelper.getCurrentUserType();

    }

    /**
     * The settings button starts its screen with request code 2, which onActivityResult handles.
     */
    private void initViews() {
        ImageView fontIcon = (ImageView) this.findViewById(R.id.font_icon_back);
        FontIconDrawable drawable = FontIconDrawable.inflate(this, R.xml.font_icon40);
        drawable.setTextColor(ThemeUtil.getThemColor());
        fontIcon.setImageDrawable(drawable);

        findViewById(R.id.font_icon_back_click_range).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        notificationListView = (ListView) findViewById(R.id.notificationList);
        settingIcon = (ImageView) findViewById(R.id.setting);
        settingsLayout = findViewById(R.id.layout_settings);
        settingIcon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon16));
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuietNotificationsActivity.this, QuietNotificationSettingsActivity.class);
                intent.putExtra("fromQuietNotificationsActivity", defaultValue);
                startActivityForResult(intent, 2);
            }
        });


        noDataText = (TextView) findViewById(R.id.txt_nodata_notifcation);
        textLayout = (RelativeLayout) findViewById(R.id.layout_text);

        // Newest notifications first
        comparator = new Comparator<NotificationItem>() {
            @Override
            public int compare(NotificationItem lhs, NotificationItem rhs) {
                // Sorts by descending post time: for 200 against 100 it returns -1, so 200 comes
                // first; equal times return 0.
                return lhs.getPostTime() > rhs.getPostTime() ? -1 : lhs.getPostTime() < rhs.getPostTime() ? defaultValue : 0;
            }
        };

    }

    /**
     * The switch preference is read only when listener access is granted; both must hold.
     */
    private boolean isQuietNotificationsEnabled() {
        boolean isNotificationEnabled = NotificationAccess.isEnabled(getApplicationContext());
        boolean isQuietNotificationsTurnedOn = isNotificationEnabled
                && app.getQNSharePreference().getBoolean("quiet_notifications_switch", false);
        return isNotificationEnabled && isQuietNotificationsTurnedOn;
    }

    /**
     * The snapshot is assigned to notifications on the main thread, so onResume's updateViews gets
     * a non-null list before the worker posts. The database is queried only when the snapshot is
     * empty, and the sort is skipped for zero or one item. If anything throws, nothing is posted
     * and the snapshot stays.
     */
    private void loadNotificationList() {
        notifications = new ArrayList<>(NotificationMonitorService.pendingNotifications);
        final List<NotificationItem> loaded = new ArrayList<>(notifications);
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                notificationCount = 0;
                if (loaded.size() >= 0) {
                    try {
                        if (loaded.size() == 0) {
                            NotificationDao dao = (NotificationDao) DaoFactory.getInstance().createItemDao(1);
                            List<NotificationItem> dbResult = dao.findAllItems();
                            if (dbResult.size() > 0) {
                                loaded.addAll(dbResult);
                            }
                        }
                        if (loaded.size() > defaultValue) {
                            Collections.sort(loaded, comparator);
                        }

                        insertGuideItem(loaded);
                        uiHandler.obtainMessage(3, loaded).sendToTarget();

                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Marks the guide as seen, tells other EventBus subscribers the notifications are cleared, and
     * hides the delete button so it cannot start a second ticker.
     */
    private void clearNotifications() {
        boolean guiding = QuietPrefs.getPreference(getApplicationContext()).getBoolean("notifition_1", false);
        if (!guiding) {
            QuietPrefs.getPreference(getApplicationContext()).edit().putBoolean("notifition_1", true).commit();
        }
        EventBus.getDefault().post(new NotificationsClearedEvent());
        deleteLayout.setVisibility(View.GONE);
        startRemovalTicker();

    }

    /**
     * The popup runs clearNotifications only when the user confirms.
     */
    private void showDeleteConfirmationPopup() {
        CleanNotificationDialog dialog = new CleanNotificationDialog(this);
        dialog.setListener(new CleanNotificationDialog.DeleteListener() {
            @Override
            public void onDelete() {
                clearNotifications();
            }
        });
        dialog.show();
    }

    /**
     * Shown only while the global "is_show_guideline" flag is unset and no clear has happened; the
     * 800 ms delay lets the screen settle, and the flag is set after showing, so the dialog
     * appears once across resumes.
     */
    private void showGuideline() {
        try {
            boolean showGuideline = !ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("is_show_guideline", false);
            if (showGuideline) {
                boolean guiding = QuietPrefs.getPreference(getApplicationContext()).getBoolean("notifition_1", false);
                if (!guiding) {
                    final Handler delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                NotificationGuideDialog2 dialog = new NotificationGuideDialog2(QuietNotificationsActivity.this, currentTime);
                                dialog.show();
                                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("is_show_guideline", true).commit();
                            }

                        }
                    }, 800L);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The loop runs until loadingNotifications is cleared, which happens when the list empties,
     * while finishing, or in onDestroy; five rows take about 500 ms.
     */
    private void startRemovalTicker() {
        loadingNotifications = true;
        TaskRunner taskRunner = new TaskRunner();
        taskRunner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    while (loadingNotifications) {
                        SystemClock.sleep(100L);
                        Message msg = new Message();
                        msg.what = 1;

                        uiHandler.sendMessage(msg);
                    }
                } catch (Exception exception) {
                }

            }
        });

    }

    /**
     * Result mode 9 carries the origin and count; finishing here keeps back from returning to an
     * emptied list.
     */
    private void openResultPage() {
        Intent resultIntent = new Intent(getApplicationContext(), FullScreenResultActivity.class);
        resultIntent.putExtra("result_mode", 9);
        resultIntent.putExtra("fromWarning", fromWarning);
        resultIntent.putExtra("notificationSize", notificationCount);
        startActivity(resultIntent);
        finish();
    }

    /**
     * Opens listener settings with request 2049. The thread loops until access appears, then
     * closes that settings screen with finishActivity(2049), or stops when the home-key flag is
     * cleared by onResume, onBackPressed or onDestroy, or when this activity is finishing.
     */
    public void getNotificationAuthority() {
        Intent settingIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivityForResult(settingIntent, 2049);
        if (permissionThread == null || !permissionThread.isAlive()) {
            GetPermissionBackActivity.homeKeyPressed = true;
            // Polls until the listener permission is granted, then closes the settings screen
            permissionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while ((!isFinishing()) && GetPermissionBackActivity.homeKeyPressed) {
                        if (NotificationAccess.isEnabled(QuietNotificationsActivity.this)) {
                            GetPermissionBackActivity.homeKeyPressed = false;
                            finishActivity(2049);
                        }
                    }
                }
            });
            permissionThread.start();
        }
        if (!isFinishing()) {
            EventBus.getDefault().post(new NotificationRequestEvent(2, 6));
        }

    }


    /**
     * SizeListener callback; each call lowers the count sent to the result page by one.
     */
    @Override
    public void lessSize() {
        this.notificationCount = notificationCount - 1;
    }

    /**
     * Request 2 returns from the settings screen; an isFinishActivity extra of true closes this
     * screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            boolean shouldFinishActivity = data.getBooleanExtra("isFinishActivity", false);
            if (shouldFinishActivity) {
                finish();
            }
        }
    }


    /**
     * Clearing the flag ends any permission polling. When fromWarning is 1, back goes to
     * MainActivity with CLEAR_TOP instead of the previous screen.
     */
    @Override
    public void onBackPressed() {
        GetPermissionBackActivity.homeKeyPressed = false;
        if (fromWarning == defaultValue) {
            final Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registers for EventBus before loading, and initViews must run before loadNotificationList so
     * the list view and comparator exist when message 3 arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiet_notifications);

        EventBus.getDefault().register(this);
        app = (ApplicationEx) getApplication();
        facebookLogger = AppEventsLogger.newLogger(this.getApplicationContext());

        fromWarning = getIntent().getIntExtra("fromWarning", 0);

        initViews();
        loadNotificationList();
    }

    /**
     * Removing pending messages keeps queued ticks and list binding from touching destroyed views;
     * the flags stop the ticker and the polling thread.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        loadingNotifications = false;

        GetPermissionBackActivity.homeKeyPressed = false;
        super.onDestroy();
    }

    /**
     * EventBus delivers a new list on the main thread; it is copied, sorted and given a guide row
     * like the initial load. adapter must already exist from message 3.
     */
    public void onEventMainThread(NotifyListHolder holder) {
        List<NotificationItem> data = new ArrayList<>(holder.notifications);
        if (data.size() > defaultValue) {
            Collections.sort(data, comparator);
        }
        insertGuideItem(data);
        updateViews(data);
        adapter.setNotificationsList(data);
        notifications = data;
        notificationCount = notifications.size();
        adapter.notifyDataSetChanged();

    }

    /**
     * deleteLayout is looked up here, before updateViews uses it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showGuideline();
        GetPermissionBackActivity.homeKeyPressed = false;

        deleteLayout = findViewById(R.id.layout_delete_quiet_notification);
        updateViews(notifications);
        if (isQuietNotificationsEnabled()) {
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "dialog_is_ask_again" defaults to true, so the confirmation popup shows
                    // unless it was turned off.
                    boolean showPopup = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("dialog_is_ask_again", true);
                    if (showPopup) {
                        showDeleteConfirmationPopup();
                    } else {
                        clearNotifications();
                    }

                }
            });
        }
        // Logs a page-view event to Flurry on every resume.
        FlurryEventLogger.logEvent("\u9632\u901a\u77e5\u6253\u6270\u7ba1\u7406\u754c\u9762", "QuietNotificationsPage");

    }

    /**
     * RefreshListener callback from the adapter: redraws the list, and opens the result page when
     * asked.
     */
    @Override
    public void refresh(boolean needOpenResult) {
        adapter.notifyDataSetChanged();
        if (needOpenResult) {
            openResultPage();
        }
    }
}
