package com.sytenia.powerclean2020.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaViewListener;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.antivirus.AntivirusActivity;
import com.sytenia.powerclean2020.locker.AppLockSettingActivity;
import com.sytenia.powerclean2020.locker.ApplockStep1Activity;
import com.sytenia.powerclean2020.service.lionmobiService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import unnamed.AdIdProvider;
import unnamed.AdSourceManager;
import unnamed.AdPriorityManager;
import unnamed.AdRequestFactory;
import unnamed.AdShowPrefs;
import unnamed.AdStatistics;
import unnamed.AnimatorUtils;
import unnamed.AppLockUtils;
import unnamed.BackgroundExecutor;
import unnamed.BaiduAdCache;
import unnamed.DateUtils;
import unnamed.DisplayUtils;
import unnamed.FlurryEventLogger;
import com.androidquery.callback.AjaxStatus;
import unnamed.IntentExtras;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.ScreenUtils;
import unnamed.ServerConfig;
import unnamed.ShortcutHelper;
import unnamed.ThemeUtil;
import unnamed.TransparentToast;
import unnamed.UserTypeHelper;

public class SplashActivity extends BaseActivity {

    private SplashHandler handler;
    private ApplicationEx application = null;
    private Long launchCount;
    private int gotoTarget;
    private int targetDevice;
    private long startDelay = 500;
    private boolean startMainOnStart = true;
    private boolean fromLockView = false;
    private boolean fromWidgetLock = false;
    private int openFeature = -1;

    private boolean showAd = false;
    private boolean blankAdMode;
    private boolean preferAd = false;
    private boolean touchAdEnabled;
    private boolean canSkipAd = true;

    boolean adClicked = false;
    boolean adLoaded = false;
    boolean noAd = false;

    private long preferAdTimeout = 0;
    private long everydayAdTimeout = 0;
    private long adLoadMaxTime;
    private long adLoadStartTime;
    private long adStartTime = 0;

    private int adType = 0;

    private TransparentToast toast;
    private HomeKeyReceiver homeKeyReceiver = null;

    private boolean skipButtonShown = false;

    private ImageView closeGrayButton;
    private RelativeLayout skipLayout;
    private View blueBgTitle;
    private LinearLayout newAdTypeLayout;
    private ValueAnimator slideAnimator;

    // Which views of the Facebook ad are clickable (0..3)
    private int adLevel;
    private List<String> priorityList;
    private int adLoadIndex;
    private String userType;
    private int todayDayOfYear;

    // First launch
    private View firstLaunchLayout;
    private ProgressBar progressBar;

    // Admob
    private Button admobInstallCallToAction, admobContentCallToAction;
    private String facebookCtaText = "", admobContentCtaText = "", admobInstallCtaText = "";

    // Mopub
    private MoPubNative mopubNative;
    private LinearLayout mopubContainer;
    private LinearLayout mopubAdView;

    FrameLayout adContainer;

    // Baidu
    private DuNativeAd baiduNativeAd = null;
    private LinearLayout baiduAdView, baiduContainer;

    // Facebook
    private com.facebook.ads.NativeAd facebookNativeAd;
    private AdChoicesView adChoicesView;
    private Button facebookCallToAction;

    private LinearLayout clickBlankAdLayout;
    private LinearLayout clickBlankAdView;
    private View skipClickLayout;
    private ImageView closeGrayClickButton;

    private NativeAd.MoPubNativeEventListener mopubEventListener;
    private MoPubNative.MoPubNativeNetworkListener mopubNetworkListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLaunchState();

        setContentView(R.layout.splash_activity);

        // launchCount, handler and the ad settings are all set inside initLaunchState(),
        // so that call must stay first. launchCount is a Long and unboxing it before it is
        // assigned would throw, and the first-launch guide posts to handler straight away.
        if (launchCount == 1) {
            showFirstLaunchGuide();
        } else {
            initSplashViews();
            initAdFlow();
        }

