/*
 * Runs the result screen shown after a smart-lock boost, in one of two modes chosen by the intent.
 * In memory mode a rocket animation plays while a process scan runs over EventBus, background
 * processes are killed, and their memory is summed. In CPU mode a looping slide animation plays
 * until a timed step computes a temperature drop. In parallel, native ads are tried in the order
 * of a per-placement provider list, with adFailCount as the shared index that each failure
 * advances. Whichever path ends the animation starts the flicker, rotation and twinkle chain, and
 * that chain sets twinkleDone, which releases background waits that then post ADSHOW or
 * FORCE_FINISH to ResultHandler on the main thread.
 */
package com.sytenia.powerclean2020.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.lionmobiService;
import com.sytenia.powerclean2020.view.RocketView2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.shamanland.fonticon.FontIconDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.BatteryHelper;
import unnamed.FlurryEventLogger;
import unnamed.UserTypeHelper;
import unnamed.NotificationReporter;
import unnamed.AdStatistics;
import unnamed.FileSizeFormatter;
import unnamed.DisplayUtils;
import unnamed.TaskRunner;
import unnamed.AdIdProvider;
import unnamed.ThemeUtil;
import de.greenrobot.event.EventBus;
import unnamed.AdRequestFactory;
import unnamed.WarningMsgHelper;
import unnamed.AdSourceManager;
import unnamed.ProcessInfo;
import unnamed.ScreenOffEvent;
import unnamed.ContentHolder;
import unnamed.FlagHolder;
import unnamed.PkgNameHolder;
import unnamed.ClearStateEvent;
import unnamed.ProcessCleanEvent;
import unnamed.StartMemoryScanEvent;
import unnamed.ScanProgressEvent;

public class SmartLockCleanResultActivity extends BaseSmartLockShowActivity implements View.OnClickListener {

    /**
     * Created in initViews; every timed step and every step code below goes through it, so it must
     * exist before startBoost and any ad callback run.
     */
    private ResultHandler                resultHandler;
    private AppEventsLogger              fbLogger;
    /**
     * Set by the Google install and content callbacks and by the Facebook banner callback, but not
     * by the preloaded Facebook card; the rocket end listener and onBackPressed read it.
     */
    private boolean adLoaded               = false;
    private static final String HDID               = "YOUR_FACEBOOK_PLACEMENT_ID";
    private static final String ADMOB_HDID               = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    /**
     * From the "click" extra, default 1; 1 means CPU temperature in calcTempDrop and
     * updateTemperature, any other value means battery, and 1 and 2 pick the detecting label.
     */
    private int                          clickType;
    private TextView                     detectingText;
    /**
     * Wall-clock time at which the memory scan was started; ClearStateEvent measures from it to
     * keep the result hidden for at least scanDelay.
     */
    private long                         startTime;
    private RocketView2                  rocketView;
    private View                         scanLayout;
    /**
     * From the "result_mode" extra, default CPU_RESULT; any value other than MEMORY_RESULT or
     * CPU_RESULT hides both animation views and sets no placement.
     */
    private int                          resultMode;
    private AdChoicesView                cardChoicesView;
    private FrameLayout                  admobContainer;
    private RelativeLayout               fbBannerLayout;
    private NativeAd                     fbBannerAd;
    private LinearLayout                 fbCardContainer;
    private LinearLayout                 fbCardLayout;
    private NativeAd                     fbCardAd;
    private AdChoicesView                bannerChoicesView;
    /**
     * Holds the Facebook banner; when it is visible, a later Google ad of type 0 or 2 is kept
     * hidden in favour of it.
     */
    private FrameLayout                  nativeAdContainer;
    /**
     * Drop in the user's display unit, so in Fahrenheit mode it is already converted before
     * updateResultText appends the unit sign.
     */
    private int                          temperatureDrop;
    private TranslateAnimation           slideUpAnim;
    private TranslateAnimation           slideDownAnim;
    private View                         layoutUp;
    private View                         layoutDown;
    private ActivityManager              activityManager;
    /**
     * Sum of getProcess_Mem over every process killed in onEventMainThread(ProcessCleanEvent);
     * FileSizeFormatter turns it into text.
     */
    private long                         cleanedBytes;
    /**
     * From the "from" extra, default 0: 0 and 1 end the CPU scan through a posted FlagHolder,
     * other values send CPU_RESULT directly, and 2 also skips the temperature step and shows the
     * "good" text.
     */
    private int                          fromType;
    // The end of the CPU scan (the ContentHolder that answers FlagHolder), so it runs the CPU_RESULT step.
    private static final int             CLEAN_DONE           = 0x5b;
    /**
     * MEMORY_RESULT and CPU_RESULT serve both as resultMode values and as handler message codes,
     * so the intent's mode value and the step codes must stay equal.
     */
    private static final int             MEMORY_RESULT        = 0x5a;
    private static final int             CPU_RESULT           = 0x5b;
    // memory was boosted a short time ago, so only the zero result is shown
    private static final int             RECENTLY_CLEANED     = 0x5c;
    /**
     * Handler codes for the ad phase; they must stay distinct from the 0x5a to 0x5c step codes
     * because one switch handles them all.
     */
    private static final int             ADSHOW = 0x1;
    private static final int             ADERROR = 0x6;
    private static final int 			FORCE_FINISH = 0x05;
    /**
     * Set by the CPU_RESULT step; the slide-up animation checks it at the end of each cycle to
     * decide whether to loop again.
     */
    private boolean                      scanDone;
    private AQuery                    views;
    private View                         flickerView;
    private View                         layoutDone;
    private View                         twinkleView;
    private View                         rotationView;
    /**
     * True from startRocketAnimation until the MEMORY_RESULT step; while it is true, ad callbacks
     * leave showAdCard to the rocket end listener. CPU mode never sets it, so ads there show as
     * soon as they load.
     */
    private boolean                      rocketRunning;
    private View                         adScrollView;
    private View                         shareView;
    private Timer                        timer;
    private View                         resultView;
    private View                         mainLayout;
    /**
     * Minimum time in milliseconds that a scan is shown, used by scheduleFinish, onEventAsync and
     * ClearStateEvent.
     */
    private final       long scanDelay = 3000;
    /**
     * Ordered provider names such as "facebook", "admob", "adx", "admob_ecpm_floor" or "none";
     * adFailCount is the index of the provider being tried.
     */
    private List<String> priorityList;
    private int adFailCount;
    private String userType;
    private String placementName;
    /**
     * Set when ClearStateEvent arrives, so the 10 s rocket fallback does nothing once real data
     * has come in.
     */
    private boolean                      dataReady            = false;
    /**
     * Starting translationY of the ad card: screen height minus DisplayUtils.dpToPx(this, 316),
     * set in showAdCard and read by animateResultIn.
     */
    private float                        cardOffsetY          = 0;
    /**
     * Written on the main thread when the twinkle animation ends and polled by TaskRunner threads,
     * so it is volatile to make the write visible to them.
     */
    private volatile boolean             twinkleDone          = false;

