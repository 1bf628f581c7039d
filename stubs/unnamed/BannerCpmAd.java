// Stand-in for the maker's banner CPM ad: no network; every load answers no fill.
package unnamed;

import android.app.Activity;

public class BannerCpmAd extends CpmAd {
    public BannerCpmAd(Activity activity, String spaceId, int width, int height) {
    }
}
