// Stand-in for the maker's CPM ad mediation callback.
package unnamed;

public interface AdCallback {
    void onAdLoaded(CpmAd cpmAd);

    void onAdLoadFailed(CpmAd cpmAd, String error);

    void onAdImpression(CpmAd cpmAd);

    void onAdClick(CpmAd cpmAd);
}
