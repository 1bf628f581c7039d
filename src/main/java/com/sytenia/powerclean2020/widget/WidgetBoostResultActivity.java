package com.sytenia.powerclean2020.widget;

import android.app.Activity;
import android.os.Bundle;

import unnamed.ProcessCleaner;

/**
 * Shows the widget boost's result ("widget_result_info": apps stopped and memory freed, or
 * already boosted) in the boost toast and closes.
 */
public class WidgetBoostResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String info = getIntent().getStringExtra("widget_result_info");
        if (info != null) {
            ProcessCleaner.showMemoryBoostToast(getApplicationContext(), info);
        }
        finish();
    }
}
