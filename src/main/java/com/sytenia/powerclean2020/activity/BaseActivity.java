/*
 * Base activity that sets up shared state on create. It applies the theme, stores the theme's
 * background color, starts the Facebook SDK and language settings, checks ad setup and registers a
 * receiver for system-dialog close broadcasts. Lifecycle hooks keep analytics paired: Flurry
 * sessions run from onStart to onStop, and Facebook app events from onResume to onPause.
 * ApplicationEx.isForeground follows resume and pause. startActivity is overridden to report
 * launches aimed at a browser tab.
 */
package com.sytenia.powerclean2020.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import java.util.Iterator;
import java.util.Set;

import unnamed.TimerManager;
import unnamed.FlurryEventLogger;
import unnamed.NotificationReporter;
import unnamed.LanguageManager;
import unnamed.DeviceUtil;
import unnamed.ThemeUtil;
import unnamed.ExtraDataStore;
import unnamed.AdInitializer;

public class BaseActivity extends Activity{

    private HomeKeyReceiver homeKeyReceiver = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        ThemeUtil.setTitleColor(this);
        ThemeUtil.setThemStyle(this);
        TypedValue value = new TypedValue();
        // Resolves the background attribute of the theme applied just above and stores its color
        // value under "color" against the application context.
        BaseActivity.this.getTheme().resolveAttribute(R.attr.background, value, true);
        int color = value.data;
        ExtraDataStore.put(ApplicationEx.getInstance(),"color",color);
        FacebookSdk.sdkInitialize(getApplicationContext());
        LanguageManager.initLanguage(BaseActivity.this);
        // Registered on every create and unregistered in onDestroy, which skips the call if
        // onCreate never reached this line.
        registerHomeKeyReceiver();
        AdInitializer.checkAsInit(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeKeyReceiver != null)
            unregisterReceiver(homeKeyReceiver);

    }

    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS also fires for a home-key press, which the receiver tells
        // apart by the "reason" extra.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
        ApplicationEx.isForeground = false;
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            AppEventsLogger.activateApp(this);
        } catch (Exception e) {
        }
        DeviceUtil.sendBaseStatInfo((ApplicationEx) getApplication());
        ApplicationEx.isForeground = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryEventLogger.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryEventLogger.onEndSession(this);
    }

    /**
     * On a "homekey" reason, starts the TimerManager timer only when ApplicationEx.timerStartTime
     * is non-zero; every other reason is ignored.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentReason = intent.getStringExtra("reason");
            if ("homekey".equals(intentReason)) {
                if (ApplicationEx.timerStartTime != 0) {
                    TimerManager.getInstance().startTimer();
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent){
        super.startActivity(intent);
        try {
            // When the intent is aimed at a browser tab, report the last "=" part of its data
            Bundle bundle = intent.getExtras();
            Set<String> str = bundle.keySet();
            Iterator<String> it = str.iterator();
            while(it.hasNext()){
                String next = it.next();
                if (!TextUtils.isEmpty(next) && (next.contains("com.android.browser.application_id") || next.contains("create_new_tab"))) {
                    String data = intent.getDataString();
                    if (!TextUtils.isEmpty(data)) {
                        // For example, data "a?q=b" splits into "a?q" and "b", so "b" is reported.
                        String[] url = data.split("=");
                        if (url.length != 0) {
                            NotificationReporter.postBlockPackageName(url[url.length - 1], this);
                        }
                    }
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
