/*
 * Adapts the ScrollerCompat2 calls onto an OverScroller built from the given context, forwarding
 * each call unchanged. The scroller field is protected so the Ice Cream Sandwich subclass drives
 * the same instance.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OverScrollerCompat extends ScrollerCompat2{
	protected final OverScroller scroller;
    private boolean restartPending = false;
	
	public OverScrollerCompat(final Context context){
		scroller = new OverScroller(context);
	}
	
	@Override
	public boolean computeScrollOffset() {
        if (restartPending) {
            scroller.computeScrollOffset();
            restartPending = false;
        }
		return scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX,
			int minY, int maxY,
			int overX, int overY) {
		// Unlike the plain Scroller variant, this passes overX and overY through, letting the
		// fling run past the bounds by up to those distances.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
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
	public boolean isFinished() {
		return scroller.isFinished();
	}

}
