/*
 * Hands out a new, unconfigured AdRequest.Builder each call; callers add settings and build.
 */
package unnamed;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {
    public static AdRequest.Builder getAdRequestBuilder() {
        AdRequest.Builder builder = new AdRequest.Builder();

        return builder;
    }
}
