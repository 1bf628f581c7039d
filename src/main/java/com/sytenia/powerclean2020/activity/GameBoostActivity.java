/*
 * Shows the user's chosen games in a grid, saves that list as JSON in preferences, and fills one
 * ad slot at the top by trying ad networks in a ranked order. Game data flows from loadSavedGames
 * or addGame into boostItems, and every change goes through refreshGameList, which sorts the list
 * and tells gameAdapter to redraw. EventBus events add games from outside; on the first-ever run,
 * apps reported by scan events are checked and games among them are added automatically. The Mode
 * value decides whether tapping a cell launches or removes a game. onResume restarts the ad chain
 * at index 0, and each network's failure callback moves on to the next entry in priorityList.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;
import com.sytenia.powerclean2020.service.lionmobiService;
import com.sytenia.powerclean2020.view.MyGridView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.shamanland.fonticon.FontIconDrawable;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.test.manager.TestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StorageInfo;
import unnamed.AppIconLoader;
import unnamed.FlurryEventLogger;
import unnamed.UserTypeHelper;
import unnamed.NotificationReporter;
import unnamed.LanguageManager;
import unnamed.AdStatistics;
import unnamed.ScreenUtils;
import unnamed.ShortcutUtils;
import unnamed.DisplayUtils;
import unnamed.AppInfoUtil;
import unnamed.AdIdProvider;
import unnamed.AdSourceManager;
import unnamed.ServerConfig;
import unnamed.SpUtil;
import de.greenrobot.event.EventBus;
import unnamed.AdRequestFactory;
import unnamed.GameChecker;
import unnamed.GameBoostListener;
import unnamed.AppInfo4;
import unnamed.PathHolder;
import unnamed.AppHolder2;
import unnamed.ScanDoneEvent;
import unnamed.LoadAppsEvent;
import unnamed.AccessibilityAction;
import unnamed.GameRemovedEvent;

/**
 * The adapter, the list helpers and the ad callbacks all share boostItems, failCount and the
 * container fields, so onCreate must create boostItems, messages and viewBinder before initViews
 * runs.
 */
