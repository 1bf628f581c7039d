/*
 * A CheckedTextView with no behavior of its own: each constructor passes its arguments to the
 * matching base constructor and then calls initView, whose body is empty, so the widget acts
 * exactly like its base class.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class CustomCheckedTextView extends CheckedTextView {

    public CustomCheckedTextView(Context context) {
        super(context);
        initView(context);
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
    }
}
