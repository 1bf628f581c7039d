/*
 * Draws two stacked upward chevrons centred in the view and animates them with a background thread
 * that fades their white strokes in and out. onMeasure sizes both paths from the measured size,
 * and onDraw only strokes them with the current paint colors. The thread loops until animStopped
 * is set: it pauses 1 s, then runs 100 steps of 10 ms, setting each paint's alpha and posting an
 * invalidate. Attaching restarts the animation, and detaching stops and interrupts the thread.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ArrowView extends View {
    private float viewWidth, viewHeight, density;
    /**
     * Volatile because the UI thread writes it and the animation thread reads it.
     */
    private volatile boolean animStopped = false;
    private Paint upPaint, downPaint;
    Path upPath, downPath;
    float arrowSize;
    private Thread animThread;

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //get density
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        // init
        upPaint = new Paint();
        upPaint.setAntiAlias(true);
        upPaint.setStyle(Paint.Style.STROKE);
        downPaint = new Paint();
        downPaint.setAntiAlias(true);
        downPaint.setStyle(Paint.Style.STROKE);

        // Started in the constructor; onAttachedToWindow calls startAnimation again, but the alive
        // check prevents a second thread.
        startAnimation();
        // Both strokes start transparent, so nothing shows until the first animation step.
        upPaint.setColor(Color.TRANSPARENT);
        downPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(upPath, upPaint);
        canvas.drawPath(downPath, downPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // arrowSize is 17/20 of the limiting side: width 100 and height 200 gives 142 < 200, so 85
        // from the width; width 100 and height 120 gives 142 > 120, so 102 from the height.
        if (viewWidth * 1.42f > viewHeight) {
            arrowSize = viewHeight / 20f * 17f;
        } else {
            arrowSize = viewWidth / 20f * 17f;
        }
        // Stroke is a tenth of the arrow size, e.g. 8.5 px for 85.
        upPaint.setStrokeWidth(arrowSize / 10);
        downPaint.setStrokeWidth(arrowSize / 10);
        //up Path
        upPath = new Path();
        // The upper chevron's apex is arrowSize/3 above the centre and its ends are at centre
        // height; the lower one ends arrowSize/2 below the centre with its apex arrowSize/6 below,
        // so both are arrowSize/3 tall.
        upPath.moveTo(viewWidth / 2f - arrowSize / 2f, viewHeight / 2f);
        upPath.lineTo(viewWidth / 2f, viewHeight / 2f - arrowSize / 3f);
        upPath.lineTo(viewWidth / 2f + arrowSize / 2f, viewHeight / 2f);
        //down Path
        downPath = new Path();
        downPath.moveTo(viewWidth / 2f - arrowSize / 2f, viewHeight / 2f + arrowSize / 2f);
        downPath.lineTo(viewWidth / 2f, viewHeight / 2f + arrowSize / 6f);
        downPath.lineTo(viewWidth / 2f + arrowSize / 2f, viewHeight / 2f + arrowSize / 2f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animStopped = false;
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        animStopped = true;
        // Interrupting wakes the thread from sleep, and the caught InterruptedException ends run.
        if (animThread != null) {
            animThread.interrupt();
            animThread = null;
        }
        super.onDetachedFromWindow();
    }

    public void startAnimation() {
        if (animThread == null || !animThread.isAlive()) {
            animThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (!animStopped) {
                            Thread.sleep(1000);
                            // Integer alpha envelopes: the lower chevron rises over 12 steps to
                            // 233 at i = 11, then falls from 255 at i = 12 to 2 at i = 99; the
                            // upper one rises over 40 steps and falls over the last 60.
                            for (int i = 0; i < 100; i++) {
                                Thread.sleep(10);
                                if (i < 12) {
                                    downPaint.setColor(Color.argb(i * 255 / 12, 255, 255, 255));
                                } else {
                                    downPaint.setColor(Color.argb((100 - i) * 255 / 88, 255, 255, 255));
                                }

                                if (i < 40) {
                                    upPaint.setColor(Color.argb(i * 255 / 40, 255, 255, 255));
                                } else {
                                    upPaint.setColor(Color.argb((100 - i) * 255 / 60, 255, 255, 255));
                                }
                                // postInvalidate is used because this runs off the UI thread.
                                postInvalidate();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            animThread.start();
        }
    }
}
