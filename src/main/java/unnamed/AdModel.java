/*
 * Bundles one ad slot's view and state: a LinearLayout plus slots for a MoPubView, a Facebook
 * NativeAd, a CpmAd and Google native app-install and content ads with their views, along with int
 * display fields and a list of StartModel entries. Nothing in the class chooses between the ad
 * objects; callers set whichever one applies and read adType, type or sType to decide which getter
 * to use. StartModel is a separate plain holder of int values and flags for the entries in that
 * list.
 */
package unnamed;

import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;

import java.util.List;

public class AdModel {
    /**
     * The inflated ad layout.
     */
    private LinearLayout adLayout;
    /**
     * type, adType and sType are three separate fields with no link between them; setting one
     * leaves the others at their defaults of 0, 0 and null.
     */
    private int type;
    private List<StartModel> startModels;
    /**
     * fontIcon and title are held as ints, not as text, so their meaning comes from the code that
     * sets and reads them.
     */
    private int fontIcon;
    private int title;
    private int adType;
    private MoPubView moPubView;
    private NativeAd facebookAd;
    private CpmAd cpmAd;
    /**
     * The ad objects and their views are stored separately. Nothing checks that installAdView
     * belongs to installAd or that contentAdView belongs to contentAd, so callers must set
     * matching pairs themselves.
     */
    private NativeAppInstallAd installAd;
    private NativeContentAd contentAd;
    private int backgroundColor;
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;
    private String sType;

    public int getAdType() {
        return adType;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public NativeContentAd getContentAd() {
        return contentAd;
    }

    public NativeContentAdView getContentAdView() {
        return contentAdView;
    }

    public CpmAd getCpmAd() {
        return cpmAd;
    }

    public NativeAd getFacebookAd() {
        return facebookAd;
    }

    public int getFontIcon() {
        return fontIcon;
    }

    public NativeAppInstallAd getInstallAd() {
        return installAd;
    }

    public NativeAppInstallAdView getInstallAdView() {
        return installAdView;
    }

    public LinearLayout getAdLayout() {
        return adLayout;
    }

    public MoPubView getMoPubView() {
        return moPubView;
    }

    public List<StartModel> getStartModels() {
        return startModels;
    }

    public int getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getsType() {
        return sType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setContentAd(NativeContentAd contentAd) {
        this.contentAd = contentAd;
    }

    public void setContentAdView(NativeContentAdView contentAdView) {
        this.contentAdView = contentAdView;
    }

    public void setCpmAd(CpmAd cpmAd) {
        this.cpmAd = cpmAd;
    }

    public void setFacebookAd(NativeAd facebookAd) {
        this.facebookAd = facebookAd;
    }

    public void setFontIcon(int fontIcon) {
        this.fontIcon = fontIcon;
    }

    public void setInstallAd(NativeAppInstallAd installAd) {
        this.installAd = installAd;
    }

    public void setInstallAdView(NativeAppInstallAdView installAdView) {
        this.installAdView = installAdView;
    }

    public void setAdLayout(LinearLayout adLayout) {
        this.adLayout = adLayout;
    }

    public void setMoPubView(MoPubView moPubView) {
        this.moPubView = moPubView;
    }

    public void setStartModels(List<StartModel> startModels) {
        this.startModels = startModels;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }

    /**
     * Being a static nested class, a StartModel carries no reference to an enclosing AdModel and
     * can be built on its own before being added through setStartModels.
     */
    public static class StartModel {
        private int startFontIcon;
        private int startTitle;
        private int startColor;
        /**
         * needShow, needStart and chargeColor all default to false, and each changes only through
         * its own setter.
         */
        private boolean needShow;
        private boolean needStart;
        private boolean chargeColor;
        /**
         * defaultColor and startColor are kept apart, with no rule in this class saying which one
         * applies; both start at 0.
         */
        private int defaultColor;
        /**
         * This is separate from the outer AdModel's sType; setting one does not change the other.
         */
        private String sType;

        public int getDefaultColor() {
            return defaultColor;
        }

        public int getStartColor() {
            return startColor;
        }

        public int getStartFontIcon() {
            return startFontIcon;
        }

        public int getStartTitle() {
            return startTitle;
        }

        public String getsType() {
            return sType;
        }

        public boolean isChargeColor() {
            return chargeColor;
        }

        public boolean isNeedShow() {
            return needShow;
        }

        public boolean isNeedStart() {
            return needStart;
        }

        public void setChargeColor(boolean chargeColor) {
            this.chargeColor = chargeColor;
        }

        public void setDefaultColor(int defaultColor) {
            this.defaultColor = defaultColor;
        }

        public void setNeedShow(boolean needShow) {
            this.needShow = needShow;
        }

        public void setNeedStart(boolean needStart) {
            this.needStart = needStart;
        }

        public void setStartColor(int startColor) {
            this.startColor = startColor;
        }

        public void setStartFontIcon(int startFontIcon) {
            this.startFontIcon = startFontIcon;
        }

        public void setStartTitle(int startTitle) {
            this.startTitle = startTitle;
        }

        public void setsType(String sType) {
            this.sType = sType;
        }
    }
}
