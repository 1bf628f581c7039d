/*
 * Draws three nested arcs fanning upward from the bottom centre, the innermost as a filled wedge,
 * and lights up as many of them as the current level. The first draw computes and caches each
 * arc's bounding oval and the shared stroke width from the view's size. Every draw then paints
 * each arc in either the dim or the active colour.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class WifiView extends View {
    private final int arcCount = 3;
    private final int sweepAngle = 90;
    private static final int dimColor = Color.argb(25, 255, 255, 255); 
    private  static int activeColor = Color.argb(230, 255, 255, 255);
    private float width;
    private float height;

    private int level = 0;
    private boolean animating = false;
    private boolean enabled = true;
    Paint paint = new Paint();
    /**
     * One oval per arc, outermost first; onDraw fills them in lazily.
     */
    RectF[] arcBounds;

    public WifiView(Context context) {
        super(context);
        init(context);
    }

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WifiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint.setAntiAlias(true);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        arcBounds = new RectF[arcCount];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are computed only while width is still 0, so they reflect the size at the
        // first draw; later size changes keep the old bounds.
        if (width == 0) {
            width = getWidth();
            // Doubling the height puts each oval's centre on the view's bottom edge, so the
            // 225°–315° sweep draws its upper quarter fanning upward.
            height = getHeight() * 2;
            for (int i = 0; i < arcCount; i++) {
                if (i != 2) {
                    // The inset width/3/8 is half the stroke width width/3/4, so the outer
                    // stroke's edge lands on the view border. For a 120x60 view: height becomes
                    // 120 and the inset is 5, so arc 0 gets (5,5,115,115) and arc 1 gets
                    // (25,25,95,95).
                    arcBounds[i] = new RectF(i * width / (arcCount * 2)
                            + width / 3 / 8, i * height / (arcCount * 2)
                            + width / 3 / 8, (arcCount * 2 - i) * width
                            / (arcCount * 2) - width / 3 / 8, (arcCount * 2 - i)
                            * height / (arcCount * 2) - width / 3 / 8);
                } else {
                    // The innermost oval, (40,40,80,80) in that example, gets no inset because it
                    // is filled and has no stroke to keep inside.
                    arcBounds[i] = new RectF(i * width / (arcCount * 2), i
                            * height / (arcCount * 2), (arcCount * 2 - i)
                            * width / (arcCount * 2), (arcCount * 2 - i)
                            * height / (arcCount * 2));
                }
                paint.setStrokeWidth(width / 3 / 4);
            }
        }


        // Only the pass where i equals level draws anything, so a level outside 0–3 draws nothing.
        for (int i = 0; i <= 3; i++) {
            if (i == level) {
                for (int j = 0; j < arcCount; j++) {
                    boolean fill = false;
                    if (j == 2) {
                        paint.setStyle(Paint.Style.FILL);
                        fill = true;
                    } else {
                        paint.setStyle(Paint.Style.STROKE);
                        fill = false;
                    }
                    // Arc j lights up when j > 2 - level. Level 0 leaves all arcs dim, level 1
                    // lights the inner wedge, level 2 the inner two arcs, and level 3 all three.
                    if (j > arcCount - i - 1) {
                        paint.setColor(activeColor );
                    } else {
                        paint.setColor(dimColor);
                    }
                    // useCenter is true only for the innermost arc, which makes it a filled pie
                    // slice.
                    canvas.drawArc(arcBounds[j], 225, sweepAngle, fill, paint);

                }

            }
        }

    }


}
