/*
 * Scans the device's WhatsApp media folders, shows one row per kind of file found with its count
 * and size, and lets the user clean junk files in place or open a detail screen for the other
 * kinds, while native ads fill a slot on the same screen. onCreate builds the views, starts the ad
 * chain and starts a PathScanner with the rules from getRulePaths. FileInfoHolder,
 * ScanCompleteEvent and FileTypeGroup events arrive over EventBus, and the handler funnels them so
 * that in this class cleanItems, the list behind CleanListAdapter, only changes on the main
 * thread. A scanning animation runs for at least about 3.7 seconds before the result list replaces
 * it; scanStartTime and scanFinished, guarded by a lock on the activity, coordinate that switch.
 * Ads are tried in the order of a priority list, and each failure moves adIndex to the next
 * source.
 */
package com.sytenia.powerclean2020.savespace.whatsapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.activity.FileRecycleNewActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.savespace.whatsapp.view.ScanningView;
import com.sytenia.powerclean2020.view.MyListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppIconLoader;
import unnamed.AdIdProvider;
import unnamed.AdStatistics;
import unnamed.AdRequestFactory;
import unnamed.AdSourceManager;
import unnamed.DisplayUtils;
import de.greenrobot.event.EventBus;
import unnamed.FileGroupInfo;
import unnamed.FileInfoHolder;
import unnamed.FileItem2;
import unnamed.FileSizeFormatter;
import unnamed.FileType;
import unnamed.FileTypeGroup;
import unnamed.FlurryEventLogger;
import unnamed.PathFilter;
import unnamed.PathScanner;
import unnamed.ScanCompleteEvent;
import unnamed.ScreenUtils;
import unnamed.SelectableItem;
import unnamed.ServerConfig;
import unnamed.StorageInfo;
import unnamed.ThemeUtil;
import unnamed.UserTypeHelper;

public class SpecialCleanActivity extends BaseActivity {


    List<String> searchPaths;
    /**
     * Holds the value of the "from_start" intent extra. The value "desktop" makes onBackPressed
     * open MainActivity instead of using the default back behavior.
     */
    String fromSource;


    /**
     * Frame that holds an AdMob native ad view. It is looked up again each time an AdMob ad is
     * shown, so it stays null until the first AdMob ad arrives.
     */
    FrameLayout admobAdContainer;
    /**
     * AQuery helper bound to this activity in initViews. It draws the header views, the size total
     * and the list thumbnails, so refreshList and bindThumbnail need initViews to have run first.
     */
    private AQuery viewBinder;

    private MyListView junkList;


    /**
     * Animated view shown inside scanLayout until message 1 stops it and swaps in contentLayout.
     */
    private ScanningView scanView;

    private RelativeLayout scanLayout;

    private LinearLayout contentLayout;
    /**
     * Wall-clock time at which the scan animation started. A value of 0 means the animation has
     * not started yet, which tells onEventAsync(ScanCompleteEvent) to leave the switch to the
     * startup runnable.
     */
    private long scanStartTime = 0;
    /**
     * Set when the scan completes before the animation has started, so that the startup runnable
     * schedules the switch to results itself. It is read and written only under the activity's
     * lock.
     */
    private boolean scanFinished = false;

    StorageInfo scanner = null;

    /**
     * Holds one entry per file group delivered by the scan, in arrival order. CleanListAdapter
     * keeps this same list, so changing it here and then calling notifyDataSetChanged is how the
     * visible list updates.
     */
    private ArrayList<SelectableItem<FileGroupInfo>> cleanItems = new ArrayList<>();

    private CleanListAdapter adapter;

    /**
     * Main-thread message queue for the screen: what 0 adds a scanned group, 1 ends the scan
     * phase, 2 refreshes the list and total, and 3 starts the scan animation. Background code
     * posts here so that cleanItems and the views are only touched on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages such as the delayed what 1 can still be delivered after finish(); they are
            // dropped here so no view work runs on a closing screen.
            if (isFinishing()) return;
            switch (msg.what) {
                case 0:
                    FileGroupInfo info = (FileGroupInfo) msg.obj;
                    SelectableItem<FileGroupInfo> item = new SelectableItem<>();
                    item.setContent(info);
                    cleanItems.add(item);
                    // The adapter is null until initViews has run, so a group added before then is
                    // kept in the list and shown once the adapter binds to it.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Ends the scan phase. The total is refreshed and the animation stopped; any error
                // from stopping it is ignored so the layouts still switch, and the result list
                // then replaces the scanning layout.
                case 1: {
                    if (!isFinishing()) {
                        refreshList();
                    }
                    try {
                        scanView.stopScan();
                    } catch (Exception e) {

                    }
                    scanLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;
                // Sent by DeleteJunkThread after a cleaning, so the junk row shows its cleaned
                // state and the header total drops.
                case 2:
                    refreshList();
                    break;

                // Sent from the startup runnable in initViews, so the animation always starts on
                // the main thread.
                case 3: {
                    scanView.startScan();
                }
                break;
            }
        }
    };

    /**
     * User category from UserTypeHelper. It is passed to AdIdProvider so each ad request picks an
     * id for that category, and loadAdConfig sets it before any ad load.
     */
    private String userType;

    /**
     * Sums totalSize over all groups; an empty list gives 0. Example: groups of 3,000,000 and
     * 500,000 bytes give 3,500,000.
     */
    private long computeTotalSize(ArrayList<SelectableItem<FileGroupInfo>> items) {
        long s = 0L;
        for (SelectableItem<FileGroupInfo> fileItemGroup : items) {
            FileGroupInfo fileGroupInfo = fileItemGroup.getContent();
            s = s + fileGroupInfo.totalSize;
        }
        return s;
    }

    /**
     * Redraws the rows and writes the summed size of all groups to the header, with the number and
     * the unit set as two separate texts.
     */
    private void refreshList() {
        if (adapter != null) adapter.notifyDataSetChanged();
        long totalJunkSize = computeTotalSize(cleanItems);
        viewBinder.id(R.id.junk_size_text).text(FileSizeFormatter.formatSize(totalJunkSize));
        viewBinder.id(R.id.unit).text(FileSizeFormatter.getUnitString(totalJunkSize));
    }

    /**
     * facebookAdContainer is the slot in the layout, and facebookAdView is a freshly inflated ad
     * layout that inflateAd places into it.
     */
    private LinearLayout facebookAdContainer;
    private LinearLayout facebookAdView;
    private NativeAd facebookNativeAd;
    /**
     * Created for the first Facebook ad shown and then kept; inflateAd only builds one while this
     * is null.
     */
    private AdChoicesView adChoicesView;

