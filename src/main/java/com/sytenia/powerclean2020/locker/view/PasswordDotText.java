/*
 * A TextView that draws one circle per password position in place of its text. Entered characters
 * show as larger filled circles and the remaining slots as smaller outlines. The slot count is the
 * length of the stored LockConfig password, or 6 when none is set. It listens to its own text
 * changes to cache the text and redraw, and a length filter stops input at the slot count.
 */
package com.sytenia.powerclean2020.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import unnamed.LockConfig;

public class PasswordDotText extends TextView implements TextWatcher {
    String text = "";
    Paint paint;
    private final float density;
    private int passwordLength = 6;

    public PasswordDotText(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Density scales the stroke width and the circle radii.
        density = outMetrics.density; // 屏幕密度
        paint = new Paint();

        paint.setStrokeWidth(0.8f * density);
        paint.setAntiAlias(true);
        paint.setColor(0xFF999999);

        passwordLength = getPasswordLength(context);
        // Replaces any input filters set from the layout attributes.
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                passwordLength)});

        this.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public int getPasswordLength(Context context) {
        LockConfig lc = new LockConfig(context);
        // Falls back to 6 when the stored password is null or empty.
        if (lc.password != null && lc.password.length() > 0) {
            return lc.password.length();
        }
        return 6;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = this.getWidth();
        float h = this.getHeight();
        // Each slot takes an equal share of the width: with a width of 600 and 6 slots, the
        // centres are at 50, 150 and so on up to 550.
        float xStart = w / passwordLength;
        int length = text.length();

        for (int i = 0; i < passwordLength; i++) {
            // Unfilled slots use a 3 dp outline, filled ones a 4 dp disc.
            if (i >= length) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(xStart * i + xStart / 2, h / 2, 3f * density,
                        paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(xStart * i + xStart / 2, h / 2, 4f * density,
                        paint);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        text = s + "";
        invalidate();
    }

    public void setPasswordLength(int length) {
        passwordLength = length;
        // Resets the filter to the new length and redraws with the new number of slots.
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        invalidate();
    }

}
