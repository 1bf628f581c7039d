/*
 * Draws a rotating radar-style sweep: onDraw fills a 120-degree pie slice with a sweep gradient
 * centred in the view, after rotating the canvas by startAngle about the centre. startScan
 * schedules a Timer task that adds 5 degrees per tick and calls postInvalidate; stopScan cancels
 * and clears both the timer and the task, which is the state isStartScan reports.
 */
package com.sytenia.powerclean2020.savespace.whatsapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class ScanningView extends View {
    private Paint     paint;
    private int       viewWidth;
    private int       viewHeight;
    /**
     * Grows by 5 on every tick with no wrap; the canvas rotation makes each additional 360 degrees
     * look the same.
     */
    private int       startAngle = 30;
    /**
     * A negative sweep draws the slice counter-clockwise from angle 0.
     */
    private int       sweepAngle = -120;
    private Shader    sweepShader;
    private RectF     bounds;
    private Timer     scanTimer;
    private TimerTask scanTask;

    public ScanningView(Context context) {
        this(context, null);
    }

    public ScanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public boolean isStartScan() {
        return scanTimer != null && scanTask != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size and bounds are captured once, on the first draw after layout gives nonzero
        // dimensions.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            bounds = new RectF(0, 0, viewWidth, viewHeight);
        }
        // The gradient is built once, after the centre is known.
        if (sweepShader == null) {
            sweepShader = new SweepGradient(viewWidth / 2, viewHeight / 2,
                    new int[] { 0x00ffffff, 0x00ffffff, 0x0000c858,
                            0x8e00c858 }, null);
            paint.setShader(sweepShader);
        }
        canvas.rotate(startAngle, viewWidth / 2, viewHeight / 2);
        canvas.drawArc(bounds, 0, sweepAngle, true, paint);
    }

    public void startScan() {
        scanTask = new TimerTask() {
            @Override
            public void run() {
                startAngle += 5;
                // postInvalidate is used because the task runs on the Timer thread, not the UI
                // thread.
                postInvalidate();
            }
        };
        scanTimer = new Timer();
        // First tick after 200 ms, then every 20 ms: 50 ticks per second at 5 degrees each, which
        // is 250 degrees per second.
        scanTimer.schedule(scanTask, 200, 20);
    }

    public void stopScan() {
        if (scanTask != null && scanTimer != null) {
            scanTimer.cancel();
            scanTask.cancel();
            scanTimer = null;
            scanTask = null;
        }
    }
}
