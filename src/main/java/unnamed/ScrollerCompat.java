/*
 * Adapts the ScrollerCompat2 calls onto a plain Scroller, the variant used below Gingerbread,
 * where OverScroller is unavailable.
 */
package unnamed;

import android.content.Context;
import android.widget.Scroller;

public class ScrollerCompat extends ScrollerCompat2 {
	private final Scroller scroller;
	
	public ScrollerCompat(Context context) {
		scroller = new Scroller(context);
	}
	
	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// Scroller.fling has no overscroll parameters, so overX and overY are dropped and the
		// fling stays within the min and max bounds.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}
}
