// Stand-in for MoPub's StaticNativeAd: never made, since no native ad is ever loaded.
package com.mopub.nativeads;

public abstract class StaticNativeAd extends BaseNativeAd {
    public abstract String getTitle();

    public abstract String getText();

    public abstract String getCallToAction();

    public abstract String getIconImageUrl();

    public abstract String getMainImageUrl();

    public abstract String getPrivacyInformationIconImageUrl();

    public abstract String getPrivacyInformationIconClickThroughUrl();

    public abstract String getClickDestinationUrl();
}
