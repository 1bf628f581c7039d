// Stand-in for MoPub's NativeImageHelper: loads no images.
package com.mopub.nativeads;

import android.widget.ImageView;

public class NativeImageHelper {
    public static void loadImageView(String url, ImageView imageView) {
    }
}
