// Stand-in for the maker's medium-rectangle (Smaato) CPM ad: no network; every load answers no fill.
package unnamed;

import android.app.Activity;

public class MediumRectangleCpmAd extends CpmAd {
    public MediumRectangleCpmAd(Activity activity, String spaceId, SmtAdSize adSize) {
    }
}
