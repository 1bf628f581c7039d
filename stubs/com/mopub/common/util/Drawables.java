// Stand-in for MoPub's Drawables: holds no images.
package com.mopub.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public enum Drawables {
    NATIVE_PRIVACY_INFORMATION_ICON;

    public Drawable createDrawable(Context context) {
        return null;
    }
}
