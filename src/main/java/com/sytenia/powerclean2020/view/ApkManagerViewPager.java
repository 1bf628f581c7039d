/*
 * ViewPager whose touch-driven page swiping can be switched off with setScrollable.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class ApkManagerViewPager extends ViewPager {

    private boolean scrollable = true;
    private List<View> touchViews;

    public ApkManagerViewPager(Context context) {
        super(context);
    }

    public ApkManagerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // When scrolling is off it never intercepts, so child views get every touch event and the
        // pager does not take over drags.
        return scrollable ? super.onInterceptTouchEvent(ev) : false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setTouchViews(List<View> touchViews) {
        this.touchViews = touchViews;
    }
}
