/*
 * Builds a RecyclerView page of tool shortcuts and extra entries, fills one ad slot in it, and
 * opens the matching activity when an entry is tapped. Setup runs from onActivityCreated: the host
 * application, the ad platform priority list and the views are fetched, then setupAdapter has the
 * shared AdvanceHelper build the model list that the adapter shows. Ads start with a rotating list
 * of CPM entries from ServerConfig, reloaded by AdHandler on a timer. A failed CPM or network load
 * bumps failCount and calls loadPlatform, which walks platformOrder through the Facebook, AdMob
 * and MoPub loaders. Every successful load ends in a bind method that writes the ad into the first
 * model of type 1 and redraws that row. Taps arrive through advanceClick, which maps a model's
 * sType to an action, launches it, and clears that shortcut's animation or badge flags.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.ApkManagerActivity;
import com.sytenia.powerclean2020.activity.CPUBoostActivity;
import com.sytenia.powerclean2020.activity.CleanSysCacheActivity;
import com.sytenia.powerclean2020.activity.DownloadManagerActivity;
import com.sytenia.powerclean2020.activity.FileRecycleNewActivity;
import com.sytenia.powerclean2020.activity.GameBoostActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.activity.NetSpeedActivity;
import com.sytenia.powerclean2020.activity.PicSimilarActivity;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;
import com.sytenia.powerclean2020.antivirus.AntivirusActivity;
import com.sytenia.powerclean2020.locker.AppLockSettingActivity;
import com.sytenia.powerclean2020.locker.ApplockStep1Activity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsActivity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsIntroActivity;
import com.sytenia.powerclean2020.savespace.whatsapp.SpecialCleanActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.millennialmedia.InlineAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.test.manager.TestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvanceToolsFragment extends BaseFragment implements AdvanceClickListener {
    /**
     * Counts ad load failures and also serves as the index into platformOrder for the next
     * fallback attempt; this class only ever increments it.
     */
    private int failCount;
    private View rootView;
    /**
     * Looked up in findViews, so it stays null until onActivityCreated has run.
     */
    private RecyclerView recyclerView;
    private AdvanceAdapter adapter;
    /**
     * Rows shown by the adapter, copied from AdvanceHelper in setupAdapter. Rows of type 0 hold
     * start models, the bind methods treat the first row of type 1 as the ad slot, and rows
     * reached through section 2 of advanceClick carry their own sType key.
     */
    private List<AdModel> dataList;
    private AdvanceHelper helper;
    /**
     * Platform names in fallback order; loadPlatform indexes it with failCount.
     */
    private List<String> platformOrder;
    /**
     * Created on the first MoPub load and reused for later ones with a new unit id; destroyed in
     * onDestroy.
     */
    private MoPubView mopubView;
    /**
     * The most recent Facebook request; FacebookAdListener binds only an ad that is this same
     * object, so callbacks from older requests are dropped.
     */
    private NativeAd facebookAd;
    /**
     * Times in milliseconds of the last Facebook, AdMob and MoPub loads; loadPlatform skips a
     * platform whose previous load is newer than that platform's refresh interval. All three start
     * at 0, so the first attempt always passes the time check.
     */
    private long facebookLoadTime;
    private long admobLoadTime = 0L;
    private long mopubLoadTime = 0L;
    private ApplicationEx app;
    private String adKeyword;
    /**
     * Created in findViews; carries the delayed message that reloads the CPM rotation.
     */
    private AdvanceToolsFragment.AdHandler handler;
    /**
     * sType keys for entries. They are final and set from literals, so they are constant
     * expressions and may be used as case labels in advanceClick; without final those switch
     * statements would not compile.
     */
    private final String similarActivityKey = "similar_activity";
    private final String systemCacheActivityKey = "system_cache_activity";
    private final String watchAppActivityKey = "watch_app_activity";
    private final String downloadManagerActivityKey = "down_load_manager_activity";
    private final String fileRecycleActivityKey = "file_recycle_activity";
    private final String gameBoostActivityKey = "game_boost_activity";
    private final String antivirusActivityKey = "antivirus_activity";
    /**
     * Slot for CPM ads of types IA, SMT, AOL and PN; each loader destroys the earlier ad before
     * replacing it. currentBannerAd holds the AS and MF types and is the only one paused and
     * resumed with the fragment.
     */
    private CpmAd currentAd;
    private CpmAd currentBannerAd;
    /**
     * Position of the next cpmList entry to request; loadCpmAd wraps it to 0 once it reaches the
     * list size.
     */
    private int cpmIndex = 0;
    /**
     * False between onPause and onResume; while false, loadCpmAd keeps its timer going but sends
     * no request and does not advance cpmIndex.
     */
    private boolean resumed = true;
    /**
     * Set as soon as loadCpmAd picks an entry, after which refreshCpmList no longer re-reads the
     * config; later loads come only from the AdHandler timer.
     */
    private boolean cpmLoaded = false;
    /**
     * Parsed CPM entries; loadCpmAd removes entries of unknown type in place, so the list can
     * shrink between rounds.
     */
    private List<CpaBean> cpmList;
    /**
     * Entry last picked by loadCpmAd; the size-dependent loaders read its dimension, so they must
     * only run after it is set.
     */
    private CpaBean currentCpm;

    /**
     * Marks the start model whose sType equals key so the adapter can play its start animation
     * and, when color is nonzero, swaps in that colour while saving the old one in defaultColor
     * for advanceClick to restore. A pending hot badge is cleared and the host's dot hidden, which
     * requires the host to be a MainActivity. The inner break stops after the first match in a
     * row, but the outer loop goes on, so the same key in another row is marked too. Before
     * setupAdapter has created dataList the call does nothing.
     */
    public void doAnimator(String key, int color) {
        if(dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                AdModel model = dataList.get(i);
                if (model.getType() == 0) {
                    List<AdModel.StartModel> startModels = model.getStartModels();
                    for (int j = 0; j < startModels.size(); j++) {
                        AdModel.StartModel startModel = startModels.get(j);
                        if (startModel.getsType().equals(key)) {
                            startModel.setNeedStart(true);
                            if (color != 0) {
                                startModel.setDefaultColor(startModel.getStartColor());
                                startModel.setChargeColor(true);
                                startModel.setStartColor(color);
                            }
                            if (startModel.isNeedShow()) {
                                startModel.setNeedShow(false);
                                MainActivity activity = (MainActivity) getActivity();
                                activity.hideAdvancedDot();
                            }
                            if (null != adapter) {
                                adapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_ parameters are not
        // applied; the list inside it is found and filled later, in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_advanced_tools_new, null);
        return rootView;
    }

    /**
     * Builds the row list through the shared AdvanceHelper in display order: divider, shortcut
     * title, two rows of start models, divider, ad slot, space title, then the extra entries.
     * cleanData is called before any add. Needs app and recyclerView set beforehand, which
     * onActivityCreated ensures by calling findViews first.
     */
    private void setupAdapter() {
        helper = AdvanceHelper.getHelper();
        dataList = new ArrayList<AdModel>();
        helper.cleanData();
        helper.addDivide();
        helper.addTitleModel(R.string.string_useful_shortcut);
        buildStartModels();
        helper.addDivide();
        helper.addAdLayout();
        helper.addTitleModel(R.string.string_get_more_space);
        addMoreItems();
        dataList.clear();
        // Copies the helper's rows into dataList; the adapter and every bind and click method work
        // on this list, so editing a model and calling notifyItemChanged updates the row in place.
        dataList.addAll(helper.getaDataList());
        adapter = new AdvanceAdapter(getContext(), dataList);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the ADVANCED_TOOLS CPM list from ServerConfig and starts the rotation, but only until
     * loadCpmAd has picked a first entry; once cpmLoaded is true this returns at once. Called each
     * time the page becomes visible.
     */
    private void refreshCpmList() {
        if(!cpmLoaded) {
            String cpmStr = ServerConfig.getInstance().getCPMConfig("ADVANCED_TOOLS");
            cpmList = CpaParser.getCPAList(cpmStr).getCpmlist();
            loadCpmAd();
        }
    }

    /**
     * Requests a native CPM ad into currentAd; the density argument is 2 when currentCpm's
     * dimension is BANNER, compared ignoring case, and 1 otherwise. Success binds the ad into the
     * ad slot and failure starts the platform fallback chain.
     */
    private void loadNativeCpmAd(String spaceid) {
        int density = 1;
        if(currentCpm.getAdDimension().equalsIgnoreCase("BANNER")) {
            density = 2;
        }
        // Releases the earlier ad in this slot before the field is overwritten, so only one ad per
        // slot stays live.
        if(currentAd != null) {
            currentAd.destory();
        }
        currentAd = new CpmNativeAd(getActivity(), spaceid, density);
        currentAd.setCallback(new AdCallback() {
            @Override
            public void onAdLoaded(CpmAd cpmAd) {
                bindCpmAd(cpmAd);
            }

            @Override
            public void onAdLoadFailed(CpmAd cpmAd, String error) {
                // failCount is shared by every loader and listener, so which platform is tried
                // next depends on how many failures came before from any source.
                failCount ++;
                loadPlatform(failCount);
            }

            @Override
            public void onAdImpression(CpmAd cpmAd) {

            }

            @Override
            public void onAdClick(CpmAd cpmAd) {

            }
        });
        currentAd.load();
    }

    /**
     * Requests a fixed-size banner into currentBannerAd: 320 by 50 when currentCpm's dimension is
     * BANNER, otherwise 300 by 250. Results go through the same bind and fallback path as the
     * other CPM loaders.
     */
    private void loadBannerAd(String spaceid) {
        int width = 300;
        int height = 250;
        if(currentCpm.getAdDimension().equalsIgnoreCase("BANNER")) {
            width = 320;
            height = 50;
        }
        if(currentBannerAd != null) {
            currentBannerAd.destory();
        }
        currentBannerAd = new BannerCpmAd(getActivity(), spaceid, width, height);
        currentBannerAd.setCallback(new AdCallback() {
            @Override
            public void onAdLoaded(CpmAd cpmAd) {
                bindCpmAd(cpmAd);
            }

            @Override
            public void onAdLoadFailed(CpmAd cpmAd, String error) {
                failCount ++;
                loadPlatform(failCount);
            }

            @Override
            public void onAdImpression(CpmAd cpmAd) {

            }

            @Override
            public void onAdClick(CpmAd cpmAd) {

            }
        });
        currentBannerAd.load();
    }

    /**
     * Loads an ad by space id alone into currentAd, with no size taken from currentCpm; loadCpmAd
     * uses it for the IA type.
     */
    private void loadIdCpmAd(String spaceid) {
        if(currentAd != null) {
            currentAd.destory();
        }
        currentAd = new IdCpmAd(getActivity(), spaceid);
        currentAd.setCallback(new AdCallback() {
            @Override
            public void onAdLoaded(CpmAd cpmAd) {
                bindCpmAd(cpmAd);
            }

            @Override
            public void onAdLoadFailed(CpmAd cpmAd, String error) {
                failCount ++;
                loadPlatform(failCount);
            }

            @Override
            public void onAdImpression(CpmAd cpmAd) {

            }

            @Override
            public void onAdClick(CpmAd cpmAd) {

            }
        });
        currentAd.load();
    }

    /**
     * Used for the AS type. It shares currentBannerAd with loadBannerAd, so a new load through
     * either one destroys the other's ad.
     */
    private void loadAppStoreCpmAd(String spaceid) {
        if(currentBannerAd != null) {
            currentBannerAd.destory();
        }
        currentBannerAd = new AppStoreCpmAd(getActivity(), spaceid);
        currentBannerAd.setCallback(new AdCallback() {
            @Override
            public void onAdLoaded(CpmAd cpmAd) {
                bindCpmAd(cpmAd);
            }

            @Override
            public void onAdLoadFailed(CpmAd cpmAd, String error) {
                failCount ++;
                loadPlatform(failCount);
            }

            @Override
            public void onAdImpression(CpmAd cpmAd) {

            }

            @Override
            public void onAdClick(CpmAd cpmAd) {

            }
        });
        currentBannerAd.load();
    }

    /**
     * SMT type: passes the medium rectangle size unless the dimension is BANNER, in which case
     * SmtAdSize.DEFAULT is used.
     */
    private void loadMediumRectangleCpmAd(String spaceid) {
        SmtAdSize w = SmtAdSize.MEDIUMRECTANGLE;
        if(currentCpm.getAdDimension().equalsIgnoreCase("BANNER")) {
            w = SmtAdSize.DEFAULT;
        }
        if(currentAd != null) {
            currentAd.destory();
        }
        currentAd = new MediumRectangleCpmAd(getActivity(), spaceid, w);
        currentAd.setCallback(new AdCallback() {
            @Override
            public void onAdLoaded(CpmAd cpmAd) {
                bindCpmAd(cpmAd);
            }

            @Override
            public void onAdLoadFailed(CpmAd cpmAd, String error) {
                failCount ++;
                loadPlatform(failCount);
            }

            @Override
            public void onAdImpression(CpmAd cpmAd) {

            }

            @Override
            public void onAdClick(CpmAd cpmAd) {

            }
        });
        currentAd.load();
    }

    /**
     * AOL type: a BANNER dimension maps to InlineAd.AdSize.BANNER and any other value to
     * MEDIUM_RECTANGLE.
     */
    private void loadInlineCpmAd(String spaceid) {
        InlineAd.AdSize adSize = InlineAd.AdSize.MEDIUM_RECTANGLE;
        if(currentCpm.getAdDimension().equalsIgnoreCase("BANNER")) {
            adSize = InlineAd.AdSize.BANNER;
        }
        if(currentAd != null) {
            currentAd.destory();
        }
        currentAd = new InlineCpmAd(getActivity(), spaceid, adSize);
        currentAd.setCallback(new AdCallback() {
            @Override
            public void onAdLoaded(CpmAd cpmAd) {
                bindCpmAd(cpmAd);
            }

            @Override
            public void onAdLoadFailed(CpmAd cpmAd, String error) {
                failCount ++;
                loadPlatform(failCount);
            }

            @Override
            public void onAdImpression(CpmAd cpmAd) {

            }

            @Override
            public void onAdClick(CpmAd cpmAd) {

            }
        });
        currentAd.load();
    }

    // Loads the next CPM ad in the rotation and schedules the next refresh.
    private void loadCpmAd() {
        // Any exception below is swallowed and skips the scheduling at the end, so no further
        // timed reload follows from this call.
        try{
            if(cpmList != null && cpmList.size()>0) {
                // Wraps the rotation: with three entries, the call after index 2 has been used
                // sees 3 and starts again at 0.
                if(cpmIndex >= cpmList.size()) {
                    cpmIndex = 0;
                }
                currentCpm = cpmList.get(cpmIndex);
                // Set before the resumed check, so even a first call made while paused stops
                // refreshCpmList from re-reading the config.
                cpmLoaded = true;
                if(resumed) {
                    FlurryEventLogger.sendCpmAdRequest("ADVANCED_TOOLS", currentCpm.getType());
                    // Type codes are compared ignoring case; each known code picks one loader, and
                    // every loader gets the entry's id as its space id.
                    if (currentCpm.getType().equalsIgnoreCase("IA")) {
                        loadIdCpmAd(currentCpm.getId());
                    } else if (currentCpm.getType().equalsIgnoreCase("AS")) {
                        loadAppStoreCpmAd(currentCpm.getId());
                    } else if (currentCpm.getType().equalsIgnoreCase("SMT")) {
                        loadMediumRectangleCpmAd(currentCpm.getId());
                    } else if (currentCpm.getType().equalsIgnoreCase("AOL")) {
                        loadInlineCpmAd(currentCpm.getId());
                    } else if (currentCpm.getType().equalsIgnoreCase("PN")) {
                        loadNativeCpmAd(currentCpm.getId());
                    } else if (currentCpm.getType().equalsIgnoreCase("MF")) {
                        loadBannerAd(currentCpm.getId());
                    } else {
                        // An unknown type is removed and the same cpmIndex is retried, which now
                        // points at the entry after it. The return skips this call's scheduling
                        // because the recursive call schedules its own. If every entry is unknown
                        // the list empties and nothing more is scheduled.
                        cpmList.remove(currentCpm);
                        loadCpmAd();
                        return;
                    }
                    // Advances only when a request was actually sent, so a paused fragment resumes
                    // the rotation at the same entry.
                    cpmIndex ++;
                }
                // Queues message 1, which AdHandler turns into another loadCpmAd call. The
                // interval is read in seconds and multiplied into milliseconds, so a value of 30
                // gives a 30000 ms delay. This runs whether or not the fragment is resumed.
                handler.sendEmptyMessageDelayed(1, ServerConfig.getInstance().bedsideClockRefreshInterval.get() * 1000L);
            }
        } catch (Exception e) {

        }
    }

    // Tries the ad platform at the given position; a failure moves on to the next one.
    private void loadPlatform(int index) {
        // A null platformOrder throws on the first line and is absorbed by the outer catch, which
        // ends the chain.
        try {
            // Past the end of the list there is nothing left to try, and the ad slot keeps
            // whatever it held.
            if(index >= platformOrder.size()) {
                return;
            }
            String platform;
            // If reading the entry throws, facebook is used as the platform.
            try {
                platform = platformOrder.get(index);
            } catch (Exception e) {
                platform = "facebook";
            }
            // A known platform is loaded only when its last load is older than ServerConfig's
            // refresh interval for that platform on this page. Inside the interval the call does
            // nothing and the chain stops without counting a failure. The timestamp is taken right
            // after the load starts, so it marks the request, not its result.
            if("facebook".equalsIgnoreCase(platform)) {
                long current = System.currentTimeMillis();
                if(current - facebookLoadTime > ServerConfig.getInstance().getRefreshInterval("facebook", "ADVANCED_TOOLS")) {
                    loadFacebookAd();
                    facebookLoadTime = System.currentTimeMillis();
                }
            } else if("admob".equalsIgnoreCase(platform)) {
                long current = System.currentTimeMillis();
                if(current - admobLoadTime > ServerConfig.getInstance().getRefreshInterval("admob", "ADVANCED_TOOLS")) {
                    loadAdmobAd();
                    admobLoadTime = System.currentTimeMillis();
                }
            } else if("mopub".equalsIgnoreCase(platform)) {
                long current = System.currentTimeMillis();
                if(current - mopubLoadTime > ServerConfig.getInstance().getRefreshInterval("mopub", "ADVANCED_TOOLS")) {
                    loadMopubAd();
                    mopubLoadTime = System.currentTimeMillis();
                }
            } else if(!"none".equalsIgnoreCase(platform)) {
                failCount ++;
                loadPlatform(failCount);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Puts the Facebook ad into the first row of type 1 with ad type 2 and a freshly inflated
     * layout for the adapter to fill; the break leaves any later row of type 1 untouched. The
     * other bind methods follow the same pattern with ad types 0, 1, 3 and 4.
     */
    private void bindFacebookAd(NativeAd ad) {
        LinearLayout view;
        for(int i=0; i<dataList.size(); i++) {
            AdModel model = dataList.get(i);
            if(model.getType()==1) {
                LayoutInflater systemService = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = (LinearLayout) systemService.inflate(R.layout.advance_item_facebook_layout, null);
                model.setAdType(2);
                model.setFacebookAd(ad);
                model.setAdLayout(view);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * AdMob app-install format: ad type 0 with its own inflated install view.
     */
    private void bindAdmobInstallAd(NativeAppInstallAd ad) {
        for(int i=0;i<dataList.size();i++) {
            AdModel model = dataList.get(i);
            if(model.getType() == 1) {
                // Assign native ad object to the native view.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity().getLayoutInflater()
                        .inflate(R.layout.advance_item_admob_install_layout, null);
                model.setAdType(0);
                model.setInstallAd(ad);
                model.setInstallAdView(adView);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * AdMob content format: ad type 1 with its own inflated content view.
     */
    private void bindAdmobContentAd(NativeContentAd ad) {
        for(int i=0;i<dataList.size();i++) {
            AdModel model = dataList.get(i);
            if(model.getType() == 1) {
                // Assign native ad object to the native view.
                NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater()
                        .inflate(R.layout.advance_item_admob_content_layout, null);
                model.setAdType(1);
                model.setContentAd(ad);
                model.setContentAdView(adView);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * MoPub needs no inflated layout: the loaded MoPubView itself is stored with ad type 3.
     */
    private void bindMopubView(MoPubView mopubView) {
        for (int i = 0; i < dataList.size(); i++) {
            AdModel adModel = dataList.get(i);
            if (adModel.getType() == 1) {
                adModel.setAdType(3);
                adModel.setMoPubView(mopubView);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Every CPM loader ends here on success; the row gets ad type 4 and the CpmAd object.
     */
    private void bindCpmAd(CpmAd cpmAd) {
        for (int i = 0; i < dataList.size(); i++) {
            AdModel adModel = dataList.get(i);
            if (adModel.getType() == 1) {
                adModel.setAdType(4);
                adModel.setCpmAd(cpmAd);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Takes the MoPub unit id for this page from TestManager. An empty id counts as a failure and
     * moves to the next platform, unless the activity is gone, in which case the chain stops. The
     * view is built once and reused, and auto-refresh is turned off so that each new ad comes only
     * from this fallback path.
     */
    private void loadMopubAd() {
        TestManager testManager = TestManager.getInstance(ApplicationEx.getInstance().getApplicationContext());
        String unitID = testManager.getMopubId("ADVANCED_TOOLS");
        if(TextUtils.isEmpty(unitID)){
            if(getActivity()==null || getActivity().isFinishing()){
                return;
            }
            failCount ++;
            loadPlatform(failCount);
        } else {
            if (mopubView == null) {
                mopubView = new MoPubView(getActivity());
                mopubView.setBannerAdListener(new AdvanceToolsFragment.MopubBannerListener());
            }
            mopubView.setAdUnitId(unitID);
            mopubView.loadAd();
            // Called after loadAd; the loaded and failed callbacks turn auto-refresh off again as
            // well.
            mopubView.setAutorefreshEnabled(false);
        }
    }

    /**
     * Builds one AdMob AdLoader that accepts both app-install and content formats; whichever
     * format comes back is bound with its own view type. A failure moves on to the next platform
     * unless the activity is null or finishing. Shown ads are counted in the loaded callbacks, and
     * opening the ad counts as a click in AdStatistics.
     */
    private void loadAdmobAd() {
        String admobCode = AdIdProvider
                .getADID(getActivity().getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "ADVANCED_TOOLS", "admob", adKeyword);
        AdLoader.Builder build = new AdLoader.Builder(getActivity(), admobCode);
        build.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // Null ads and callbacks arriving after getActivity() returns null or the activity
                // is finishing are dropped before any view is inflated.
                if(ad==null)
                    return;
                if(getActivity()==null || getActivity().isFinishing()){
                    return;
                }
                AdStatistics.getInstance().collectionAdShow();
                bindAdmobInstallAd(ad);
            }
        });
        build.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                if(ad==null)
                    return;
                if(getActivity()==null || getActivity().isFinishing()){
                    return;
                }
                AdStatistics.getInstance().collectionAdShow();
                bindAdmobContentAd(ad);
            }
        });
        build.withAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(getActivity()==null || getActivity().isFinishing()){
                    return;
                }
                failCount ++;
                loadPlatform(failCount);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdStatistics.getInstance().collectionAdClick();
            }
        });
        // The request comes from the shared AdRequestFactory builder; the AdLoader is built and
        // used in one step and not kept in a field.
        AdRequest request = AdRequestFactory.getAdRequestBuilder().build();
        build.build().loadAd(request);
    }

    /**
     * Replaces facebookAd with a new NativeAd on each call, so a late callback from an earlier
     * request no longer matches the field and is ignored by the listener. An exception while
     * creating or loading ends the attempt without moving on to the next platform.
     */
    private void loadFacebookAd() {
        try{
            facebookAd = new NativeAd(this.getActivity(),
                    AdIdProvider.getADID(
                            getActivity().getApplicationContext(),
                            "YOUR_FACEBOOK_PLACEMENT_ID",
                            "ADVANCED_TOOLS",
                            "facebook",
                            adKeyword));
            facebookAd.setAdListener(new AdvanceToolsFragment.FacebookAdListener());
            facebookAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {

        }
    }

    /**
     * Connects MoPub banner events to the shared ad slot and fallback chain: a load is counted and
     * bound, a failure bumps failCount and tries the next platform, and a click is counted. The
     * load and fail paths stop early once the activity is null or finishing.
     */
    class MopubBannerListener implements MoPubView.BannerAdListener {
        @Override
        public void onBannerLoaded(MoPubView moPubView) {
            if(getActivity()==null || getActivity().isFinishing()){
                return;
            }
            AdStatistics.getInstance().collectionAdShow();
            try{
                moPubView.setAutorefreshEnabled(false);
                bindMopubView(moPubView);
            } catch (Exception e) {

            }
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            if(getActivity()==null || getActivity().isFinishing()){
                return;
            }
            moPubView.setAutorefreshEnabled(false);
            failCount ++;
            loadPlatform(failCount);
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {
            AdStatistics.getInstance().collectionAdClick();
        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {
        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {
        }
    }

    /**
     * Handles Facebook native load callbacks. onError moves on to the next platform; onAdLoaded
     * counts a shown ad before its checks, then binds only when the ad is still the one held in
     * facebookAd and the activity is alive.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            try{
            if(getActivity()==null || getActivity().isFinishing()){
                return;
            }
            failCount ++;
            loadPlatform(failCount);
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AdStatistics.getInstance().collectionAdShow();
            try{
                if (facebookAd == null || facebookAd != ad || getActivity()==null || getActivity().isFinishing()) {
                    return;
                }
                // Detaches the ad from views it was registered on before it is handed to a new row
                // layout.
                facebookAd.unregisterView();
                bindFacebookAd(facebookAd);
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdStatistics.getInstance().collectionAdClick();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Builds two shortcut rows of up to three start models, all starting with no animation; each
     * entry's sType is what advanceClick later maps to an action. Below API 18 the notification
     * entry is left out: network analysis takes its place in the first row and the second row's
     * third slot is null. Only the notification entry can start with its hot badge shown, decided
     * by isNeedShowHotOfNotification, so app must already be set.
     */
    private void buildStartModels() {
        AdModel.StartModel startModel1 = new AdModel.StartModel();
        startModel1.setStartColor(R.color.advance_item_color_purple);
        startModel1.setStartFontIcon(R.xml.font_icon11);
        startModel1.setStartTitle(R.string.applock);
        startModel1.setNeedStart(false);
        startModel1.setNeedShow(false);
        startModel1.setsType("app_lock_activity");

        AdModel.StartModel startModel2;
        if(!isOldAndroid()) {
            startModel2 = new AdModel.StartModel();
            startModel2.setStartTitle(R.string.clean_notification_title);
            startModel2.setStartColor(R.color.advance_item_color_orange);
            startModel2.setStartFontIcon(R.xml.font_icon12);
            startModel2.setNeedStart(false);
            startModel2.setNeedShow(isNeedShowHotOfNotification(app));
            startModel2.setsType("notification_activity");
        } else {
            startModel2 = new AdModel.StartModel();
            startModel2.setStartTitle(R.string.speed_protect);
            startModel2.setStartColor(R.color.advance_item_color_blue);
            startModel2.setStartFontIcon(R.xml.font_icon18);
            startModel2.setNeedStart(false);
            startModel2.setNeedShow(false);
            startModel2.setsType("network_analysis");
        }

        AdModel.StartModel startModel3 = new AdModel.StartModel();
        startModel3.setStartTitle(R.string.bt_main_AppManager);
        startModel3.setStartColor(R.color.yellow_green);
        startModel3.setStartFontIcon(R.xml.font_icon03);
        startModel3.setNeedStart(false);
        startModel3.setNeedShow(false);
        startModel3.setsType("app_manager_activity");
        helper.addStartModel(startModel1, startModel2, startModel3);

        AdModel.StartModel startModel4 = new AdModel.StartModel();
        // This uses the same ApplicationEx.cpuTemperature test as onClickCPU.
        if(ApplicationEx.cpuTemperature > 0) {
            startModel4.setStartTitle(R.string.cpu_cooler);
        } else {
            startModel4.setStartTitle(R.string.device_cooler);
        }
        startModel4.setStartColor(R.color.advance_item_color_light_cyan_blue);
        startModel4.setStartFontIcon(R.xml.font_icon07);
        startModel4.setNeedStart(false);
        startModel4.setNeedShow(false);
        startModel4.setsType("cpu_cool_activity");

        AdModel.StartModel startModel5 = new AdModel.StartModel();
        startModel5.setStartTitle(R.string.gameboost);
        startModel5.setStartColor(R.color.advance_item_color_light_orange);
        startModel5.setStartFontIcon(R.xml.font_icon09);
        startModel5.setNeedStart(false);
        startModel5.setNeedShow(false);
        startModel5.setsType("game_boost_activity");

        AdModel.StartModel startModel6;
        if(!isOldAndroid()) {
            startModel6 = new AdModel.StartModel();
            startModel6.setStartTitle(R.string.speed_protect);
            startModel6.setStartColor(R.color.advance_item_color_blue);
            startModel6.setStartFontIcon(R.xml.font_icon18);
            startModel6.setNeedStart(false);
            startModel6.setNeedShow(false);
            startModel6.setsType("network_analysis");
        } else {
            startModel6 = null;
        }
        helper.addStartModel(startModel4, startModel5, startModel6);
    }

    /**
     * Adds the entries shown under the space title, in display order. The system cache entry is
     * added only on API 23 to 25. The chat cleaner entry is added when the show_whats_app_to_old
     * preference is set or StorageInfo reports the named package installed.
     */
    private void addMoreItems() {
        helper.addMoreItem(R.string.similar_manager, R.color.advance_item_color_orange, R.xml.font_icon13,
                similarActivityKey);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            helper.addMoreItem(R.string.system_cache, R.color.advance_item_color_cyan_blue,
                    R.xml.font_icon10,
                    systemCacheActivityKey);
        }

        if(app.getGlobalSettingPreference().getBoolean("show_whats_app_to_old", false)
                || StorageInfo.isAppInstalled(getContext(), "com.whatsapp")) {
            helper.addMoreItem(R.string.clean_whatsapp, R.color.advance_item_color_green,
                    R.xml.font_icon76,
                    watchAppActivityKey);
        }
        helper.addMoreItem(R.string.download_manager, R.color.advance_item_color_blue,
                R.xml.font_icon14,
                downloadManagerActivityKey);

        helper.addMoreItem(R.string.recycle_bin, R.color.advance_item_color_purple,
                R.xml.font_icon29,
                fileRecycleActivityKey);
    }

    /**
     * Reads the list from rootView, so it must run after onCreateView, and creates the handler
     * that drives CPM reloads.
     */
    private void findViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        handler = new AdvanceToolsFragment.AdHandler(this);
    }

    /**
     * True only on API 19 and above when is_show_notification_hot is set and neither
     * is_click_quiet_notification nor enter_notification is set; a missing preference counts as
     * false. onMutedNotification sets is_click_quiet_notification, so after that tap this returns
     * false while the flag stays true.
     */
    public boolean isNeedShowHotOfNotification(ApplicationEx application){
        boolean isHigh = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
        return isHigh && application.getGlobalSettingPreference().getBoolean("is_show_notification_hot", false) && !application.getGlobalSettingPreference().getBoolean("is_click_quiet_notification", false) && !application.getGlobalSettingPreference().getBoolean("enter_notification", false);
    }

    /**
     * Re-checks the notification hot badge on resume: when the rule now says no, the badge is
     * cleared and the host's dot hidden. A badge that is off is never switched back on here. The
     * whole list is redrawn whenever the entry is found, changed or not, and any exception, such
     * as from a null dataList or a host that is not MainActivity, is swallowed.
     */
    private void refreshNotificationDot() {
        try{
            for(AdModel adModel: dataList){
                if(adModel.getType() == 0){
                    for(AdModel.StartModel start: adModel.getStartModels()){
                        if(start.getsType().equals("notification_activity")){
                            if(!isNeedShowHotOfNotification(app)){
                                start.setNeedShow(false);
                                MainActivity activity = (MainActivity)getActivity();
                                activity.hideAdvancedDot();
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * True below API 18; only buildStartModels uses it, to choose the shortcut layout.
     */
    private boolean isOldAndroid() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Showing the page logs the page event and starts CPM loading if it has not begun yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            FlurryEventLogger.logEvent("进阶功能页展示", "Advanced Page");
            refreshCpmList();
        }
    }

    /**
     * Treats the page as shown when the host MainActivity reports index 1; any exception, such as
     * from a null or different host, yields false.
     */
    private boolean isAdvancedPageShown(){
        boolean isShown = false;
        try {
            MainActivity activity = (MainActivity)getActivity();
            isShown = activity.getIndex() == 1;
        } catch (Exception ignored) {}
        return isShown;
    }

    /**
     * Repeats the page event and CPM start for the case where this page is already the current one
     * when the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isAdvancedPageShown()) {
            FlurryEventLogger.logEvent("进阶功能页展示", "Advanced Page");
            refreshCpmList();
        }
        if(currentBannerAd != null) {
            currentBannerAd.resume();
        }
        // Set after refreshCpmList, so a loadCpmAd started from that call sees the value left by
        // the last onPause, or the initial true.
        resumed = true;
        refreshNotificationDot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops new CPM requests while the timer keeps running, and pauses the ad in the banner
        // slot; currentAd has no pause call.
        resumed = false;
        if(currentBannerAd != null) {
            currentBannerAd.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases all three ad holders before the superclass call.
        if(mopubView != null)
            mopubView.destroy();
        if(currentAd != null) {
            currentAd.destory();
        }
        if(currentBannerAd != null) {
            currentBannerAd.destory();
        }
        super.onDestroy();
    }

    /**
     * Order matters: app must be set before setupAdapter reads preferences through it, and
     * findViews must run before setupAdapter touches recyclerView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (ApplicationEx) getActivity().getApplication();
        // The platforms that loadPlatform falls back to when the CPM ad fails, in order.
        platformOrder = AdSourceManager.initInstance(getActivity().getApplicationContext(), app).getPriorityList(getActivity().getApplicationContext(), "ADVANCED_TOOLS");
        AdInitializer.checkAsInit(getActivity());
        findViews();
        setupAdapter();
    }

    @Override
    public void addTouchViews() {

    }

    @Override
    public void removeTouchViews() {

    }

    /**
     * Logs the shortcut's guide state first, before advanceClick clears its flags. appLockSource
     * becomes 2 unless it already holds 1. An open app lock leads to its settings screen,
     * otherwise to the first setup step.
     */
    public void onApplock(){
        logApplockEvent();
        if(ApplicationEx.appLockSource != 1)
            ApplicationEx.appLockSource = 2;
        if (AppLockUtils.isApplockOpen())
            startActivity(new Intent(getActivity(), AppLockSettingActivity.class));
        else
                startActivity(new Intent(getActivity(), ApplockStep1Activity.class));
    }
    /**
     * Builds the extras for CPUBoostActivity: from is 1 when the reading is at or above the stored
     * threshold and 2 below it, click is 1 for a CPU reading and 2 for a battery reading, and side
     * records which reading was used.
     */
    public void onClickCPU() {
        FlurryEventLogger.logEvent("Sidebar-CPUCooler");
        // ApplicationEx.cpuTemperature is used when it is above 0; otherwise
        // ApplicationEx.batteryTemperature is the value compared below.
        boolean side = ApplicationEx.cpuTemperature > 0;
        int temp = side ? ApplicationEx.cpuTemperature : ApplicationEx.batteryTemperature;
        int from;
        if(side) {
            from = 1;
        } else {
            from = 2;
        }
        String s = ApplicationEx.getInstance().getGlobalSettingPreference()
                .getString("temp_value", String.valueOf(ApplicationEx.defaultTemperatureThreshold));
        // When temp_value is not stored, the base falls back to
        // ApplicationEx.defaultTemperatureThreshold. With a value of 45 and a base of 40, from is
        // 1; below the base it is 2.
        int baseTemp = Integer.valueOf(s);
        // temp_value must parse as an int, since Integer.valueOf above throws otherwise and
        // nothing here catches it. Example: cpuTemperature 0, batteryTemperature 42 and a
        // threshold of 40 give side false, temp 42 and status 1, so the extras are from 1, click 2
        // and side false.
        int status = 0;
        if(temp >= baseTemp) {
            status = 1;
        }
        Intent intent = new Intent(getActivity(), CPUBoostActivity.class);
        intent.putExtra("from", status == 1? 1 : 2);
        intent.putExtra("click", side ? 1 : from);
        intent.putExtra("side", side);
        intent.putExtra("isFromSmartLock",true);
        // With CLEAR_TOP, activities above an existing CPUBoostActivity in the task are closed
        // when it is started again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Sets appLockSource to 2 in every case, unlike onApplock, which keeps a value of 1.
     */
    public void onAppManager(){
        ApplicationEx.appLockSource = 2;
        FlurryEventLogger.logEvent("Sidebar-AppManager");
        Intent intent = new Intent(getContext(), ApkManagerActivity.class);
        startActivity(intent);
    }

    /**
     * Logs the guide state, then stores is_click_quiet_notification, which turns off the
     * notification hot badge rule and lets onGalleryManager record its first click. With the quiet
     * switch on, the main screen opens when notification access is granted and the intro with type
     * 1 otherwise; with the switch off, the intro opens with type 0. Failures are printed and
     * swallowed.
     */
    public void onMutedNotification() {
        try {
            logQuietNotificationEvent();
            app.getGlobalSettingPreference().edit().putBoolean("is_click_quiet_notification", true).apply();
            boolean showSwitch = QuietPrefs.getPreference(getContext()).getBoolean("quiet_notifications_switch", false);
            if (showSwitch) {
                boolean hasPermission = NotificationAccess.isEnabled(getContext().getApplicationContext());
                if (hasPermission) {
                    startActivity(new Intent(getActivity(), QuietNotificationsActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), QuietNotificationsIntroActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getActivity(), QuietNotificationsIntroActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNetworkSpeed(){
        FlurryEventLogger.logEvent("SideBar-NetSpeed");
        startActivity(new Intent(getActivity(), NetSpeedActivity.class));
    }

    public void onRecycleBinClick(){
        FlurryEventLogger.logEvent("SideBar-RecycleBin");
        Intent intent = new Intent(getActivity(), FileRecycleNewActivity.class);
        intent.putExtra("from_to_advanced", true);
        startActivity(intent);
    }

    public void onAntivirusClick(){
        FlurryEventLogger.logEvent("Advanced-Antivirus");
        Intent intent = new Intent(getActivity(), AntivirusActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    public void onCleanSysCache() {
        FlurryEventLogger.logEvent("SideBar-SystemCache");
        Intent intent = new Intent(getActivity(), CleanSysCacheActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onDownloadManager(){
        FlurryEventLogger.logEvent("SideBar-DownloadManager");
        startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
    }

    public void onWhatsappCleanClick() {
        FlurryEventLogger.logEvent("SideBar-Whatsapp");
        Intent intent = new Intent(getActivity(), SpecialCleanActivity.class);
        intent.putExtra("packageName", "com.whatsapp");
        startActivity(intent);
    }

    /**
     * Entry point for taps from AdvanceAdapter. The view's tag must hold the row's dataList index
     * as an Integer; a null or other tag throws on the cast. Section 0 is a shortcut row where
     * item is the column, section 2 is an extra entry row, and any other section is ignored.
     */
    @Override
            public void advanceClick(View v, int section, int item) {
        int index = -1;
        switch(section) {
            case 0:
                index= (int) v.getTag();
                List<AdModel.StartModel> startModels = dataList.get(index).getStartModels();
                // A column index at or beyond the row's size is ignored.
                if (startModels.size() > item) {
                AdModel.StartModel startModel = startModels.get(item);
                String type = startModel.getsType();
                if(!TextUtils.isEmpty(type)) {
                    // item is reused as an action code taken from sType rather than the column, so
                    // a shortcut keeps its action wherever buildStartModels placed it, for example
                    // network analysis in either row. An unknown type becomes -1 and matches no
                    // case below.
                    switch (type) {
                        case "app_lock_activity":
                            item = 0;
                            break;
                        case "notification_activity":
                            item = 1;
                            break;
                        case "network_analysis":
                            item = 2;
                            break;
                        case "cpu_cool_activity":
                            item = 3;
                            break;
                        case "app_manager_activity":
                            item = 4;
                            break;
                        case "power_boost_activity":
                            item = 5;
                            break;
                        case gameBoostActivityKey:
                            item = 6;
                            break;
                        case antivirusActivityKey:
                            item = 7;
                            break;
                        default:
                            item = -1;
                            break;
                    }
                    // Each case runs its action first, which lets the log calls inside onApplock
                    // and onMutedNotification record the flags before they change. It then clears
                    // the start animation and restores the saved colour, or if no animation was
                    // pending clears the hot badge, and redraws the row.
                    switch (item) {
                        case 0:
                            onApplock();
                            if(startModel.isNeedStart()) {
                                startModel.setNeedStart(false);
                                if(startModel.isChargeColor()) {
                                    startModel.setStartColor(startModel.getDefaultColor());
                                    startModel.setChargeColor(false);
                                }
                                adapter.notifyItemChanged(index);
                            } else if(startModel.isNeedShow()){
                                startModel.setNeedShow(false);
                                adapter.notifyItemChanged(index);
                            }
                            break;
                        case 1:
                            onMutedNotification();
                            if(startModel.isNeedStart()) {
                                startModel.setNeedStart(false);
                                adapter.notifyItemChanged(index);
                                if(startModel.isChargeColor()) {
                                    startModel.setStartColor(startModel.getDefaultColor());
                                    startModel.setChargeColor(false);
                                }
                            } else if(startModel.isNeedShow()){
                                // Only the notification shortcut also hides the host's dot here,
                                // matching doAnimator and refreshNotificationDot.
                                startModel.setNeedShow(false);
                                MainActivity activity = (MainActivity) getActivity();
                                activity.hideAdvancedDot();
                                adapter.notifyItemChanged(index);
                            }
                            break;
                        case 2:
                            onNetworkSpeed();
                            if(startModel.isNeedStart()) {
                                startModel.setNeedStart(false);
                                adapter.notifyItemChanged(index);
                                if(startModel.isChargeColor()) {
                                    startModel.setStartColor(startModel.getDefaultColor());
                                    startModel.setChargeColor(false);
                                }
                            }  else if(startModel.isNeedShow()){
                                startModel.setNeedShow(false);
                                adapter.notifyItemChanged(index);
                            }
                            break;
                        case 3:
                            onClickCPU();
                            if(startModel.isNeedStart()) {
                                startModel.setNeedStart(false);
                                adapter.notifyItemChanged(index);
                                if(startModel.isChargeColor()) {
                                    startModel.setStartColor(startModel.getDefaultColor());
                                    startModel.setChargeColor(false);
                                }
                            } else if(startModel.isNeedShow()){
                                startModel.setNeedShow(false);
                                adapter.notifyItemChanged(index);
                            }
                            break;
                        case 4:
                            onAppManager();
                            if(startModel.isNeedStart()) {
                                startModel.setNeedStart(false);
                                adapter.notifyItemChanged(index);
                                if(startModel.isChargeColor()) {
                                    startModel.setStartColor(startModel.getDefaultColor());
                                    startModel.setChargeColor(false);
                                }
                            } else if(startModel.isNeedShow()){
                                startModel.setNeedShow(false);
                                adapter.notifyItemChanged(index);
                            }
                            break;
                        case 5:
                            onPowerBoost();
                            if(startModel.isNeedStart()) {
                                startModel.setNeedStart(false);
                                adapter.notifyItemChanged(index);
                                if(startModel.isChargeColor()) {
                                    startModel.setStartColor(startModel.getDefaultColor());
                                    startModel.setChargeColor(false);
                                }
                            } else if(startModel.isNeedShow()){
                                startModel.setNeedShow(false);
                                adapter.notifyItemChanged(index);
                            }
                            break;
                        case 6:
                            onGameBoostClick();
                            if(startModel.isNeedStart()) {
                                startModel.setNeedStart(false);
                                adapter.notifyItemChanged(index);
                                if(startModel.isChargeColor()) {
                                    startModel.setStartColor(startModel.getDefaultColor());
                                    startModel.setChargeColor(false);
                                }
                            } else if(startModel.isNeedShow()){
                                startModel.setNeedShow(false);
                                adapter.notifyItemChanged(index);
                            }
                            break;
                        case 7:
                            onAntivirusClick();
                            if(startModel.isNeedStart()) {
                                startModel.setNeedStart(false);
                                adapter.notifyItemChanged(index);
                                if(startModel.isChargeColor()) {
                                    startModel.setStartColor(startModel.getDefaultColor());
                                    startModel.setChargeColor(false);
                                }
                            } else if(startModel.isNeedShow()){
                                startModel.setNeedShow(false);
                                adapter.notifyItemChanged(index);
                            }
                            break;
                    }
                }
                }
            break;
            // Extra entry rows carry the key on the row model itself, not on a start model; keys
            // not listed do nothing.
            case 2:
                index= (int) v.getTag();
                String key= dataList.get(index).getsType();
                if(!TextUtils.isEmpty(key)) {
                    switch (key) {
                        case "app_manager_activity":
                            onAppManager();
                            break;
                        case gameBoostActivityKey:
                            onGameBoostClick();
                            break;
                        case similarActivityKey:
                            onGalleryManager();
                            break;
                        case watchAppActivityKey:
                            onWhatsappCleanClick();
                            break;
                        case downloadManagerActivityKey:
                            onDownloadManager();
                            break;
                        case fileRecycleActivityKey:
                            onRecycleBinClick();
                            break;
                        case systemCacheActivityKey:
                            onCleanSysCache();
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing, not even logging, when PowerBoostActivity reports no support. The cast makes
     * the null argument match the String[] parameter type.
     */
    public void onPowerBoost(){
        if(PowerBoostActivity.isSupport()) {
            FlurryEventLogger.logEvent("Sidebar-PowerBoost");
            PowerBoostActivity.start(getActivity(), (String[]) null);
        }
    }

    public void onGameBoostClick() {
        FlurryEventLogger.logEvent("侧边栏-游戏加速", "Sidebar - Game Boost");
        Intent intent = new Intent(getActivity(), GameBoostActivity.class);
        intent.putExtra("gameboost_manage_mode", true);
        startActivity(intent);
    }

    /**
     * The first visit after the quiet-notification shortcut has been tapped stores
     * is_click_duplicate_photos and the current time in milliseconds under is_click_photos_size.
     * Later visits, and visits before that tap, leave both values untouched. The two values are
     * written by separate edits.
     */
    public void onGalleryManager() {

        if (!app.getGlobalSettingPreference().getBoolean("is_click_duplicate_photos", false) &&
            app.getGlobalSettingPreference().getBoolean("is_click_quiet_notification", false)) {
            app.getGlobalSettingPreference().edit().putBoolean("is_click_duplicate_photos", true).apply();
            app.getGlobalSettingPreference().edit().putLong("is_click_photos_size", System.currentTimeMillis()).apply();
        }

        FlurryEventLogger.logEvent("Sidebar-GalleryManager");
        Intent intent = new Intent(getActivity(), PicSimilarActivity.class);
        startActivity(intent);
    }

    /**
     * Runs the CPM reload timer on the looper of the thread that built it, the main thread via
     * onActivityCreated. It holds the fragment weakly so a pending delayed message does not keep
     * it from being collected, and drops the message when the fragment or its activity is gone.
     * Message 1 is the only code handled.
     */
    static class AdHandler extends Handler{
        private WeakReference<AdvanceToolsFragment> activityRef;
        private AdHandler(AdvanceToolsFragment activity) {
            activityRef = new WeakReference<AdvanceToolsFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AdvanceToolsFragment activity = activityRef.get();
            if(activity == null || activity.getActivity()==null || activity.getActivity().isFinishing()){
                return;
            }

            switch (msg.what) {
                case 1:
                    if(activity.getContext() == null || activity.getActivity().isFinishing()){
                        return;
                    }
                    try {
                        // loadCpmAd queues the following message itself, so each handled message
                        // keeps the cycle going.
                        activity.loadCpmAd();
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    }

    /**
     * Reports which guide the notification shortcut showed when tapped: one label when its start
     * animation is pending, Hot when only the badge is shown, and the default label otherwise, all
     * under a single map key. If several rows hold the entry, the last one decides; with no entry
     * the default is sent.
     */
    private void logQuietNotificationEvent(){
        if(dataList == null)
            return;
        Map<String, String> map = new HashMap<String, String>();
        String str = "无";
        int size = dataList.size();
        for(int i = 0; i < size; i ++){
            AdModel adModel= dataList.get(i);
            if(adModel.getType() == 0){
                List<AdModel.StartModel> startModels = adModel.getStartModels();
                int modelSize = startModels.size();
                for(int j = 0; j < modelSize; j ++){
                    AdModel.StartModel startModel = startModels.get(j);
                    if(startModel.getsType().equals("notification_activity")){
                        if(startModel.isNeedStart())
                            str = "扩散动画";
                        else if(startModel.isNeedShow())
                            str = "Hot";
                        else
                            str = "无";
                        break;
                    }
                }
            }
        }
        map.put("引导效果", str);
        FlurryEventLogger.logEvent("SideBar-QuietNotifications", map);
    }

    /**
     * Same scheme for the app-lock shortcut, with two outcomes only: the animation label when
     * needStart is set, else the default; the badge flag is not checked.
     */
    private void logApplockEvent(){
        if(dataList == null)
            return;
        Map<String, String> map = new HashMap<String, String>();
        String str = "无";
        int size = dataList.size();
        for(int i = 0; i < size; i ++){
            AdModel adModel= dataList.get(i);
            if(adModel.getType() == 0){
                List<AdModel.StartModel> startModels = adModel.getStartModels();
                int modelSize = startModels.size();
                for(int j = 0; j < modelSize; j ++){
                    AdModel.StartModel startModel = startModels.get(j);
                    if(startModel.getsType().equals("app_lock_activity")){
                        if(startModel.isNeedStart())
                            str = "扩散动画";
                        else
                            str = "无";
                        break;
                    }
                }
            }
        }
        map.put("引导效果", str);
        FlurryEventLogger.logEvent("Sidebar-PowerLock", map);
    }
}
