// Stand-in for the maker's self-promotion ad server: no network; no placement has an ad.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Self-promotion ads by placement. This build has no ad server, so no placement has an ad and
 * the show/click reports go nowhere.
 */
public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public AdData getAd(String placement) {
        return null;
    }

    public List<AdData> getMultiAds(String placement, boolean refresh) {
        return new ArrayList<>();
    }

    public void onClickAd(String placement, AdData ad) {
    }

    public void onAdShowBegin(String placement, String adId) {
    }

    public void onAdShowSuccess(String placement, AdData ad) {
    }

    public void onMultiAdsShowBegin(String placement) {
    }

    public void onMultiAdsShowSuccess(String placement) {
    }
}
