/*
 * Caps a FrameLayout's measured height at the lower of two limits: a fixed limit, 200 dp unless
 * the layout sets one, and a share of the display height, 0.6 by default. The constructors settle
 * the cap once. onMeasure then shrinks any larger height spec to it while keeping the spec's mode.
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

public class MaxHeightView extends FrameLayout {
    /**
     * Read through the application instance when the class is first loaded, so that instance must
     * exist by then.
     */
    private static final float defaultMaxHeight = ScreenUtils.dpToPx(200.0f, ApplicationEx.getInstance().getResources());
    private float heightRatio = 0.6f;
    private float maxHeight = defaultMaxHeight;

    public MaxHeightView(Context context) {
        super(context);
        applyMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        applyMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        applyMaxHeight();
    }

    private int getDisplayHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    private void applyMaxHeight() {
        if (this.maxHeight <= 0.0f) {
            // A non-positive maxHeight drops the fixed limit and keeps only the display share:
            // ratio 0.5 on a 2400 px display gives 1200.
            this.maxHeight = ((float) getDisplayHeight(getContext())) * this.heightRatio;
        } else {
            this.maxHeight = Math.min(this.maxHeight, ((float) getDisplayHeight(getContext())) * this.heightRatio);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            // Index 0 of the MaxHeightView styleable sets the ratio and index 1 the fixed limit;
            // attributes left unset are not visited and keep their defaults.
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
        // An EXACTLY request of 900 against a 600 cap becomes EXACTLY 600, forcing the frame to
        // 600; requests at or under the cap pass through unchanged.
        if (specHeightMode == View.MeasureSpec.EXACTLY && ((float) specHeightSize) > this.maxHeight) {
            specHeightSize = (int) this.maxHeight;
        }
        if (specHeightMode == View.MeasureSpec.UNSPECIFIED && ((float) specHeightSize) > this.maxHeight) {
            specHeightSize = (int) this.maxHeight;
        }
        if (specHeightMode == View.MeasureSpec.AT_MOST && ((float) specHeightSize) > this.maxHeight) {
            specHeightSize = (int) this.maxHeight;
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(specHeightSize, specHeightMode));
    }
}
