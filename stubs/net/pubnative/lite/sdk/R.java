// Stand-in for PubNative HyBid's R: as in a merged build, app_name is the app's string of that name.
package net.pubnative.lite.sdk;

public final class R {
    public static final class string {
        public static final int app_name = com.sytenia.powerclean2020.R.string.app_name;
    }
}
