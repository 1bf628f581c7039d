/*
 * Shows the result screen after a virus scan (result_mode 11) or a virus-definition update (12).
 * It plays a short result animation, then slides in a list of suggestion cards with a native ad
 * placed either full screen or among the cards. onCreate reads intent extras and server switches,
 * builds the views and card list, may show a cached interstitial, and shows any ad already cached
 * in ApplicationEx; scheduleNextAd then starts the animation chain, either at once or after the
 * interstitial closes. Animators and TaskRunner waits post their next step to ResultHandler, and
 * flags such as animationReady, adLoaded, adFirst, cardsAnimStarted, cardsAnimEnded and
 * pendingAdShow decide when and where each ad appears. When an ad source fails, loadAdAt moves to
 * the next entry of the server-supplied priority list, and onDestroy drops every cached ad.
 */
package com.sytenia.powerclean2020.antivirus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.ApkManagerActivity;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.activity.GameBoostActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.activity.PicSimilarActivity;
import com.sytenia.powerclean2020.locker.AppLockSettingActivity;
import com.sytenia.powerclean2020.locker.ApplockStep1Activity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsActivity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsIntroActivity;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;
import com.sytenia.powerclean2020.view.CustomListView;
import com.sytenia.powerclean2020.view.FlashView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.shamanland.fonticon.FontIconDrawable;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import unnamed.AccessibilityAction;
import unnamed.UserTypeHelper;
import unnamed.ServerConfig;
import unnamed.AdIdProvider;
import unnamed.AdSourceManager;
import unnamed.AdRequestFactory;
import unnamed.AdStatistics;
import unnamed.AgreementPrefs;
import unnamed.FlurryEventLogger;
import unnamed.BaiduAdCache;
import unnamed.BatteryHelper;
import unnamed.ChargeScreenManager;
import unnamed.CodeText;
import unnamed.DisplayUtils;
import de.greenrobot.event.EventBus;
import com.androidquery.callback.AjaxStatus;
import unnamed.MoPubBannerEvent;
import unnamed.NameHolder;
import unnamed.NotificationAccess;
import unnamed.AppLockUtils;
import unnamed.QuietPrefs;
import unnamed.RatingDialog;
import unnamed.AdConfig;
import unnamed.ResultCardAdapter;
import unnamed.ResultCardBuilder;
import unnamed.PromoReporter;
import unnamed.ShareUtil;
import unnamed.SharedPrefsHelper;
import unnamed.SimpleText;
import unnamed.TaskRunner;
import unnamed.TextValue;
import unnamed.ThemeUtil;
import unnamed.ToastUtils;
import unnamed.TransparentToast;
import unnamed.ValueHolder;

