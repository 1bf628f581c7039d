/*
 * A RelativeLayout that passes every key event to its listener before normal dispatch, so the
 * listener sees keys even when a child holds focus.
 */
package com.sytenia.powerclean2020.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class LockRootView extends RelativeLayout {

    private View.OnKeyListener keyListener;


    public LockRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (keyListener != null) {
            // The listener's return value is ignored, and both key down and key up reach it.
            keyListener.onKey(this, event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        // Stored here instead of in View's own field, so only dispatchKeyEvent calls it.
        this.keyListener = keyListener;
    }
}