        createShortcut();
    }

    private void initAdFlow() {

        if (showAd) {
            loadAdPriorityList();
            scheduleAdTimeout();
        }
    }

    private void loadAdPriorityList() {
        try {
            priorityList = AdSourceManager.initInstance(getApplicationContext(), (ApplicationEx) getApplication()).getPriorityList(getApplicationContext(), "SPLASH_TOP");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to a default order when no priority list is available
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<>();
            priorityList.add("facebook");
            priorityList.add("admob");
            priorityList.add("baidu");
        }

        userType = UserTypeHelper.getCurrentUserType();
    }

    private void scheduleAdTimeout() {
        if (showAd) {
            adLoadIndex = 0;
            loadAdAtIndex(adLoadIndex);

            // This is a backstop: if no ad has loaded after adLoadMaxTime, message 1 leaves the
            // splash. The delay is read now, so later changes to adLoadMaxTime do not move it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!adLoaded) {
                        Message message = Message.obtain();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }, adLoadMaxTime);
        }
    }

    private void initBaiduContainer() {

        baiduContainer = (LinearLayout) findViewById(R.id.nativeBaiduContainer);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to it and returns the root.
        // baiduAdView is therefore the same object as baiduContainer, not the inflated child.
        baiduAdView = (LinearLayout) layoutInflater.inflate(R.layout.baidu_native_splash_white, baiduContainer);
    }

    private void loadBaiduAd() {
        try {
            // A non-numeric ID throws, and the next source is tried.
            int adId = Integer.parseInt(AdIdProvider.getADID(getApplicationContext(), "YOUR_DU_PLACEMENT_ID", "SPLASH_TOP", "baidu", userType));
            baiduNativeAd = new DuNativeAd(this, adId, 2);
            baiduNativeAd.setMobulaAdListener(new BaiduAdListener());
            baiduNativeAd.load();
        } catch (Exception e) {
            if (!isFinishing()) {
                adLoadIndex++;
                loadAdAtIndex(adLoadIndex);
            }
        }
    }

    private void initMopubViews() {

        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            mopubContainer = (LinearLayout) findViewById(R.id.nativeMopubContainer);
            // No root is given here, so the view stays detached until showMopubNativeAd adds it to
            // mopubContainer.
            mopubAdView = (LinearLayout) layoutInflater.inflate(R.layout.mopub_native_splash_white, null);
        } catch (Exception e) {
        }
    }

    private void loadMopubNativeAd() {

        mopubEventListener = new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
            }

            @Override
            public void onClick(View view) {
                AdStatistics.getInstance().collectionAdClick();
                adClicked = true;
            }
        };

        mopubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {

                AdStatistics.getInstance().collectionAdShow();
                // set the listener to the native ad
                nativeAd.setMoPubNativeEventListener(mopubEventListener);
                BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
                // Only static native ads are shown. Any other kind leaves adLoaded false, so the
                // load timeout still moves the splash on, even though the show was already counted
                // above.
                if (baseNativeAd instanceof StaticNativeAd) {
                    adLoaded = true;
                    blankAdMode = false;
                    showMopubNativeAd((StaticNativeAd) baseNativeAd);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                adLoadIndex++;
                loadAdAtIndex(adLoadIndex);

            }
        };

        String sAdmobAdID = AdIdProvider.getADID(getApplicationContext(), "YOUR_MOPUB_AD_UNIT_ID", "SPLASH_TOP", "mopub_native", userType);
        mopubNative = new MoPubNative(ApplicationEx.getInstance().getApplicationContext(), sAdmobAdID, mopubNetworkListener);

        final ViewBinder viewBinder = new ViewBinder.Builder(0).build();
        final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        mopubNative.registerAdRenderer(adRenderer);
        mopubNative.makeRequest();
    }

    private void reportAdLoadTime() {
        FlurryEventLogger.countSplashAdLoadTime(0, adLoadStartTime);
    }

    private void initFacebookBlankView() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            clickBlankAdLayout = (LinearLayout) findViewById(R.id.click_blank_ad_layout);
            // Only ad types 2 to 4 inflate a blank view. For other types, clickBlankAdView stays
            // null.
            if (adType == 2 || adType == 3) {
                clickBlankAdView = (LinearLayout) layoutInflater.inflate(R.layout.facebook_splash_clickable_blank_width, null);
            } else if (adType == 4) {
                clickBlankAdView = (LinearLayout) layoutInflater.inflate(R.layout.facebook_splash_clickable_blank_blue, null);
                blueBgTitle = clickBlankAdView.findViewById(R.id.blue_bg_title);
            }
        } catch (Exception e) {
        }
    }

    private void loadFacebookAd() {

        try {
            String sFacebookAdID = AdIdProvider.getADID(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID", "SPLASH_TOP", "facebook", userType);

            facebookNativeAd = new com.facebook.ads.NativeAd(this, sFacebookAdID);
            facebookNativeAd.setAdListener(new FacebookAdListener());

            // Initiate a request to load an ad.
            facebookNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }
    }

    private void saveLastLoadAdTime() {

        // The launch number is stored so the next launches can be measured against the server
        // interval.
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("last_load_ad", launchCount).apply();
    }

    private void showAdContainer() {

        // Ad types 2 to 4 reveal either the Facebook blank layout or the other networks' layout,
        // whichever matches blankAdMode.
        if (adType == 2 || adType == 3 || adType == 4) {
            if (blankAdMode) {
                clickBlankAdLayout.setVisibility(View.VISIBLE);
            } else {

                newAdTypeLayout.setVisibility(View.VISIBLE);
            }
        }

        // Type 1 gets no skip buttons. skipButtonShown then stays false, and the back key does
        // nothing.
        if (adType != 1) {
            Message message = Message.obtain();
            message.what = 3;
            handler.sendMessage(message);
        }

        if (slideAnimator != null) {
            slideAnimator.start();
        }

        recordEverydayAdShow();

        // Showing is recorded before the leave timer starts. Both happen only once the ad is
        // actually revealed.
        scheduleMainAdTimeout();
    }

    // Decides whether an ad is shown today and, if so, which splash ad type is used
    private void checkAdShowCondition() {

        int lastShowDay = (int) (AdShowPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "LAST_AD_SHOW_DAY_EVERYDAY", new Integer(0)));
        adType = ServerConfig.getInstance().defaultSplashAdTypeFb.get();
        // The first launch always shows an ad and keeps the server default type. The daily
        // counters are not consulted.
        if (launchCount == 1) {
            showAd = true;
        } else if (todayDayOfYear != lastShowDay) {
            showAd = true;
            selectAdType();
        } else {
            int todayShowCount = (int) (AdShowPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "TODAY_AD_SHOW_COUNT_EVERY", new Integer(0)));
            // For example, with a daily limit of 3 and 3 ads already shown today, no ad is shown.
            if (todayShowCount < ServerConfig.getInstance().splashAdCountEveryday.get()) {
                showAd = true;
                selectAdType();
            } else {
                showAd = false;
            }
        }
    }

    // Uses the preferred splash ad type until its daily quota is used up
    private void selectAdType() {

        int lastPreferShowDay = (int) (AdShowPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "LAST_PREFER_SPLASH_AD_SHOW_DAY", new Integer(0)));
        int PreferAdShowCount = ServerConfig.getInstance().preferSplashAdCountEveryday.get();
        // A preferred quota of 0 turns the preferred type off entirely.
        if (PreferAdShowCount == 0) {
            adType = ServerConfig.getInstance().defaultSplashAdTypeFb.get();
            preferAd = false;
        } else {

            // The preferred type is used for the first show of each day, then until its own daily
            // count reaches the quota.
            if (todayDayOfYear != lastPreferShowDay) {
                adType = ServerConfig.getInstance().preferSplashAdTypeFb.get();
                preferAd = true;
            } else {
                int preferTodayShowCount = (int) (AdShowPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "TODAY_PREFER_SPLASH_AD_SHOW_COUNT", new Integer(0)));
                if (preferTodayShowCount < PreferAdShowCount) {
                    adType = ServerConfig.getInstance().preferSplashAdTypeFb.get();
                    preferAd = true;
                } else {
                    adType = ServerConfig.getInstance().defaultSplashAdTypeFb.get();
                    preferAd = false;
                }
            }
        }
    }

    // Updates the daily splash ad show counter
    private void recordEverydayAdShow() {
        // The preference reads and writes run off the UI thread. recordPreferAdShow runs after
        // them on the same thread, so the two counters are updated in order.
        BackgroundExecutor.run(new Runnable() {
            @Override
            public void run() {
                int lastShowDay = (int) (AdShowPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "LAST_AD_SHOW_DAY_EVERYDAY", new Integer(0)));
                int todayShowCount = (int) (AdShowPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "TODAY_AD_SHOW_COUNT_EVERY", new Integer(0)));
                // The reset to 1 happens only when a day was stored before. On the very first
                // show, the stored count is simply raised by one.
                if (todayDayOfYear != lastShowDay && lastShowDay > 0) {
                    AdShowPrefs.put(ApplicationEx.getInstance().getApplicationContext(),
                            "TODAY_AD_SHOW_COUNT_EVERY", new Integer(1));
                } else {
                    // The count never goes past the daily limit. With a limit of 3 and a count of
                    // 3, it stays at 3.
                    if (todayShowCount < ServerConfig.getInstance().splashAdCountEveryday.get()) {
                        todayShowCount = todayShowCount + 1;
                        AdShowPrefs.put(ApplicationEx.getInstance().getApplicationContext(),
                                "TODAY_AD_SHOW_COUNT_EVERY", new Integer(todayShowCount));
                    }
                }

                AdShowPrefs.put(ApplicationEx.getInstance().getApplicationContext(),
                        "LAST_AD_SHOW_DAY_EVERYDAY", new Integer(todayDayOfYear));

                recordPreferAdShow();
            }
        });
    }

    // Updates the daily counter of the preferred splash ad type, if it was used
    private void recordPreferAdShow() {
        // Only shows that used the preferred type count against its quota.
        if (preferAd) {
            try {
                int lastShowDayPrefer = (int) (AdShowPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "LAST_PREFER_SPLASH_AD_SHOW_DAY", new Integer(0)));
                int TodayShowPrefer = (int) (AdShowPrefs.get(ApplicationEx.getInstance().getApplicationContext(),
                        "TODAY_PREFER_SPLASH_AD_SHOW_COUNT", new Integer(0)));
                // This uses the same new-day reset and cap rules as the everyday counter, applied
                // to the preferred quota.
                if (todayDayOfYear != lastShowDayPrefer && lastShowDayPrefer > 0) {
                    AdShowPrefs.put(ApplicationEx.getInstance().getApplicationContext(),
                            "TODAY_PREFER_SPLASH_AD_SHOW_COUNT", new Integer(1));
                } else {
                    if (TodayShowPrefer < ServerConfig.getInstance().preferSplashAdCountEveryday.get()) {
                        TodayShowPrefer = TodayShowPrefer + 1;
                        AdShowPrefs.put(ApplicationEx.getInstance().getApplicationContext(),
                                "TODAY_PREFER_SPLASH_AD_SHOW_COUNT", new Integer(TodayShowPrefer));
                    }
                }

                AdShowPrefs.put(ApplicationEx.getInstance().getApplicationContext(),
                        "LAST_PREFER_SPLASH_AD_SHOW_DAY", new Integer(todayDayOfYear));
            } catch (Exception e) {
            }
        }
    }

    private void createShortcut() {
        // Shortcuts are installed by broadcast only below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            final Intent shortcutIntent = ShortcutHelper.getShortCutIntent(this,
                    CleanShortcutActivity.class.getName());
            // The flag is set before the install broadcast, so later launches only check whether
            // the shortcut exists and log the result.
            if (application.getGlobalSettingPreference().getBoolean("create_clean_short_cut", false)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            boolean isExist = ShortcutHelper
                                    .isShortCutExist(SplashActivity.this,
                                            getString(R.string.boost),
                                            shortcutIntent);
                            FlurryEventLogger.isGetShuortCut(SplashActivity.this, 0, isExist);
                        } catch (ShortcutHelper.ShortcutException e) {
                            FlurryEventLogger.isGetShuortCut(SplashActivity.this, 1, false);
                        }
                    }
                }).start();
            } else {
                application.getGlobalSettingPreference().edit().putBoolean("create_clean_short_cut", true).apply();
                sendBroadcast(ShortcutHelper.getResultIntent(this,
                        shortcutIntent, R.drawable.boost_short_cut,
                        getString(R.string.boost)));
            }
        }
    }

    // Polls for an ad click (up to 1000 x 200 ms) and then shows the transparent toast
    private void waitForAdClick() {

        BackgroundExecutor.run(new Runnable() {
            @Override
            public void run() {

                // canSkipAd is cleared first so that further touches on the ad do not start a
                // second poller.
                canSkipAd = false;
                int maxWaitCount = 1000;
                // This waits at most 1000 x 200 ms = 200 s. It stops early on a click or when the
                // activity finishes.
                while (!adClicked && !isFinishing() && maxWaitCount > 0) {
                    SystemClock.sleep(200);
                    maxWaitCount--;
                }
                // The toast message is sent only when the loop ended early. After finishing, the
                // handler drops it anyway.
                if (maxWaitCount > 0) {
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }

    private void showToast() {
        try {

            long time1 = 0 + ServerConfig.getInstance().showAdFloatMinTimeSplash.get();
            long time2 = 0 + ServerConfig.getInstance().showAdFloatMaxTimeSplash.get();

            Random mRandom = new Random();
            // The show time is uniform over [min, max], both ends included. For example, min 2000
            // and max 5000 give 2000..5000. If max is below min, nextInt gets a non-positive bound
            // and throws, and the catch skips the toast.
            long showTime = time1 + mRandom.nextInt((int) (time2 - time1) + 1);

            toast = TransparentToast.makeText(ApplicationEx.getInstance().getApplicationContext(), "123", showTime);
            toast.show();
        } catch (Exception e) {
        }

    }

    private void showFirstLaunchGuide() {

        firstLaunchLayout = findViewById(R.id.layout_first_launch);
        firstLaunchLayout.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progressBarSmall);
        progressBar.setProgress(0);

        // Message 6 starts the progress loop in updateProgress. The first launch uses its own
        // AdMob unit instead of the priority list.
        handler.sendEmptyMessage(6);
        showAd = true;
        loadAdmobFirstLaunchAd();
    }

    private void loadAdmobFirstLaunchAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_FIRST_LAUNCH_AD_UNIT_ID");

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

        // OnAppInstallAdLoadedListener implementation.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

                if (ad == null || isFinishing()) {
                    return;
                }
                AdStatistics.getInstance().collectionAdShow();
                adLoaded = true;
                showAdmobInstallFirstLaunch(ad);
            }
        });

        // OnContentAdLoadedListener implementation.
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                if (ad == null || isFinishing()) {
                    return;
                }
                AdStatistics.getInstance().collectionAdShow();
                adLoaded = true;
                showAdmobContentFirstLaunch(ad);
            }
        });

        // A failed first-launch load does nothing here. The progress loop reaches 100 and leaves
        // on its own.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {

                super.onAdOpened();
                adClicked = true;

                AdStatistics.getInstance().collectionAdClick();

            }
        }).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    private void updateProgress() {

        int progress = progressBar.getProgress();
        int increment = 0;

        // Progress is checked before it is raised, so a bar that has hit 100 leaves on the next
        // 100 ms tick. From 0 that takes roughly 10 s.
        if (!adLoaded) {
            // No ad yet: advance slowly, give up at 100
            progressBar.setProgress(progress + 1);

            if (progress >= 100) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessageDelayed(6, 100);
            }

        } else {

            // Ad loaded: finish the progress quickly, then hide the content
            if (progress < 100) {
                // Once an ad is in, each step adds 5 every 10 ms. From 40, that is 12 steps, about
                // 120 ms, to reach 100 and hide the splash content.
                increment = 5;
                progressBar.setProgress(progress + increment);
                handler.sendEmptyMessageDelayed(6, 10);

            } else {
                findViewById(R.id.sp_layout_content).setVisibility(View.GONE);
            }
        }
    }

    private void showAdmobInstallFirstLaunch(NativeAppInstallAd ad) {

        adContainer = (FrameLayout) findViewById(R.id.layout_native_admob_first_launch);
        adContainer.setVisibility(View.VISIBLE);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.layout_admob_install_first_launch, null);
        bindAdmobInstallView(ad, adView);
        View closeView = findViewById(R.id.close_splash);
        closeView.setVisibility(View.VISIBLE);

        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Closing the first-launch ad leaves through the handler like every other exit.
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                handler.sendEmptyMessage(1);
            }
        });
    }

    private void showAdmobInstallSplash(NativeAppInstallAd ad, int keyType) {

        // For other ad types, adContainer keeps whatever container it held before, and falls back
        // to layout_native_admob1 when it holds none.
        if (adContainer == null || adType == 2 || adType == 3 || adType == 4) {
            adContainer = (FrameLayout) findViewById(R.id.layout_native_admob1);
        }
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.layout_admob_splash_install, null);
        bindAdmobInstallView(ad, adView);

        adContainer.removeAllViews();
        adContainer.addView(adView);

        // loadAdmobAd passes only 0 or 2, so this path always uses the else branch.
        if (keyType == 1) {
            adContainer.setVisibility(View.VISIBLE);
            if (clickBlankAdLayout != null) {
                clickBlankAdLayout.setVisibility(View.GONE);
            }
        } else {
            // A Facebook blank layout that is already on screen keeps priority, and the AdMob view
            // stays hidden behind it.
            if (clickBlankAdLayout != null && clickBlankAdLayout.getVisibility() == View.VISIBLE) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

        findViewById(R.id.lion_splash).setVisibility(View.GONE);

        if (gotoTarget != 0) {
            showAdContainer();
        }

        saveLastLoadAdTime();
        reportAdLoadTime();
    }

    private void bindAdmobInstallView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {

        VideoController vc = ad.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        admobInstallCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        adView.setCallToActionView(admobInstallCallToAction);

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_image);
        adView.setMediaView(mediaView);

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());

        admobInstallCtaText = ad.getCallToAction().toString();
        ((Button) adView.getCallToActionView()).setText(admobInstallCtaText);

        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        adView.setNativeAd(ad);
    }

    private void showAdmobContentFirstLaunch(NativeContentAd ad) {

        adContainer = (FrameLayout) findViewById(R.id.layout_native_admob_first_launch);
        adContainer.setVisibility(View.VISIBLE);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.layout_admob_content_first_launch, null);
        bindAdmobContentView(ad, adView);
        View closeView = findViewById(R.id.close_splash);
        closeView.setVisibility(View.VISIBLE);

        adContainer.removeAllViews();
        adContainer.addView(adView);

        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void showAdmobContentSplash(NativeContentAd ad, int keyType) {
        if (adContainer == null || adType == 2 || adType == 3 || adType == 4) {
            adContainer = (FrameLayout) findViewById(R.id.layout_native_admob1);
        }
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.layout_admob_splash_content, null);
        bindAdmobContentView(ad, adView);

        adContainer.removeAllViews();
        adContainer.addView(adView);
        if (keyType == 1) {
            adContainer.setVisibility(View.VISIBLE);
            if (clickBlankAdLayout != null) {
                clickBlankAdLayout.setVisibility(View.GONE);
            }
        } else {
            if (clickBlankAdLayout != null && clickBlankAdLayout.getVisibility() == View.VISIBLE) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

        findViewById(R.id.lion_splash).setVisibility(View.GONE);

        if (gotoTarget != 0) {
            showAdContainer();
        }

        saveLastLoadAdTime();
        reportAdLoadTime();
    }

    private void bindAdmobContentView(NativeContentAd ad, NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        admobContentCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        adView.setCallToActionView(admobContentCallToAction);

        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));

        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));

        admobContentCtaText = ad.getCallToAction().toString();
        ((TextView) adView.getCallToActionView()).setText(admobContentCtaText);

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
        // An ad without images leaves the image view as inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logo = ad.getLogo();
        // A missing logo hides the logo view instead of leaving an empty one.
        if (logo == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(ad);
    }

    private void showMopubNativeAd(final StaticNativeAd nativeAd) {

        String title = nativeAd.getTitle();
        String text = nativeAd.getCallToAction();
        nativeAd.getClickDestinationUrl();
        String iconUrl = nativeAd.getIconImageUrl();
        String mainImage = nativeAd.getMainImageUrl();
        String text2 = nativeAd.getText();
        final String privacyInformationIconClickThroughUrl = nativeAd.getPrivacyInformationIconClickThroughUrl();
        String privacyInformationIconImageUrl = nativeAd.getPrivacyInformationIconImageUrl();

        // Nothing is shown if initMopubViews failed to inflate the view.
        if (mopubAdView != null) {
            TextView mainText = (TextView) mopubAdView.findViewById(R.id.nativeAdBody);
            TextView titleText = (TextView) mopubAdView.findViewById(R.id.nativeAdTitle);
            Button callToAction = (Button) mopubAdView.findViewById(R.id.nativeAdCallToAction);

            ImageView iconImageView = (ImageView) mopubAdView.findViewById(R.id.nativeAdIcon);
            ImageView mainAdImageView = (ImageView) mopubAdView.findViewById(R.id.nativeAdMedia);
            ImageView privacyInformationIconImageView = (ImageView) mopubAdView.findViewById(R.id.privacyIV);

            mainText.setText(text2);
            titleText.setText(title);
            callToAction.setText(text);

            // Without a network privacy image, the bundled privacy icon is used.
            if (privacyInformationIconImageUrl == null) {
                privacyInformationIconImageView.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON
                        .createDrawable(getApplicationContext()));
            } else {
                NativeImageHelper.loadImageView(privacyInformationIconImageUrl, privacyInformationIconImageView);
            }

            // Set the Privacy-Information-Icon onClick listener
            privacyInformationIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new UrlHandler.Builder().withSupportedUrlActions(UrlAction.IGNORE_ABOUT_SCHEME,
                            UrlAction.OPEN_NATIVE_BROWSER,
                            UrlAction.OPEN_IN_APP_BROWSER,
                            UrlAction.HANDLE_SHARE_TWEET,
                            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                            UrlAction.FOLLOW_DEEP_LINK).build()
                            .handleUrl(SplashActivity.this.getApplicationContext(), privacyInformationIconClickThroughUrl);
                }
            });

            NativeImageHelper.loadImageView(iconUrl, iconImageView);
            NativeImageHelper.loadImageView(mainImage, mainAdImageView);
            mopubContainer.removeAllViews();
            mopubContainer.addView(mopubAdView);

            mopubContainer.setVisibility(View.VISIBLE);
            // prepare() is called only after the view is attached to the container, so the ad is
            // tracked on the views the user actually sees.
            nativeAd.prepare(mopubContainer);
            findViewById(R.id.lion_splash).setVisibility(View.GONE);

            if (gotoTarget != 0) {
                showAdContainer();
            }

            saveLastLoadAdTime();
            reportAdLoadTime();
        }
    }

    private ValueAnimator createSloganAnimator(final View target) {

        ValueAnimator translator = ValueAnimator.ofInt(64, 0);
        // The slogan moves from 64 dp below its place back to 0 over 900 ms, after a 200 ms delay.
        translator.setStartDelay(200);
        translator.setDuration(900);
        translator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                // Updates stop once the activity is finishing, so no view is moved after leaving.
                if (!isFinishing()) {
                    int offset = (Integer) animator.getAnimatedValue();
                    target.setTranslationY(DisplayUtils.dpToPx(SplashActivity.this, offset));
                }
            }
        });

        translator.addListener(new AnimatorUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        return translator;
    }

    private void initSplashViews() {

        ((TextView) findViewById(R.id.lion_splash)).setBackgroundDrawable(getResources().getDrawable(R.drawable.lion_splash_3));

        newAdTypeLayout = (LinearLayout) findViewById(R.id.layout_new_ad_type);
        newAdTypeLayout.setVisibility(View.INVISIBLE);

        initSkipLayout();
        initSkipClickLayout();
        if (showAd && (gotoTarget == 0)) {
            showNewGuide();
        }
    }

    private void createSlideUpAnimation(final View view) {

        // Slides the view up from the bottom of the screen to the blue title
        try {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int screenHeight = outMetrics.heightPixels;

            // The view starts just below the visible screen, and the animator then moves it up to
            // the top of the blue title. The animator is only built here; showAdContainer starts
            // it.
            view.setY(screenHeight);
            // blueBgTitle is set only for ad type 4. When it is null this throws, the catch leaves
            // slideAnimator null, and showAdContainer then skips the slide.
            int blueTop = blueBgTitle.getTop();

            slideAnimator = ValueAnimator.ofInt(screenHeight, blueTop);
            slideAnimator.setDuration(1000);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    int value = (int) animation.getAnimatedValue();
                    // A zero-length animate() per frame applies each animated value at once, so
                    // the 1000 ms animator alone sets the pace.
                    view.animate().translationY(value).setDuration(0).start();
                }
            });
        } catch (Exception e) {
        }
    }

    private void showNewGuide() {
        findViewById(R.id.layout_new_guide).setVisibility(View.VISIBLE);
        startGuideAnimation();
    }

    private void startGuideAnimation() {

        ValueAnimator animatorTitle = createTitleAnimator(findViewById(R.id.tv_pc));

        ValueAnimator animatorSubTitle = createSloganAnimator(findViewById(R.id.tv_slog));

        AnimatorSet seqAnimation = new AnimatorSet();
        // The slogan starts only after the title animation ends. The slogan then adds its own 200
        // ms start delay.
        seqAnimation.play(animatorSubTitle).after(animatorTitle);
        seqAnimation.addListener(new AnimatorUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                // The ad wait window below is measured from this moment, not from activity
                // creation.
                adStartTime = System.currentTimeMillis();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                BackgroundExecutor.run(new Runnable() {

                    @Override
                    public void run() {
                        // Wait for the ad until the load timeout, then show it or move on
                        if (showAd && !noAd) {
                            // This polls every 200 ms until adLoadMaxTime has passed since
                            // adStartTime. A loaded ad shows 700 ms later through message 2.
                            // Otherwise message 1 leaves after the same 700 ms.
                            while (System.currentTimeMillis() - adStartTime < adLoadMaxTime) {
                                if (adLoaded) {
                                    adLoadMaxTime = 0;
                                    Message message = Message.obtain();
                                    message.what = 2;
                                    handler.sendMessageDelayed(message, 700);
                                    return;
                                } else {
                                    SystemClock.sleep(200);
                                }
                            }

                            if (System.currentTimeMillis() - adStartTime >= adLoadMaxTime) {
                                handler.sendEmptyMessageDelayed(1, 700);
                            }
                        } else {
                            handler.sendEmptyMessageDelayed(1, 700);
                        }
                    }
                });
            }
        });
        // The title slides first, then the slogan. The whole set waits 1300 ms before starting.
        seqAnimation.setStartDelay(1300);
        seqAnimation.start();
    }

    private void initSkipLayout() {
        skipLayout = (RelativeLayout) findViewById(R.id.layout_skip1);
        closeGrayButton = (ImageView) findViewById(R.id.btn_close_gray);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);

                FlurryEventLogger.logEvent("启动页Skip点击", "Splash-ClickSkip");
            }
        });
    }

    private void initSkipClickLayout() {
        skipClickLayout = findViewById(R.id.layout_skip_click);
        closeGrayClickButton = (ImageView) findViewById(R.id.btn_close_gray_click);
        skipClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);

                FlurryEventLogger.logEvent("启动页Skip点击", "Splash-ClickSkip");
            }
        });
    }

    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
    }

    private void initLaunchState() {

        initFirstLaunchData();
        ThemeUtil.setTitleColor(this, 1);

        registerHomeKeyReceiver();

        handler = new SplashHandler(this);
        application = (ApplicationEx) getApplication();

        todayDayOfYear = DateUtils.getTodayDayInYear1();

        SharedPreferences preferences = ApplicationEx.getInstance().getGlobalSettingPreference();
        // The stored count is raised before use, so the first ever launch sees 1 and every later
        // check for "first launch" compares against 1.
        launchCount = preferences.getLong("launch_number", 0);
        launchCount = launchCount + 1;
        preferences.edit().putLong("launch_number", launchCount).apply();

        // show_advance_guide is 0 on the first launch and becomes 1 from the second, then is never
        // changed here.
        if (!preferences.contains("show_advance_guide")) {
            preferences.edit().putInt("show_advance_guide", 0).apply();
        } else {
            if (preferences.getInt("show_advance_guide", -1) == 0) {
                preferences.edit().putInt("show_advance_guide", 1).apply();
            }
        }

        // Remember the version code of the first installation
        if (!preferences.contains("first_install_version_code")) {
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(
                        getApplication().getPackageName(), 0);
                preferences.edit()
                        .putInt("first_install_version_code", pi.versionCode).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            gotoTarget = IntentExtras.getIntExtra(intent, "goto_activity", 0);

            if (IntentExtras.getBooleanExtra(intent, "tomain", false)) {

                startDelay = 300;
                collapseStatusBar();
            } else {
                targetDevice = IntentExtras.getIntExtra(intent, "todevice", 0);
                if (targetDevice != 0) {
                    startDelay = 100;
                    collapseStatusBar();
                }
            }

            fromLockView = IntentExtras.getBooleanExtra(intent, "fromlockview", false);
            openFeature = IntentExtras.getIntExtra(intent, "openFeature", -1);
            fromWidgetLock = IntentExtras.getBooleanExtra(intent, "widget2lock", false);

            if (fromLockView) {
                startMainOnStart = false;
                startDelay = 100;
            }
        }

        long lastAdLaunchNumber = preferences.getLong("last_load_ad", 0);

        // last_load_ad holds the launch number of the last shown ad, not a time. For example, with
        // last_load_ad 5, launchCount 8 and an interval of 3, 8 - 5 = 3 >= 3, so an ad is allowed.
        // A stored 0 means no ad has loaded yet, and then an ad is always allowed.
        if (ServerConfig.getInstance().getSplashAdShow() && (lastAdLaunchNumber == 0 || (launchCount - lastAdLaunchNumber) >= ServerConfig.getInstance().getSplashAdShowInterval())) {
            showAd = true;
        } else {
            showAd = false;
        }
        long splashIntoTime = application.getGlobalSettingPreference().getLong("splash_into_time", 0);
        boolean fromToolbar = IntentExtras.getBooleanExtra(getIntent(), "from_toolsbar", false);
        // No ad when opened from the toolbar within 10 minutes of the last splash
        if ((System.currentTimeMillis() - splashIntoTime) < (10 * 60 * 1000) && fromToolbar) {
            showAd = false;
        }
        application.getGlobalSettingPreference().edit().putLong("splash_into_time", System.currentTimeMillis()).apply();

        adLoadMaxTime = ServerConfig.getInstance().getSplashPageAdLoadMaxTime();

        try {
            // temp_type is set to "1" once, and only for the en-US locale. Other locales leave it
            // unset.
            if ((!application.getGlobalSettingPreference().contains("temp_type"))) {
                if (Locale.getDefault().getLanguage().equals("en")
                        && Locale.getDefault().getCountry().equals("US")) {
                    SharedPreferences.Editor editor = application
                            .getGlobalSettingPreference().edit();
                    editor.putString("temp_type", "1");
                    editor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        preferAdTimeout = ServerConfig.getInstance().preferSplashAdSkipTime.get();
        everydayAdTimeout = ServerConfig.getInstance().defaultSplashAdSkipTime.get();
        // checkAdShowCondition runs only when the launch-interval rule already allows an ad. It
        // can switch showAd back off and it overwrites adType.
        if (showAd) {
            checkAdShowCondition();
        }

        loadAdSettings();
    }

    private void loadAdAtIndex(int index) {
        try {
            // Once every source has been tried, the splash leaves only on later launches. On the
            // first launch the progress bar reaching 100 does the leaving.
            if (index >= priorityList.size()) {
                // All ad sources tried
                if (launchCount > 1) {
                    navigateByGotoTarget();
                }

                return;
            }
            String adType = "none";
            try {
                // This local string hides the int field adType. The field that picks the splash
                // layout is not changed here.
                adType = priorityList.get(index);
            } catch (Exception ex) {
            }
            adLoadStartTime = System.currentTimeMillis();
            if ("facebook".equalsIgnoreCase(adType)) {
                initFacebookBlankView();
                loadFacebookAd();
            } else if ("admob".equalsIgnoreCase(adType)) {
                loadAdmobAd(0);
            } else if ("adx".equalsIgnoreCase(adType)) {
                loadAdmobAd(2);
            } else if ("none".equals(adType)) {
                // noAd makes the guide animation's wait loop skip waiting and leave 700 ms after
                // the animation ends.
                noAd = true;
            } else if ("mopub_native".equals(adType)) {
                initMopubViews();
                loadMopubNativeAd();
            } else if ("baidu".equals(adType)) {

                // When the Baidu cache says not to show, the next source is tried at once, just
                // like a failed load.
                if (BaiduAdCache.isShouldShowBaidu()) {
                    initBaiduContainer();
                    loadBaiduAd();
                } else {
                    adLoadIndex++;
                    loadAdAtIndex(adLoadIndex);
                }
            } else {
                // Unknown source names are passed over, and adLoadIndex moves past them.
                adLoadIndex = index + 1;
                loadAdAtIndex(adLoadIndex);
            }
        } catch (Exception e) {
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // fromDesktop is added unless the splash was opened with "tomain".
        if (!getIntent().getBooleanExtra("tomain", false)) {
            intent.putExtra("fromDesktop", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void goToJunkClear() {
        Intent intent = new Intent(this, JunkClearActivity.class);
        intent.putExtra("tomain", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void goToNetSpeed() {
        Intent intent = new Intent(this, NetSpeedActivity.class);
        intent.putExtra("bar_to_speed", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void goToDeviceInfo() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("todevice", targetDevice);
        intent.putExtra("mainpageTab", 2);
        intent.putExtra("deviceInfoTab", 1);
        startActivity(intent);
        finish();
    }

    private void goToGameBoost() {
        Intent intent = new Intent(this, GameBoostActivity.class);
        intent.putExtra("fromWarning", 3);
        startActivity(intent);
        finish();
    }

    private void goToAppLock() {
        Intent intent = new Intent(this, AppLockSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!fromWidgetLock) {
            intent.putExtra("fromlockview", true);
            intent.putExtra("openFeature", openFeature);
        } else {
            intent.putExtra("fromWarning", 1);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back only works once a skip button is visible. Before that it is swallowed.
        if (skipButtonShown) {
            navigateByGotoTarget();
        }
    }

    private void showSkipButtons() {
        // Blank mode has its own skip and close views laid over the clickable ad.
        if (blankAdMode) {
            skipClickLayout.setVisibility(View.VISIBLE);
            closeGrayClickButton.setVisibility(View.VISIBLE);
            skipButtonShown = true;
        } else {
            skipLayout.setVisibility(View.VISIBLE);
            closeGrayButton.setVisibility(View.VISIBLE);
            skipButtonShown = true;
        }
    }

    // Leaves the splash after the configured skip time unless the ad was clicked
    private void scheduleMainAdTimeout() {

        long timeOut = 0;
        if (preferAd) {
            timeOut = preferAdTimeout;
        } else {
            timeOut = everydayAdTimeout;
        }

        // A timeout of 0 disables the automatic exit. The user must then skip. For example, 3000
        // leaves 3 s after the ad is shown.
        if (timeOut != 0) {
            Message message = Message.obtain();
            message.what = 4;
            handler.sendMessageDelayed(message, timeOut);
        }
    }

    // Leaves the splash towards the screen requested by "goto_activity"
    private void navigateByGotoTarget() {

        // This records the load time as a failure whenever ads were enabled but none arrived
        // before leaving.
        if (adLoaded == false && showAd) {
            FlurryEventLogger.countSplashAdLoadTime(1, adLoadStartTime);
        }

        // Targets not listed, such as 7, start nothing, and the splash stays open.
        switch (gotoTarget) {
            case 0: {
                goToMainActivity();
                break;
            }
            case 1: {
                goToJunkClear();
                break;
            }
            case 2: {
                goToNetSpeed();
                break;
            }
            case 3: {
                goToDeviceInfo();
                break;
            }
            case 4: {
                goToGameBoost();
                break;
            }
            case 5: {
                goToNetSpeedFromNotify();
                break;
            }
            case 6: {
                goToAppLockOrStep1();
                break;
            }
            case 8: {
                goToTask();
                break;
            }
            case 9: {
                goToCpuBoost();
                break;
            }
            case 10: {
                goToApkManager();
                break;
            }
            case 11: {
                goToJunkClearNotify();
                break;
            }
            case 12: {
                goToCpuBoostTemperature();
                break;
            }
            case 13: {
                goToJunkCleanNotify();
                break;
            }
            case 14: {
                goToPowerBoost();
                break;
            }
            case 15: {
                goToAntivirus();
                break;
            }
        }
    }

    private void goToTask() {
        Intent intent = new Intent(this, TaskActivity.class);
        Intent intent2 = getIntent();
        if (intent2 != null) {
            intent.putExtra("fromNotifyMem", intent2.getStringExtra("fromNotifyMem"));
            intent.putExtra("fromNotifyShowTime", intent2.getLongExtra("fromNotifyShowTime", 0));
        }
        intent.putExtra("fromWarning", 1);
        startActivity(intent);
        finish();
    }

    private void goToCpuBoost() {
        Intent intent = new Intent(this, CPUBoostActivity.class);
        Intent intent2 = getIntent();
        if (intent2 != null) {
            intent.putExtra("fromCPUNotify", intent2.getStringExtra("fromCPUNotify"));
            intent.putExtra("fromNotifyShowTime", intent2.getLongExtra("fromNotifyShowTime", 0));
        }
        intent.putExtra("click", 0);
        intent.putExtra("fromWarning", 1);
        startActivity(intent);
        finish();
    }

    private void goToAntivirus() {
        Intent intent = new Intent(this, AntivirusActivity.class);
        Intent intent2 = getIntent();
        if (intent2 != null) {
            intent.putExtra("fromAntivirusCheck", intent2.getStringExtra("fromAntivirusCheck"));
            intent.putExtra("fromNotifyShowTime", intent2.getLongExtra("fromNotifyShowTime", 0));
        }
        intent.putExtra("fromWarning", 1);
        intent.putExtra("from", 0);
        startActivity(intent);
        finish();
    }

    private void goToApkManager() {
        Intent intent = new Intent(this, ApkManagerActivity.class);
        Intent intent2 = getIntent();
        if (intent2 != null) {
            intent.putExtra("fromAppUsageCheck", intent2.getStringExtra("fromAppUsageCheck"));
            intent.putExtra("fromNotifyShowTime", intent2.getLongExtra("fromNotifyShowTime", 0));
        }
        intent.putExtra("notification2activity", 1);
        intent.putExtra("fromWarning", 1);
        startActivity(intent);
        finish();
    }

    private void goToJunkClearNotify() {
        Intent intent = new Intent(this, JunkClearActivity.class);
        Intent intent2 = getIntent();
        if (intent2 != null) {
            intent.putExtra("fromJunkFeqCheck", intent2.getStringExtra("fromJunkFeqCheck"));
            intent.putExtra("fromNotifyShowTime", intent2.getLongExtra("fromNotifyShowTime", 0));
        }
        intent.putExtra("fromWarning", 1);
        startActivity(intent);
        finish();
    }

    private void goToCpuBoostTemperature() {
        Intent intent = new Intent(this, CPUBoostActivity.class);
        Intent intent2 = getIntent();
        if (intent2 != null) {
            intent.putExtra("fromTemperatureNotify", intent2.getStringExtra("fromTemperatureNotify"));
            intent.putExtra("fromNotifyShowTime", intent2.getLongExtra("fromNotifyShowTime", 0));
        }
        intent.putExtra("click", 1);
        intent.putExtra("fromWarning", 2);
        startActivity(intent);
        finish();
    }

    private void goToJunkCleanNotify() {
        Intent intent = new Intent(this, JunkClearActivity.class);
        Intent intent2 = getIntent();
        if (intent2 != null) {
            intent.putExtra("fromJunkCleanNotifyCheck", intent2.getStringExtra("fromJunkCleanNotifyCheck"));
            intent.putExtra("fromNotifyShowTime", intent2.getLongExtra("fromNotifyShowTime", 0));
        }
        intent.putExtra("fromWarning", 1);
        startActivity(intent);
        finish();
    }

    private void goToPowerBoost() {
        Intent intent = null;
        // Devices without power boost support get the task screen, together with the notification
        // extras.
        if (PowerBoostActivity.isSupport()) {
            intent = PowerBoostActivity.createStartIntent(
                    this, false, false, (String[]) null);
            intent.putExtra("fromToolBar", 1);
            intent.putExtra("fromWarning", 1);
        } else {
            intent = new Intent(this, TaskActivity.class);
            Intent intent2 = getIntent();
            if (intent2 != null) {
                intent.putExtra("fromRestartServiceNotify", intent2.getStringExtra("fromRestartServiceNotify"));
                intent.putExtra("fromNotifyShowTime", intent2.getLongExtra("fromNotifyShowTime", 0));
                intent.putExtra("auto_pkg", intent2.getStringExtra("auto_pkg"));
                intent.putExtra("auto_count", intent2.getIntExtra("auto_count", 0));
            }
            intent.putExtra("fromWarning", 1);
        }
        startActivity(intent);
        finish();
    }

    private void goToAppLockOrStep1() {
        Intent intent = null;
        if (AppLockUtils.isApplockOpen()) {
            intent = new Intent(this, AppLockSettingActivity.class);
        } else {
            intent = new Intent(this, ApplockStep1Activity.class);
            intent.putExtra("fromWarning", 1);
            intent.putExtra("from_notification", true);
        }
        // The source is set before starting, so the next screen can read it.
        ApplicationEx.appLockSource = 5;
        startActivity(intent);
        finish();
    }

    private void goToNetSpeedFromNotify() {
        Intent intent = new Intent(this, NetSpeedActivity.class);
        intent.putExtra("fromNotify", 2);
        intent.putExtra("fromWarning", 1);
        intent.putExtra("bar_to_speed", true);
        Intent intent2 = getIntent();
        if (intent2 != null) {
            intent.putExtra("fromNotifyShowTime", intent2.getLongExtra("fromNotifyShowTime", 0));
            intent.putExtra("fromNotifyPkgName", intent2.getStringExtra("fromNotifyPkgName"));
            intent.putExtra("fromNotifyAppName", intent2.getStringExtra("fromNotifyAppName"));
        }
        startActivity(intent);
        finish();
    }

    private ValueAnimator createTitleAnimator(final View target) {
        // Same 64 dp to 0 slide as the slogan, but with no start delay, since it runs first in the
        // sequence.
        ValueAnimator translator = ValueAnimator.ofInt(64, 0);
        translator.setDuration(900);
        translator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (!isFinishing()) {
                    int offset = (Integer) animator.getAnimatedValue();
                    target.setTranslationY(DisplayUtils.dpToPx(SplashActivity.this, offset));
                }
            }
        });

        translator.addListener(new AnimatorUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        return translator;
    }

    private void collapseStatusBar() {
        try {
            Object statusBarService = getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method collapseStatusBar = null;
            try {
                // Older platforms expose collapse(); if it is absent, collapsePanels() is tried.
                // Any reflection failure is only printed.
                collapseStatusBar = statusBarManager.getMethod("collapse");
            } catch (NoSuchMethodException e) {
                collapseStatusBar = statusBarManager.getMethod("collapsePanels");
            }
            collapseStatusBar.invoke(statusBarService);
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

    @Override
    protected void onStart() {

        super.onStart();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // startDelay is 500 ms by default, 300 ms when opened with "tomain", and 100 ms
                // for "todevice" or the lock view. onStart runs again on each return to the
                // foreground, so this is posted again each time.
                if (startMainOnStart) {
                    startMain();
                } else {
                    // Opening from the lock view skips the main flow and goes straight to app
                    // lock.
                    if (fromLockView) {
                        goToAppLock();
                    }
                }
            }
        }, startDelay);
    }

    protected void startServices() {
        Intent intent = new Intent(this, lionmobiService.class);
        startService(intent);
    }

    public void startMain() {
        if (!application.isServiceRunning()) {
            startServices();
        }

        // Without an ad, later launches leave immediately. The first launch waits for the progress
        // loop instead.
        if (showAd == false && launchCount > 1) {
            navigateByGotoTarget();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        // Dropping pending messages keeps delayed leave, show or progress messages from running
        // after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        logLaunchEvent();
        // Coming back after an ad click leaves the splash. This is why message 4 skips leaving
        // while adClicked is set.
        if (showAd && adClicked) {
            navigateByGotoTarget();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    private void logLaunchEvent() {
        ActivityInfo info;
        try {
            PackageManager pm = getPackageManager();
            info = pm.getActivityInfo(getComponentName(), 0);
            String launchActivity = info.loadLabel(pm).toString();
            String appName = getResources().getString(R.string.app_name);
            // When the activity has no label of its own, or shares the app name, the simple class
            // name is logged instead.
            if (launchActivity == null || "".equals(launchActivity)
                    || appName.equals(launchActivity)) {
                String activityName = info.name;
                launchActivity = activityName.substring(activityName
                        .lastIndexOf(".") + 1);
            }
            FlurryEventLogger.logEvent(launchActivity);
            long installTime = ApplicationEx.getInstance().getGlobalSettingPreference()
                    .getLong("first_launch_time", 0l);
            // 24 * 3600 * 1000 = 86400000 ms, one day after first_launch_time.
            if ((System.currentTimeMillis() - installTime) <= (24 * 3600 * 1000)) {
                FlurryEventLogger.logEvent(false, "Launch in first day");
            }
        } catch (Exception e) {
        }
    }

    /**
     * This runs only on the very first launch, when first_launch_time is still missing.
     */
    private void initFirstLaunchData() {
        SharedPreferences sharedPreferences = ApplicationEx.getInstance().getGlobalSettingPreference();
        if (!sharedPreferences.contains("first_launch_time")) {
            long firstLaunchTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("first_launch_time", firstLaunchTime);
            // commit() writes synchronously, so the value read back just below is the one just
            // stored.
            editor.commit();
            long vFirstLaunchTime = 0l;
            vFirstLaunchTime = sharedPreferences.getLong("first_launch_time",
                    0);
            AdPriorityManager.getInstance(this).setFirstLaunch(
                    vFirstLaunchTime);
            AdPriorityManager.getInstance(this).getAdPriorityData();
        }
    }

    private void loadAdSettings() {
        adLevel = ServerConfig.getInstance().clickableFbAdSplashType.get();
        // A server value outside 0..3 falls back to level 1.
        if (adLevel > 3 || adLevel < 0) {
            adLevel = 1;
        }

        // Shortly after the first install only the basic clickable level is used
        if (adLevel > 1) {
            long firstInstallTime = (long) PrefUtils.get(this, "FIRST_INSTALL_SERVER_TIME", 0L);
            // Within overFirstInstallTimeSplash ms of the first install's server time, the level
            // is capped at 1.
            if (System.currentTimeMillis() - firstInstallTime <= ServerConfig.getInstance().overFirstInstallTimeSplash.get()) {
                adLevel = 1;
            }
        }

        // The float toast is allowed only when the level reaches the server threshold. For
        // example, with a threshold of 2, levels 2 and 3 allow it and 0 and 1 do not.
        if (adLevel >= ServerConfig.getInstance().allowShowAdFloatSplash.get()) {
            canSkipAd = true;
        } else {
            canSkipAd = false;
        }

        touchAdEnabled = ServerConfig.getInstance().emptyClickLimitedSplash.get();
    }

    private void loadAdmobAd(final int adType) {
        String admobAdID = AdIdProvider.getADID(getApplicationContext(), "YOUR_ADMOB_SPLASH_AD_UNIT_ID", "SPLASH_TOP", "admob", userType);

        // Ad type 2 swaps in the adx unit. Every other value uses the AdMob unit.
        if (adType == 2) {
            admobAdID = AdIdProvider.getADID(getApplicationContext(), "YOUR_ADX_SPLASH_AD_UNIT_ID", "SPLASH_TOP", "adx", userType);
        }

        AdLoader.Builder builder = new AdLoader.Builder(this, admobAdID);

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

        // OnAppInstallAdLoadedListener implementation.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

                if (ad == null || isFinishing()) {
                    return;
                }
                AdStatistics.getInstance().collectionAdShow();
                adLoaded = true;
                blankAdMode = false;
                showAdmobInstallSplash(ad, adType);
                DateUtils.setMainPageADTime();
            }
        });

        // OnContentAdLoadedListener implementation.
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                if (ad == null || isFinishing()) {
                    return;
                }
                AdStatistics.getInstance().collectionAdShow();
                adLoaded = true;
                blankAdMode = false;
                showAdmobContentSplash(ad, adType);
                DateUtils.setMainPageADTime();
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed AdMob load moves to the next source unless the splash is already
                // closing.
                if (!isFinishing()) {
                    adLoadIndex++;
                    loadAdAtIndex(adLoadIndex);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdStatistics.getInstance().collectionAdClick();
                adClicked = true;

                // An opened splash ad clears any AdMob splash ads cached on the application.
                if (ApplicationEx.getInstance().getSplashAdmobInstallAd() != null) {
                    ApplicationEx.getInstance().setSplashAdmobInstallAd(null);
                }

                if (ApplicationEx.getInstance().getSplashAdmobContentAd() != null) {
                    ApplicationEx.getInstance().setSplashAdmobContentAd(null);
                }
            }
        }).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    class FacebookAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onError(Ad ad, AdError error) {
            adLoadIndex++;
            loadAdAtIndex(adLoadIndex);
        }

        @Override
        public void onAdLoaded(Ad ad) {

            try {
                if (isFinishing()) {
                    return;
                }

                // Ignores a callback for any ad object other than the current one.
                if (facebookNativeAd == null || facebookNativeAd != ad) {
                    return;
                }

                if (clickBlankAdView == null) {
                    adLoadIndex++;
                    loadAdAtIndex(adLoadIndex);
                    return;
                }

                if (clickBlankAdLayout == null || isFinishing()) return;
                AdStatistics.getInstance().collectionAdShow();
                adLoaded = true;
                // Facebook ads are drawn in the blank clickable layout. blankAdMode makes
                // showAdContainer and showSkipButtons use the click-variant views.
                blankAdMode = true;
                // Unregister last ad
                facebookNativeAd.unregisterView();

                inflateAd(facebookNativeAd, clickBlankAdView);
                DateUtils.setMainPageADTime();
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdStatistics.getInstance().collectionAdClick();
            adClicked = true;

            // When touch tracking is off, a real ad click starts the wait-for-click poller
            // instead. adClicked is already true, so the toast message follows at once.
            if (!touchAdEnabled && canSkipAd) {
                waitForAdClick();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    class BaiduAdListener implements DuAdListener {

        private BaiduAdListener() {
        }

        @Override
        public void onError(DuNativeAd duNativeAd, com.duapps.ad.AdError errorInfo) {
            try {
                if (!isFinishing()) {
                    adLoadIndex++;
                    loadAdAtIndex(adLoadIndex);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdLoaded(final DuNativeAd duNativeAd) {
            // The view work is posted to the UI thread. Nothing runs if the splash is already
            // finishing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        AdStatistics.getInstance().collectionAdShow();
                        adLoaded = true;
                        blankAdMode = false;
                        inflateAdBaidu(duNativeAd, baiduAdView);
                        findViewById(R.id.lion_splash).setVisibility(View.GONE);

                        if (gotoTarget != 0) {
                            showAdContainer();
                        }

                        saveLastLoadAdTime();
                        reportAdLoadTime();
                        // The Baidu cache is updated only after an ad was actually shown.
                        BaiduAdCache.storeBaidu();
                    }
                }
            });
        }

        @Override
        public void onClick(DuNativeAd duNativeAd) {
            AdStatistics.getInstance().collectionAdClick();
            adClicked = true;
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {

        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Only the home key reason is counted, and only on the first launch.
            if ("homekey".equals(reason)) {
                if (launchCount == 1) {
                    FlurryEventLogger.isClickHomeKey(context, 0);
                }
            }
        }
    }

    // Messages: 1 leave, 2 show ad, 3 show skip buttons, 4 skip timeout, 5 toast, 6 progress
    static class SplashHandler extends Handler {

        /**
         * A weak reference lets delayed messages stay queued without keeping a destroyed activity
         * alive.
         */
        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity sa) {
            activityRef = new WeakReference<>(sa);
        }

        @Override
        public void handleMessage(Message msg) {

            SplashActivity activity = activityRef.get();
            // Every exit calls finish(). Messages arriving after the first exit are ignored here,
            // so the splash never navigates twice.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {

                switch (msg.what) {
                    case 1: {
                        if (!activity.isFinishing()) {
                            activity.navigateByGotoTarget();
                        }
                        break;
                    }
                    case 2: {

                        if (!activity.isFinishing()) {
                            activity.findViewById(R.id.layout_new_guide).setVisibility(View.GONE);
                            activity.showAdContainer();
                        }
                        break;
                    }

                    case 3: {
                        if (!activity.isFinishing()) {
                            activity.showSkipButtons();
                        }
                        break;
                    }

                    case 4: {
                        // A clicked ad cancels the timed exit. onResume leaves when the user
                        // returns.
                        if (!activity.isFinishing() && !activity.adClicked) {
                            activity.navigateByGotoTarget();
                        }
                        break;
                    }
                    case 5: {
                        if (!activity.isFinishing()) {
                            activity.showToast();
                        }
                        break;
                    }

                    case 6: {
                        if (!activity.isFinishing()) {
                            activity.updateProgress();
                        }
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public void inflateAd(com.facebook.ads.NativeAd nativeAd, View view) {

        ImageView adIcon = (ImageView) view.findViewById(R.id.nativeAdIcon);
        TextView adTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
        TextView adBody = (TextView) view.findViewById(R.id.nativeAdBody);
        com.facebook.ads.MediaView adMedia = (com.facebook.ads.MediaView) view.findViewById(R.id.nativeAdMedia);
        facebookCallToAction = (Button) view.findViewById(R.id.nativeAdCallToAction);
        FrameLayout layout_fb_image = (FrameLayout) view.findViewById(R.id.layout_fb_image);
        View layoutBlue = view.findViewById(R.id.ad_layout_blue);
        View layoutTitle = view.findViewById(R.id.splash_ad_view_title);

        facebookCtaText = nativeAd.getAdCallToAction();
        facebookCallToAction.setText(facebookCtaText);
        facebookCallToAction.setVisibility(View.VISIBLE);

        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

        adMedia.setNativeAd(nativeAd);

        adMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(com.facebook.ads.MediaView mediaView, float v) {

            }

            @Override
            public void onPause(com.facebook.ads.MediaView mediaView) {

            }

            @Override
            public void onPlay(com.facebook.ads.MediaView mediaView) {

            }

            @Override
            public void onComplete(com.facebook.ads.MediaView mediaView) {

            }

            @Override
            public void onEnterFullscreen(com.facebook.ads.MediaView mediaView) {

            }

            @Override
            public void onExitFullscreen(com.facebook.ads.MediaView mediaView) {

            }

            @Override
            public void onFullscreenBackground(com.facebook.ads.MediaView mediaView) {

            }

            @Override
            public void onFullscreenForeground(com.facebook.ads.MediaView mediaView) {

            }
        });

        List<View> clickableViews = new ArrayList<>();
        try {
            // On a VPN the ad falls back to level 1, and this lowers adLevel for the rest of the
            // activity's life.
            boolean vpnConnected = NetworkUtils.isVpnConnected(ApplicationEx.getInstance()
                    .getApplicationContext());
            if (vpnConnected) {
                adLevel = 1;
            }
        } catch (Exception e) {

        }

        // The higher the level, the more views of the ad are clickable
        if (adLevel == 0) {
            clickableViews.add(facebookCallToAction);
            nativeAd.registerViewForInteraction(view, clickableViews);
        } else if (adLevel == 1) {
            clickableViews.add(adTitle);
            clickableViews.add(facebookCallToAction);
            clickableViews.add(adBody);
            clickableViews.add(adIcon);
            clickableViews.add(layout_fb_image);
            nativeAd.registerViewForInteraction(view, clickableViews);
        } else if (adLevel == 2) {
            clickableViews.add(facebookCallToAction);

            clickableViews.add(layoutBlue);
            clickableViews.add(adTitle);
            clickableViews.add(adBody);
            clickableViews.add(adIcon);
            clickableViews.add(layout_fb_image);
            nativeAd.registerViewForInteraction(view, clickableViews);
        } else if (adLevel == 3) {
            clickableViews.add(facebookCallToAction);
            clickableViews.add(layoutTitle);
            clickableViews.add(layoutBlue);
            clickableViews.add(adTitle);
            clickableViews.add(adBody);
            clickableViews.add(adIcon);
            clickableViews.add(layout_fb_image);
            nativeAd.registerViewForInteraction(view, clickableViews);
        }

        if (touchAdEnabled == true) {
            // Both touch listeners return false, so the touch still reaches the ad's own click
            // handling. The poller only watches for the resulting click.
            layoutTitle.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The title strip counts only at level 3, the only level where layoutTitle is
                    // registered as clickable.
                    if (event.getAction() == MotionEvent.ACTION_UP && adLevel == 3 && canSkipAd) {
                        waitForAdClick();
                    }
                    return false;
                }
            });

            layoutBlue.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The blue area counts from level 2, the first level that registers layoutBlue
                    // as clickable.
                    if (event.getAction() == MotionEvent.ACTION_UP && adLevel >= 2 && canSkipAd) {
                        waitForAdClick();
                    }
                    return false;
                }
            });
        }

        // Add the fb Adchoice button
        adChoicesView = new AdChoicesView(this, nativeAd, true);

        // The AdChoices icon is 16 x 16 dp, pinned to the top-right of ad_choice_root.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(16.0f, getResources()),
                ScreenUtils.dpToPx(16.0f, getResources()));

        lp.gravity = Gravity.RIGHT | Gravity.TOP;

        ((FrameLayout) view.findViewById(R.id.ad_choice_root)).addView(adChoicesView, lp);

        clickBlankAdLayout.removeAllViews();
        clickBlankAdLayout.addView(view);

        findViewById(R.id.lion_splash).setVisibility(View.GONE);

        // Only type 4 inflates the blue layout that carries blue_bg_title, which the slide-up
        // animation uses as its target.
        if (adType == 4) {
            showClickBlankClose(layoutBlue);
        }

        // With a goto target there is no guide animation to wait for, so the ad is revealed as
        // soon as it is bound. With target 0 the guide's wait loop reveals it through message 2.
        if (gotoTarget != 0) {
            showAdContainer();
        }

        saveLastLoadAdTime();
        reportAdLoadTime();
    }

    public void inflateAdBaidu(DuNativeAd duNativeAd, View view) {

        try {
            AQuery viewQuery = new AQuery(view);
            // A Baidu ad hides the Facebook and AdMob containers, so only one network is visible.
            baiduContainer.setVisibility(View.VISIBLE);
            if (clickBlankAdLayout != null)
                clickBlankAdLayout.setVisibility(View.GONE);
            if (adContainer != null)
                adContainer.setVisibility(View.GONE);

            TextView adTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
            TextView adBody = (TextView) view.findViewById(R.id.nativeAdBody);
            Button adAction = (Button) view.findViewById(R.id.nativeAdCallToAction);
            adAction.setText(duNativeAd.getCallToAction());
            adAction.setVisibility(View.VISIBLE);

            adTitle.setText(duNativeAd.getTitle());
            adBody.setText(duNativeAd.getShortDesc());

            String picUrl = duNativeAd.getImageUrl();
            viewQuery.id(R.id.nativeAdMedia).image(picUrl, false, true, 0, 0,
                    new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String u, ImageView iv, Bitmap bm, AjaxStatus loadResult) {
                            // A late image is dropped once the splash is finishing.
                            if (!SplashActivity.this.isFinishing()) {
                                iv.setImageBitmap(bm);
                            }
                        }
                    });
            // The view must be registered to receive clicks
            duNativeAd.registerViewForInteraction(view);

        } catch (Exception e) {
        }
    }

    private void showClickBlankClose(final View view) {
        try {
            closeGrayClickButton = (ImageView) findViewById(R.id.btn_close_white_click);

            createSlideUpAnimation(view);

        } catch (Exception e) {
        }
    }
}
