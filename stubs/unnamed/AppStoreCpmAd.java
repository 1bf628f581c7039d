// Stand-in for the maker's app-store CPM ad: no network; every load answers no fill.
package unnamed;

import android.app.Activity;

public class AppStoreCpmAd extends CpmAd {
    public AppStoreCpmAd(Activity activity, String spaceId) {
    }
}
