package unnamed;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The advertising id under the names the code uses; hands on to Play services'
 * AdvertisingIdClient. Must not be called on the main thread.
 */
public class AdvertisingIdHelper {

    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        return new AdvertisingIdInfo(AdvertisingIdClient.getAdvertisingIdInfo(context));
    }

    public static class AdvertisingIdInfo {
        private final AdvertisingIdClient.Info info;

        AdvertisingIdInfo(AdvertisingIdClient.Info info) {
            this.info = info;
        }

        public String getId() {
            return info.getId();
        }

        public boolean isLimitAdTrackingEnabled() {
            return info.isLimitAdTrackingEnabled();
        }
    }
}
