// Stand-in for the maker's id CPM ad: no network; every load answers no fill.
package unnamed;

import android.app.Activity;

public class IdCpmAd extends CpmAd {
    public IdCpmAd(Activity activity, String spaceId) {
    }
}
