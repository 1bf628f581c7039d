// Stand-in for the NumberPickerView widget library: a small number picker with the members the app calls.
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NumberPickerView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private int minValue;
    private int maxValue;
    private int value;
    private int selectedTextColor = Color.BLACK;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        dividerPaint.setStrokeWidth(2);
    }

    /** Sets the range and the current value, which is kept inside the range. */
    public void setData(int min, int max, int current) {
        minValue = min;
        maxValue = max;
        setValue(current);
    }

    public void setValue(int current) {
        value = Math.max(minValue, Math.min(maxValue, current));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /** The shown text of the current value, two digits as a clock shows it. */
    public String getContentByCurrValue() {
        return String.format("%02d", value);
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    /** A tap on the upper half steps down, on the lower half up, wrapping round the range. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int span = maxValue - minValue + 1;
            int step = event.getY() < getHeight() / 2f ? -1 : 1;
            setValue(minValue + ((value - minValue + step) % span + span) % span);
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float third = getHeight() / 3f;
        canvas.drawLine(0, third, getWidth(), third, dividerPaint);
        canvas.drawLine(0, 2 * third, getWidth(), 2 * third, dividerPaint);
        textPaint.setColor(selectedTextColor);
        float baseline = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(getContentByCurrValue(), getWidth() / 2f, baseline, textPaint);
    }
}
