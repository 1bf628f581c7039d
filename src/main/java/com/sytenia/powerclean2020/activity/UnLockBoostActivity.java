package com.sytenia.powerclean2020.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.sytenia.powerclean2020.ApplicationEx;

import unnamed.DateUtils;

/**
 * The auto clean after a home-key press or an unlock: the one-tap boost, after counting this run
 * in "auto_clean_times" (today's runs) and "auto_clean_last_time", which its callers' limits read.
 */
public class UnLockBoostActivity extends ToolBarBoostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
        int times = DateUtils.isToday(prefs.getLong("auto_clean_last_time", 0)) ? prefs.getInt("auto_clean_times", 0) + 1 : 1;
        prefs.edit().putInt("auto_clean_times", times).putLong("auto_clean_last_time", System.currentTimeMillis()).apply();
        super.onCreate(savedInstanceState);
    }
}
