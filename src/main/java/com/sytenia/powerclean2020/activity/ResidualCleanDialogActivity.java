/*
 * Shows a dialog-style screen after an app is uninstalled or an APK is installed, offering to
 * delete the leftover folders listed in the launching intent. onCreate reads the extras, picks the
 * uninstall or APK layout, loads the ad source priority list and records the package in shared
 * preferences. In uninstall mode, OK posts a DirUninstallInfo on EventBus, starts a native ad
 * waterfall and shows progress. An UninstallEvent or a 4-second timer then runs a shrink-and-grow
 * animation that swaps in the result view. An ad from Facebook Audience Network or Google Mobile
 * Ads appears only once it has loaded and the animation has finished, and the screen closes 5
 * seconds after the animation if no ad was shown.
 */
package com.sytenia.powerclean2020.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.sytenia.powerclean2020.view.ButtonFillet;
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
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdIdProvider;
import unnamed.AdRequestFactory;
import unnamed.AdSourceManager;
import unnamed.AdStatistics;
import unnamed.AppLockUtils;
import unnamed.DirUninstallInfo;
import de.greenrobot.event.EventBus;
import unnamed.FlurryEventLogger;
import unnamed.ScreenUtils;
import unnamed.ServerConfig;
import unnamed.ThemeUtil;
import unnamed.UninstallEvent;
import unnamed.UserTypeHelper;

/**
 * State is shared through fields rather than parameters: the ad callbacks, the animation listener
 * and the click handlers all read and set the same flags, so the order in which they fire decides
 * what is shown.
 */
public class ResidualCleanDialogActivity extends BaseActivity {

    ButtonFillet okButton;
    ButtonFillet cancelButton;
    TextView messageView;
    View residualLayout;
    View apkPromptLayout;
    /**
     * Folder paths from the "dirList" extra, passed unchanged in every DirUninstallInfo this
     * screen posts.
     */
    String[] dirList;

    CheckBox apkPromptCheckBox;

    boolean isStorage;
    String pkgName;
    String appName;
    ApplicationEx app;
    SharedPreferences prefs;
    /**
     * Copy of the stored package list as it was read in rememberPackage, without the entry added
     * there; the uninstall OK handler writes it back.
     */
    JSONArray packageList;
    /**
     * True from the uninstall OK click until startAnimation runs. It stops the animation from
     * running twice and stops outside touches from closing the screen mid-clean.
     */
    private boolean cleaning = false;

    // admob ad
    FrameLayout admobContainer;
    /**
     * Times in milliseconds of the last load request per source. tryLoadAd skips a source whose
     * last request is newer than its server refresh interval, and the initial zero lets the first
     * request through.
     */
    private long admobLoadTime = 0;
    private long admobEcpmLoadTime = 0;
    private long adxLoadTime = 0;

    // facebook ad
    private LinearLayout facebookAdContainer;
    private LinearLayout facebookAdView;
    private long facebookLoadTime;
    private com.facebook.appevents.AppEventsLogger appEventsLogger;
    private NativeAd facebookNativeAd;
    private AdChoicesView adChoicesView;

    /**
     * Position in priorityList of the ad source being tried. Each load failure increments it and
     * moves on to the next source.
     */
    private int adIndex;
    /**
     * Ordered ad source names such as "facebook", "admob", "admob_ecpm_floor", "adx" or "none",
     * read by tryLoadAd.
     */
    private List<String> priorityList;
    private String userType;
    /**
     * Source type handed to showAdByType when the animation ends. Both the "adx" and "admob"
     * entries set it to "admob".
     */
    private String currentAdType;

    private View rootView, mainLayout, residualView;
    /**
     * showAdByType reveals an ad only when animationDone and adLoaded are both true. Whichever
     * becomes true last triggers the display; adShown then keeps the 5-second auto-close from
     * firing.
     */
    private boolean animationDone;
    private boolean adLoaded, adShown;
    /**
     * Time of the uninstall OK click, used by onEventMainThread to keep the cleaning state visible
     * for at least 3 seconds.
     */
    private long startTime;

