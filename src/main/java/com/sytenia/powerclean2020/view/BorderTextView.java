/*
 * TextView that draws a 2 dp border in the theme color along its four edges, then draws the text
 * on top.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import unnamed.ScreenUtils;

public class BorderTextView extends TextView {
    private Context context;
    private Paint borderPaint;
    private Typeface typeface = null;
    /**
     * Distance the right and bottom lines are drawn in from the edges; at 0 all four lines lie on
     * the view bounds, so half of each stroke falls outside the canvas.
     */
    private int borderInset = 0;

    public BorderTextView(Context context) {
        super(context);
        init(context);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        borderPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Color and width are set on every draw, so changes to the theme color or density are
        // picked up on the next frame.
        borderPaint.setColor(getResources().getColor(R.color.theme_color));
        borderPaint.setStrokeWidth(ScreenUtils.dpToPx(2.0F, getResources()));
        // Top and Left
        canvas.drawLine(0, 0, getWidth() - borderInset, 0, borderPaint);
        canvas.drawLine(0, 0, 0, getHeight() - borderInset, borderPaint);
        // Right and Bottom
        canvas.drawLine(getWidth() - borderInset, 0, getWidth() - borderInset,
                getHeight() - borderInset, borderPaint);
        canvas.drawLine(0, getHeight() - borderInset, getWidth() - borderInset,
                getHeight() - borderInset, borderPaint);
        // Called last so the text is drawn over the border.
        super.onDraw(canvas);
    }

}
