/*
 * Draws a horizontal bar whose filled part fades from transparent to opaque in one RGB color, over
 * a solid track color taken from resources. The maximum and starting progress come from layout
 * attributes. setProgress and setProgressColor store new values and invalidate, and onDraw
 * rebuilds both paints and the gradient from the current fields on every pass.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.sytenia.powerclean2020.R;

public class JunkProgressBar extends View {
    private int maxProgress;
    private int progress;

    private int[] progressColor;
    private int totalProgress;

    // Transparent / opaque variants of the same colors
    private int blueTransparentColor;
    private int blueOpaqueColor;
    private int greenTransparentColor;
    private int greenOpaqueColor;
    private int orangeTransparentColor;
    private int orangeOpaqueColor;
    private int redTransparentColor;
    private int redOpaqueColor;

    private boolean progressEnded;

    private int gradientStartColor;
    private int gradientEndColor;

    public JunkProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxProgress = 100;
        this.progress = 0;
        // Red, green and blue components, read by index 0 to 2 in onDraw, so any replacement array
        // needs at least three entries.
        this.progressColor = new int[]{60, 130, 230};
        this.totalProgress = 0;
        this.blueTransparentColor = 3965660;
        this.blueOpaqueColor = -12811556;
        this.greenTransparentColor = 1022810;
        this.greenOpaqueColor = -15754406;
        this.orangeTransparentColor = 16421180;
        this.orangeOpaqueColor = -356036;
        this.redTransparentColor = 13777990;
        this.redOpaqueColor = -2999226;
        this.progressEnded = false;
        this.gradientStartColor = 0;
        this.gradientEndColor = 0;

        this.progressEnded = false;
        // Reads the CircleProgressBar styleable: index 0 sets the maximum and index 1 the starting
        // progress, falling back to 100 and 0.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        this.maxProgress = a.getInt(0, 100);
        this.progress = a.getInt(1, 0);
        a.recycle();
    }

    public int getMaxProgress() {
        return this.maxProgress;
    }

    public int getProgress() {
        return this.progress;
    }

    public int[] getProgressColor() {
        // Returns the stored array itself, so writes to it change the next draw.
        return this.progressColor;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        RectF rectF = new RectF(0.0f, 0.0f, width, height);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.divide_model_color));
        canvas.drawRect(rectF, paint);
        this.gradientStartColor = Color.argb(0, this.progressColor[0], this.progressColor[1], this.progressColor[2]);
        this.gradientEndColor = Color.argb(255, this.progressColor[0], this.progressColor[1], this.progressColor[2]);
        // The gradient runs from the top-left corner to the bottom-right corner of the filled part
        // and is mirrored beyond it. With progress 30 of 100 on a 400 px wide view, the fill ends
        // at 120 px.
        Shader mShader = new LinearGradient(0.0f, 0.0f, this.progress * width / this.maxProgress, height, this.gradientStartColor, this.gradientEndColor, Shader.TileMode.MIRROR);
        paint = new Paint();
        paint.setShader(mShader);
        canvas.drawRect(new RectF(0.0f, 0.0f, this.progress * width / this.maxProgress, height), paint);
    }

    public void setMaxProgress(int maxProgress) {
        // Takes effect only on the next redraw, since nothing is invalidated here; later
        // setProgress calls are checked against the new value.
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progressEnded = false;
        // Values above the maximum are ignored and the previous progress stays drawn: with a
        // maximum of 100, setProgress(120) changes nothing.
        if (progress <= this.maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setProgressColor(int[] progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressEnd() {
        this.progressEnded = true;
        invalidate();
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
    }
}
