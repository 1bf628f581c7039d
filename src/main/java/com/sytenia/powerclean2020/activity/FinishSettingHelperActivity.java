/*
 * With the extra isNeedStart true, it turns on the accessibility service flag through setCando and
 * opens the system internal-storage settings without a transition; otherwise it closes at once.
 */
package com.sytenia.powerclean2020.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;

public class FinishSettingHelperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("isNeedStart", false)){
            PowerAccessibilityService.setCando(this,true);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
            overridePendingTransition(0, 0);
            startActivity(intent);
        }else{
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent that lacks isNeedStart closes the screen.
        if (!intent.getBooleanExtra("isNeedStart", false)){
            finish();
        }
    }
}