    /**
     * Ad source names in the order they are tried. adIndex points at the source being tried and
     * moves forward on each failure.
     */
    private List<String> adPriorityList;
    private int adIndex;

    /**
     * Tries the ad source at index. A known source only requests an ad when its refresh interval
     * from ServerConfig has passed since that source's last request; if not, nothing loads and the
     * chain stops there until restartAdChain runs again. Unknown names are skipped by moving to
     * the next index, "none" hides both slots, and an index past the end ends the chain. Example:
     * with the list [facebook, admob], a Facebook error calls this with 1, and an AdMob failure
     * then calls it with 2, which returns.
     */
    private void loadAdSource(int index) {
        try {
            // The try also covers a null list, which returns without loading anything.
            if (index >= adPriorityList.size()) return;
        } catch (Exception e) {
            return;
        }
        // Falls back to "facebook" if the element cannot be read.
        String source = "facebook";
        try {
            source = adPriorityList.get(index);
        } catch (Exception e) {

        }
        try {
            if ("admob_ecpm_floor".equalsIgnoreCase(source)) {
                // Type 1 selects the eCPM-floor ad unit in loadAdmobAd. It uses the "admob"
                // refresh interval but keeps its own timestamp.
                if (System.currentTimeMillis() - admobEcpmLastTime > ServerConfig.getInstance().getRefreshInterval("admob", "WHATSAPP_CLEAN")) {
                    loadAdmobAd(1);
                    admobEcpmLastTime = System.currentTimeMillis();
                }

            } else if ("facebook".equalsIgnoreCase(source)) {
                if (System.currentTimeMillis() - facebookLastTime > ServerConfig.getInstance().getRefreshInterval("facebook", "WHATSAPP_CLEAN")) {
                    // The container and a fresh ad layout must exist before the request, because
                    // onAdLoaded only shows an ad when facebookAdContainer is non-null.
                    inflateFacebookContainer();
                    loadFacebookAd();
                    facebookLastTime = System.currentTimeMillis();
                }

            } else if ("admob".equalsIgnoreCase(source)) {
                if (System.currentTimeMillis() - admobLastTime > ServerConfig.getInstance().getRefreshInterval("admob", "WHATSAPP_CLEAN")) {
                    loadAdmobAd(0);
                    admobLastTime = System.currentTimeMillis();
                }

            } else if ("adx".equalsIgnoreCase(source)) {
                // Type 2 selects the ADX unit. It also uses the "admob" refresh interval, with its
                // own timestamp adxLastTime.
                if (System.currentTimeMillis() - adxLastTime > ServerConfig.getInstance().getRefreshInterval("admob", "WHATSAPP_CLEAN")) {
                    loadAdmobAd(2);
                    adxLastTime = System.currentTimeMillis();
                }

            } else if ("none".equalsIgnoreCase(source)) {
                hideAdViews();
            } else {
                adIndex++;
                loadAdSource(adIndex);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Puts an AdMob app-install ad into the AdMob frame, replacing any earlier ad view there. With
     * source 1 the AdMob ad is always shown and the Facebook slot hidden. For other sources the
     * AdMob frame stays hidden while a Facebook ad is visible, so the two slots do not show at
     * once.
     */
    private void showInstallAd(NativeAppInstallAd install, int source) {
        this.admobAdContainer = (FrameLayout) findViewById(R.id.layout_native_admob);
        NativeAppInstallAdView inflate = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.layout_admob_native_whatsapp_install, null);
        bindInstallAdView(install, inflate);
        admobAdContainer.removeAllViews();
        admobAdContainer.addView(inflate);
        if (source == 1) {
            admobAdContainer.setVisibility(View.VISIBLE);
            if (this.facebookAdContainer != null) {
                facebookAdContainer.setVisibility(View.GONE);
            }
        } else if (facebookAdContainer != null && facebookAdContainer.getVisibility() == View.VISIBLE) {
            admobAdContainer.setVisibility(View.GONE);
        } else {
            admobAdContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers each asset view with the ad view and fills the headline, body, icon and first
     * image, then calls setNativeAd last, after all asset views are assigned.
     */
    private void bindInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView inflate) {
        inflate.setHeadlineView(inflate.findViewById(R.id.nativeAdTitle));
        inflate.setIconView(inflate.findViewById(R.id.nativeAdIcon));
        inflate.setBodyView(inflate.findViewById(R.id.nativeAdBody));
        inflate.setImageView(inflate.findViewById(R.id.appinstall_image));
        ((TextView) inflate.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) inflate.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((ImageView) inflate.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Ads without images leave the image view with its layout default.
        if (images.size() > 0) {
            ((ImageView) inflate.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        inflate.setNativeAd(nativeAppInstallAd);
    }


    /**
     * Shows an AdMob content ad, with the same slot rules as showInstallAd: source 1 forces the
     * AdMob frame visible, and otherwise a visible Facebook ad keeps it hidden.
     */
    private void showContentAd(NativeContentAd nativeContentAd, int source) {
        this.admobAdContainer = (FrameLayout) findViewById(R.id.layout_native_admob);
        NativeContentAdView inflate = (NativeContentAdView) getLayoutInflater().inflate(R.layout.layout_admob_native_whatsapp_content, null);
        bindContentAdView(nativeContentAd, inflate);
        admobAdContainer.removeAllViews();
        admobAdContainer.addView(inflate);
        if (source == 1) {
            admobAdContainer.setVisibility(View.VISIBLE);
            if (facebookAdContainer != null) {
                facebookAdContainer.setVisibility(View.GONE);
            }
        } else if (facebookAdContainer != null && facebookAdContainer.getVisibility() == View.VISIBLE) {
            admobAdContainer.setVisibility(View.GONE);
        } else {
            admobAdContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the asset views, renders headline and body through Html.fromHtml and shows the
     * first image when there is one. It also themes a font icon in img_ad; a failure while
     * building that icon is ignored, so the ad still reaches setNativeAd.
     */
    private void bindContentAdView(NativeContentAd nativeContentAd, NativeContentAdView inflate) {
        inflate.setHeadlineView(inflate.findViewById(R.id.nativeAdTitle));
        inflate.setImageView(inflate.findViewById(R.id.adcontent_image));
        inflate.setBodyView(inflate.findViewById(R.id.nativeAdBody));
        inflate.setLogoView(inflate.findViewById(R.id.nativeAdIcon));
        ((TextView) inflate.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) inflate.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) inflate.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        try {
            FontIconDrawable inflate1 = FontIconDrawable.inflate(getApplicationContext(), R.xml.font_icon80);
            inflate1.setTextColor(ThemeUtil.getThemColor());
            ((ImageView) inflate.findViewById(R.id.img_ad)).setImageDrawable(inflate1);
        } catch (Exception ignored) {
        }
        inflate.setNativeAd(nativeContentAd);
    }

    /**
     * Per-source times of the last ad request, compared with the ServerConfig refresh interval in
     * loadAdSource. Starting at 0 lets the first request of each source pass any interval shorter
     * than the current epoch time.
     */
    private long admobLastTime = 0;

    private long admobEcpmLastTime = 0;
    private long facebookLastTime = 0;
    private long adxLastTime = 0;

    /**
     * Reads this screen's ad priority list from AdSourceManager. If that throws or yields no
     * entries, the list defaults to Facebook first and then AdMob. It also reads the user type
     * used for ad ids, so it must run before restartAdChain.
     */
    private void loadAdConfig() {
        try {
            adPriorityList = AdSourceManager.initInstance(getApplicationContext(), (ApplicationEx) getApplication()).getPriorityList(getApplicationContext(), "WHATSAPP_CLEAN");
        } catch (Exception e) {

        }
        if (adPriorityList == null || adPriorityList.size() == 0) {
            adPriorityList = new ArrayList<>();
            adPriorityList.add("facebook");
            adPriorityList.add("admob");
        }
        userType = UserTypeHelper.getCurrentUserType();
    }

    /**
     * Requests one AdMob native ad. Type 0 uses the standard unit, 1 the eCPM-floor unit and 2 the
     * ADX unit, and the same value is passed to showInstallAd or showContentAd to decide which
     * slot wins. Both install and content formats are accepted, and a load failure advances the
     * chain to the next source.
     */
    private void loadAdmobAd(final int type) {
        // The standard unit id is fetched first and replaced only for types 1 and 2.
        String admob_id = AdIdProvider.getADID(getApplicationContext(),"YOUR_ADMOB_AD_UNIT_ID", "WHATSAPP_CLEAN", "admob", userType);
        if (type == 1){
            admob_id = AdIdProvider.getADID(getApplicationContext(),"YOUR_ADMOB_ECPM_FLOOR_AD_UNIT_ID", "WHATSAPP_CLEAN", "admob_ecpm_floor", userType);
        }else if (type == 2){
            admob_id = AdIdProvider.getADID(getApplicationContext(),"YOUR_ADX_AD_UNIT_ID", "WHATSAPP_CLEAN", "adx", userType);
        }
        AdLoader.Builder builder = new AdLoader.Builder(this,admob_id);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener(){
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd install) {
                // Each ad that arrives is counted as shown before it is displayed; a null ad is
                // ignored.
                if (install != null) {
                    AdStatistics.getInstance().collectionAdShow();
                    showInstallAd(install, type);
                }

            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener(){
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                if (contentAd != null) {
                    AdStatistics.getInstance().collectionAdShow();
                    showContentAd(contentAd, type);
                }
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Once the activity is finishing, no further sources are tried.
                if (!isFinishing()){
                    adIndex++;
                    loadAdSource(adIndex);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening the ad is counted as a click.
                AdStatistics.getInstance().collectionAdClick();
            }
        }).build();
        adLoader.loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }


    /**
     * Starts the ad chain from the first source. It needs adPriorityList from loadAdConfig,
     * otherwise loadAdSource returns at once.
     */
    private void restartAdChain() {
        adIndex = 0;
        loadAdSource(adIndex);
    }

    /**
     * Looks up the Facebook slot and inflates a new, unattached ad layout for the next Facebook
     * ad. On an error the earlier references stay as they were.
     */
    private void inflateFacebookContainer() {
        try {
            facebookAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            facebookAdView = (LinearLayout) inflater.inflate(R.layout.facebook_whatsapp_native, null);

        } catch (Exception e) {
        }
    }

    /**
     * Starts an asynchronous Facebook native ad load with the placement id for this screen and
     * user type. MediaCacheFlag.ALL asks the SDK to cache all media before it reports the load,
     * and the result goes to FacebookAdListener.
     */
    private void loadFacebookAd() {
        try {
            String id = AdIdProvider.getADID(getApplicationContext(),"YOUR_FACEBOOK_PLACEMENT_ID", "WHATSAPP_CLEAN", "facebook", userType);
            facebookNativeAd = new NativeAd(this, id);
            facebookNativeAd.setAdListener(new FacebookAdListener());
            facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }
    }

    /**
     * Used for the "none" source. The null checks are needed because each container field is only
     * set once an ad of that kind has been requested or shown.
     */
    private void hideAdViews() {
        if (facebookAdContainer != null) {
            facebookAdContainer.setVisibility(View.GONE);
        }
        if (admobAdContainer != null) {
            admobAdContainer.setVisibility(View.GONE);
        }
    }




    /**
     * Sets up the layout: the result list starts invisible behind the scanning layout, and the
     * adapter is bound to the shared cleanItems list. It also wires the back icon, the title that
     * opens FileRecycleNewActivity and the title text. viewBinder is created here, so nothing may
     * call refreshList before this runs.
     */
    private void initViews() {
        setContentView(R.layout.activity_special_clean);

        scanView = (ScanningView) findViewById(R.id.scanview);
        scanLayout = (RelativeLayout) findViewById(R.id.scan);
        contentLayout = (LinearLayout) findViewById(R.id.content);

        contentLayout.setVisibility(View.INVISIBLE);

        junkList = (MyListView) findViewById(R.id.junk_list);
        adapter = new CleanListAdapter(this, cleanItems);
        junkList.setAdapter(adapter);
        junkList.setFocusable(false);
        // Posting with a 0 delay runs the block on the main thread after onCreate has returned, so
        // the animation starts on a laid-out screen.
        scanView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This lock is shared with onEventAsync(ScanCompleteEvent). For a single
                // completion event, either that method sees scanStartTime set and schedules the
                // switch, or it sets scanFinished and this block schedules it with the full 3700
                // ms, so the switch is scheduled once.
                synchronized (SpecialCleanActivity.this) {
                scanStartTime = System.currentTimeMillis();
                handler.sendEmptyMessage(3);
                if (scanFinished) {
                    handler.sendEmptyMessageDelayed(1, 3700);
                }
                }
            }
        }, 0);

        viewBinder = new AQuery(this);
        viewBinder.id(R.id.font_icon_back)
                .image(FontIconDrawable.inflate(this, R.xml.font_icon40))
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        viewBinder
                .id(R.id.img_title)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SpecialCleanActivity.this,
                                FileRecycleNewActivity.class);
                        startActivity(intent);
                    }
                });

        viewBinder.id(R.id.img_title_icon).image(
                FontIconDrawable.inflate(this, R.xml.font_icon29));
        viewBinder.id(R.id.tv_title_back).text(
                getResources().getString(R.string.clean_whatsapp));


    }

