/*
 * Lists the device's user apps so they can be sorted, searched, backed up and uninstalled, and
 * fills a banner slot by walking a configured chain of ad sources. After onResume posts a
 * LoadAppsEvent, apps arrive one at a time as AppHolder2 events, and an SdAppsChangedEvent then
 * makes refreshList sort them and choose between a flat ApkListAdapter2 and a CategoryAdapter
 * grouped by recent use. Backups run in onEventAsync and report size, counter and result events
 * back to the main thread to drive a progress dialog. A package broadcast receiver and polling
 * threads keep the list current, with uiHandler carrying background results onto the main thread.
 */
package unnamed;

import com.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.ApkManagerActivity;
import com.sytenia.powerclean2020.activity.DownloadManagerActivity;
import com.sytenia.powerclean2020.activity.GetPermissionBackActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.activity.PreinstallActivity;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.CustomTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.shamanland.fonticon.FontIconDrawable;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.mopub.test.manager.TestManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lifecycle order matters here: onAttach reads the "index" argument and registers the back
 * listener, onCreateView inflates rootView, and onActivityCreated sets the permission flag,
 * adapters and sort type before calling initView, which needs both rootView and getView. The
 * fragment also acts as the UninstallCacheListener for the uninstall dialogs and as the
 * SortMenuListener for the sort popup.
 */
public class AppUninstallFragment extends BaseFragment implements UninstallCacheListener, SortMenuAdapter.SortMenuListener {
    /**
     * Taken from the "index" argument in onAttach, and left at -1 when the fragment was built
     * without arguments.
     */
    protected int fragmentIndex = -1;
    private TextView scanTextView;
    /**
     * Created in initView and used for APK backups and last-launch lookups; the cache polling
     * thread in onResume treats null as "not ready" and counts no app as removed.
     */
    private AppIconLoader appInfoHelper = null;
    /**
     * The same list instance is handed to ApkListAdapter2 in initView, so adapter edits and the
     * sorts on listAdapter.getContents() act on this list, and PackageScanThread appends new
     * installs to it on the main thread.
     */
    private List<AppInfo4> installedApps = new ArrayList<>();
    /**
     * scanLayout, displayLayout and searchLayout are switched so that one of them is visible at a
     * time: scanning, the header with the app count, or the search box.
     */
    private View scanLayout = null;
    private View displayLayout = null;
    private View searchLayout = null;
    private RelativeLayout permissionGetLayout;
    private LinearLayout dropDownLayout = null;
    private View shadowView = null;
    private View bottomLayout;
    private LinearLayout permissionGetButton;
    private LinearLayout countdownLayout;
    private TextView countdownText;
    private UninstallDialog uninstallDialog;
    private View backupDialogView;
    private Dialog backupDialog;
    private TextView backupPercentText;
    private TextView backupNameText;
    private TextView backupCompleteCountText;
    private TextView backupCompletePathText;
    private ProgressBar backupProgress;
    private ButtonFillet backupConfirmButton;
    /**
     * True from onActivityCreated until the first SdAppsChangedEvent clears it; while true
     * onResume resets appCount, and loadTrafficStats only starts its Android O size pass once it
     * has become false.
     */
    private boolean scanFinished;
    /**
     * Set when PackageScanThread adds an app, so the next onResume re-sorts the list and then
     * clears it.
     */
    private boolean needRefresh;
    /**
     * backupTotalCount, backupTotalSize, backupDoneSize and backupIndex describe the backup in
     * progress; backupApp sets them and showBackupResult resets the size and index values to zero.
     */
    private int backupTotalCount;
    private long backupTotalSize;
    private long backupDoneSize;
    private int backupIndex;
    private ApkListAdapter2 listAdapter;
    private CategoryAdapter categoryAdapter;
    private ListView listView;
    private View footerView;
    private List<AppInfo4> preinstallApps = new ArrayList<>();
    /**
     * When true, showBackupResult uninstalls every app in backupList instead of showing the result
     * panel, then clears the flag.
     */
    private boolean uninstallAfterBackup = false;
    /**
     * Set through scanUnistallCache by the uninstall dialogs and consumed once by the next
     * onResume, which then polls which selected apps are gone.
     */
    private boolean cacheScanRequested;
    /**
     * The list passed to the last backupApp call; setCurrentBackupName reads names from it and
     * showBackupResult clears it after a normal result.
     */
    private List<AppInfo4> backupList;
    private EditText searchEdit;
    /**
     * Makes the Android O size pass run at most once; both starters set it to true as their first
     * step so a second trigger skips the work.
     */
    private boolean sizeScanDone = false;
    /**
     * Sort mode as dispatched by sortBy: 0 size, 1 usage time, 2 update date, 3 name, 4 data
     * usage; onActivityCreated replaces the default 3 with the saved preference.
     */
    private int sortType = 3;
    private SpinnerPopupWindow sortPopup;
    private SortMenuAdapter sortAdapter;
    /**
     * Filled in initView with five labels below Android M and four from M on, so position 4 (data
     * usage) can only be picked on older releases.
     */
    private List<String> sortNames = new ArrayList<>();
    private TextView sortLabelText;
    private PackageChangeReceiver packageReceiver;
    private View rootView;
    private FrameLayout bannerContainer;
    private NativeAd facebookNativeAd;
    FrameLayout admobContainer;
    MoPubView mopubBannerView;
    private DuNativeAd baiduNativeAd = null;
    private AdChoicesView adChoicesView;
    /**
     * Ordered ad source keys read for the "APP_MANAGER_UNINSTALL_BANNER" slot; loadPriorityList
     * falls back to a single "none" entry when nothing is configured.
     */
    private List<String> adPriorityList;
    /**
     * Current position in adPriorityList; every failure callback increments it and calls
     * loadAdAtIndex again, so sources are tried in order until one loads or the list ends.
     */
    private int adFallbackIndex;
    private String adUserType;
    private LinearLayout facebookAdContainer;
    private RelativeLayout facebookAdView;
    private LinearLayout baiduAdContainer;
    private LinearLayout baiduAdView;
    private MoPubNative mopubNative;
    private MoPubNative.MoPubNativeNetworkListener mopubNetworkListener;
    private com.mopub.nativeads.NativeAd.MoPubNativeEventListener mopubEventListener;
    private LinearLayout mopubAdView;
    private LinearLayout mopubAdContainer;

    /**
     * Rows of the traffic stats file split on single spaces; column 3 is compared with an app UID
     * and columns 5 and 7 are summed into its consumption.
     */
    private List<String[]> trafficRecords;

    private ButtonFillet uninstallButton;
    private ButtonFillet backupButton;
    private UninstallAppDialog appDialog;
    private AppEventsLogger facebookLogger;

    /**
     * Runs on the main looper so background threads can update adapters; what 0 rebuilds the list,
     * 1 applies traffic totals, 2 refreshes one row (obj is an index) or re-sorts everything (obj
     * is null).
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // Sent by the permission polling thread once usage access has been granted.
                    refreshList();
                    break;

                case 1:
                    // For each app, sums columns 5 and 7 of every traffic row whose column 3
                    // equals the app UID; e.g. two rows for UID 10123 with 500/200 and 1000/300
                    // give 2000. Any parse failure abandons the whole pass.
                    try {
                        if (installedApps != null && installedApps.size() > 0) {
                            for (AppInfo4 info : installedApps) {
                                // When no traffic rows exist, consumption is left untouched rather
                                // than reset to zero.
                                if (trafficRecords != null && trafficRecords.size() > 0) {
                                    long consumption = 0;
                                    for (String[] traffic : trafficRecords) {
                                        if (info.getUid() == Integer.parseInt(traffic[3])) {
                                            consumption += Long.parseLong(traffic[5]);
                                            consumption += Long
                                                    .parseLong(traffic[7]);

                                        }
                                    }
                                    info.setAppConsumption(consumption);
                                }
                            }
                        }
                        // Only the data usage sort depends on consumption, so the list is
                        // re-sorted and redrawn only when that mode is active.
                        if (sortType == 4) {
                            sortByDataUsage();
                            listAdapter.setSortType(sortType);
                            listAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                    break;


                case 2:
                    // A non-null obj is the list index of the app whose size was just measured;
                    // only that row is redrawn when the flat adapter is showing.
                    if (msg.obj != null) {

                        if (listView != null) {
                            // The category adapter has no per-row update, so it is redrawn in
                            // full.
                            if (listView.getAdapter() instanceof CategoryAdapter) {
                                categoryAdapter.notifyDataSetChanged();
                            } else if (listView.getAdapter() instanceof ApkListAdapter2) {
                                listAdapter.notifyItemChanged(listView, (Integer) msg.obj);
                            }
                        }
                    } else {
                        // A null obj is the final message of the size pass; every app now has a
                        // size, so the current sort is re-applied and both adapters redrawn.
                        sortBy(sortType);
                        listAdapter.setSortType(sortType);
                        listAdapter.notifyDataSetChanged();
                        categoryAdapter.notifyDataSetChanged();
                    }

                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Callbacks from UninstallDialog and UninstallAppDialog: uninstall starts one removal per
     * selected package, and backup goes through backupApp and the progress dialog.
     */
    UninstallDialog.UninstallListener batchListener = new UninstallDialog.UninstallListener() {

        @Override
        public void onInstallApps(List<AppInfo4> installedList) {
            // A fresh AppIconLoader per batch; it receives this fragment as the first argument of
            // unInstallApp.
            AppIconLoader appIconLoader = new AppIconLoader(getActivity());

            for (AppInfo4 appInfo : installedList) {
                appIconLoader.unInstallApp(AppUninstallFragment.this, appInfo.getPkgName());
            }
        }

        @Override
        public void onBackupApps(List<AppInfo4> installedList) {
            backupApp(installedList);
        }
    };
    /**
     * Registered with the host in onAttach under slot 0.
     */
    ApkManagerActivity.BackPressedListener backPressedListener = new ApkManagerActivity.BackPressedListener() {

        @Override
        public void onBackPressed() {
            GetPermissionBackActivity.homeKeyPressed = false;

            // When the page was opened from an app usage check, going back reopens MainActivity
            // with CLEAR_TOP instead of only leaving the host activity.
            if (getActivity().getIntent().hasExtra("fromAppUsageCheck")) {
                Intent toMain = new Intent(getActivity(),
                        MainActivity.class);
                toMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(toMain);
            }
        }
    };

    /**
     * Wraps a single app in a one-item list so the single-app dialog reuses the batch backup path.
     */
    UninstallAppDialog.BackupListener appDialogListener = new UninstallAppDialog.BackupListener() {

        @Override
        public void onBackupApp(AppInfo4 info) {
            List<AppInfo4> installedList = new ArrayList<AppInfo4>();
            installedList.add(info);
            backupApp(installedList);
        }
    };

