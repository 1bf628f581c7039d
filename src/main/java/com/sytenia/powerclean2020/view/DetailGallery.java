/*
 * A Gallery that turns each fling into a single directional key press, so one swipe moves the
 * selection by one item and the fling velocity is not passed to the base fling handling.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class DetailGallery extends Gallery {

	public DetailGallery(Context context) {
		super(context);
	}

	public DetailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DetailGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean isRightward(MotionEvent event1, MotionEvent event2) {
		// Only the X positions of the fling's first and last events are compared; an equal X
		// counts as not rightward.
		if (event2.getX() > event1.getX())
			return true;
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode;
		// A finger moving right maps to DPAD_LEFT, which selects the previous item; both
		// velocities are ignored.
		if (isRightward(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);  
		return true;
	}
}
