/*
 * Common interface for the scroller adapters, with a factory that picks the implementation by
 * platform level.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public abstract class ScrollerCompat2 {

	public static ScrollerCompat2 getScroller(Context context){
		// Below Gingerbread this gives ScrollerCompat, from Gingerbread up to Ice Cream Sandwich
		// it gives OverScrollerCompat, and anything newer gets IcsScrollerCompat.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ?
            new ScrollerCompat(context) : Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
            new OverScrollerCompat(context) : new IcsScrollerCompat(context) );
	}
	
	public abstract boolean isFinished();

	public abstract void forceFinished(boolean finished);

	public abstract int getCurrX();

	public abstract int getCurrY();

	public abstract boolean computeScrollOffset();

	public abstract void fling(int scrollX, int scrollY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

}
