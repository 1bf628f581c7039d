/*
 * Fills the whole view with a diagonal band of white that fades to transparent and repeats across
 * the area, using the paint and the viewWidth and viewHeight fields from BaseView.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

public class FlashView extends BaseView {

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient runs from (w/2 - h/2, 0) to (w/2 + h/2, h) with five evenly spaced stops
        // peaking at opaque white. For 200 by 100 px that is (50,0) to (150,100), with the peak at
        // (100,50); REPEAT tiles the pattern beyond those points.
        Shader mShader = new LinearGradient(viewWidth / 2f - viewHeight / 2f,
                0, viewWidth / 2f + viewHeight / 2f, viewHeight, new int[] {
                0x00ffffff, 0x00ffffff, 0xFFffffff, 0x00ffffff, 0x00ffffff },
                null, Shader.TileMode.REPEAT);
        paint.setShader(mShader);

        canvas.drawRect(new RectF(0, 0, viewWidth, viewHeight), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The stroke width is a tenth of the measured width, e.g. 20 px for a width of 200 px.
        paint.setStrokeWidth(viewWidth / 10f);
    }
}
