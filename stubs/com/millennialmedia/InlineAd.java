// Stand-in for Millennial Media's InlineAd: only its AdSize is used.
package com.millennialmedia;

public class InlineAd {
    public static final class AdSize {
        public static final AdSize BANNER = new AdSize();
        public static final AdSize MEDIUM_RECTANGLE = new AdSize();

        private AdSize() {
        }
    }
}
