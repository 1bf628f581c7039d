/*
 * A GridView that measures tall enough to show all its cells and reports touches landing between
 * or outside cells to an optional listener. The listener hears a blank down, a blank up, and blank
 * moves that stray more than 10 px on either axis from the stored down point. Every event still
 * reaches the normal grid handling, except when the view is disabled and a listener is set.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
    private float touchDownX;
    private float touchDownY;
    private OnTouchBlankListener touchBlankListener;

    public interface OnTouchBlankListener {
        void onTouchBlank(MotionEvent motionEvent);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the grid measure every row and take their full
        // height.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }

    public boolean onTouchEvent(MotionEvent ev) {
        float x;
        float y;
        if (this.touchBlankListener != null) {
            // While disabled with a listener set, the event is consumed if the view is clickable
            // and never reaches the grid.
            if (!isEnabled()) {
                return isClickable() || isLongClickable();
            }
            switch (ev.getActionMasked()) {
                case 0:
                    x = ev.getX();
                    y = ev.getY();
                    // pointToPosition gives -1 for a point on no cell; only then is the down point
                    // stored and reported.
                    if (pointToPosition((int) x, (int) y) == -1) {
                        this.touchDownX = x;
                        this.touchDownY = y;
                        this.touchBlankListener.onTouchBlank(ev);
                        break;
                    }
                    break;
                case 1:
                    x = ev.getX();
                    y = ev.getY();
                    if (pointToPosition((int) x, (int) y) == -1) {
                        // Resets the stored point, so a later blank move is measured from the
                        // origin until the next blank down.
                        this.touchDownX = 0.0f;
                        this.touchDownY = 0.0f;
                        this.touchBlankListener.onTouchBlank(ev);
                        break;
                    }
                    break;
                case 2:
                    x = ev.getX();
                    y = ev.getY();
                    if (pointToPosition((int) x, (int) y) == -1
                            && (Math.abs(this.touchDownX - x) > 10.0f || Math.abs(this.touchDownY - y) > 10.0f)) {
                        this.touchBlankListener.onTouchBlank(ev);
                        break;
                    }
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankListener listener) {
        this.touchBlankListener = listener;
    }
}