public class GameBoostActivity extends BaseActivity {
    /**
     * Index into priorityList of the network being tried. restartAdChain resets it to 0, and each
     * failure callback or unknown entry raises it by one; once it reaches priorityList.size(),
     * loadAdByIndex returns and no further network is tried.
     */
    private int failCount;
    /**
     * Kept so that openAccessibilityGuide starts a new polling thread only when no earlier one is
     * still alive.
     */
    private Thread boostThread;
    /**
     * Ranked network names for the "GAME_BOOST_TOP" slot, for example ["facebook","admob"], which
     * is also the fallback that loadPriorityList sets.
     */
    private List<String> priorityList;
    /**
     * Created once by loadMopubBanner and reused for later loads; onDestroy destroys it.
     */
    MoPubView mopubBanner;
    /**
     * Stays null until an AdMob ad is shown, because only the show methods look it up; every other
     * user checks it for null first.
     */
    FrameLayout admobContainer;
    /**
     * The newest Facebook request. onAdLoaded compares the ad it receives against this field, so a
     * callback from an older request, replaced by a newer loadFacebookAd, is ignored.
     */
    private NativeAd fbNativeAd;
    /**
     * Facebook slot container and the inflated ad layout; initFacebookContainer sets both before
     * each Facebook request.
     */
    private LinearLayout fbAdContainer;
    private RelativeLayout fbAdView;
    private AppEventsLogger fbLogger;
    private FrameLayout bannerContainer;
    /**
     * Draws boostItems. Each listener finds its game through the clicked view's tag, which getView
     * sets on every clickable part of a cell.
     */
    private BaseAdapter gameAdapter = new BaseAdapter() {
        // Removes the tapped game; getView attaches this listener in EDIT mode and always on the
        // delete badge.
        private View.OnClickListener removeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameItem item = (GameItem) view.getTag();
                removeGame(item.packageName);
            }
        };
        // Sends the tapped game to launchGame, which chooses between in-app boost, the permission
        // flow and the full-screen fallback.
        private View.OnClickListener launchListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameItem item = (GameItem) view.getTag();
                launchGame(item.packageName);
            }
        };
        // Moves back to BOOST mode before opening the game picker, and passes manageMode on so the
        // picker gets the same launch context.
        private View.OnClickListener manageListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode(Mode.BOOST);
                Intent intent = new Intent(GameBoostActivity.this, GameBoostListActivity.class);
                intent.putExtra(EXTRA_MANAGE_MODE, manageMode);
                startActivity(intent);
            }
        };
        // A long press on the icon, name or cell enters EDIT mode, and setMode redraws the grid so
        // the delete badges appear.
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns true, so the long press is consumed and no click follows on release.
                setMode(Mode.EDIT);
                return true;
            }
        };

        @Override
        public int getCount() {
            return boostItems.size();
        }

        @Override
        public Object getItem(int i) {
            return boostItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, so ids change whenever refreshGameList re-sorts the
            // list.
            return i;
        }

        // A recycled row carries its ViewHolder in its tag, so findViewById runs only when a new
        // row is inflated.
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            ViewHolder holder;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.gameboost_grid_item, viewGroup, false);
                holder = new ViewHolder();
                holder.cellLayout = (RelativeLayout) v.findViewById(R.id.pnlGameCell);
                holder.iconView = (ImageView) v.findViewById(R.id.process_icon);
                holder.deleteView = (ImageView) v.findViewById(R.id.item_delete);
                holder.nameView = (TextView) v.findViewById(R.id.tv_processname);
                holder.launchButton = (TextView) v.findViewById(R.id.btnLaunch);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            GameItem item = boostItems.get(i);

            // "powercleanadditem" is a reserved package name for a non-game cell. Its views are
            // hidden instead of bound, and saveGames never writes it.
            if (!item.packageName.equals("powercleanadditem")) {

                if (item == null) {
                    holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
                } else {
                    String packName = item.packageName;
                    ImageView iconView = holder.iconView;
                    // Clears whatever the recycled cell showed before, so a previous game's icon
                    // cannot stay visible.
                    iconView.setBackgroundDrawable(null);
                    iconView.setImageBitmap(null);
                    // Asks for a 36 dp square icon converted to pixels; a null result falls back
                    // to the platform's default app icon.
                    Bitmap bm = AppIconLoader.getInstance().loadImage(packName, GameBoostActivity.this, DisplayUtils.dpToPx(GameBoostActivity.this, 36), DisplayUtils.dpToPx(GameBoostActivity.this, 36));
                    if (bm == null)  // 图标未找到
                        iconView.setImageResource(android.R.drawable.sym_def_app_icon);
                    else {
                        if (iconView != null) {
                            iconView.setImageBitmap(bm);
                        }
                    }
                }

                holder.nameView.setText(item.appName);
                // The delete badge shows only in EDIT; BOOST and MANAGE hide it.
                if (boostMode == Mode.EDIT)
                    holder.deleteView.setVisibility(View.VISIBLE);
                else
                    holder.deleteView.setVisibility(View.GONE);
                // The badge always removes its game, whatever the mode, so its tag must be the
                // current item even while it is hidden.
                holder.deleteView.setTag(item);
                holder.deleteView.setOnClickListener(removeListener);
                // In EDIT, tapping the icon or the button removes the game and the cell and name
                // get no click action. In BOOST or MANAGE, every part launches the game. The
                // button label switches between delete and boost to match.
                if (boostMode == Mode.EDIT) {
                    holder.iconView.setOnClickListener(removeListener);
                    holder.launchButton.setOnClickListener(removeListener);
                    holder.cellLayout.setOnClickListener(null);
                    holder.nameView.setOnClickListener(null);
                    holder.launchButton.setText(getString(R.string.delete));
                } else {
                    holder.iconView.setOnClickListener(launchListener);
                    holder.nameView.setOnClickListener(launchListener);
                    holder.cellLayout.setOnClickListener(launchListener);
                    holder.launchButton.setOnClickListener(launchListener);
                    holder.launchButton.setText(getString(R.string.boost));
                }

                // The launch and remove listeners read the item from these tags, so a recycled row
                // must be re-tagged on every bind, or a tap would act on the game it showed
                // before.
                holder.iconView.setTag(item);
                holder.launchButton.setTag(item);
                holder.cellLayout.setTag(item);
                holder.nameView.setTag(item);

                // Long press is wired on three parts, so EDIT can be entered from anywhere in the
                // cell except the button.
                holder.iconView.setOnLongClickListener(longClickListener);
                holder.nameView.setOnLongClickListener(longClickListener);
                holder.cellLayout.setOnLongClickListener(longClickListener);
            } else {
                // INVISIBLE instead of GONE keeps the reserved cell's space in the grid while
                // showing nothing.
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.launchButton.setVisibility(View.INVISIBLE);
                holder.deleteView.setVisibility(View.INVISIBLE);
            }

            return v;
        }
    };
    private MyGridView gameGrid;
    private AQuery viewBinder;
    /**
     * Apps already seen through AppHolder2 events during the first run; hasMessage uses this list
     * so each package is checked only once.
     */
    private List<AppInfo4> messages;
    /**
     * Set by onSaveInstanceState and consumed in onResume to apply the language setting again.
     */
    private boolean languageChangePending = false;
    private AdChoicesView adChoicesView;
    /**
     * The games shown, kept sorted by refreshGameList; the adapter reads it by position.
     */
    private List<GameItem> boostItems;
    private ApplicationEx app;
    /**
     * Taken from the EXTRA_MANAGE_MODE extra. It picks the starting mode and back button, is
     * passed on to GameBoostListActivity, and chooses the onStart analytics event.
     */
    private boolean manageMode = false;
    private Mode boostMode = Mode.BOOST;
    private BoostType boostType = BoostType.FAST;
    private StorageInfo appHelper;

    /**
     * The last package sent to launchGame; onPowerBoost uses it after the permission screen
     * returns through onActivityResult.
     */
    private String launchingPackage = "";
    /**
     * Read from "gameboost_firstrun" before onCreate writes false, so it is true only the first
     * time the activity is ever created.
     */
    private boolean firstRun = true;
    /**
     * The "fromWarning" extra. Value 3 makes back navigation reopen MainActivity on tab 1 and
     * reports a notification click in onCreate.
     */
    private int warningSource;
    private String userType;
    private static final String EXTRA_MANAGE_MODE = "gameboost_manage_mode";

    /**
     * Opens the permission guide, then polls in the background until the accessibility service
     * turns on.
     */
    private void openAccessibilityGuide() {
        Intent reactiveIntent = new Intent(this, GetPermissionBackActivity.class);
        reactiveIntent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 2);
        reactiveIntent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "GameBoostActivity");

        startActivity(reactiveIntent);
        // Starts a poller only when none is running, so repeated taps never stack up threads.
        if (boostThread == null || !boostThread.isAlive()) {

            // homeKeyPressed is the loop condition. onResume, onBackPressed and onDestroy clear
            // it, so returning to this screen stops the poller.
            GetPermissionBackActivity.homeKeyPressed = true;

            // Waits until the accessibility service is enabled, then returns to the permission screen
            boostThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checks every 50 ms until the activity finishes or the flag is cleared.
                    while (!isFinishing() && GetPermissionBackActivity.homeKeyPressed) {
                        if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                            // Clearing the flag before relaunching makes the loop end after
                            // exactly one relaunch.
                            GetPermissionBackActivity.homeKeyPressed = false;
                            Intent reactiveIntent = new Intent(GameBoostActivity.this, GetPermissionBackActivity.class);
                            reactiveIntent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 2);
                            reactiveIntent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "GameBoostActivity");
                            // NO_HISTORY keeps the relaunched permission screen out of the back
                            // stack once the user leaves it.
                            reactiveIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                            // Request code 0 makes onActivityResult call onPowerBoost, which
                            // continues the boost for launchingPackage.
                            startActivityForResult(reactiveIntent, 0);
                        }
                        SystemClock.sleep(50);
                    }
                }
            });
            boostThread.start();
        }
        // Posted on every call, whether or not a new poller was started.
        EventBus.getDefault().post(new AccessibilityAction(1, 1));
    }

    /**
     * Tries one network, but only if that network's last request is older than its
     * server-configured interval. A request that is too recent loads nothing and does not move the
     * chain forward. Because the timestamps start at 0, the first request for each network passes
     * unless the interval is larger than the current epoch time.
     */
    private void loadAdByIndex(int index) {
        // An index at or past the end ends the chain; the catch also ends it if the list cannot be
        // read.
        try {
            if (index >= priorityList.size())
                return;
        } catch (Exception ex) {
            return;
        }

        // Stays "facebook" if reading the entry throws.
        String strPriority = "facebook";
        try {
            try {
                strPriority = priorityList.get(index);
            } catch (Exception ex) {
            }
            // The eCPM-floor unit has its own timestamp but shares the "admob" interval; loadAdmob
            // type 1 also lets it take the slot away from Facebook.
            if ("admob_ecpm_floor".equalsIgnoreCase(strPriority)) {
                long now = System.currentTimeMillis();
                long saveTime = now - lastAdmobEcpmLoad;
                // Example: interval 30000 ms and lastAdmobEcpmLoad set 10000 ms ago gives saveTime
                // 10000, which is not greater, so nothing loads.
                if (saveTime > ServerConfig.getInstance().getRefreshInterval("admob", "GAME_BOOST_TOP")) {
                    loadAdmob(1);//加载admob
                    lastAdmobEcpmLoad = System.currentTimeMillis();
                }
            } else if ("facebook".equalsIgnoreCase(strPriority)) {
                long now = System.currentTimeMillis();
                long saveTime = now - lastFacebookLoad;
                if (saveTime > ServerConfig.getInstance().getRefreshInterval("facebook", "GAME_BOOST_TOP")) {
                    initFacebookContainer();
                    loadFacebookAd();//加载facebook
                    lastFacebookLoad = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(strPriority)) {
                long now = System.currentTimeMillis();
                long saveTime = now - lastAdmobLoad;
                if (saveTime > ServerConfig.getInstance().getRefreshInterval("admob", "GAME_BOOST_TOP")) {
                    loadAdmob(0);//加载admob
                    lastAdmobLoad = System.currentTimeMillis();
                }
            } else if ("adx".equalsIgnoreCase(strPriority)) {
                long now = System.currentTimeMillis();
                long saveTime = now - lastAdxLoad;
                // adx is timed by its own timestamp but uses the "admob" interval key.
                if (saveTime > ServerConfig.getInstance().getRefreshInterval("admob", "GAME_BOOST_TOP")) {
                    loadAdmob(2);//加载adx
                    lastAdxLoad = System.currentTimeMillis();
                }
            } else if ("mopub".equalsIgnoreCase(strPriority)) {
                long now = System.currentTimeMillis();
                long saveTime = now - lastMopubLoad;
                if (saveTime > ServerConfig.getInstance().getRefreshInterval("mopub", "GAME_BOOST_TOP")) {
                    loadMopubBanner();//加载mopub
                    lastMopubLoad = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(strPriority)) {
                //隐藏所以广告栏位
                hideAds();
            } else {
                failCount++;
                loadAdByIndex(failCount);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Called by initViews and onNewIntent. Manage mode shows the back icon, which calls onBack;
     * otherwise the back icon is hidden and the screen starts in BOOST.
     */
    private void applyIntentMode(Intent intent) {
        manageMode = intent.getBooleanExtra(EXTRA_MANAGE_MODE, false);
        if (manageMode) {
            setMode(Mode.MANAGE);
            viewBinder.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40));
            viewBinder.id(R.id.imgReturn).clicked(this, "onBack").visible();
        } else {
            setMode(Mode.BOOST);
            viewBinder.id(R.id.imgReturn).gone();
        }
    }

    /**
     * Redraws only when the mode actually changes, which avoids a needless sort and adapter
     * notify.
     */
    private void setMode(Mode mode) {
        if (boostMode != mode) {
            boostMode = mode;
            refreshGameList();
        }
    }


    /**
     * Shows an AdMob app install ad in the native ad container.
     */
    private void showAdmobInstallAd(NativeAppInstallAd nativeAppInstallAd, int type) {
        // Looked up on every show, which is what makes admobContainer non-null from then on.
        admobContainer = (FrameLayout) findViewById(R.id.layout_native_admob);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.layout_admob_native_gameboost_install, null);
        bindInstallAd(nativeAppInstallAd, adView);
        admobContainer.removeAllViews();
        admobContainer.addView(adView);

        // Type 1, the eCPM floor, always takes the slot and hides Facebook. Types 0 and 2 hide
        // themselves if a Facebook ad is already visible.
        if (type == 1) {
            admobContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null) {
                fbAdContainer.setVisibility(View.GONE);
            }
        } else {
            if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
                admobContainer.setVisibility(View.GONE);
            } else {
                admobContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Registers each asset view with the ad view, fills the text and icon, and calls setNativeAd
     * last so the SDK binds an ad view that is already filled.
     */
    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.txt_ads_banner_title));
        adView.setIconView(adView.findViewById(R.id.img_ads_banner_logo));
        adView.setBodyView(adView.findViewById(R.id.txt_ads_banner_des));
        adView.setCallToActionView(adView.findViewById(R.id.btn_ads_banner));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());

        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Shows an AdMob content ad in the native ad container.
     */
    private void showAdmobContentAd(NativeContentAd nativeContentAd, int type) {
        // Uses the same slot and the same rules for which ad wins as showAdmobInstallAd.
        admobContainer = (FrameLayout) findViewById(R.id.layout_native_admob);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.layout_admob_native_gameboost_content, null);

        bindContentAd(nativeContentAd, adView);
        admobContainer.removeAllViews();
        admobContainer.addView(adView);

        // Same precedence as the install ad: type 1 takes over, and other types give way to a
        // Facebook ad already visible.
        if (type == 1) {
            admobContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null) {
                fbAdContainer.setVisibility(View.GONE);
            }
        } else {
            if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
                admobContainer.setVisibility(View.GONE);
            } else {
                admobContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Content ads may have no logo, so the logo view is hidden when none is provided. The headline
     * and body are rendered as HTML.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.txt_ads_banner_title));
        adView.setBodyView(adView.findViewById(R.id.txt_ads_banner_des));
        adView.setCallToActionView(adView.findViewById(R.id.btn_ads_banner));
        adView.setLogoView(adView.findViewById(R.id.img_ads_banner_logo));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(nativeContentAd.getHeadline() + ""));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(nativeContentAd.getBody() + ""));
        ((TextView) adView.getCallToActionView())
                .setText(nativeContentAd.getCallToAction());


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
     * A linear scan over messages, matching on the exact package name.
     */
    private boolean hasMessage(String packageName) {
        for (AppInfo4 item : messages)
            if (item.packageName.equals(packageName))
                return true;
        return false;
    }

    /**
     * Emptying messages first lets every package be checked again. The AppHolder2 and
     * ScanDoneEvent handlers below are the ones that act on first-run app data.
     */
    private void clearMessages() {
        messages.clear();
        EventBus.getDefault().post(new LoadAppsEvent());
    }

    /**
     * type picks the placement key: 0 is "admob", 1 is "admob_ecpm_floor", 2 is "adx".
     * AdIdProvider maps the placeholder default, the slot and userType to the unit id actually
     * used.
     */
    private void loadAdmob(final int type) {
        String pid = "YOUR_ADMOB_AD_UNIT_ID";
        pid = AdIdProvider.getADID(getApplicationContext(), pid, "GAME_BOOST_TOP", "admob", userType);
        if (type == 1) {
            pid = "YOUR_ADMOB_ECPM_FLOOR_AD_UNIT_ID";
            pid = AdIdProvider.getADID(getApplicationContext(), pid, "GAME_BOOST_TOP", "admob_ecpm_floor", userType);
        } else if (type == 2) {
            pid = "YOUR_ADX_AD_UNIT_ID";
            pid = AdIdProvider.getADID(getApplicationContext(), pid, "GAME_BOOST_TOP", "adx", userType);
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, pid);
        // Both native formats are requested; whichever arrives is counted as shown and displayed
        // with the same type value.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                // Show the app install ad.
                if (appInstallAd != null) {
                    AdStatistics.getInstance().collectionAdShow();
                    showAdmobInstallAd(appInstallAd, type);
                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                // Show the content ad.
                if (contentAd != null) {
                    AdStatistics.getInstance().collectionAdShow();
                    showAdmobContentAd(contentAd, type);
                }
            }
        });
        // A load failure moves to the next network unless the activity is finishing.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!isFinishing()) {
                    failCount++;
                    loadAdByIndex(failCount);
                }
            }

            @Override
            public void onAdOpened() {
                // Opening the ad is counted as a click.
                super.onAdOpened();
                AdStatistics.getInstance().collectionAdClick();
            }
        }).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }


    /**
     * Adds only a non-null package that is not already listed and has a launcher intent. The name
     * and icon are resolved now and the added time is set to now, then the list is re-sorted and
     * saved. Exceptions are logged and never passed to the caller.
     */
    private void addGame(String packageName) {
        try {
            if (packageName != null && !containsGame(packageName) && getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                GameItem item = new GameItem();
                item.packageName = packageName;
                item.appName = StorageInfo.getNameByPackage(this, packageName);
                item.icon = AppInfoUtil.getPackageIcon(this, packageName);
                item.addedTime = new Date(System.currentTimeMillis());
                boostItems.add(item);
                refreshGameList();
                saveGames();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetAdChain() {
        restartAdChain();
    }

    /**
     * Removes the first matching entry and breaks at once, which also avoids modifying the list
     * while the for-each loop continues. It saves and posts GameRemovedEvent even when no entry
     * matched.
     */
    private void removeGame(String packageName) {
        if (packageName != null) {
            for (GameItem item : boostItems) {
                if (item.packageName.equals(packageName)) {
                    boostItems.remove(item);
                    break;
                }
            }
            refreshGameList();
            saveGames();
            EventBus.getDefault().post(new GameRemovedEvent(packageName));
        }
    }

    /**
     * Scans on a new thread and returns at once. The listener is called on that worker thread, not
     * the UI thread, so UI work in it must be posted back.
     */
    public static void checkGameBoost(Context context, GameBoostListener listener) throws Exception {
        if (listener == null)
            throw new Exception("Listener is not set");
        GameCheckThread thread = new GameCheckThread(context, listener);
        thread.start();
    }

    /**
     * failCount must be 0 here, because the failure callbacks pass failCount as the next index.
     */
    private void restartAdChain() {
        failCount = 0;
        loadAdByIndex(failCount);
    }

    /**
     * There are three outcomes. If in-app boost is supported and the accessibility service is on,
     * PowerBoostActivity starts. If it is supported but the service is off, the permission flow
     * starts and launchingPackage is kept for onPowerBoost. If it is unsupported,
     * GameBoostFullScreenActivity starts.
     */
    private void launchGame(String packageName) {
        FlurryEventLogger.logEvent("\u6e38\u620f\u52a0\u901f-\u542f\u52a8\u6e38\u620f", "GameBoost - Launching Game");

        launchingPackage = packageName;
        if (PowerBoostActivity.isSupport()) {
            if (PowerAccessibilityService.isEnabled(this)) {
                Intent intent = new Intent(this, PowerBoostActivity.class);
                intent.putExtra("boost_game", true);
                intent.putExtra("gamepackage", packageName);
                startActivity(intent);
            } else {
                startPermissionFlow();
            }
        } else {
            Intent intent = new Intent(this, GameBoostFullScreenActivity.class);
            intent.putExtra("gamepackage", packageName);
            startActivity(intent);
        }
    }

    /**
     * An empty unit id counts as a failure and moves the chain on. Otherwise the shared MoPubView
     * loads; onBannerLoaded puts it into bannerContainer.
     */
    private void loadMopubBanner() {
        String mopubId = TestManager.getInstance(getApplicationContext()).getMopubId("GAME_BOOST_TOP");

        if (TextUtils.isEmpty(mopubId)) {
            if (!isFinishing()) {
                failCount++;
                loadAdByIndex(failCount);
            }
        } else {
            //使用mopub
            if (mopubBanner == null) {
                mopubBanner = new MoPubView(this);
                mopubBanner.setBannerAdListener(new MoPubBannerListener());
            }

            // Auto-refresh is off, so each reload comes only from the chain and its interval
            // check.
            mopubBanner.setAutorefreshEnabled(false);
            mopubBanner.setAdUnitId(mopubId);
            mopubBanner.loadAd();
        }
    }

    /**
     * Returns false for null as well as for a package that is not listed.
     */
    private boolean containsGame(String packageName) {
        if (packageName != null)
            for (GameItem item : boostItems) {
                if (item.packageName.equals(packageName))
                    return true;
            }
        return false;
    }

    /**
     * Each container may still be null if its network never showed an ad, hence the checks.
     */
    private void hideAds() {
        if (fbAdContainer != null)
            fbAdContainer.setVisibility(View.GONE);
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the activity's label unless it is empty or the same as the app name; otherwise it logs
     * the simple class name, so "a.b.GameBoostActivity" becomes "GameBoostActivity". Failures are
     * ignored.
     */
    private void logScreenName() {
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            String title = activityInfo.loadLabel(packageManager).toString();
            String appName = getResources().getString(R.string.app_name);
            if (title != null && !"".equals(title) && !appName.equals(title)) {
                FlurryEventLogger.logEvent(title);

            } else {
                String name = activityInfo.name;
                FlurryEventLogger.logEvent(name.substring(name.lastIndexOf(".") + 1));

            }
        } catch (Exception e) {

        }
    }

    private void initViews() {
        final ScrollView scrollView;
        // gameGrid must be assigned before applyIntentMode, because a mode change calls
        // refreshGameList, which uses gameGrid.
        gameGrid = (MyGridView) findViewById(R.id.boost_games);
        gameGrid.setAdapter(gameAdapter);

        // AQuery calls these handlers by method name through reflection, so renaming onAddGame,
        // onWhiteList, onCellClick or onChangeMode silently breaks the click.
        viewBinder.id(R.id.pnlAddGame).clicked(this, "onAddGame");
        viewBinder.id(R.id.btnIgnoreList).image(FontIconDrawable.inflate(this, R.xml.font_icon50)).clicked(this, "onWhiteList");
        viewBinder.id(R.id.pnlGameCell).clicked(this, "onCellClick");

        applyIntentMode(getIntent());
        ((TextView) findViewById(R.id.createshortcut)).setText(Html.fromHtml(getString(R.string.create_shortcut)));
        ((MyGridView) findViewById(R.id.boost_games)).setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankListener() {
            @Override
            public void onTouchBlank(MotionEvent event) {
                if (boostMode == Mode.EDIT)
                    setMode(Mode.MANAGE);
            }
        });
        viewBinder.id(R.id.layout_added_games).clicked(this, "onChangeMode");
        // Runs in onCreate so priorityList and userType are ready before onResume starts the ad
        // chain.
        loadPriorityList();


        scrollView = (ScrollView) findViewById(R.id.gameboost_scrollview);
        // Posted so the scroll to top happens after layout, once the grid's height is known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        bannerContainer = (FrameLayout) findViewById(R.id.banner_mopubview);

    }

    /**
     * A failure or an empty list falls back to Facebook then AdMob. userType, read here, is used
     * by every ad id lookup.
     */
    private void loadPriorityList() {
        try {
            AdSourceManager amanager = AdSourceManager.initInstance(getApplicationContext(), (ApplicationEx) getApplication());
            priorityList = amanager.getPriorityList(getApplicationContext(), "GAME_BOOST_TOP");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (priorityList == null || priorityList.size() == 0) {
            //使用默认列表
            priorityList = new ArrayList<String>();
            priorityList.add("facebook");
            priorityList.add("admob");
        }
        userType = UserTypeHelper.getCurrentUserType();
    }

    /**
     * Both conditions are needed: the boost must be supported and the accessibility service
     * enabled.
     */
    private boolean canBoostInApp() {
        return PowerBoostActivity.isSupport() && PowerAccessibilityService.isEnabled(this);
    }

    private void startPermissionFlow() {
        openAccessibilityGuide();
    }

    /**
     * Inflates a new Facebook layout before each Facebook request; on failure the fields keep
     * their earlier values.
     */
    private void initFacebookContainer() {
        try {
            fbAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            fbAdView = (RelativeLayout) inflater.inflate(R.layout.facebook_gameboost_native_ads, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Each call replaces fbNativeAd, which is what makes onAdLoaded drop callbacks from older
     * requests. MediaCacheFlag.ALL asks the SDK to fetch all media before reporting the load.
     */
    private void loadFacebookAd() {
        try {
            fbNativeAd = new NativeAd(this, AdIdProvider.getADID(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID", "GAME_BOOST_TOP", "facebook", userType));
            fbNativeAd.setAdListener(new FacebookAdListener());
            fbNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception ex) {
        }
    }

    /**
     * The flag is cleared first, so the shortcut is tried only once even if creating it fails.
     * Android O and later use addShortCutOfGameBoost; older versions first check for an existing
     * shortcut so no duplicate is installed.
     */
    private void createShortcut() {
        try {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("showcreateshortcut", false).commit();
            // 检测是否需要创建快捷方式
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ShortcutUtils.addShortCutOfGameBoost(this);
            } else {
                if (!ShortcutUtils.isShortCutExist(this, getResources().getString(R.string.games),
                        ShortcutUtils.getShortCutIntent(this, GameBoostShortcutActivity.class.getName()))) {
                    ShortcutUtils.installShortcut(this, GameBoostShortcutActivity.class.getName(), R.drawable.ic_shortcut, getResources().getString(R.string.games));
                }
            }
        } catch (ShortcutUtils.ShortcutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array of {"package": name, "time": millis}. Uninstalled packages are skipped,
     * so the next save drops them. A parse error stops the loop but keeps the items read so far.
     * Clearing first stops onNewIntent reloads from adding duplicates.
     */
    private void loadSavedGames() {
        String json = (String) SpUtil.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "boost_games", "");
        boostItems.clear();

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    String packageName = jsonItem.getString("package");
                    if (!StorageInfo.isAppInstalled(this, packageName))
                        continue;
                    Date addedTime = new Date(jsonItem.getLong("time"));
                    GameItem item = new GameItem();
                    item.packageName = packageName;
                    item.appName = StorageInfo.getNameByPackage(this, packageName);
                    item.icon = AppInfoUtil.getPackageIcon(this, packageName);
                    item.addedTime = addedTime;
                    boostItems.add(item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        viewBinder.id(R.id.boost_games).visible();
        refreshGameList();
    }

    /**
     * Saves only the package and added time; name and icon are looked up again on load. The
     * reserved cell is left out.
     */
    private void saveGames() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (GameItem item : boostItems) {
                if (!item.packageName.equals("powercleanadditem")) {
                    JSONObject jsonItem = new JSONObject();
                    jsonItem.put("package", item.packageName);
                    jsonItem.put("time", item.addedTime.getTime());
                    jsonArray.put(jsonItem);
                }
            }
            String json = jsonArray.toString();
            SpUtil.putToNew(ApplicationEx.getInstance().getApplicationContext(), "boost_games", json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sorts with GameItem.compareTo, updates the count label and hides the grid when the list is
     * empty. Example: three games set the label to "3"; removing all three shows "0" and hides the
     * grid.
     */
    private void refreshGameList() {
        Collections.sort(boostItems);
        gameAdapter.notifyDataSetChanged();
        viewBinder.id(R.id.tvGameCount).text("" + boostItems.size());
        if (boostItems.size() > 0) {
            gameGrid.setVisibility(View.VISIBLE);
        } else {
            gameGrid.setVisibility(View.GONE);
        }
    }


    /**
     * Marks every installed package that GameChecker recognizes as a game. The list is shuffled
     * with a nanoTime seed, so the order changes on every call. The listener gets true only if at
     * least one game was found and "gameboost_shortcut_created" is still false. An exception
     * part-way keeps the games found so far.
     */
    static class GameCheckThread extends Thread {

        GameBoostListener listener;
        Context context;

        public GameCheckThread(Context context, GameBoostListener listener) {
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void run() {
            if (listener != null) {
                ApplicationEx app = ApplicationEx.getInstance();
                boolean hasGame = false;

                List<String> gameList = new ArrayList<String>();

                try {
                    Set<String> keys = app.getInstallAppMap().keySet();
                    for (String key : keys) {
                        if (GameChecker.isGame(context, key)) {
                            hasGame = true;
                            gameList.add(key);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long seed = System.nanoTime();
                Collections.shuffle(gameList, new Random(seed));
                boolean hasCreateShortut = app.getGlobalSettingPreference().getBoolean("gameboost_shortcut_created", false);

                listener.shouldShowGameBoost(hasGame && !hasCreateShortut, gameList);
            }
        }
    }

    /**
     * Does nothing when the package has no launcher intent; exceptions are only logged.
     */
    public static void startAppByPackageName(Context ctx,
                                             String packageName) {
        try {
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null)
                ctx.startActivity(intent);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }


    }

    /**
     * Start time of the last request per network, compared in loadAdByIndex. All of them start at
     * 0, so the first check passes.
     */
    private long lastFacebookLoad;
    private long lastAdmobLoad = 0;
    private long lastAdmobEcpmLoad = 0;
    private long lastAdxLoad = 0;
    /**
     * 上一次加载mopub的时间
     */
    private long lastMopubLoad = 0;

    /**
     * Facebook callbacks for the slot; errors move the ad chain forward.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {


        @Override
        public void onError(Ad ad, AdError adError) {
            // Moves to the next network unless the activity is finishing.
            try {
                if (!isFinishing()) {
                    failCount++;
                    loadAdByIndex(failCount);
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Counted as shown before the checks below, so a stale or dropped ad is counted too.
            AdStatistics.getInstance().collectionAdShow();
            try {
                NativeAd appAd = fbNativeAd;
                if (appAd != null) {
                    // Only the newest request is shown; an ad from an earlier request is ignored.
                    if (fbNativeAd == ad) {
                        if (fbAdContainer != null && !isFinishing()) {
                            // Facebook takes the slot and hides AdMob; MoPub's container is not
                            // touched here.
                            fbAdContainer.setVisibility(View.VISIBLE);
                            if (admobContainer != null) {
                                admobContainer.setVisibility(View.GONE);
                            }
                            // Unregisters the views bound by an earlier load before inflateAd
                            // registers the new ones.
                            fbNativeAd.unregisterView();
                            inflateAd(fbNativeAd, fbAdView);
                            fbNativeAd.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        switch (v.getId()) {
                                        }
                                    }

                                    // Returning false leaves the touch to the SDK's normal click
                                    // handling.
                                    return false;
                                }
                            });
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Counts the click and also logs "fb_ad_click" when the logger exists.
            AdStatistics.getInstance().collectionAdClick();
            if (fbLogger != null) {
                fbLogger.logEvent("fb_ad_click");
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * 显示Facebook广告
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        ImageView adIcon = (ImageView) adView.findViewById(R.id.img_ads_banner_logo);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.txt_ads_banner_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.txt_ads_banner_des);
        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.btn_ads_banner);
        FrameLayout fbPrivacy = (FrameLayout) adView.findViewById(R.id.layout_banner_logo);
        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Download and display the ad icon.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

        // Either the whole ad view or only the listed views react to clicks
        if (ServerConfig.getInstance().bannerAdClick.get()) {
            nativeAd.registerViewForInteraction(adView);
        } else {
            List<View> clickableViews = new ArrayList<View>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdBody);
            clickableViews.add(adIcon);
            nativeAd.registerViewForInteraction(adView, clickableViews);
        }

        // Built only while adChoicesView is null: 20 dp square, pinned bottom-left inside the
        // layout_banner_logo frame.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(20.0F, getResources()),
                    ScreenUtils.dpToPx(20.0F, getResources()));
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;

            fbPrivacy.addView(adChoicesView, params);
        }

        // Replaces whatever the container held before with the newly filled view.
        fbAdContainer.removeAllViews();
        fbAdContainer.addView(adView);


    }

    /**
     * Request code 0 comes from the polling thread in openAccessibilityGuide. resultCode and data
     * are not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onPowerBoost starts the boost only if canBoostInApp holds; otherwise this return does
        // nothing visible.
        switch (requestCode) {
            case 0:
                onPowerBoost(null);
                break;
        }

    }

    /**
     * Runs by name from the pnlAddGame click binding. It resets to BOOST and opens the picker with
     * the current manageMode.
     */
    public void onAddGame(View view) {
        setMode(Mode.BOOST);
        Intent intent = new Intent(this, GameBoostListActivity.class);
        intent.putExtra(EXTRA_MANAGE_MODE, manageMode);
        startActivity(intent);
    }

    /**
     * Runs by name from the imgReturn binding that applyIntentMode sets. Example: warningSource 3
     * opens MainActivity with CLEAR_TOP on tab 1, with "animator" false, then finishes; other
     * values only finish.
     */
    public void onBack(View view) {
        if (warningSource == 3) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mainpageTab", 1);
            intent.putExtra("animator", false);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Clears homeKeyPressed, which stops a running poller. In EDIT, back only drops to MANAGE and
     * stays on this screen.
     */
    @Override
    public void onBackPressed() {
        GetPermissionBackActivity.homeKeyPressed = false;
        if (boostMode == Mode.EDIT)
            setMode(Mode.MANAGE);
        else {
            if (warningSource == 3) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("mainpageTab", 1);
                intent.putExtra("animator", false);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Runs by name from the pnlGameCell click binding.
     */
    public void onCellClick(View view) {
        setMode(Mode.MANAGE);
    }

    /**
     * Leaves EDIT for MANAGE; in other modes a tap on the games header does nothing.
     */
    public void onChangeMode(View view) {
        if (boostMode == Mode.EDIT)
            setMode(Mode.MANAGE);
    }

    /**
     * Order matters: the EventBus registration and the lists exist before initViews and
     * loadSavedGames, and the first-run flag is read and then cleared right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setContentView(R.layout.activity_game_boost);
        fbLogger = AppEventsLogger.newLogger(getApplicationContext());
        viewBinder = new AQuery(this);
        // 0 when no "fromWarning" extra is present.
        warningSource = getIntent().getIntExtra("fromWarning", 0);
        app = ApplicationEx.getInstance();
        appHelper = new StorageInfo(this);
        boostItems = new ArrayList<GameItem>();
        messages = new ArrayList<AppInfo4>();
        initViews();
        firstRun = app.getGlobalSettingPreference().getBoolean("gameboost_firstrun", true);
        app.getGlobalSettingPreference().edit().putBoolean("gameboost_firstrun", false).commit();
        loadSavedGames();

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Posts LoadAppsEvent only after registration, so this activity's first-run handlers can
        // receive what follows.
        if (firstRun)
            clearMessages();

        if (app.getGlobalSettingPreference().getBoolean("showcreateshortcut", true))
            createShortcut();

        if (warningSource == 3) {
            // Reports the click with id 8 when the screen was opened from a warning.
            NotificationReporter.postClickNotify(this, 8);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the accessibility poller, whose loop also checks isFinishing.
        GetPermissionBackActivity.homeKeyPressed = false;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (mopubBanner != null) {
            mopubBanner.destroy();
        }

    }

    /**
     * From BOOST it enters EDIT; from EDIT or MANAGE it goes to BOOST.
     */
    public void onEnterEditMode(View view) {
        if (boostMode == Mode.BOOST)
            setMode(Mode.EDIT);
        else
            setMode(Mode.BOOST);
    }

    /**
     * Adds the package carried in the event; addGame ignores duplicates and packages with no
     * launcher intent.
     */
    public void onEventMainThread(PathHolder m) {
        if (m.path != null) {
            addGame(m.path);
        }
    }

    /**
     * Runs during the first run only. System apps, packages already seen and non-launchable apps
     * are skipped. A recognized game is added, and every checked app is recorded in messages so it
     * is not checked twice.
     */
    public void onEventMainThread(AppHolder2 evt) {
        if (firstRun) {
            try {
                AppInfo4 item = evt.getMessage();
                if (item == null)
                    return;
                if (item.getType() == AppInfo4.AppType.SYSTEM)
                    return;
                if (hasMessage(item.packageName))
                    return;
                if (getPackageManager().getLaunchIntentForPackage(item.packageName) == null)
                    return;
                if (!containsGame(item.packageName) && GameChecker.isGame(this, item.packageName))
                    addGame(item.packageName);
                messages.add(item);
                refreshGameList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves once more after the scan; addGame has already saved after each game it added.
     */
    public void onEventMainThread(ScanDoneEvent evt) {
        if (firstRun)
            saveGames();
    }

    /**
     * Mode, service start and saved games are refreshed for the new intent; firstRun keeps the
     * value it had in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        applyIntentMode(intent);
        startService(new Intent(this, lionmobiService.class));
        loadSavedGames();
        if (firstRun)
            clearMessages();
    }

    /**
     * Boosts launchingPackage only when in-app boost is possible; otherwise it does nothing.
     */
    public void onPowerBoost(View view) {
        if (canBoostInApp()) {
            Intent intent = new Intent(this, PowerBoostActivity.class);
            intent.putExtra("boost_game", true);
            intent.putExtra("gamepackage", launchingPackage);
            startActivity(intent);
        }
    }

    /**
     * Clears homeKeyPressed to stop a poller and redraws the grid. Each resume restarts the ad
     * chain at index 0, but networks still inside their interval load nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GetPermissionBackActivity.homeKeyPressed = false;
        logScreenName();
        refreshGameList();
        if (languageChangePending) {
            // Applies the language again when a saved-state pass happened since the last resume.
            LanguageManager.initLanguage(this);
            languageChangePending = false;
        }
        resetAdChain();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onSaveInstanceState runs when the screen goes into the background, so the next onResume
        // applies the language again.
        languageChangePending = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics event is chosen by manageMode: launched in the app or launched from the
        // shortcut.
        if (manageMode) {
            FlurryEventLogger.logEvent("\u6e38\u620f\u52a0\u901f-\u5e94\u7528\u5185\u542f\u52a8", "GameBoost - Launch in app");
        } else {
            FlurryEventLogger.logEvent("\u6e38\u620f\u52a0\u901f-\u5feb\u6377\u65b9\u5f0f\u542f\u52a8", "Game Boost - Launch by shortcut");

        }
    }

    /**
     * Runs by name from the btnIgnoreList binding; "showTips" is set true for the white-list
     * screen.
     */
    public void onWhiteList(View view) {
        Intent intent = new Intent(GameBoostActivity.this,
                WhiteListViewActivity.class);
        intent.putExtra("showTips", true);
        startActivity(intent);
    }

    enum BoostType {FAST, GALAXY}

    /**
     * BOOST and MANAGE both make cells launch games; EDIT makes them remove games and shows the
     * delete badge.
     */
    enum Mode {BOOST, EDIT, MANAGE}

    /**
     * The package name is the identity used by containsGame, removeGame and the saved JSON.
     */
    public class GameItem implements Comparable<GameItem> {
        String packageName;
        String appName;
        Drawable icon;
        Date addedTime;

        @Override
        public int compareTo(GameItem obj) {
            // Case-insensitive order by display name: "alpha" sorts before "Beta" because "alpha"
            // is less than "beta".
            return this.appName.toLowerCase().compareTo(obj.appName.toLowerCase());
        }
    }

    /**
     * Holds the views of one grid cell so a recycled row skips its lookups.
     */
    static class ViewHolder {
        RelativeLayout cellLayout;
        ImageView iconView;
        TextView nameView;
        ImageView deleteView;
        TextView launchButton;

        private ViewHolder() {
        }
    }

    /**
     * MoPub callbacks for the slot; failures move the ad chain forward.
     */
    class MoPubBannerListener implements MoPubView.BannerAdListener {

        @Override
        public void onBannerClicked(MoPubView view) {
            AdStatistics.getInstance().collectionAdClick();
        }

        @Override
        public void onBannerCollapsed(MoPubView view) {

        }

        @Override
        public void onBannerExpanded(MoPubView view) {

        }

        /**
         * Moves to the next network unless the activity is finishing.
         */
        @Override
        public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
            try {
                if (!isFinishing()) {
                    failCount++;
                    loadAdByIndex(failCount);
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onBannerLoaded(MoPubView view) {
            // MoPub takes the slot: it hides the Facebook and AdMob containers, then shows the
            // banner with a 16 dp ad badge added after it. A failure to add the badge still shows
            // the banner.
            if (!isFinishing()) {
                AdStatistics.getInstance().collectionAdShow();
                if (fbAdContainer != null) {
                    fbAdContainer.setVisibility(View.GONE);
                }
                if (admobContainer != null) {
                    admobContainer.setVisibility(View.GONE);
                }
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(view);

                    try {
                        ImageView bannerLogo = new ImageView(ApplicationEx.getInstance().getApplicationContext());
                        bannerLogo.setImageResource(R.drawable.ic_ad_banner);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16),
                                DisplayUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16));
                        bannerContainer.addView(bannerLogo, params);
                    } catch (Exception ex) {

                    }

                    bannerContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
