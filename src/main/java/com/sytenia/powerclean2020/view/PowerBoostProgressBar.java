package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The flat progress bar (0 to 100) under the name the power boost screen uses.
 */
public class PowerBoostProgressBar extends BatteryProgressBar {

    public PowerBoostProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
