package unnamed;

import android.app.Activity;

/**
 * Remembers that the ad SDKs were asked to initialise; the ad SDKs here are stand-ins that need
 * no setup.
 */
public class AdInitializer {
    private static boolean initialized;

    public static void checkAsInit(Activity activity) {
        initialized = true;
    }
}