    /**
     * Builds the scan rules, one PathFilter per file type, each listing paths under the WhatsApp
     * directory. Images, video, voice notes, audio and documents get one folder each. CACHE groups
     * four paths into the junk row, which is the only row CleanListAdapter cleans in place instead
     * of opening a detail screen.
     */
    public ArrayList<PathFilter> getRulePaths() {
        ArrayList<PathFilter> paths = new ArrayList<>();
        PathFilter path1 = new PathFilter();
        path1.setPaths(new ArrayList<String>());
        path1.getPaths().add("/WhatsApp/Media/WhatsApp Images");
        path1.setPathType(FileType.IMAGE);
        paths.add(path1);

        PathFilter path2 = new PathFilter();
        path2.setPaths(new ArrayList<String>());
        path2.getPaths().add("/WhatsApp/Media/WhatsApp Video");
        path2.setPathType(FileType.VIDEO);
        paths.add(path2);

        PathFilter path3 = new PathFilter();
        path3.setPaths(new ArrayList<String>());
        path3.getPaths().add("/WhatsApp/Media/WhatsApp Voice Notes");
        path3.setPathType(FileType.VOICE);
        paths.add(path3);

        PathFilter path4 = new PathFilter();
        path4.setPaths(new ArrayList<String>());
        path4.getPaths().add("/WhatsApp/Media/WhatsApp Audio");
        path4.setPathType(FileType.AUDIO);
        paths.add(path4);

        PathFilter path5 = new PathFilter();
        path5.setPaths(new ArrayList<String>());
        path5.getPaths().add("/WhatsApp/Media/WhatsApp Documents");
        path5.setPathType(FileType.DOCUMENT);
        paths.add(path5);

        // The CACHE rule mixes three folders with one backup file path; all of them feed the
        // single junk group.
        PathFilter path6 = new PathFilter();
        path6.setPaths(new ArrayList<String>());
        path6.getPaths().add("/WhatsApp/.trash");
        path6.getPaths().add("/WhatsApp/.Shared");
        path6.getPaths().add("/WhatsApp/Media/wallpaper");
        path6.getPaths().add("/WhatsApp/Backups/wallpaper.bkup");

        path6.setPathType(FileType.CACHE);
        paths.add(path6);


        return paths;
    }


