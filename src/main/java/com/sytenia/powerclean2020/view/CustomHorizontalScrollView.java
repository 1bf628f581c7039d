/*
 * A HorizontalScrollView that takes a touch gesture away from its children only when the movement
 * is more horizontal than vertical, and that draws no fading edges. Each constructor builds the
 * same gesture detector around HorizontalScrollListener, and onInterceptTouchEvent combines the
 * base class decision with that detector's verdict.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private GestureDetector gestureDetector;

    class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // True when the horizontal distance is larger than the vertical one, e.g. distanceX
            // -12 and distanceY 5 gives true; equal distances give false.
            return Math.abs(distanceY) < Math.abs(distanceX);
        }

    }

    public CustomHorizontalScrollView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new HorizontalScrollListener());
        setFadingEdgeLength(0);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new HorizontalScrollListener());
        setFadingEdgeLength(0);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new HorizontalScrollListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both parts must agree, and because && short-circuits, the detector only receives events
        // that the base class already wants to intercept.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

}
