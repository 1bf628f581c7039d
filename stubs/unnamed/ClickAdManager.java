// Stand-in for the maker's click-ad server: no network; no placement's data is ever ready.
package unnamed;

import android.content.Context;

/**
 * Click-ad data by placement. This build loads none, so no placement's data is ready.
 */
public class ClickAdManager {
    private static ClickAdManager instance;

    public static synchronized ClickAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClickAdManager();
        }
        return instance;
    }

    public boolean isDataOK(String placement) {
        return false;
    }
}