public class AntivirusResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Argument for showResultIcon: this value reveals the share row of the card layout (the views
     * whose ids end in 1), while SHOW_SHARE_ICON reveals the share row of the full-screen-ad
     * layout.
     */
    private static final int SHOW_DEVICE_INFO = 1;
    private static final int SHOW_SHARE_ICON = 2;
    /**
     * ResultHandler message codes follow. This one carries the card slide-in ValueAnimator in obj;
     * the handler starts it on the main thread and then calls fadeInResultAndRefreshCards.
     */
    private static final int START_ROTATE_ANIM = 5;
    /**
     * ResultHandler answers this code by calling showCards. Ad callbacks send it after placing a
     * card ad so the list is visible, and showCards ignores it once cardsShown is true.
     */
    private static final int LOAD_AD_AT = 6;
    /**
     * Carries a List of AdConfig from the ResultCardBuilder listener in obj; the handler passes it
     * to updateCards on the main thread.
     */
    private static final int UPDATE_CARDS = 7;
    /**
     * Carries the full-screen layout's slide-in ValueAnimator in obj; the handler starts it and
     * then fades in the result images through fadeInImages.
     */
    private static final int START_SECOND_ANIM = 9;
    /**
     * Sent when an interstitial is closed; the handler calls scheduleNextAd, which starts the
     * result animation that the interstitial had held back.
     */
    private static final int LOAD_NEXT_AD = 12;
    private static final int START_ANIMATOR_SET = 13;
    /**
     * Sent once the post-twinkle wait for an ad ends; the handler calls finishAnimationSequence.
     */
    private static final int ON_END_ANIMATION = 20;
    /**
     * Delay in ms before the flicker starts in scheduleNextAd, and the duration of both scale
     * animators in animateDoneIcon.
     */
    private static final int ANIMATION_INTERVAL = 400;

    /**
     * Read from the result_mode extra with a default of 11. Only 11 and 12 make the ad code look
     * up ad IDs and priority lists; any other value leaves them unset.
     */
    private int resultMode;
    private View actionLayout1;
    /**
     * Set to true only by the in-ad back button when adDisplayMode is 2. It makes animateCardsIn
     * first slide the full-screen layout off the bottom of the screen before the cards come in.
     */
    private boolean fullScreen;
    private View adCoverView;
    /**
     * Current user type, passed to every AdIdProvider lookup. It is set at the end of
     * initAdPriority, after the priority lists are loaded.
     */
    private String userType;
    private FrameLayout fullScreenAdLayout;
    private FrameLayout fullScreenNativeContainer;
    private RelativeLayout facebookFullScreenAd;
    private NativeContentAdView fullScreenContentAdView;
    private NativeAppInstallAdView fullScreenInstallAdView;
    private NativeAd facebookNativeAd;
    private AdChoicesView fbAdChoicesView;
    private LinearLayout cardNativeContainer;
    private LinearLayout facebookCardAd;
    private FrameLayout admobCardContainer;
    private AdChoicesView fullScreenAdChoicesView;
    private CustomListView cardListView;
    TransparentToast floatToast;
    private View performanceSmallText1;
    private View cleanResultDes;
    private ImageView shareIcon;
    private ImageView googleIcon;
    private View adScrollView;
    private View mainLayout;
    /**
     * From the server value resultPageExitType. While a full-screen ad is up, 0 hides the header
     * back icon and title, 1 makes the in-ad back button leave the page, and 2 makes it switch to
     * the card layout.
     */
    private int adDisplayMode;
    private ImageView backIcon;
    private View backIconInAd;
    private TextView titleText;
    private View actionLayout;
    /**
     * Reruns showButtonFlashAnimation on the button passed to the most recent startButtonFlash
     * call. Each call replaces it, so only the newest button keeps repeating.
     */
    private Runnable flashRunnable;
    /**
     * The one tracked flash sweep. showButtonFlashAnimation cancels it before starting a new one,
     * so two buttons never sweep at the same time through this field.
     */
    private ValueAnimator flashAnimator;
    private FrameLayout mopubNativeContainer;
    private LinearLayout mopubNativeView;
    private com.mopub.nativeads.NativeAd.MoPubNativeEventListener mopubEventListener;
    private MoPubNative mopubNative;
    private MoPubNative.MoPubNativeNetworkListener mopubNetworkListener;
    private LinearLayout baiduContainer;
    private LinearLayout baiduAdView;
    private ResultCardAdapter cardAdapter;
    /**
     * The list row that was tapped for a card that sends the user to a setting.
     * removeCardWithAnimation animates this view when it is set, instead of looking the row up by
     * index.
     */
    private View clickedView;
    private boolean isAutostart;
    private View flickerView;
    private View doneLayout;
    private View resultView;
    private View rotationView;
    private View twinkleView;
    private AQuery viewFinder;
    private View shareLayout;
    private View img_share_empty;
    private View img_share_empty1;
    private View adView;
    private View adAnimLayout;
    private View shareLayout1;
    private View mainLayout1;
    private View cleanResultImg1;
    private View cleanResultDes1;
    private ImageView shareIcon1;
    private ImageView googleIcon1;
    private View cleanResultImg;
    private View cleanResultImgSmall;
    private View cleanResultImgSmall1;
    private View performanceSmallText;
    /**
     * Backing list for cardAdapter. updateCards refills it and removeCardWithAnimation removes
     * from it, both on the main thread, followed by notifyDataSetChanged.
     */
    List<AdConfig> cards;
    private MoPubView mopubBannerView;
    private FrameLayout bannerContainer;
    private boolean fromDeviceStates;
    private PromoReporter clickHandler;
    private ResultHandler uiHandler;
    /**
     * Number from the virusSize extra, or -1 when the extra is absent. In mode 11 the -1 case
     * picks the plain "safe" texts in setResultText.
     */
    private int virusSize;
    /**
     * Number from the ignoreSize extra, default 0. A non-zero value selects the warning visuals in
     * initViews, the remaining-count text in setResultText, and the animateDoneIcon path in
     * scheduleNextAd.
     */
    private int ignoreSize;
    private ResultCardBuilder cardManager;
    /**
     * Time in ms from server config. Together with adFirst, a value above 0 means the first ad is
     * shown full screen. It also caps the wait for an ad after the twinkle and is the sleep length
     * in animateDoneText.
     */
    private long adTimeout;
    /**
     * Ordered ad source names such as "facebook" or "admob"; adFailCount is the index of the entry
     * to try next.
     */
    private List<String> priorityList;
    private List<String> interstitialPriorityList;
    private AppEventsLogger eventLogger;
    /**
     * Once true, showAdContainer skips its height animation and just fades the ad in. Ad callbacks
     * set it when an ad arrives before the cards start moving, and showAdContainer sets it after
     * every call.
     */
    private boolean pendingAdShow;
    /**
     * True after the card slide-in animator finishes. Ad callbacks use it with cardsAnimStarted to
     * pick one of three reveal paths.
     */
    private boolean cardsAnimEnded;
    private boolean cardsAnimStarted;
    /**
     * Set when an ad arrives while the cards are still sliding, so the end listener in
     * animateCardsIn reveals the matching container.
     */
    private boolean showAdAfterAnim;
    /**
     * Which card container holds the current ad: 0 Facebook, 1 AdMob, 2 MoPub native, 3 the
     * DuNativeAd container, 4 the MoPub banner. The end of the card animation shows the matching
     * container, and showAdContainer uses 0 to pick the taller placeholder.
     */
    private int cardAdType;
    private boolean resultShown;
    private boolean inlineAnimEnded;
    private boolean inlineAnimStarted;
    private boolean inlineAdShown;
    private int animRepeatCount;
    private int cardHeight;
    /**
     * fromWarning extra: 2 sends back navigation to MainActivity's device tab, and 1 (like toMain)
     * sends it to MainActivity.
     */
    private int fromWarning = 0;
    /**
     * isLoadAd extra. Values 1 to 6 set pendingEventAd, and 2 makes cached AdMob ads use adSource
     * 0 instead of 1.
     */
    private int isLoadAd = 0;
    /**
     * Set by every ad-shown path. The post-animation waits check it to decide whether the cards
     * must appear without an ad.
     */
    private boolean adLoaded = false;
    /**
     * Set the first time an interstitial is shown, so onBackPressed shows at most one more.
     */
    private boolean interstitialShown = false;
    private boolean interstitialEnabled = false;
    private boolean backInterstitialEnabled = false;
    private boolean backHandled = false;
    private boolean finishPending = false;
    /**
     * While true, onResume logs the result page event. showInterstitial sets it to false so the
     * resume that follows the interstitial is not logged; that resume sets it back to true.
     */
    private boolean skipResumeCheck = true;
    private boolean toMain = false;
    /**
     * Set when the result animation ends. onBackPressed does nothing until it is true.
     */
    private boolean animationsDone = false;
    /**
     * Index into priorityList of the next source to try. Each failure callback increments it
     * before calling loadAdAt.
     */
    private int adFailCount = 0;
    /**
     * Polled every 20 ms by TaskRunner waits. They hold the card and full-screen slide-ins until
     * the result animation, or the full-screen slide-out, has finished.
     */
    private boolean animationReady = false;
    /**
     * Makes showCards run once. The adDisplayMode 2 back button resets it so the cards can be
     * shown again in full-screen mode.
     */
    private boolean cardsShown = false;
    /**
     * True in mode 12. It swaps the share row for an empty spacer and uses the smaller result text
     * views.
     */
    private boolean virusDbMode = false;
    /**
     * While true and adTimeout is above 0, loaded ads go to the full-screen layout. It turns false
     * when the wait ends with no ad, or when the adDisplayMode 2 back button is used.
     */
    private boolean adFirst = true;
    /**
     * Scratch y position in px used by the slide-in animations: screen height minus 386 dp or 406
     * dp.
     */
    private float layoutOffset = 0.0f;
    private ValueAnimator cardsAnimator = null;
    private HomeKeyReceiver homeKeyReceiver = null;
    /**
     * True when an ad was preloaded for this page (isLoadAd 1 to 6). showPendingAd and the
     * onEventMainThread handlers show the first available cached ad and then clear it.
     */
    private boolean pendingEventAd = false;
    private DuNativeAd duNativeAd = null;

    /**
     * Slides the card layout (mainLayout1) up into place, and in fullScreen mode first pushes the
     * full-screen layout (mainLayout) off the bottom. The start y is the screen height minus 386
     * dp in definitions mode or 406 dp otherwise; on a 1920 px screen at density 3 that is 1920 -
     * 1218 = 702 px. The card animator is only built here. ResultHandler starts it after
     * animationReady turns true.
     */
    private void animateCardsIn() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int height = dm.heightPixels;
        // In fullScreen mode the share row is made VISIBLE at once; in the other branch it is
        // INVISIBLE, so it keeps its space until showResultIcon reveals it.
        if (fullScreen) {
            if (virusDbMode) {
                img_share_empty1.setVisibility(View.VISIBLE);
                shareLayout1.setVisibility(View.GONE);
                layoutOffset = DisplayUtils.dpToPx(this, 386);
            } else {
                img_share_empty1.setVisibility(View.GONE);
                shareLayout1.setVisibility(View.VISIBLE);
                layoutOffset = DisplayUtils.dpToPx(this, 406);
            }
            // Moves the full-screen layout down by one full screen height over 1.5 s, clearing the
            // way for the cards.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mainLayout, "translationY", 0, height);
            anim.setDuration(1500);
            anim.start();
            // Cleared so the TaskRunner wait at the end of this method holds the card animator
            // until this slide-out ends and the listener below sets the flag again.
            animationReady = false;
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationReady = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationReady = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

        } else {
            if (virusDbMode) {
                img_share_empty1.setVisibility(View.INVISIBLE);
                shareLayout1.setVisibility(View.GONE);
                layoutOffset = DisplayUtils.dpToPx(this, 386);
            } else {
                img_share_empty1.setVisibility(View.GONE);
                shareLayout1.setVisibility(View.INVISIBLE);
                layoutOffset = DisplayUtils.dpToPx(this, 406);
            }
        }
        // Turns the dp height chosen above into a top position; 702 px in the example.
        layoutOffset = height - layoutOffset;
        // Full-screen mode starts the cards just below the screen. Otherwise they start at
        // layoutOffset, and the full-screen scroll view is swapped for the ad view right away.
        if (fullScreen) {
            mainLayout1.setY(height);
            cardsAnimator = ValueAnimator.ofInt(height, resultView.getTop());
        } else {
            mainLayout1.setY(layoutOffset);
            adScrollView.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
            cardsAnimator = ValueAnimator.ofInt((int) layoutOffset, resultView.getTop());
        }
        cardsAnimator.setDuration(1000);
        // Each frame writes the animated int as translationY through a zero-duration
        // ViewPropertyAnimator, so the layout follows the ValueAnimator exactly.
        cardsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curVal = (Integer) animation.getAnimatedValue();
                mainLayout1.animate().translationY(curVal).setDuration(0).start();
            }
        });
        cardsAnimator.addListener(new Animator.AnimatorListener() {
            // At the start: hide the empty placeholder, reveal the card layout's share row and
            // header, mark the animation started but not ended, and hide the centred result view.
            @Override
            public void onAnimationStart(Animator animation) {
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                if (fullScreen) {
                    adScrollView.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                }
                showResultIcon(SHOW_DEVICE_INFO);
                cardsAnimStarted = true;
                cardsAnimEnded = false;
                resultView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cardsAnimEnded = true;
                // An ad that arrived mid-slide is revealed now. The container matching cardAdType
                // is shown 500 ms after the slide ends and the other four are hidden. If no ad is
                // waiting, nothing changes here.
                if (showAdAfterAnim) {
                    // Each branch hides the four containers that do not match and posts
                    // showAdContainer for the matching one, if it exists, after a 500 ms delay.
                    if (cardAdType == 0) {

                        if (cardNativeContainer != null) {
                            uiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    showAdContainer(cardNativeContainer);
                                }
                            }, 500);
                        }
                        if (admobCardContainer != null) {
                            admobCardContainer.setVisibility(View.GONE);
                        }
                        if (mopubNativeContainer != null) {
                            mopubNativeContainer.setVisibility(View.GONE);
                        }
                        if (baiduContainer != null) {
                            baiduContainer.setVisibility(View.GONE);
                        }
                        if (bannerContainer != null) {
                            bannerContainer.setVisibility(View.GONE);
                        }
                    } else if (cardAdType == 1) {
                        if (cardNativeContainer != null) {
                            cardNativeContainer.setVisibility(View.GONE);
                        }
                        if (mopubNativeContainer != null) {
                            mopubNativeContainer.setVisibility(View.GONE);
                        }
                        if (baiduContainer != null) {
                            baiduContainer.setVisibility(View.GONE);
                        }
                        if (bannerContainer != null) {
                            bannerContainer.setVisibility(View.GONE);
                        }
                        if (admobCardContainer != null) {
                            uiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    showAdContainer(admobCardContainer);
                                }
                            }, 500);
                        }
                    } else if (cardAdType == 2) {
                        if (cardNativeContainer != null) {
                            cardNativeContainer.setVisibility(View.GONE);
                        }
                        if (admobCardContainer != null) {
                            admobCardContainer.setVisibility(View.GONE);
                        }
                        if (baiduContainer != null) {
                            baiduContainer.setVisibility(View.GONE);
                        }
                        if (bannerContainer != null) {
                            bannerContainer.setVisibility(View.GONE);
                        }
                        if (mopubNativeContainer != null) {
                            uiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    showAdContainer(mopubNativeContainer);
                                }
                            }, 500);
                        }
                    } else if (cardAdType == 3) {
                        if (cardNativeContainer != null) {
                            cardNativeContainer.setVisibility(View.GONE);
                        }
                        if (admobCardContainer != null) {
                            admobCardContainer.setVisibility(View.GONE);
                        }
                        if (mopubNativeContainer != null) {
                            mopubNativeContainer.setVisibility(View.GONE);
                        }
                        if (bannerContainer != null) {
                            bannerContainer.setVisibility(View.GONE);
                        }
                        if (baiduContainer != null) {
                            uiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    showAdContainer(baiduContainer);
                                }
                            }, 500);
                        }
                    } else if (cardAdType == 4) {

                        if (cardNativeContainer != null) {
                            cardNativeContainer.setVisibility(View.GONE);
                        }
                        if (admobCardContainer != null) {
                            admobCardContainer.setVisibility(View.GONE);
                        }
                        if (mopubNativeContainer != null) {
                            mopubNativeContainer.setVisibility(View.GONE);
                        }
                        if (baiduContainer != null) {
                            baiduContainer.setVisibility(View.GONE);
                        }

                        if (bannerContainer != null) {
                            uiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    showAdContainer(bannerContainer);
                                }
                            }, 500);
                        }

                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Polls animationReady every 20 ms in a TaskRunner task, then hands the animator to
        // ResultHandler. ValueAnimator must be started on a Looper thread, so the start happens in
        // the START_ROTATE_ANIM handler on the main thread.
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                while (!animationReady) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain();
                msg.what = START_ROTATE_ANIM;
                msg.obj = cardsAnimator;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs as the card animator starts. When not fullScreen, it fades in the card layout's result
     * icon and texts over 1 s (small icon and text in definitions mode). It then asks cardManager
     * to fill at most one pending card: power boost (1), else applock (3), else game boost (2),
     * skipping a kind whose card already exists. Exceptions are swallowed.
     */
    private void fadeInResultAndRefreshCards() {
        try {
            if (!fullScreen) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                fadeInAnimation.setDuration(1000);
                if (virusDbMode) {
                    cleanResultImgSmall1.startAnimation(fadeInAnimation);
                    performanceSmallText1.startAnimation(fadeInAnimation);
                } else {
                    cleanResultImg1.startAnimation(fadeInAnimation);
                    cleanResultDes1.startAnimation(fadeInAnimation);
                    shareIcon1.startAnimation(fadeInAnimation);
                    googleIcon1.startAnimation(fadeInAnimation);
                }

            }
            // The else-if chain means only the first pending kind in this order is considered,
            // even when it already has its card and a later kind is also pending.
            if (cardManager.powerBoostPending) {
                if (!cardManager.hasPowerBoostCard) {
                    cardManager.refreshAsyncCard(1);
                }
            } else if (cardManager.applockPending) {
                if (!cardManager.hasApplockCard) {
                    cardManager.refreshAsyncCard(3);
                }
            } else if (cardManager.gameBoostPending) {
                if (!cardManager.hasGameBoostCard) {
                    cardManager.refreshAsyncCard(2);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Target of LOAD_AD_AT. Runs once per cardsShown cycle: shows the back icon and title if
     * hidden, shows the card list without letting it take focus, hides the full-screen scroll view
     * unless fullScreen, then starts animateCardsIn.
     */
    private void showCards() {
        if (!cardsShown) {
            if (backIcon.getVisibility() != View.VISIBLE) {
                backIcon.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }
            cardsShown = true;
            cardListView.setFocusable(false);
            cardListView.setVisibility(View.VISIBLE);
            if (!fullScreen) {
                adScrollView.setVisibility(View.GONE);
            }
            animateCardsIn();
        }

    }


    /**
     * Builds both MoPub listeners and requests one native ad. A loaded ad is bound full screen or
     * as a card using the same rules as the other networks, and a failure moves loadAdAt to the
     * next source.
     */
    private void initMoPubNative() {
        mopubEventListener = new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
            }

            @Override
            public void onClick(View view) {
                AdStatistics.getInstance().collectionAdClick();
            }
        };

        mopubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {

            @Override
            public void onNativeLoad(com.mopub.nativeads.NativeAd nativeAd) {
                // Results that arrive after the activity started finishing are dropped without
                // counting a show.
                if (!isFinishing()) {
                    AdStatistics.getInstance().collectionAdShow();

                    adLoaded = true;
                    // Full-screen placement only while adFirst holds and adTimeout is above 0;
                    // otherwise the ad becomes a card with cardAdType 2.
                    if (adFirst && adTimeout > 0) {
                        prepareMoPubContainer(0);
                        bindMoPubNative(nativeAd);
                        showAdInline();
                    } else {
                        prepareMoPubContainer(1);
                        bindMoPubNative(nativeAd);
                        cardAdType = 2;
                        // Three cases. If the cards have finished sliding, the container animates
                        // in now. If they have not started, pendingAdShow is set and the container
                        // is made visible so it appears with the list. If they are mid-slide,
                        // showAdAfterAnim lets animateCardsIn's end listener reveal it.
                        if (cardsAnimStarted && cardsAnimEnded) {
                            showAdContainer(mopubNativeContainer);
                        } else if (!cardsAnimStarted) {
                            pendingAdShow = true;
                            mopubNativeContainer.setVisibility(View.VISIBLE);
                        } else {
                            showAdAfterAnim = true;
                        }
                        // Makes sure the card list is shown; showCards ignores this if it already
                        // ran.
                        Message loadNext = Message.obtain();
                        loadNext.what = LOAD_AD_AT;
                        uiHandler.sendMessage(loadNext);
                    }
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                try {
                    if (isFinishing()) {
                        return;
                    }
                    // Advances to the next priority entry, e.g. from 0 to 1 after the first source
                    // fails.
                    adFailCount++;
                    loadAdAt(adFailCount);
                } catch (Exception e) {
                }

            }
        };

        String adId = AdIdProvider.getADID(getApplicationContext(), "YOUR_MOPUB_AD_UNIT_ID", "ANTIVIRUS_RESULT",
                "mopub_native", userType);
        mopubNative = new MoPubNative(ApplicationEx.getInstance()
                .getApplicationContext(), adId, mopubNetworkListener);
        // The binder is built with layout id 0. The ad's views are filled by hand in
        // bindMoPubNative, not through this renderer.
        ViewBinder viewBinder = new ViewBinder.Builder(0).build();
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        mopubNative.makeRequest();
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS so HomeKeyReceiver can hide the float toast when the
     * home key is pressed. onDestroy unregisters it.
     */
    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    /**
     * Requests one DuNativeAd for the "baidu" entry; BaiduAdListener handles the result. The ID
     * from AdIdProvider must parse as an int; a NumberFormatException reaches loadAdAt, which
     * catches it.
     */
    private void loadBaiduAd() {
        String adid = AdIdProvider.getADID(getApplicationContext(), String.valueOf(147983), "ANTIVIRUS_RESULT",
                "baidu", userType);
        duNativeAd = new DuNativeAd(this, Integer.parseInt(adid), 2);
        duNativeAd.setMobulaAdListener(new BaiduAdListener());
        duNativeAd.load();
    }

    /**
     * Runs when the post-twinkle wait ends. It hides the centred result view and the header, then
     * in a TaskRunner task marks the animation done and pauses 400 ms. If no ad has loaded, or
     * full-screen ads are off (adTimeout 0), it turns off adFirst and shows the cards. If a
     * full-screen ad has loaded, no LOAD_AD_AT is sent here and the ad layout stays up.
     */
    private void finishAnimationSequence() {
        resultView.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                // Setting animationReady here releases any TaskRunner wait that is holding a
                // slide-in animator.
                animationReady = true;
                animationsDone = true;
                SystemClock.sleep(400);
                if (!isFinishing() && (!adLoaded || adTimeout == 0)) {
                    adFirst = false;
                    Message loadNext = Message.obtain();
                    loadNext.what = LOAD_AD_AT;
                    uiHandler.sendMessage(loadNext);
                }
            }
        });
    }

    /**
     * For modes 11 and 12, loads the native and interstitial priority lists. If isLoadAd is 1 to 6
     * it sets pendingEventAd, so showPendingAd and the EventBus handlers can show an ad that was
     * already cached. userType is read last.
     */
    private void initAdPriority() {
        boolean isExpectedMode = resultMode == 11
                | resultMode == 12;
        if (isExpectedMode) {
            loadPriorityList("ANTIVIRUS_RESULT");
            loadInterstitialPriority("ANTIVIRUS_RESULT_INTER");
            if (isLoadAd == 1 || isLoadAd == 2 || isLoadAd == 3 || isLoadAd == 4 || isLoadAd == 5 || isLoadAd == 6) {
                pendingEventAd = true;
            }
        }
        userType = UserTypeHelper.getCurrentUserType();
    }

    /**
     * Tries the ad source at index i of priorityList. For example, with ["facebook", "admob"]:
     * Facebook fails, adFailCount becomes 1 and AdMob is tried; AdMob fails, 2 is past the end,
     * and the cards are shown with no ad.
     */
    private void loadAdAt(int i) {
        try {
            // List exhausted: wait for the result animation to finish, then show the cards without
            // an ad.
            if (i >= priorityList.size()) {
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!animationReady) {
                            SystemClock.sleep(20);
                        }
                        Message msg = Message.obtain();
                        msg.what = LOAD_AD_AT;
                        uiHandler.sendMessage(msg);
                    }
                });
                return;
            }
        } catch (Exception e) {
            return;
        }
        // Falls back to "facebook" when the entry cannot be read.
        String adType = "facebook";
        try {
            try {
                adType = priorityList.get(i);
            } catch (Exception e) {
            }
            // Names map to loadAdByNetwork sources: "adx" is 2, the two ECPM-floor names are 1 and
            // plain "admob" is 0. Matching ignores case.
            if ("adx".equalsIgnoreCase(adType)) {
                loadAdByNetwork(2, adType);
            } else if ("admob_ecpm_floor".equalsIgnoreCase(adType) || "admob_ecpm_floor1".equalsIgnoreCase(adType)) {
                loadAdByNetwork(1, adType);
            } else if ("facebook".equalsIgnoreCase(adType)) {
                loadFacebookAd();
            } else if ("admob".equalsIgnoreCase(adType)) {
                loadAdByNetwork(0, adType);
            } else if ("mopub_native".equalsIgnoreCase(adType)) {
                initMoPubNative();
            } else if ("baidu".equalsIgnoreCase(adType)) {
                loadBaiduAd();
            } else if ("none".equalsIgnoreCase(adType)) {
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!animationReady) {
                            SystemClock.sleep(20);
                        }
                        Message msg = Message.obtain();
                        msg.what = LOAD_AD_AT;
                        uiHandler.sendMessage(msg);
                    }
                });
            } else {
                // An unrecognised name is skipped. adFailCount records the new index, so a later
                // failure continues from there.
                adFailCount = i + 1;
                loadAdAt(adFailCount);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the screen or runs the action for the card at this position. Cards that send the user
     * to a system setting store clickedView, so checkCardPermissions can animate that row away on
     * resume once the setting is granted. A null intent means the click was handled in place, and
     * a failed startActivity is ignored.
     */
    private void onCardClick(int position, View clickView) {
        Intent intent = null;
        AdConfig card = cards.get(position);
        if (card != null) {
            int type = card.getId();
            // Card id 1 goes to cardManager with its list position and starts no activity here.
            if (type == 1) {
                cardManager.clickCpaCard(position);
            } else if (card.getId() == AdConfig.AD_TYPE_3) { // app manager
                ApplicationEx.appLockSource = 4;
                reportCardClick("app_manager");
                intent = new Intent(AntivirusResultActivity.this, ApkManagerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (card.getId() == AdConfig.AD_TYPE_4) { // power boost
                reportCardClick("power_boost");
                cardManager.clickPowerBoostCard();
            } else if (card.getId() == AdConfig.AD_TYPE_6) { // game boost
                reportCardClick("game_boost");
                intent = new Intent(AntivirusResultActivity.this, GameBoostActivity.class);
                intent.putExtra("gameboost_manage_mode", true);
                intent.putExtra("fromResult", 1);
            } else if (card.getId() == AdConfig.AD_TYPE_7) { // applock
                ApplicationEx.appLockSource = 4;
                FlurryEventLogger.logEvent("清理结果-内置appLock", "CleanResult - Click AppLock Card");
                reportCardClick("internal_applock");
                if (AppLockUtils.isApplockOpen()) {
                    intent = new Intent(AntivirusResultActivity.this, AppLockSettingActivity.class);
                } else {
                    intent = new Intent(AntivirusResultActivity.this, ApplockStep1Activity.class);
                }
            } else if (card.getId() == AdConfig.AD_TYPE_9) { // photos
                FlurryEventLogger.logEvent("清理结果-相似图片", "CleanResult - Click Duplicate Photos Card");
                reportCardClick("similar_pictures");
                intent = new Intent(AntivirusResultActivity.this, PicSimilarActivity.class);
            } else if (card.getId() == AdConfig.AD_TYPE_11) { // notifications
                FlurryEventLogger
                        .logEvent("清理结果-通知栏清理", "CleanResult - Notification Clean Card");
                reportCardClick("notification_cleaner");
                // With the quiet switch on and notification access granted, opens the main quiet
                // screen. With the switch on but no access, opens the intro with type 1. With the
                // switch off, opens the intro with type 0.
                if (QuietPrefs.getPreference(AntivirusResultActivity.this)
                        .getBoolean("quiet_notifications_switch",
                                false)) {
                    if (NotificationAccess.isEnabled(getApplicationContext())) {
                        intent = new Intent(AntivirusResultActivity.this, QuietNotificationsActivity.class);
                    } else {
                        intent = new Intent(AntivirusResultActivity.this, QuietNotificationsIntroActivity.class);
                        intent.putExtra("type", 1);
                    }
                } else {
                    intent = new Intent(AntivirusResultActivity.this, QuietNotificationsIntroActivity.class);
                    intent.putExtra("type", 0);
                }
            } else if (type == AdConfig.AD_TYPE_8) {
                FlurryEventLogger.logEvent("清理结果-打开充电界面", "CleanResult - Click Smart Lock Card");
                clickedView = clickView;
                reportCardClick("smart_lock");
                // The smart lock status is set to true before launching, so on return
                // checkCardPermissions sees it and removes this card.
                intent = ChargeScreenManager.getQuickChargActivityIntent(
                        AntivirusResultActivity.this, new Intent());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BatteryHelper.setSmartLockStatusValue(true);
                UserTypeHelper.setClickSmartLockSettings(ApplicationEx.getInstance(), true);
            } else if (type == AdConfig.AD_TYPE_12) {
                clickedView = clickView;
                reportCardClick("stop_auto_restart");
                // Settings screens open with NO_HISTORY so they leave the back stack. The EventBus
                // event is posted before the intent is started.
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                EventBus.getDefault().post(new AccessibilityAction(1, 7));
            } else if (type == AdConfig.AD_TYPE_13) {
                clickedView = clickView;
                reportCardClick("completely_clean");
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                EventBus.getDefault().post(new AccessibilityAction(1, 3));
            } else if (type == AdConfig.AD_TYPE_14) {
                clickedView = clickView;
                reportCardClick("improve_network_analysis");
                intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                EventBus.getDefault().post(new AccessibilityAction(3, 8));
            } else if (type == AdConfig.AD_TYPE_15) {
                clickedView = clickView;
                reportCardClick("avoid_ram_overuse");
                intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                EventBus.getDefault().post(new AccessibilityAction(3, 9));
            } else if (type == AdConfig.AD_TYPE_18) { // antivirus
                reportCardClick("antivirus");
                intent = new Intent(AntivirusResultActivity.this, AntivirusActivity.class);
                intent.putExtra("from", 4);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Requests one AdMob native ad that may come back as an install ad or a content ad, with muted
     * video. Sources 1 and 2 look up the ECPM ad unit and 0 the plain one. Outside modes 11 and 12
     * adId stays null and nothing is requested.
     */
    private void loadAdByNetwork(final int adSource, String adType) {
        String adId = null;
        boolean isExpectedMode = resultMode == 11
                | resultMode == 12;
        if (isExpectedMode) {
            if (adSource == 1) {
                adId = AdIdProvider.getADID(getApplicationContext(), "YOUR_ADMOB_ECPM_AD_UNIT_ID",
                        "ANTIVIRUS_RESULT", adType, userType);
            } else if (adSource == 2) {
                adId = AdIdProvider.getADID(getApplicationContext(), "YOUR_ADMOB_ECPM_AD_UNIT_ID",
                        "ANTIVIRUS_RESULT", adType, userType);
            } else {
                adId = AdIdProvider.getADID(getApplicationContext(), "YOUR_ADMOB_AD_UNIT_ID",
                        "ANTIVIRUS_RESULT", adType, userType);
            }
        }
        if (adId != null) {
            AdLoader.Builder builder = new AdLoader.Builder(this, adId);
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    // A loaded install ad goes full screen while adFirst holds and adTimeout is
                    // above 0; otherwise it replaces the content of the AdMob card container.
                    if (appInstallAd != null) {
                        if (!isFinishing()) {
                            AdStatistics.getInstance().collectionAdShow();

                            adLoaded = true;
                            if (adFirst && adTimeout > 0) {
                                showAdmobInstallFull(appInstallAd, adSource);
                                showAdInline();
                            } else {
                                admobCardContainer = (FrameLayout) findViewById(R.id.layout_native_admob1);
                                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(
                                        R.layout.layout_admob_native_result_install, null);
                                bindAdmobInstallView(appInstallAd, adView);
                                admobCardContainer.removeAllViews();
                                admobCardContainer.addView(adView);
                                cardAdType = 1;
                                if (cardsAnimStarted && cardsAnimEnded) {
                                    // Between AdMob and a Facebook card, an ECPM ad (source 1)
                                    // wins and hides the Facebook card. Sources 0 and 2 stay
                                    // hidden when a Facebook card is already visible. For example,
                                    // Facebook card showing plus source 0 gives the AdMob card
                                    // GONE.
                                    if (adSource == 1) {
                                        showAdContainer(admobCardContainer);
                                        if (cardNativeContainer != null) {
                                            cardNativeContainer.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (cardNativeContainer != null
                                                && cardNativeContainer.getVisibility() == View.VISIBLE) {
                                            admobCardContainer.setVisibility(View.GONE);
                                        } else {
                                            showAdContainer(admobCardContainer);
                                        }
                                    }
                                } else if (!cardsAnimStarted) {
                                    // Cards not started yet: pendingAdShow makes a later
                                    // showAdContainer skip the height animation, and the same
                                    // ECPM-versus-Facebook rule picks which container is visible.
                                    pendingAdShow = true;
                                    if (adSource == 1) {
                                        admobCardContainer.setVisibility(View.VISIBLE);
                                        if (cardNativeContainer != null) {
                                            cardNativeContainer.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (cardNativeContainer != null
                                                && cardNativeContainer.getVisibility() == View.VISIBLE) {
                                            admobCardContainer.setVisibility(View.GONE);
                                        } else {
                                            admobCardContainer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    showAdAfterAnim = true;
                                }
                                // Makes sure the card list is shown; showCards ignores this if it
                                // already ran.
                                Message loadNext = Message.obtain();
                                loadNext.what = LOAD_AD_AT;
                                uiHandler.sendMessage(loadNext);
                            }
                        }
                    }
                }
            });
            // Content ads follow the same full-screen or card rules as install ads, using the
            // content layouts.
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    if (contentAd != null) {
                        if (!isFinishing()) {
                            AdStatistics.getInstance().collectionAdShow();
                            adLoaded = true;
                            if (adFirst && adTimeout > 0) {
                                showAdmobContentFull(contentAd, adSource);
                                showAdInline();
                            } else {
                                admobCardContainer = (FrameLayout) findViewById(R.id.layout_native_admob1);
                                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(
                                        R.layout.layout_admob_native_result_content, null);
                                bindAdmobContentView(contentAd, adView);
                                admobCardContainer.removeAllViews();
                                admobCardContainer.addView(adView);
                                cardAdType = 1;
                                if (cardsAnimStarted && cardsAnimEnded) {
                                    if (adSource == 1) {
                                        showAdContainer(admobCardContainer);
                                        if (cardNativeContainer != null) {
                                            cardNativeContainer.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (cardNativeContainer != null
                                                && cardNativeContainer.getVisibility() == View.VISIBLE) {
                                            admobCardContainer.setVisibility(View.GONE);
                                        } else {
                                            showAdContainer(admobCardContainer);
                                        }
                                    }
                                } else if (!cardsAnimStarted) {
                                    pendingAdShow = true;
                                    if (adSource == 1) {
                                        admobCardContainer.setVisibility(View.VISIBLE);
                                        if (cardNativeContainer != null) {
                                            cardNativeContainer.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (cardNativeContainer != null
                                                && cardNativeContainer.getVisibility() == View.VISIBLE) {
                                            admobCardContainer.setVisibility(View.GONE);
                                        } else {
                                            admobCardContainer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    showAdAfterAnim = true;
                                }
                                Message loadNext = Message.obtain();
                                loadNext.what = LOAD_AD_AT;
                                uiHandler.sendMessage(loadNext);
                            }
                        }
                    }

                }
            });

            // A failed load moves to the next priority entry, and an opened ad is counted as a
            // click.
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adFailCount++;
                    loadAdAt(adFailCount);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdStatistics.getInstance().collectionAdClick();
                }
            }).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
        }
    }

    /**
     * Fills the result texts for the current mode. Mode 11 picks one of three sets of wording from
     * virusSize and ignoreSize. Mode 12 shows the up-to-date and update-successful strings.
     */
    private void setResultText(long results) {
        switch (resultMode) {
            case 11:
                // virusSize -1 (extra absent) shows the secure title and the safe description,
                // formatted with virusSize, in 13 sp.
                if (virusSize == -1) {
                    viewFinder.id(R.id.current_description).text(getResources()
                            .getString(R.string.security_result_secure));
                    viewFinder.id(R.id.txt_result_performance).text(getResources()
                            .getString(R.string.security_result_secure));
                    viewFinder.id(R.id.txt_result_performance1).text(getResources()
                            .getString(R.string.security_result_secure));
                    viewFinder.id(R.id.current_clean_size).text(String
                            .format(
                                    getResources().getString(R.string.scan_safe_desc), virusSize));
                    viewFinder.id(R.id.txt_clean_result).text(String
                            .format(getResources().getString(R.string.scan_safe_desc), virusSize));
                    TextView txt_clean_result1 = (TextView) findViewById(R.id.txt_clean_result1);
                    txt_clean_result1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    txt_clean_result1.setText(String
                            .format(getResources().getString(R.string.scan_safe_desc), virusSize));

                } else {
                    // No ignored items: secure title plus the eliminated count from virusSize,
                    // e.g. 3 in the format string, in 13 sp.
                    if (ignoreSize == 0) {
                        viewFinder.id(R.id.current_description).text(getResources()
                                .getString(R.string.security_result_secure));
                        viewFinder.id(R.id.txt_result_performance).text(getResources()
                                .getString(R.string.security_result_secure));
                        viewFinder.id(R.id.txt_result_performance1).text(getResources()
                                .getString(R.string.security_result_secure));
                        viewFinder.id(R.id.current_clean_size).text(String
                                .format(
                                        getResources().getString(R.string.security_result_eliminated_num),
                                        virusSize));
                        viewFinder.id(R.id.txt_clean_result).text(String
                                .format(getResources().getString(R.string.security_result_eliminated_num),
                                        virusSize));

                        TextView txt_clean_result1 = (TextView) findViewById(R.id.txt_clean_result1);
                        txt_clean_result1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        txt_clean_result1.setText(String
                                .format(getResources().getString(R.string.security_result_eliminated_num), virusSize));

                    } else {
                        // Items remain: danger title plus the remaining count from ignoreSize,
                        // shown larger at 18 sp.
                        viewFinder.id(R.id.current_description).text(getResources()
                                .getString(R.string.scan_result_danger_desc_title));
                        viewFinder.id(R.id.txt_result_performance).text(getResources()
                                .getString(R.string.scan_result_danger_desc_title));
                        viewFinder.id(R.id.txt_result_performance1).text(getResources()
                                .getString(R.string.scan_result_danger_desc_title));
                        viewFinder.id(R.id.current_clean_size).text(String
                                .format(
                                        getResources().getString(R.string.security_result_remain_num),
                                        ignoreSize));
                        viewFinder.id(R.id.txt_clean_result).text(String
                                .format(getResources().getString(R.string.security_result_remain_num),
                                        ignoreSize));
                        TextView txt_clean_result1 = (TextView) findViewById(R.id.txt_clean_result1);
                        txt_clean_result1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        txt_clean_result1.setText(String
                                .format(getResources().getString(R.string.security_result_remain_num),
                                        ignoreSize));
                    }
                }

                break;
            // Definitions-update mode writes only the small text views and the description.
            case 12:
                viewFinder.id(R.id.txt_result_performance_small).text(getResources()
                        .getString(R.string.virus_definiton_is_up_to_date));

                viewFinder.id(R.id.txt_result_performance_small1).text(getResources()
                        .getString(R.string.virus_definiton_is_up_to_date));

                viewFinder.id(R.id.current_description).text(getResources()
                        .getString(R.string.update_successful));
                break;
            default:
                break;
        }
    }

    /**
     * Moves flickerView upward and back. The end value is top - bottom - flickerView height, which
     * is minus the layout height minus the flicker height; e.g. 300 px and 20 px give -320. With
     * repeatCount 1 and REVERSE it runs up and back, twice the duration, so 1 s for
     * scheduleNextAd's 500 ms.
     */
    private void startFlickerAnimation(long duration, int repeatCount) {
        final ValueAnimator moveAnimation = ValueAnimator.ofInt(0, doneLayout.getTop()
                - doneLayout.getBottom() - flickerView.getHeight());
        moveAnimation.setDuration(duration);
        moveAnimation.setRepeatCount(repeatCount);
        moveAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        moveAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curVal = (Integer) animation.getAnimatedValue();
                flickerView.setTranslationY(curVal);
            }
        });
        moveAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                flickerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the sweep ends, the description is shown; definitions mode hides the size
                // and spacer views. The rotation icon animation then follows.
                if (virusDbMode) {
                    viewFinder.id(R.id.current_description).visibility(View.VISIBLE);
                    viewFinder.id(R.id.current_clean_size).visibility(View.GONE);
                    viewFinder.id(R.id.current_clean_empty).visibility(View.GONE);
                } else {
                    viewFinder.id(R.id.current_description).visibility(View.VISIBLE);
                    viewFinder.id(R.id.current_clean_size).visibility(View.VISIBLE);
                }
                animateRotationIcon();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveAnimation.start();
    }

    private void showFlash(View btn) {
        startButtonFlash(btn);
    }

    /**
     * Reveals an ad container. On the first call a placeholder (adAnimLayout) grows from 0 to 312
     * dp for Facebook cards (112 + 200) or 238 dp for the others over 500 ms, and then the
     * container fades in. At density 3 that is 936 px or 714 px. Every call leaves pendingAdShow
     * true, so later calls take the no-animation path.
     */
    private void showAdContainer(final ViewGroup adContainer) {
        if (!pendingAdShow) {
            final int bannerHeight = DisplayUtils.dpToPx(this, 112);
            cardHeight = DisplayUtils.dpToPx(this, 200);
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, cardAdType == 0 ? bannerHeight + cardHeight : DisplayUtils.dpToPx(this, 238));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is an Integer; it is read through its string form.
                    int cur = Integer.valueOf("" + animation.getAnimatedValue());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adAnimLayout.getLayoutParams();
                    layoutParams.height = cur;
                    adAnimLayout.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.setTarget(adAnimLayout);
            valueAnimator.setDuration(500);
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end of the growth the placeholder is hidden and the real container
                    // fades in over 500 ms in its place.
                    adAnimLayout.setVisibility(View.GONE);
                    adContainer.setVisibility(View.VISIBLE);
                    final Animation fadeInAnimation = AnimationUtils.loadAnimation(AntivirusResultActivity.this, R.anim.fade_in);
                    fadeInAnimation.setDuration(500);
                    adContainer.startAnimation(fadeInAnimation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            valueAnimator.start();
        } else {
            // No-animation path: only the container's first child is faded in. If the container
            // has no child, nothing is shown.
            ViewGroup viewGroup = (ViewGroup) adContainer.getChildAt(0);
            if (viewGroup != null) {
                adAnimLayout.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                viewGroup.setVisibility(View.VISIBLE);
                final Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                fadeInAnimation.setDuration(500);
                viewGroup.startAnimation(fadeInAnimation);
            }
        }
        pendingAdShow = true;
    }

    /**
     * Shows a Facebook native ad cached in ApplicationEx: source 0 is the result ad and 1 the ECPM
     * ad. The listener only records clicks. Placement follows the same full-screen or card rules
     * as freshly loaded ads.
     */
    private void showFacebookAd(final NativeAd fbNativeAd, final int adSource) {
        AdStatistics.getInstance().collectionAdShow();
        adLoaded = true;
        fbNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdStatistics.getInstance().collectionAdClick();
                if (eventLogger != null) {
                    eventLogger.logEvent("fb_ad_click");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        if (adFirst && adTimeout > 0) {
            prepareFacebookContainer();
            // With an exit type other than 0 the in-ad back button is shown. With exit type 0 the
            // header back icon is swapped for font_icon89.
            if (adDisplayMode != 0) {
                backIconInAd.setVisibility(View.VISIBLE);
            } else {
                viewFinder.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this,
                        R.xml.font_icon89));
            }
            fullScreenNativeContainer.setVisibility(View.VISIBLE);
            if (adSource == 0) {
                inflateAd(ApplicationEx.getInstance().getResultAd(), facebookFullScreenAd);
            } else {
                inflateAd(ApplicationEx.getInstance().getResultFBAd_ECPM(), facebookFullScreenAd);
            }
            showAdInline();
        } else {
            // Card placement hides the AdMob card, so only the Facebook card shows.
            prepareFacebookCardContainer();
            if (admobCardContainer != null) {
                admobCardContainer.setVisibility(View.GONE);
            }
            if (adSource == 0) {
                bindFacebookView(ApplicationEx.getInstance().getResultAd(), facebookCardAd);
            } else {
                bindFacebookView(ApplicationEx.getInstance().getResultFBAd_ECPM(), facebookCardAd);
            }
            cardAdType = 0;

            if (cardsAnimStarted && cardsAnimEnded) {
                showAdContainer(cardNativeContainer);
            } else if (!cardsAnimStarted) {
                pendingAdShow = true;
                cardNativeContainer.setVisibility(View.VISIBLE);
            } else {
                showAdAfterAnim = true;
            }
            // Makes sure the card list is shown; showCards ignores this if it already ran.
            Message msg = Message.obtain();
            msg.what = LOAD_AD_AT;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Fills the Facebook card layout, registers it for clicks, adds a 24 dp AdChoices view at
     * top-right of layout_fb_image, and makes the layout the only child of cardNativeContainer.
     * prepareFacebookCardContainer must run first so that container is set.
     */
    private void bindFacebookView(final NativeAd fbNativeAd, View facebookAd) {
        final ImageView adIcon = (ImageView) facebookAd.findViewById(R.id.nativeAdIcon);
        final TextView adTitle = (TextView) facebookAd.findViewById(R.id.nativeAdTitle);
        final TextView adBody = (TextView) facebookAd.findViewById(R.id.nativeAdBody);
        final MediaView adMedia = (MediaView) facebookAd.findViewById(R.id.nativeAdMedia);
        final Button adCallToAction = (Button) facebookAd.findViewById(R.id.nativeAdCallToAction);
        final FrameLayout adChoicesView = (FrameLayout) facebookAd.findViewById(R.id.layout_fb_image);
        if (ServerConfig.getInstance().resultPageFlashButtonSwitch.get()) {
            showFlash((FlashView) facebookAd.findViewById(R.id.flash_view));
        }
        adCallToAction.setText(fbNativeAd.getAdCallToAction());
        adCallToAction.setVisibility(View.VISIBLE);
        adTitle.setText(fbNativeAd.getAdTitle());
        adBody.setText(fbNativeAd.getAdBody());
        NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), adIcon);
        adMedia.setNativeAd(fbNativeAd);
        // With clickableBlankResultPage on, the whole ad view is clickable. Otherwise only the
        // title, button, body, icon and AdChoices frame are, so the media view does not respond to
        // taps.
        if (ServerConfig.getInstance().clickableBlankResultPage.get()) {
            fbNativeAd.registerViewForInteraction(facebookAd);
        } else {
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adTitle);
            clickableViews.add(adCallToAction);
            clickableViews.add(adBody);
            clickableViews.add(adIcon);
            clickableViews.add(adChoicesView);
            fbNativeAd.registerViewForInteraction(facebookAd, clickableViews);
        }
        fbAdChoicesView = new AdChoicesView(this, fbNativeAd, true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(24, getResources()),
                DisplayUtils.dpToPx(24, getResources()));
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        adChoicesView.addView(fbAdChoicesView, layoutParams);
        cardNativeContainer.removeAllViews();
        cardNativeContainer.addView(facebookAd);

    }

    /**
     * Puts an AdMob install ad into the full-screen AdMob container. Source 1 wins over a Facebook
     * full-screen ad and hides it. Other sources stay hidden when the Facebook full-screen ad is
     * already visible.
     */
    private void showAdmobInstallFull(NativeAppInstallAd nativeAppInstallAd, int adSource) {
        fullScreenAdLayout = (FrameLayout) findViewById(R.id.layout_native_admob);
        fullScreenInstallAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(
                R.layout.layout_admob_result_install_fullscreen, null);
        bindAdmobInstallCard(nativeAppInstallAd, fullScreenInstallAdView);
        fullScreenAdLayout.removeAllViews();
        fullScreenAdLayout.addView(fullScreenInstallAdView);
        if (adSource == 1) {
            fullScreenAdLayout.setVisibility(View.VISIBLE);
            if (fullScreenNativeContainer != null) {
                fullScreenNativeContainer.setVisibility(View.GONE);
            }
        } else {
            if (fullScreenNativeContainer != null
                    && fullScreenNativeContainer.getVisibility() == View.VISIBLE) {
                fullScreenAdLayout.setVisibility(View.GONE);
            } else {
                fullScreenAdLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds an install ad into the card layout. The asset views are registered with the ad view
     * before setNativeAd. A missing icon, or any error reading it, hides the icon view. The video
     * callback only calls through to its superclass.
     */
    private void bindAdmobInstallView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView appInstallAdView) {

        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.nativeAdTitle));
        appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.nativeAdBody));
        appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.nativeAdCallToAction));
        appInstallAdView.setMediaView((com.google.android.gms.ads.formats.MediaView) appInstallAdView.findViewById(R.id.appinstall_image));
        appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.nativeAdIcon));
        try {
            com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAppInstallAd.getIcon();
            if (icon == null || icon.getDrawable() == null) {
                appInstallAdView.findViewById(R.id.nativeAdIcon).setVisibility(View.GONE);
            } else {
                ((ImageView) appInstallAdView.getIconView()).setImageDrawable(icon.getDrawable());
            }
        } catch (Exception e) {
            appInstallAdView.findViewById(R.id.nativeAdIcon).setVisibility(View.GONE);
        }

        ((TextView) appInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) appInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) appInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        // Called after the text and image assets are set on their views.
        appInstallAdView.setNativeAd(nativeAppInstallAd);
        if (ServerConfig.getInstance().resultPageFlashButtonSwitch.get()) {
            showFlash((FlashView) appInstallAdView.findViewById(R.id.flash_view));
        }
    }

    /**
     * Content-ad version of showAdmobInstallFull, with the same rule for which of the AdMob and
     * Facebook full-screen containers is visible.
     */
    private void showAdmobContentFull(NativeContentAd nativeContentAd, int adSource) {
        fullScreenAdLayout = (FrameLayout) findViewById(R.id.layout_native_admob);
        fullScreenContentAdView = (NativeContentAdView) getLayoutInflater().inflate(
                R.layout.layout_admob_result_content_fullscreen, null);
        bindAdmobContentCard(nativeContentAd, fullScreenContentAdView);
        fullScreenAdLayout.removeAllViews();
        fullScreenAdLayout.addView(fullScreenContentAdView);
        if (adSource == 1) {
            fullScreenAdLayout.setVisibility(View.VISIBLE);
            if (fullScreenNativeContainer != null) {
                fullScreenNativeContainer.setVisibility(View.GONE);
            }
        } else {

            if (fullScreenNativeContainer != null
                    && fullScreenNativeContainer.getVisibility() == View.VISIBLE) {
                fullScreenAdLayout.setVisibility(View.GONE);
            } else {
                fullScreenAdLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds a content ad into the card layout. Headline and body are parsed as HTML, the logo is
     * hidden when it is missing or fails, and only the first image from getImages is shown.
     */
    private void bindAdmobContentView(NativeContentAd nativeContentAd, NativeContentAdView contentAdView) {
        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.nativeAdTitle));
        contentAdView.setImageView(contentAdView.findViewById(R.id.adcontent_image));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.nativeAdBody));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.nativeAdCallToAction));
        contentAdView.setLogoView(contentAdView.findViewById(R.id.nativeAdIcon));
        ((TextView) contentAdView.getHeadlineView()).setText(Html.fromHtml(nativeContentAd.getHeadline() + ""));
        ((TextView) contentAdView.getBodyView()).setText(Html.fromHtml(nativeContentAd.getBody() + ""));
        ((TextView) contentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        try {
            com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
            if (logoImage == null || logoImage.getDrawable() == null) {
                contentAdView.findViewById(R.id.nativeAdIcon).setVisibility(View.GONE);
            } else {
                ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                contentAdView.findViewById(R.id.nativeAdIcon).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            contentAdView.findViewById(R.id.nativeAdIcon).setVisibility(View.GONE);
        }

        List<com.google.android.gms.ads.formats.NativeAd.Image> imageList = nativeContentAd.getImages();
        if (imageList.size() > 0) {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(imageList.get(0).getDrawable());
        }
        contentAdView.setNativeAd(nativeContentAd);
        if (ServerConfig.getInstance().resultPageFlashButtonSwitch.get()) {
            showFlash((FlashView) contentAdView.findViewById(R.id.flash_view));
        }
    }

    /**
     * Places a MoPub banner. The full-screen container is used while adFirst holds and adTimeout
     * is above 0, otherwise the card one. A 16 dp ad marker image is added next to the banner.
     * Nothing happens, and adLoaded stays unchanged, when the activity is finishing or the
     * container is missing.
     */
    private void showBanner(final MoPubView moPubView) {
        if (adFirst && adTimeout > 0) {
            bannerContainer = (FrameLayout) findViewById(R.id.banner_mopubview);
        } else {
            bannerContainer = (FrameLayout) findViewById(R.id.banner_mopubview1);
        }
        if (moPubView != null) {
            mopubBannerView = moPubView;
            if (!isFinishing() && bannerContainer != null) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(mopubBannerView);
                try {
                    ImageView imageView = new ImageView(ApplicationEx.getInstance()
                            .getApplicationContext());
                    imageView.setImageResource(R.drawable.ic_ad_banner);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtils.dpToPx(ApplicationEx.getInstance()
                            .getApplicationContext(), 16), DisplayUtils.dpToPx(ApplicationEx.getInstance()
                            .getApplicationContext(), 16));
                    bannerContainer.addView(imageView, params);
                } catch (Exception e) {
                }
                adLoaded = true;
                cardAdType = 4;
                // Full-screen placement hides the other full-screen containers and gives the
                // shared full-screen frame a solid background.
                if (adFirst && adTimeout > 0) {
                    if (fullScreenNativeContainer != null) {
                        fullScreenNativeContainer.setVisibility(View.GONE);
                    }
                    if (fullScreenAdLayout != null) {
                        fullScreenAdLayout.setVisibility(View.GONE);
                    }
                    if (mopubNativeContainer != null) {
                        mopubNativeContainer.setVisibility(View.GONE);
                    }
                    if (baiduContainer != null) {
                        baiduContainer.setVisibility(View.GONE);
                    }

                    findViewById(R.id.full_screen_all_ad_layout).setBackgroundColor(getResources().getColor(R.color.background_first_color));
                    bannerContainer.setVisibility(View.VISIBLE);
                    showAdInline();
                } else {
                    // Card placement hides the other card containers, then uses the same three-way
                    // reveal as the native ads.
                    if (cardNativeContainer != null) {
                        cardNativeContainer.setVisibility(View.GONE);
                    }
                    if (admobCardContainer != null) {
                        admobCardContainer.setVisibility(View.GONE);
                    }
                    if (mopubNativeContainer != null) {
                        mopubNativeContainer.setVisibility(View.GONE);
                    }
                    if (baiduContainer != null) {
                        baiduContainer.setVisibility(View.GONE);
                    }

                    if (cardsAnimStarted && cardsAnimEnded) {
                        showAdContainer(bannerContainer);
                    } else if (!cardsAnimStarted) {
                        pendingAdShow = true;
                        bannerContainer.setVisibility(View.VISIBLE);
                    } else {
                        showAdAfterAnim = true;
                    }

                    Message loadNext = Message.obtain();
                    loadNext.what = LOAD_AD_AT;
                    uiHandler.sendMessage(loadNext);
                }

            }
        }
    }

    /**
     * Shows a MoPub native ad cached in ApplicationEx, with the same placement rules as
     * initMoPubNative's load callback. No show is recorded here.
     */
    private void showMoPubNative(com.mopub.nativeads.NativeAd nativeAd) {
        adLoaded = true;
        if (adFirst && adTimeout > 0) {
            prepareMoPubContainer(0);
            bindMoPubNative(nativeAd);
            showAdInline();
        } else {
            prepareMoPubContainer(1);
            bindMoPubNative(nativeAd);
            cardAdType = 2;
            if (cardsAnimStarted && cardsAnimEnded) {
                showAdContainer(mopubNativeContainer);
            } else if (!cardsAnimStarted) {
                pendingAdShow = true;
                mopubNativeContainer.setVisibility(View.VISIBLE);
            } else {
                showAdAfterAnim = true;
            }
            Message loadNext = Message.obtain();
            loadNext.what = LOAD_AD_AT;
            uiHandler.sendMessage(loadNext);
        }
    }

    /**
     * Reads the ordered source names for posId. Any failure, null or empty result falls back to
     * ["facebook", "admob"].
     */
    private void loadPriorityList(String posId) {
        try {
            priorityList = AdSourceManager.initInstance(getApplicationContext(), (ApplicationEx) getApplication())
                    .getPriorityList(getApplicationContext(), posId);
        } catch (Exception e) {
        }

        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<>();
            priorityList.add("facebook");
            priorityList.add("admob");
        }
    }

    /**
     * Applies a card list only when it has 1 to 3 entries; null, empty and longer lists are
     * ignored. The list object handed to the adapter in initCardList is refilled, not replaced,
     * and the adapter is then notified.
     */
    private void updateCards(List<AdConfig> newCards) {
        if (!isFinishing() && cardAdapter != null) {
            if (newCards != null && newCards.size() > 0 && newCards.size() <= 3) {
                if (cards != null) {
                    cards.clear();
                    cards.addAll(newCards);
                    cardAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Plays translate_animation (1 s) on the row after a 500 ms delay, then removes the card.
     * clickedView is used when set; otherwise the row is found by list index minus the first
     * visible position, e.g. card 4 with row 2 first visible gives child 2. A failed lookup skips
     * the animation, and then the card is not removed.
     */
    private void removeCardWithAnimation(final AdConfig card) {
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.translate_animation);
        animation.setDuration(1000);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    if (clickedView != null) {
                        clickedView.startAnimation(animation);
                    } else {
                        try {
                            cardListView.getChildAt(
                                    cards.indexOf(card) - cardListView.getFirstVisiblePosition())
                                    .startAnimation(animation);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }, 500);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the next main-loop pass, not done inside the animation
                // callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            cards.remove(card);
                            cardAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a cached interstitial before the result animation. AdMob is checked before Facebook.
     * When one is shown, the daily show count goes up and its close callback later calls
     * scheduleNextAd through LOAD_NEXT_AD. When none can be shown, or an error occurs,
     * scheduleNextAd runs at once.
     */
    private void showInterstitial() {
        // Needs the front-interstitial switch on and a non-empty interstitial priority list; its
        // entries themselves are not read.
        if (interstitialEnabled && interstitialPriorityList != null && interstitialPriorityList.size() > 0) {
            if (ApplicationEx.getInstance().getInterstitialAd() != null) {
                try {
                    InterstitialAd admobInterstitial = ApplicationEx.getInstance().getInterstitialAd();
                    if (admobInterstitial.isLoaded() && !isFinishing()) {
                        admobInterstitial.show();
                        FlurryEventLogger.setAdmobInterstitial("进入结果页");
                        int adShowTimes = AdSourceManager.getTodayShowInterstitialAdTimes();
                        SharedPrefsHelper.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                                "interstitial_ad_show_times",
                                adShowTimes + 1);
                        interstitialShown = true;
                        // Stops the onResume that follows the interstitial from logging the result
                        // page again.
                        skipResumeCheck = false;
                        AdStatistics.getInstance().collectionAdShow();
                    } else {
                        scheduleNextAd();
                    }

                    // When the ad closes, the page is covered briefly and LOAD_NEXT_AD starts the
                    // result animation.
                    admobInterstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            showAdCover();
                            uiHandler.sendEmptyMessage(LOAD_NEXT_AD);
                            super.onAdClosed();
                        }


                        @Override
                        public void onAdFailedToLoad(int arg0) {
                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });
                } catch (Exception e) {
                    scheduleNextAd();
                }

            } else if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {

                // The Facebook path shows the float toast just before the interstitial and counts
                // clicks through its listener.
                try {
                    com.facebook.ads.InterstitialAd facebookInterstitial = ApplicationEx.getInstance().getInterstitialAdFB();
                    if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && !isFinishing()) {
                        showFloatToast();
                        facebookInterstitial.show();
                        skipResumeCheck = false;
                        int adShowTimes = AdSourceManager.getTodayShowInterstitialAdTimes();
                        SharedPrefsHelper.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                                "interstitial_ad_show_times",
                                adShowTimes + 1);
                        interstitialShown = true;
                        AdStatistics.getInstance().collectionAdShow();
                    } else {
                        scheduleNextAd();
                    }

                    facebookInterstitial.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onLoggingImpression(Ad arg0) {
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad arg0) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad arg0) {
                            showAdCover();
                            uiHandler.sendEmptyMessage(LOAD_NEXT_AD);
                        }

                        @Override
                        public void onError(Ad arg0, AdError arg1) {
                        }

                        @Override
                        public void onAdLoaded(Ad arg0) {
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            AdStatistics.getInstance().collectionAdClick();
                        }
                    });
                } catch (Exception e) {
                    scheduleNextAd();
                }
            } else {
                scheduleNextAd();
            }
        } else {
            scheduleNextAd();
        }
    }

    /**
     * Sets the MoPub container and inflates its ad layout: pos 0 is the full-screen version and 1
     * the card version. bindMoPubNative then attaches the layout. Errors are swallowed and leave
     * the old values.
     */
    private void prepareMoPubContainer(int pos) {
        try {
            if (pos == 0) {
                mopubNativeContainer = (FrameLayout) findViewById(R.id.nativeMopubContainer);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    mopubNativeView = (LinearLayout) inflater.inflate(
                            R.layout.mopub_result_fullscreen_native_ads, null);
                }
            } else if (pos == 1) {
                mopubNativeContainer = (FrameLayout) findViewById(R.id.layout_native_mopub);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    mopubNativeView = (LinearLayout) inflater.inflate(
                            R.layout.mopub_native_ads, null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores a runnable that repeats the sweep on this button, then runs the first sweep at once.
     */
    private void startButtonFlash(final View btn) {
        flashRunnable = new Runnable() {

            @Override
            public void run() {
                showButtonFlashAnimation(btn);
            }

        };

        showButtonFlashAnimation(btn);

    }

    /**
     * Shows an AdMob install ad cached in ApplicationEx, with the same placement and
     * ECPM-versus-Facebook rules as the AdLoader callback.
     */
    private void showAdmobInstall(NativeAppInstallAd nativeAppInstallAd, int adSource) {
        adLoaded = true;
        if (adFirst && adTimeout > 0) {
            showAdmobInstallFull(nativeAppInstallAd, adSource);
            showAdInline();
        } else {
            admobCardContainer = (FrameLayout) findViewById(R.id.layout_native_admob1);
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(
                    R.layout.layout_admob_native_result_install, null);
            bindAdmobInstallView(nativeAppInstallAd, adView);
            admobCardContainer.removeAllViews();
            admobCardContainer.addView(adView);
            cardAdType = 1;
            if (cardsAnimStarted && cardsAnimEnded) {
                if (adSource == 1) {
                    showAdContainer(admobCardContainer);
                    if (cardNativeContainer != null) {
                        cardNativeContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (cardNativeContainer != null
                            && cardNativeContainer.getVisibility() == View.VISIBLE) {
                        admobCardContainer.setVisibility(View.GONE);
                    } else {
                        showAdContainer(admobCardContainer);
                    }
                }
            } else if (!cardsAnimStarted) {
                pendingAdShow = true;
                if (adSource == 1) {
                    admobCardContainer.setVisibility(View.VISIBLE);
                    if (cardNativeContainer != null) {
                        cardNativeContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (cardNativeContainer != null
                            && cardNativeContainer.getVisibility() == View.VISIBLE) {
                        admobCardContainer.setVisibility(View.GONE);
                    } else {
                        admobCardContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                showAdAfterAnim = true;
            }
            Message loadNext = Message.obtain();
            loadNext.what = LOAD_AD_AT;
            uiHandler.sendMessage(loadNext);
        }
    }

    /**
     * Binds an install ad into the full-screen layout: headline, icon, body, button and media view
     * are registered and filled before setNativeAd.
     */
    private void bindAdmobInstallCard(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView appInstallAdView) {

        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.nativeAdTitle));
        appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.nativeAdIcon));
        appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.nativeAdBody));
        appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.nativeAdCallToAction));
        appInstallAdView.setMediaView((com.google.android.gms.ads.formats.MediaView) appInstallAdView.findViewById(R.id.appinstall_image));
        ((TextView) appInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) appInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) appInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) appInstallAdView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        appInstallAdView.setNativeAd(nativeAppInstallAd);
        if (ServerConfig.getInstance().resultPageFlashButtonSwitch.get()) {
            showFlash((FlashView) appInstallAdView.findViewById(R.id.flash_view));
        }
    }

    /**
     * Shows an AdMob content ad cached in ApplicationEx, with the same placement rules as
     * showAdmobInstall.
     */
    private void showAdmobContent(NativeContentAd nativeContentAd, int adSource) {
        adLoaded = true;
        if (adFirst && adTimeout > 0) {
            showAdmobContentFull(nativeContentAd, adSource);
            showAdInline();
        } else {
            admobCardContainer = (FrameLayout) findViewById(R.id.layout_native_admob1);
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(
                    R.layout.layout_admob_native_result_content, null);
            bindAdmobContentView(nativeContentAd, adView);
            admobCardContainer.removeAllViews();
            admobCardContainer.addView(adView);
            cardAdType = 1;
            if (cardsAnimStarted && cardsAnimEnded) {
                if (adSource == 1) {
                    showAdContainer(admobCardContainer);
                    if (cardNativeContainer != null) {
                        cardNativeContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (cardNativeContainer != null
                            && cardNativeContainer.getVisibility() == View.VISIBLE) {
                        admobCardContainer.setVisibility(View.GONE);
                    } else {
                        showAdContainer(admobCardContainer);
                    }
                }
            } else if (!cardsAnimStarted) {
                pendingAdShow = true;
                if (adSource == 1) {
                    admobCardContainer.setVisibility(View.VISIBLE);
                    if (cardNativeContainer != null) {
                        cardNativeContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (cardNativeContainer != null
                            && cardNativeContainer.getVisibility() == View.VISIBLE) {
                        admobCardContainer.setVisibility(View.GONE);
                    } else {
                        admobCardContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                showAdAfterAnim = true;
            }
            Message loadNext = Message.obtain();
            loadNext.what = LOAD_AD_AT;
            uiHandler.sendMessage(loadNext);

        }
    }

    /**
     * Full-screen content-ad binding: HTML headline and body, first image only, and the logo
     * hidden when getLogo returns null.
     */
    private void bindAdmobContentCard(NativeContentAd nativeContentAd, NativeContentAdView contentAdView) {
        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.nativeAdTitle));
        contentAdView.setImageView(contentAdView.findViewById(R.id.adcontent_image));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.nativeAdBody));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.nativeAdCallToAction));
        contentAdView.setLogoView(contentAdView.findViewById(R.id.nativeAdIcon));
        ((TextView) contentAdView.getHeadlineView()).setText(Html.fromHtml(nativeContentAd.getHeadline() + ""));
        ((TextView) contentAdView.getBodyView()).setText(Html.fromHtml(nativeContentAd.getBody() + ""));
        ((TextView) contentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        List<com.google.android.gms.ads.formats.NativeAd.Image> imageList = nativeContentAd.getImages();
        if (imageList.size() > 0) {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(imageList.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            contentAdView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            contentAdView.getLogoView().setVisibility(View.VISIBLE);
        }

        contentAdView.setNativeAd(nativeContentAd);
        if (ServerConfig.getInstance().resultPageFlashButtonSwitch.get()) {
            showFlash((FlashView) contentAdView.findViewById(R.id.flash_view));
        }
    }

    /**
     * Fills the inflated MoPub layout from a StaticNativeAd; other ad types are left unbound.
     * Without a privacy icon URL, the SDK's built-in privacy drawable is used, and tapping the
     * icon opens its click-through URL through UrlHandler. The layout becomes the container's only
     * child before staticNativeAd.prepare is called on the container.
     */
    private void bindMoPubNative(com.mopub.nativeads.NativeAd moPubNative) {
        moPubNative.setMoPubNativeEventListener(mopubEventListener);
        final BaseNativeAd nativeAd = moPubNative.getBaseNativeAd();
        if (nativeAd instanceof StaticNativeAd) {
            StaticNativeAd staticNativeAd = (StaticNativeAd) nativeAd;
            String title = staticNativeAd.getTitle();
            String callToAction = staticNativeAd.getCallToAction();
            staticNativeAd.getClickDestinationUrl();
            String iconImageUrl = staticNativeAd.getIconImageUrl();
            String imageUrl = staticNativeAd.getMainImageUrl();
            String text = staticNativeAd.getText();

            final String privacyIconClickThroughUrl = staticNativeAd.getPrivacyInformationIconClickThroughUrl();
            String privacyIconImageUrl = staticNativeAd.getPrivacyInformationIconImageUrl();

            if (mopubNativeView != null) {
                TextView adBodyText = (TextView) mopubNativeView.findViewById(R.id.nativeAdBody);
                TextView adNameText = (TextView) mopubNativeView.findViewById(R.id.nativeAdTitle);
                Button adCallToAction = (Button) mopubNativeView.findViewById(R.id.nativeAdCallToAction);
                ImageView iconImageView = (ImageView) mopubNativeView.findViewById(R.id.nativeAdIcon);
                ImageView contentImageView = (ImageView) mopubNativeView.findViewById(R.id.adcontent_image);
                ImageView privacyInformationImageView = (ImageView) mopubNativeView.findViewById(R.id.privacyIV);

                adBodyText.setText(text);
                adNameText.setText(title);
                adCallToAction.setText(callToAction);

                if (privacyIconImageUrl == null) {
                    privacyInformationImageView.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.
                            createDrawable(ApplicationEx.getInstance().getApplicationContext()));

                } else {
                    NativeImageHelper.loadImageView(privacyIconImageUrl, privacyInformationImageView);
                }

                privacyInformationImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UrlHandler.Builder()
                                .withSupportedUrlActions(
                                        UrlAction.IGNORE_ABOUT_SCHEME,
                                        UrlAction.OPEN_NATIVE_BROWSER,
                                        UrlAction.OPEN_IN_APP_BROWSER,
                                        UrlAction.HANDLE_SHARE_TWEET,
                                        UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                        UrlAction.FOLLOW_DEEP_LINK)
                                .build()
                                .handleUrl(ApplicationEx.getInstance().getApplicationContext(), privacyIconClickThroughUrl);
                    }
                });

                NativeImageHelper.loadImageView(iconImageUrl, iconImageView);
                NativeImageHelper.loadImageView(imageUrl, contentImageView);

                mopubNativeContainer.removeAllViews();
                mopubNativeContainer.addView(mopubNativeView);
                staticNativeAd.prepare(mopubNativeContainer);
                mopubNativeContainer.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Reads the interstitial source list. Only its emptiness is checked later, and an empty or
     * failed result falls back to ["admob_interstitial"].
     */
    private void loadInterstitialPriority(String posId) {
        try {
            interstitialPriorityList = AdSourceManager.initInstance(getApplicationContext(), (ApplicationEx) getApplication())
                    .getPriorityList(getApplicationContext(), posId);
        } catch (Exception e) {

        }

        if (interstitialPriorityList == null || interstitialPriorityList.size() == 0) {
            interstitialPriorityList = new ArrayList<String>();
            interstitialPriorityList.add("admob_interstitial");
        }
    }

    /**
     * Covers the page for resultPageAdCoverTime ms after an interstitial closes, then hides the
     * cover again.
     */
    private void showAdCover() {
        adCoverView.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adCoverView.setVisibility(View.GONE);
            }
        }, ServerConfig.getInstance().resultPageAdCoverTime.get());
    }

    /**
     * Sets the DuNativeAd container and inflates into it. Because the container is passed as root,
     * the layout is appended and the returned view is the container itself. That is why
     * loadBaiduNative clears the old container first: repeated loads do not stack layouts.
     */
    private void prepareBaiduContainer(int pos) {
        if (pos == 0) {
            baiduContainer = (LinearLayout) findViewById(R.id.layout_baidu);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                baiduAdView = (LinearLayout) inflater.inflate(
                        R.layout.layout_baidu_result_full_screen, baiduContainer);
            }
        } else if (pos == 1) {
            baiduContainer = (LinearLayout) findViewById(R.id.layout_baidu1);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            baiduAdView = (LinearLayout) inflater.inflate(
                    R.layout.layout_baidu_result_with_card, baiduContainer);

        }
    }

    /**
     * 上报卡片点击。
     */
    private void reportCardClick(final String cardIdentifier) {
        // Reports on a new thread so the click path returns at once. Only modes 11 and 12 report,
        // and any error is dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isExpectedMode = resultMode == 11
                            | resultMode == 12;
                    if (isExpectedMode) {
                        clickHandler.clickResultCard("ANTIVIRUS", cardIdentifier);
                    }
                } catch (Exception ex) {
                }
            }
        }).start();

    }

    /**
     * Shows the float toast for the time configured for the current interstitial type; 0 or less
     * shows nothing.
     */
    private void showFloatToast() {
        final long floatTime = ServerConfig.getInstance()
                .getFloatShowTimeByAdType(ApplicationEx.getInstance().getInterstitialAdType());
        if (floatTime > 0) {
            TransparentToast.makeText(ApplicationEx.getInstance().getApplicationContext(), "123", floatTime).show();
        }
    }

    /**
     * Themes the action bar and reveals one share row: SHOW_DEVICE_INFO for the card layout and
     * SHOW_SHARE_ICON for the full-screen layout. Definitions mode shows the empty spacer instead.
     * Then it colours the title and sets a bright back icon.
     */
    private void showResultIcon(int what) {
        actionLayout.setBackgroundColor(ThemeUtil.getThemColor());
        if (what == SHOW_DEVICE_INFO) {
            if (virusDbMode) {
                img_share_empty1.setVisibility(View.VISIBLE);
            } else {
                shareLayout1.setVisibility(View.VISIBLE);
            }
        } else if (what == SHOW_SHARE_ICON) {
            if (virusDbMode) {
                img_share_empty.setVisibility(View.VISIBLE);
            } else {
                shareLayout.setVisibility(View.VISIBLE);
            }
        }
        titleText.setTextColor(getResources().getColor(
                R.color.text_normal_bright_color));
        titleText.setVisibility(View.VISIBLE);
        FontIconDrawable iconDrawable = FontIconDrawable
                .inflate(this, R.xml.font_icon40);
        iconDrawable.setTextColor(getResources().getColor(
                R.color.text_normal_bright_color));
        backIcon.setImageDrawable(iconDrawable);
        backIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the result animation. With nothing left over (ignoreSize 0) the flicker sweep starts
     * after 400 ms; otherwise the warning icon zooms in after 150 ms.
     */
    private void scheduleNextAd() {
        if (ignoreSize == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFlickerAnimation(500, 1);
                }
            }, ANIMATION_INTERVAL);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateDoneIcon();
                }
            }, 150);
        }
    }

    /**
     * actionLayout1 starts at 10x scale (set in initViews) and shrinks to 1x on both axes over 400
     * ms. When it ends, the done circle gets the warning background and virus icon, and the text
     * fade follows.
     */
    private void animateDoneIcon() {
        actionLayout1.setVisibility(View.VISIBLE);

        final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(actionLayout1, "scaleY",
                10f, 1f);
        final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(actionLayout1, "scaleX",
                10f, 1f);

        scaleYAnimator.setDuration(ANIMATION_INTERVAL);
        scaleXAnimator.setDuration(ANIMATION_INTERVAL);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(scaleYAnimator).with(scaleXAnimator);
        animSet.start();

        // Only the Y animator has a listener; both run together for the same duration, so its end
        // marks the end of the set.
        scaleYAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                doneLayout.setBackground(getResources().getDrawable(
                        R.drawable.customer_circle_warning_bg_up));
                findViewById(R.id.gou_view).setBackground(getResources().getDrawable(
                        R.drawable.ico_virus));
                findViewById(R.id.anim_icon).setVisibility(View.VISIBLE);
                animateDoneText();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
    }

    /**
     * Fades in the description and size texts over 1.5 s; the done layout appears as the fade
     * starts.
     */
    private void animateDoneText() {
        viewFinder.id(R.id.current_description).visibility(View.VISIBLE);
        viewFinder.id(R.id.current_clean_size).visibility(View.VISIBLE);
        final View descriptionText = findViewById(R.id.current_description);
        final View sizeText = findViewById(R.id.current_clean_size);
        final ObjectAnimator decriptionFadeInAnimation = ObjectAnimator.ofFloat(descriptionText,
                "alpha", 0f, 1f);
        decriptionFadeInAnimation.setDuration(1500);
        final ObjectAnimator sizeFadeInAnimation = ObjectAnimator.ofFloat(sizeText, "alpha", 0f, 1f);
        sizeFadeInAnimation.setDuration(1500);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(decriptionFadeInAnimation).with(sizeFadeInAnimation);
        animSet.start();
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                doneLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // From here back presses are handled, and the shrinking warning icon is hidden.
                animationsDone = true;
                actionLayout1.setVisibility(View.GONE);
                // Unlike the flicker path, this task always sleeps the full adTimeout. It then
                // shows the cards if no ad has loaded or full-screen ads are off. With adTimeout
                // 3000 the cards follow about 3 s after the fade.
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        animationReady = true;
                        SystemClock.sleep(adTimeout);
                        if (!isFinishing() && (!adLoaded || adTimeout == 0)) {
                            adFirst = false;
                            Message loadNext = Message.obtain();
                            loadNext.what = LOAD_AD_AT;
                            uiHandler.sendMessage(loadNext);
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });

    }

    /**
     * Rotates the icon from 0 to 45 degrees over 500 ms with a strong overshoot, and ties alpha to
     * the angle, e.g. 27 degrees gives 0.6. When it ends, a 1 s twinkle scales up and back down,
     * and then the ad wait starts.
     */
    private void animateRotationIcon() {
        final ValueAnimator widthAnimator = ValueAnimator.ofInt(0, 45);
        widthAnimator.setDuration(500);
        widthAnimator.setInterpolator(new OvershootInterpolator(5f));
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curVal = (Integer) animation.getAnimatedValue();
                rotationView.setRotation(curVal);
                rotationView.setAlpha(curVal / 45.0f);
            }
        });
        widthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rotationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                twinkleView.setVisibility(View.VISIBLE);
                // Scale runs 0 to 1 and back to 0, while the rotate_anim2 animation plays on the
                // same view.
                final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 0f);
                animator.setDuration(1000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float curVal = (Float) animation.getAnimatedValue();
                        twinkleView.setScaleX(curVal);
                        twinkleView.setScaleY(curVal);
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        Animation fadeAnimation = AnimationUtils.loadAnimation(AntivirusResultActivity.this, R.anim.rotate_anim2);
                        twinkleView.startAnimation(fadeAnimation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        twinkleView.setVisibility(View.GONE);
                        // After the twinkle, a background task waits until an ad loads or
                        // adTimeout ms pass. With adTimeout 3000 that is at most about 3 s, in 20
                        // ms steps. It then posts ON_END_ANIMATION to finish on the main thread.
                        final long startTime = System.currentTimeMillis();
                        TaskRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                while (!adLoaded && System.currentTimeMillis() - startTime <= adTimeout) {
                                    SystemClock.sleep(20);
                                }
                                Message message = Message.obtain();
                                message.what = ON_END_ANIMATION;
                                uiHandler.sendMessage(message);
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        widthAnimator.start();
    }

    /**
     * Shows the first ad already cached in ApplicationEx, in this order: Facebook result, Facebook
     * ECPM, AdMob install, AdMob content, MoPub native, MoPub banner, DuNativeAd. pendingEventAd
     * is cleared only when one is found; otherwise the EventBus handlers may show one later.
     */
    private void showPendingAd() {
        if (pendingEventAd) {
            if (ApplicationEx.getInstance().getResultAd() != null) {
                showFacebookAd(ApplicationEx.getInstance().getResultAd(), 0);
                pendingEventAd = false;
            } else if (ApplicationEx.getInstance().getResultFBAd_ECPM() != null) {
                showFacebookAd(ApplicationEx.getInstance().getResultFBAd_ECPM(), 1);
                pendingEventAd = false;
            } else if (ApplicationEx.getInstance().getAdmobInstallAd() != null) {
                AdStatistics.getInstance().collectionAdShow();
                // isLoadAd 2 passes source 0, so an already visible Facebook card keeps priority;
                // any other value passes 1, which hides it.
                if (isLoadAd == 2) {
                    showAdmobInstall(ApplicationEx.getInstance().getAdmobInstallAd(), 0);
                } else {
                    showAdmobInstall(ApplicationEx.getInstance().getAdmobInstallAd(), 1);
                }
                pendingEventAd = false;
            } else if (ApplicationEx.getInstance().getAdmobContentAd() != null) {
                AdStatistics.getInstance().collectionAdShow();
                if (isLoadAd == 2) {
                    showAdmobContent(ApplicationEx.getInstance().getAdmobContentAd(), 0);
                } else {
                    showAdmobContent(ApplicationEx.getInstance().getAdmobContentAd(), 1);
                }
                pendingEventAd = false;
            } else if (ApplicationEx.getInstance().getMopubNativeAd() != null) {
                showMoPubNative(ApplicationEx.getInstance().getMopubNativeAd());
                pendingEventAd = false;
            } else if (ApplicationEx.getInstance().getMopubBanner() != null) {
                showBanner(ApplicationEx.getInstance().getMopubBanner());
                pendingEventAd = false;
            } else if (ApplicationEx.getInstance().getDuNativeAd() != null) {
                AdStatistics.getInstance().collectionAdShow();
                loadBaiduNative(ApplicationEx.getInstance().getDuNativeAd());
                pendingEventAd = false;
            }
        }
    }

    /**
     * Sets the full-screen Facebook container and inflates its layout; errors are swallowed.
     */
    private void prepareFacebookContainer() {
        try {
            fullScreenNativeContainer = (FrameLayout) findViewById(R.id.nativeAdContainer);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                facebookFullScreenAd = (RelativeLayout) inflater.inflate(
                        R.layout.facebook_result_fullscreen_native_ads, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates a Facebook native ad for modes 11 and 12 and loads it with all media cached;
     * FacebookAdListener places it. Any exception, including one from facebookNativeAd still being
     * null, ends the call with nothing loaded.
     */
    private void loadFacebookAd() {
        try {
            boolean isExpectedMode = resultMode == 11
                    | resultMode == 12;
            if (isExpectedMode) {
                facebookNativeAd = new NativeAd(this, AdIdProvider.getADID(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID",
                        "ANTIVIRUS_RESULT", "facebook", userType));
            }
            facebookNativeAd.setAdListener(new FacebookAdListener());
            facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the float toast on a Facebook ad click, based on a stored counter and showFloatCount.
     * A count of 0 or less resets the counter to 0. Otherwise the toast shows when counter %
     * showFloatCount is 0, and only that path writes counter + 1: a stored 0 with showFloatCount 3
     * shows the toast and stores 1.
     */
    private void showFloatWindowAd() {
        try {
            int showCount = ServerConfig.getInstance().showFloatCount.get();
            if (showCount <= 0) {
                SharedPrefsHelper.put(ApplicationEx.getInstance().getApplicationContext(),
                        "total_ad_float_window_count", new Integer(0));
            } else {
                int totalCount = (Integer) SharedPrefsHelper.get(ApplicationEx.getInstance().getApplicationContext(),
                        "total_ad_float_window_count", new Integer(0));
                if ((totalCount % showCount) == 0) {
                    try {
                        floatToast = TransparentToast.makeText(ApplicationEx.getInstance()
                                        .getApplicationContext(), "123",
                                ServerConfig.getInstance().showFloatTime.get());
                        floatToast.show();
                        SharedPrefsHelper.put(ApplicationEx.getInstance().getApplicationContext(),
                                "total_ad_float_window_count", new Integer(totalCount + 1));
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the Facebook card container and inflates the card layout that bindFacebookView fills.
     */
    private void prepareFacebookCardContainer() {
        try {
            cardNativeContainer = (LinearLayout) findViewById(R.id.nativeAdContainer1);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                facebookCardAd = (LinearLayout) inflater.inflate(R.layout.facebook_native_ads, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the card list and adapter, sends row taps to onCardClick, and routes card lists from
     * ResultCardBuilder through UPDATE_CARDS so updateCards runs on the main thread. It then asks
     * for the cards.
     */
    private void initCardList() {
        cards = new ArrayList<>();
        cardListView = (CustomListView) findViewById(R.id.list_cards);
        cardListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCardClick(position, view);
            }
        });
        cardAdapter = new ResultCardAdapter(this, cards,
                resultMode, isAutostart);
        cardListView.setAdapter(cardAdapter);
        cardManager.setListener(new ResultCardBuilder.CardListener() {

            @Override
            public void getCardList(List<AdConfig> cards1) {
                Message msg = Message.obtain();
                msg.what = UPDATE_CARDS;
                msg.obj = cards1;
                uiHandler.sendMessage(msg);
            }
        });

        cardManager.getFullScreenResultCard();
    }

    /**
     * Looks up the views and resets the ad-reveal flags. When items remain (ignoreSize non-zero),
     * it pre-scales the warning icon to 10x and switches the result images to warning backgrounds.
     * It then wires the share and close buttons; setupCloseButtons reads adTimeout, so
     * chooseAdType must already have run.
     */
    private void initViews() {
        viewFinder = new AQuery(this);
        flickerView = findViewById(R.id.flicker_view);
        doneLayout = findViewById(R.id.layout_done);
        twinkleView = findViewById(R.id.twinkle_view);
        rotationView = findViewById(R.id.rotation_view);
        adScrollView = findViewById(R.id.adScrollView);
        shareLayout = findViewById(R.id.layout_result_share);
        img_share_empty = findViewById(R.id.layout_result_share_empty_size);
        img_share_empty1 = findViewById(R.id.layout_result_share_empty_size1);
        resultView = findViewById(R.id.result_view);
        mainLayout = findViewById(R.id.layout_main_layout);
        adView = findViewById(R.id.ad_view);
        adAnimLayout = findViewById(R.id.ad_anim_layout1);
        cleanResultImg1 = findViewById(R.id.layout_clean_result_img1);
        cleanResultDes1 = findViewById(R.id.layout_cleanresult_des1);
        shareIcon1 = (ImageView) findViewById(R.id.font_icon_share1);
        googleIcon1 = (ImageView) findViewById(R.id.go_google1);
        cleanResultImg = findViewById(R.id.layout_clean_result_img);
        cleanResultImgSmall = findViewById(R.id.layout_clean_result_img_small);
        cleanResultImgSmall1 = findViewById(R.id.layout_clean_result_img_small1);
        performanceSmallText = findViewById(R.id.txt_result_performance_small);
        performanceSmallText1 = findViewById(R.id.txt_result_performance_small1);
        cleanResultDes = findViewById(R.id.layout_cleanresult_des);
        shareIcon = (ImageView) findViewById(R.id.font_icon_share);
        googleIcon = (ImageView) findViewById(R.id.go_google);
        backIcon = (ImageView) findViewById(R.id.font_icon_back);
        titleText = (TextView) findViewById(R.id.txtTitle);
        backIconInAd = findViewById(R.id.back_icon_in_ad);
        adCoverView = findViewById(R.id.ad_cover);
        pendingAdShow = false;
        cardsAnimStarted = false;
        showAdAfterAnim = false;
        cardAdType = 0;
        resultShown = false;
        inlineAnimStarted = false;
        inlineAdShown = false;
        animRepeatCount = 0;
        shareLayout1 = findViewById(R.id.layout_result_share1);
        mainLayout1 = findViewById(R.id.layout_main_layout1);
        actionLayout = findViewById(R.id.action_layout);
        actionLayout1 = findViewById(R.id.antivirus_layout);

        // Warning visuals: the done circle starts transparent and animateDoneIcon gives it its
        // background later, while both result images show the warning circle and virus icon.
        if (ignoreSize != 0) {
            actionLayout1.setScaleX(10f);
            actionLayout1.setScaleY(10f);
            doneLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            findViewById(R.id.gou_view).setBackgroundColor(getResources().getColor(R.color.transparent));
            findViewById(R.id.layout_clean_result_img).setBackground(getResources().getDrawable(
                    R.drawable.customer_circle_warning_bg_up));
            findViewById(R.id.result_gou).setBackground(getResources().getDrawable(
                    R.drawable.ico_virus));

            findViewById(R.id.layout_clean_result_img1).setBackground(getResources().getDrawable(
                    R.drawable.customer_circle_warning_bg_up));
            findViewById(R.id.result_gou1).setBackground(getResources().getDrawable(
                    R.drawable.ico_virus));
        } else {
            findViewById(R.id.result_gou).setBackground(getResources().getDrawable(
                    R.drawable.junk_clean_end));

            findViewById(R.id.result_gou1).setBackground(getResources().getDrawable(
                    R.drawable.junk_clean_end));
        }
        setupShareButtons();
        setupCloseButtons();
    }

    /**
     * Wires the close behaviour for full-screen ads; it does nothing unless adTimeout is above 0
     * and adFirst holds. In mode 2 the in-ad back button drops every Facebook entry and retries
     * from adFailCount. For example, ["facebook", "admob", "mopub_native"] with adFailCount 0
     * becomes ["admob", "mopub_native"] and loads AdMob.
     */
    private void setupCloseButtons() {
        if (adTimeout > 0 && adFirst) {
            if (adDisplayMode == 0) {
                backIcon.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            } else if (adDisplayMode == 1) {
                backIconInAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } else if (adDisplayMode == 2) {
                backIconInAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the card state so showCards runs again, now sliding the
                        // full-screen layout away first; new ads go to cards since adFirst is
                        // false.
                        cardsShown = false;
                        fullScreen = true;
                        adFirst = false;
                        Message loadNext = Message.obtain();
                        loadNext.what = LOAD_AD_AT;
                        uiHandler.sendMessage(loadNext);
                        try {
                            ListIterator ir = priorityList.listIterator();
                            while (ir.hasNext()) {
                                String s = (String) ir.next();
                                if (s.equals("facebook") || s.equals("facebook_ecpm_floor")
                                        || s.equals("facebook_ecpm_floor1")) {
                                    ir.remove();
                                }
                            }
                        } catch (Exception e) {
                        }
                        loadAdAt(adFailCount);
                    }
                });
            }
        }
    }

    /**
     * Chooses between rate and share buttons: with the agreement flag set and a language other
     * than "in", the rate buttons show and the share icons hide. Opening the rating dialog swaps
     * that rate button for the share icon. Both layouts get identical handlers.
     */
    private void setupShareButtons() {
        boolean shown = AgreementPrefs.getIsAgreeShowDialog(this);
        Locale locale = getResources().getConfiguration().locale;
        if (shown && !locale.getLanguage().equals("in")) {
            viewFinder.id(R.id.font_icon_share).visibility(View.GONE);
            viewFinder.id(R.id.font_icon_share1).visibility(View.GONE);

            viewFinder.id(R.id.go_google_layout).visible();
            viewFinder.id(R.id.go_google_layout1).visible();

        } else {
            viewFinder.id(R.id.font_icon_share).visibility(View.VISIBLE);
            viewFinder.id(R.id.font_icon_share1).visibility(View.VISIBLE);
            viewFinder.id(R.id.go_google_layout).visibility(View.GONE);
            viewFinder.id(R.id.go_google_layout1).visibility(View.GONE);

        }

        viewFinder.id(R.id.go_google1).image(FontIconDrawable.inflate(this,
                R.xml.font_icon44))
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RatingDialog dialog = new RatingDialog(AntivirusResultActivity.this, true);
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                viewFinder.id(R.id.go_google1).visibility(View.GONE);
                                viewFinder.id(R.id.font_icon_share1).visibility(View.VISIBLE);
                            }
                        });
                        dialog.show();
                    }
                });

        viewFinder.id(R.id.go_google).image(FontIconDrawable.inflate(this,
                R.xml.font_icon44))
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RatingDialog dialog = new RatingDialog(AntivirusResultActivity.this, true);
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {

                                viewFinder.id(R.id.go_google).visibility(View.GONE);
                                viewFinder.id(R.id.font_icon_share).visibility(View.VISIBLE);
                            }
                        });
                        dialog.show();
                    }
                });

        viewFinder.id(R.id.font_icon_share).image(FontIconDrawable.inflate(this,
                R.xml.font_icon41))
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FlurryEventLogger.logEvent("Share(ResultPage)");
                        ShareUtil.sharePowerClean(String.format(
                                        getString(R.string.device_share_text),
                                        getString(R.string.app_name)),
                                AntivirusResultActivity.this);
                    }
                });

        viewFinder.id(R.id.font_icon_share1).image(FontIconDrawable.inflate(this,
                R.xml.font_icon41))
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FlurryEventLogger.logEvent("Share(ResultPage)");
                        ShareUtil.sharePowerClean(String.format(
                                        getString(R.string.device_share_text),
                                        getString(R.string.app_name)),
                                AntivirusResultActivity.this);
                    }
                });
        viewFinder.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this,
                R.xml.font_icon40));
    }

    /**
     * Sets the antivirus title for modes 11 and 12 and sends imgReturn taps to onClick.
     */
    private void setupTitle() {
        switch (resultMode) {
            case 11:
            case 12:
                viewFinder.id(R.id.txtTitle).text(getResources().getString(
                        R.string.antivirus_title));
                break;
            default:
                break;
        }

        viewFinder.id(R.id.imgReturn).clicked(this);
    }

    /**
     * Writes the result texts for the mode; mode 12 also turns on virusDbMode first. Then it hides
     * whichever of the share row or the empty spacer the mode does not use.
     */
    private void readModeAndAnimate() {
        switch (resultMode) {

            case 11:
                setResultText(getIntent().getLongExtra("results", 0));
                break;
            case 12:
                long cleanSize = getIntent().getLongExtra("results", 0);
                virusDbMode = true;
                setResultText(cleanSize);
                break;
            default:
                break;
        }
        if (virusDbMode) {
            shareLayout.setVisibility(View.GONE);
            shareLayout1.setVisibility(View.GONE);
        } else {
            img_share_empty.setVisibility(View.GONE);
            img_share_empty1.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the page-shown event for mode 11 or 12; errors are ignored.
     */
    private void logResultEvent() {
        try {
            if (resultMode == 11) {
                FlurryEventLogger.logEvent("杀毒结果页-展示", "Antivirus ResultPage", true);
            } else if (resultMode == 12) {
                FlurryEventLogger.logEvent("病毒库更新结果页-展示", "Virus Database ResultPage", true);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Runs on resume once the cards are shown. It finds the first card of type 8 or 12 to 15 and
     * removes it with a toast if its setting is now on. After checking that one card it returns,
     * so with a smart lock card before an accessibility card only the smart lock card is checked.
     */
    private void checkCardPermissions() {

        if (cards != null && cards.size() > 0) {
            try {
                Iterator<AdConfig> iterator = cards.iterator();
                while (iterator.hasNext()) {
                    AdConfig card = iterator.next();
                    int id = card.getId();
                    if (id == AdConfig.AD_TYPE_8) {
                        if (BatteryHelper.getSmartLockStatusValue()) {
                            ToastUtils.showToast(this, getResources().getString(R.string.enable_charging_lock_title));
                            removeCardWithAnimation(card);
                        }
                        return;
                    } else if (id == AdConfig.AD_TYPE_12) {
                        if (PowerAccessibilityService.isEnabled(getApplicationContext())) {

                            ToastUtils.showToast(this, getResources().getString(R.string.enable_charging_lock_title));
                            removeCardWithAnimation(card);
                        }
                        return;
                    } else if (id == AdConfig.AD_TYPE_13) {
                        if (PowerAccessibilityService.isEnabled(getApplicationContext())) {

                            ToastUtils.showToast(this, getResources().getString(R.string.enable_charging_lock_title));
                            removeCardWithAnimation(card);
                        }
                        return;
                    } else if (id == AdConfig.AD_TYPE_14) {
                        // Usage access is checked only on Lollipop and later; older versions keep
                        // these cards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                !AppLockUtils.UsagetatsPermissionIsBlocking(this)) {

                            ToastUtils.showToast(this, getResources().getString(R.string.enable_charging_lock_title));
                            removeCardWithAnimation(card);
                        }
                        return;
                    } else if (id == AdConfig.AD_TYPE_15) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                !AppLockUtils.UsagetatsPermissionIsBlocking(this)) {

                            ToastUtils.showToast(this, getResources().getString(R.string.enable_charging_lock_title));
                            removeCardWithAnimation(card);
                        }
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the intent extras and server switches and creates the helpers. It must run before
     * initViews, because chooseAdType sets adTimeout, which setupCloseButtons reads.
     */
    private void readIntentExtras() {
        eventLogger = AppEventsLogger.newLogger(getApplicationContext());
        resultMode = getIntent().getIntExtra("result_mode", 11);
        try {
            fromWarning = getIntent().getIntExtra("fromWarning", 0);
            if (getIntent() != null) {
                toMain = getIntent().getBooleanExtra("tomain", toMain);
                fromDeviceStates = getIntent().getBooleanExtra("from_device_states", false);
                virusSize = getIntent().getIntExtra("virusSize", -1);
                ignoreSize = getIntent().getIntExtra("ignoreSize", 0);
                isLoadAd = getIntent().getIntExtra("isLoadAd", 0);
            }

            // Records once, in the global preferences, that a result page has been opened.
            if (!ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_result_page", false)) {
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("open_result_page", true).apply();
            }
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
        }
        adDisplayMode = ServerConfig.getInstance().resultPageExitType.get();
        clickHandler = new PromoReporter(this);
        isAutostart = getIntent().getBooleanExtra("isAutostart", false);
        uiHandler = new ResultHandler(this);
        animationReady = false;
        cardManager = new ResultCardBuilder(this, resultMode, isAutostart);
        registerHomeKeyReceiver();
        chooseAdType();
        interstitialEnabled = ServerConfig.getInstance().interstitialFrontResultSwitch.get();
        backInterstitialEnabled = ServerConfig.getInstance().interstitialBackResultSwitch.get();
    }

    /**
     * Modes 11 and 12 take the ad time from the per-page server setting; any other mode uses
     * fullscreenAdLoadTime.
     */
    private void chooseAdType() {
        boolean isExpectedMode = resultMode == 11
                | resultMode == 12;
        if (isExpectedMode) {
            adTimeout = ServerConfig.getInstance().getResultPageAdType("ANTIVIRUS_RESULT");
        } else {
            adTimeout = ServerConfig.getInstance().fullscreenAdLoadTime.get();
        }
    }

    /**
     * Slides the full-screen ad layout in, unless the cards are already shown, in which case the
     * ad stays in its container.
     */
    private void showAdInline() {
        if (!cardsShown) {
            backIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            animateMainLayoutIn();
        }
    }

    /**
     * Positions the full-screen layout (mainLayout) at the screen height minus 386 or 406 dp and
     * builds an animator up to the result view's top. A TaskRunner task waits for animationReady
     * and sends START_SECOND_ANIM, so the slide starts only after the result animation.
     */
    private void animateMainLayoutIn() {
        adView.setVisibility(View.GONE);
        if (virusDbMode) {
            img_share_empty.setVisibility(View.INVISIBLE);
            shareLayout.setVisibility(View.GONE);
            layoutOffset = DisplayUtils.dpToPx(this, 386);
        } else {
            img_share_empty.setVisibility(View.GONE);
            shareLayout.setVisibility(View.INVISIBLE);
            layoutOffset = DisplayUtils.dpToPx(this, 406);
        }
        adScrollView.setVisibility(View.VISIBLE);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        layoutOffset = dm.heightPixels - layoutOffset;
        mainLayout.setY(layoutOffset);
        final ValueAnimator valueAnimator = ValueAnimator.ofInt((int) layoutOffset, resultView.getTop());
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curVal = (Integer) animation.getAnimatedValue();
                mainLayout.animate().translationY(curVal).setDuration(0).start();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At the start: reveal the full-screen share row and header, hide the ad view,
                // mark the inline slide started, and hide the centred result view.
                showResultIcon(SHOW_SHARE_ICON);
                adView.setVisibility(View.GONE);
                inlineAnimStarted = true;
                inlineAnimEnded = false;
                resultView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                inlineAnimEnded = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                while (!animationReady) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain();
                msg.what = START_SECOND_ANIM;
                msg.obj = valueAnimator;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Fades in the full-screen layout's result visuals over 1 s, the smaller set in definitions
     * mode.
     */
    private void fadeInImages() {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAnimation.setDuration(1000);
        if (virusDbMode) {
            cleanResultImgSmall.startAnimation(fadeInAnimation);
            performanceSmallText.startAnimation(fadeInAnimation);
        } else {
            cleanResultImg.startAnimation(fadeInAnimation);
            cleanResultDes.startAnimation(fadeInAnimation);
            shareIcon.startAnimation(fadeInAnimation);
            googleIcon.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Binds a Facebook native ad into the full-screen layout, with the same clickable-area rule
     * and 24 dp AdChoices view as bindFacebookView. The layout then becomes the only child of
     * fullScreenNativeContainer, which prepareFacebookContainer must set first.
     */
    public void inflateAd(NativeAd nativeAd, View view) {
        final ImageView adIcon = (ImageView) view.findViewById(R.id.nativeAdIcon);
        TextView adTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
        TextView adBody = (TextView) view.findViewById(R.id.nativeAdBody);
        MediaView adMedia = (MediaView) view.findViewById(R.id.nativeAdMedia);
        Button adCallToAction = (Button) view.findViewById(R.id.nativeAdCallToAction);
        FrameLayout adChoicesView = (FrameLayout) view.findViewById(R.id.layout_fb_image);
        if (ServerConfig.getInstance().resultPageFlashButtonSwitch.get()) {
            showFlash((FlashView) view.findViewById(R.id.flash_view));
        }
        adCallToAction.setText(nativeAd.getAdCallToAction());
        adCallToAction.setVisibility(View.VISIBLE);
        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
        adMedia.setNativeAd(nativeAd);

        if (ServerConfig.getInstance().clickableBlankResultPage.get()) {
            nativeAd.registerViewForInteraction(view);
        } else {
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adTitle);
            clickableViews.add(adCallToAction);
            clickableViews.add(adBody);
            clickableViews.add(adIcon);
            clickableViews.add(adChoicesView);
            nativeAd.registerViewForInteraction(view, clickableViews);
        }

        fullScreenAdChoicesView = new AdChoicesView(this, nativeAd, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(24, getResources()),
                DisplayUtils.dpToPx(24, getResources()));
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        adChoicesView.addView(fullScreenAdChoicesView, params);
        fullScreenNativeContainer.removeAllViews();
        fullScreenNativeContainer.addView(view);
    }

    /**
     * Binds a DuNativeAd into the given layout and hides the other full-screen ad containers.
     * Images load through AQuery and are set only if the activity is not finishing; the logo view
     * stays hidden until its image arrives.
     */
    public void inflateAdBaidu(DuNativeAd ad, View view) {
        AQuery viewQuery = new AQuery(view);
        if (fullScreenNativeContainer != null) {
            fullScreenNativeContainer.setVisibility(View.GONE);
        }
        if (fullScreenAdLayout != null) {
            fullScreenAdLayout.setVisibility(View.GONE);
        }
        if (mopubNativeContainer != null) {
            mopubNativeContainer.setVisibility(View.GONE);
        }

        TextView adTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
        TextView adBody = (TextView) view.findViewById(R.id.nativeAdBody);
        Button adCallToAction = (Button) view.findViewById(R.id.nativeAdCallToAction);
        final ImageView logoView = (ImageView) view.findViewById(R.id.img_ads_banner_logo);
        adCallToAction.setText(ad.getCallToAction());
        adCallToAction.setVisibility(View.VISIBLE);
        adTitle.setText(ad.getTitle());
        adBody.setText(ad.getShortDesc());
        String imageUrl = ad.getImageUrl();
        viewQuery.id(R.id.adcontent_image).image(imageUrl, false, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView contentImage, Bitmap bm, AjaxStatus result) {
                if (!isFinishing()) {
                    contentImage.setImageBitmap(bm);
                }
            }
        });

        String logoUrl = ad.getIconUrl();
        viewQuery.id(R.id.img_ads_banner_logo).image(logoUrl, false, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView logoImage, Bitmap bm, AjaxStatus result) {
                if (!isFinishing()) {
                    logoView.setVisibility(View.VISIBLE);
                    logoImage.setImageBitmap(bm);
                }
            }
        });
        if (ServerConfig.getInstance().resultPageFlashButtonSwitch.get()) {
            showFlash((FlashView) view.findViewById(R.id.flash_view));
        }
        ad.registerViewForInteraction(view);
        if (baiduContainer != null) {
            baiduContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows a DuNativeAd; a null argument reuses the previous duNativeAd. The old container is
     * cleared before the new one is prepared. Full-screen or card placement follows the usual
     * rules, but cardAdType is left unchanged here.
     */
    public void loadBaiduNative(DuNativeAd duNativeAd) {
        if (duNativeAd != null) {
            adLoaded = true;
            this.duNativeAd = duNativeAd;
        }
        if (baiduContainer != null) {
            baiduContainer.removeAllViews();
        }

        if (adFirst && adTimeout > 0) {
            prepareBaiduContainer(0);
            inflateAdBaidu(this.duNativeAd, baiduAdView);
            showAdInline();
        } else {
            prepareBaiduContainer(1);
            inflateAdBaidu(this.duNativeAd, baiduAdView);
            if (cardsAnimStarted && cardsAnimEnded) {
                showAdContainer(baiduContainer);
            } else if (!cardsAnimStarted) {
                pendingAdShow = true;
                baiduContainer.setVisibility(View.VISIBLE);
            } else {
                showAdAfterAnim = true;
            }
            Message loadNext = Message.obtain();
            loadNext.what = LOAD_AD_AT;
            uiHandler.sendMessage(loadNext);
        }

    }

    /**
     * Does nothing until the result animation is done. Then it may open MainActivity (fromWarning
     * 2 at the device tab; toMain or fromWarning 1 plainly), may show one back interstitial,
     * reopens AntivirusActivity in mode 12, and finishes the page through super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (animationsDone && !backHandled) {
            if (!adLoaded) {
                // Logs a back press on a page that never loaded an ad.
                FlurryEventLogger.logEvent("全屏结果页没加载广告回退", "FullScreenNoAdClickBack");
            }

            if (fromWarning == 2) {
                Intent intent = new Intent(AntivirusResultActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("todevice", 1);
                intent.putExtra("mainpageTab", 2);
                intent.putExtra("deviceInfoTab", 1);
                startActivity(intent);
            } else if (toMain || fromWarning == 1) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // The back interstitial needs its switch on, no earlier interstitial, and a non-empty
            // interstitial list. It is skipped while a full-screen native ad is in use (adFirst
            // with adTimeout above 0), but interstitialShown is still set.
            if (backInterstitialEnabled && !interstitialShown
                    && interstitialPriorityList != null && interstitialPriorityList.size() > 0) {
                if (ApplicationEx.getInstance().getInterstitialAd() != null) {
                    interstitialShown = true;
                    if ((!adFirst || adTimeout == 0) && ApplicationEx.getInstance().getInterstitialAd().isLoaded()) {
                        ApplicationEx.getInstance().getInterstitialAd().show();
                        AdStatistics.getInstance().collectionAdShow();
                        FlurryEventLogger.setAdmobInterstitial("结果页按Back");
                        int adShowTimes = AdSourceManager.getTodayShowInterstitialAdTimes();
                        SharedPrefsHelper.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                                "interstitial_ad_show_times",
                                adShowTimes + 1);
                    }

                } else if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {
                    interstitialShown = true;
                    if (!adFirst || adTimeout == 0) {
                        ApplicationEx.getInstance().getInterstitialAdFB().show();
                        AdStatistics.getInstance().collectionAdShow();
                        int adShowTimes = AdSourceManager.getTodayShowInterstitialAdTimes();
                        SharedPrefsHelper.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                                "interstitial_ad_show_times",
                                adShowTimes + 1);
                    }
                }
            }

            if (resultMode == 12) {
                Intent intent = new Intent(this, AntivirusActivity.class);
                intent.putExtra("from", 5);
                startActivity(intent);
            }

            super.onBackPressed();
        }
    }

    /**
     * Only the header return icon is handled; it behaves like the back key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: extras and adTimeout first, then views that read them, then the card
     * list, ad lists, the interstitial that may hold back the animation, and finally any cached
     * ad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus_result);
        readIntentExtras();
        initViews();
        setupTitle();
        readModeAndAnimate();
        initCardList();
        initAdPriority();
        showInterstitial();
        showPendingAd();
    }

    /**
     * Drops every ad cached in ApplicationEx so a later result page does not reuse them, destroys
     * the banner, clears queued handler messages so no posted step runs on a dead page, and
     * unregisters the home-key receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (ApplicationEx.getInstance().getInterstitialAd() != null) {
            ApplicationEx.getInstance().setInterstitialAd(null);
        }
        if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {
            ApplicationEx.getInstance().setInterstitialAdFB(null);
            ApplicationEx.getInstance().setInterstitialAdType("");
        }
        if (ApplicationEx.getInstance().getAdmobContentAd() != null) {
            ApplicationEx.getInstance().setAdmobContentAd(null);
        }
        if (ApplicationEx.getInstance().getAdmobInstallAd() != null) {
            ApplicationEx.getInstance().setAdmobInstallAd(null);
        }
        if (ApplicationEx.getInstance().getResultAd() != null) {
            ApplicationEx.getInstance().setResultAd(null);
        }
        if (ApplicationEx.getInstance().getResultFBAd_ECPM() != null) {
            ApplicationEx.getInstance().setResultFBAd_ECPM(null);
        }
        if (ApplicationEx.getInstance().getDuNativeAd() != null) {
            ApplicationEx.getInstance().setDuNativeAd(null);
        }
        if (ApplicationEx.getInstance().getMopubBanner() != null) {
            ApplicationEx.getInstance().setMopubBanner(null);
        }
        if (ApplicationEx.getInstance().getMopubNativeAd() != null) {
            ApplicationEx.getInstance().setMopubNativeAd(null);
        }
        if (mopubBannerView != null) {
            mopubBannerView.destroy();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    /**
     * EventBus main-thread handlers follow, one per cached-ad notice. Each shows its ad only while
     * pendingEventAd is set and the ad exists, then clears the flag so only one preloaded ad is
     * placed.
     */
    public void onEventMainThread(ValueHolder valueHolder) {
        if (pendingEventAd && ApplicationEx.getInstance().getResultFBAd_ECPM() != null) {
            showFacebookAd(ApplicationEx.getInstance().getResultFBAd_ECPM(), 1);
            pendingEventAd = false;
        }
    }


    public void onEventMainThread(TextValue value) {
        if (pendingEventAd && ApplicationEx.getInstance().getResultAd() != null) {
            showFacebookAd(ApplicationEx.getInstance().getResultAd(), 0);
            pendingEventAd = false;
        }
    }

    /**
     * The event's code is used as the AdMob source, so 1 gives the ECPM ad priority over a
     * Facebook card.
     */
    public void onEventMainThread(CodeText codeText) {
        if (pendingEventAd) {
            if (ApplicationEx.getInstance().getAdmobInstallAd() != null) {
                AdStatistics.getInstance().collectionAdShow();
                showAdmobInstall(ApplicationEx.getInstance().getAdmobInstallAd(), codeText.code);
                pendingEventAd = false;
            } else if (ApplicationEx.getInstance().getAdmobContentAd() != null) {
                AdStatistics.getInstance().collectionAdShow();
                showAdmobContent(ApplicationEx.getInstance().getAdmobContentAd(), codeText.code);
                pendingEventAd = false;
            }
        }
    }

    public void onEventMainThread(NameHolder nameHolder) {
        if (pendingEventAd && ApplicationEx.getInstance().getDuNativeAd() != null) {
            AdStatistics.getInstance().collectionAdShow();
            loadBaiduNative(ApplicationEx.getInstance().getDuNativeAd());
            pendingEventAd = false;
        }
    }

    public void onEventMainThread(MoPubBannerEvent key) {
        if (pendingEventAd && ApplicationEx.getInstance().getMopubBanner() != null) {
            showBanner(ApplicationEx.getInstance().getMopubBanner());
            pendingEventAd = false;
        }
    }

    public void onEventMainThread(SimpleText key) {
        if (pendingEventAd && ApplicationEx.getInstance().getMopubNativeAd() != null) {
            showMoPubNative(ApplicationEx.getInstance().getMopubNativeAd());
            pendingEventAd = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returning to the page with cards shown checks whether a setting card can now be removed. The
     * result event is logged on each resume except the one right after an interstitial.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cardsShown) {
            checkCardPermissions();
        }
        if (skipResumeCheck) {
            logResultEvent();
        } else {
            skipResumeCheck = true;
        }
    }

    /**
     * Sweeps a flash view across its parent from x = -500 to x = 1500 over 1 s with a linear
     * interpolator; at halfway x is 500. After each sweep flashRunnable is posted on the view for
     * 1.5 s later, giving one sweep every 2.5 s.
     */
    public void showButtonFlashAnimation(final View flash) {
        if (flashAnimator != null) {
            flashAnimator.cancel();
        }
        if (flash != null) {
            flash.removeCallbacks(flashRunnable);
        }
        if (flash != null) {
            flashAnimator = new ValueAnimator();
            flashAnimator.setDuration(1000);
            // The single object value and the evaluator are used only to get the fraction each
            // frame; the evaluator moves the view and returns null.
            flashAnimator.setObjectValues("");
            flashAnimator.setInterpolator(new LinearInterpolator());
            flashAnimator.setEvaluator(new TypeEvaluator() {

                @Override
                public Object evaluate(float arg0, Object arg1, Object arg2) {
                    flash.setX(-500f + (2000f * arg0));
                    return null;
                }

            });
            flashAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    flash.postDelayed(flashRunnable, 1500);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            flashAnimator.start();
        }
    }

    /**
     * Callbacks for the DuNativeAd request made in loadBaiduAd. A load switches to the UI thread
     * before showing the ad and storing it in BaiduAdCache; an error moves loadAdAt to the next
     * source.
     */
    class BaiduAdListener implements DuAdListener {
        private BaiduAdListener() {
        }

        @Override
        public void onAdLoaded(final DuNativeAd ad) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        AdStatistics.getInstance().collectionAdShow();
                        loadBaiduNative(ad);
                        BaiduAdCache.storeBaidu();
                    }
                }
            });
        }

        @Override
        public void onClick(DuNativeAd ad) {
            AdStatistics.getInstance().collectionAdClick();
        }

        @Override
        public void onError(DuNativeAd ad, com.duapps.ad.AdError errorCode) {
            try {
                if (isFinishing()) {
                    return;
                }
                adFailCount++;
                loadAdAt(adFailCount);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hides the float toast when the system closes dialogs with the reason "homekey"; other
     * reasons are ignored.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (TextUtils.equals(reason, "homekey")) {
                try {
                    if (floatToast != null) {
                        floatToast.hide();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    // Runs the UI steps that background waits and ad callbacks post back to the main thread.
    static class ResultHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a closed activity alive; messages that arrive
         * after it is gone or finishing are dropped.
         */
        private WeakReference<AntivirusResultActivity> activityRef;

        private ResultHandler(AntivirusResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // Any exception in a step is swallowed so one failed UI step does not crash the page.
            AntivirusResultActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                try {
                    switch (message.what) {
                        case START_ROTATE_ANIM:
                            ((ValueAnimator) message.obj).start();
                            activity.fadeInResultAndRefreshCards();
                            break;
                        case LOAD_AD_AT:
                            activity.showCards();
                            break;
                        case UPDATE_CARDS:
                            activity.updateCards((List<AdConfig>) message.obj);
                            break;
                        case START_SECOND_ANIM:
                            ((ValueAnimator) message.obj).start();
                            activity.fadeInImages();
                            break;
                        case LOAD_NEXT_AD:
                            activity.scheduleNextAd();
                            break;
                        case START_ANIMATOR_SET:
                            ((AnimatorSet) message.obj).start();
                            break;
                        case ON_END_ANIMATION:
                            activity.finishAnimationSequence();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Callbacks for the Facebook native ad created in loadFacebookAd. A load places the ad full
     * screen or as a card, a click is counted and may show the float toast, and an error moves
     * loadAdAt to the next source.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onAdClicked(Ad ad) {
            AdStatistics.getInstance().collectionAdClick();

            if (eventLogger != null) {
                eventLogger.logEvent("fb_ad_click");
            }
            showFloatWindowAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Acts only for the instance created by loadFacebookAd, and only while the page is
            // alive.
            if (facebookNativeAd != null && facebookNativeAd == ad && !isFinishing()) {
                AdStatistics.getInstance().collectionAdShow();
                adLoaded = true;
                if (adFirst && adTimeout > 0) {
                    prepareFacebookContainer();
                    if (adDisplayMode != 0) {
                        backIconInAd.setVisibility(View.VISIBLE);
                    } else {
                        viewFinder.id(R.id.font_icon_back).image(FontIconDrawable.inflate(AntivirusResultActivity.this,
                                R.xml.font_icon89));
                    }
                    fullScreenNativeContainer.setVisibility(View.VISIBLE);
                    // Clears any earlier view registration before the ad is bound and registered
                    // again.
                    facebookNativeAd.unregisterView();
                    inflateAd(facebookNativeAd, facebookFullScreenAd);
                    showAdInline();
                } else {
                    prepareFacebookCardContainer();
                    facebookNativeAd.unregisterView();
                    if (admobCardContainer != null) {
                        admobCardContainer.setVisibility(View.GONE);
                    }
                    bindFacebookView(facebookNativeAd, facebookCardAd);
                    cardAdType = 0;
                    if (cardsAnimStarted && cardsAnimEnded) {
                        showAdContainer(cardNativeContainer);
                    } else if (!cardsAnimStarted) {
                        pendingAdShow = true;
                        cardNativeContainer.setVisibility(View.VISIBLE);
                    } else {
                        showAdAfterAnim = true;
                    }
                    Message msg = Message.obtain();
                    msg.what = LOAD_AD_AT;
                    uiHandler.sendMessage(msg);
                }
            }
        }


        @Override
        public void onError(Ad ad, AdError error) {
            adFailCount++;
            loadAdAt(adFailCount);
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }
}
