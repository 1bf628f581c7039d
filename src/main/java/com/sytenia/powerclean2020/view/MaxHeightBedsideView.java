/*
 * A FrameLayout whose measured height is capped at the smaller of two limits: a fixed dimension,
 * 468 dp by default, and a fraction of the display height. The cap is computed once in the
 * constructor from layout attributes, if any. onMeasure then trims each incoming height spec to it
 * before the normal frame layout pass.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import unnamed.ScreenUtils;

public class MaxHeightBedsideView extends FrameLayout {
    /**
     * Evaluated once when the class loads, so ApplicationEx.getInstance() must already be usable
     * at that point.
     */
    private static final float defaultMaxHeight = ScreenUtils.dpToPx(468.0f, ApplicationEx.getInstance().getResources());
    private float heightRatio = 0.6f;
    private float maxHeight = defaultMaxHeight;

    public MaxHeightBedsideView(Context context) {
        super(context);
        // Without attributes the defaults apply: the 468 dp default is weighed against 60% of the
        // display height.
        applyMaxHeight();
    }

    public MaxHeightBedsideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        applyMaxHeight();
    }

    public MaxHeightBedsideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        applyMaxHeight();
    }

    private int getDisplayHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * A zero or negative maxHeight means no fixed limit, leaving only the display share. For
     * example, a 1920 px display at ratio 0.6 gives 1152, so a 468 dp default of 1404 px at
     * density 3 is cut to 1152.
     */
    private void applyMaxHeight() {
        if (this.maxHeight <= 0.0f) {
            this.maxHeight = ((float) getDisplayHeight(getContext())) * this.heightRatio;
        } else {
            this.maxHeight = Math.min(this.maxHeight, ((float) getDisplayHeight(getContext())) * this.heightRatio);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        // Only attributes actually set in the layout are visited; index 0 is the ratio and index 1
        // the fixed maximum.
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == 0) {
                this.heightRatio = a.getFloat(attr, 0.6f);
            } else if (attr == 1) {
                this.maxHeight = a.getDimension(attr, defaultMaxHeight);
            }
        }
        a.recycle();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specHeightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int specHeightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // In every mode a size above the cap is cut to it and the mode is kept. An exact request
        // larger than the cap therefore becomes exactly the cap.
        if (specHeightMode == View.MeasureSpec.EXACTLY && ((float) specHeightSize) > this.maxHeight) {
            specHeightSize = (int) this.maxHeight;
        }
        if (specHeightMode == View.MeasureSpec.UNSPECIFIED && ((float) specHeightSize) > this.maxHeight) {
            specHeightSize = (int) this.maxHeight;
        }
        if (specHeightMode == View.MeasureSpec.AT_MOST && ((float) specHeightSize) > this.maxHeight) {
            specHeightSize = (int) this.maxHeight;
        }
        // The float cap is truncated to whole pixels, so a cap of 1152.6 yields 1152. For example,
        // AT_MOST 2000 against that cap is passed on as AT_MOST 1152.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(specHeightSize, specHeightMode));
    }
}
