/*
 * Marker interface that adds nothing to ViewPager.OnPageChangeListener, so implementers provide
 * exactly its page callbacks.
 */
package unnamed;

import android.support.v4.view.ViewPager;

public interface PagerChangeListener extends ViewPager.OnPageChangeListener {

}
