/*
 * Shows the phone's current status-bar notifications in a full-screen page that can appear over
 * the lock screen, with one native ad slot beneath them. onCreate registers a receiver for a
 * completion broadcast and subscribes to EventBus. onResume sends a list-request broadcast, and
 * when the completion broadcast arrives, refreshNotifications rebuilds the list from
 * NotificationMonitorService.scannedNotifications. Ads are loaded only when the "from" extra
 * equals ORIGIN_INTERNAL: each resume walks adPriorityList from index 0, and every failed or
 * unknown network moves adFailCount to the next entry. A loaded ad goes into either the Facebook
 * container or the AdMob frame, and each loader hides the other.
 */
package com.sytenia.powerclean2020.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.NotificationMonitorService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;

import unnamed.UserTypeHelper;
import unnamed.AdIdProvider;
import unnamed.AdSourceManager;
import unnamed.AdRequestFactory;
import unnamed.AdStatistics;
import unnamed.FlurryEventLogger;
import unnamed.ChargingPageController;
import unnamed.DisplayUtils;
import unnamed.ModelsEvent;
import unnamed.NotificationItem;
import unnamed.NotificationListAdapter;

public class NewQuickChargingNotificationActivity extends BaseSmartLockShowActivity {
    /**
     * Values of the "from" intent extra. An external launch returns to the charging screen on
     * back, and only an internal launch loads ads.
     */
    public static int ORIGIN_EXTERNAL = 0;
    public static int ORIGIN_INTERNAL = 1;
    /**
     * Assigned only when an AdMob ad is shown, so it stays null until the first one loads;
     * hideAdViews and the Facebook callback check it for null.
     */
    FrameLayout layoutNativeAdmob;
    private String userType;
    /**
     * Items built by the last rebuild. It is null before the first change is detected, and it is
     * compared with the service's scanned list to decide whether a rebuild is needed.
     */
    private List<NotificationItem> allNotifications;
    /**
     * The list the adapter is bound to. It is cleared and refilled in place and never reassigned,
     * so the adapter always sees the current contents.
     */
    private List<NotificationItem> displayNotifications;
    /**
     * Scratch list of non-quiet items, sorted newest first before being appended after the quiet
     * items.
     */
    private List<NotificationItem> normalNotifications;
    private NotificationListAdapter notificationAdapter;
    private ListView notificationList;
    private View noNotificationsView;
    private NotificationReceiver notificationReceiver = new NotificationReceiver();
    private AdChoicesView adChoicesView;
    private AppEventsLogger appEventsLogger;
    private List<NativeAd> fbAds = null;
    private NativeAd fbNativeAd;
    /**
     * Index into adPriorityList of the network currently being tried. restartAdLoading resets it
     * to 0, and each failure or unrecognised entry increments it.
     */
    private int adFailCount;
    private List<String> adPriorityList;
    private LinearLayout fbAdContainer;
    private LinearLayout fbAdView;
    /**
     * Holds -1 when the launching intent has no "from" extra, which matches neither origin
     * constant.
     */
    private int fromSource = -1;
    /**
     * Throttle timestamps: the AdMob, eCPM-floor and AdX requests may start at most once per
     * 120000 ms, and Facebook at most once per 600000 ms. Starting at 0 lets the first attempt
     * through.
     */
    private long lastAdmobEcpmLoadTime = 0;
    private long lastAdmobLoadTime = 0;
    private long lastFbLoadTime = 0;
    private long lastAdxLoadTime = 0;

    /**
     * Copies title, text, package, clearability, content intent and post time out of the system
     * notification. Missing text becomes the four-character string "null" through String.valueOf.
     * It never returns null.
     */
    @SuppressLint("NewApi")
    private NotificationItem convertNotification(StatusBarNotification sbNotification) {
        NotificationItem notification = new NotificationItem();
        notification.setNotificationTitle(sbNotification.getNotification().extras.getString("android.title"));
        notification.setNotificationContent(String.valueOf(
                sbNotification.getNotification().extras.getCharSequence("android.text")));
        notification.setPackageName(sbNotification.getPackageName());
        notification.setIsClearable(sbNotification.isClearable());
        notification.setPendingIntent(sbNotification.getNotification().contentIntent);
        notification.setPostTime(sbNotification.getPostTime());
        notification.setNotification(sbNotification);
        return notification;
    }