    /**
     * Fills a Facebook native ad layout with the ad's call to action, title, body, icon and media,
     * registers it for clicks and places it in the Facebook slot. The slot's previous content is
     * removed, so it always holds only the newest ad view.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        FrameLayout layout_image = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.nativeAdCallToAction);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Size the media view from the cover image's aspect ratio, capped at a third of the screen height.
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int width = adCoverImage.getWidth();
        int height = adCoverImage.getHeight();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The media width is the screen width minus 76 dp.
        int w = dm.widthPixels - DisplayUtils.dpToPx(this, 76);
        int h = dm.heightPixels;
        // Example: on a 1080×1920 px screen where 76 dp is 228 px, w is 852. A 1200×628 cover
        // gives 852/1200×628 ≈ 445 px, under the cap of 1920/3 = 640, so the media is 852×445. h/3
        // uses integer division.
        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(w, (int) Math.min((double) w / width * height, (h / 3))));

        nativeAdMedia.setNativeAd(nativeAd);

        // Register either the whole ad view or only its title, CTA, body, icon and image for clicks.
        if (ServerConfig.getInstance().bannerAdClick.get()) {
            nativeAd.registerViewForInteraction(adView);
        } else {
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdIcon);
            clickableViews.add(layout_image);
            nativeAd.registerViewForInteraction(adView, clickableViews);
        }

        // The AdChoices view is created once and placed in a 16×16 dp box at the top right of the
        // image frame; later calls leave it where it is.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ScreenUtils.dpToPx(16, getResources()),
                    ScreenUtils.dpToPx(16, getResources()));
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            layout_image.addView(adChoicesView, lp);
        }
        facebookAdContainer.removeAllViews();
        facebookAdContainer.addView(adView);
    }

    /**
     * When the screen was opened with from_start "desktop", back opens MainActivity with CLEAR_TOP
     * and finishes this screen, so any activities above an existing MainActivity are closed.
     * Otherwise back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (fromSource != null && fromSource.equals("desktop")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else super.onBackPressed();
    }

    /**
     * Adapter over the shared cleanItems list, one row per file group. Rows are recycled, so each
     * type branch of getView sets the visibility of the views it uses and sets or clears the row's
     * click listener itself. Without this, a reused row could keep another type's images, button
     * or click action.
     */
    class CleanListAdapter extends BaseAdapter {
        ArrayList<SelectableItem<FileGroupInfo>> items;
        Context context;

        public CleanListAdapter(Context ctx, ArrayList<SelectableItem<FileGroupInfo>> fileInfoHolder) {
            items = fileInfoHolder;
            context = ctx;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SelectableItem<FileGroupInfo> item = getItem(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_special_clean_list, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.item_name_grid);
                viewHolder.size = (TextView) convertView.findViewById(R.id.item_size_grid);
                viewHolder.describe = (TextView) convertView.findViewById(R.id.item_describe_grid);
                viewHolder.count = (TextView) convertView.findViewById(R.id.item_number_grid);
                viewHolder.cleanButton = (TextView) convertView.findViewById(R.id.cache_clean);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                viewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
                viewHolder.image1 = (ImageView) convertView.findViewById(R.id.image_1);
                viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image_2);
                viewHolder.image3 = (ImageView) convertView.findViewById(R.id.image_3);
                viewHolder.play1 = (ImageView) convertView.findViewById(R.id.play1);
                viewHolder.play2 = (ImageView) convertView.findViewById(R.id.play2);
                viewHolder.play3 = (ImageView) convertView.findViewById(R.id.play3);
                viewHolder.more1 = (ImageView) convertView.findViewById(R.id.more1);
                viewHolder.completeIcon = (ImageView) convertView.findViewById(R.id.complete);
                viewHolder.more2 = (ImageView) convertView.findViewById(R.id.more2);
                viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.cache_progress);
                viewHolder.marginBottom = convertView.findViewById(R.id.margin_bottom);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            // The size shown is totalSize, which drops to 0 once a group has been cleaned.
            viewHolder.size.setText(FileSizeFormatter.valueToDiskSize(item.getContent().totalSize));

