// Stand-in for the maker's inline (Millennial) CPM ad: no network; every load answers no fill.
package unnamed;

import android.app.Activity;

import com.millennialmedia.InlineAd;

public class InlineCpmAd extends CpmAd {
    public InlineCpmAd(Activity activity, String spaceId, InlineAd.AdSize adSize) {
    }
}
