/*
 * A ListView that measures to the height of all its rows and filters touches so a tap counts only
 * when it ends on the row where it began. Move events are swallowed before ListView sees them, so
 * the list does not scroll by dragging.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {
    private int touchDownPosition;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getActionMasked() & 255) {
                case 0:
                    // Records the row under the finger, or -1 on blank space, for the up and
                    // cancel check.
                    this.touchDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                    return super.dispatchTouchEvent(ev);
                case 1:
                case 3:
                    // Ending on another row clears the pressed highlight and consumes the event,
                    // so no click fires: a down on row 2 and an up on row 3 does nothing.
                    if (pointToPosition((int) ev.getX(), (int) ev.getY()) != this.touchDownPosition) {
                        setPressed(false);
                        invalidate();
                        return true;
                    }
                    return super.dispatchTouchEvent(ev);
                case 2:
                    // Moves are consumed here and never reach ListView.
                    return true;
            }
        } catch (Exception e) {
        }
        return super.dispatchTouchEvent(ev);
    }
}
