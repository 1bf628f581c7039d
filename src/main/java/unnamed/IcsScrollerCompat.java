/*
 * Scroller used from Ice Cream Sandwich upward. It shares the parent's OverScroller but advances
 * it with a single computeScrollOffset call per query.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class IcsScrollerCompat extends OverScrollerCompat {

	public IcsScrollerCompat(Context context) {
		super(context);
	}
	
	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}
}
