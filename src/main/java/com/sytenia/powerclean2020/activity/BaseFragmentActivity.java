/*
 * Base activity for fragment screens that sets up theme, analytics and SDKs and watches for
 * home-key presses. onCreate applies the theme, stores the resolved background color under "color"
 * in ExtraDataStore, initializes the Facebook SDK and language, and then registers a
 * close-system-dialogs receiver that onDestroy unregisters. onResume and onPause toggle
 * ApplicationEx.isForeground and Facebook app activation, while onStart and onStop open and close
 * a Flurry session. Every startActivity call launches the intent first and then checks its extras
 * for browser keys, reporting part of the data string to NotificationReporter.
 */
package com.sytenia.powerclean2020.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;

import com.facebook.FacebookSdk;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import unnamed.FlurryEventLogger;
import unnamed.ExtraDataStore;
import unnamed.LanguageManager;
import unnamed.NotificationReporter;
import unnamed.AppInfoUtil;
import unnamed.ThemeUtil;
import unnamed.TimerManager;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Set in onCreate; onDestroy unregisters only when it is non-null.
     */
    private HomeKeyReceiver homeKeyReceiver = null;

    private void registerHomeKeyReceiver(){
        homeKeyReceiver = new HomeKeyReceiver();
        // Broadcasts for this action carry a "reason" extra, which HomeKeyReceiver reads.
        IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup failures are swallowed, so the receiver registration below still runs.
        try {
            ThemeUtil.setTitleColor(this);
            ThemeUtil.setThemStyle(this);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();
            // Passing true resolves references, so typedValue.data holds the final value rather
            // than a resource reference.
            theme.resolveAttribute(R.attr.background, typedValue, true);
            int color = typedValue.data;
            // Stored on the application context so code outside this activity can read the current
            // theme background.
            ExtraDataStore.put(ApplicationEx.getInstance(), "color", color);
            FacebookSdk.sdkInitialize(getApplicationContext());
            LanguageManager.initLanguage(this);

        } catch (Exception e) {
        }
        registerHomeKeyReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != homeKeyReceiver) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            Runtime.getRuntime().gc();
            // Static flag shared by all screens; onResume sets it back to true.
            ApplicationEx.isForeground = false;
            com.facebook.appevents.AppEventsLogger.deactivateApp(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            FlurryEventLogger.onPageView();
            com.facebook.appevents.AppEventsLogger.activateApp(this);
            AppInfoUtil.sendBaseStatInfo((ApplicationEx) getApplication());
            ApplicationEx.isForeground = true;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        // The Flurry session opens before super.onStart and closes in onStop, giving one session
        // per visible period.
        FlurryEventLogger.onStartSession(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryEventLogger.onEndSession(this);
        super.onStop();
    }


    class HomeKeyReceiver extends BroadcastReceiver {
        private HomeKeyReceiver() {}

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String reason = intent.getStringExtra("reason");
            // Only home-key presses act; any other reason is ignored.
            if ("homekey".equals(reason)) {
                // A zero timerStartTime is treated as no timer pending, so nothing starts.
                if (0L != ApplicationEx.timerStartTime) {
                    TimerManager.getInstance().startTimer();
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {

        // The launch happens before the inspection, so a failure while reporting cannot stop
        // navigation.
        super.startActivity(intent);

        try {

            // With no extras this is null, and keySet throws into the catch below, which only
            // prints the trace.
            Bundle extras = intent.getExtras();

            // For browser intents, the last "=" segment of the data string is reported as a blocked package
            for (String key : extras.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    if (key.contains("com.android.browser.application_id") || key.contains("create_new_tab")) {
                        String data= intent.getDataString();
                        if(!TextUtils.isEmpty(data)){
                            String[] splitData = data.split("=");
                            if(splitData.length!=0){
                                String packageName =splitData[splitData.length-1];
                                NotificationReporter.postBlockPackageName(packageName,this);
                            }
                        }
                        // Stops at the first matching key, so each launch makes at most one
                        // report.
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
