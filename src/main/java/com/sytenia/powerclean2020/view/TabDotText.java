package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A row of dots, one per page, with the current page's dot in the full text colour and the others
 * faded.
 */
public class TabDotText extends TextView {
    private int dotLength;
    private int number;

    public TabDotText(Context context) {
        this(context, null);
    }

    public TabDotText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotLength(int dotLength) {
        this.dotLength = dotLength;
        showDots();
    }

    public void setNumber(int number) {
        this.number = number;
        showDots();
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < dotLength; i++) {
            dots.append(i == 0 ? "\u25CF" : " \u25CF");
        }
        SpannableString text = new SpannableString(dots);
        int color = getCurrentTextColor();
        int faded = Color.argb(Color.alpha(color) / 3, Color.red(color), Color.green(color), Color.blue(color));
        for (int i = 0; i < dotLength; i++) {
            // Dot i sits at index 2i, as the dots are separated by single spaces.
            text.setSpan(new ForegroundColorSpan(i == number ? color : faded), 2 * i, 2 * i + 1, 0);
        }
        setText(text);
    }
}
