/*
 * Finishes itself as soon as it is created, so it shows no layout and does no work.
 */
package com.sytenia.powerclean2020.activity;

import android.app.Activity;
import android.os.Bundle;

public class AliveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