            switch (item.getContent().type) {
                case DOCUMENT: {
                    viewHolder.icon.setImageDrawable(FontIconDrawable.inflate(
                            context, R.xml.font_icon24));
                    viewHolder.title.setText(context.getResources().getString(R.string.documents_type));
                    viewHolder.imageLayout.setVisibility(View.GONE);
                    viewHolder.cleanButton.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.completeIcon.setVisibility(View.GONE);
                    viewHolder.marginBottom.setVisibility(View.GONE);
                    // The count text is HTML, so it goes through Html.fromHtml.
                    if (item.getContent().files.size() > 0) {
                        viewHolder.count.setText(Html.fromHtml(context.getResources().getString(R.string.file_quantity_document, item.getContent().files.size())));
                        viewHolder.describe.setText(context.getResources().getString(R.string.file_describe_document));
                        viewHolder.describe.setVisibility(View.VISIBLE);
                        viewHolder.count.setTextColor(getResources().getColor(R.color.text_disable_color));
                        viewHolder.more1.setVisibility(View.VISIBLE);
                        // The file list goes to the detail screen through ApplicationEx rather
                        // than the intent. selectedSize is set to the full totalSize first, so if
                        // the group later becomes empty and expanded, its cleaned line shows that
                        // size. The number passed to FlurryEventLogger identifies the row: 0 junk,
                        // 1 images, 2 video, 3 voice, 4 audio, 5 documents.
                        convertView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SpecialCleanSentActivity.class);
                                intent.putExtra("title", R.string.documents_type);
                                ApplicationEx.getInstance().setSpecialCleanData(item.getContent().files);
                                item.getContent().selectedSize = item.getContent().totalSize;
                                SpecialCleanActivity.this.startActivity(intent);
                                FlurryEventLogger.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 5);
                            }
                        });

                    } else {
                        // expanded is set once a group has been emptied by cleaning, in
                        // onEventMainThread or DeleteJunkThread. It tells a cleaned group apart
                        // from one where nothing was found.
                        if (item.getContent().expanded) {
                            viewHolder.completeIcon.setVisibility(View.VISIBLE);
                            viewHolder.count.setText(getResources().getString(R.string.cleaned) + " " + FileSizeFormatter.valueToDiskSize(item.getContent().selectedSize));
                        } else {
                            viewHolder.count.setText(getResources().getString(R.string.documents_message_not_found));
                        }
                        viewHolder.describe.setVisibility(View.GONE);
                        viewHolder.count.setTextColor(getResources().getColor(R.color.text_light_color));
                        viewHolder.more1.setVisibility(View.GONE);
                        convertView.setOnClickListener(null);
                    }
                }
                break;

                case VOICE: {
                    viewHolder.icon.setImageDrawable(FontIconDrawable.inflate(
                            context, R.xml.font_icon78));
                    viewHolder.title.setText(context.getResources().getString(R.string.voice_message));
                    viewHolder.imageLayout.setVisibility(View.GONE);
                    viewHolder.cleanButton.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.completeIcon.setVisibility(View.GONE);
                    viewHolder.marginBottom.setVisibility(View.GONE);
                    if (item.getContent().files.size() > 0) {
                        viewHolder.count.setText(Html.fromHtml(context.getResources().getString(R.string.file_quantity_voice, item.getContent().files.size())));
                        viewHolder.describe.setText(context.getResources().getString(R.string.file_describe_voice));
                        viewHolder.describe.setVisibility(View.VISIBLE);
                        viewHolder.count.setTextColor(getResources().getColor(R.color.text_disable_color));
                        viewHolder.more1.setVisibility(View.VISIBLE);
                        convertView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Voice and audio rows open a list screen, image and video rows a
                                // grid screen, and document rows a separate screen.
                                Intent intent = new Intent(context, SpecialCleanListViewActivity.class);
                                intent.putExtra("title", R.string.voice_message);
                                ApplicationEx.getInstance().setSpecialCleanData(item.getContent().files);
                                item.getContent().selectedSize = item.getContent().totalSize;
                                SpecialCleanActivity.this.startActivity(intent);
                                FlurryEventLogger.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 3);
                            }
                        });

                    } else {
                        if (item.getContent().expanded) {
                            viewHolder.completeIcon.setVisibility(View.VISIBLE);
                            viewHolder.count.setText(getResources().getString(R.string.cleaned) + " " + FileSizeFormatter.valueToDiskSize(item.getContent().selectedSize));
                        } else {
                            viewHolder.count.setText(getResources().getString(R.string.voice_message_not_found));
                        }
                        viewHolder.describe.setVisibility(View.GONE);
                        viewHolder.count.setTextColor(getResources().getColor(R.color.text_light_color));
                        viewHolder.more1.setVisibility(View.GONE);
                        convertView.setOnClickListener(null);
                    }
                }
                break;
                case AUDIO: {
                    viewHolder.icon.setImageDrawable(FontIconDrawable.inflate(
                            context, R.xml.font_icon79));
                    viewHolder.title.setText(context.getResources().getString(R.string.audio_message));
                    viewHolder.imageLayout.setVisibility(View.GONE);
                    viewHolder.cleanButton.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.completeIcon.setVisibility(View.GONE);
                    viewHolder.marginBottom.setVisibility(View.GONE);
                    if (item.getContent().files.size() > 0) {
                        viewHolder.count.setText(Html.fromHtml(context.getResources().getString(R.string.file_quantity_audio, item.getContent().files.size())));
                        viewHolder.describe.setText(context.getResources().getString(R.string.file_describe_audio));
                        viewHolder.describe.setVisibility(View.VISIBLE);
                        viewHolder.count.setTextColor(getResources().getColor(R.color.text_disable_color));
                        viewHolder.more1.setVisibility(View.VISIBLE);
                        convertView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SpecialCleanListViewActivity.class);
                                intent.putExtra("title", R.string.audio_message);
                                item.getContent().selectedSize = item.getContent().totalSize;
                                ApplicationEx.getInstance().setSpecialCleanData(item.getContent().files);
                                SpecialCleanActivity.this.startActivity(intent);
                                FlurryEventLogger.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 4);
                            }
                        });

                    } else {
                        if (item.getContent().expanded) {
                            viewHolder.completeIcon.setVisibility(View.VISIBLE);
                            viewHolder.count.setText(getResources().getString(R.string.cleaned) + " " + FileSizeFormatter.valueToDiskSize(item.getContent().selectedSize));
                        } else {
                            viewHolder.count.setText(getResources().getString(R.string.audio_message_not_found));
                        }
                        viewHolder.describe.setVisibility(View.GONE);
                        viewHolder.count.setTextColor(getResources().getColor(R.color.text_light_color));
                        viewHolder.more1.setVisibility(View.GONE);
                        convertView.setOnClickListener(null);
                    }
                }
                break;

                case VIDEO: {

                    viewHolder.icon.setImageDrawable(FontIconDrawable.inflate(
                            context, R.xml.font_icon77));
                    viewHolder.title.setText(context.getResources().getString(R.string.video_message));
                    viewHolder.describe.setVisibility(View.GONE);
                    viewHolder.count.setTextColor(getResources().getColor(R.color.text_light_color));
                    viewHolder.more1.setVisibility(View.GONE);
                    viewHolder.cleanButton.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.completeIcon.setVisibility(View.GONE);
                    viewHolder.marginBottom.setVisibility(View.GONE);
                    // Up to three thumbnails are shown, each with a play overlay. With 2 files,
                    // image1 and image2 get frames while image3 and play3 are made INVISIBLE, so
                    // they keep their space in the row. Any thumbnail error is printed, and the
                    // rest of the row is still drawn.
                    if (item.getContent().files.size() > 0) {
                        viewHolder.count.setText(Html.fromHtml(context.getResources().getString(R.string.file_quantity_video, item.getContent().files.size())));
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);
                        viewHolder.count.setTextColor(getResources().getColor(R.color.text_disable_color));
                        try {
                            loadVideoFrame(viewHolder.image1, item.getContent().files.get(0));
                            viewHolder.play1.setVisibility(View.VISIBLE);
                            if (item.getContent().files.size() > 2) {
                                viewHolder.image2.setVisibility(View.VISIBLE);
                                viewHolder.image3.setVisibility(View.VISIBLE);
                                viewHolder.play2.setVisibility(View.VISIBLE);
                                viewHolder.play3.setVisibility(View.VISIBLE);
                                loadVideoFrame(viewHolder.image2, item.getContent().files.get(1));
                                loadVideoFrame(viewHolder.image3, item.getContent().files.get(2));
                            } else if (item.getContent().files.size() > 1) {
                                viewHolder.image2.setVisibility(View.VISIBLE);
                                viewHolder.play2.setVisibility(View.VISIBLE);
                                loadVideoFrame(viewHolder.image2, item.getContent().files.get(1));
                                viewHolder.image3.setVisibility(View.INVISIBLE);
                                viewHolder.play3.setVisibility(View.INVISIBLE);
                            } else {
                                viewHolder.image2.setVisibility(View.INVISIBLE);
                                viewHolder.image3.setVisibility(View.INVISIBLE);
                                viewHolder.play2.setVisibility(View.INVISIBLE);
                                viewHolder.play3.setVisibility(View.INVISIBLE);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        convertView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SpecialCleanGridViewActivity.class);
                                intent.putExtra("title", R.string.video_message);
                                ApplicationEx.getInstance().setSpecialCleanData(item.getContent().files);
                                item.getContent().selectedSize = item.getContent().totalSize;
                                SpecialCleanActivity.this.startActivity(intent);
                                FlurryEventLogger.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 2);
                            }
                        });

                    } else {
                        if (item.getContent().expanded) {
                            viewHolder.completeIcon.setVisibility(View.VISIBLE);
                            viewHolder.count.setText(getResources().getString(R.string.cleaned) + " " + FileSizeFormatter.valueToDiskSize(item.getContent().selectedSize));
                        } else {
                            viewHolder.count.setText(getResources().getString(R.string.video_message_not_found));
                        }
                        viewHolder.imageLayout.setVisibility(View.GONE);
                        convertView.setOnClickListener(null);
                    }
                }
                break;

                case IMAGE: {
                    viewHolder.icon.setImageDrawable(FontIconDrawable.inflate(
                            context, R.xml.font_icon75));
                    viewHolder.title.setText(context.getResources().getString(R.string.image_message));
                    viewHolder.more1.setVisibility(View.GONE);
                    viewHolder.describe.setVisibility(View.GONE);
                    viewHolder.count.setTextColor(getResources().getColor(R.color.text_light_color));
                    viewHolder.cleanButton.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.marginBottom.setVisibility(View.GONE);
                    viewHolder.completeIcon.setVisibility(View.GONE);
                    if (item.getContent().files.size() > 0) {
                        viewHolder.count.setTextColor(getResources().getColor(R.color.text_disable_color));
                        viewHolder.count.setText(Html.fromHtml(context.getResources().getString(R.string.file_quantity_image, item.getContent().files.size())));
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);
                        // Play overlays stay hidden for image rows; otherwise the same one-, two-
                        // or three-slot layout as for video applies.
                        viewHolder.play1.setVisibility(View.INVISIBLE);
                        viewHolder.play2.setVisibility(View.INVISIBLE);
                        viewHolder.play3.setVisibility(View.INVISIBLE);
                        try {

                            // Placeholder bitmap from AQuery's cache, shown while a thumbnail
                            // loads or while loading is deferred.
                            Bitmap bitmap = viewBinder.getCachedImage(R.drawable.gallery_default);
                            bindThumbnail(position, convertView, parent, viewHolder.image1, bitmap, item.getContent().files.get(0));
                            if (item.getContent().files.size() > 2) {
                                viewHolder.image2.setVisibility(View.VISIBLE);
                                viewHolder.image3.setVisibility(View.VISIBLE);
                                bindThumbnail(position, convertView, parent, viewHolder.image2, bitmap, item.getContent().files.get(1));
                                bindThumbnail(position, convertView, parent, viewHolder.image3, bitmap, item.getContent().files.get(2));
                            } else if (item.getContent().files.size() > 1) {
                                viewHolder.image2.setVisibility(View.VISIBLE);
                                bindThumbnail(position, convertView, parent, viewHolder.image2, bitmap, item.getContent().files.get(1));
                                viewHolder.image3.setVisibility(View.INVISIBLE);
                            } else {
                                viewHolder.image2.setVisibility(View.INVISIBLE);
                                viewHolder.image3.setVisibility(View.INVISIBLE);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        convertView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SpecialCleanGridViewActivity.class);
                                intent.putExtra("title", R.string.image_message);
                                ApplicationEx.getInstance().setSpecialCleanData(item.getContent().files);
                                item.getContent().selectedSize = item.getContent().totalSize;
                                SpecialCleanActivity.this.startActivity(intent);
                                FlurryEventLogger.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 1);
                            }
                        });

                    } else {
                        if (item.getContent().expanded) {
                            viewHolder.completeIcon.setVisibility(View.VISIBLE);
                            viewHolder.count.setText(getResources().getString(R.string.cleaned) + " " + FileSizeFormatter.valueToDiskSize(item.getContent().selectedSize));
                        } else {
                            viewHolder.count.setText(getResources().getString(R.string.image_message_not_found));
                        }
                        viewHolder.imageLayout.setVisibility(View.GONE);
                        convertView.setOnClickListener(null);
                    }
                }
                break;


                case CACHE: {
                    FontIconDrawable iconDrawable = FontIconDrawable.inflate(
                            context, R.xml.font_icon01);
                    iconDrawable.setTextColor(ThemeUtil.getThemColor());
                    viewHolder.icon.setImageDrawable(iconDrawable);
                    viewHolder.title.setText(context.getResources().getString(R.string.junk_files));
                    viewHolder.describe.setVisibility(View.GONE);
                    viewHolder.count.setTextColor(getResources().getColor(R.color.text_light_color));
                    viewHolder.more1.setVisibility(View.GONE);
                    viewHolder.imageLayout.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.completeIcon.setVisibility(View.GONE);
                    viewHolder.marginBottom.setVisibility(View.VISIBLE);
                    // The junk row cleans in place. A tap shows the cleaning text and progress and
                    // hides the button. It also removes the row's own listener so a second tap
                    // cannot start another delete thread, then deletes the files on a
                    // DeleteJunkThread.
                    if (item.getContent().files.size() > 0) {
                        viewHolder.count.setText(context.getResources().getString(R.string.file_describe_junk));
                        viewHolder.cleanButton.setVisibility(View.VISIBLE);
                        // Final copy so the click listener can reach this row's views.
                        final ViewHolder rowHolder = viewHolder;
                        convertView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rowHolder.count.setText(context.getResources().getString(R.string.cleaning_junk));
                                rowHolder.progress.setVisibility(View.VISIBLE);
                                rowHolder.cleanButton.setVisibility(View.GONE);
                                v.setOnClickListener(null);
                                DeleteJunkThread deleteThread = new DeleteJunkThread(item.getContent());
                                deleteThread.start();
                                FlurryEventLogger.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 0);
                            }
                        });

                    } else {
                        // After DeleteJunkThread finishes, files are empty and expanded is set, so
                        // the row lands here with the completion icon and the cleaned size.
                        if (item.getContent().expanded) {
                            viewHolder.completeIcon.setVisibility(View.VISIBLE);
                            viewHolder.progress.setVisibility(View.GONE);
                            viewHolder.count.setText(getResources().getString(R.string.cleaned) + " " + FileSizeFormatter.valueToDiskSize(item.getContent().selectedSize));
                        } else {
                            viewHolder.count.setText(getResources().getString(R.string.junk_file_not_found));
                        }
                        viewHolder.cleanButton.setVisibility(View.GONE);
                        convertView.setOnClickListener(null);
                    }
                }
                break;

            }

            return convertView;
        }

        /**
         * Loads an image thumbnail through AQuery and stores the path as the view's tag. When
         * shouldDelay reports that loading should wait, for example during fast scrolling, only
         * the placeholder is set. Otherwise the file loads with memory and file caching,
         * downsampled to a 64 dp target width, with def shown until it arrives. Files with a null
         * path leave the view unchanged.
         */
        private void bindThumbnail(int position, View convertView, ViewGroup parent, ImageView imageView, Bitmap def, FileItem2 file) {
            if (file.path != null) {
                imageView.setTag(file.path);
                BitmapDrawable value = null;
                if (viewBinder.shouldDelay(position, convertView, parent, file.path)) {
                    viewBinder.id(imageView).image(def);
                } else {
                    if (value != null) {
                        viewBinder.id(imageView).image((Bitmap) null);
                    } else {
                        viewBinder.id(imageView).image(file.path, true, true, DisplayUtils.dpToPx(context, 64), 0, def, 0);
                    }
                }
            }
        }

        /**
         * Shows a video thumbnail through AppIconLoader, with default_img as the placeholder. The
         * callback's run extracts a frame with MediaMetadataRetriever, releases the retriever in
         * every case and returns the passed bitmap if extraction fails. onImageLoader then sets
         * whichever bitmap came back, and if starting the load throws, the default image is set
         * directly.
         */
        private void loadVideoFrame(ImageView videoImage, FileItem2 file) {
            try {
                AppIconLoader.getInstance().loadImage(file.path, R.drawable.default_img, videoImage, new AppIconLoader.ImageLoadCallback() {

                    @Override
                    public Bitmap run(String filePath, Bitmap drawable) {
                        try {
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            try {
                                media.setDataSource(filePath);
                                return media.getFrameAtTime();
                            } finally {
                                try {
                                    media.release();
                                } catch (Exception e) {

                                }
                            }
                        } catch (Exception e) {
                        }
                        return drawable;
                    }

                    @Override
                    public void onImageLoader(ImageView imageView, String filePath, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }

                });
            } catch (Throwable e) {
                videoImage.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.default_img)).getBitmap());
            }
        }

        /**
         * Deletes each file of the junk group on its own thread, ignoring the result of each
         * delete. The group's state changes through handler.post, so the adapter only sees it
         * change on the main thread. The thread then waits out a minimum of 3 seconds and sends
         * message 2; both go through the same handler, so the state change is applied before the
         * refresh.
         */
        class DeleteJunkThread extends Thread {
            FileGroupInfo junkGroup = null;

            public DeleteJunkThread(FileGroupInfo grp) {
                junkGroup = grp;
            }

            @Override
            public void run() {
                long start = System.currentTimeMillis();
                FileItem2 item = null;
                for (int i = 0; i < junkGroup.files.size(); i++) {
                    item = junkGroup.files.get(i);
                    File delItem = new File(item.path);
                    delItem.delete();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the group cleaned, moves the old total into selectedSize for the
                        // "cleaned" label and zeroes totalSize, which also lowers the header total
                        // on refresh.
                        junkGroup.expanded = true;
                        junkGroup.files.clear();
                        junkGroup.selectedSize = junkGroup.totalSize;
                        junkGroup.totalSize = 0;
                    }
                });
                // Keep the cleaning progress visible for at least three seconds.
                long delta1 = System.currentTimeMillis() - start;
                // Example: if deleting took 800 ms, the thread sleeps 2200 ms before sending the
                // refresh.
                if (delta1 < 3000) {
                    try {
                        Thread.sleep(3000 - delta1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SelectableItem<FileGroupInfo> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        /**
         * Views of one row, looked up once per inflated row and kept in its tag.
         */
        class ViewHolder {
            TextView title;
            TextView size;
            TextView describe;
            TextView count;
            TextView cleanButton;

            ImageView icon;

            LinearLayout imageLayout;
            ImageView image1;
            ImageView image2;
            ImageView image3;
            ImageView play1;
            ImageView play2;
            ImageView play3;
            ImageView more1;
            ImageView completeIcon;
            ImageView more2;
            ProgressBar progress;
            View marginBottom;

        }

    }


    /**
     * Subscribes to EventBus before the scan is started and records in the global settings that
     * this feature has been used. initViews must run before the ad chain and the scan, because
     * both lead to code that reads views, viewBinder and the adapter. loadAdConfig must run before
     * restartAdChain, which needs the priority list and user type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // The usage flag is only written when it is not already set.
        boolean used = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("used_whatsapp_clean", false);
        if (!used){
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("used_whatsapp_clean", true).commit();
        }
        scanner = new StorageInfo(this);
        searchPaths = scanner.getSearchPathList();
        getPackageManager();
        getIntent().getStringExtra("packageName");
        fromSource = getIntent().getStringExtra("from_start");

        initViews();
        loadAdConfig();
        restartAdChain();
        // The scan starts last, so the adapter and handler targets exist when groups arrive.
        PathScanner pathScanner = new PathScanner(this, getRulePaths());
        pathScanner.start();

        // Records the time of entering this screen and resets two stored values. Each write uses
        // its own editor and apply(), which saves asynchronously.
        SharedPreferences globalPrefences = ApplicationEx.getInstance().getGlobalSettingPreference();
        globalPrefences.edit().putBoolean("isFirstShowWp", false).apply();
        globalPrefences.edit().putLong("into_whats_app_time", System.currentTimeMillis()).apply();
        globalPrefences.edit().putInt("enter_wp_times", 0).apply();

    }

    /**
     * Unregisters so the bus stops delivering events to this activity. Handler messages still
     * pending are dropped by the isFinishing check in handleMessage.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on an EventBus background thread, per the onEventAsync naming. If the animation has
     * started, it schedules message 1 so results appear 3700 ms after the animation began.
     * Example: a scan that took 1200 ms gets a 2500 ms delay, and one longer than 3700 ms gets a
     * negative delay, which Handler treats as none. If the animation has not started yet, it only
     * sets scanFinished for the startup runnable.
     */
    public void onEventAsync(ScanCompleteEvent event) {
        synchronized (this) {
        if (scanStartTime != 0) {
            long endScanTime = System.currentTimeMillis() - scanStartTime;
            handler.sendEmptyMessageDelayed(1, 3700 - endScanTime);
        } else {
            scanFinished = true;
        }
        }
    }

    /**
     * Runs off the main thread and only forwards the group to the handler as message 0, so it is
     * added to cleanItems on the main thread.
     */
    public void onEventAsync(FileInfoHolder event) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = event.info;
        handler.sendMessage(msg);
    }


    /**
     * Applies a removal of files of one type to the matching group. If the event lists as many
     * files as the group holds, the group is emptied, its size zeroed and marked expanded so its
     * row reads as cleaned. Otherwise each listed file is matched by path, its size subtracted and
     * the file removed. Example: a group of five 1 MB files and an event naming two of them leaves
     * three files and 3 MB.
     */
    public void onEventMainThread(FileTypeGroup event) {
        synchronized (cleanItems) {
            for (int index = 0; index < cleanItems.size(); index++) {
                if (cleanItems.get(index).getContent().type == event.getItem_type()) {
                    if (cleanItems.get(index).getContent().files.size() == event.getList().size()) {
                        cleanItems.get(index).getContent().files.clear();
                        cleanItems.get(index).getContent().totalSize = 0;
                        if (cleanItems.get(index).getContent().files.size() == 0) {
                            cleanItems.get(index).getContent().expanded = true;
                        }
                    } else {
                        for (FileItem2 file : event.getList()) {
                            for (int i = 0; i < cleanItems.get(index).getContent().files.size(); i++) {
                                // Only the first file with an equal path is removed for each
                                // listed file.
                                if (file.path.equals(cleanItems.get(index).getContent().files.get(i).path)) {
                                    cleanItems.get(index).getContent().totalSize = cleanItems.get(index).getContent().totalSize - cleanItems.get(index).getContent().files.get(i).size;
                                    cleanItems.get(index).getContent().files.remove(i);
                                    break;
                                }
                            }
                        }
                        // After a partial removal the loop stops at this group. The full-clear
                        // branch goes on checking later groups of the same type.
                        break;
                    }
                }
            }
            // The header total is recomputed after either branch.
            refreshList();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a list-shown event each time the screen comes to the foreground, including returns
        // from detail screens.
        FlurryEventLogger.logEvent("WhatsAppCleanListShow");
    }

    /**
     * Callbacks for the Facebook native ad. An error moves the chain to the next source while the
     * activity is alive, a loaded ad takes the visible slot from AdMob, and clicks are counted for
     * statistics.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onError(Ad ad, AdError error) {
            try {
                if (!isFinishing()) {
                    adIndex++;
                    loadAdSource(adIndex);
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                // Ads from an older request, a missing container or a finishing activity are
                // ignored.
                if (facebookNativeAd != null && facebookNativeAd == ad && facebookAdContainer != null && !SpecialCleanActivity.this.isFinishing()) {
                    AdStatistics.getInstance().collectionAdShow();
                    facebookAdContainer.setVisibility(View.VISIBLE);
                    if (admobAdContainer != null) {
                        admobAdContainer.setVisibility(View.GONE);
                    }
                    // Views registered by an earlier ad are released before inflateAd registers
                    // the new layout.
                    facebookNativeAd.unregisterView();
                    inflateAd(facebookNativeAd, facebookAdView);
                    // The listener always returns false, so it never consumes a touch.
                    facebookNativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
        public void onAdClicked(Ad ad) {
            AdStatistics.getInstance().collectionAdClick();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
