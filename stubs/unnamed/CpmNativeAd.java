// Stand-in for the maker's native CPM ad: no network; every load answers no fill.
package unnamed;

import android.app.Activity;

public class CpmNativeAd extends CpmAd {
    public CpmNativeAd(Activity activity, String spaceId, int density) {
    }
}
