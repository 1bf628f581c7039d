/*
 * Horizontal battery bar that fills from the left in proportion to progress/maxProgress, red at 20
 * or below and the battery color above, with a moving shine while charging. startCharging sets a
 * flag and sends a handler message. Each message invalidates and, while charging, reposts itself
 * after 12 ms, so onDraw runs as an animation loop that advances the shine band every frame.
 * stopCharging only clears the flag, so the loop ends at the next message and later frames draw no
 * shine.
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
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.sytenia.powerclean2020.R;

import unnamed.DisplayUtils;

public class BatteryChargeProgressBar extends View {

    private int batteryColor, lowColor;
    private float progress, maxProgress, gradientOffset;
    private boolean charging;
    private float gradientStep;

    /**
     * Uses the looper of the thread that constructs the view; message 0 is the animation tick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                invalidate();
                if (charging)
                    handler.sendEmptyMessageDelayed(0, 12);
            }
        }
    };

    private Paint backPaint, progressPaint, shinePaint;

    public BatteryChargeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxProgress = 100f;
        progress = 50f;
        lowColor = Color.rgb(230, 30, 35);
        batteryColor = Color.rgb(50, 190, 30);
        charging = false;
        gradientStep = (float) 4;
        gradientOffset = 0f;
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        a.recycle();

        // The shine starts 32 dp left of the bar so it slides in from outside.
        gradientOffset = -DisplayUtils.dpToPx(getContext(), 32);

        backPaint = new Paint();
        progressPaint = new Paint();
        shinePaint = new Paint();
    }

    public float getMaxProgress() {
        return this.maxProgress;
    }

    public float getProgress() {
        return this.progress;
    }

    public boolean isStarted() {
        return this.charging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        RectF backRect = new RectF(0, 0, width, height);
        backPaint.setColor(getResources().getColor(android.R.color.transparent));
        canvas.drawRoundRect(backRect, DisplayUtils.dpToPx(getContext(), 8), DisplayUtils.dpToPx(getContext(), 8), backPaint);
        // The threshold is on raw progress, not on the fraction, so with maxProgress 100 any value
        // of 20 or less is red.
        if (progress > 20)
            progressPaint.setColor(batteryColor);
        else
            progressPaint.setColor(lowColor);

        // Fill width, e.g. progress 60 on a 300 px view with max 100 gives 180 px.
        RectF progressRect = new RectF(0, 0, progress * width / maxProgress, height);
        canvas.drawRect(progressRect, progressPaint);

        // The offset advances once per frame: below 50 the step shrinks, e.g. progress 30 gives 4
        // × (1 − 0.2) = 3.2 px, while 50 or more moves a full 4 px; once the offset reaches the
        // fill end it jumps back to −32 dp.
        if (charging) {
            // Move the shine band along the filled part and restart it at the left once it passes the end
            if (gradientOffset >= progress * width / maxProgress)
                gradientOffset = -DisplayUtils.dpToPx(getContext(), 32);
            else if (progress < 50)
                gradientOffset += gradientStep * (1 - (50 - progress) * 0.01);
            else
                gradientOffset += gradientStep;
            float shineWidth = DisplayUtils.dpToPx(getContext(), 32);
            float shineEnd = gradientOffset + shineWidth;
            // The band is clipped at the fill end, e.g. with a 180 px fill and offset 170 its
            // right edge becomes 180, so it narrows as it leaves.
            if (shineEnd >= progress * width / maxProgress)
                shineEnd = width * progress / maxProgress;
            int color1 = Color.argb(0, 255, 255, 255);
            int color2 = Color.argb(102, 255, 255, 255);
            // Gradient from transparent white at the band's left to white at alpha 102 at its
            // right.
            LinearGradient shineGradient = new LinearGradient(gradientOffset, height, shineEnd, height, color1, color2, Shader.TileMode.CLAMP);
            shinePaint.setShader(shineGradient);
            RectF shineRect = new RectF(gradientOffset, 0, shineEnd, height);
            canvas.drawRect(shineRect, shinePaint);
        }
    }

    public void setBatteryColor(int color) {
        this.batteryColor = color;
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

    public void startCharging() {
        charging = true;
        // A fresh start begins 16 dp left of the bar, closer than the 32 dp used when the band
        // wraps.
        gradientOffset = -DisplayUtils.dpToPx(getContext(), 16);
        handler.sendEmptyMessage(0);
    }

    public void stopCharging() {
        // Pending messages are not removed; the handler sees the cleared flag on its next tick and
        // does not repost.
        charging = false;
    }

}
