// Stand-in for MoPub's UrlHandler: opens nothing.
package com.mopub.common;

import android.content.Context;

public class UrlHandler {
    private UrlHandler() {
    }

    public void handleUrl(Context context, String destinationUrl) {
    }

    public static class Builder {
        public Builder withSupportedUrlActions(UrlAction first, UrlAction... others) {
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler();
        }
    }
}