    /**
     * Must run before refreshNotifications or onResume, because both dereference the adapter and
     * the list views it creates here.
     */
    private void initContent() {
        setContentView(R.layout.activity_new_quick_charger_notification_layout);
        findViewById(R.id.notification_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        appEventsLogger = AppEventsLogger.newLogger(getApplicationContext());
        ((ImageView) findViewById(R.id.back_icon)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        notificationList = (ListView) findViewById(R.id.notificationList);
        noNotificationsView = findViewById(R.id.no_notifications);
        // Initial visibility comes from the "is_have_notifications" extra, which defaults to false
        // and shows the empty view until the first refresh decides.
        if (!getIntent().getBooleanExtra("is_have_notifications", false)) {
            notificationList.setVisibility(View.GONE);
            noNotificationsView.setVisibility(View.VISIBLE);
        } else {
            notificationList.setVisibility(View.VISIBLE);
            noNotificationsView.setVisibility(View.GONE);
        }
        displayNotifications = new ArrayList<NotificationItem>();
        normalNotifications = new ArrayList<NotificationItem>();
        notificationAdapter = new NotificationListAdapter(this, displayNotifications);
        notificationList.setAdapter(notificationAdapter);
    }

    // Loads the ad network at the given position of the priority list; failures move on to the next one.
    private void loadAdAt(int adIndex) {
        try {
            // Past the end of the list, for example index 2 with ["facebook","admob"], nothing
            // loads and both ad views keep their current state.
            if (adIndex >= adPriorityList.size()) {
		        return;
            }

            // The default is used only if get throws; the size check above already keeps the index
            // in range.
            String ad_network = "facebook";
            try {
                ad_network = adPriorityList.get(adIndex);
            } catch (Exception e) {
            }


			// Each branch starts a request only when its throttle window has passed. A skipped
			// branch does not advance the index, so the chain stops there. Example: a resume 30 s
			// after a Facebook load with ["facebook","admob"] skips Facebook (30000 < 600000) and
			// never tries AdMob.
			if ("admob_ecpm_floor".equalsIgnoreCase(ad_network)) {
				if (System.currentTimeMillis() - lastAdmobEcpmLoadTime > 120000) {
					// adType 1 selects the eCPM-floor ad unit, and showInstallAd/showContentAd
					// then always put it above any Facebook ad.
					loadAdmobAd(1);
					 lastAdmobEcpmLoadTime = System.currentTimeMillis();
				}
			} else if ("facebook".equalsIgnoreCase(ad_network)) {
                if (System.currentTimeMillis() - lastFbLoadTime > 600000) {
                    // The container and ad view must exist before loadFbAd, because onAdLoaded
                    // writes into them.
                    initFbContainer();
                    loadFbAd();
					// The timestamp records when the request starts, not when it succeeds, so a
					// failed Facebook load also blocks another try for ten minutes.
					lastFbLoadTime = System.currentTimeMillis();
                }
			} else if ("admob".equalsIgnoreCase(ad_network)) {
				if (System.currentTimeMillis() - lastAdmobLoadTime > 120000) {
					loadAdmobAd(0);
					 lastAdmobLoadTime = System.currentTimeMillis();
				}
			} else if ("adx".equalsIgnoreCase(ad_network)) {
				if (System.currentTimeMillis() - lastAdxLoadTime > 120000) {
					loadAdmobAd(2);
					 lastAdxLoadTime = System.currentTimeMillis();
				}
			} else if ("none".equalsIgnoreCase(ad_network)) {
				hideAdViews();
			} else {
				// Unrecognised network names are skipped by recursing with the next index.
				// Recursion depth is bounded by the list length, because the size check ends it.
				adFailCount++;
				loadAdAt(adFailCount);
			}
        } catch (Exception e) {
        }
    }

    /**
     * With adType 1, the AdMob frame is always shown and the Facebook container hidden. With
     * adType 0 or 2, the frame yields: it stays hidden whenever a Facebook ad is already visible.
     */
    private void showInstallAd(NativeAppInstallAd appInstallAd, int adType) {
        layoutNativeAdmob = (FrameLayout) findViewById(R.id.layout_native_admob);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
				.inflate(R.layout.layout_admob_install_charge_new, null);
        bindInstallAd(appInstallAd, adView);
        layoutNativeAdmob.removeAllViews();
        layoutNativeAdmob.addView(adView);
		if (adType == 1) {
			layoutNativeAdmob.setVisibility(View.VISIBLE);
			if (fbAdContainer != null) {
				fbAdContainer.setVisibility(View.GONE);
			}
		} else {
			if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
				layoutNativeAdmob.setVisibility(View.GONE);
			} else {
				layoutNativeAdmob.setVisibility(View.VISIBLE);
			}
		}
    }

    /**
     * The headline, body and call-to-action views are registered on the ad view before
     * setNativeAd, so the SDK tracks clicks on them. The video callback only calls the superclass.
     */
    private void bindInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = appInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_image);
        adView.setMediaView(mediaView);
        adView.setNativeAd(appInstallAd);
    }

    /**
     * Same visibility rules as showInstallAd, but with the content-ad layout.
     */
    private void showContentAd(NativeContentAd contentAd, int adType) {
        layoutNativeAdmob = (FrameLayout) findViewById(R.id.layout_native_admob);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
				.inflate(R.layout.layout_admob_content_charge_new, null);
        bindContentAd(contentAd, adView);
        layoutNativeAdmob.removeAllViews();
        layoutNativeAdmob.addView(adView);
		if (adType == 1) {
			layoutNativeAdmob.setVisibility(View.VISIBLE);
			if (fbAdContainer != null) {
				fbAdContainer.setVisibility(View.GONE);
			}
		} else {
			if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
				layoutNativeAdmob.setVisibility(View.GONE);
			} else {
				layoutNativeAdmob.setVisibility(View.VISIBLE);
			}
		}
    }

    /**
     * The headline and body are passed through String.valueOf and then Html.fromHtml, so markup in
     * them is rendered and a null becomes the text "null".
     */
    private void bindContentAd(NativeContentAd contentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));

        adView.setImageView(adView.findViewById(R.id.adcontent_image));

        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));

        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        List<com.google.android.gms.ads.formats.NativeAd.Image> mList = contentAd.getImages();
        // Only the first image is used; an empty list leaves the image view as it was inflated.
        if (mList.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(mList.get(0).getDrawable());
        }
        adView.setNativeAd(contentAd);
    }

    /**
     * Rebuilds the list only when the scanned list differs from the last snapshot, but updates the
     * list/empty-view visibility on every call. Any exception is swallowed and can leave the lists
     * partly rebuilt.
     */
    private void refreshNotifications() {
        try {
            boolean isChange = false;
            // With no previous items, a change means the service list is non-empty. Otherwise, a
            // size difference or any previous item missing from the service list counts as a
            // change.
            if (allNotifications != null && allNotifications.size() > 0) {
                if (NotificationMonitorService.scannedNotifications.size() != allNotifications.size()) {
                    isChange = true;
                } else {
                    for (int i = 0; i < allNotifications.size(); i++) {
                        if (!NotificationMonitorService.scannedNotifications.contains(allNotifications.get(i))) {
                            isChange = true;
                            break;
                        }
                    }
                }
            } else {
                if (NotificationMonitorService.scannedNotifications.size() > 0) {
                    isChange = true;
                } else {
                    isChange = false;
                }
            }
            if (isChange) {
                // A fresh snapshot list is used here, while the two adapter-facing lists are
                // cleared in place.
                allNotifications = new ArrayList<NotificationItem>();
                displayNotifications.clear();
                normalNotifications.clear();
                for (int i = 0; i < NotificationMonitorService.scannedNotifications.size(); i++) {
                    if (NotificationMonitorService.scannedNotifications.get(i) == null) continue;
                    NotificationItem item = convertNotification(NotificationMonitorService.scannedNotifications.get(i));
                    // Skips null packages and this app's own notifications unless they carry the
                    // quiet title or are clearable. For example, an own clearable notification
                    // with another title is kept as normal, while an own non-clearable one with
                    // another title is dropped.
                    if (item == null ||
                            item.getPackageName() == null ||
                            (item.getPackageName().equals("com.sytenia.powerclean2020") &&
                                    !getString(R.string.quiet_notifications_title).equals(item.getNotificationTitle()) &&
                                    !item.isClearable())) {
                        continue;
                    }
                    // Only this app's notification titled with quiet_notifications_title is
                    // flagged quiet; these go straight into the display list in scan order.
                    if (item.getPackageName().equals("com.sytenia.powerclean2020") &&
                            getString(R.string.quiet_notifications_title).equals(item.getNotificationTitle())) {
                        item.setIsQuietnotification(true);
                    }
                    allNotifications.add(item);
                    if (item.isQuietnotification()) {
                        displayNotifications.add(item);
                    } else {
                        normalNotifications.add(item);
                    }
                }
                // Sorts newest first: post times 5000 and 9000 give 9000 then 5000. Comparing
                // instead of subtracting avoids truncating a long difference to int.
                Collections.sort(normalNotifications, new Comparator<NotificationItem>() {
                    @Override
                    public int compare(NotificationItem lhs, NotificationItem rhs) {
                        if (lhs.getPostTime() > rhs.getPostTime()) {
                            return -1;
                        } else if (lhs.getPostTime() < rhs.getPostTime()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                // Quiet items therefore always come before every normal notification.
                displayNotifications.addAll(normalNotifications);
                notificationAdapter.notifyDataSetChanged();
            }
            if (displayNotifications.size() == 0) {
                notificationList.setVisibility(View.GONE);
                noNotificationsView.setVisibility(View.VISIBLE);
            } else {
                notificationList.setVisibility(View.VISIBLE);
                noNotificationsView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Refreshes on each completion broadcast, but not once the activity is finishing, so a closing
     * page does not rebuild its views.
     */
    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                refreshNotifications();
            }
        }
    }

    /**
     * adType 0 is plain AdMob, 1 the eCPM floor, and 2 AdX; each resolves its unit id through
     * AdIdProvider for the CHARGING_NOTIFICATION placement and userType. The loader accepts both
     * app-install and content formats, so either callback may deliver the ad.
     */
    private void loadAdmobAd(final int adType) {
        String admobAdMobId = AdIdProvider.getADID(getApplicationContext(),
                "YOUR_ADMOB_NATIVE_AD_UNIT_ID", "CHARGING_NOTIFICATION",
                "admob", userType);
		if (adType == 1) {
			admobAdMobId = AdIdProvider.getADID(getApplicationContext(),
					"YOUR_ADMOB_NATIVE_AD_UNIT_ID", "CHARGING_NOTIFICATION",
					"admob_ecpm_floor", userType);
		} else if (adType == 2) {
			admobAdMobId = AdIdProvider.getADID(getApplicationContext(),
					"YOUR_ADX_NATIVE_AD_UNIT_ID", "CHARGING_NOTIFICATION",
					"adx", userType);
		}
        AdLoader.Builder builder = new AdLoader.Builder(this, admobAdMobId);
        AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                // An ad that arrives after the activity starts finishing is dropped and not
                // counted as shown.
                if (appInstallAd != null && NewQuickChargingNotificationActivity.this != null && !NewQuickChargingNotificationActivity.this.isFinishing()) {
                    AdStatistics.getInstance().collectionAdShow();
                    showInstallAd(appInstallAd, adType);
                }
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                if (contentAd != null && NewQuickChargingNotificationActivity.this != null && !NewQuickChargingNotificationActivity.this.isFinishing()) {
                    AdStatistics.getInstance().collectionAdShow();
                    showContentAd(contentAd, adType);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (NewQuickChargingNotificationActivity.this != null && !NewQuickChargingNotificationActivity.this.isFinishing()) {
                    // This request's throttle timestamp is already set, so moving on tries the
                    // next network rather than retrying this one.
                    adFailCount++;
                    loadAdAt(adFailCount);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdStatistics.getInstance().collectionAdClick();
                try {
                    ApplicationEx.getInstance().updateLastUnlockTime(1);
                } catch (Exception e) {
                }
            }
        }).build();
        adLoader.loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    /**
     * Called only for internal launches, so userType and adPriorityList stay unset otherwise. The
     * priority list comes from AdSourceManager for CHARGING_NOTIFICATION.
     */
    private void loadAdPriorities() {
        if (NewQuickChargingNotificationActivity.this != null) {
            try {
                AdSourceManager adPriorityManager = AdSourceManager.initInstance(
                        getApplicationContext(),
                        (ApplicationEx) getApplication());
                adPriorityList = adPriorityManager.getPriorityList(getApplicationContext(), "CHARGING_NOTIFICATION");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On an exception or an empty result, falls back to trying Facebook first and then
            // AdMob.
            if (adPriorityList == null || adPriorityList.size() == 0) {
			    adPriorityList = new ArrayList<String>();
			    adPriorityList.add("facebook");
			    adPriorityList.add("admob");
            }
        }
        userType = UserTypeHelper.getCurrentUserType();
    }
    
    /**
     * Looks up the container and inflates a fresh ad view on every Facebook attempt. If this
     * throws, the previous views are kept.
     */
    private void initFbContainer() {
		try {
			fbAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			fbAdView = (LinearLayout) inflater
					.inflate(R.layout.facebook_charge_native_ads_new, null);
		} catch (Exception e) {
		}
	}

    /**
     * Each attempt replaces fbNativeAd, so a late onAdLoaded from an earlier request fails the
     * identity check and is ignored. If construction throws, no listener callback fires and the
     * chain does not advance.
     */
    private void loadFbAd() {
        try {
            fbNativeAd = new NativeAd(this, AdIdProvider.getADID(getApplicationContext(),
                    "YOUR_FACEBOOK_PLACEMENT_ID", "CHARGING_NOTIFICATION",
                    "facebook", userType));
            fbNativeAd.setAdListener(new FacebookAdListener());
            fbNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception exp) {
        }
    }

    public void updateAD() {
		restartAdLoading();
    }

	/**
	 * Starting from index 0 means each resume begins again at the highest-priority network,
	 * subject to the throttles.
	 */
	private void restartAdLoading() {
        adFailCount = 0;
        loadAdAt(adFailCount);
	}

    /**
     * Both containers are set lazily, so either may still be null here.
     */
    private void hideAdViews() {
        if (fbAdContainer != null) {
            fbAdContainer.setVisibility(View.GONE);
        }

        if (layoutNativeAdmob != null) {
            layoutNativeAdmob.setVisibility(View.GONE);
        }
    }

    class FacebookAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onError(Ad ad, AdError error) {
            try {
                if (NewQuickChargingNotificationActivity.this != null && !NewQuickChargingNotificationActivity.this.isFinishing()) {
                    adFailCount++;
                    loadAdAt(adFailCount);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                FlurryEventLogger.onEvent("CPM-QuickCharge-New-Notification-Loaded");
                // The identity check makes sure only the most recent request's ad is shown.
                if (fbNativeAd != null && fbNativeAd == ad && NewQuickChargingNotificationActivity.this != null &&
                        !NewQuickChargingNotificationActivity.this.isFinishing()) {
                    AdStatistics.getInstance().collectionAdShow();
                    // A Facebook ad takes the slot and always hides the AdMob frame.
                    fbAdContainer.setVisibility(View.VISIBLE);
                    if (layoutNativeAdmob != null) {
                        layoutNativeAdmob.setVisibility(View.GONE);
                    }
                    // Releases the earlier view registration before binding the ad to the freshly
                    // inflated view.
                    fbNativeAd.unregisterView();
                    inflateAd(fbNativeAd, fbAdView);
                    // Returning false lets the touch continue to the SDK's own click handling.
                    fbNativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                switch (v.getId()) {

                                }
                            }
                            return false;
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

		@Override
		public void onLoggingImpression(Ad arg0) {
		}

        @Override
        public void onAdClicked(Ad ad) {
            AdStatistics.getInstance().collectionAdClick();
            try {
                ApplicationEx.getInstance().updateLastUnlockTime(1);
            } catch (Exception e) {
            }
            FlurryEventLogger.onEvent("CPM-QuickCharge-New-Notification-CLicked");
            if (appEventsLogger != null) {
                appEventsLogger.logEvent("fb_ad_click");
            }
        }
    }

    /**
     * The media view is as wide as the screen minus 32 dp and keeps the cover's aspect ratio,
     * capped at a third of the screen height. Example: 1080 px width at density 3 gives 984 px; a
     * 1200×628 cover gives 984/1200×628 = 514.96, truncated to 514, under the cap of 1920/3 = 640.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout adImage = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int width = adCoverImage.getWidth();
        int height = adCoverImage.getHeight();
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int mediaViewWidth = metrics.widthPixels - DisplayUtils.dpToPx(this, 32);
        int maxHeight = metrics.heightPixels;
        int actualHeight = (int) ((double) mediaViewWidth / width * height);
        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(mediaViewWidth, Math.min(actualHeight, maxHeight / 3)));
        nativeAdMedia.setNativeAd(nativeAd);

        // Created once per activity and pinned as a 24×24 dp badge at the top-right of the image
        // frame.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    DisplayUtils.dpToPx(this, 24), DisplayUtils.dpToPx(this, 24));
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            adImage.addView(adChoicesView, layoutParams);
        }

        // Registers the ad for clicks, then swaps it into the container as its only child.
        nativeAd.registerViewForInteraction(adView);
        fbAdContainer.removeAllViews();
        fbAdContainer.addView(adView);
    }

    @Override
    public void onBackPressed() {
        // An external launch shows ChargingPageController's view 5 when no charging screen is
        // showing, then finishes. Other launches use normal back handling.
        if (getIntent().getIntExtra("from", -1) == ORIGIN_EXTERNAL) {
            if (!ChargingPageController.screenShowing) {
                ChargingPageController.getInstance(ApplicationEx.getInstance().getApplicationContext()).displayView(5);
            }
            finish();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sytenia.powerclean2020.ACTION_GET_NOTIFICATION_COMPLETE");
        // On Android 13 and later, the receiver is registered as not exported, so only this app or
        // the system can deliver the broadcast to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, intentFilter);
        }
        // The guard avoids registering twice with EventBus, which rejects a duplicate subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Read before initContent and used both here and in onResume to decide whether ads are
        // loaded.
        fromSource = getIntent().getIntExtra("from", -1);
        initContent();
        if (fromSource == ORIGIN_INTERNAL) {
            loadAdPriorities();
        }
    }


    @Override
    public void onDestroy() {
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus delivers ModelsEvent here on the main thread. It replaces the adapter's models
     * directly rather than going through refreshNotifications.
     */
    public void onEventMainThread(ModelsEvent event) {
        final int res = Build.VERSION.SDK_INT;
        // SDK level 10 and below is skipped; every later level updates the adapter.
        if (res > 10) {
            if (notificationAdapter != null) {
                notificationAdapter.setModels(event.notifications);
                notificationAdapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        FlurryEventLogger.logEvent("NewQuickChargePage_Notification", true);
        sendBroadcast(new Intent("com.sytenia.powerclean2020.ACTION_LIST_NOTIFICATION"));
        notificationAdapter.notifyDataSetChanged();
        if (fromSource == ORIGIN_INTERNAL) {
            updateAD();
        }
    }
}