    // Adds the package to the stored package list if it is not in it yet.
    private void rememberPackage() {
        // Only storage-related launches, flagged by the "isStorage" extra, are recorded.
        if (!isStorage) return;
        // The "initial" default marks a list that has never been written, which starts both arrays
        // empty.
        String pkgListStr = prefs.getString(ApplicationEx.KEY_STORAGE_APP_LIST, "initial");
        JSONArray pkgListJson = null;
        try {
            if (!TextUtils.isEmpty(pkgListStr) && pkgListStr.equals("initial")) {
                pkgListJson = new JSONArray();
                // packageList is parsed separately from pkgListJson, so the entry added below does
                // not reach it. An empty or malformed stored string makes the JSONArray
                // constructor throw, and the catch then leaves packageList as it was and saves
                // nothing.
                packageList = new JSONArray();
            } else {
                pkgListJson = new JSONArray(pkgListStr);
                packageList = new JSONArray(pkgListStr);
            }

            boolean find = false;
            // Linear scan by "packageName"; a match means the package is already recorded and
            // nothing is written.
            for (int i = 0; i < pkgListJson.length(); i++) {
                String pkgNameTemp = pkgListJson.getJSONObject(i).optString(
                        "packageName");
                if (pkgNameTemp.equals(pkgName)) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                JSONObject packageInfoJson = new JSONObject();
                packageInfoJson.put("packageName", pkgName);
                packageInfoJson.put("appName", appName);
                pkgListJson.put(packageInfoJson);
                // commit writes synchronously, so the list is stored before onCreate goes on.
                prefs.edit()
                        .putString(ApplicationEx.KEY_STORAGE_APP_LIST, pkgListJson.toString())
                        .commit();
            }

        } catch (Exception e) {

        }
    }

