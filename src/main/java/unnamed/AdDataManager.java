/*
 * Fetches the ad entries for a given source type from AdManager through one shared instance. For
 * one particular source type, it reorders the list so that entries whose package is already
 * installed come after the ones that are not. The reorder works on a copy and then rewrites the
 * caller's list in place.
 */
package unnamed;

import android.content.Context;

import com.sytenia.powerclean2020.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

public class AdDataManager {
    private static volatile AdDataManager instance;
    private Context context;

    private AdDataManager(Context context2){
        this.context = context2;
    }

    /**
     * Moves installed entries to the end and keeps relative order in both groups. Example: [A,
     * B(installed), C, D(installed)] becomes [A, C, B, D]. The loop reads the original list while
     * changing only the copy, so no ConcurrentModificationException is thrown.
     */
    private void moveInstalledAdsToEnd(List<AdData> list) {
        List arrayList = new ArrayList();
        arrayList.addAll(list);
        for (AdData adData : list) {
            if (StorageInfo.isAppInstalled(this.context, adData.packageName)) {
                arrayList.remove(adData);
                arrayList.add(adData);
            }
        }
        list.clear();
        list.addAll(arrayList);
    }
    /**
     * Uses double-checked locking on a volatile field, so only one instance is built across
     * threads. The context from the first call is kept for every later call.
     */
    public static AdDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdDataManager.class) {
                if (instance == null)
                    instance = new AdDataManager(context);
            }
        }
        return instance;
    }

    public List<AdData> getAllAdDataWithSourceType(String sourceType) {
        List<AdData> multiAds = AdManager.getInstance(ApplicationEx.getInstance()).getMultiAds(sourceType, false);
        // A null result from AdManager is passed back unchanged without reordering.
        if (multiAds != null && "LION_FAMILY".equals(sourceType)) {
            moveInstalledAdsToEnd(multiAds);
        }
        return multiAds;
    }
}
