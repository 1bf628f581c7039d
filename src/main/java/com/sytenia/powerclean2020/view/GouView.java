/*
 * Draws a white two-stroke check mark across the view's bounds when the public checked flag is
 * set, and nothing when it is clear. The stroke width comes from setPaintSize and defaults to 10
 * px. Neither changing checked nor calling setPaintSize redraws the view, so the caller has to
 * call invalidate.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GouView extends View {
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int endX;
    private int kneeX;
    private float strokeWidth = 10;
    private float kneeY;
    private float endY;
    public boolean checked = false;

    public GouView(Context context) {
        super(context);
        initPaint();
    }

    public GouView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        // getWidth is still 0 during construction; onDraw recomputes endX from the laid-out width.
        endX = getWidth() / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(strokeWidth);
        // The whole mark shows while checked: the knee just past a third of the width at the
        // bottom, the end at the top right.
        kneeX = checked ? getWidth() / 3 + 1 : 0;
        kneeY = getHeight();
        endX = getWidth();
        endY = 0;
        if (kneeX > 0) {// 画短线
            // For a 90 by 60 px view, the short stroke runs from (0,40) to (31,60) and the long
            // one from (30,60) to (90,0); integer division rounds down.
            canvas.drawLine(0, getHeight() * 2 / 3, kneeX, kneeY, paint);
        }

        // A kneeX of w/3+1 always exceeds w/3, so the long stroke appears together with the short
        // one; when unchecked, kneeX is 0 and both strokes are skipped.
        if (kneeX > getWidth() / 3) {// 画长线
            canvas.drawLine(getWidth() / 3, getHeight(), endX, endY, paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setPaintSize(float paintSize) {
        this.strokeWidth = paintSize;
    }
}
