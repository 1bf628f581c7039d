/*
 * Builds a device status screen that shows RAM use, internal and external storage, CPU and battery
 * temperature and network speed, and fills one native ad slot from a prioritized list of ad
 * networks. onCreateView inflates the layout and registers with EventBus. onActivityCreated then
 * creates the AQuery helper, the handler and the app reference before it wires listeners and loads
 * the ad config. Storage figures are computed on a background executor and returned as a
 * StorageInfo2 through MainHandler, which calls updateStorage on the main thread. Ad loading walks
 * adPriorityList with adFailCount as the cursor: each network's failure callback advances to the
 * next entry, and a successful load hides the other ad containers.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.sytenia.powerclean2020.activity.CPUBoostActivity;
import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.activity.NetSpeedActivity;
import com.sytenia.powerclean2020.activity.SDBenchActivity;
import com.sytenia.powerclean2020.activity.TaskActivity;
import com.sytenia.powerclean2020.view.BatteryProgressBar;
import com.sytenia.powerclean2020.view.BorderTextView;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoFragment2 extends Fragment {

    /**
     * Created in onActivityCreated on the main thread, so messages are handled there; its pending
     * messages are cleared in onDestroyView.
     */
    private MainHandler mainHandler;
    private ApplicationEx app;
    private AQuery viewQuery;
    private ViewGroup rootView;
    private View contentView;

    /**
     * Cumulative counter readings from the previous updateNetSpeed call; zero means no sample has
     * been taken yet.
     */
    private long lastDownloadSpeed;
    private long lastUploadSpeed;
    private StorageInfo storageInfo;
    private AppEventsLogger facebookLogger;

    /**
     * Ad network names in the order they are tried; loadConfig falls back to facebook then admob
     * when the manager gives nothing.
     */
    private List<String> adPriorityList;
    /**
     * Index into adPriorityList of the network now being tried. It is shared by every network,
     * reset to zero by resetAndLoad, and increased by each failure path.
     */
    private int adFailCount;
    private String userType;
    private LinearLayout facebookContainer;
    private RelativeLayout facebookAdView;
    private NativeAd facebookAd;
    private AdChoicesView adChoicesView;
    private boolean facebookViewInflated;
    /**
     * Millisecond timestamps of the last request to each network; loadAd2 skips a network until
     * its refresh interval has passed since its timestamp.
     */
    private long facebookLastRequest;
    FrameLayout admobContainer;
    private long admobLastRequest = 0;
    private long admobEcpmLastRequest = 0;
    private long adxLastRequest = 0;
    /**
     * Created on the first MoPub request and reused for later ones; destroyed in onDestroyView.
     */
    MoPubView mopubView;
    private long mopubLastRequest = 0;

    private FrameLayout mopubContainer;


    /**
     * Reads the Celsius flag on every call, so a changed setting shows on the next update. For
     * example, 40 gives "40℃" when Celsius is on; otherwise it gives the converted value with the
     * Fahrenheit sign.
     */
    private String formatTemperature(int temp) {
        String tempStr = "";
        if (((ApplicationEx) getActivity().getApplicationContext()).isCelsius()) {
            tempStr = temp + "℃";
        } else {
            int temp2 = BatteryHelper.temperatureConvert2Fahrenheit(temp);
            tempStr = temp2 + "℉";
        }
        return tempStr;
    }

    /**
     * Fills adPriorityList from the ad source manager for the DEVICE_INFO_TOP slot. It must run
     * before the first refreshAds, since loadAd2 indexes this list; onActivityCreated calls it
     * before onResume starts any ad load.
     */
    private void loadConfig() {
        if (getActivity() != null) {
            try {
                AdSourceManager mAdSourceManager = AdSourceManager.initInstance(getActivity().getApplicationContext(), (ApplicationEx) getActivity().getApplication());
                adPriorityList = mAdSourceManager.getPriorityList(getActivity().getApplicationContext(), "DEVICE_INFO_TOP");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Also covers the case where an activity was present but the manager threw before the
            // list was assigned.
            if (adPriorityList == null || adPriorityList.size() == 0) {
                adPriorityList = new ArrayList<String>();
                adPriorityList.add("facebook");
                adPriorityList.add("admob");
            }
        }
        // Runs even without an activity; the user type is passed along whenever an ad ID is looked
        // up.
        userType = UserTypeHelper.getCurrentUserType();
    }

    /**
     * Inflates a fresh install-ad view into the AdMob container and replaces any earlier ad. Type
     * 1 (the eCPM-floor request) takes over the slot and hides the Facebook and MoPub containers.
     * Types 0 and 2 stay hidden while a Facebook ad is visible, so a late AdMob result does not
     * cover it.
     */
    private void showInstallAd(NativeAppInstallAd adInfo, final int type) {
        admobContainer = (FrameLayout) rootView
                .findViewById(R.id.layout_native_admob);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity()
                .getLayoutInflater().inflate(
                        R.layout.layout_admob_native_deviceinfo_install, null);

        bindInstallAd(adInfo, adView);

        admobContainer.removeAllViews();
        admobContainer.addView(adView);

        if (type == 1) {
            admobContainer.setVisibility(View.VISIBLE);
            if (facebookContainer != null)
                facebookContainer.setVisibility(View.GONE);

            if (mopubContainer != null)
                mopubContainer.setVisibility(View.GONE);
        } else {
            if (facebookContainer != null && facebookContainer.getVisibility() == View.VISIBLE) {
                admobContainer.setVisibility(View.GONE);
            } else {
                admobContainer.setVisibility(View.VISIBLE);
            }

            if (mopubContainer != null)
                mopubContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the asset views with the AdMob view before filling them; setNativeAd at the end
     * links the ad to this view so the SDK can attribute clicks and impressions.
     */
    private void bindInstallAd(NativeAppInstallAd adInfo, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.txt_ads_banner_title));
        adView.setIconView(adView.findViewById(R.id.img_ads_banner_logo));
        adView.setBodyView(adView.findViewById(R.id.txt_ads_banner_des));
        adView.setCallToActionView(adView.findViewById(R.id.btn_ads_banner));

        ((TextView) adView.getHeadlineView()).setText(adInfo.getHeadline());
        ((TextView) adView.getBodyView()).setText(adInfo.getBody());
        ((TextView) adView.getCallToActionView()).setText(adInfo.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(adInfo.getIcon().getDrawable());

        adView.setNativeAd(adInfo);

    }

    /**
     * Same container and visibility rules as showInstallAd, applied to content ads with their own
     * layout.
     */
    private void showContentAd(NativeContentAd adInfo, final int type) {
        admobContainer = (FrameLayout) rootView
                .findViewById(R.id.layout_native_admob);
        NativeContentAdView adView = (NativeContentAdView) getActivity()
                .getLayoutInflater().inflate(
                        R.layout.layout_admob_native_deviceinfo_content, null);

        bindContentAd(adInfo, adView);

        admobContainer.removeAllViews();
        admobContainer.addView(adView);

        if (type == 1) {
            admobContainer.setVisibility(View.VISIBLE);
            if (facebookContainer != null)
                facebookContainer.setVisibility(View.GONE);

            if (mopubContainer != null)
                mopubContainer.setVisibility(View.GONE);
        } else {
            if (facebookContainer != null && facebookContainer.getVisibility() == View.VISIBLE) {
                admobContainer.setVisibility(View.GONE);
            } else {
                admobContainer.setVisibility(View.VISIBLE);
            }

            if (mopubContainer != null)
                mopubContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Headline and body pass through Html.fromHtml, so markup in them is rendered; String.valueOf
     * turns a null field into the text null instead of throwing. When the ad has no logo, the logo
     * view is hidden rather than left empty.
     */
    private void bindContentAd(NativeContentAd adInfo, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.txt_ads_banner_title));
        adView.setBodyView(adView.findViewById(R.id.txt_ads_banner_des));
        adView.setCallToActionView(adView.findViewById(R.id.btn_ads_banner));
        adView.setLogoView(adView.findViewById(R.id.img_ads_banner_logo));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(adInfo.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(adInfo.getBody())));
        ((BorderTextView) adView.getCallToActionView()).setText(adInfo.getCallToAction());

        com.google.android.gms.ads.formats.NativeAd.Image image = adInfo.getLogo();
        if (image == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(image.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(adInfo);
    }

    /**
     * Runs on the main thread through MainHandler with the figures from loadStorageInfo; the
     * parameter hides the field of the same name. Any exception while finding or filling views is
     * swallowed, so the card can be left partly updated.
     */
    private void updateStorage(StorageInfo2 storageInfo) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            BatteryProgressBar intnalProgressBar = (BatteryProgressBar) rootView.findViewById(R.id.internal_storage_progress);
            // The bar color uses tempColor's 80 and 90 percent steps, while the text below uses
            // themeOrDangerColor's single 90 percent step. At 85 percent the bar is orange but the
            // text keeps the theme color.
            intnalProgressBar.setProgress(storageInfo.getInternal_storage_rate());
            intnalProgressBar.setProgressColor(tempColor(storageInfo.getInternal_storage_rate()));

            int theme_color = themeOrDangerColor(storageInfo.getInternal_storage_rate());
            TextView txt_notfind_external = (TextView) rootView.findViewById(R.id.tojunckclean_false);

            txt_notfind_external.setTextColor(theme_color);

            viewQuery.id(R.id.txt_internal_storage).text(storageInfo.getInternal_storage().toString());
            viewQuery.id(R.id.txt_benchmark_internal).image(FontIconDrawable.inflate(getActivity(), R.xml.font_icon47)).clicked(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlurryEventLogger.logEvent("Device-BenchmarkInternal-Click");
                            Intent intent = new Intent(getActivity(), SDBenchActivity.class);
                            // Read at click time, so it reflects whichever hasExternal result was
                            // applied last.
                            intent.putExtra("sdType", getActivity().getApplicationContext().getResources().getString(
                                    R.string.internal_storage));
                            intent.putExtra(
                                    "has_external_storage", rootView.findViewById(R.id.layout_external_storage).getVisibility() == View.VISIBLE);
                            startActivity(intent);
                        }
                    });

            boolean hasExternal = storageInfo.isHasExternal();

            if (hasExternal) {
                BatteryProgressBar externalProgressBar = (BatteryProgressBar) rootView.findViewById(R.id.external_storage_progress);
                externalProgressBar.setProgress(storageInfo.getExternal_storage_rate());
                externalProgressBar.setProgressColor(tempColor(storageInfo.getExternal_storage_rate()));

                TextView txt_external_clean = (TextView) rootView.findViewById(R.id.txt_external_clean);

                // Once internal storage is in the danger range, the external clean text turns red
                // too; otherwise it follows the external rate. With internal at 95 percent and
                // external at 20, both are red.
                if ((theme_color != 0) && (theme_color == getResources().getColor(R.color.danger_red_color))) {
                    txt_external_clean.setTextColor(theme_color);
                } else {
                    txt_external_clean.setTextColor(themeOrDangerColor(storageInfo.getExternal_storage_rate()));
                }
                viewQuery.id(R.id.txt_external_storage).text(storageInfo.getExtenal_storage().toString());

                viewQuery.id(R.id.tojunckclean_false).visibility(View.GONE);

            } else {
                // Without external storage the whole external card is hidden and the internal
                // fallback text is shown instead.
                viewQuery.id(R.id.layout_external_storage).visibility(View.GONE);
                viewQuery.id(R.id.tojunckclean_false).visibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the Facebook container and inflates a new ad layout on every call. loadAd2 calls it
     * before each Facebook request, so each loaded ad is bound into a fresh view. Failures are
     * swallowed and leave the earlier views in place.
     */
    private void initFacebookView() {

        try {
            facebookContainer = (LinearLayout) rootView.findViewById(R.id.nativeAdContainer);
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (layoutInflater != null) {
                facebookAdView = (RelativeLayout) layoutInflater.inflate(R.layout.facebook_native_about_device, null);
                facebookViewInflated = true;

            }
        } catch (Exception e) {
        }

    }

    /**
     * Type 0 means CPU and any other value means battery. The temperature is compared with the
     * temp_value preference, which falls back to ApplicationEx.defaultTemperatureThreshold. For
     * example, 65 against a threshold of 60 logs an event and sends from=1, while 55 sends from=2.
     * Both branches send click=1 for CPU and click=2 for battery.
     */
    private void openCpuBoost(int type) {
        int cpuTemp = type == 0 ? ApplicationEx.cpuTemperature : ApplicationEx.batteryTemperature;
        boolean needSetting = (cpuTemp >= Integer.valueOf(app.getGlobalSettingPreference().getString(
                "temp_value", String.valueOf(ApplicationEx.defaultTemperatureThreshold))));
        if (needSetting) {
            FlurryEventLogger.logEvent("CpuBoostFromDevice");
            Intent intent = new Intent(getActivity(), CPUBoostActivity.class);
            intent.putExtra("from", 1);
            if (type == 0) {
                intent.putExtra("click", 1);
            } else {
                intent.putExtra("click", 2);
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), CPUBoostActivity.class);
            intent.putExtra("from", 2);
            if (type == 0) {
                intent.putExtra("click", 1);
            } else {
                intent.putExtra("click", 2);
            }
            startActivity(intent);
        }
    }

    /**
     * Three bands on a 0–100 percent value: below 80 is green, 80 to 89 is orange, and 90 and
     * above is red. So 85 gives orange.
     */
    private int tempColor(int battry) {
        if (battry < 80) {
            return getResources().getColor(R.color.safe_green_color);
        } else if (battry < 90) {

            return getResources().getColor(R.color.warning_orange_color);
        } else {
            return getResources().getColor(R.color.danger_red_color);
        }
    }

    /**
     * Needs rootView, viewQuery, app and mainHandler, so it runs in onActivityCreated after those
     * are set. It wires the cards, draws temperatures and RAM at once, and starts the storage
     * computation off the main thread.
     */
    private void initListeners() {

        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.device_state_scrollview);

        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        // The bottom is reached when the content's measured height fits within the
                        // visible height plus the scroll offset. Content 2000 px tall in an 800 px
                        // view scrolled to 1200 logs the event.
                        if (scrollView.getChildAt(0).getMeasuredHeight() <= (v.getHeight() + v.getScrollY())) {
                            FlurryEventLogger.logEvent("设备信息-状态页滑动到底部","DeviceInfo - Slide to bottom in Status");
                        }

                        break;
                    }
                } catch (Exception ex) {

                }

                // Returning false leaves the touch to the ScrollView, so scrolling is not
                // affected.
                return false;
            }
        });

        rootView.findViewById(R.id.tojunkclean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FlurryEventLogger.logEvent("设备信息-状态页点击垃圾清理","DeviceInfo - Click Junk Clean Card in Status");
                Intent intent = new Intent(getActivity(), JunkClearActivity.class);
                intent.putExtra("fromDeviceInfo", 1);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.layout_progress_network).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NetSpeedActivity.class);
                intent.putExtra("from_device_states", true);
                startActivity(intent);

                FlurryEventLogger.logEvent("设备信息-状态页点击WIFI","DeviceInfo - Click Network Card in Status");
            }
        });

        updateTemperature();

        // Storage sizes are read off the main thread, and the result comes back through
        // mainHandler.
        BackgroundExecutor.run(new Runnable() {
            @Override
            public void run() {
                loadStorageInfo();
            }
        });
        setupRamClick();

    }

    /**
     * Theme color below 90 percent, red from 90 upward.
     */
    private int themeOrDangerColor(int rate) {
        if (rate < 90)
            return getResources().getColor(R.color.theme_color);
        else
            return getResources().getColor(R.color.danger_red_color);
    }

    /**
     * Shows the change in the cumulative upload and download counters since the last call. On the
     * first call both stored values are zero, so they are seeded with the current readings and
     * zero is shown. Example: an upload counter of 10000 that is now 15000 shows 5000. The text
     * carries a /s suffix, but the gap between calls is not measured here; it is whatever
     * separates two TemperatureEvents.
     */
    private void updateNetSpeed() {

        try {
            Long upload = UserTypeHelper.getUploadNetSpeed();
            Long download = UserTypeHelper.getDownloadNetSpeed();

            if (lastUploadSpeed == 0) {
                lastUploadSpeed = upload;
            }
            if (lastDownloadSpeed == 0) {
                lastDownloadSpeed = download;
            }
            long uploadSpeed = upload - lastUploadSpeed;
            long downloadSpeed = download - lastDownloadSpeed;
            lastUploadSpeed = upload;
            lastDownloadSpeed = download;

            // The leading and trailing spaces pad the text inside its label.
            String uploadSpeedStr = " " + FileSizeFormatter.getSpeedSizeString(uploadSpeed);
            String downloadSpeedStr = " " + FileSizeFormatter.getSpeedSizeString(downloadSpeed);
            uploadSpeedStr = uploadSpeedStr + "/s ";
            downloadSpeedStr = downloadSpeedStr + "/s ";

            viewQuery.id(R.id.upload_text).text(uploadSpeedStr);

            viewQuery.id(R.id.donwload_text).text(downloadSpeedStr);

        } catch (Exception e) {

        }

    }

    /**
     * RAM bands are lower than the storage bands: below 60 is green, 60 to 79 is orange, and 80
     * and above is red.
     */
    private int memColor(int mem) {
        if (mem < 60) {
            return getResources().getColor(R.color.safe_green_color);
        } else if (mem < 80) {
            return getResources().getColor(R.color.warning_orange_color);
        } else {
            return getResources().getColor(R.color.danger_red_color);
        }
    }

    /**
     * Used memory is total minus available, and the rate is its share as a whole percent,
     * truncated: 3 GB used of 4 GB gives 75, shown orange. Only the size text falls back to N/A on
     * an error; the bar and the boost text are set from the rate either way.
     */
    private void updateRam() {
        StringBuffer memoryInfo = new StringBuffer();
        StorageInfo storageInfo = new StorageInfo(getActivity().getApplicationContext());
        long memTotal = UserTypeHelper.getTotalMemory(app);
        long memUsed = memTotal - UserTypeHelper.getAvailMemory(getActivity().getApplicationContext());
        int rate = (int) ((double) memUsed / (double) memTotal * 100);
        try {

            memoryInfo.append(storageInfo.getSizeString(memUsed));
            memoryInfo.append(" / ").append(storageInfo.getSizeString(memTotal));
        } catch (Exception e) {
            memoryInfo = new StringBuffer();
            memoryInfo.append("N/A");
        }

        viewQuery.id(R.id.txt_ram_information).text(memoryInfo.toString());

        BatteryProgressBar ramProgress = (BatteryProgressBar) rootView.findViewById(R.id.ramused_progress);
        ramProgress.setProgress(rate);
        ramProgress.setProgressColor(memColor(rate));

        try {
            TextView txt_ramboost = (TextView) rootView.findViewById(R.id.txt_ram_boost);
            txt_ramboost.setTextColor(ramBoostColor(rate));
        } catch (Exception e) {
        }

    }

    /**
     * Same 90 percent step as themeOrDangerColor, applied to the RAM rate.
     */
    private int ramBoostColor(int rate) {
        if (rate < 90)
            return getResources().getColor(R.color.theme_color);
        else
            return getResources().getColor(R.color.danger_red_color);
    }

    /**
     * Draws the RAM card once and makes a tap on it open the task screen with fromDeviceInfo set.
     */
    private void setupRamClick() {

        updateRam();

        viewQuery.id(R.id.layout_ram_information).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryEventLogger.logEvent("Device-RamBoost-Click");
                Intent intent = new Intent(getActivity(), TaskActivity.class);
                intent.putExtra("fromDeviceInfo", 1);
                startActivity(intent);

            }
        });

    }

    /**
     * Green below the temp_value preference and red at or above it. Here the fallback when the
     * preference is missing is the string 60, while openCpuBoost falls back to
     * ApplicationEx.defaultTemperatureThreshold. Also used for the battery bar.
     */
    private int cpuTempColor(int cpuTemp) {
        return cpuTemp < Integer.valueOf(app.getGlobalSettingPreference().getString(
                "temp_value", "60")) ? getResources().getColor(R.color.safe_green_color)
                : getResources().getColor(R.color.danger_red_color);
    }

    /**
     * Runs on a background thread and subtracts the external figures from the totals to get
     * internal ones. With a 64 GB total of which 32 GB is external, and 40 GB used of which 10 GB
     * is external, internal is 30 GB of 32 GB, or 93 percent.
     */
    private void loadStorageInfo() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        StorageInfo2 storageInfo = new StorageInfo2();
        StringBuffer tempStr2;
        StringBuffer tempStr;
        StorageInfo localStorageInfo = new StorageInfo(getActivity());
        localStorageInfo.setTotalAndUsedSize();
        // Both sizes include external storage.
        long usedSize = localStorageInfo.usedSize;
        long totalSize = localStorageInfo.totalSize;
        localStorageInfo.getExternalStorageString();
        try {
            long memUsedIn = usedSize
                    - localStorageInfo.getExternalStorageUsedSize();
            long memTotalIn = totalSize
                    - localStorageInfo.getExternalStorage();
            long used = memUsedIn;
            // Used space is capped at the total, so the rate cannot exceed 100.
            if (used > memTotalIn)
                used = memTotalIn;
            // Computed in double and truncated by the cast, so 93.75 becomes 93.
            int p = (int) ((double) used / (double) memTotalIn * 100);

            tempStr = new StringBuffer();
            tempStr.append(
                    getResources().getString(
                            R.string.uninstall_detail_internal))
                    .append(": ")
                    .append(localStorageInfo.getSizeStringMainPage(used));
            tempStr.append(" / ").append(
                    localStorageInfo.getSizeStringMainPage(memTotalIn));

            storageInfo.setInternal_storage_rate(p);

        } catch (Exception e) {
            // On any error the internal line reads N/A and no internal rate is set here.
            tempStr = new StringBuffer();
            tempStr.append("N/A");
        }
        storageInfo.setInternal_storage(tempStr);
        tempStr2 = new StringBuffer();
        int p2 = 0;
        try {
            long memUsedExternal = localStorageInfo
                    .getExternalStorageUsedSize();
            long memTotalExternal = localStorageInfo.getExternalStorage();
            // Same truncating percent formula as the internal rate, applied to the external
            // figures.
            p2 = (int) ((double) memUsedExternal / (double) memTotalExternal * 100);

            tempStr2.append(
                    getResources().getString(R.string.uninstall_detail_external))
                    .append(": ")
                    .append(localStorageInfo
                            .getSizeStringMainPage(memUsedExternal));
            tempStr2.append(" / ").append(
                    localStorageInfo.getSizeStringMainPage(localStorageInfo
                            .getExternalStorage()));

        } catch (Exception e2) {
            // A null buffer marks the external read as failed for the check below.
            tempStr2 = null;
        }

        // External storage counts as present only when its figures were read and the reported
        // string is not Unknown; otherwise neither its text nor its rate is stored.
        if (tempStr2 == null || "Unknown".equals(localStorageInfo.getExternalStorageString())) {
            storageInfo.setHasExternal(false);
        } else {
            storageInfo.setHasExternal(true);
            storageInfo.setExtenal_storage(tempStr2);
            storageInfo.setExternal_storage_rate(p2);
        }

        // Checked again because the activity may have finished while the sizes were being read.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // what=1 is the only code MainHandler acts on; it passes obj to updateStorage.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = storageInfo;
        mainHandler.sendMessage(msg);
    }

    /**
     * Same threshold as cpuTempColor, but the theme color is used instead of green below it.
     */
    private int coolDownColor(int temp) {
        return temp < Integer.valueOf(app.getGlobalSettingPreference().getString(
                "temp_value", "60")) ? getResources().getColor(R.color.theme_color) : getResources()
                .getColor(R.color.danger_red_color);
    }

    /**
     * The CPU and battery rows appear only when their temperature is positive. The outer card is
     * hidden only when the battery value is zero and the CPU value is exactly zero.
     */
    private void updateTemperature() {
        if (ApplicationEx.cpuTemperature > 0) {
            viewQuery.id(R.id.cpu_temperature_layout).visibility(View.VISIBLE)
                    .clicked(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            FlurryEventLogger.logEvent("Device-CPUCooler-Click");
                            openCpuBoost(0);
                        }
                    });

            viewQuery.id(R.id.txt_progress_cpu_temp).text(
                    getResources().getString(R.string.cpu) + ": " + formatTemperature(ApplicationEx.cpuTemperature));

            try {
                int cpuTempColor = cpuTempColor(ApplicationEx.cpuTemperature);
                BatteryProgressBar bar = (BatteryProgressBar) rootView.findViewById(R.id.cputemperature_progress);
                bar.setProgressColor(cpuTempColor);
                // The raw temperature number is used as the bar's progress value.
                bar.setProgress(ApplicationEx.cpuTemperature);

                int coolDownColor = coolDownColor(ApplicationEx.cpuTemperature);
                TextView cpuCoolDownButton = (TextView) rootView.findViewById(R.id.cpu_cool_down);
                cpuCoolDownButton.setTextColor(coolDownColor);
            } catch (Exception e) {
            }
        } else {
            viewQuery.id(R.id.cpu_temperature_layout).visibility(View.GONE);
        }

        int batteryTemp = getBatteryTemp();
        if (batteryTemp == 0) {
            viewQuery.id(R.id.txt_progress_battery_temp).text("N/A");
            viewQuery.id(R.id.battery_temperature_layout).visibility(View.GONE);
            if (ApplicationEx.cpuTemperature == 0) {
                viewQuery.id(R.id.layout_progress_cpu).visibility(View.GONE);
            }
        } else {
            viewQuery.id(R.id.battery_temperature_layout).visibility(View.VISIBLE);
            // A battery reading shows the outer card again even if an earlier call hid it.
            viewQuery.id(R.id.layout_progress_cpu).visibility(View.VISIBLE);
            viewQuery.id(R.id.txt_progress_battery_temp).text(
                    getResources().getString(R.string.battery) + ": " + formatTemperature(batteryTemp));

            try {
                // The battery row uses the same threshold and colors as the CPU row.
                int batteryTempColor = cpuTempColor(batteryTemp);
                BatteryProgressBar bar = (BatteryProgressBar) rootView.findViewById(R.id.batterytemperature_progress);
                bar.setProgressColor(batteryTempColor);
                bar.setProgress(batteryTemp);

                int coolDownColor = coolDownColor(batteryTemp);
                TextView batteryCoolDownButton = (TextView) rootView.findViewById(R.id.battery_cool_down);
                batteryCoolDownButton.setTextColor(coolDownColor);
            } catch (Exception e) {
            }
        }

        // The battery click listener is set on every call, whether or not the row is visible.
        viewQuery.id(R.id.battery_temperature_layout).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryEventLogger.logEvent("Device-Battery-Click");
                openCpuBoost(1);
            }
        });


    }

    /**
     * Maps zero or negative readings to 0, which updateTemperature treats as no battery
     * temperature.
     */
    private int getBatteryTemp() {
        int temp = 0;
        int current = ApplicationEx.batteryTemperature;

        if (current > 0)
            temp = current;
        return temp;
    }

    /**
     * Tries the ad network at index in adPriorityList. A known name is requested only when its
     * refresh interval has passed since its last request; otherwise nothing loads and the
     * waterfall stops at this entry. An unknown name moves straight to the next index, none hides
     * every ad container, and an index past the end ends the attempt. The admob_ecpm_floor and adx
     * entries use the admob refresh interval but keep their own timestamps.
     */
    private void loadAd2(int index) {
        try {
            if (index >= adPriorityList.size())
                return;

            String adSource = "facebook";

            try {
                // If the lookup throws, the source stays facebook.
                adSource = adPriorityList.get(index);
            } catch (Exception e) {

            }

            // loadAdmob types: 0 is plain AdMob, 1 is the eCPM floor and 2 is adx; each type looks
            // up a different ad ID.
            if ("admob_ecpm_floor".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - admobEcpmLastRequest > ServerConfig.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP")) {
                    loadAdmob(1);
                    // The timestamp is set when the request starts, not when it succeeds, so even
                    // a failed request blocks a retry of the same network until the interval
                    // passes.
                    admobEcpmLastRequest = System.currentTimeMillis();
                }
            } else if ("facebook".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - facebookLastRequest > ServerConfig.getInstance().getRefreshInterval("facebook", "DEVICE_INFO_TOP")) {
                    initFacebookView();
                    loadFacebook();
                    facebookLastRequest = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - admobLastRequest > ServerConfig.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP")) {
                    loadAdmob(0);
                    admobLastRequest = System.currentTimeMillis();
                }
            } else if ("adx".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - adxLastRequest > ServerConfig.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP")) {
                    loadAdmob(2);
                    adxLastRequest = System.currentTimeMillis();
                }
            } else if ("mopub".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - mopubLastRequest > ServerConfig.getInstance().getRefreshInterval("mopub", "DEVICE_INFO_TOP")) {
                    loadMopub();
                    mopubLastRequest = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(adSource)) {
                hideAds();
            } else {
                ++adFailCount;
                loadAd2(adFailCount);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Restarts the waterfall from its first entry.
     */
    private void refreshAds() {
        resetAndLoad();
    }

    /**
     * Builds one AdLoader that accepts either install or content ads. A loaded ad is shown only
     * while the activity is alive, and a failure advances adFailCount and tries the next network.
     * type is captured for the callbacks so the show methods can apply the right visibility rule.
     */
    private void loadAdmob(final int type) {

        String adcodeAdmob = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_ADMOB_AD_UNIT_ID", "DEVICE_INFO_TOP", "admob", userType);

        if (type == 1) {
            adcodeAdmob = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_ADMOB_AD_UNIT_ID", "DEVICE_INFO_TOP", "admob_ecpm_floor", userType);
        } else if (type == 2) {
            adcodeAdmob = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_ADMOB_AD_UNIT_ID", "DEVICE_INFO_TOP", "adx", userType);
        }
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), adcodeAdmob);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd adInfo) {

                if (adInfo != null) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // The show is counted before the views are built.
                    AdStatistics.getInstance().collectionAdShow();

                    showInstallAd(adInfo, type);

                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd adInfo) {
                if (adInfo != null) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    AdStatistics.getInstance().collectionAdShow();

                    showContentAd(adInfo, type);
                }
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // adFailCount is shared by every network, so this continues from wherever the
                // waterfall currently stands.
                ++adFailCount;
                loadAd2(adFailCount);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // The click is counted when the ad opens its destination.
                AdStatistics.getInstance().collectionAdClick();
            }
        }).build();

        adLoader.loadAd(AdRequestFactory.getAdRequestBuilder().build());

    }

    /**
     * Sets the shared cursor back to zero before loading, so every refresh starts from the
     * highest-priority network.
     */
    private void resetAndLoad() {
        adFailCount = 0;
        loadAd2(adFailCount);
    }

    /**
     * An empty MoPub ID for the slot counts as a failure and passes control to the next network.
     * Autorefresh is turned off, so new banners come only through the waterfall; the view is
     * created once with its listener and reused.
     */
    private void loadMopub() {
        String mopubId = TestManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).getMopubId("DEVICE_INFO_TOP");
        if (TextUtils.isEmpty(mopubId)) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ++adFailCount;
                loadAd2(adFailCount);
            }
            return;
        }
        if (mopubView == null) {
            mopubView = new MoPubView(getActivity());
            mopubView.setBannerAdListener(new MoPubBannerListener());
        }
        mopubView.setAutorefreshEnabled(false);
        mopubView.setAdUnitId(mopubId);
        mopubView.loadAd();
    }

    /**
     * Used for the none entry; each container is checked because it may not have been looked up
     * yet.
     */
    private void hideAds() {
        if (facebookContainer != null)
            facebookContainer.setVisibility(View.GONE);

        if (admobContainer != null)
            admobContainer.setVisibility(View.GONE);

        if (mopubContainer != null)
            mopubContainer.setVisibility(View.GONE);
    }

    /**
     * Creates a new NativeAd for each request and makes it current in facebookAd;
     * FacebookAdListener ignores callbacks for any other ad. Exceptions here are swallowed and do
     * not advance the waterfall.
     */
    private void loadFacebook() {

        try {

            facebookAd = new NativeAd(getActivity(), AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID", "DEVICE_INFO_TOP", "facebook", userType));
            facebookAd.setAdListener(new FacebookAdListener());
            facebookAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }

    }

    private void setDetailsText() {
        try {
            viewQuery.id(R.id.txt_netspeed_protect).text(getResources().getString(R.string.details));
        } catch (Exception e) {
        }
    }

    /**
     * Binds a Facebook native ad into adView and makes it the only child of facebookContainer. The
     * bannerAdClick switch decides whether the whole view or only the title, description, button
     * and icon respond to clicks. The AdChoices view is created only while the field is null, so
     * only the first call adds it to a logo frame.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {

        try {

            ImageView im_icon = (ImageView) adView.findViewById(R.id.img_ads_banner_logo);
            TextView txt_title = (TextView) adView.findViewById(R.id.txt_ads_banner_title);
            TextView txt_desc = (TextView) adView.findViewById(R.id.txt_ads_banner_des);
            TextView btn_cta = (TextView) adView.findViewById(R.id.btn_ads_banner);
            FrameLayout frameLogo = (FrameLayout) adView.findViewById(R.id.layout_banner_logo);

            btn_cta.setText(nativeAd.getAdCallToAction());
            btn_cta.setVisibility(View.VISIBLE);
            txt_title.setText(nativeAd.getAdTitle());
            txt_desc.setText(nativeAd.getAdBody());

            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), im_icon);

            if (ServerConfig.getInstance().bannerAdClick.get()) {
                // Registering whole view for facebook
                nativeAd.registerViewForInteraction(adView);
            } else {
                List<View> clickViews = new ArrayList<View>();
                clickViews.add(txt_title);
                clickViews.add(btn_cta);
                clickViews.add(txt_desc);
                clickViews.add(im_icon);
                // Custom clickable views except choice view
                nativeAd.registerViewForInteraction(adView, clickViews);

            }

            if (adChoicesView == null) {
                adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ScreenUtils.dpToPx(30.0f, getResources()),
                        ScreenUtils.dpToPx(30.0f, getResources()));
                // Places the 30 dp AdChoices view in the bottom-left corner of the logo frame.
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                frameLogo.addView(adChoicesView, layoutParams);
            }

            facebookContainer.removeAllViews();
            facebookContainer.addView(adView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * viewQuery, mainHandler and app must exist before initListeners, which uses all three.
     * loadConfig comes last, but still before onResume triggers the first ad load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewQuery = new AQuery(getActivity());
        mainHandler = new MainHandler(this);
        app = (ApplicationEx) getActivity().getApplication();
        storageInfo = new StorageInfo(getActivity());
        facebookLogger = AppEventsLogger.newLogger(getActivity().getApplicationContext());
        initListeners();
        loadConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The third argument false leaves attaching to the fragment manager; rootView is the same
        // view cast to a ViewGroup for lookups.
        contentView = inflater.inflate(R.layout.fragment_aboutdevice_state, container, false);
        rootView = (ViewGroup) contentView;
        // Registration here is paired with unregistering in onDestroyView.
        EventBus.getDefault().register(this);

        ImageView ramIcon = (ImageView) contentView.findViewById(R.id.font_icon_ram);
        FontIconDrawable ramDrawble = FontIconDrawable.inflate(getContext(), R.xml.font_icon19);

        ramDrawble.setTextSize(getResources().getDimensionPixelSize(R.dimen.overview_card_txt_textsize24));
        // The two card icons are font glyph drawables, sized to the card text and set as
        // backgrounds.
        ramIcon.setBackgroundDrawable(ramDrawble);

        ImageView sdcardIcon = (ImageView) contentView.findViewById(R.id.font_icon_sdcard);
        FontIconDrawable sdcardDrawble = FontIconDrawable.inflate(getContext(), R.xml.font_icon23);

        sdcardDrawble.setTextSize(getResources().getDimensionPixelSize(R.dimen.overview_card_txt_textsize24));
        sdcardIcon.setBackgroundDrawable(sdcardDrawble);
        mopubContainer = (FrameLayout) rootView.findViewById(R.id.banner_mopubview);

        return contentView;
    }

    /**
     * Pending storage messages are dropped so updateStorage cannot run against a discarded view;
     * the MoPub banner is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
        if (mopubView != null) {
            mopubView.destroy();
        }
    }

    /**
     * Refreshes the details text, restarts the ads and redraws RAM; storage and temperatures are
     * not recomputed here.
     */
    public void onEventMainThread(PageRefreshEvent event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        setDetailsText();
        refreshAds();
        updateRam();

    }

    /**
     * Redraws RAM only while MainActivity shows tab 2 and device page 1; the host activity is cast
     * to MainActivity to read those.
     */
    public void onEventMainThread(MemoryInfo memoryInfo) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (((MainActivity) getActivity()).getIndex() == 2 && ((MainActivity) getActivity()).getCurrentDevicePage() == 1) {
            updateRam();
        }
    }

    /**
     * Temperatures are redrawn only when at least one reading is positive, but network speed is
     * updated on every event, so this event sets the speed sampling interval.
     */
    public void onEventMainThread(TemperatureEvent event) {
        if (ApplicationEx.cpuTemperature > 0 || ApplicationEx.batteryTemperature > 0) {
            updateTemperature();
        }
        updateNetSpeed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Uses the same tab and page check as the MemoryInfo event, so ads reload and the page view is
     * logged only while this page is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (((MainActivity) getActivity()).getIndex() == 2 && ((MainActivity) getActivity()).getCurrentDevicePage() == 1) {
            setDetailsText();
            refreshAds();
            updateRam();
            FlurryEventLogger.logEvent("设备信息-状态页展示","DeviceInfo - Status");
        }
    }

    /**
     * Holds the fragment through a weak reference so a queued message does not keep it alive. If
     * the fragment has been collected, the message does nothing; exceptions are swallowed.
     */
    static class MainHandler extends Handler {
        private WeakReference<DeviceInfoFragment2> fragmentRef;

        public MainHandler(DeviceInfoFragment2 fragment) {
            fragmentRef = new WeakReference<DeviceInfoFragment2>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceInfoFragment2 targetFragment = fragmentRef.get();
            try {
                if (targetFragment == null)
                    return;

                switch (msg.what) {
                case 1:
                    targetFragment.updateStorage((StorageInfo2) msg.obj);
                    break;
                }

            } catch (Exception e) {
            }

        }
    }

    /**
     * Inner class, so it reads the fragment's containers and adFailCount directly.
     */
    class MoPubBannerListener implements MoPubView.BannerAdListener {
        @Override
        public void onBannerClicked(MoPubView moPubView) {
            AdStatistics.getInstance().collectionAdClick();
        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {

        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {

        }

        /**
         * A failed banner moves the shared waterfall to its next entry while the activity is
         * alive.
         */
        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ++adFailCount;
                    loadAd2(adFailCount);
                }
            } catch (Exception e) {
                return;
            }

        }

        /**
         * Hides the other containers, then replaces the MoPub container's children with the banner
         * plus a 16 dp ad badge image and shows it. If the container is null the show is still
         * counted, but nothing appears.
         */
        @Override
        public void onBannerLoaded(MoPubView moPubView) {
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AdStatistics.getInstance().collectionAdShow();
                    if (facebookContainer != null)
                        facebookContainer.setVisibility(View.GONE);

                    if (admobContainer != null)
                        admobContainer.setVisibility(View.GONE);

                    if (mopubContainer != null) {
                        mopubContainer.removeAllViews();
                        mopubContainer.addView(moPubView);
                        try {
                            ImageView logo = new ImageView(ApplicationEx.getInstance().getApplicationContext());
                            logo.setImageResource(R.drawable.ic_ad_banner);
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16), DisplayUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16));
                            mopubContainer.addView(logo, params);
                        } catch (Exception e) {
                        }
                        mopubContainer.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Inner class that drives the Facebook step of the waterfall through the fragment's shared
     * fields.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onAdClicked(Ad ad) {
            AdStatistics.getInstance().collectionAdClick();
            if (facebookLogger != null) {
                // Logs the click under fb_ad_click, in addition to the shared click count.
                facebookLogger.logEvent("fb_ad_click");
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                // Callbacks from an earlier NativeAd are ignored, since loadFacebook replaces
                // facebookAd on each request.
                if (facebookAd == null || facebookAd != ad) {
                    return;
                }
                if (facebookContainer == null || getActivity().isFinishing()) {
                    return;
                }

                AdStatistics.getInstance().collectionAdShow();

                // Facebook takes over the slot and hides the AdMob and MoPub containers.
                facebookContainer.setVisibility(View.VISIBLE);
                if (admobContainer != null)
                    admobContainer.setVisibility(View.GONE);
                if (mopubContainer != null)
                    mopubContainer.setVisibility(View.GONE);

                // Clears any earlier interaction registration before inflateAd registers the views
                // again.
                facebookAd.unregisterView();

                inflateAd(facebookAd, facebookAdView);

                facebookAd.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            switch (v.getId()) {
                            default:
                                break;
                            }
                        }
                        // Returning false lets the SDK's own click handling run.
                        return false;
                    }
                });

            } catch (Exception e) {
            }
        }

        /**
         * A Facebook error advances the shared cursor and tries the next network while the
         * activity is alive.
         */
        @Override
        public void onError(Ad ad, AdError error) {

            try {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ++adFailCount;
                loadAd2(adFailCount);
            } catch (Exception e) {

            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }
}
