/*
 * TextView that always reports itself as focused, so focus-dependent behaviour such as marquee
 * scrolling acts as if the view had focus.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs,defStyle);
    }
    @Override
    public boolean isFocused() {
        return true;
    }
}
