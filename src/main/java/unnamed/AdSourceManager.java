/*
 * Chooses the ordered list of ad source names for a placement, and tells whether an interstitial
 * may still be shown today. getPriorityList takes the list from AdPriorityManager and falls back
 * to a fixed list chosen by placement when that list is null or empty. It then drops entries when
 * StorageInfo.isShowFB says so. The static daily-count methods read and reset values kept through
 * AdPrefs, keyed by the day of year from DateUtils.
 */
package unnamed;

import android.content.Context;

import com.sytenia.powerclean2020.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

public class AdSourceManager {
    private static AdSourceManager instance;

    private AdSourceManager(Context context, ApplicationEx mApplication) {
    }

    private List<String> noAdSourceList() {
        List<String> adCfg = new ArrayList();
        adCfg.add("none");
        return adCfg;
    }

    private List<String> defaultPriorityList(Context context) {
        List<String> adCfg = new ArrayList();
        adCfg.add("facebook");
        adCfg.add("admob");
        return adCfg;
    }

    private List<String> adxPriorityList(Context context) {
        List<String> adCfg = new ArrayList();
        adCfg.add("adx");
        adCfg.add("admob");
        return adCfg;
    }

    /**
     * On the first call of a new day this records today as the show day, resets the stored count
     * and returns 0. Later calls that day return the stored count.
     */
    public static int getTodayShowInterstitialAdTimes() {
        // The default of -1 never equals a day of year, so the first call ever always takes the
        // reset branch.
        int lastShowDay = ((Integer) AdPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "interstitial_ad_show_day", new Integer(-1))).intValue();
        int today = DateUtils.getTodayDayInYear1();
        if (today != lastShowDay) {
            AdPrefs.put(ApplicationEx.getInstance().getApplicationContext(), "interstitial_ad_show_day", new Integer(today));
            AdPrefs.putToNew(ApplicationEx.getInstance().getApplicationContext(), "interstitial_ad_show_times", new Integer(0));
            return 0;
        }
        return ((Integer) AdPrefs.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "interstitial_ad_show_times", new Integer(0))).intValue();
    }

    /**
     * This is not synchronized; the first call creates the instance, and later calls return it and
     * ignore their arguments.
     */
    public static AdSourceManager initInstance(Context context, ApplicationEx application) {
        if (instance == null) {
            instance = new AdSourceManager(context, application);
        }
        return instance;
    }

    public static boolean isShowInterstitialAd() {
        // For example, with a limit of 3, a stored count of 2 gives true and a count of 3 gives
        // false; a limit of 0 blocks every interstitial, even right after a reset.
        int maxTimes = ServerConfig.getInstance().interstitialCountForDay.get();
        return getTodayShowInterstitialAdTimes() < maxTimes;
    }

    public List<String> getPriorityList(Context context, String placementID) {
        List<String> adCfg = AdPriorityManager.getInstance(context).getPriorityList(placementID);
        if (adCfg == null || adCfg.size() == 0) {
            // Matching ignores case, so "charge_monitor" also gets this list; a placement matched
            // by none of these checks, null included, gets the default list.
            if ("UNLOCK_AUTO_CLEAN".equalsIgnoreCase(placementID) || "CHARGE_MONITOR".equalsIgnoreCase(placementID)) {
                adCfg = adxPriorityList(context);
            } else if ("CHARGING_BOTTOM".equalsIgnoreCase(placementID) || "CHARGING_NOTIFICATION".equalsIgnoreCase(placementID) || "MAIN_EXIT_DIALOG".equalsIgnoreCase(placementID) || "ADVANCED_TOOLS".equalsIgnoreCase(placementID)) {
                // These placements get a one-entry list holding "none", not an empty list.
                adCfg = noAdSourceList();
            } else {
                adCfg = defaultPriorityList(context);
            }
        }
        List<String> result = new ArrayList();
        // Filtering builds a new list, so the list from AdPriorityManager is not modified; null
        // entries are dropped here as well, while without filtering they pass through unchanged.
        if (!StorageInfo.isShowFB(context)) {
            for (int i = 0; i < adCfg.size(); i++) {
                if (!(adCfg.get(i) == null || adCfg.get(i).contains("fb") || adCfg.get(i).contains("facebook"))) {
                    result.add(adCfg.get(i));
                }
            }
            adCfg = result;
        }
        return adCfg;
    }
}