    /**
     * Logs a page-shown event for the current mode; onResume calls it, so it fires again each time
     * the screen comes back to the foreground, and logging failures are swallowed.
     */
    private void reportPageShown() {
        try {
            if (resultMode == CPU_RESULT) {
                FlurryEventLogger.logEvent("CPUBoost结果页-展示", "CPUBoost ResultPage", "referrer", "smart lock");
            } else if (resultMode == MEMORY_RESULT) {
                FlurryEventLogger.logEvent("MemoryBoost结果页-展示", "MemoryBoost ResultPage", "referrer", "smart lock");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the boost flow. Memory mode is throttled through a stored timestamp: if the last
     * smart-lock memory boost was more than 300000 ms ago the rocket starts after 400 ms;
     * otherwise RECENTLY_CLEANED shows a zero result at once. For example, a boost 180000 ms ago
     * gives 180000 ≤ 300000, so the zero result is shown. CPU mode has no throttle.
     */
    private void startBoost() {
        if (resultMode == MEMORY_RESULT) {
            long t = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("lasttime_mem_boost_of_smartlock", 0);
            if (System.currentTimeMillis() - t > 5 * 60 * 1000) {
                resultHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRocketAnimation();
                        recordStartTime();
                    }
                }, 400);
                // The time is stored as soon as the rocket is scheduled, so a second launch within
                // five minutes shows the zero result even if the first run was cut short.
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("lasttime_mem_boost_of_smartlock", System.currentTimeMillis()).apply();
            } else {
                resultHandler.sendEmptyMessage(RECENTLY_CLEANED);
            }
        } else if (resultMode == CPU_RESULT) {
            // After 400 ms the scan animation starts and scheduleFinish arms the step that ends
            // the scan; both run together, so the animation loops until that step sets scanDone.
            resultHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showScanAnimation();
                    scheduleFinish();
                }
            }, 400);
        }
    }

    /**
     * Requests a visible Google native ad. resultType 0 looks up the id with source "admob", 1
     * also uses "admob" and is the "admob_ecpm_floor" entry, and 2 re-resolves the id with source
     * "adx". If AdIdProvider returns null, nothing is requested and adFailCount does not move.
     */
    private void loadNativeAd(final int resultType) {
        String id = AdIdProvider.getADID(getApplicationContext(), ADMOB_HDID, placementName, "admob", userType);
        if (resultType == 2) {
            id = AdIdProvider.getADID(getApplicationContext(), ADMOB_HDID, placementName, "adx", userType);
        }
        if (null != id) {
            AdLoader.Builder builder = new AdLoader.Builder(this, id);
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            // The install and content callbacks do the same work for the two formats: count a
            // show, set adLoaded, put the ad in its container, and show the card at once unless
            // the rocket is still running.
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    if (null != appInstallAd) {
                        AdStatistics.getInstance().collectionAdShow();
                        adLoaded = true;
                        showAdmobInstallAd(appInstallAd, resultType);
                        if (!rocketRunning) {
                            showAdCard();
                        }
                    }
                }
            });
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    if (null != contentAd) {
                        AdStatistics.getInstance().collectionAdShow();
                        adLoaded = true;
                        showAdmobContentAd(contentAd, resultType);
                        if (!rocketRunning) {
                            showAdCard();
                        }
                    }
                }
            });
            // A failed load advances adFailCount and tries the next provider in visible mode;
            // opening the ad counts a click and closes this screen.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adFailCount++;
                    tryAdProvider(adFailCount, false);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdStatistics.getInstance().collectionAdClick();
                    finish();
                }
            };

            builder.withAdListener(adListener).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
        }
    }

    /**
     * Dispatches priorityList[failCount]. With preload false the ad goes on screen: Google ads
     * through loadNativeAd, Facebook as the banner. With preload true, Google ads use preloadAd,
     * whose callbacks ignore the result, and Facebook becomes the card. Unknown names are skipped
     * by recursion. Example with [facebook, admob]: a Facebook error makes the index 1 and tries
     * admob; an admob failure makes it 2, which is ≥ 2, so finishAdPhase(false) runs. All
     * exceptions, including a null priorityList, are swallowed.
     */
    private void tryAdProvider(int failCount, boolean preload) {
        try {
            if (failCount >= priorityList.size()) {
                if (!preload) {
                    finishAdPhase(false);
                }
            } else {
                String provider = "facebook";
                try {
                    provider = priorityList.get(failCount);
                } catch (Exception eo) {

                }
                // Matching ignores case; the same adFailCount field is advanced by both visible
                // and preload failures, so the two chains share one position in the list.
                if ("admob_ecpm_floor".equalsIgnoreCase(provider)) {
                    if (preload) preloadAd(1);
                    else loadNativeAd(1);
                } else if ("facebook".equalsIgnoreCase(provider)) {
                    if (preload) {
                        initFbCard();
                        loadFbCard();
                    } else {
                        initFbBanner();
                        loadFbBanner();
                    }
                } else if ("admob".equalsIgnoreCase(provider)) {
                    if (preload) preloadAd(0);
                    else loadNativeAd(0);
                } else if ("adx".equalsIgnoreCase(provider)) {
                    if (preload) preloadAd(2);
                    else loadNativeAd(2);
                } else if ("none".equalsIgnoreCase(provider)) {
                    // "none" ends the visible chain like an exhausted list, but passes true so
                    // finishAdPhase starts a preload pass from the current index.
                    if (!preload) finishAdPhase(true);
                } else {
                    adFailCount++;
                    tryAdProvider(adFailCount, preload);
                }
            }
        } catch (Exception ep) {
        }
    }

    /**
     * Sweeps flickerView from 0 to endY and back, since REVERSE mode with repeat count times plays
     * the return leg. endY is minus layoutDone's height minus flickerView's height: with a 600 px
     * layoutDone and a 40 px flicker it is -640, and with (500, 1) the sweep takes 1000 ms. The
     * views must already be laid out, otherwise the heights are 0. When it ends, the result text
     * is revealed and animateRotation continues the chain that sets twinkleDone.
     */
    private void startFlicker(long speed, int times) {
        int currentY = flickerView.getHeight();
        int endY = layoutDone.getTop() - layoutDone.getBottom() - currentY;
        ValueAnimator flickAni = ValueAnimator.ofInt(0, endY);
        flickAni.setDuration(speed);
        flickAni.setRepeatCount(times);
        flickAni.setRepeatMode(ValueAnimator.REVERSE);
        flickAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                flickerView.setTranslationY(value);
            }
        });
        flickAni.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                flickerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                views.id(R.id.current_description).visibility(View.VISIBLE);
                views.id(R.id.current_clean_size).visibility(View.VISIBLE);
                animateRotation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        flickAni.start();
    }

    /**
     * Binds a Facebook ad into the card layout. The media width is the screen width minus
     * DisplayUtils.dpToPx(this, 32), and the height follows the cover image's aspect ratio but is
     * capped at a third of the screen height. Example: width 984 px and a 1200x628 cover give
     * ratio 0.82 and height 514; on a 1920 px tall screen the cap is 640, so 514 is kept.
     */
    private void fillFbAdView(NativeAd ad, View adView) {
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout choicesLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdBody.setText(ad.getAdBody());

        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeAdIcon);

        NativeAd.Image image = ad.getAdCoverImage();
        int cardWidth = image.getWidth();
        int cardHeight = image.getHeight();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        int mediaWidth = w - DisplayUtils.dpToPx(this, 32);
        double ratio = ((double) mediaWidth) / ((double) cardWidth);
        int mediaHeight = (int) (cardHeight * ratio);
        mediaHeight = Math.min(mediaHeight, h / 3);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                mediaWidth, mediaHeight);
        nativeAdMedia.setLayoutParams(layoutParams);
        nativeAdMedia.setNativeAd(ad);

        // Registers the ad view for click tracking before it is attached; the ad-choices icon is a
        // 24 by 24 view added only once, because cardChoicesView is reused across calls.
        ad.registerViewForInteraction(adView);
        if (cardChoicesView == null) {
            cardChoicesView = new AdChoicesView(this, ad, true);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                    DisplayUtils.dpToPx(24, this.getResources()),
                    DisplayUtils.dpToPx(24, this.getResources()));
            layoutParams2.gravity = Gravity.RIGHT | Gravity.TOP;
            choicesLayout.addView(cardChoicesView, layoutParams2);
        }

        // Clearing the container first means a reloaded card replaces the previous one instead of
        // stacking under it.
        fbCardContainer.removeAllViews();
        fbCardContainer.addView(adView);
    }

    /**
     * Inflates the Google install layout, fills it and replaces the container's contents. Type 1
     * always shows this ad and hides the Facebook banner container; types 0 and 2 stay hidden
     * while a Facebook banner is visible.
     */
    private void showAdmobInstallAd(NativeAppInstallAd appInstallAd, int resultType) {
        admobContainer = (FrameLayout) findViewById(R.id.layout_native_admob);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.layout_admob_result_install, null);
        populateInstallView(appInstallAd, adView);
        admobContainer.removeAllViews();
        admobContainer.addView(adView);
        if (resultType == 1) {
            admobContainer.setVisibility(View.VISIBLE);
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
            }
        } else {
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                admobContainer.setVisibility(View.GONE);
            } else {
                admobContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     */
    private void populateInstallView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

        // The video callback only calls the base onVideoEnd, so video end has no effect on this
        // screen.
        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }

        });
        // Some assets are guaranteed to be in every NativeAppInstallAd.
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        // The asset views are bound before setNativeAd at the end, so the SDK knows which views
        // belong to the ad when it registers them.
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        // Called last, after every asset view is bound and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same flow as showAdmobInstallAd for the content format, with the same visibility rule
     * against a visible Facebook banner.
     */
    private void showAdmobContentAd(NativeContentAd contentAd, int resultType) {
        admobContainer = (FrameLayout) findViewById(R.id.layout_native_admob);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.layout_admob_result_content, null);
        populateContentView(contentAd, adView);
        admobContainer.removeAllViews();
        admobContainer.addView(adView);
        if (resultType == 1) {
            admobContainer.setVisibility(View.VISIBLE);
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
            }
        } else {
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                admobContainer.setVisibility(View.GONE);
            } else {
                admobContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills a Google content ad view; the headline and body go through Html.fromHtml, so markup in
     * them is rendered instead of shown as text.
     */
    private void populateContentView(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        // Some assets are guaranteed to be in every NativeContentAd.
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Some aren't guaranteed, however, and should be checked.
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is used, and with an empty list the layout's own image stays in
        // place.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo is optional, so it is hidden when absent to leave no empty slot.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Loads the provider order for the placement from AdSourceManager; an exception, a null result
     * or an empty list all fall back to [facebook, admob]. It also caches userType for the id
     * lookups, so it must run before startAdLoading.
     */
    private void loadPriorityList(String placement) {
        try {
            AdSourceManager priorityManager = AdSourceManager.initInstance(getApplicationContext(), (ApplicationEx) getApplication());
            priorityList = priorityManager.getPriorityList(getApplicationContext(), placement);
        } catch (Exception e) {
        }
        if (null == priorityList || 0 == priorityList.size()) {
            priorityList = new ArrayList<>();
            priorityList.add("facebook");
            priorityList.add("admob");
        }
        userType = UserTypeHelper.getCurrentUserType();
    }

    /**
     * Ends the visible ad phase: optionally starts a preload pass from the current index, hides
     * the scan layout, then a TaskRunner thread polls twinkleDone every 20 ms and posts
     * FORCE_FINISH, which hides resultView and the ad scroll view. The loop also stops when the
     * activity is finishing, and the handler drops the message in that case.
     */
    private void finishAdPhase(boolean needLoadAd) {
        if (needLoadAd) {
            tryAdProvider(adFailCount, true);
        }
        scanLayout.setVisibility(View.GONE);
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                while (!twinkleDone && !isFinishing()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Message.obtain reuses a pooled message; the handler code is the only field the
                // handler reads.
                Message msg = Message.obtain();
                msg.what = FORCE_FINISH;
                resultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Arms the step that ends the CPU scan. fromType 0 posts FlagHolder(1) on a Timer thread,
     * after scanDelay when isRecentNotification holds and at once otherwise. fromType 1 posts
     * FlagHolder(2) after scanDelay. Any other value sends CPU_RESULT to the handler after
     * scanDelay. The Timer is cancelled in onDestroy so nothing is posted after the screen closes.
     */
    private void scheduleFinish() {
        int fromWarning = getIntent().getIntExtra("fromWarning", 0);
        if (fromType == 0) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new FlagHolder(1));
                }
            };
            if (isRecentNotification()) {
                timer.schedule(task, scanDelay);
            } else {
                timer.schedule(task, 0);
            }
        } else if (fromType == 1) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new FlagHolder(2));
                }
            };
            timer.schedule(task, scanDelay);
        } else {
            resultHandler.sendEmptyMessageDelayed(CPU_RESULT, scanDelay);
        }

        // A launch from a warning notification reports the click with code 2 or 5, depending on
        // the extra's value, and cancels the pending warning; other values report nothing.
        if (fromWarning == 1) {
            NotificationReporter.postClickNotify(SmartLockCleanResultActivity.this, 2);
            WarningMsgHelper.cancelWarningMsgCommit();
        } else if (fromWarning == 2) {
            NotificationReporter.postClickNotify(SmartLockCleanResultActivity.this, 5);
            WarningMsgHelper.cancelWarningMsgCommit();
        }

        // Runs on every CPU scan, since scheduleFinish is only called from the CPU branch of
        // startBoost.
        saveCpuBoostTime();

    }

    /**
     * Loads a Google native ad without showing it: both load callbacks are empty, so a success
     * only warms the SDK. Type 2 resolves its id with a separate constant under the "adx" source.
     * Failures keep walking the list in preload mode, and opening the ad closes this screen.
     */
    private void preloadAd(final int resultType) {
        String id = AdIdProvider.getADID(this.getApplicationContext(), ADMOB_HDID, placementName, "admob", userType);
        if (resultType == 2) {
            id = AdIdProvider.getADID(this.getApplicationContext(), "YOUR_ADX_NATIVE_AD_UNIT_ID", placementName, "adx", userType);
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, id);
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adFailCount++;
                tryAdProvider(adFailCount, true);
            }

            @Override
            public void onAdOpened() {
                SmartLockCleanResultActivity.this.finish();
                super.onAdOpened();
            }
        };
        builder.withAdListener(adListener).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    /**
     * Converts calcTempDrop's Celsius drop into the display unit. For Fahrenheit it subtracts the
     * converted temperatures instead of scaling the drop: with the standard formula, 45 °C is 113
     * °F and 41 °C is 105.8 °F, so a 4 °C drop becomes about 7 °F, subject to how BatteryHelper
     * rounds. CPU clicks update the monitor with tag 2 and battery clicks with tag 3.
     */
    private void updateTemperature(int clickType) {
        int drop = calcTempDrop(clickType);
        if (clickType == 1) {
            if (!ApplicationEx.getInstance().isCelsius()) {
                temperatureDrop = BatteryHelper.temperatureConvert2Fahrenheit(ApplicationEx.cpuTemperature)
                        - BatteryHelper.temperatureConvert2Fahrenheit(ApplicationEx.cpuTemperature - drop);
            } else {
                temperatureDrop = drop;
            }

            // The monitor is a static on lionmobiService and is skipped when it is null.
            if (lionmobiService.tempMonitor != null) {
                lionmobiService.tempMonitor.setGlobal_temp(ApplicationEx.cpuTemperature, 2, drop);
            }

        } else {
            if (!ApplicationEx.getInstance().isCelsius()) {
                temperatureDrop = BatteryHelper.temperatureConvert2Fahrenheit(ApplicationEx.batteryTemperature)
                        - BatteryHelper.temperatureConvert2Fahrenheit(ApplicationEx.batteryTemperature - drop);
            } else {
                temperatureDrop = drop;
            }

            if (lionmobiService.tempMonitor != null) {
                lionmobiService.tempMonitor.setGlobal_temp(ApplicationEx.batteryTemperature, 3, drop);
            }
        }
    }

    /**
     * Decides whether the FlagHolder for fromType 0 waits scanDelay. Only intents carrying either
     * notification extra are checked: fromNotifyShowTime is compared in seconds against now /
     * 1000, and an age of 7200 s or more counts as stale. A missing time defaults to 0, which is
     * stale. A notification shown 3600 s ago gives true; 8000 s gives false.
     */
    private boolean isRecentNotification() {
        if (getIntent().hasExtra("fromCPUNotify") || getIntent().hasExtra("fromTemperatureNotify")) {
            long notifyTime = getIntent().getLongExtra("fromNotifyShowTime", 0);
            long nowT = System.currentTimeMillis() / 1000;
            if (nowT - notifyTime >= 7200) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * For CPU clicks it reads the current system temperature and uses the real difference when the
     * stored cpuTemperature is at least 3 above it. For example, 48 stored and 43 now gives 5,
     * while 44 and 43 falls back to a random value. Battery clicks always use randomTempDrop.
     */
    private int calcTempDrop(int clickType) {
        int tempDrop;
        if (clickType == 1) {
            int currentTemp = BatteryHelper.getTempBySys(getApplicationContext());
            if (ApplicationEx.cpuTemperature - currentTemp >= 3) {
                tempDrop = ApplicationEx.cpuTemperature - currentTemp;
            } else {
                tempDrop = randomTempDrop();
            }
        } else {
            tempDrop = randomTempDrop();
        }
        return tempDrop;
    }

    /**
     * Posts StartMemoryScanEvent after stamping startTime, so ClearStateEvent always measures from
     * a time set before the scan could answer.
     */
    private void recordStartTime() {
        startTime = System.currentTimeMillis();
        EventBus.getDefault().post(new StartMemoryScanEvent());
    }

    /**
     * CPU mode entry: it swaps the rocket for the scan layout, then builds fresh slide animations
     * before playing them, since clearSlideAnimations drops them when a scan ends.
     */
    private void showScanAnimation() {
        scanLayout.setVisibility(View.VISIBLE);
        rocketView.setVisibility(View.GONE);
        initSlideAnimations();
        playSlideIn();
    }

    /**
     * Starts the first leg; the two animations' listeners keep alternating from there.
     */
    private void playSlideIn() {
        scanLayout.setVisibility(View.VISIBLE);
        layoutUp.startAnimation(slideDownAnim);
    }

    /**
     * Memory mode entry. Setting rocketRunning first makes ads that load during the flight wait.
     * The end listener hides the rocket, shows the ad card if one has loaded, and 400 ms later
     * starts the flicker chain that leads to twinkleDone. The run is ended by rocketOut, either
     * from the MEMORY_RESULT step or from the fallback below.
     */
    private void startRocketAnimation() {
        rocketRunning = true;
        scanLayout.setVisibility(View.GONE);
        rocketView.setVisibility(View.VISIBLE);
        rocketView.setAnimationListener(new RocketView2.RocketAnimationListener() {
            @Override
            public void AnimationEnd() {
                // rocketView is null after onDestroy, so the listener checks it before hiding it.
                if (rocketView != null) {
                    rocketView.setVisibility(View.GONE);
                }
                try {
                    if (adLoaded) {
                        showAdCard();
                    }
                } catch (Exception e) {
                }
                resultHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFlicker(500, 1);
                    }
                }, 400);
            }
        });
        rocketView.startBackgroundAnimation();
        rocketView.rocketIn();
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fallback on the main thread. If no ClearStateEvent has arrived after 10 s, the
                // rocket is sent out anyway so the screen does not wait forever.
                if (!isFinishing() && !dataReady && rocketView != null) {
                    rocketView.rocketOut();
                }
            }
        }, 10000);
    }

    /**
     * Builds two 1000 ms linear slides measured against the parent's height: slideDownAnim moves
     * layoutUp from -0.5 to 1.0, and slideUpAnim moves layoutDown from 0.5 to -1.0. Each one's end
     * listener starts the other, so a full cycle takes 2000 ms. With CPU_RESULT sent 3000 ms after
     * the loop starts, the cycle ending at 2000 ms loops again and the one ending at 4000 ms sees
     * scanDone and stops.
     */
    private void initSlideAnimations() {
        layoutUp = findViewById(R.id.layout);
        layoutDown = findViewById(R.id.layout1);
        layoutUp.setVisibility(View.VISIBLE);
        layoutDown.setVisibility(View.GONE);

        slideDownAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.5f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
        slideDownAnim.setDuration(1000);
        slideDownAnim.setRepeatCount(0);
        slideDownAnim.setInterpolator(new LinearInterpolator());
        slideUpAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.5f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
        slideUpAnim.setDuration(1000);
        slideUpAnim.setRepeatCount(0);
        slideUpAnim.setInterpolator(new LinearInterpolator());
        slideDownAnim.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The two layouts are swapped at each leg so that only the view being animated is
                // visible.
                layoutDown.setVisibility(View.VISIBLE);
                layoutUp.setVisibility(View.GONE);
                layoutDown.startAnimation(slideUpAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slideUpAnim.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // scanDone is only read when a cycle ends, so the scan always finishes its current
                // up leg before the result appears.
                if (!scanDone) {
                    layoutUp.setVisibility(View.VISIBLE);
                    layoutDown.setVisibility(View.GONE);
                    layoutUp.startAnimation(slideDownAnim);
                } else {
                    clearSlideAnimations();
                    scanLayout.setVisibility(View.GONE);
                    resultHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startFlicker(500, 1);
                        }
                    }, 400);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Drops both animations once the loop has stopped; playSlideIn needs initSlideAnimations to
     * run again first.
     */
    private void clearSlideAnimations() {
        slideDownAnim = null;
        slideUpAnim = null;
    }

    private void saveCpuBoostTime() {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("last_cpu_boost_time", System.currentTimeMillis()).apply();
    }

    /**
     * Resets the shared index and starts the visible chain at the first provider; it runs last in
     * onCreate, after setPlacement has loaded the list.
     */
    private void startAdLoading() {
        adFailCount = 0;
        tryAdProvider(adFailCount, false);
    }

    /**
     * Must run first in onCreate's setup, because it creates resultHandler and looks up the views
     * that every later step uses. It relies on resultMode being already set to choose which
     * animation view starts visible, and it reads the "from" and "click" extras.
     */
    private void initViews() {
        views = new AQuery(this);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        flickerView = findViewById(R.id.flicker_view);
        layoutDone = findViewById(R.id.layout_done);
        twinkleView = findViewById(R.id.twinkle_view);
        rotationView = findViewById(R.id.rotation_view);
        adScrollView = findViewById(R.id.adScrollView);
        shareView = findViewById(R.id.layout_result_share);
        resultView = findViewById(R.id.result_view);
        mainLayout = findViewById(R.id.layout_main_layout);
        resultHandler = new ResultHandler(this);
        rocketView = (RocketView2) findViewById(R.id.rocket_view);
        scanLayout = findViewById(R.id.layout_scan);
        detectingText = (TextView) findViewById(R.id.txt_detecting);
        ImageView cpuImg = (ImageView) super.findViewById(R.id.img_cpu);
        // The CPU icon is a font icon tinted with the theme colour.
        FontIconDrawable cpuIcon = FontIconDrawable.inflate(this, R.xml.font_icon21);
        cpuIcon.setTextColor(ThemeUtil.getThemColor());
        cpuImg.setImageDrawable(cpuIcon);
        if (resultMode == CPU_RESULT) {
            scanLayout.setVisibility(View.VISIBLE);
            rocketView.setVisibility(View.GONE);
        } else if (resultMode == MEMORY_RESULT) {
            scanLayout.setVisibility(View.GONE);
            rocketView.setVisibility(View.VISIBLE);
        } else {
            rocketView.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
        }
        fromType = getIntent().getIntExtra("from", 0);
        clickType = getIntent().getIntExtra("click", 1);
        // Click types other than 1 and 2 keep the layout's default detecting text.
        if (clickType == 1) {
            detectingText.setText(getResources().getString(R.string.detecting_cpu));
        } else if (clickType == 2) {
            detectingText.setText(getResources().getString(R.string.detecting_battery));
        }
        setBackIcon();
    }

    private void setBackIcon() {
        views.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40));
    }

    /**
     * Sets the header title for the two known modes and wires the return button to onClick.
     */
    private void setHeaderTitle() {
        switch (resultMode) {
            case MEMORY_RESULT:
                views.id(R.id.txtTitle).text(getResources().getString(R.string.bt_main_RamBoost));
                break;
            case CPU_RESULT:
                views.id(R.id.txtTitle).text(getResources().getString(R.string.device_cooler));
                break;
            default:
                break;
        }
        views.id(R.id.imgReturn).clicked(this);
    }

    /**
     * placementName feeds every AdIdProvider lookup and the provider list. For any other mode
     * neither is set, priorityList stays null, and tryAdProvider ends in its own catch without
     * requesting an ad.
     */
    private void setPlacement() {
        if (resultMode == CPU_RESULT) {
            placementName = "SMARTLOCK_CPU_RESULT";
            loadPriorityList("SMARTLOCK_CPU_RESULT");
        } else if (resultMode == MEMORY_RESULT) {
            placementName = "SMARTLOCK_MEMORY_RESULT";
            loadPriorityList("SMARTLOCK_MEMORY_RESULT");
        }
    }

    /**
     * Turns rotationView from 0 to 45 degrees over 500 ms with an overshoot of tension 5, fading
     * it in as rotation / 45; for example, 30 degrees gives alpha 0.67. When it ends, twinkleView
     * scales 0 to 1 and back to 0 over 1000 ms while it spins, and the end of that sets
     * twinkleDone, which releases the waits in showAdCard and finishAdPhase.
     */
    private void animateRotation() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 45);
        animator.setDuration(500);
        animator.setInterpolator(new OvershootInterpolator(5));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int rotation = (int) animation.getAnimatedValue();
                rotationView.setRotation(rotation);
                float alpha = (float) rotation / 45;
                rotationView.setAlpha(alpha);
            }
        });
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rotationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                twinkleView.setVisibility(View.VISIBLE);
                ValueAnimator bigSmallAni = ValueAnimator.ofFloat(0, 1.0f, 0);
                bigSmallAni.setDuration(1000);
                bigSmallAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        twinkleView.setScaleX(value);
                        twinkleView.setScaleY(value);
                    }
                });
                bigSmallAni.addListener(new ValueAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Animation ani = AnimationUtils.loadAnimation(SmartLockCleanResultActivity.this, R.anim.rotate_anim2);
                        twinkleView.startAnimation(ani);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        twinkleView.setVisibility(View.GONE);
                        // twinkleDone is set only here, so every path that shows a result has to
                        // reach startFlicker for the ad card or the forced finish to happen.
                        twinkleDone = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                bigSmallAni.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Prepares the ad card. The share view is collapsed to scale 0 at once (animateShareIn grows
     * it back) and hidden, and the ad scroll view is pinned at cardOffsetY. For example, a 1920 px
     * screen with 316 dp equal to 948 px gives 972. A TaskRunner thread then waits for twinkleDone
     * and posts ADSHOW, so the card never slides in before the result animation is over.
     */
    private void showAdCard() {
        ViewPropertyAnimator shareAni = shareView.animate();
        // Clearing the listener stops a listener from an earlier animation on the share view from
        // firing during this zero-length collapse.
        shareAni.setListener(null);
        shareAni.scaleX(0).scaleY(0).setStartDelay(0).setDuration(0).start();
        shareView.setVisibility(View.GONE);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int w = metrics.widthPixels;
        cardOffsetY = DisplayUtils.dpToPx(this, 316);
        cardOffsetY = metrics.heightPixels - cardOffsetY;
        adScrollView.animate().translationY(cardOffsetY).setDuration(0).start();
        adScrollView.setVisibility(View.VISIBLE);

        // wait for the twinkle animation before sliding the ad card in
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                while (!twinkleDone && !isFinishing()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = new Message();
                msg.what = ADSHOW;
                resultHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Slides the ad card from resultView's bottom minus cardOffsetY up to resultView's top over
     * 800 ms after a 100 ms delay, hiding resultView as it starts. For example, top 200, bottom
     * 1000 and offset 972 animate translationY from 28 to 200. Since showAdCard left the share
     * view gone, the end normally goes on to animateShareIn.
     */
    private void animateResultIn() {
        ValueAnimator animator = ValueAnimator.ofInt(resultView.getBottom() - (int) cardOffsetY, resultView.getTop());
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Visibility is set again on every frame, so the card shows even if FORCE_FINISH
                // hid it earlier.
                adScrollView.setVisibility(View.VISIBLE);
                int value = (int) animation.getAnimatedValue();
                adScrollView.animate().translationY(value).setDuration(0).start();
            }
        });
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                resultView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (shareView.getVisibility() != View.VISIBLE) {
                    animateShareIn();
                } else {
                    shareView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setStartDelay(100);
        animator.start();
    }

    /**
     * Moves mainLayout's translationY from minus DisplayUtils.dpToPx(this, 88) to 0 over 800 ms
     * after a 100 ms delay, making the share view visible as it starts. Once it ends, the share
     * view scales from the 0 set in showAdCard up to 1 over 1000 ms.
     */
    private void animateShareIn() {
        ValueAnimator animator = ValueAnimator.ofInt(0 - DisplayUtils.dpToPx(this, 88), 0);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                mainLayout.animate().translationY(value).setDuration(0).start();
            }
        });
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                shareView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener set here does nothing, but it replaces any listener left on the
                // share view's animator.
                shareView.animate().scaleX(1).scaleY(1).setDuration(1000).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setStartDelay(100);
        animator.start();
    }

    /**
     * Callbacks for the visible Facebook banner. The identity check drops callbacks from an older
     * NativeAd after loadFbBanner has replaced fbBannerAd, and nothing is shown once the screen is
     * finishing. An error advances the visible chain.
     */
    class FbBannerListener implements com.facebook.ads.AdListener {
        @Override
        public void onAdLoaded(Ad ad) {
            if (null != fbBannerAd && fbBannerAd == ad) {
                if (null != nativeAdContainer && !isFinishing()) {
                    AdStatistics.getInstance().collectionAdShow();
                    adLoaded = true;
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    // The ad is unregistered from any previous view before inflateAd registers it
                    // again.
                    fbBannerAd.unregisterView();
                    try {
                        inflateAd(fbBannerAd, fbBannerLayout);
                    } catch (Exception e) {
                    }
                    if (!rocketRunning) {
                        showAdCard();
                    }
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Each click is counted in AdStatistics and, when the events logger exists, logged as
            // "fb_ad_click".
            AdStatistics.getInstance().collectionAdClick();
            if (fbLogger != null) {
                fbLogger.logEvent("fb_ad_click");
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError error) {
            adFailCount++;
            tryAdProvider(adFailCount, false);
        }
    }

    /**
     * Binds a Facebook ad into the banner layout, using the same sizing as fillFbAdView but with a
     * 48 offset instead of 32, its own reused bannerChoicesView, and nativeAdContainer as the
     * target. Example: a 1080 px screen with a 144 px offset gives a media width of 936 px, and a
     * 1200x628 cover then gives a height of 489 px.
     */
    public void inflateAd(NativeAd nativead, View adView) {
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout choicesLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

        nativeAdCallToAction.setText(nativead.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativead.getAdTitle());
        nativeAdBody.setText(nativead.getAdBody());

        NativeAd.downloadAndDisplayImage(nativead.getAdIcon(), nativeAdIcon);

        NativeAd.Image image = nativead.getAdCoverImage();
        int cardWidth = image.getWidth();
        int cardHeight = image.getHeight();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        int mediaWidth = w - DisplayUtils.dpToPx(this, 48);
        double ratio = ((double) mediaWidth) / ((double) cardWidth);
        int mediaHeight = (int) (cardHeight * ratio);
        mediaHeight = Math.min(mediaHeight, h / 3);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                mediaWidth, mediaHeight);
        nativeAdMedia.setLayoutParams(layoutParams);
        nativeAdMedia.setNativeAd(nativead);

        nativead.registerViewForInteraction(adView);
        if (bannerChoicesView == null) {
            bannerChoicesView = new AdChoicesView(this, nativead, true);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                    DisplayUtils.dpToPx(24, this.getResources()),
                    DisplayUtils.dpToPx(24, this.getResources()));
            layoutParams2.gravity = Gravity.RIGHT | Gravity.TOP;
            choicesLayout.addView(bannerChoicesView, layoutParams2);
        }

        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
    }

    /**
     * Looks up the banner container and inflates the banner layout without a parent, so that
     * inflateAd can attach it; failures leave the fields as they were.
     */
    private void initFbBanner() {
        try {
            nativeAdContainer = (FrameLayout) findViewById(R.id.nativeAdContainer);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != inflater) {
                fbBannerLayout = (RelativeLayout) inflater.inflate(R.layout.facebook_result_native_ads, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A new NativeAd replaces fbBannerAd on each call, which the listener's identity check depends
     * on. MediaCacheFlag.ALL asks the SDK to cache all media before onAdLoaded. An exception here
     * is swallowed and no callback follows, so the chain stops at this provider.
     */
    private void loadFbBanner() {
        try {
            fbBannerAd = new NativeAd(this, AdIdProvider.getADID(getApplicationContext(), HDID, placementName, "facebook", userType));
            NativeAd.MediaCacheFlag flag = NativeAd.MediaCacheFlag.ALL;
            fbBannerAd.setAdListener(new FbBannerListener());
            fbBannerAd.loadAd(flag);
        } catch (Exception e) {
        }
    }

    /**
     * Callbacks for the preloaded Facebook card. On success the card is filled, but adLoaded is
     * not set and showAdCard is not called; an error advances the preload chain.
     */
    class FbCardListener implements com.facebook.ads.AdListener {
        @Override
        public void onAdLoaded(Ad ad) {
            if (null != fbCardAd && fbCardAd == ad) {
                if (null != fbCardContainer && !isFinishing()) {
                    AdStatistics.getInstance().collectionAdShow();
                    fbCardContainer.setVisibility(View.VISIBLE);
                    fbCardAd.unregisterView();
                    fillFbAdView(fbCardAd, fbCardLayout);
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdStatistics.getInstance().collectionAdClick();
            if (fbLogger != null) {
                fbLogger.logEvent("fb_ad_click");
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError error) {
            adFailCount++;
            tryAdProvider(adFailCount, true);
        }
    }

    /**
     * Same pattern as initFbBanner, for the card container and the card layout.
     */
    private void initFbCard() {
        try {
            fbCardContainer = (LinearLayout) findViewById(R.id.nativeAdContainer1);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != inflater) {
                fbCardLayout = (LinearLayout) inflater.inflate(R.layout.facebook_native_ads, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as loadFbBanner, storing the ad in fbCardAd for FbCardListener's identity
     * check.
     */
    private void loadFbCard() {
        try {
            fbCardAd = new NativeAd(this, AdIdProvider.getADID(getApplicationContext(), HDID, placementName, "facebook", userType));
            NativeAd.MediaCacheFlag flag = NativeAd.MediaCacheFlag.ALL;
            fbCardAd.setAdListener(new FbCardListener());
            fbCardAd.loadAd(flag);
        } catch (Exception e) {
        }
    }

    /**
     * Fills both result text pairs, the one revealed after the flicker and the one in the result
     * view. Memory mode shows the formatted cleanedBytes. CPU mode shows the "good" text for
     * fromType 2, where no drop was computed, and otherwise the drop with the unit sign. Any other
     * mode leaves the text as it is.
     */
    private void updateResultText() {
        switch (resultMode) {
            case MEMORY_RESULT:
                views.id(R.id.txt_result_performance).text(getResources().getString(R.string.cleaned));
                views.id(R.id.current_description).text(getResources().getString(R.string.cleaned));
                views.id(R.id.current_clean_size).text(FileSizeFormatter.valueToDiskSize(cleanedBytes));
                views.id(R.id.txt_clean_result).text(FileSizeFormatter.valueToDiskSize(cleanedBytes));
                break;
            case CPU_RESULT:
                views.id(R.id.current_description).text(getResources().getString(R.string.cool_down));
                views.id(R.id.txt_result_performance).text(getResources().getString(R.string.cool_down));
                if (fromType == 2) {
                    views.id(R.id.current_clean_size).text(R.string.good);
                    views.id(R.id.txt_clean_result).text(R.string.good);
                } else {
                    views.id(R.id.current_clean_size).text(temperatureDrop + (ApplicationEx.getInstance().isCelsius() ? "℃" : "℉"));
                    views.id(R.id.txt_clean_result).text(temperatureDrop + (ApplicationEx.getInstance().isCelsius() ? "℃" : "℉"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same views as the memory case with 0 bytes; it is shown when the last memory boost
     * was less than five minutes ago.
     */
    private void showZeroResult() {
        views.id(R.id.txt_result_performance).text(getResources().getString(R.string.cleaned));
        views.id(R.id.current_description).text(getResources().getString(R.string.cleaned));
        views.id(R.id.current_clean_size).text(FileSizeFormatter.valueToDiskSize(0L));
        views.id(R.id.txt_clean_result).text(FileSizeFormatter.valueToDiskSize(0L));
    }

    /**
     * nextInt(5) gives 0 to 4, which % 3 maps to 0, 1, 2, 0, 1, so the result is 3 or 4 with
     * chance 2/5 each and 5 with chance 1/5.
     */
    private int randomTempDrop() {
        Random random = new Random();
        return random.nextInt(5) % 3 + 3;
    }

    /**
     * Runs each step on the main thread. The activity is read through a weak reference, and
     * messages that arrive after it has gone or started finishing are dropped. Any exception in a
     * step is swallowed.
     */
    class ResultHandler extends Handler {

        private WeakReference<SmartLockCleanResultActivity> activityRef;

        public ResultHandler(SmartLockCleanResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SmartLockCleanResultActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                switch (msg.what) {
                    case ADSHOW:
                        activity.animateResultIn();
                        break;
                    case FORCE_FINISH:
                        if (activity.resultView.getVisibility() == View.VISIBLE) {
                            activity.resultView.setVisibility(View.GONE);
                        }
                        activity.adScrollView.setVisibility(View.GONE);
                        break;
                    case ADERROR:
                        activity.finishAdPhase(true);
                        break;
                    case MEMORY_RESULT:
                        // Clearing rocketRunning first lets ads that load after this point show
                        // the card directly; rocketOut then ends the flight, which leads to the
                        // rocket's end listener.
                        rocketRunning = false;
                        rocketView.rocketOut();
                        updateResultText();
                        break;
                    // This case also handles CLEAN_DONE. The temperature is only computed for
                    // fromType 0 and 1, which matches updateResultText showing the "good" text for
                    // 2. scanDone stops the slide loop at the end of its current cycle.
                    case CPU_RESULT:
                        if (fromType < 2) {
                            updateTemperature(clickType);
                        }
                        scanDone = true;
                        updateResultText();
                        break;
                    // Skips the rocket but still runs startFlicker, so twinkleDone is set and the
                    // ad card or the forced finish can follow.
                    case RECENTLY_CLEANED:
                        rocketView.setVisibility(View.GONE);
                        activity.startFlicker(500, 1);
                        showZeroResult();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Logs an event when no visible ad has loaded; a preloaded Facebook card does not count,
     * because FbCardListener never sets adLoaded.
     */
    @Override
    public void onBackPressed() {
        if (!adLoaded) {
            FlurryEventLogger.logEvent("SmartLock结果页没加载广告回退","SmartLockNoAdClickBack");
        }
        super.onBackPressed();

    }

    /**
     * Only the return button is wired to this listener, and it acts the same as the back key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn:
                onBackPressed();
                break;
        }
    }

    /**
     * The setup order matters: resultMode is read before initViews, initViews creates the handler
     * and views, setPlacement loads the provider list, and only then do startBoost and
     * startAdLoading post work that needs all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartlock_cleanresult);
        fbLogger = AppEventsLogger.newLogger(this.getApplicationContext());
        // The check prevents double registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        resultMode = this.getIntent().getIntExtra("result_mode", CPU_RESULT);
        initViews();
        setHeaderTitle();
        setPlacement();
        startBoost();
        startAdLoading();
    }

    /**
     * Unregisters from EventBus and drops pending handler work, including the 10 s fallback and
     * the 400 ms delayed starts. It stops the rocket and nulls the field, which the end listener
     * and the fallback check, then cancels the Timer so that no FlagHolder is posted afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
        if (rocketView != null) {
            rocketView.stopAll();
            rocketView.finish();
            rocketView = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Runs on an EventBus background thread. For each process it posts a ScanProgressEvent and
     * then a PkgNameHolder, and it sleeps so that the whole step takes at least scanDelay before
     * sending CLEAN_DONE. A loop of 800 ms sleeps 2200 ms, and one of 3500 ms does not sleep. With
     * null or empty content it sleeps the full 3000 ms.
     */
    public void onEventAsync(ContentHolder holder) {
        long startT = System.currentTimeMillis();
        if (holder.getContent() != null && holder.getContent().size() > 0) {
            Iterator<ProcessInfo> iterator = holder.getContent().iterator();
            while (iterator.hasNext()) {
                ProcessInfo processInfo = iterator.next();
                PkgNameHolder pkg = new PkgNameHolder();
                pkg.setPkgName(processInfo.getProcess_PackgeName());
                EventBus.getDefault().post(new ScanProgressEvent());
                EventBus.getDefault().post(pkg);
            }
        }
        long endT = System.currentTimeMillis();
        long diff = endT - startT;
        if (diff > scanDelay) {
            diff = 0;
        } else {
            diff = scanDelay - diff;
        }
        SystemClock.sleep(diff);
        resultHandler.sendEmptyMessage(CLEAN_DONE);
    }

    /**
     * Turning the screen off closes the result screen.
     */
    public void onEventMainThread(ScreenOffEvent event) {
        finish();
    }

    /**
     * Runs on the main thread, so cleanedBytes is only changed there. Packages in
     * publisherPackageNames are neither killed nor counted; every other package adds its memory to
     * the total and has its background processes killed.
     */
    public void onEventMainThread(ProcessCleanEvent event) {
        ProcessInfo info = event.getMessage();
        if (null != info) {
            if (!ApplicationEx.publisherPackageNames.contains(info.getProcess_PackgeName())) {
                cleanedBytes = cleanedBytes + info.getProcess_Mem();
                activityManager.killBackgroundProcesses(info.getProcess_PackgeName());
            }
        }
    }

    /**
     * Marks the memory scan as done: MEMORY_RESULT is delayed so that it comes at least scanDelay
     * after startTime. An event 1200 ms after the start waits 1800 ms, and one after 4000 ms waits
     * 0. Setting dataReady stops the 10 s fallback from sending the rocket out a second time.
     */
    public void onEventMainThread(ClearStateEvent event) {
        long endT = System.currentTimeMillis();
        long diff = endT - startTime;
        long delay;
        if (diff < scanDelay) {
            delay = scanDelay - diff;
        } else {
            delay = 0;
        }
        resultHandler.sendEmptyMessageDelayed(MEMORY_RESULT, delay);
        dataReady = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * The page-shown event is logged on every resume, not only on the first display.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reportPageShown();
    }
}