    /**
     * Receives callbacks from PackageChangeReceiver with the broadcast's data string as delivered
     * by the platform.
     */
    PackageChangeCallback packageListener = new AppUninstallFragment.PackageChangeCallback() {

        @Override
        public void onRemove(String packageName) {
            // The adapter returns the removed entry, or null when no item matched; in the null
            // case no event is posted and nothing else changes.
            AppInfo4 appInfo = listAdapter.removeItemByPkgName(packageName);
            if (appInfo != null) {
                AppRemovedEvent appRemovedEvent = new AppRemovedEvent();
                appRemovedEvent.setMessage(appInfo);
                EventBus.getDefault().post(appRemovedEvent);

                // The removed app must also leave the three usage buckets, or the grouped view
                // would still show it.
                if (rarelyUsedApps.contains(appInfo)) {
                    rarelyUsedApps.remove(appInfo);
                }
                if (occasionallyUsedApps.contains(appInfo)) {
                    occasionallyUsedApps.remove(appInfo);
                }
                if (commonlyUsedApps.contains(appInfo)) {
                    commonlyUsedApps.remove(appInfo);
                }
                categoryAdapter.notifyDataSetChanged();

                listAdapter.notifyDataSetChanged();
                // The header count and total size are recomputed from the adapter after the
                // removal.
                updateHeaderView();

                // Reports the removed app's cache size with mode 0 so other screens can adjust
                // their totals.
                CacheSizeEvent sp = new CacheSizeEvent();
                sp.setMode(0);
                sp.setSize(appInfo.cacheSize);
                EventBus.getDefault().post(sp);
            }
        }

        @Override
        public void onInstall(String packageName) {
            if (packageName != null) {
                // Package broadcasts carry "package:<name>", so element 1 of the split is the bare
                // name; e.g. "package:com.example.app" yields "com.example.app".
                String[] appPackageName = packageName.split(":");
                MessageHolder packageNameHolder = new MessageHolder();
                packageNameHolder.setMessage(appPackageName[1]);
                EventBus.getDefault().post(packageNameHolder);

                // The new app is read on a background PackageScanThread, which is only started
                // from Jelly Bean on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    PackageScanThread thread = new PackageScanThread(appPackageName[1]);
                    thread.start();
                }
            }
        }
    };
    /**
     * Filters the flat list and the category buckets each time the query changes; the category
     * branch only ever rebuilds through clearData followed by new categories.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty query restores the full list unhighlighted and rebuilds the category
            // headers from the unfiltered buckets.
            if (s.toString().equals("")) {
                rootView.findViewById(R.id.download_layout).setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                listAdapter.setContents(installedApps, false);
                categoryAdapter.clearData();
                addCategoryHeaders();
            } else {
                rootView.findViewById(R.id.download_layout).setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
                List<AppInfo4> pickApp = new ArrayList<>();
                for (AppInfo4 info : installedApps) {
                    // The main list matches case-insensitively; index is the start of the first
                    // match in the lowercased name.
                    int index = info.getName().toLowerCase().indexOf(s.toString().toLowerCase());
                    if (-1 != index) {
                        // highlight the matched part of the name
                        info.label = info.getName().substring(0, index) + "<font color='#FFA71A'>"
                                + info.getName().substring(index, index + s.length()) + "</font>"
                                + info.getName().substring(index + s.length(), info.getName().length());
                        pickApp.add(info);
                    } else {
                        // Non-matching apps get their plain name back so highlights from an
                        // earlier query do not linger.
                        info.label = info.getName();
                    }
                }
                if (pickApp.size() > 0) {
                    listAdapter.setContents(pickApp, true);

                    List<AppInfo4> rareApps = new ArrayList<>();
                    List<AppInfo4> occasionApps = new ArrayList<>();
                    List<AppInfo4> commonApps = new ArrayList<>();

                    // The bucket filters use a case-sensitive contains, so they can keep fewer
                    // apps than the flat list for mixed-case queries.
                    for (AppInfo4 app : rarelyUsedApps) {
                        if (app.getName().contains(s.toString())) {
                            rareApps.add(app);
                        }
                    }
                    for (AppInfo4 app : occasionallyUsedApps) {
                        if (app.getName().contains(s.toString())) {
                            occasionApps.add(app);
                        }
                    }
                    for (AppInfo4 app : commonlyUsedApps) {
                        if (app.getName().contains(s.toString())) {
                            commonApps.add(app);
                        }
                    }
                    categoryAdapter.clearData();
                    if (rareApps.size() > 0) {
                        categoryAdapter.addCategory(getString(R.string.rarely),
                                new ApkAdapter(getActivity(), rareApps, categoryListener));
                    }
                    if (occasionApps.size() > 0) {
                        categoryAdapter.addCategory(getString(R.string.occasionally),
                                new ApkAdapter(getActivity(), occasionApps, categoryListener));
                    }
                    if (commonApps.size() > 0) {
                        categoryAdapter.addCategory(getString(R.string.commonly),
                                new ApkAdapter(getActivity(), commonApps, categoryListener));
                    }
                } else {
                    // When nothing matches, the full list is shown again instead of an empty one.
                    listAdapter.setContents(installedApps, false);
                    categoryAdapter.clearData();
                    addCategoryHeaders();
                }

            }
            listAdapter.notifyDataSetChanged();
            categoryAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Number of installed user apps at the last refreshList; updateHeaderView shows "0 Apps" while
     * it is zero.
     */
    private int appCount = 0;

    /**
     * Stores the index under "index", which onAttach reads back into fragmentIndex.
     */
    public static AppUninstallFragment newInstance(int index) {
        AppUninstallFragment fragment = new AppUninstallFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Usage buckets filled by categorizeApps; onActivityCreated replaces them with fresh lists,
     * and the search and removal code read them directly.
     */
    private List<AppInfo4> rarelyUsedApps = new ArrayList<>();
    private List<AppInfo4> occasionallyUsedApps = new ArrayList<>();
    private List<AppInfo4> commonlyUsedApps = new ArrayList<>();
    private List<AppInfo4> selectedApps = new ArrayList<>();
    /**
     * True on Android O and later while usage access is missing; it is passed to the list adapter
     * and dialogs and switches the size and data usage sorts to the permission panel.
     */
    private boolean androidONoPermission;

    /**
     * Called from initView after footerView is inflated, since initDownloadHeader looks up its
     * views in the footer.
     */
    private void initAds() {
        hideShadowLayouts();
        initDownloadHeader();
        loadPriorityList();
    }

    /**
     * Returns early when detached; any failure reading the configured list falls through to the
     * "none" fallback, which makes the waterfall hide all ads.
     */
    private void loadPriorityList() {
        if (getActivity() == null) {
            return;
        }
        try {
            adPriorityList = AdSourceManager.initInstance(getActivity().getApplicationContext(),
                    (ApplicationEx) getActivity().getApplication()).getPriorityList(getActivity().getApplicationContext(), "APP_MANAGER_UNINSTALL_BANNER");

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adPriorityList == null || adPriorityList.size() == 0) {
            adPriorityList = new ArrayList<>();
            adPriorityList.add("none");
        }
        // The user type is passed to AdIdProvider when each source picks its ad unit id.
        adUserType = UserTypeHelper.getCurrentUserType();
    }

    /**
     * Despite its name, this overload only starts loadTrafficStats; the ad waterfall uses the int
     * overload.
     */
    private void loadAdAtIndex() {
        loadTrafficStats();
    }

    /**
     * True when ApkManagerActivity.selectedPage is 0; an exception leaves it false.
     */
    private boolean isFirstRun() {
        boolean firstRun = false;
        try {
            if (ApkManagerActivity.selectedPage == 0) {
                firstRun = true;
            }
        } catch (Exception e) {

        }
        return firstRun;
    }

    private void restartAdLoading() {
        loadAdsFromFirst();
    }

    /**
     * Starts the waterfall again from the first configured source.
     */
    private void loadAdsFromFirst() {
        adFallbackIndex = 0;
        loadAdAtIndex(adFallbackIndex);
    }

    // walk the priority list and load the ad of the given vendor
    private void loadAdAtIndex(int index) {
        try {
            // Also guards a null list: the NullPointerException is caught and the call returns.
            if (index >= adPriorityList.size()) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Falls back to "facebook" if the lookup throws.
        String source = "facebook";
        try {
            source = adPriorityList.get(index);
        } catch (Exception e) {
        }
        try {
            if ("admob_ecpm_floor".equalsIgnoreCase(source)) {
                // The ecpm floor and "adx" variants share the "admob" refresh interval key but
                // keep separate timestamps, so each can load once per interval.
                if (System.currentTimeMillis() - admobEcpmLastTime > ServerConfig.getInstance().
                        getRefreshInterval("admob", "APP_MANAGER_UNINSTALL_BANNER")) {
                    loadAdmobAd(1);
                    admobEcpmLastTime = System.currentTimeMillis();
                }
            } else if ("facebook".equalsIgnoreCase(source)) {
                // The facebook source records its time in admobBannerLastTime; the timestamp is
                // stored right after the request starts, so a failed request still counts toward
                // the interval.
                if (System.currentTimeMillis() - admobBannerLastTime > ServerConfig.getInstance().
                        getRefreshInterval("facebook", "APP_MANAGER_UNINSTALL_BANNER")) {
                    initFacebookContainer();
                    loadFacebookAd();
                    admobBannerLastTime = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(source)) {
                if (System.currentTimeMillis() - admobLastTime > ServerConfig.getInstance().
                        getRefreshInterval("admob", "APP_MANAGER_UNINSTALL_BANNER")) {
                    loadAdmobAd(0);
                    admobLastTime = System.currentTimeMillis();
                }
            } else if ("adx".equalsIgnoreCase(source)) {
                if (System.currentTimeMillis() - admobAdxLastTime > ServerConfig.getInstance().
                        getRefreshInterval("admob", "APP_MANAGER_UNINSTALL_BANNER")) {
                    loadAdmobAd(2);
                    admobAdxLastTime = System.currentTimeMillis();
                }
            } else if ("mopub".equalsIgnoreCase(source)) {
                if (System.currentTimeMillis() - mopubLastTime > ServerConfig.getInstance().
                        getRefreshInterval("mopub", "APP_MANAGER_UNINSTALL_BANNER")) {
                    loadMopubBanner();
                    mopubLastTime = System.currentTimeMillis();
                }
            } else if ("baidu".equalsIgnoreCase(source)) {
                // The "baidu" source is skipped straight to the next entry when BaiduAdCache says
                // it should not be shown.
                if (BaiduAdCache.isShouldShowBaidu()) {
                    if (System.currentTimeMillis() - baiduLastTime > ServerConfig.getInstance()
                            .getRefreshInterval("baidu", "APP_MANAGER_UNINSTALL_BANNER")) {
                        initBaiduContainer();
                        loadBaiduAd();
                        baiduLastTime = System.currentTimeMillis();
                    }
                } else {
                    adFallbackIndex++;
                    loadAdAtIndex(adFallbackIndex);
                }
            } else if ("mopub_native".equalsIgnoreCase(source)) {
                if (System.currentTimeMillis() - mopubNativeLastTime > ServerConfig.getInstance()
                        .getRefreshInterval("mopub_native", "APP_MANAGER_UNINSTALL_BANNER")) {
                    initMopubNativeViews();
                    loadMopubNativeAd();
                    mopubNativeLastTime = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(source)) {
                // "none" hides every ad container and does not advance the chain.
                hideAdViews();
            } else {
                adFallbackIndex++;
                loadAdAtIndex(adFallbackIndex);
            }
        } catch (Exception e) {

        }
    }

    // fb ad loaded listener
    class FacebookAdListener implements com.facebook.ads.AdListener {

        /**
         * On a load error the next source in the priority list is tried, unless the activity is
         * gone.
         */
        @Override
        public void onError(Ad ad, com.facebook.ads.AdError error) {
            try {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                adFallbackIndex++;
                loadAdAtIndex(adFallbackIndex);
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                // Only the ad object currently held in facebookNativeAd is shown; responses for an
                // earlier request are ignored.
                if (facebookNativeAd != null && facebookNativeAd == ad) {
                    if (facebookAdContainer == null) {
                        return;
                    }
                    // The display is counted before any view work, so a detach between here and
                    // inflateAd still counts it.
                    AdStatistics.getInstance().collectionAdShow();

                    facebookAdContainer.setVisibility(View.VISIBLE);
                    if (admobContainer != null) {
                        admobContainer.setVisibility(View.GONE);
                    }
                    // Drops earlier click registration before inflateAd registers the fresh view.
                    facebookNativeAd.unregisterView();
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    inflateAd(facebookNativeAd, facebookAdView);
                    // Returning false lets every touch continue to the ad's own click handling.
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
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdClicked(Ad arg0) {
            // Clicks are counted and, when the logger was created, logged as "fb_ad_click".
            AdStatistics.getInstance().collectionAdClick();
            try {
                if (facebookLogger != null) {
                    facebookLogger.logEvent("fb_ad_click");
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onLoggingImpression(Ad arg0) {

        }
    }

    /**
     * Per-source time of the last request; starting at 0 lets the first request of each source
     * pass its interval check.
     */
    private long admobBannerLastTime = 0;
    private long admobLastTime = 0;
    private long admobEcpmLastTime = 0;
    private long admobAdxLastTime = 0;
    private long mopubLastTime = 0;
    private long baiduLastTime = 0;

    private long mopubNativeLastTime = 0;

    /**
     * Re-registers for events (onPause unregisters), refreshes ads, permission state and traffic
     * data, then triggers a new app load.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing homeKeyPressed also stops any permission polling thread left running from
        // requestUsageAccess.
        GetPermissionBackActivity.homeKeyPressed = false;

        // The ad chain is restarted only while the host's first page is selected.
        if (isFirstRun()) {
            restartAdLoading();
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Once usage access is granted, the O flag is cleared and pushed to the adapter before
        // traffic and size data are loaded.
        if (AppLockUtils.isUsageStatsPermissionGranted(ApplicationEx.getInstance().getApplicationContext())) {

            if (androidONoPermission) {
                androidONoPermission = false;

                listAdapter.setAndroidOAndNoPermission(androidONoPermission);
            }
            loadAdAtIndex();
        }
        updateEmptyState();

        // While no scan has completed, the count is reset so the header reads zero until
        // refreshList runs.
        if (scanFinished) {
            appCount = 0;
        }
        // Waits in 50 ms steps until the host reports its move-to-SD registration finished, then
        // posts LoadAppsEvent; if the fragment detaches meanwhile it stops without posting.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ApkManagerActivity activity;
                while ((activity = (ApkManagerActivity) getActivity()) != null
                        && !activity.isMove2SDRegisterFinish()) {
                    SystemClock.sleep(50);
                }
                if (activity == null) {
                    return;
                }
                EventBus.getDefault().post(new LoadAppsEvent());
            }
        }).start();

        // After an uninstall dialog asked for it, polls every 3 s which selected apps are no
        // longer installed and reports each pass as an UninstallResultEvent.
        if (cacheScanRequested) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        int selectdSize = selectedApps.size();
                        List<AppInfo4> removedApps = new ArrayList<>();
                        boolean check = true;
                        int progress = 0;
                        while (check) {
                            for (AppInfo4 appInfo : selectedApps) {
                                if (appInfoHelper != null && getActivity() != null
                                        && !AppIconLoader.isAppInstalled(getActivity().getApplicationContext(), appInfo.getPackageName())) {
                                    // removedApps is deduplicated by package name, so repeated
                                    // passes do not count one app twice.
                                    boolean removed = false;
                                    for (AppInfo4 info : removedApps) {
                                        if (info != null && info.getPackageName().equals(appInfo.getPackageName())) {
                                            removed = true;
                                        }
                                    }
                                    if (!removed) {
                                        removedApps.add(appInfo);
                                    }
                                }
                            }
                            progress++;
                            // The loop ends once progress reaches selected - removed + 1; e.g. 3
                            // selected with none removed runs 4 passes (about 12 s), while all 3
                            // removed ends after the first pass.
                            if (progress >= selectdSize - removedApps.size() + 1) {
                                check = false;
                            }
                            // The last argument is true only on the final pass, telling receivers
                            // the polling has finished.
                            EventBus.getDefault().post(new UninstallResultEvent(2, removedApps, selectdSize, !check));
                            SystemClock.sleep(3000);
                        }
                    } catch (Exception e) {

                    }
                }
            }).start();
        }
        // Re-sorts once when PackageScanThread added an app while the list was not showing.
        if (needRefresh) {
            sortBy(sortType);
            listAdapter.notifyDataSetChanged();
            needRefresh = false;
        }
        // Cleared at the end so one dialog request produces one polling thread.
        cacheScanRequested = false;
    }

    /**
     * Maps sortType to its sort; unknown values leave the order unchanged.
     */
    private void sortBy(int type) {
        switch (type) {
            case 0:
                sortBySize();
                break;
            case 1:
                sortByUsageTime();
                break;
            case 2:
                sortByDate();
                break;
            case 3:
                sortByName();
                break;
            case 4:
                sortByDataUsage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        if (args != null) {
            fragmentIndex = args.getInt("index", -1);
        }

        ((ApkManagerActivity) activity).setBackPressedListener(backPressedListener, 0);
    }

    /**
     * Overridden without calling super, so nothing is written into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GetPermissionBackActivity.homeKeyPressed = false;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (mopubBannerView != null) {
            mopubBannerView.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(packageReceiver);
        if (backupDialog.isShowing()) {
            backupDialog.cancel();
        }
    }

    /**
     * EventBus runs this on a background thread, so the blocking backup loop stays off the UI;
     * backupApp posts the event that triggers it.
     */
    public void onEventAsync(BackupRequestEvent event) {
        if (getActivity().isFinishing()) {
            return;
        }

        List<AppInfo4> list = event.getMessage();
        if (list != null) {
            backupAppService(list);
        }
    }

    /**
     * Posted by PackageScanThread after adding an app; re-sorts in the current mode.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (listAdapter != null) {
            sortBy(sortType);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Final backup outcome from backupAppService: 0 done, 1 not enough space, 2 other error.
     */
    public void onEventMainThread(ResultHolder resultHolder) {
        if (getActivity().isFinishing()) {
            return;
        }
        showBackupResult((resultHolder.getResult()));
    }

    public void onEventMainThread(SizeHolder sizeHolder) {
        if (getActivity().isFinishing()) {
            return;
        }
        // Accumulates backed-up APK bytes into a percentage; e.g. 30 MB done of 120 MB gives 25%,
        // and the value is capped at 100.
        backupDoneSize += sizeHolder.getSize();
        int percent = Math.round((float) backupDoneSize / (float) backupTotalSize * 100);
        if (percent > 100) {
            percent = 100;
        }
        if (!getActivity().isFinishing()) {
            backupPercentText.setText(percent + "%");
            backupProgress.setProgress(percent);
        }
    }

    public void onEventMainThread(CounterHolder counterHolder) {
        if (getActivity().isFinishing()) {
            return;
        }
        // The count is the index of the app just finished, so the next name is shown; with 3 apps,
        // count 0 shows app 1 and count 2 leaves the label as is.
        backupIndex = counterHolder.getCount();
        if (backupIndex < backupTotalCount - 1) {
            setCurrentBackupName(backupIndex + 1);
        }
    }

    /**
     * One scanned app: its traffic total is applied, user apps go to the flat adapter, and all
     * other apps are kept for the preinstalled screen.
     */
    public void onEventMainThread(AppHolder2 event) {
        if (getActivity().isFinishing()) {
            return;
        }
        AppInfo4 info = event.getMessage();
        if (info != null) {

            if (trafficRecords != null && trafficRecords.size() > 0) {
                long consumption = 0;
                for (String[] traffic : trafficRecords) {
                    if (info.getUid() == Integer.parseInt(traffic[3])) {
                        consumption += Long.parseLong(traffic[5]);
                        consumption += Long
                                .parseLong(traffic[7]);

                    }
                }
                info.setAppConsumption(consumption);
            }
            if (info.getType() == AppInfo4.AppType.USER) {
                scanTextView.setText(getString(R.string.uninstall_header_scan, info.getName()));

                // addItem reports whether the app was added, so duplicates do not cause a redraw.
                if (listAdapter.addItem(info)) {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                // Non-user apps are deduplicated by package name before being stored.
                boolean stored = false;
                for (AppInfo4 eachInfo : preinstallApps) {
                    if (eachInfo.getPkgName().equals(info.getPkgName())) {
                        stored = true;
                        break;
                    }
                }
                if (!stored) {
                    scanTextView.setText(getString(R.string.uninstall_header_scan, info.getName()));
                    preinstallApps.add(info);
                }
            }
        }
    }

    /**
     * End of an app scan: the list is rebuilt and scanFinished cleared; if the event says sizes
     * are complete, no size pass will run.
     */
    public void onEventMainThread(SdAppsChangedEvent event) {
        if (getActivity().isFinishing()) {
            return;
        }
        if (event.isiScanSizeFinsh()) {
            sizeScanDone = true;
        }
        refreshList();
        scanFinished = false;

        // On Android O and later with usage access, sizes missing from the scan are measured in
        // the background, one app at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && AppLockUtils.isUsageStatsPermissionGranted(ApplicationEx.getInstance().getApplicationContext())) {
            if (!sizeScanDone) {
                // Each measured app is reported through a ProcessHolder and a what 2 message
                // carrying its index; a final ProcessHolder(null) and empty what 2 message mark
                // the end.
                TaskRunner.run(new Runnable() {

                    public void run() {
                        sizeScanDone = true;
                        for (AppInfo4 info : installedApps) {
                            try {

                                if (info.getSize() == 0) {
                                    AppInfoManager.setPacakgeSizeO(info.getPackageName(), info);
                                }

                                EventBus.getDefault().post(new ProcessHolder(info));
                                Message message = Message.obtain();
                                message.obj = installedApps.indexOf(info);
                                message.what = 2;
                                uiHandler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        EventBus.getDefault().post(new ProcessHolder(null));
                        uiHandler.sendEmptyMessage(2);
                    }
                });
            }
        }

    }

    /**
     * Handles a pick from the sort popup: the position is the new sortType, which is saved under
     * "uninstall_def_sort_size" and applied.
     */
    @Override
    public void onItemClick(int position) {
        // Positions line up with sortType values 0 to 4; the upper bound also admits
        // sortNames.size(), which reaches the default branch.
        if (position >= 0 && position <= sortNames.size()) {
            switch (position) {
                case 0:
                    sortType = 0;
                    sortBySize();
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                            .putInt("uninstall_def_sort_size", 0).commit();
                    break;
                case 1:
                    sortType = 1;
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                            .putInt("uninstall_def_sort_size", 1).commit();
                    sortByUsageTime();
                    break;
                case 2:
                    sortType = 2;
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                            .putInt("uninstall_def_sort_size", 2).commit();
                    sortByDate();
                    break;
                case 3:
                    sortType = 3;
                    sortByName();
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                            .putInt("uninstall_def_sort_size", 3).commit();
                    break;
                case 4:
                    sortType = 4;
                    sortByDataUsage();
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                            .putInt("uninstall_def_sort_size", 4).commit();
                    break;
                default:
                    break;
            }
            listAdapter.setSortType(sortType);
            sortLabelText.setText(sortNames.get(position));
            // The grouped view is only shown for the usage sort when usage access is not blocking;
            // otherwise the flat adapter is used.
            if (!AppLockUtils.UsagetatsPermissionIsBlocking(getContext()) && position == 1) {
                listView.setAdapter(categoryAdapter);
                categoryAdapter.notifyDataSetChanged();
            } else {
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            }
            // Re-evaluates whether the permission panel replaces the list for the new mode.
            updateEmptyState();
        }
    }

    /**
     * Rebuilds the visible list after a scan or a permission change: clears selections, sorts,
     * chooses the adapter and publishes the current app list.
     */
    private void refreshList() {

        appCount = installedApps.size();
        uncheckall();
        updateEmptyState();
        // With apps present, the scan layout gives way to the header and sort control before
        // sorting and choosing between the grouped and flat adapters.
        if (appCount != 0) {

            scanLayout.setVisibility(View.GONE);
            displayLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            dropDownLayout.setVisibility(View.VISIBLE);
            sortBy(sortType);
            addCategoryHeaders();

            if (!AppLockUtils.UsagetatsPermissionIsBlocking(getContext())
                    && sortType == 1) {
                listView.setAdapter(categoryAdapter);
                categoryAdapter.notifyDataSetChanged();
            } else {
                listAdapter.setSortType(sortType);
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            }
            updateHeaderView();

            rootView.findViewById(R.id.download_layout).setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);

            // The preinstalled apps collected from AppHolder2 events are handed to ApplicationEx
            // for the preinstalled screen.
            ApplicationEx.getInstance().setPreinstallList(preinstallApps);

            // Subscribers receive a new list holding the current apps, not the adapter's backing
            // list.
            AppListHolder appListHolder = new AppListHolder();
            List<AppInfo4> list = new ArrayList<>();
            list.addAll(installedApps);
            appListHolder.setMessage(list);

            EventBus.getDefault().post(appListHolder);

        } else if (appCount == 0) {
            rootView.findViewById(R.id.download_layout).setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
            ApplicationEx.getInstance().setPreinstallList(preinstallApps);
            listAdapter.notifyDataSetChanged();

            scanLayout.setVisibility(View.GONE);
            displayLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            dropDownLayout.setVisibility(View.VISIBLE);
            updateHeaderView();

            AppListHolder appListHolder = new AppListHolder();
            List<AppInfo4> list = new ArrayList<>();
            list.addAll(installedApps);
            appListHolder.setMessage(list);

            EventBus.getDefault().post(appListHolder);
        }
    }

    /**
     * Chooses between the usage permission panel and the list for the current sort mode.
     */
    private void updateEmptyState() {
        if (sortType == 1) {

            // With usage access granted, the panel shows a countdown instead of the grant button
            // until enough history has built up.
            if (!AppLockUtils.UsagetatsPermissionIsBlocking(getActivity())) {

                long current = System.currentTimeMillis();
                permissionGetLayout.setVisibility(View.VISIBLE);

                listView.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);

                permissionGetButton.setVisibility(View.GONE);

                countdownLayout.setVisibility(View.VISIBLE);

                // Before Lollipop the countdown starts at the app's first launch; later releases
                // start it when usage access was first granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    long lastTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("first_launch_time", 0);
                    if (lastTime > 0) {
                        // Days left are 3, 2 or 1 for under 1, 2 or 3 days elapsed; e.g. 30 hours
                        // gives 2, and 3 days or more shows the list again.
                        if (current - lastTime < 24 * 60 * 60 * 1000) {
                            countdownText.setText(Html.fromHtml(String.format(
                                    getResources().getString(R.string.frequency_statistics_content),
                                    3)));
                        } else if (current - lastTime < 2 * 24 * 60 * 60 * 1000) {
                            countdownText.setText(Html.fromHtml(String.format(
                                    getResources().getString(R.string.frequency_statistics_content),
                                    2)));
                        } else if (current - lastTime < 3 * 24 * 60 * 60 * 1000) {
                            countdownText.setText(Html.fromHtml(String.format(
                                    getResources().getString(R.string.frequency_statistics_content),
                                    1)));
                        } else {
                            permissionGetLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            shadowView.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With no recorded start time the countdown shows the full 3 days.
                        countdownText.setText(Html.fromHtml(String.format(
                                getResources().getString(R.string.frequency_statistics_content),
                                3)));
                    }
                } else {
                    long lastTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("usage_permission_first_settime", 0);
                    if (lastTime > 0) {
                        if (current - lastTime < 24 * 60 * 60 * 1000) {
                            countdownText.setText(Html.fromHtml(String.format(
                                    getResources().getString(R.string.frequency_statistics_content),
                                    3)));
                        } else if (current - lastTime < 2 * 24 * 60 * 60 * 1000) {
                            countdownText.setText(Html.fromHtml(String.format(
                                    getResources().getString(R.string.frequency_statistics_content),
                                    2)));
                        } else if (current - lastTime < 3 * 24 * 60 * 60 * 1000) {
                            countdownText.setText(Html.fromHtml(String.format(
                                    getResources().getString(R.string.frequency_statistics_content),
                                    1)));
                        } else {
                            permissionGetLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            shadowView.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        countdownText.setText(Html.fromHtml(String.format(
                                getResources().getString(R.string.frequency_statistics_content),
                                3)));
                    }
                }
            } else {
                // Usage access is blocking, so the list is replaced by the permission panel.
                permissionGetLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        } else if (androidONoPermission && (sortType == 0 || sortType == 4)) {

            permissionGetLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {

            permissionGetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unregisters from EventBus and asks any running scan to stop; onResume registers again and
     * triggers a new load.
     */
    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new StopScanEvent());
    }

    /**
     * Builds every view and listener; it needs rootView and getView, so it runs from
     * onActivityCreated.
     */
    protected void initView() {
        SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();

        appInfoHelper = new AppIconLoader(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.uninstall_list_footer, null);

        // The footer stays hidden until refreshList shows it.
        footerView.setVisibility(View.GONE);

        scanLayout = rootView.findViewById(R.id.scan_layout);
        displayLayout = rootView.findViewById(R.id.display_layout);
        searchLayout = rootView.findViewById(R.id.search_layout);
        dropDownLayout = (LinearLayout) rootView.findViewById(R.id.drop_down_layout);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs after footerView exists, because initDownloadHeader fills views inside it.
        initAds();

        dropDownLayout.setVisibility(View.GONE);
        scanLayout.setVisibility(View.VISIBLE);
        scanLayout.setOnClickListener(null);
        displayLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        scanTextView = (TextView) scanLayout.findViewById(R.id.scan_text);

        ImageView searchButton2 = (ImageView) rootView.findViewById(R.id.search_button2);
        searchButton2.setImageDrawable(FontIconDrawable.inflate(getActivity(), R.xml.font_icon39));

        searchEdit = (EditText) searchLayout.findViewById(R.id.search_edit);

        // tint the search cursor with the current theme
        try {
            // Sets TextView's private cursor drawable field by reflection to match the theme; if
            // the field is missing, the error is logged and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            // The theme preference is stored as a string; e.g. "2" selects the sky blue cursor,
            // and values outside 0 to 5 use the first style.
            int index = Integer.parseInt(pref.getString("theme", "0"));
            switch (index) {
                case 0:
                    f.set(searchEdit, R.drawable.cursor_style__slate_blue);
                    break;
                case 1:
                    f.set(searchEdit, R.drawable.cursor_style_steel_blue);
                    break;
                case 2:
                    f.set(searchEdit, R.drawable.cursor_style_sky_blue);
                    break;
                case 3:
                    f.set(searchEdit, R.drawable.cursor_style_space_gray);
                    break;
                case 4:
                    f.set(searchEdit, R.drawable.cursor_style_romantic_pink);
                    break;
                case 5:
                    f.set(searchEdit, R.drawable.cursor_style_royal_blue);
                    break;
                default:
                    f.set(searchEdit, R.drawable.cursor_style__slate_blue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Attached once here; the watcher filters on every text change.
        searchEdit.addTextChangedListener(searchWatcher);
        // One non-cancelable backup dialog is built here and reused for every backup; backupApp
        // and showBackupResult switch its progress and result views.
        backupDialogView = inflater.inflate(R.layout.dialog_backup_doing, null);
        backupDialog = new Dialog(getActivity(), R.style.ProcessCleanDialog);
        backupDialog.setContentView(backupDialogView);
        backupDialog.setCancelable(false);
        backupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        backupProgress = (ProgressBar) backupDialogView.findViewById(R.id.pb_app_backup_progress);
        backupNameText = (TextView) backupDialogView.findViewById(R.id.tv_dialog_backup_name);
        backupPercentText = (TextView) backupDialogView.findViewById(R.id.tv_dialog_backup_percent);
        backupCompleteCountText = (TextView) backupDialogView.findViewById(R.id.tv_dialog_backup_complete_count);
        backupCompletePathText = (TextView) backupDialogView.findViewById(R.id.tv_dialog_backup_complete_path);
        backupConfirmButton = (ButtonFillet) backupDialogView.findViewById(R.id.btn_dialog_backup_confirm);
        backupTotalCount = 0;

        backupConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backupDialog.dismiss();
            }
        });

        ImageView searchButton = (ImageView) displayLayout.findViewById(com.facebook.ads.R.id.search_button);
        searchButton.setImageDrawable(FontIconDrawable.inflate(getActivity(), R.xml.font_icon39));
        // Tapping the header switches to search mode, focuses the search box and opens the
        // keyboard.
        displayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanLayout.setVisibility(View.GONE);
                displayLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                dropDownLayout.setVisibility(View.GONE);
                EditText searchEdit = (EditText) searchLayout.findViewById(R.id.search_edit);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEdit, 0);
            }
        });

        ImageView clearButton = (ImageView) searchLayout.findViewById(R.id.clear_button);
        // Clearing the text fires searchWatcher with an empty query, which restores the full list
        // before the header returns.
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText searchEdit = (EditText) searchLayout.findViewById(R.id.search_edit);
                searchEdit.setText("");
                scanLayout.setVisibility(View.GONE);
                displayLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                dropDownLayout.setVisibility(View.VISIBLE);
                collapseSoftInputMethod();
            }
        });

        listView = (ListView) getView().findViewById(R.id.uninstall_list);
        listView.setSelector(new ColorDrawable(0));
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(itemClickListener);

        // Shares installedApps with the adapter and applies the permission flag and sort type set
        // in onActivityCreated.
        listAdapter = new ApkListAdapter2(getActivity(), installedApps, listView);
        listAdapter.setAndroidOAndNoPermission(androidONoPermission);
        listAdapter.setSortType(sortType);
        listView.setAdapter(listAdapter);

        backupButton = (ButtonFillet) getView().findViewById(R.id.backup_button);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryEventLogger.logEvent("UninstallPage-BackupClick");

                // Backs up the checked apps; with none checked a hint toast is shown instead.
                List<AppInfo4> installedList = listAdapter.getSelectedList();
                if (installedList.size() > 0) {
                    backupApp(installedList);
                } else {
                    if (!getActivity().isFinishing()) {
                        ToastUtils.showToast(getActivity(),
                                getResources().getString(R.string.select_one));
                    }
                }
            }
        });

        uninstallButton = (ButtonFillet) getView().findViewById(R.id.uninstall_button);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryEventLogger.logEvent("UninstallPage-UninstallClick");

                List<AppInfo4> installedList = listAdapter.getSelectedList();
                if (installedList.size() > 0) {
                    // selectedApps is filled only after the dialog is shown, so the cache poll in
                    // onResume checks exactly these apps.
                    uninstallDialog = new UninstallDialog(getActivity(), installedList, androidONoPermission);
                    uninstallDialog.setListener(batchListener);
                    uninstallDialog.setCacheListener(AppUninstallFragment.this);
                    if (!getActivity().isFinishing()) {
                        try {
                            uninstallDialog.show();
                            selectedApps.clear();
                            selectedApps.addAll(installedList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!getActivity().isFinishing()) {
                        ToastUtils.showToast(getActivity(),
                                getResources().getString(R.string.select_one));
                    }
                }
            }
        });

        footerView.findViewById(R.id.preinstall_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FlurryEventLogger.logEvent("Pre-installViewClick");

                        Intent intent = new Intent(getActivity(),
                                PreinstallActivity.class);
                        startActivity(intent);
                    }
                });

        sortLabelText = (TextView) rootView.findViewById(R.id.tv_value);

        ImageView dropImage = (ImageView) rootView.findViewById(R.id.drop_image);
        dropImage.setImageDrawable(FontIconDrawable.inflate(getContext(), R.xml.font_icon54));
        dropDownLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSortMenu();
            }
        });

        String[] sortItems;
        // The data usage label is only offered below Android M, matching onActivityCreated turning
        // sortType 4 into 3 on M and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sortItems = new String[]{
                    getContext().getResources().getString(R.string.sort_size_uninstall),
                    getContext().getResources().getString(R.string.sort_freq_uninstall),
                    getContext().getResources().getString(R.string.sort_date_uninstall),
                    getContext().getResources().getString(R.string.sort_name_uninstall),
                    getContext().getResources().getString(R.string.sort_consumption_uninstall),};
        } else {
            sortItems = new String[]{
                    getContext().getResources().getString(R.string.sort_size_uninstall),
                    getContext().getResources().getString(R.string.sort_freq_uninstall),
                    getContext().getResources().getString(R.string.sort_date_uninstall),
                    getContext().getResources().getString(R.string.sort_name_uninstall),};
        }
        sortNames.clear();
        for (int i = 0; i < sortItems.length; i++) {
            sortNames.add(sortItems[i]);
        }
        sortAdapter = new SortMenuAdapter(getContext(), sortNames);
        sortAdapter.refreshData(sortNames, 0);
        try {
            // A saved index beyond the array (e.g. 4 on M or later, where only four labels exist)
            // throws and falls back to the name label.
            int index = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("uninstall_def_sort_size", 3);
            sortLabelText.setText(sortItems[index]);
        } catch (Exception e) {
            sortLabelText.setText(sortItems[3]);
        }
        sortPopup = new SpinnerPopupWindow(getContext());
        sortPopup.setAdatper(sortAdapter);
        sortPopup.setItemListener(this);

        // trafficRecords is created here, so traffic messages handled later have a list to read.
        trafficRecords = new ArrayList<>();
        shadowView = rootView.findViewById(R.id.shadow_layout);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        permissionGetLayout = (RelativeLayout) rootView.findViewById(R.id.permission_get_layout);
        CustomTextView permissionGetText = (CustomTextView) rootView.findViewById(R.id.grant_permission);
        permissionGetText.setBackgroundDrawable(ThemeUtil.getRadiusThemDrawable(getContext()));
        permissionGetButton = (LinearLayout) rootView.findViewById(R.id.permission_get_button);
        countdownLayout = (LinearLayout) rootView.findViewById(R.id.countdown_layout);
        countdownText = (TextView) rootView.findViewById(R.id.countdown_textView);

        // The grant button leads to requestUsageAccess.
        permissionGetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestUsageAccess();
            }
        });

        bannerContainer = (FrameLayout) getView().findViewById(R.id.banner_mopubview);
    }

    /**
     * On Lollipop and later, when usage access is blocking, opens the permission screen and starts
     * one polling thread that brings the app back once access is granted.
     */
    private void requestUsageAccess() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && AppLockUtils.UsagetatsPermissionIsBlocking(getActivity())) {

            Intent getUsageStatsIntent = new Intent(getActivity(), GetPermissionBackActivity.class);
            getUsageStatsIntent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 1);
            getUsageStatsIntent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "UninstallFragment");
            startActivity(getUsageStatsIntent);
            // Only one polling thread runs at a time; homeKeyPressed is set before it starts so
            // its loop condition holds.
            if (permissionThread == null || !permissionThread.isAlive()) {
                GetPermissionBackActivity.homeKeyPressed = true;
                // poll until the usage permission is granted, then come back
                permissionThread = new Thread(
                        new Runnable() {

                            @Override
                            public void run() {

                                // Re-checks permission in a loop while the fragment has a context
                                // and homeKeyPressed stays true; onResume, onDestroy and the back
                                // listener clear the flag and so end it.
                                while (AppUninstallFragment.this.getContext() != null
                                        && GetPermissionBackActivity.homeKeyPressed) {

                                    // On grant, the flag is cleared first so the loop ends, then
                                    // message 0 rebuilds the list and the permission activity is
                                    // reopened with flags that keep it out of history.
                                    if (!AppLockUtils.UsagetatsPermissionIsBlocking(AppUninstallFragment.this.getActivity())) {
                                        GetPermissionBackActivity.homeKeyPressed = false;
                                        if (uiHandler != null) {
                                            uiHandler.obtainMessage(0).sendToTarget();
                                        }


                                        final Intent getUsageStatsIntent = new Intent(AppUninstallFragment.this.getActivity(), GetPermissionBackActivity.class);
                                        getUsageStatsIntent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 1);
                                        getUsageStatsIntent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "UninstallFragment");
                                        getUsageStatsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                        startActivity(getUsageStatsIntent);
                                    }
                                }
                            }
                        }
                );
                permissionThread.start();
            }
            EventBus.getDefault().post(new NotificationRequestEvent(3, 5));

        }
    }

    private Thread permissionThread;

    /**
     * The popup is three 56 dp units wide; a BooleanHolder(true) is posted before it opens.
     */
    private void showSortMenu() {
        sortPopup.setWidth(DisplayUtils.dpToPx(getContext(), 56) * 3);
        EventBus.getDefault().post(new BooleanHolder(true));
        sortPopup.showAsDropDown(dropDownLayout);
    }

    /**
     * Below Android M reads per-UID traffic from the kernel stats file; on Android O and later
     * instead measures app sizes once after a scan; between M and O it does nothing.
     */
    private void loadTrafficStats() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TaskRunner.run(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    final List<String[]> records = new ArrayList<>();
                    InputStreamReader reader = null;
                    try {
                        File trafficFile = new File("/proc/net/xt_qtaguid/stats");
                        reader = new InputStreamReader(new FileInputStream(trafficFile));
                        BufferedReader bufferReader = new BufferedReader(reader);
                        String line;
                        while ((line = bufferReader.readLine()) != null) {
                            // Column 1 is the interface name; only rows for "rmnet" interfaces are
                            // kept.
                            String[] datalines = line.split(" ");
                            // keep mobile data interfaces only
                            if (datalines[1].indexOf("rmnet") != -1) {
                                records.add(datalines);
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The records are copied on the main thread, and the what 1 message is queued
                    // after that runnable, so totals are computed from the new rows.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (trafficRecords != null) {
                                trafficRecords.clear();
                                trafficRecords.addAll(records);
                            }
                        }
                    });
                    uiHandler.sendEmptyMessage(1);
                }
            });
        } else if (!scanFinished && !sizeScanDone
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs only after a scan completed (scanFinished false) and before any earlier size
            // pass; the pass reports rows through what 2 messages as in the SdAppsChangedEvent
            // handler.
            TaskRunner.run(new Runnable() {

                public void run() {
                    // Set before the loop so a second trigger during this pass skips its own.
                    sizeScanDone = true;
                    for (AppInfo4 info : installedApps) {
                        try {

                            if (info.getSize() == 0) {
                                AppInfoManager.setPacakgeSizeO(info.getPackageName(), info);
                            }

                            EventBus.getDefault().post(new ProcessHolder(info));
                            Message message = Message.obtain();
                            message.obj = installedApps.indexOf(info);
                            message.what = 2;
                            uiHandler.sendMessage(message);
                        } catch (Exception e) {
                        }
                    }
                    EventBus.getDefault().post(new ProcessHolder(null));
                    uiHandler.sendEmptyMessage(2);
                }
            });
        }
    }

    /**
     * Orders the adapter's list with the default locale Collator; lists of 0 or 1 entries are left
     * alone.
     */
    private void sortByName() {

        if (listAdapter.getContents().size() > 1) {
            Collections.sort(listAdapter.getContents(), new Comparator<AppInfo4>() {
                Collator collator = Collator.getInstance();

                @Override
                public int compare(AppInfo4 o1, AppInfo4 o2) {
                    try {
                        // Names passed through DisplayUtils.filter with all whitespace removed
                        // are compared first, and the raw names break ties. Any exception counts
                        // as equal.
                        String name1 = DisplayUtils.filter(o1.getName())
                                .replaceAll("\\s*", "");
                        String name2 = DisplayUtils.filter(o2.getName())
                                .replaceAll("\\s*", "");
                        int result = this.collator.compare(name1, name2);
                        if (result != 0)
                            return result;
                        return this.collator.compare(o1.getName(), o2.getName());
                    } catch (Exception e) {
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Orders by consumption, largest first; apps without traffic data keep their previous values.
     */
    private void sortByDataUsage() {
        try {
            FlurryEventLogger.logEvent("Uninstall-流量排行", "AppManager - Sort by data usage in Uninstall Page");
            if (listAdapter.getContents().size() > 1) {
                Collections.sort(listAdapter.getContents(), new Comparator<AppInfo4>() {
                    @Override
                    public int compare(AppInfo4 o1, AppInfo4 o2) {
                        try {
                            if (o1.getAppConsumption() - o2.getAppConsumption() > 0)
                                return -1;
                            else if (o1.getAppConsumption() - o2.getAppConsumption() < 0)
                                return 1;
                        } catch (Exception e) {
                        }
                        return 0;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Regroups apps by usage only when the matching helper (usage access setting on Lollipop and
     * later, first launch before) returns true; category headers are added either way.
     */
    private void sortByUsageTime() {
        if (listAdapter.getContents().size() > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (AppIconLoader.isOverThreeDaysforUsagePermissionSetting(System.currentTimeMillis(), ApplicationEx.getInstance())) {
                    categorizeApps();
                }
            } else {
                if (AppIconLoader.isOverThreeDaysFromLaunchday(System.currentTimeMillis(), ApplicationEx.getInstance())) {
                    categorizeApps();
                }
            }
        }
        addCategoryHeaders();
    }

    // split the apps into rarely, occasionally and commonly used groups
    private void categorizeApps() {
        // Records this categorization time under "last_appmanager_use_time".
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putLong("last_appmanager_use_time", System.currentTimeMillis())
                .commit();
        // The flat list is ordered by usage time, smallest first, before the buckets are rebuilt.
        Collections.sort(listAdapter.getContents(), new Comparator<AppInfo4>() {
            @Override
            public int compare(AppInfo4 o1, AppInfo4 o2) {
                try {
                    if (o1.getUsageTime() - o2.getUsageTime() > 0)
                        return 1;
                    else if (o1.getUsageTime() - o2.getUsageTime() < 0)
                        return -1;
                } catch (Exception e) {
                }
                return 0;
            }
        });
        long currentTime = System.currentTimeMillis();
        // All three buckets are emptied so each app lands in exactly one bucket per call.
        if (commonlyUsedApps.size() > 0) {
            commonlyUsedApps.clear();
        }
        if (occasionallyUsedApps.size() > 0) {
            occasionallyUsedApps.clear();
        }
        if (rarelyUsedApps.size() > 0) {
            rarelyUsedApps.clear();
        }
        for (AppInfo4 info : installedApps) {
            try {
                // Input method packages, and entries without a package name, are left out of every
                // bucket.
                if (TextUtils.isEmpty(info.getPkgName()) || info.getPkgName().indexOf("com.google.android.inputmethod") != -1
                        || AppConstants.inputMethodPackages.contains(info.getPkgName())) {
                    continue;
                }
                boolean exist = false;
                // Launch time reported by AppIconLoader, used when the app's own lastLaunchTime is
                // missing or older than 7 days.
                long usageTime = appInfoHelper.getAppLastLaunchTime(info.pkgName);
                // Without a recent lastLaunchTime, the helper time decides: up to 3 days commonly,
                // 3 to 7 days occasionally, beyond that rarely; e.g. lastLaunchTime 0 with a
                // helper time 10 days ago gives rarely.
                if (info.getLastLaunchTime() == 0 || currentTime - info.getLastLaunchTime() > 7 * 24 * 3600000) {
                    if (currentTime - usageTime <= 3 * 24 * 3600000) {
                        // Each bucket is deduplicated by package name before adding.
                        for (AppInfo4 eachInfo : commonlyUsedApps) {
                            if (eachInfo.getPkgName().equals(info.getPkgName())) {
                                exist = true;
                            }
                        }
                        if (!exist) {
                            commonlyUsedApps.add(info);
                        }
                    } else if (currentTime - usageTime > 3 * 24 * 3600000 && currentTime - usageTime <= 7 * 24 * 3600000) {
                        for (AppInfo4 eachInfo : occasionallyUsedApps) {
                            if (eachInfo.getPkgName().equals(info.getPkgName())) {
                                exist = true;
                            }
                        }
                        if (!exist) {
                            occasionallyUsedApps.add(info);
                        }
                    } else {
                        for (AppInfo4 eachInfo : rarelyUsedApps) {
                            if (eachInfo.getPkgName().equals(info.getPkgName())) {
                                exist = true;
                            }
                        }
                        if (!exist) {
                            rarelyUsedApps.add(info);
                        }
                    }
                } else {
                    // With a lastLaunchTime within 7 days, up to 3 days is commonly and the rest
                    // occasionally, so these apps never land in rarely; e.g. 5 days ago gives
                    // occasionally.
                    if (currentTime - info.getLastLaunchTime() <= 3 * 24 * 3600000) {

                        for (AppInfo4 eachInfo : commonlyUsedApps) {
                            if (eachInfo.getPkgName().equals(info.getPkgName())) {
                                exist = true;
                            }
                        }
                        if (!exist) {
                            commonlyUsedApps.add(info);
                        }
                    } else {
                        for (AppInfo4 eachInfo : occasionallyUsedApps) {
                            if (eachInfo.getPkgName().equals(info.getPkgName())) {
                                exist = true;
                            }
                        }
                        if (!exist) {
                            occasionallyUsedApps.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Commonly used apps are shown with the largest usage time first.
        if (commonlyUsedApps.size() > 1) {
            Collections.sort(commonlyUsedApps, new Comparator<AppInfo4>() {
                @Override
                public int compare(AppInfo4 o1, AppInfo4 o2) {
                    try {
                        if (o1.getUsageTime() - o2.getUsageTime() > 0)
                            return -1;
                        else if (o1.getUsageTime() - o2.getUsageTime() < 0)
                            return 1;
                    } catch (Exception e) {
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Orders by last update time, newest first.
     */
    private void sortByDate() {
        if (listAdapter.getContents().size() > 1) {
            Collections.sort(listAdapter.getContents(), new Comparator<AppInfo4>() {
                @Override
                public int compare(AppInfo4 o1, AppInfo4 o2) {
                    try {
                        if (o1.getLastUpdateTime() - o2.getLastUpdateTime() > 0) {
                            return -1;
                        } else if (o1.getLastUpdateTime() - o2.getLastUpdateTime() < 0) {
                            return 1;
                        }
                    } catch (Exception e) {
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Orders by size, largest first; apps still at size 0 sink to the end.
     */
    private void sortBySize() {
        if (listAdapter.getContents().size() > 1) {
            Collections.sort(listAdapter.getContents(), new Comparator<AppInfo4>() {
                @Override
                public int compare(AppInfo4 o1, AppInfo4 o2) {
                    try {
                        if (o1.getSize() - o2.getSize() > 0)
                            return -1;
                        else if (o1.getSize() - o2.getSize() < 0)
                            return 1;
                    } catch (Exception e) {
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Adds headers only when the category adapter is empty, so callers clear it first to rebuild;
     * the order is rarely, occasionally, commonly, and empty buckets are skipped.
     */
    private void addCategoryHeaders() {
        if (categoryAdapter.getContent().size() <= 0) {
            if (rarelyUsedApps.size() > 0) {
                categoryAdapter.addCategory(getString(R.string.rarely), new ApkAdapter(getActivity(), rarelyUsedApps,
                        categoryListener));
            }
            if (occasionallyUsedApps.size() > 0) {
                categoryAdapter.addCategory(getString(R.string.occasionally), new ApkAdapter(getActivity(),
                        occasionallyUsedApps, categoryListener));
            }
            if (commonlyUsedApps.size() > 0) {
                categoryAdapter.addCategory(getString(R.string.commonly), new ApkAdapter(getActivity(), commonlyUsedApps,
                        categoryListener));
            }
        }
    }

    /**
     * Opens the single-app dialog for a row of the grouped view; unlike the flat list's listener,
     * it leaves selectedApps unchanged.
     */
    ApkAdapter.ItemClickListener categoryListener = new ApkAdapter.ItemClickListener() {

        @Override
        public void OnItemClicked(AppInfo4 info) {
            if (info != null) {
                UninstallAppDialog dialog = new UninstallAppDialog(getActivity(), info, batchListener, AppUninstallFragment.this);
                dialog.setAndroidOAndNoPermission(androidONoPermission);
                dialog.setListener(appDialogListener);
                if (!getActivity().isFinishing()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            try {
                // Clicks on the flat list are ignored while the usage sort is active.
                if (sortType == 1) {
                    return;
                }
                AppInfo4 info = listAdapter.getItem(position);
                if (info != null) {
                    appDialog = new UninstallAppDialog(getActivity(), info, batchListener, AppUninstallFragment.this);
                    appDialog.setAndroidOAndNoPermission(androidONoPermission);
                    appDialog.setListener(appDialogListener);

                    // The tapped app becomes the only selected app, so the cache poll after this
                    // dialog checks just this package.
                    selectedApps.clear();
                    selectedApps.add(info);

                    if (!getActivity().isFinishing()) {
                        try {
                            appDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void collapseSoftInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the search field's window token.
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Finishes a backup with a result code from backupAppService and resets the progress counters.
     */
    protected void showBackupResult(int result) {

        // In uninstall-after-backup mode the dialog closes and each backed-up app is uninstalled
        // instead of showing the result.
        if (uninstallAfterBackup) {
            if (!getActivity().isFinishing()) {
                backupDialog.dismiss();
            }
            backupTotalSize = 0;
            backupDoneSize = 0;
            backupIndex = 0;
            uninstallAfterBackup = false;
            AppIconLoader appIconLoader = new AppIconLoader(getActivity());

            for (AppInfo4 info : backupList) {
                appIconLoader.unInstallApp(this, info.getPkgName());
            }

        } else {

            String statistic_complete_notify = getResources().getString(R.string.backup_tips);
            String statistic_complete_normal = getResources().getString(R.string.backuping_result_complete_path);
            backupProgress.setVisibility(View.GONE);
            backupNameText.setVisibility(View.GONE);
            backupPercentText.setVisibility(View.GONE);
            backupConfirmButton.setVisibility(View.VISIBLE);
            backupCompleteCountText.setVisibility(View.VISIBLE);
            backupCompletePathText.setVisibility(View.VISIBLE);

            // For the "ru" language setting an extra bottom view in the dialog is made visible.
            if ((ApplicationEx.getInstance().getGlobalSettingPreference().getString("lion_language", "DEFAULT")).equals("ru")) {
                backupDialog.findViewById(R.id.v_bottom).setVisibility(View.VISIBLE);
            }
            switch (result) {
                case 0:
                    // On success the notice shows the number of apps in the batch and the backup
                    // directory path.
                    String completeNotice = String.format(statistic_complete_notify, backupTotalCount);
                    String completePath = String.format(statistic_complete_normal, AppConstants.lionBackupDir);
                    backupCompleteCountText.setText(completeNotice);
                    backupCompletePathText.setText(completePath);
                    break;
                case 1:
                    backupCompleteCountText.setVisibility(View.GONE);
                    backupCompletePathText.setText(getResources().getString(R.string.backup_err_not_enough_space));
                    break;
                case 2:
                    backupCompleteCountText.setVisibility(View.GONE);
                    backupCompletePathText.setText(getResources().getString(R.string.backup_err_other));
                    break;
                default:
                    break;
            }
            backupTotalSize = 0;
            backupDoneSize = 0;
            backupIndex = 0;
            backupList = null;

        }
    }

    /**
     * Shows the name at index in backupList, or an empty name when no backup list is set.
     */
    protected void setCurrentBackupName(int index) {
        String backupProgressName = getResources().getString(R.string.backuping);
        String appName = backupList != null ? backupList.get(index).getName() : "";
        String progressString = String.format(backupProgressName, appName);
        backupNameText.setText(progressString);
    }

    /**
     * Sets up counters, posts BackupRequestEvent (handled by onEventAsync on a background thread)
     * and resets the dialog to its progress state showing the first app.
     */
    protected void backupApp(List<AppInfo4> installedList) {
        backupList = installedList;
        backupTotalCount = installedList.size();
        // Sum of the selected APK sizes, the denominator of the percentage in the SizeHolder
        // handler.
        backupTotalSize = getBackupTotalSize(installedList);
        backupIndex = 0;
        EventBus.getDefault().post(new BackupRequestEvent(installedList));

        backupCompleteCountText.setVisibility(View.GONE);
        backupCompletePathText.setVisibility(View.GONE);
        backupConfirmButton.setVisibility(View.GONE);
        backupProgress.setVisibility(View.VISIBLE);
        backupNameText.setVisibility(View.VISIBLE);
        backupPercentText.setVisibility(View.VISIBLE);
        if (!getActivity().isFinishing()) {
            backupProgress.setProgress(0);
        }
        backupPercentText.setText("0%");
        setCurrentBackupName(0);
        if (!getActivity().isFinishing()) {
            try {
                backupDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Backs up apps in order on the calling thread; a path containing "lionbackup" counts as
     * success, and the first failure sets result 1 (not enough space) or 2 and stops the loop.
     */
    protected void backupAppService(List<AppInfo4> apps) {
        ResultHolder resultHolder = new ResultHolder();
        SizeHolder sizeHolder = new SizeHolder();
        CounterHolder counterHolder = new CounterHolder();

        resultHolder.setResult(0);

        for (int i = 0; i < apps.size(); i++) {
            AppInfo4 targetApp = apps.get(i);
            String apkPath = appInfoHelper.backupApp(targetApp.getPkgName());
            if (apkPath.contains("lionbackup")) {
                // New holders per app, because EventBus hands the same objects to the main thread
                // later, and reusing one would change values already posted.
                sizeHolder = new SizeHolder();
                counterHolder = new CounterHolder();
                sizeHolder.setSize(targetApp.getApkSize());
                counterHolder.setCount(i);
                EventBus.getDefault().post(sizeHolder);
                EventBus.getDefault().post(counterHolder);
                targetApp.setApkPath(apkPath);
                targetApp.setInstalled(true);
                targetApp.setBackuped(true);

                AppMessage appMessage = new AppMessage();
                appMessage.setMessage(targetApp);
                EventBus.getDefault().post(appMessage);
                continue;
            } else if (apkPath.toLowerCase().contains("not enough space")) {
                resultHolder.setResult(1);
                EventBus.getDefault().post(resultHolder);
                break;
            } else {
                resultHolder.setResult(2);
                EventBus.getDefault().post(resultHolder);
                break;
            }
        }
        // After a short pause the result is posted in every case, so on a failure the holder is
        // posted a second time.
        SystemClock.sleep(500);
        EventBus.getDefault().post(resultHolder);
    }

    /**
     * Sums getApkSize over the list; an empty list gives 0.
     */
    protected long getBackupTotalSize(List<AppInfo4> list) {
        long size = 0;
        for (AppInfo4 info : list) {
            size += info.getApkSize();
        }
        return size;
    }

    /**
     * Sets the permission flag, adapters and sort type before initView, because initView passes
     * the flag and sort type straight to the new list adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!AppLockUtils.isUsageStatsPermissionGranted(ApplicationEx.getInstance().getApplicationContext())) {
                androidONoPermission = true;
            }
        }
        try {
            facebookLogger = AppEventsLogger.newLogger(getActivity().getApplicationContext());
        } catch (Exception e) {

        }

        categoryAdapter = new CategoryAdapter(getActivity());

        rarelyUsedApps = new ArrayList<>();
        occasionallyUsedApps = new ArrayList<>();
        commonlyUsedApps = new ArrayList<>();

        scanFinished = true;
        cacheScanRequested = false;
        needRefresh = false;
        try {
            // Opening from a notification forces the usage sort; without arguments the exception
            // leaves sortType unchanged.
            if (getArguments().getInt("notification2fragment") == 1) {
                sortType = 1;
            } else {
                sortType = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("uninstall_def_sort_size", 3);
                // Data usage sorting is unavailable from Android M on, so a saved 4 becomes the
                // name sort.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sortType == 4) {
                    sortType = 3;
                }
            }
        } catch (Exception e) {

        }

        initView();

        // Listens for added and removed packages (data scheme "package") until onDestroyView
        // unregisters it.
        packageReceiver = new PackageChangeReceiver(packageListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, filter);

        Intent starter = getActivity().getIntent();
        // When launched from a warning with the usage check extra, the click is reported and the
        // usage sort becomes the saved default, though the current sortType is not changed here.
        if (starter.getIntExtra("fromWarning", 0) != 0 && starter.hasExtra("fromAppUsageCheck")) {
            NotificationReporter.postClickNotify(getActivity(), 3);
            sortLabelText.setText(getContext().getResources().getString(R.string.sort_freq_uninstall));
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("uninstall_def_sort_size", 1).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept for the lookups in initView and the ad code.
        rootView = inflater.inflate(R.layout.fragment_uninstall, container, false);
        return rootView;
    }

    // called by the uninstall dialogs
    @Override
    public void scanUnistallCache(boolean shouldScan) {
        // Only records the request; onResume acts on it.
        cacheScanRequested = shouldScan;
    }


    /**
     * Header text: "0 Apps" with 0KB while appCount is zero, a bare count without usage access or
     * when the total is 0, otherwise count plus formatted size, e.g. "12 Apps" followed by the
     * size string.
     */
    public void updateHeaderView() {
        TextView titleText = (TextView) displayLayout.findViewById(R.id.display_text);
        if (appCount == 0) {
            titleText.setText("0 Apps \t0KB");
        } else if (androidONoPermission) {
            int count = listAdapter.getCount();
            titleText.setText(count + " Apps");
        } else {
            long size = listAdapter.getTotalSize();
            if (0 == size) {
                int count = listAdapter.getCount();
                titleText.setText(count + " Apps");
            } else {
                int count = listAdapter.getCount();
                titleText.setText(count + " Apps \t" + FileSizeFormatter.valueToDiskSize(size));
            }
        }
    }

    /**
     * Clears every checkbox so a rebuilt list starts with nothing selected.
     */
    protected void uncheckall() {

        for (AppInfo4 info : installedApps) {
            info.setChecked(false);
        }
        listAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the download history row in the list footer and opens DownloadManagerActivity on tap;
     * any lookup failure leaves the row as inflated.
     */
    private void initDownloadHeader() {
        try {
            ImageView iconImage = (ImageView) footerView
                    .findViewById(R.id.package_icon_download);
            iconImage.setImageResource(R.drawable.download_manager);
            TextView apkNameText = (TextView) footerView
                    .findViewById(R.id.apk_name_download);
            apkNameText.setText(R.string.downloadedhistory);
            TextView apkDescText = (TextView) footerView
                    .findViewById(R.id.apk_desc_download);
            apkDescText.setText(R.string.descdownloadedhistory);
            View downloadLayoutBtn = footerView
                    .findViewById(R.id.download_layout);
            downloadLayoutBtn.setVisibility(View.VISIBLE);
            downloadLayoutBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        FlurryEventLogger.logEvent("DownloadFileClick-uninstall-header");

                        Intent i = new Intent(getActivity(),
                                DownloadManagerActivity.class);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Hides two layouts from the page layout that this fragment does not use.
     */
    private void hideShadowLayouts() {
        rootView.findViewById(R.id.shawdow_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.picks_layout).setVisibility(View.GONE);
    }

    // hide all ad containers
    private void hideAdViews() {
        // Each container is hidden only if it has been looked up by its loader.
        if (facebookAdContainer != null) {
            facebookAdContainer.setVisibility(View.GONE);
        }
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
        if (baiduAdContainer != null) {
            baiduAdContainer.setVisibility(View.GONE);
        }
        if (mopubAdContainer != null) {
            mopubAdContainer.setVisibility(View.GONE);
        }
    }

    class MoPubBannerListener implements MoPubView.BannerAdListener {

        /**
         * Reports MoPub banner results into the shared ad waterfall.
         */
        public MoPubBannerListener() {
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            // A banner that loads after the activity is gone is dropped.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            AdStatistics.getInstance().collectionAdShow();

            // The banner replaces the other ad containers and is shown with a 16 dp ad badge image
            // added after it.
            if (facebookAdContainer != null) {
                facebookAdContainer.setVisibility(View.GONE);
            }
            if (admobContainer != null) {
                admobContainer.setVisibility(View.GONE);
            }
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(banner);
                try {
                    ImageView imageView = new ImageView(ApplicationEx.getInstance().getApplicationContext());
                    imageView.setImageResource(R.drawable.ic_ad_banner);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            DisplayUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16), DisplayUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16));
                    bannerContainer.addView(imageView, params);
                } catch (Exception e) {

                }
                bannerContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            // A failed banner advances to the next source.
            try {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                adFallbackIndex++;
                loadAdAtIndex(adFallbackIndex);
            } catch (Exception e) {

            }
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            AdStatistics.getInstance().collectionAdClick();
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
        }
    }

    // facebook ad view
    public void inflateAd(NativeAd nativeAd, View adView) {
        // Fills the native ad layout with title, body, action text and icon, then registers it for
        // clicks and adds it to the container; any error leaves the container as it was.
        try {
            ImageView nativeAdImage = (ImageView) adView.findViewById(R.id.img_ads_banner_logo);
            TextView nativeAdTitle = (TextView) adView.findViewById(R.id.txt_ads_banner_title);
            TextView nativeAdBody = (TextView) adView.findViewById(R.id.txt_ads_banner_des);
            TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.btn_ads_banner);
            FrameLayout nativeAdIconView = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            nativeAdCallToAction.setVisibility(View.VISIBLE);
            nativeAdTitle.setText(nativeAd.getAdTitle());
            nativeAdBody.setText(nativeAd.getAdBody());

            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdImage);

            // With bannerAdClick on, the whole view is clickable; otherwise only title, action,
            // body and icon register clicks.
            if (ServerConfig.getInstance().bannerAdClick.get()) {
                nativeAd.registerViewForInteraction(adView);
            } else {
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdBody);
                clickableViews.add(nativeAdImage);
                nativeAd.registerViewForInteraction(adView, clickableViews);
            }
            // The AdChoices badge is created once and kept in its corner of the icon frame for
            // later ads.
            if (adChoicesView == null) {
                adChoicesView = new AdChoicesView(rootView.getContext(), nativeAd, true);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(20.0f, getResources()), DisplayUtils.dpToPx(20.0f, getResources()));
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                nativeAdIconView.addView(adChoicesView, params);
            }
            facebookAdContainer.removeAllViews();
            facebookAdContainer.addView(adView);
        } catch (Exception e) {

        }
    }

    // baidu ad view
    public void inflateAdBaidu(DuNativeAd nativeAd, View adView) {
        // Shows the "baidu" source ad: hides the other containers, fills the texts, loads the icon
        // with AQuery and registers the view for clicks.
        AQuery aq = new AQuery(adView);
        baiduAdContainer.setVisibility(View.VISIBLE);
        if (facebookAdContainer != null) {
            facebookAdContainer.setVisibility(View.GONE);
        }
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }

        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.txt_ads_banner_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.txt_ads_banner_des);
        CustomTextView nativeAdCallToAction = (CustomTextView) adView.findViewById(R.id.btn_ads_banner);
        nativeAdCallToAction.setText(nativeAd.getCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getTitle());
        nativeAdBody.setText(nativeAd.getShortDesc());
        String imageUrl = nativeAd.getIconUrl();
        aq.id(R.id.img_ads_banner_logo).image(imageUrl, false, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus result) {
                // The icon callback can arrive after detach, in which case the bitmap is dropped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                iv.setImageBitmap(bm);
            }
        });

        nativeAd.registerViewForInteraction(adView);
    }

    // install ad view
    private void showAdmobInstallAd(NativeAppInstallAd appInstallAd, int source) {
        // Inflates an install-format ad into the native container; source 1 (ecpm floor) always
        // shows it and hides the other native container, other sources show it only when that
        // container is not visible.
        admobContainer = (FrameLayout) rootView.findViewById(R.id.layout_native_admob);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity().getLayoutInflater()
                .inflate(R.layout.layout_admob_native_appmanager_install, null);
        bindAdmobInstallAd(appInstallAd, adView);
        admobContainer.removeAllViews();
        admobContainer.addView(adView);
        if (source == 1) {
            admobContainer.setVisibility(View.VISIBLE);
            if (facebookAdContainer != null) {
                facebookAdContainer.setVisibility(View.GONE);
            }
        } else {
            if (facebookAdContainer != null && facebookAdContainer.getVisibility() == View.VISIBLE) {
                admobContainer.setVisibility(View.GONE);
            } else {
                admobContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    // bind app install ad view
    private void bindAdmobInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        // Asset views are assigned before setNativeAd so the SDK tracks clicks on them.
        adView.setHeadlineView(adView.findViewById(R.id.txt_ads_banner_title));
        adView.setIconView(adView.findViewById(R.id.img_ads_banner_logo));
        adView.setBodyView(adView.findViewById(R.id.txt_ads_banner_des));
        adView.setCallToActionView(adView.findViewById(R.id.btn_ads_banner));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

        adView.setNativeAd(appInstallAd);
    }

    // show admob content ad
    private void showAdmobContentAd(NativeContentAd contentAd, int source) {
        // Same visibility rules as the install format, for content-format ads.
        admobContainer = (FrameLayout) rootView.findViewById(R.id.layout_native_admob);
        NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater()
                .inflate(R.layout.layout_admob_native_appmanager_content, null);
        bindAdmobContentAd(contentAd, adView);
        admobContainer.removeAllViews();
        admobContainer.addView(adView);
        if (source == 1) {
            admobContainer.setVisibility(View.VISIBLE);
            if (facebookAdContainer != null) {
                facebookAdContainer.setVisibility(View.GONE);
            }
        } else {
            if (facebookAdContainer != null && facebookAdContainer.getVisibility() == View.VISIBLE) {
                admobContainer.setVisibility(View.GONE);
            } else {
                admobContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    // bind content ad view
    private void bindAdmobContentAd(NativeContentAd contentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.txt_ads_banner_title));
        adView.setBodyView(adView.findViewById(R.id.txt_ads_banner_des));
        adView.setCallToActionView(adView.findViewById(R.id.btn_ads_banner));
        adView.setLogoView(adView.findViewById(R.id.img_ads_banner_logo));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

        // The content ad logo is optional, and its view is hidden when absent.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(contentAd);
    }

    // load admob native ad
    private void loadAdmobAd(final int source) {
        // Chooses the ad unit by source: 0 uses the "admob" key, 1 "admob_ecpm_floor", 2 "adx";
        // whichever format loads is shown with that source's visibility rules.
        String admob_ad_id = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_ADMOB_AD_UNIT_ID",
                "APP_MANAGER_UNINSTALL_BANNER", "admob",
                adUserType);
        if (source == 1) {
            admob_ad_id = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_ADMOB_AD_UNIT_ID", "APP_MANAGER_UNINSTALL_BANNER", "admob_ecpm_floor", adUserType);
        } else if (source == 2) {
            admob_ad_id = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_ADMOB_AD_UNIT_ID", "APP_MANAGER_UNINSTALL_BANNER", "adx", adUserType);
        }
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), admob_ad_id);
        // Both install and content formats are requested, and whichever the SDK returns is shown.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                if (appInstallAd == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                AdStatistics.getInstance().collectionAdShow();
                showAdmobInstallAd(appInstallAd, source);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                if (nativeContentAd == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                AdStatistics.getInstance().collectionAdShow();
                showAdmobContentAd(nativeContentAd, source);
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                adFallbackIndex++;
                loadAdAtIndex(adFallbackIndex);
            }

            @Override
            public void onAdOpened() {
                // An opened ad is counted as a click.
                super.onAdOpened();
                AdStatistics.getInstance().collectionAdClick();
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    // baidu ad listener
    class BaiduAdListener implements DuAdListener {

        private BaiduAdListener() {
        }

        @Override
        public void onAdLoaded(final DuNativeAd nativeAd) {
            // The loaded callback hops to the UI thread before touching views and rechecks the
            // activity there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    AdStatistics.getInstance().collectionAdShow();
                    inflateAdBaidu(nativeAd, baiduAdView);
                    // After showing, the display is recorded through BaiduAdCache.storeBaidu, the
                    // same class loadAdAtIndex asks before loading this source.
                    BaiduAdCache.storeBaidu();
                }
            });
        }

        @Override
        public void onError(DuNativeAd nativeAd, AdError error) {
            // Errors advance the waterfall like the other sources.
            try {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                adFallbackIndex++;
                loadAdAtIndex(adFallbackIndex);
            } catch (Exception e) {

            }
        }

        @Override
        public void onClick(DuNativeAd nativeAd) {
            AdStatistics.getInstance().collectionAdClick();
        }
    }

    /**
     * Turns package broadcasts into callback calls, passing the intent's data string unchanged.
     */
    class PackageChangeReceiver extends BroadcastReceiver {
        PackageChangeCallback callback;

        public PackageChangeReceiver(PackageChangeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                String packageName = intent.getDataString();
                if (packageName != null) {
                    callback.onRemove(packageName);
                }
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                String packageName = intent.getDataString();
                if (packageName != null) {
                    callback.onInstall(packageName);
                }
            }
        }
    }

    /**
     * Implemented by packageListener; both methods receive the broadcast data string.
     */
    public interface PackageChangeCallback {
        void onInstall(String appId);

        void onRemove(String appId);
    }

    @Override
    public void addTouchViews() {

    }

    @Override
    public void removeTouchViews() {

    }

    /**
     * Reads one newly installed package into an AppInfo4 off the main thread and adds it to the
     * list on the main thread.
     */
    public class PackageScanThread extends Thread {

        private PackageManager packageManager;
        private PackageInfo packageInfo;
        private String packageName;

        /**
         * The constructor runs on the caller's thread and needs an attached fragment for
         * getContext; an unknown package leaves packageInfo null.
         */
        public PackageScanThread(String packageName) {
            this.packageName = packageName;
            if (packageManager == null) {
                packageManager = getContext().getPackageManager();
            }
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        @Override
        public void run() {
            super.run();
            final AppInfo4 info = new AppInfo4();
            fillAppInfo(info);
            // On the main thread, an entry is added only when the list does not already contain
            // an equal one. RefreshEvent then re-sorts on the main thread, and needRefresh makes
            // the next onResume re-sort as well.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On the main thread an entry is added only when the list holds no equal one;
                    // RefreshEvent then re-sorts, and needRefresh makes the next onResume re-sort
                    // too.
                    if (installedApps != null && !installedApps.contains(info)) {
                        if (info != null) {
                            installedApps.add(info);

                        }
                    }
                    needRefresh = true;
                    EventBus.getDefault().post(new RefreshEvent());
                }
            });
        }

        private void fillAppInfo(AppInfo4 info) {
            try {
                // Size starts as the length of the source APK file, and is refined through
                // AppInfoManager on Android O with usage access, or through AppIconLoader before
                // O.
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                info.setPackageName(packageName);
                info.setPkgName(packageName);

                info.setLastUpdateTime(packageInfo.lastUpdateTime);
                info.setLastUpdateTime(packageInfo.lastUpdateTime);
                File file = new File(packageInfo.applicationInfo.sourceDir);
                info.setSize(file.length());

                info.setChecked(false);
                info.setCurrentVerCode(String.valueOf(packageInfo.versionCode));
                info.setCurrentVerName(packageInfo.versionName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    if (AppLockUtils
                            .isUsageStatsPermissionGranted(ApplicationEx
                                    .getInstance()
                                    .getApplicationContext())) {
                        AppInfoManager.setPacakgeSizeO(packageInfo.packageName, info);
                    } else {

                        info.setPackageName(packageInfo.packageName);
                    }
                } else {
                    AppIconLoader.setPacakgeSize(packageName, info, packageManager);
                }
                // Packages with the system flag are typed SYSTEM, all others USER.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    info.setType(AppInfo4.AppType.SYSTEM);
                } else {
                    info.setType(AppInfo4.AppType.USER);
                }

            } catch (Exception e) {

            }
            // The label is read in its own try, so even a failed lookup above still gives the
            // entry a name, the package name as fallback.
            try {
                info.setName(String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager)));
            } catch (Exception e) {
                info.setName(packageName);
            }
        }
    }

    /**
     * Looks up the container and inflates a fresh ad layout before each request; failures are
     * ignored.
     */
    private void initFacebookContainer() {
        try {
            facebookAdContainer = (LinearLayout) rootView.findViewById(R.id.nativeAdContainer);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            facebookAdView = (RelativeLayout) inflater.inflate(R.layout.facebook_native_app_manager, null);
        } catch (Exception e) {

        }
    }

    /**
     * A new native ad object replaces the previous one, so FacebookAdListener's identity check
     * drops callbacks from older requests.
     */
    private void loadFacebookAd() {
        try {
            facebookNativeAd = new NativeAd(getActivity(),
                    AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID",
                            "APP_MANAGER_UNINSTALL_BANNER", "facebook", adUserType));
            facebookNativeAd.setAdListener(new FacebookAdListener());
            facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {

        }
    }

    /**
     * Without an ad unit id the source is skipped; the view is created once and autorefresh is
     * off, so reloads follow the interval check in loadAdAtIndex.
     */
    private void loadMopubBanner() {
        String mopubId = TestManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).getMopubId("APP_MANAGER_UNINSTALL_BANNER");
        if (TextUtils.isEmpty(mopubId)) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            adFallbackIndex++;
            loadAdAtIndex(adFallbackIndex);
        } else {
            if (mopubBannerView == null) {
                mopubBannerView = new MoPubView(getActivity());
                mopubBannerView.setBannerAdListener(new MoPubBannerListener());
            }
            mopubBannerView.setAutorefreshEnabled(false);
            mopubBannerView.setAdUnitId(mopubId);
            mopubBannerView.loadAd();
        }
    }

    /**
     * The MoPub native source reuses layout_baidu_network_speed for its ad view.
     */
    private void initMopubNativeViews() {
        try {
            mopubAdContainer = (LinearLayout) rootView.findViewById(R.id.nativeMopubContainer);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mopubAdView = (LinearLayout) inflater.inflate(R.layout.layout_baidu_network_speed, null);
        } catch (Exception e) {

        }
    }

    /**
     * Requests a MoPub native ad and fills the shared layout by hand when a static ad arrives;
     * failures advance the waterfall.
     */
    private void loadMopubNativeAd() {
        mopubEventListener = new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {

            @Override
            public void onClick(View view) {
                AdStatistics.getInstance().collectionAdClick();
            }

            @Override
            public void onImpression(View view) {

            }
        };

        mopubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                try {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    adFallbackIndex++;
                    loadAdAtIndex(adFallbackIndex);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNativeLoad(com.mopub.nativeads.NativeAd nativeAd) {

                // A response arriving without a container or after detach is ignored.
                if (mopubAdContainer == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                AdStatistics.getInstance().collectionAdShow();
                nativeAd.setMoPubNativeEventListener(mopubEventListener);
                BaseNativeAd adObject = nativeAd.getBaseNativeAd();
                // Only StaticNativeAd responses are shown; other formats are counted as shown but
                // not displayed.
                if (adObject instanceof StaticNativeAd) {
                    StaticNativeAd moPubStaticNativeAd = (StaticNativeAd) adObject;

                    String title = moPubStaticNativeAd.getTitle();
                    String callToAction = moPubStaticNativeAd.getCallToAction();
                    moPubStaticNativeAd.getClickDestinationUrl();
                    String iconImageUrl = moPubStaticNativeAd.getIconImageUrl();
                    moPubStaticNativeAd.getMainImageUrl();
                    String description = moPubStaticNativeAd.getText();
                    final String adClickUrl = moPubStaticNativeAd.getPrivacyInformationIconClickThroughUrl();
                    String adChoicesIconUrl = moPubStaticNativeAd.getPrivacyInformationIconImageUrl();

                    if (mopubAdView != null) {
                        TextView mopubDescriptionView = (TextView) mopubAdView.findViewById(R.id.txt_ads_banner_des);
                        TextView mopubTitleView = (TextView) mopubAdView.findViewById(R.id.txt_ads_banner_title);
                        CustomTextView mopubCallToActionView = (CustomTextView) mopubAdView.findViewById(R.id.btn_ads_banner);
                        ImageView mopubIconImageView = (ImageView) mopubAdView.findViewById(R.id.img_ads_banner_logo);
                        ImageView mOpubPrivacyICon = (ImageView) mopubAdView.findViewById(R.id.privacyIV);

                        mOpubPrivacyICon.setVisibility(View.VISIBLE);
                        mopubDescriptionView.setText(description);
                        mopubTitleView.setText(title);
                        mopubCallToActionView.setText(callToAction);
                        // Without a privacy icon URL the SDK's built-in privacy drawable is used.
                        if (adChoicesIconUrl == null) {
                            mOpubPrivacyICon.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(ApplicationEx.getInstance().getApplicationContext()));
                        } else {
                            NativeImageHelper.loadImageView(adChoicesIconUrl, mOpubPrivacyICon);
                        }
                        // Tapping the privacy icon opens its click-through URL through UrlHandler
                        // with the listed URL actions.
                        mOpubPrivacyICon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                new UrlHandler.Builder()
                                        .withSupportedUrlActions(
                                                UrlAction.IGNORE_ABOUT_SCHEME,
                                                UrlAction.OPEN_NATIVE_BROWSER,
                                                UrlAction.OPEN_IN_APP_BROWSER,
                                                UrlAction.HANDLE_SHARE_TWEET,
                                                UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                                UrlAction.FOLLOW_DEEP_LINK)
                                        .build()
                                        .handleUrl(ApplicationEx.getInstance().getApplicationContext(), adClickUrl);
                            }
                        });
                        NativeImageHelper.loadImageView(iconImageUrl, mopubIconImageView);

                        mopubAdContainer.removeAllViews();
                        mopubAdContainer.addView(mopubAdView);
                        // prepare registers the container with the SDK for impression and click
                        // tracking.
                        moPubStaticNativeAd.prepare(mopubAdContainer);
                        mopubAdContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        String adid = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_MOPUB_AD_UNIT_ID", "APP_MANAGER_UNINSTALL_BANNER", "mopub_native", adUserType);
        mopubNative = new MoPubNative(ApplicationEx.getInstance().getApplicationContext(), adid, mopubNetworkListener);
        // The renderer is built with layout id 0; the views are filled by hand in onNativeLoad.
        ViewBinder viewBinder = new ViewBinder.Builder(0).build();
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(adRenderer);
        mopubNative.makeRequest();
    }

    /**
     * Runs once: inflating with a parent attaches the layout and returns the parent, so
     * baiduAdView refers to baiduAdContainer itself.
     */
    private void initBaiduContainer() {
        if (baiduAdContainer == null) {
            baiduAdContainer = (LinearLayout) rootView.findViewById(R.id.layout_baidu);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            baiduAdView = (LinearLayout) inflater.inflate(R.layout.layout_baidu_network_speed, baiduAdContainer);
        }
    }

    /**
     * 说明：负责调用百度sdk中代码块加载百度原生广告
     */
    private void loadBaiduAd() {
        String baidu_ad_id = AdIdProvider.getADID(getActivity().getApplicationContext(), String.valueOf(0), "APP_MANAGER_UNINSTALL_BANNER",
                "baidu", adUserType);
        // The ad id string must parse as an int; a NumberFormatException is swallowed by the catch
        // in loadAdAtIndex, and the chain stops there.
        int baidu_id = Integer.parseInt(baidu_ad_id);
        baiduNativeAd = new DuNativeAd(getActivity(), baidu_id, 2);
        baiduNativeAd.setMobulaAdListener(new BaiduAdListener());
        baiduNativeAd.load();
    }

}
