// Stand-in for MoPub's BaseNativeAd: never made, since no native ad is ever loaded.
package com.mopub.nativeads;

import android.view.View;

public abstract class BaseNativeAd {
    public abstract void prepare(View view);
}
