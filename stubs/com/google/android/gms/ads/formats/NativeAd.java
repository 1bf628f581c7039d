// Stand-in for Google Mobile Ads' formats.NativeAd: never instantiated, since no ad is ever loaded.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
