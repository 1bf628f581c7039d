package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the background circle in one colour and, from the top clockwise, an arc for the progress
 * (0 to 100) in another.
 */
public class CircleProgressBar extends View {
    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int circlePaintColor = 0xFF2196F3;
    private int circleProgressBgColor = 0x40808080;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getCirclePaintColor() {
        return circlePaintColor;
    }

    public void setCirclePaintColor(int color) {
        circlePaintColor = color;
        invalidate();
    }

    public int getCircleProgressBgColor() {
        return circleProgressBgColor;
    }

    public void setCircleProgressBgColor(int color) {
        circleProgressBgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 12f;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        paint.setStrokeWidth(stroke);
        paint.setColor(circleProgressBgColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(circlePaintColor);
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
    }
}
