package com.sytenia.powerclean2020.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sytenia.powerclean2020.R;

/**
 * Number pad: 1-9, then delete, 0 and OK (OK and delete swap places with setSwitchButtons). It
 * collects up to MAX_LENGTH digits and reports the whole entry after each digit.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    private static final int MAX_LENGTH = 6;

    private final Button[] digitButtons = new Button[10];
    private final Button backButton;
    private final Button okButton;
    private final LinearLayout lastRow;
    private final StringBuilder password = new StringBuilder();
    private OnPasswordListener listener;
    private boolean tactileFeedback;
    private int maxWidth, maxHeight;

    public interface OnPasswordListener {
        void onBackButton();

        void onBackButtonLong();

        /** Called after each digit with the whole entry so far. */
        void onNumberButton(String input);

        void onOkButton();

        void onOkButtonLong();

        /** Called when a first digit is typed into an empty entry. */
        void onStart();
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = addRow();
            for (int col = 1; col <= 3; col++) {
                int digit = row * 3 + col;
                digitButtons[digit] = addButton(line, String.valueOf(digit));
            }
        }
        lastRow = addRow();
        backButton = addButton(lastRow, context.getString(R.string.lock_key_delete));
        digitButtons[0] = addButton(lastRow, "0");
        okButton = addButton(lastRow, context.getString(R.string.lock_key_ok));
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button addButton(LinearLayout row, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    public void onClick(View v) {
        if (tactileFeedback) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (v == backButton) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
            updateButtons();
            if (listener != null) {
                listener.onBackButton();
            }
        } else if (v == okButton) {
            if (listener != null) {
                listener.onOkButton();
            }
        } else if (password.length() < MAX_LENGTH) {
            if (password.length() == 0 && listener != null) {
                listener.onStart();
            }
            password.append(((Button) v).getText());
            updateButtons();
            if (listener != null) {
                listener.onNumberButton(password.toString());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == backButton) {
            clearPassword();
            if (listener != null) {
                listener.onBackButtonLong();
            }
            return true;
        }
        if (v == okButton) {
            if (listener != null) {
                listener.onOkButtonLong();
            }
            return true;
        }
        return false;
    }

    /** Digits stay enabled until the entry is full. */
    private void updateButtons() {
        setDigitsEnabled(password.length() < MAX_LENGTH);
    }

    private void setDigitsEnabled(boolean enabled) {
        for (Button button : digitButtons) {
            button.setEnabled(enabled);
        }
    }

    public void setListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return password.toString();
    }

    public void setPassword(String text) {
        password.setLength(0);
        password.append(text);
        updateButtons();
    }

    public void clearPassword() {
        setPassword("");
    }

    public void setButtonsEnabled() {
        setDigitsEnabled(true);
    }

    public void buttonEnablea() {
        setDigitsEnabled(true);
    }

    public void setButtonBackgrounds(int drawableRes) {
        for (Button button : allButtons()) {
            button.setBackgroundResource(drawableRes);
        }
    }

    public void setButtonTextColors(int colorRes) {
        for (Button button : allButtons()) {
            button.setTextColor(getResources().getColorStateList(colorRes));
        }
    }

    private Button[] allButtons() {
        Button[] all = new Button[12];
        System.arraycopy(digitButtons, 0, all, 0, 10);
        all[10] = backButton;
        all[11] = okButton;
        return all;
    }

    public void setMaxWidth(int px) {
        maxWidth = px;
        requestLayout();
    }

    public void setMaxHeight(int px) {
        maxHeight = px;
        requestLayout();
    }

    public void setHorizontalSpacing(int px) {
        for (Button button : allButtons()) {
            LayoutParams params = (LayoutParams) button.getLayoutParams();
            params.leftMargin = px / 2;
            params.rightMargin = px / 2;
        }
        requestLayout();
    }

    public void setVerticalSpacing(int px) {
        for (Button button : allButtons()) {
            LayoutParams params = (LayoutParams) button.getLayoutParams();
            params.topMargin = px / 2;
            params.bottomMargin = px / 2;
        }
        requestLayout();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** Puts OK on the left and delete on the right. */
    public void setSwitchButtons(boolean switched) {
        lastRow.removeAllViews();
        lastRow.addView(switched ? okButton : backButton);
        lastRow.addView(digitButtons[0]);
        lastRow.addView(switched ? backButton : okButton);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(cap(widthMeasureSpec, maxWidth), cap(heightMeasureSpec, maxHeight));
    }

    private static int cap(int measureSpec, int max) {
        if (max > 0 && (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(measureSpec) > max)) {
            return MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY
                    ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        return measureSpec;
    }
}
