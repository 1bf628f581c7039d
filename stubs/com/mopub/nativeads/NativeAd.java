// Stand-in for MoPub's NativeAd: never made, since no native ad is ever loaded.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private NativeAd() {
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
    }

    public BaseNativeAd getBaseNativeAd() {
        return null;
    }
}
