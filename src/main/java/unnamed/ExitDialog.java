/*
 * Shows a full-width dialog that suggests one optimization action (battery saving, junk cleaning,
 * CPU cooling, memory boost, app lock or autostart review), picked by dialogType and variant, and
 * fills an ad slot below it. onCreate sets the layout, binds text and buttons in bindContent,
 * records the show time, then starts ad loading. Ads follow a per-placement priority list:
 * failCount indexes it, and each failure callback from either ad SDK increments it and tries the
 * next source until the list runs out. A loaded ad fills either the facebook container or the
 * admob container and hides the other, and the entrance animation plays at most once per dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.CPUBoostActivity;
import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;
import com.sytenia.powerclean2020.activity.TaskActivity;
import com.sytenia.powerclean2020.locker.ApplockStep1Activity;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExitDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Picks the message and action inside a dialogType group; each group has its own set of valid
     * values, checked in bindContent.
     */
    private int variant;
    private DetectionDialog.DetectionListener cancelListener;

    /**
     * 0 selects the first set of suggestions (variants 0 to 4) and the first click event name; 1
     * selects the second set (variants 0, 1, -1) and the second event name. Any other value leaves
     * the layout's default text with no listeners.
     */
    private int dialogType;
    private int appCount;
    /**
     * Packages passed to PowerBoostActivity and counted for the autostart message; null unless the
     * String[] constructor was used.
     */
    private String[] packageNames;
    private List<String> priorityList;
    private String userType;
    /**
     * Each last-show time is compared with the server refresh interval in loadAdByPriority, so one
     * source is not reloaded within that interval while this dialog lives.
     */
    private long facebookLastShowTime = 0;
    private long admobLastShowTime = 0;
    private long admobEcpmLastShowTime = 0;
    private long adxLastShowTime = 0;
    /**
     * Index into priorityList of the source being tried; reset to 0 in loadAds and bumped by every
     * failure callback.
     */
    private int failCount;
    private LinearLayout adRectangleContainer;
    private NativeAd facebookNativeAd;
    private LinearLayout facebookAdContainer;
    private FrameLayout admobContainer;
    /**
     * Set by playEntranceAnimation so that a later ad callback does not replay the entrance
     * animation.
     */
    private boolean animationPlayed;
    /**
     * Created once in inflateAd and kept, so repeated facebook loads do not stack more choice
     * icons in the image frame.
     */
    private AdChoicesView adChoicesView;

    public ExitDialog(Context context, int type, int dType) {
        this(context, R.style.ToolbarBoostDialog, type, dType, null, 0);
    }

    /**
     * Runs the private constructor with appCount 0 and then overwrites it, so packageNames stays
     * null for this overload.
     */
    public ExitDialog(Context context, int type, int dType, int count) {
        this(context, R.style.ToolbarBoostDialog, type, dType, null, 0);
        appCount = count;

    }

    /**
     * Makes the window background transparent so that only the inflated layout's own shapes are
     * drawn; every public constructor comes through here with the same theme.
     */
    private ExitDialog(Context context, int theme, int type, int dialogType, String[] strings, int appCount) {
        super(context, theme);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        variant = type;
        this.dialogType = dialogType;
        this.packageNames = strings;
        this.appCount = appCount;
    }

    public ExitDialog(Context context, int type, int dialogType, String[] packageNames) {
        this(context, R.style.ToolbarBoostDialog, type, dialogType, packageNames, 0);
    }

    /**
     * Must run after setContentView, since every view is looked up by id in that layout. Each
     * branch sets the title, message and action text, wires the exit button to onClick, and gives
     * the action button its own listener that starts a screen, logs the choice and dismisses.
     */
    private void bindContent() {
        ImageView ivIcon = (ImageView) findViewById(R.id.iv_icon);
        ImageView ivIconNix = (ImageView) findViewById(R.id.iv_icon_nix);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        ButtonFillet btnExit = (ButtonFillet) findViewById(R.id.btn_exit);
        ButtonFillet btnTry = (ButtonFillet) findViewById(R.id.btn_try);
        ButtonFillet btnNix = (ButtonFillet) findViewById(R.id.btn_nix);

        if (dialogType == 0) {
            switch (variant) {
                case 0:
                    //Application Count
                    tvTitle.setText(context.getResources().getString(R.string.optimize_advice_upper));
                    // appCount fills the message's placeholder as a string, so the two-argument
                    // constructor shows 0.
                    String message = getContext().getResources().getString(R.string.apps_draining_battery_des, String.valueOf(appCount));
                    tvContent.setText(message);
                    btnTry.setText(getContext().getResources().getString(R.string.btn_optimize));
                    btnExit.setOnClickListener(this);
                    btnTry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PowerBoostActivity.start(context, packageNames);

                            Map<String, String> map = new HashMap<>();
                            map.put("类型", "power_boost");
                            FlurryEventLogger.logEvent("新手引导对话框-点击", map);

                            ExitDialog.this.dismiss();
                        }
                    });
                    break;
                case 1:
                    tvTitle.setText(context.getResources().getString(R.string.optimize_advice_upper));
                    String junckMessage = getContext().getResources().getString(R.string.optimize_memory_boost,
                            getContext().getResources().getString(R.string.bt_main_JunkFiles));
                    tvContent.setText(junckMessage);
                    btnTry.setText(getContext().getResources().getString(R.string.btn_txt_try));
                    btnExit.setOnClickListener(this);
                    btnTry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, JunkClearActivity.class));

                            Map<String, String> map = new HashMap<>();
                            map.put("类型", "junk_clean");
                            FlurryEventLogger.logEvent("新手引导对话框-点击", map);

                            ExitDialog.this.dismiss();
                        }
                    });
                    break;
                case 2:
                    tvTitle.setText(context.getResources().getString(R.string.optimize_advice_upper));
                    String tempMessage = getContext().getResources().getString(R.string.optimize_content_cpu);
                    tvContent.setText(tempMessage);
                    btnTry.setText(getContext().getResources().getString(R.string.btn_check_uc));
                    btnExit.setOnClickListener(this);
                    btnTry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent clickIntent = new Intent(getContext(), CPUBoostActivity.class);
                            // The threshold is kept as a string preference and parsed on each
                            // click; for example, a cpuTemperature of 45 against a stored 40 takes
                            // the first branch (from = 1), while 35 takes the second (from = 2). A
                            // non-numeric preference would throw from Integer.valueOf.
                            if (ApplicationEx.cpuTemperature >= Integer.valueOf(ApplicationEx.getInstance().getGlobalSettingPreference().getString("temp_value", String.valueOf(ApplicationEx.defaultTemperatureThreshold)))) {
                                clickIntent.putExtra("from", 1);
                                clickIntent.putExtra("click", 1);
                                clickIntent.putExtra("side", true);
                            } else {
                                clickIntent.putExtra("from", 2);
                                clickIntent.putExtra("click", 1);
                                clickIntent.putExtra("side", true);
                            }
                            context.startActivity(clickIntent);

                            Map<String, String> map = new HashMap<>();
                            map.put("类型", "cpu_cooler");
                            FlurryEventLogger.logEvent("新手引导对话框-点击", map);

                            ExitDialog.this.dismiss();
                        }
                    });
                    break;
                case 3:
                    tvTitle.setText(context.getResources().getString(R.string.optimize_advice_upper));
                    String ramMessage = getContext().getResources().getString(R.string.optimize_memory_boost,
                            getContext().getResources().getString(R.string.bt_main_RamBoost));
                    tvContent.setText(ramMessage);
                    btnTry.setText(getContext().getResources().getString(R.string.btn_txt_try));
                    btnExit.setOnClickListener(this);
                    btnTry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, TaskActivity.class));

                            Map<String, String> map = new HashMap<>();
                            map.put("类型", "memory_boost");
                            FlurryEventLogger.logEvent("新手引导对话框-点击", map);

                            ExitDialog.this.dismiss();
                        }
                    });
                    break;

                case 4:
                    tvTitle.setText(context.getResources().getString(R.string.optimize_advice_upper));
                    String applockMessage = getContext().getResources().getString(R.string.introduction_guide_applock);
                    tvContent.setText(applockMessage);
                    btnTry.setText(getContext().getResources().getString(R.string.btn_txt_try));
                    btnExit.setOnClickListener(this);
                    btnTry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ApplockStep1Activity.class));

                            Map<String, String> map = new HashMap<>();
                            map.put("类型", "applock");
                            FlurryEventLogger.logEvent("新手引导对话框-点击", map);
                            ExitDialog.this.dismiss();
                        }
                    });
                    break;
            }
        } else if (dialogType == 1) {
            switch (variant) {
                case 0:
                    tvTitle.setText(context.getResources().getString(R.string.optimize_advice_upper));
                    // Null-safe count, so the autostart message reads 0 when no packages were
                    // passed.
                    int autostartSize = packageNames == null ? 0 : packageNames.length;
                    String autostartMessage = context.getResources().getString(R.string.autostart_note, autostartSize);
                    tvContent.setText(Html.fromHtml(autostartMessage));
                    btnTry.setText(context.getResources().getString(R.string.string_check));
                    btnExit.setOnClickListener(this);

                    // This variant hides the alternative icon and button, leaving only the exit
                    // and check buttons.
                    ivIconNix.setVisibility(View.GONE);
                    btnNix.setVisibility(View.GONE);
                    btnTry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PowerBoostActivity.start(context, packageNames);

                            Map<String, String> map = new HashMap<>();
                            map.put("类型", "battery_saver");
                            FlurryEventLogger.logEvent("退出引导对话框-点击", map);

                            ExitDialog.this.dismiss();
                        }
                    });
                    break;
                case 1:
                    long firstInTime = ApplicationEx.getInstance().getAppInstallTime();
                    // The last clean date is stored as a string of epoch milliseconds and falls
                    // back to the install time; the larger of the two is used so that a date older
                    // than the install never counts.
                    long lastJunckCleanTime = Long.parseLong(ApplicationEx.getInstance().getGlobalSettingPreference().getString("last_junkclean_date", String.valueOf(firstInTime)));
                    long junckCheckTime = 0;
                    if (lastJunckCleanTime >= firstInTime) {
                        junckCheckTime = lastJunckCleanTime;
                    } else {
                        junckCheckTime = firstInTime;
                    }
                    // whole days since the last junk clean (or since install)
                    int day = (int) ((System.currentTimeMillis() - junckCheckTime) / 1000L / 86400L);
                    // Example for the day count: 3 days after the chosen time, the difference is
                    // 259,200,000 ms, divided by 1000 and then by 86400 gives 3; a partial day is
                    // truncated toward zero.
                    String titilMessage = context.getResources().getString(R.string.junk_freq_warning_message_title);
                    String contentMessage = context.getResources().getString(R.string.junk_freq_warning_message_content, String.valueOf(day));
                    tvTitle.setText(titilMessage);
                        tvContent.setText(Html.fromHtml(contentMessage));
                    btnTry.setText(context.getResources().getString(R.string.scan_capital));
                    btnExit.setOnClickListener(this);
                    ivIconNix.setVisibility(View.GONE);
                    btnNix.setVisibility(View.GONE);
                    btnTry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, JunkClearActivity.class));

                            Map<String, String> map = new HashMap<>();
                            map.put("类型", "junk_clean");
                            FlurryEventLogger.logEvent("退出引导对话框-点击", map);

                            ExitDialog.this.dismiss();
                        }
                    });
                    break;
                // The -1 variant swaps to the alternative icon and single button and hides both
                // regular buttons; btn_nix shares the exit path in onClick.
                case -1:
                    ivIcon.setVisibility(View.GONE);
                    ivIconNix.setVisibility(View.VISIBLE);
                    btnNix.setVisibility(View.VISIBLE);
                    btnExit.setVisibility(View.GONE);
                    btnTry.setVisibility(View.GONE);
                    btnNix.setOnClickListener(this);
                    break;

            }
        }
    }

    /**
     * type records which priority entry requested the load (0 admob, 1 admob_ecpm_floor, 2 adx)
     * and is passed on to the show methods. The loader accepts both app-install and content
     * formats, and whichever one arrives is counted as a show and rendered into the admob
     * container.
     */
    private void loadAdmobAd(final int type) {
        String admobAdID = AdIdProvider.getADID(context.getApplicationContext(),
                "ca-app-pub-0000000000000000/0000000000", "MAIN_EXIT_DIALOG", "admob", userType);
        AdLoader.Builder builder = new AdLoader.Builder(context, admobAdID);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                if (ad != null) {
                    AdStatistics.getInstance().collectionAdShow();
                    showInstallAd(ad, type);
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                if (ad != null) {
                    AdStatistics.getInstance().collectionAdShow();
                    showContentAd(ad, type);
                }
            }
        });

        // A failed load moves on to the next entry in priorityList, so the sources are tried in
        // order without waiting for another event.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                failCount = failCount + 1;
                loadAdByPriority(failCount);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdStatistics.getInstance().collectionAdClick();

                try {
                    ApplicationEx.getInstance().updateLastUnlockTime(1);
                } catch (Exception igonre) {

                }
            }
        }).build();
        adLoader.loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    /**
     * Makes template (the container) visible and slides content in with a decelerating animation;
     * a second call does nothing because of animationPlayed, and any failure, such as a missing
     * animation resource, is ignored.
     */
    private void playEntranceAnimation(View content, View template) {
        try {
            if (!animationPlayed) {
                template.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.charge_monitor_ad_anim);
                anim.setInterpolator(new DecelerateInterpolator());
                content.startAnimation(anim);
                animationPlayed = true;
            }
        } catch (Exception igonre) {

        }
    }


    /**
     * Does nothing if the layout has no admob container. Otherwise it replaces the container's
     * children with a freshly inflated install-ad view, animates it, and hides the facebook
     * container so that only one ad shows.
     */
    private void showInstallAd(NativeAppInstallAd nativeAppInstallAd, int adType) {
        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
        if (admobContainer != null) {
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.layout_admob_native_install_result, null);
            populateInstallAdView(nativeAppInstallAd, adView);
            admobContainer.removeAllViews();
            admobContainer.addView(adView);

            if (adType == 1) {
                playEntranceAnimation(adView, admobContainer);
                if  (adRectangleContainer != null) {
                    adRectangleContainer.setVisibility(View.GONE);
                }
            } else {
                playEntranceAnimation(adView, admobContainer);
                if (adRectangleContainer != null) {
                    adRectangleContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The asset views are registered with the ad view and filled in first, and setNativeAd comes
     * last so the SDK can attach click and impression tracking to views that already hold the ad's
     * content.
     */
    private void populateInstallAdView (NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController videoController = nativeAppInstallAd.getVideoController();

        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {

                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // The same media view serves images and video; the lifecycle callback above only passes
        // onVideoEnd through to the default behavior.
        MediaView videoView = (MediaView) adView.findViewById(R.id.appinstall_image);

        adView.setMediaView(videoView);
        adView.setNativeAd(nativeAppInstallAd);

    }

    /**
     * Mirrors showInstallAd for the content format: it replaces the admob container's children,
     * animates, and hides the facebook container.
     */
    private void showContentAd(NativeContentAd nativeContentAd, int adType) {
        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
        if (admobContainer != null) {
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                    .inflate(R.layout.layout_admob_native_content_result, null);
            populateContentAdView(nativeContentAd, adView);
            admobContainer.removeAllViews();
            admobContainer.addView(adView);

            if (adType == 1) {
                playEntranceAnimation(adView, admobContainer);
                if (adRectangleContainer != null) {
                    adRectangleContainer.setVisibility(View.GONE);
                }
            } else {
                playEntranceAnimation(adView, admobContainer);
                if (adRectangleContainer != null) {
                    adRectangleContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    private void populateContentAdView(NativeContentAd nativeContentAd,
              NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is used; with an empty list the image view keeps its layout
        // default.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
    }


    /**
     * Clearing the decor padding lets the MATCH_PARENT width reach the screen edges; the height
     * wraps the content, so the dialog is as tall as its layout.
     */
    private void adjustWindowLayout() {
        Window w = getWindow();
        if (w != null) {
            View d = w.getDecorView();
            d.setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
        }
    }

    /**
     * Tries the source at index adPrority. Example with list [admob, facebook]: 0 loads admob, an
     * admob failure bumps failCount to 1 and loads facebook, a facebook failure gives 2, which is
     * past the end, so nothing more is tried. If a source's refresh interval has not yet passed,
     * nothing loads and the walk stops there.
     */
    private void loadAdByPriority(int adPrority) {

        try {


            // Ends the failure chain once every entry has been tried, which stops the recursion.
            if (adPrority >= priorityList.size()) {
                return;
            }

            String type = "facebook";
            try {
                type = priorityList.get(adPrority);
            } catch (Exception igonre) {

            }

            // adx, admob_ecpm_floor and admob each have their own last-show time but all use the
            // admob refresh interval; only the type passed to loadAdmobAd differs.
            if ("adx".equalsIgnoreCase(type)) {
                if (System.currentTimeMillis() - adxLastShowTime > ServerConfig.getInstance().getRefreshInterval("admob", "MAIN_EXIT_DIALOG")) {
                    loadAdmobAd(2);
                    adxLastShowTime = System.currentTimeMillis();
                }
            } else if ("admob_ecpm_floor".equalsIgnoreCase(type)) {
                if (System.currentTimeMillis() - admobEcpmLastShowTime > ServerConfig.getInstance().getRefreshInterval("admob", "MAIN_EXIT_DIALOG")) {
                    loadAdmobAd(1);
                    admobEcpmLastShowTime = System.currentTimeMillis();
                }
            } else if ("facebook".equalsIgnoreCase(type)) {
                if (System.currentTimeMillis() - facebookLastShowTime > ServerConfig.getInstance().getRefreshInterval("facebook", "MAIN_EXIT_DIALOG")) {
                    initFacebookContainer();
                    loadFacebookAd();
                    facebookLastShowTime = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(type)) {
                if (System.currentTimeMillis() - admobLastShowTime > ServerConfig.getInstance().getRefreshInterval("admob", "MAIN_EXIT_DIALOG")) {
                    loadAdmobAd(0);
                    admobLastShowTime = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(type)) {
                hideAdContainers();
            }  else {
                failCount = failCount + 1;
                loadAdByPriority(failCount);
            }
        } catch (Exception igonre) {

        }
    }

    /**
     * Looks up the facebook slot in the dialog layout and inflates a separate ad view that
     * inflateAd fills later; on failure the fields stay as they were, and onAdLoaded then skips
     * rendering.
     */
    private void initFacebookContainer() {
        try {
            adRectangleContainer = (LinearLayout) findViewById(R.id.adRectangleViewContainer);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            facebookAdContainer = (LinearLayout)inflater.inflate(R.layout.facebook_exit_dialog, null);
        } catch (Exception igonre) {

        }
    }

    private void loadFacebookAd() {
        try {
            // The placement id comes from AdIdProvider using placement MAIN_EXIT_DIALOG and
            // userType, which loadPriorityList sets before any load starts.
            facebookNativeAd = new NativeAd(context, AdIdProvider.getADID(context.getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID", "MAIN_EXIT_DIALOG", "facebook", userType));

            facebookNativeAd.setAdListener(new FacebookAdListener());
            facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception igonre) {

        }
    }

    class FacebookAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onAdLoaded(Ad ad) {
            try {
                // The identity check ignores callbacks for any ad other than the latest one
                // created in loadFacebookAd.
                if (facebookNativeAd != null && facebookNativeAd == ad) {
                    if (adRectangleContainer != null) {
                        AdStatistics.getInstance().collectionAdShow();
                        // Detaches the ad from views registered earlier before inflateAd registers
                        // the new view.
                        facebookNativeAd.unregisterView();

                        if  (facebookAdContainer != null) {
                            playEntranceAnimation(facebookAdContainer, adRectangleContainer);
                        }

                        // Hides the admob slot so that a late facebook ad replaces any AdMob ad
                        // already on screen.
                        if (admobContainer != null) {
                            admobContainer.setVisibility(View.GONE);
                        }
                        inflateAd(facebookNativeAd, facebookAdContainer);

                    }
                    // The touch listener always returns false, so touches pass through to the
                    // SDK's own click handling.
                    facebookNativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                switch (v.getId()) {
                                    default:
                                        break;
                                }
                            }
                            return false;
                        }
                    });
                }
            } catch (Exception igonre) {

            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdStatistics.getInstance().collectionAdClick();
            try {
                ApplicationEx.getInstance().updateLastUnlockTime(1);
            } catch (Exception igonre) {

            }
            FlurryEventLogger.logEvent("CPM-QuickCharge-CLicked");
        }

        @Override
        public void onError(Ad ad, AdError error) {

            FlurryEventLogger.logEvent("CPM-QuickCharge-Error");

            try {
                failCount = failCount + 1;
                loadAdByPriority(failCount);
            } catch (Exception igonre) {

            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * Expects adRectangleContainer to be non-null, because it adds adView there at the end;
     * onAdLoaded calls it only in that case.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {


        final TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        final TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        final com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) adView.findViewById(R.id.nativeAdMedia);
        final Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        final FrameLayout container = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Media sizing example: on a 1080x1920 screen where the 48dp margin comes to 144 px, the
        // width is 936; a 1200x628 cover gives a ratio of 0.78 and a height of 489, which is under
        // the cap of 1920 / 3 = 640, so 489 is kept.
        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        int imageWidth = coverImage.getWidth();
        int imageHeight = coverImage.getHeight();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int nativeAdMediaWidth = screenWidth - DisplayUtils.dpToPx(context, 48);
        // imageWidth is used as a divisor; the division is done in double, so a zero width gives
        // an infinite ratio rather than an exception, and the screen-third cap then bounds the
        // height.
        double scaleRatio = ((double) nativeAdMediaWidth) / imageWidth;
        int nativeAdMediaHeight = Math.min((int) (imageHeight * scaleRatio), screenHeight / 3);
        nativeAdMedia.setLayoutParams(
                new FrameLayout.LayoutParams(nativeAdMediaWidth, nativeAdMediaHeight));
        nativeAdMedia.setNativeAd(nativeAd);

        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, nativeAd, true);

            FrameLayout.LayoutParams adChoicesParam = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(context, 16), DisplayUtils.dpToPx(context, 16));
            adChoicesParam.gravity = Gravity.RIGHT | Gravity.TOP;
            container.addView(adChoicesView, adChoicesParam);
        }

        // A server flag decides whether the whole ad view is clickable or only the title,
        // call-to-action, body and image frame.
        if (ServerConfig.getInstance().bannerAdClick.get()) {
            nativeAd.registerViewForInteraction(adView);
        } else {
            List<View> clickables = new ArrayList<>();
            clickables.add(nativeAdTitle);
            clickables.add(nativeAdCallToAction);
            clickables.add(nativeAdBody);
            clickables.add(container);

            nativeAd.registerViewForInteraction(adView, clickables);
        }

        // Replaces whatever the facebook slot held, so only one ad view is in it at a time.
        adRectangleContainer.removeAllViews();
        adRectangleContainer.addView(adView);
    }

    /**
     * Either container may still be null if its source was never tried, hence the null checks.
     */
    private void hideAdContainers() {
        if (adRectangleContainer != null) {
            adRectangleContainer.setVisibility(View.GONE);
        }

        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Any error from AdSourceManager is printed and ignored. An empty or missing list then becomes
     * ["none"], so the first loadAdByPriority call hides the ad slots instead of failing.
     */
    private void loadPriorityList() {
        try {
            priorityList = AdSourceManager.initInstance(context.getApplicationContext(),
                    ApplicationEx.getInstance()).getPriorityList(context.getApplicationContext(),
                    "MAIN_EXIT_DIALOG");
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ignore) {

            }
        }

        try {
            if (null == priorityList || priorityList.size() == 0) {
                priorityList = new ArrayList<>();
                priorityList.add("none");
            }

            // userType is read after the list is ready, and every later getADID call uses it.
            userType = UserTypeHelper.getCurrentUserType();
        } catch (Exception ignore) {

        }
    }

    /**
     * The priority list must be loaded before failCount is reset and the walk starts at index 0.
     */
    private void loadAds() {
        loadPriorityList();

        failCount = 0;
        loadAdByPriority(failCount);
    }

    @Override
    public void onBackPressed() {
        View imageView = findViewById(R.id.root);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shock_anim);
        imageView.startAnimation(anim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nix:
            case R.id.btn_exit:
                if (null != cancelListener) {
                    cancelListener.onClickCancelBtnListener();
                }

                if (dialogType == 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("类型", "exit");
                    FlurryEventLogger.logEvent("新手引导对话框-点击", map);
                } else if (dialogType == 1) {
                    Map<String, String> map = new HashMap<>();
                    map.put("类型", "exit");
                    FlurryEventLogger.logEvent("退出引导对话框-点击", map);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        adjustWindowLayout();
        bindContent();
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("show_exit_dialog_time", System.currentTimeMillis()).apply();

        loadAds();
    }

    /**
     * 设置按钮回调监听
     * @param btnListener
     */
    public void setBtnListener(DetectionDialog.DetectionListener btnListener) {
        // May be null; onClick checks for null before calling it and always calls it before
        // dismiss.
        this.cancelListener = btnListener;
    }
}
