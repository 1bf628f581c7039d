/*
 * Holds one native ad's title, text, call-to-action label and link, star rating, icon and main
 * image links, beacon and carousel image lists, plus an optional Facebook NativeAd object. Code
 * fills it through the setters or, within the same package, through the fields directly. Nothing
 * is validated or copied: setters store what they receive and getters return the stored
 * references, so callers can change the two vectors after fetching them.
 */
package unnamed;

import com.facebook.ads.NativeAd;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

public class NativeAdContent {

    String title;
    String text;
    String clickToActionText;
    /**
     * Stays at 0.0 when no rating is set.
     */
    float starRating;

    String iconImageUrl;
    String mainImageUrl;
    String clickToActionUrl;
    NativeAd fbNativeAd;

    /**
     * Both vectors start empty, so their getters return an empty vector rather than null until
     * setBeacons replaces the beacon list.
     */
    Vector<String> beacons = new Vector<String>();
    Vector<String> carouselImagesUrls = new Vector<String>();

    private CsmAdFormat csmAdFormat;

    private Map<String, String> moatParams;

    /**
     * Appends to the current list rather than replacing it, so two calls with two URLs each leave
     * four entries; passing null throws NullPointerException from Vector.addAll.
     */
    public final void addCarouselImages(Collection<String> imageUrls) {
        carouselImagesUrls.addAll(imageUrls);
    }

    public final Vector<String> getBeacons() {
        return beacons;
    }

    public void setCSMAdFormat(CsmAdFormat format) {
        csmAdFormat = format;
    }

    public CsmAdFormat getCSMAdFormat() {
        return csmAdFormat;
    }

    public Vector<String> getCarouselImagesURLs() {
        return carouselImagesUrls;
    }

    public final String getClickToActionText() {
        return clickToActionText;
    }

    public final String getClickToActionUrl() {
        return clickToActionUrl;
    }

    public NativeAd getFBNativeAd() {
        return fbNativeAd;
    }

    public final String getIconImageUrl() {
        return iconImageUrl;
    }

    public final String getMainImageUrl() {
        return mainImageUrl;
    }

    public final float getStarrating() {
        return starRating;
    }

    public final String getText() {
        return text;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Stores the caller's vector itself, so later changes to it show through getBeacons.
     */
    public void setBeacons(Vector<String> beacons) {
        this.beacons = beacons;
    }

    public final void setClickToActionText(String ctaText) {
        this.clickToActionText = ctaText;
    }

    public final void setClickToActionUrl(String ctaUrl) {
        this.clickToActionUrl = ctaUrl;
    }

    public void setFBNativeAd(NativeAd fbNativeAd) {
        this.fbNativeAd = fbNativeAd;
    }

    public final void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public final void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public void setMoatParams(Map<String, String> params){
        this.moatParams = params;
    }

    public final void setStarrating(float starRating) {
        this.starRating = starRating;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

}
