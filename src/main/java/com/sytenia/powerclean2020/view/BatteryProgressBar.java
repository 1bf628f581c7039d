/*
 * Flat horizontal bar that paints its full width in a background color, then a fill from the left
 * proportional to progress/maxProgress. The fill uses a fixed blue until setProgressColor is
 * called, and the given color from then on.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sytenia.powerclean2020.R;

public class BatteryProgressBar extends View {

    private int progressColor;
    private int defaultColor;
    private float progress, maxProgress;

    /**
     * False until setProgressColor is called; progressColor is not used before then.
     */
    private boolean useProgressColor;

    private Paint backPaint, progressPaint;

    public BatteryProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxProgress = 100f;
        progress = 50f;
        defaultColor = Color.rgb(68, 125, 210);
        useProgressColor = false;
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        a.recycle();

        backPaint = new Paint();
        progressPaint = new Paint();
    }

    public float getMaxProgress() {
        return this.maxProgress;
    }

    public float getProgress() {
        return this.progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        RectF backRect = new RectF(0, 0, width, height);
        backPaint.setColor(getResources().getColor(R.color.divide_tow_color));
        canvas.drawRect(backRect, backPaint);

        if (useProgressColor)
            progressPaint.setColor(progressColor);
        else
            progressPaint.setColor(defaultColor);
        // E.g. a 200 px view with progress 50 and max 100 draws a 100 px fill.
        RectF progressRect = new RectF(0, 0, width * progress / maxProgress, height);
        canvas.drawRect(progressRect, progressPaint);
    }

    public void setMaxProgress(float max) {
        this.maxProgress = max;
    }

    public void setProgress(float progress) {
        // Values above maxProgress are ignored and the old progress is kept.
        if (progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        useProgressColor = true;
        // Redraws at once so a color change shows without a progress change.
        invalidate();
    }

}
