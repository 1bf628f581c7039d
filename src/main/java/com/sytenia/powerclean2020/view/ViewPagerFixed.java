/*
 * Wraps the support ViewPager's two touch entry points so that an IllegalArgumentException thrown
 * while it handles a touch is printed and swallowed instead of propagating. In that case the pager
 * reports the event as neither intercepted nor consumed.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager
{

    public ViewPagerFixed(Context context)
    {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            return super.onInterceptTouchEvent(ev);
        }
        catch ( IllegalArgumentException e )
        {
            e.printStackTrace();
            // Returning false here leaves the event to the child views, as it would if the pager
            // had not started dragging.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        try
        {
            return super.onTouchEvent(ev);
        }
        catch ( IllegalArgumentException e )
        {
            e.printStackTrace();
            return false;
        }

    }
}
