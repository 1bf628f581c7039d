/*
 * The 4x1 provider. On update, it labels the memory text and binds five tap areas to broadcasts
 * back to this class; onReceive, after the base handling, turns those broadcasts into screens. The
 * info area sends BOOST, which BaseWidget handles. The more icon and the boost button both open
 * SplashActivity, one area opens JunkClearActivity, and another opens
 * OpenBoostWidgetDialogActivity.
 */
package com.sytenia.powerclean2020.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.widget.RemoteViews;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.activity.SplashActivity;

import unnamed.FlurryEventLogger;

public class SpeedyWidgetProvider extends BaseWidget {

    /**
     * Starting an activity from a receiver context needs NEW_TASK. From HONEYCOMB on, CLEAR_TASK
     * also clears the target's task, while older releases use CLEAR_TOP instead.
     */
    @SuppressLint("InlinedApi")
    private void startActivityFromWidget(Context context, Class<? extends Activity> cls) {

        Intent startMainActiveIt = new Intent();
        startMainActiveIt.setClass(context, cls);

        int mask = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK : Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        startMainActiveIt.setFlags(mask);
        context.startActivity(startMainActiveIt);
    }

    @Override
    protected String flurryDescribe() {
        return "4x1";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base call runs first, so the service check, the BOOST debounce and the widget-id
        // updates happen before the actions below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("com.sytenia.powerclean2020.widget.START_MAIN_ACTIVITY".equals(action)) {
            FlurryEventLogger.widgetClick(context, "打开首页", "Open MainPage");
            startActivityFromWidget(context, SplashActivity.class);
        } else if ("com.sytenia.powerclean2020.widget.START_BOOST_ACTIVITY".equals(action)) {

        } else if ("com.sytenia.powerclean2020.widget.SYS_DIALOG".equals(action)) {
            FlurryEventLogger.widgetClick(context, "打开JunkClean", "Open JunkClean");

            Intent intentjc = new Intent(context, JunkClearActivity.class);
            // Uses tomain=true and a fresh task, the same as the storage card in
            // OpenBoostWidgetDialogActivity.
            intentjc.putExtra("tomain", true);
            intentjc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentjc);

        } else if ("com.sytenia.powerclean2020.widget.BOOST_DIALOG".equals(action)) {
            FlurryEventLogger.widgetClick(context, "打开DeviceInfo", "Open DeviceInfo");

            startActivityFromWidget(context,
                    OpenBoostWidgetDialogActivity.class);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_speedy_layout);
            // 使用intent广播
            Resources mResources = context.getResources();
            views.setTextViewText(R.id.widget_text_memory_info, mResources.getString(R.string.widget_memory_usage));
            // Because getPendingIntent uses a single request code, these intents stay distinct
            // only through their actions, and the two START_MAIN_ACTIVITY bindings share one
            // PendingIntent.
            views.setOnClickPendingIntent(R.id.speedy_widget_info_lay, getPendingIntent(context, appWidgetId, "com.sytenia.powerclean2020.widget.BOOST"));
            views.setOnClickPendingIntent(R.id.speedy_widget_more_img, getPendingIntent(context, appWidgetId, "com.sytenia.powerclean2020.widget.START_MAIN_ACTIVITY"));
            views.setOnClickPendingIntent(R.id.speedy_widget_boost_btn, getPendingIntent(context, appWidgetId, "com.sytenia.powerclean2020.widget.START_MAIN_ACTIVITY"));
            views.setOnClickPendingIntent(R.id.click_show_sys_dialog, getPendingIntent(context, appWidgetId, "com.sytenia.powerclean2020.widget.SYS_DIALOG"));
            views.setOnClickPendingIntent(R.id.click_show_boost_dialog, getPendingIntent(context, appWidgetId, "com.sytenia.powerclean2020.widget.BOOST_DIALOG"));
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