    private void loadAdByIndex(final int index) {
        // The admob unit id is the default. Index 1 picks the eCPM-floor unit and index 2 the adx
        // unit, all for the same placement and the current user type.
        String unitId = AdIdProvider.getADID(getApplicationContext(), "YOUR_ADMOB_NATIVE_UNIT_ID", "UNINSTALL_RESIDUAL_CLEAN_RESULT", "admob", userType);

        if (index == 1) {
            unitId = AdIdProvider.getADID(getApplicationContext(), "YOUR_ADMOB_ECPM_FLOOR_UNIT_ID", "UNINSTALL_RESIDUAL_CLEAN_RESULT", "admob_ecpm_floor", userType);
        } else if (index == 2) {
            unitId = AdIdProvider.getADID(getApplicationContext(), "YOUR_ADX_NATIVE_UNIT_ID", "UNINSTALL_RESIDUAL_CLEAN_RESULT", "adx", userType);
        }

        AdLoader.Builder builder = new AdLoader.Builder(this, unitId);

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // Either an app-install or a content ad may come back, and each has its own layout and
        // binder. Both count a show and pass the index so the right display type is chosen.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                if (nativeAppInstallAd != null) {
                    AdStatistics.getInstance().collectionAdShow();
                    showInstallAd(nativeAppInstallAd, index);
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                if (nativeContentAd != null) {
                    AdStatistics.getInstance().collectionAdShow();
                    showContentAd(nativeContentAd, index);
                }
            }
        });

        // A failure moves the waterfall to the next source in priorityList, unless the screen is
        // already closing.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                if (!isFinishing()) {
                    adIndex++;
                    tryLoadAd(adIndex);
                }
            }

            // Opening the ad counts as a click and closes this screen.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdStatistics.getInstance().collectionAdClick();
                if (!isFinishing()) {
                    finish();
                }
            }
        }).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    private void showInstallAd(NativeAppInstallAd nativeAppInstallAd, int index) {
        // The AdMob container is looked up here rather than in onCreate, so admobContainer stays
        // null until an AdMob ad loads; showAdByType and hideAdViews check for null.
        admobContainer = findViewById(R.id.layout_native_admob);
        NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.layout_admob_native_install_result, null);
        bindInstallAd(nativeAppInstallAd, nativeAppInstallAdView);

        // Clearing first means a later AdMob load in the waterfall replaces the earlier view
        // instead of stacking under it.
        admobContainer.removeAllViews();
        admobContainer.addView(nativeAppInstallAdView);

        // The ad is only attached here, not shown; showAdByType shows it only if the animation has
        // already finished, and otherwise startAnimation shows it later.
        adLoaded = true;

        if (index == 1) {
            showAdByType("admob_ecpm_floor");
        } else {
            showAdByType("admob");
        }
    }

    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView nativeAppInstallAdView) {
        VideoController mVideoController = nativeAppInstallAd.getVideoController();

        // Apps can receive lifecycle callbacks for various key events in a video's lifecycle.
        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Registering the headline, body and call-to-action views lets the SDK track clicks on
        // them once setNativeAd is called.
        nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(R.id.nativeAdTitle));
        nativeAppInstallAdView.setBodyView(nativeAppInstallAdView.findViewById(R.id.nativeAdBody));
        nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(R.id.nativeAdCallToAction));

        nativeAppInstallAdView.setMediaView((MediaView) nativeAppInstallAdView.findViewById(R.id.appinstall_image));
        ((TextView) nativeAppInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) nativeAppInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) nativeAppInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // setNativeAd comes after all asset views are set and filled, so the SDK sees the complete
        // view.
        nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
    }

    private void showContentAd(NativeContentAd nativeContentAd, int index) {
        admobContainer = findViewById(R.id.layout_native_admob);
        NativeContentAdView nativeContentAdView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.layout_admob_native_content_result, null);
        bindContentAd(nativeContentAd, nativeContentAdView);

        admobContainer.removeAllViews();
        admobContainer.addView(nativeContentAdView);

        adLoaded = true;

        if (index == 1) {
            showAdByType("admob_ecpm_floor");
        } else {
            showAdByType("admob");
        }
    }

    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView nativeContentAdView) {
        nativeContentAdView.setHeadlineView(nativeContentAdView.findViewById(R.id.nativeAdTitle));
        nativeContentAdView.setImageView(nativeContentAdView.findViewById(R.id.adcontent_image));
        nativeContentAdView.setBodyView(nativeContentAdView.findViewById(R.id.nativeAdBody));
        nativeContentAdView.setCallToActionView(nativeContentAdView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) nativeContentAdView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) nativeContentAdView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) nativeContentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Only the first image is shown; with an empty list the image view keeps its layout
        // default.
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) nativeContentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        nativeContentAdView.setNativeAd(nativeContentAd);
    }

    private void showAdByType (String unitType) {
        // Called both when an ad loads and when the animation ends, with an empty or null type
        // when no load has started; such calls do nothing.
        if (isFinishing() || unitType == null || "".equals(unitType)) return;

        switch (unitType) {
            case "admob":
                // For "admob", a Facebook container that is already visible wins and the AdMob
                // container stays hidden. Otherwise Facebook is hidden and AdMob shown.
                if (animationDone && adLoaded) {
                    if (facebookAdContainer != null && admobContainer != null && facebookAdContainer.getVisibility() == View.VISIBLE) {
                        admobContainer.setVisibility(View.GONE);
                    } else {
                        if (facebookAdContainer != null) {
                            facebookAdContainer.setVisibility(View.GONE);
                        }
                        if (admobContainer != null) {
                            admobContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    adShown = true;
                }
                break;
            case "facebook":
                // A Facebook ad always replaces AdMob. The "admob_ecpm_floor" case below does the
                // reverse without checking Facebook's visibility.
                if (adLoaded && animationDone) {
                    if (facebookAdContainer != null) {
                        facebookAdContainer.setVisibility(View.VISIBLE);
                    }
                    if (admobContainer != null) {
                        admobContainer.setVisibility(View.GONE);
                    }
                    adShown = true;
                }
                break;
            case "admob_ecpm_floor":
                if (animationDone && adLoaded) {
                    if (facebookAdContainer != null) {
                        facebookAdContainer.setVisibility(View.GONE);
                    }
                    if (admobContainer != null) {
                        admobContainer.setVisibility(View.VISIBLE);
                    }
                    adShown = true;
                }
                break;
            default:
                break;
        }
    }

    private void saveApkAfterInstall(boolean promptInstall) {
        try {
            ApplicationEx application = (ApplicationEx) getApplication();
            SharedPreferences prefs = application.getGlobalSettingPreference();
            // Stored under "apk_after_install"; setupApkCheckBox reads it back with a default of
            // true.
            prefs.edit().putBoolean("apk_after_install", promptInstall).commit();
        } catch (Exception e) {
        }
    }

    private void logAppName() {
        try {
            PackageManager packageManager=getPackageManager();
            ActivityInfo activityInfo=packageManager.getActivityInfo(getComponentName(),0);
            String appName=activityInfo.loadLabel(packageManager).toString();
            String name=getResources().getString(R.string.app_name);
            // Logs the activity's own label unless it is empty or the same as the app name. In
            // that case it logs the simple class name, e.g. "a.b.ResidualCleanDialogActivity"
            // gives "ResidualCleanDialogActivity"; a name with no dot is logged whole because
            // lastIndexOf returns -1.
            if(appName==null || "".equals(appName) || name.equals(appName)){
                String className=activityInfo.name;
                FlurryEventLogger.logEvent(className.substring(className.lastIndexOf(".")+1));
            }else{
                FlurryEventLogger.logEvent(appName);
            }
        } catch (Exception e) {

        }
    }

    private void tryLoadAd(int index) {
        try {
            // Resetting both flags each step means an ad from an earlier source no longer counts
            // as loaded or shown.
            adLoaded = false;
            adShown = false;

            // Past the end of the list the waterfall stops and no ad is shown.
            if (index >= priorityList.size()) {
                return;
            }

            // "facebook" is the fallback if the list lookup throws.
            String unitType = "facebook";
            try {
                unitType = priorityList.get(index);
            } catch (Exception e) {

            }

            if ("admob_ecpm_floor".equalsIgnoreCase(unitType)) {
                // If this source was requested within its refresh interval, nothing is loaded and
                // adIndex does not advance, so the waterfall ends here for this attempt.
                if (System.currentTimeMillis() - admobEcpmLoadTime > ServerConfig.getInstance().getRefreshInterval("admob", "UNINSTALL_RESIDUAL_CLEAN_RESULT")) {
                    currentAdType = "admob_ecpm_floor";
                    loadAdByIndex(1);
                    admobEcpmLoadTime = System.currentTimeMillis();
                }
            } else if ("facebook".equalsIgnoreCase(unitType)) {
                if (System.currentTimeMillis() - facebookLoadTime > ServerConfig.getInstance().getRefreshInterval("facebook", "UNINSTALL_RESIDUAL_CLEAN_RESULT")) {
                    currentAdType = "facebook";
                    initFacebookContainer();
                    loadFacebookAd();
                    facebookLoadTime = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(unitType)) {
                if (System.currentTimeMillis() - admobLoadTime > ServerConfig.getInstance().getRefreshInterval("admob", "UNINSTALL_RESIDUAL_CLEAN_RESULT")) {
                    currentAdType = "admob";
                    loadAdByIndex(0);
                    admobLoadTime = System.currentTimeMillis();
                }
            } else if ("adx".equalsIgnoreCase(unitType)) {
                // adx uses the admob refresh interval and sets the admob display type, but keeps
                // its own timestamp.
                if (System.currentTimeMillis() - adxLoadTime > ServerConfig.getInstance().getRefreshInterval("admob", "UNINSTALL_RESIDUAL_CLEAN_RESULT")) {
                    currentAdType = "admob";
                    loadAdByIndex(2);
                    adxLoadTime = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(unitType)) {
                // A "none" entry ends the waterfall and hides both ad containers.
                hideAdViews();
            } else {
                // An unknown source name is skipped by trying the next index recursively; the size
                // check above ends the recursion.
                adIndex++;
                tryLoadAd(adIndex);
            }
        } catch (Exception e) {

        }
    }

    /**
     * setContentView must run before this, since it looks up views. It also sets prefs and
     * isStorage, which rememberPackage needs.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        String apkPath = intent.getStringExtra("apkPath");
        appName = intent.getStringExtra("appName");
        isStorage = intent.getBooleanExtra("isStorage", false);
        pkgName = intent.getStringExtra("pkgName");
        // "foldSize" is in bytes. A missing or non-positive value becomes 15, which formatFileSize
        // shows as a small byte count.
        long dirSize = intent.getLongExtra("foldSize", 0);
        app = (ApplicationEx) getApplication();
        prefs = app.getGlobalSettingPreference();
        if (dirSize <= 0) {
            dirSize = 15;
        }
        // Kept as given, even if null, and posted in DirUninstallInfo on OK.
        dirList = intent.getStringArrayExtra("dirList");
        residualLayout = findViewById(R.id.layout_residual_clean);
        apkPromptLayout = findViewById(R.id.layout_ck_prompt_apk);
        messageView = findViewById(R.id.tv_residual_un_dg_message);
        ImageView cancelBtn = findViewById(R.id.iv_cancel);
        FontIconDrawable cancelIcon = FontIconDrawable.inflate(this, R.xml.font_icon71);
        cancelIcon.setTextColor(getResources().getColor(R.color.black));
        cancelBtn.setImageDrawable(cancelIcon);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        String messageContent;
        // No "apkPath" extra means the uninstall flow; otherwise it is the installed-APK flow,
        // which also needs a display name, so a missing appName becomes "Application" there.
        if (TextUtils.isEmpty(apkPath)) {
            messageContent = getResources().getString(R.string.dialog_residual_uninstall_title_message);
            setupUninstallView();
        } else {
            messageContent = getResources().getString(R.string.install_apk_clean_message);
            if (TextUtils.isEmpty(appName)) {
                appName = "Application";
            }
            setupApkView();
        }
        // The message template is filled as HTML. The appended "&nbsp;" keeps a space between the
        // name and the next word after fromHtml collapses whitespace.
        String message = String.format(messageContent,
                appName + "&nbsp;",
                Formatter.formatFileSize(this, dirSize));
        messageView.setText(Html.fromHtml(message));

        rootView = findViewById(R.id.root);
        mainLayout = findViewById(R.id.main_layout);
        residualView = findViewById(R.id.layout_residual);

        // This button goes through onBackPressed rather than finish, so it follows the base
        // activity's back handling.
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupUninstallView() {
        residualLayout.setVisibility(View.VISIBLE);
        apkPromptLayout.setVisibility(View.GONE);
        okButton = findViewById(R.id.bt_residual_un_dg_ok);
        cancelButton = findViewById(R.id.bt_residual_un_dg_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Writes packageList back, which stores the list as it was before rememberPackage
                // added this package. An empty string is stored as the "initial" marker.
                if (null != packageList) {
                    if (isStorage) {
                        if (!TextUtils.isEmpty(packageList.toString())) {
                            prefs
                                    .edit()
                                    .putString(ApplicationEx.KEY_STORAGE_APP_LIST,
                                            packageList.toString()).commit();
                        } else {
                            prefs
                                    .edit()
                                    .putString(ApplicationEx.KEY_STORAGE_APP_LIST,
                                            "initial").commit();
                        }
                    }
                }

                // Ad loading starts at the first priority source as soon as cleaning starts, so an
                // ad can load while the progress is shown.
                restartLoading();
                // The true flag marks the uninstall flow; the APK flow posts false.
                EventBus.getDefault().post(new DirUninstallInfo(dirList, true));
                residualLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                findViewById(R.id.clean_progress).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_cleaning).setVisibility(View.VISIBLE);
                // startTime and cleaning are set together, and onEventMainThread measures from
                // this moment.
                cleaning = true;

                startTime = System.currentTimeMillis();
                // A fallback in case no UninstallEvent arrives: after 4000 ms the result animation
                // runs if it has not already.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cleaning) {
                            startAnimation();
                        }
                    }
                }, 2000 * 2);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void setupApkView() {
        residualLayout.setVisibility(View.VISIBLE);
        apkPromptLayout.setVisibility(View.VISIBLE);

        okButton = findViewById(R.id.bt_residual_un_dg_ok);
        cancelButton = findViewById(R.id.bt_residual_un_dg_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The APK flow just posts the folder list with false and closes, with no progress,
                // animation or ad.
                EventBus.getDefault().post(new DirUninstallInfo(dirList, false));
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        apkPromptCheckBox = findViewById(R.id.ck_apk_prompt);
        setupApkCheckBox();
    }

    private void setupApkCheckBox() {
        try {
            ApplicationEx application = (ApplicationEx) getApplication();
            SharedPreferences prefs = application.getGlobalSettingPreference();
            // The checkbox is inverted relative to the stored value: stored true (the default)
            // leaves it unchecked, and checking it stores false.
            boolean promptInstall = prefs.getBoolean("apk_after_install", true);
            if (!promptInstall) {
                apkPromptCheckBox.setChecked(true);
            } else {
                apkPromptCheckBox.setChecked(false);
            }

            apkPromptCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean check = ((CheckBox) view).isChecked();
                    if (check) {
                        saveApkAfterInstall(false);
                    } else {
                        saveApkAfterInstall(true);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void loadPriorityList() {
        try {
            AdSourceManager adSourceManager = AdSourceManager.initInstance(getApplicationContext(), (ApplicationEx) getApplication());
            priorityList = adSourceManager.getPriorityList(getApplicationContext(), "UNINSTALL_RESIDUAL_CLEAN_RESULT");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the source list can't be fetched or is empty, the fallback order is Facebook, then
        // AdMob.
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<>();
            priorityList.add("facebook");
            priorityList.add("admob");
        }

        userType = UserTypeHelper.getCurrentUserType();
    }

    private void initFacebookContainer() {
        try {
            facebookAdContainer = findViewById(R.id.nativeAdContainer);
            // inflate with a non-null root attaches the layout to that root and returns the root.
            // So facebookAdView refers to the container itself, and inflateAd searches it for the
            // ad's child views.
            facebookAdView = (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebook_native_cpucooler, facebookAdContainer);
        } catch (Exception e) {

        }
    }

    private void loadFacebookAd() {
        try {
            // A new NativeAd is made on each attempt. onAdLoaded compares against this field and
            // ignores callbacks from any earlier instance.
            facebookNativeAd = new NativeAd(this, AdIdProvider.getADID(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID", "UNINSTALL_RESIDUAL_CLEAN_RESULT", "facebook", userType));
            facebookNativeAd.setAdListener(new FacebookAdListener());
            // MediaCacheFlag.ALL asks the SDK to cache the icon, images and video before
            // onAdLoaded.
            facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {

        }
    }

    /**
     * Listener for the Facebook native ad. A click closes the screen, a load fills and shows the
     * ad, and an error advances the same waterfall that AdMob failures use.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onAdClicked(Ad ad) {
            // Counts the click, logs it if an event logger is set, and closes the screen.
            AdStatistics.getInstance().collectionAdClick();
            if (appEventsLogger != null) {
                appEventsLogger.logEvent("fb_ad_click");
            }
            if (!isFinishing()) {
                finish();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AdStatistics.getInstance().collectionAdShow();

            try {
                // Acts only for the most recent ad object and only once the container exists. Any
                // view left registered from an earlier binding is released first.
                if (facebookNativeAd != null && facebookNativeAd == ad && facebookAdContainer != null) {
                    facebookNativeAd.unregisterView();
                    if (ResidualCleanDialogActivity.this == null || isFinishing())
                        return;

                    // adLoaded is set before showAdByType so the container becomes visible now if
                    // the animation is done. The ad content is filled in right after.
                    adLoaded = true;
                    showAdByType("facebook");
                    facebookNativeAd.unregisterView();
                    inflateAd(facebookNativeAd, facebookAdView);
                    facebookNativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                switch (v.getId()) {
                                    default:
                                        break;
                                }
                            }
                            return false;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                if (!isFinishing()) {
                    adIndex++;
                    tryLoadAd(adIndex);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Fills the Facebook layout inside ad from nativeAd, sizes the media view and registers
     * clickable views. Any exception, such as a missing cover image, is printed and leaves the
     * view partly filled.
     */
    public void inflateAd(NativeAd nativeAd, View ad) {
        try {
            TextView adTitle = ad.findViewById(R.id.nativeAdTitle);
            TextView adBody = ad.findViewById(R.id.nativeAdBody);
            com.facebook.ads.MediaView adMedia = ad.findViewById(R.id.nativeAdMedia);
            Button adCallToAction = ad.findViewById(R.id.nativeAdCallToAction);
            ImageView adBadge = ad.findViewById(R.id.img_ads_banner_logo);
            FrameLayout fbImageLayout = ad.findViewById(R.id.layout_fb_image);

            adCallToAction.setText(nativeAd.getAdCallToAction());
            adCallToAction.setVisibility(View.VISIBLE);
            adTitle.setText(nativeAd.getAdTitle());
            adBody.setText(nativeAd.getAdBody());
            // The ad icon is downloaded into the badge image view.
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adBadge);

            NativeAd.Image images = nativeAd.getAdCoverImage();
            int imgWidth = images.getWidth();
            int imgHeight = images.getHeight();

            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // The media is 310 dp wide, with its height scaled by the cover image's aspect ratio
            // and capped at a third of the screen height. At density 2 the width is 620 px, so a
            // 1200x628 image gives 324 px, under a 1920/3 = 640 px cap. A zero width with nonzero
            // height gives Infinity, which casts to Integer.MAX_VALUE, so the cap applies.
            FrameLayout.LayoutParams fbMediaLayoutParams =
                    new FrameLayout.LayoutParams(ScreenUtils.dpToPx(310, getResources()), Math.min((int) ((double) ScreenUtils.dpToPx(310, getResources()) / imgWidth * imgHeight), screenHeight / 3));
            adMedia.setLayoutParams(fbMediaLayoutParams);
            adMedia.setNativeAd(nativeAd);
            // When the server flag is set, the whole ad view is clickable; otherwise only the
            // title, call-to-action, body and badge are, and the media is not.
            if (ServerConfig.getInstance().bannerAdClick.get()) {
                nativeAd.registerViewForInteraction(ad);
            } else {
                List<View> adItemList = new ArrayList<>();
                adItemList.add(adTitle);
                adItemList.add(adCallToAction);
                adItemList.add(adBody);
                adItemList.add(adBadge);
                nativeAd.registerViewForInteraction(ad, adItemList);
            }
            // The AdChoices icon is added only once per activity, a 24 dp square at the top right
            // of the image area.
            if (null == adChoicesView) {
                adChoicesView = new AdChoicesView(this, nativeAd, true);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(24, getResources()),
                        ScreenUtils.dpToPx(24, getResources()));
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                fbImageLayout.addView(adChoicesView, lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restartLoading() {
        resetAndReload();
    }

    private void resetAndReload() {
        // Restarts the waterfall from the first priority source.
        adIndex = 0;
        tryLoadAd(adIndex);
    }

    private void hideAdViews() {
        if (facebookAdContainer != null) {
            facebookAdContainer.setVisibility(View.GONE);
        }
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the layout must be set before readIntentExtras looks up views;
     * readIntentExtras sets prefs and isStorage before rememberPackage; loadPriorityList must run
     * before any tryLoadAd.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With FLAG_NOT_TOUCH_MODAL, touches outside this window go to the windows behind it;
        // FLAG_WATCH_OUTSIDE_TOUCH still sends this activity an outside event, which onTouchEvent
        // handles.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        ThemeUtil.setTitleColor(this, 2);
        setTheme(R.style.Wifi);
        setContentView(R.layout.dialog_residual_after_uninstall);
        readIntentExtras();
        loadPriorityList();
        rememberPackage();
        // Registration lets onEventMainThread receive UninstallEvent; the isRegistered check
        // avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus does not deliver events to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the result animation at least 3000 ms after the OK click. An event 1200 ms after the
     * click posts a 1800 ms delay, while one after 3000 ms runs at once. An event before any click
     * measures from a startTime of zero, so the cost is large, and cleaning is false, so nothing
     * runs.
     */
    public void onEventMainThread(
            UninstallEvent event) {
        // abs guards against a clock set backwards between the click and the event.
        long cost = Math.abs(System.currentTimeMillis() - startTime);
        if (cost > 3000) {
            if (cleaning)
                startAnimation();
        } else {
            // The delayed run checks cleaning again, since the 4-second fallback may have started
            // the animation first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cleaning)
                        startAnimation();
                }
            }, Math.abs(3000 - cost));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a visit on every resume, including returns from another screen.
        logAppName();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the event logger's options on each start, before onResume logs the visit.
        FlurryEventLogger.setLogEnabled(false);
        FlurryEventLogger.setLogLevel(Log.VERBOSE);
        FlurryEventLogger.setLogEvents(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 4 and 3 are MotionEvent.ACTION_OUTSIDE and ACTION_CANCEL. An outside touch or a cancel
        // closes the dialog, except while cleaning, and the event is reported as unhandled.
        if (4 == event.getAction() || 3 == event.getAction()) {
            if (!cleaning)
                finish();
            return false;
        } else
            return super.onTouchEvent(event);
    }

    public void startAnimation() {
        // Cleared first so the fallback timer and the UninstallEvent handler cannot start the
        // animation a second time.
        cleaning = false;
        // The dialog shrinks to nothing over 400 ms; the content is swapped while it is invisible
        // and then it grows back.
        rootView.animate().scaleX(0).scaleY(0).setDuration(400).setInterpolator(
                new AccelerateInterpolator()).setListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((TextView) findViewById(R.id.text_view)).setText(getString(R.string.dialog_residual_uninstall_delete_finish));
                        findViewById(R.id.dialog_content).setVisibility(View.GONE);
                        findViewById(R.id.result_view).setVisibility(View.VISIBLE);
                        findViewById(R.id.root).setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_white_8));

                        mainLayout.setVisibility(View.VISIBLE);
                        // The grow-back waits 400 ms after the swap; the listener is cleared so
                        // this second animation does not run the swap again.
                        rootView.animate().scaleX(1).scaleY(1).setDuration(400).setStartDelay(400).setListener(null).start();

                        // From here showAdByType can reveal an ad, either the one already loaded
                        // (shown just below) or one that loads later.
                        animationDone = true;

                        // With no network no ad can load, so a tap on the result area closes the
                        // screen.
                        if (!AppLockUtils.isNetworkConnected(ResidualCleanDialogActivity.this)) {
                            residualView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!isFinishing()) {
                                        finish();
                                    }
                                }
                            });
                        }

                        // Shows the ad if its source already finished loading; otherwise the load
                        // callback shows it when it arrives.
                        showAdByType(currentAdType);

                        // If no ad has been shown 5000 ms after the swap, the screen closes
                        // itself. An ad that loaded but was hidden in favor of Facebook still
                        // counts as shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && !adShown) {
                                    finish();
                                }
                            }
                        }, 5000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }
        ).start();
    }
}
