/*
 * Fills its whole bounds with a single-color rounded rectangle with 3 dp corners, and redraws in a
 * new color on request.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ScreenUtils;

public class LineDisplay extends View {
    private int cornerRadius;
    private Paint paint;
    private int viewHeight;
    private int viewWidth;

    public LineDisplay(Context context) {
        this(context, null);
    }

    public LineDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Converted once to pixels for the current screen density.
        this.cornerRadius = ScreenUtils.dpToPx(3.0f, getResources());
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(-5918786);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        // The size is read on every draw, so the shape follows any layout change.
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float) this.viewWidth, (float) this.viewHeight), (float) this.cornerRadius, (float) this.cornerRadius, this.paint);
    }

    public void setViewColor(int colorID) {
        // The argument goes straight to Paint.setColor, so it must be a packed color value, not a
        // resource id.
        this.paint.setColor(colorID);
        invalidate();
    }
}
