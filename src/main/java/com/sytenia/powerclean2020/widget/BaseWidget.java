/*
 * Shared base for the home-screen widget providers. It records when widgets are placed and
 * removed, turns widget taps into boost requests, and refreshes a memory figure on update.
 * Subclasses supply the size label through flurryDescribe, which each analytics event carries, and
 * they build click intents with getPendingIntent, whose broadcasts come back to onReceive of the
 * same class. onReceive first starts lionmobiService if BoostWidgetManager reports it is not
 * running, then handles the BOOST action and two external actions that carry a widget id.
 * onEnabled, onDisabled and onReceive each open and close a FlurryEventLogger session around their
 * events.
 */
package com.sytenia.powerclean2020.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.service.lionmobiService;

import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsLogger;
import unnamed.FlurryEventLogger;
import unnamed.UserTypeHelper;
import unnamed.BoostWidgetManager;

public abstract class BaseWidget extends AppWidgetProvider {
    protected boolean active = false;
    protected abstract String flurryDescribe();
    /**
     * Builds a broadcast aimed at the calling subclass, with the given action and widget id.
     * Request code 0 with FLAG_UPDATE_CURRENT means intents that differ only in extras share one
     * PendingIntent, so the latest widget id replaces the earlier one; different actions still
     * give separate intents.
     */
    protected PendingIntent getPendingIntent(Context context, int anInt, String
            action) {
        final Intent intent = new Intent();
        intent.setClass(context, this.getClass());
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, anInt);

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @Override
    public void onDeleted(Context context, int[] widgetIds) {
        super.onDeleted(context, widgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        FlurryEventLogger.onStartSession(context);
        super.onDisabled(context);
        // Marks this provider class as no longer placed, keyed by its class name; onEnabled stores
        // true under the same key.
        BoostWidgetManager.getInstance(context).updateSharePreference(context,
                getClass().getName(), false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Widget Size", flurryDescribe());
        FlurryEventLogger.logEvent("删除Widget", params);
        FlurryEventLogger.onEndSession(context);

        //Analytics
        Bundle deleteWidgetParams = new Bundle();
        deleteWidgetParams.putString("Widget Size",flurryDescribe());
        AnalyticsLogger.getInstance().logEvent("Delete Widget",deleteWidgetParams);
    }

    @Override
    public void onEnabled(Context context) {
        FlurryEventLogger.onStartSession(context);
        super.onEnabled(context);
        BoostWidgetManager.getInstance(context).updateSharePreference(context,
                getClass().getName(), true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Widget Size", flurryDescribe());
        FlurryEventLogger.logEvent("创建Widget", params);
        FlurryEventLogger.onEndSession(context);

        //Analytics
        AnalyticsLogger.getInstance().logEvent("Creat Widget","Widget size",flurryDescribe());
    }
    /**
     * Because this field is static, the debounce below is shared by every widget instance and
     * every provider subclass in the process.
     */
    private static long lastClickTime = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        FlurryEventLogger.onStartSession(context);
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Every broadcast, whatever its action, tries to start the service if it is not running; a
        // failure to start is only printed.
        if (!BoostWidgetManager.isRunning()) {
            try {
                context.startService(new Intent(context, lionmobiService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("com.sytenia.powerclean2020.widget.BOOST".equals(action)) {
            // BOOST taps within 2000 ms of the last accepted one are dropped. For example, with
            // the last accepted tap at t=0, a tap at 1500 is ignored and a tap at 2000 goes
            // through. This return ends the analytics session first.
            if ((System.currentTimeMillis() - lastClickTime) < 2000L){
                FlurryEventLogger.onEndSession(context);
                return;
            }
            lastClickTime = System.currentTimeMillis();
            Map<String, String> params = new HashMap<String, String>();
            params.put("Widget Size", flurryDescribe());
            FlurryEventLogger.logEvent("点击Widget", params);

            AnalyticsLogger.getInstance().logEvent("Click Widget", "Widget size", flurryDescribe());
            // If the service was not running, it is started and the same BOOST broadcast is sent
            // again with lastClickTime reset to 0. The resent broadcast then passes the debounce
            // and reaches onBoost if the service is running by then; if not, this branch repeats.
            if (!BoostWidgetManager.isRunning()) {
                try {
                    context.startService(new Intent(context, lionmobiService.class));
                    lastClickTime = 0;
                    getPendingIntent(context, intent.getIntExtra(
                            AppWidgetManager.EXTRA_APPWIDGET_ID, -1),
                            "com.sytenia.powerclean2020.widget.BOOST")
                            .send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            } else {
                // With the service up, the boost itself is delegated to BoostWidgetManager.
                BoostWidgetManager.getInstance(context).onBoost();
            }
        }
        final String moto = "com.motorola.blur.home.ACTION_SET_WIDGET_SIZE";
        final String go = "mobi.intuitit.android.hpp.ACTION_READY";
        // These two external actions carry a widget id, and a valid one triggers an update of that
        // single widget through the subclass's onUpdate.
        if (moto.equals(action) || go.equals(action)) {

            int widgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            // -1 is the fallback when the extra is missing, so such broadcasts are ignored.
            if (widgetId != -1) {
                onUpdate(context, AppWidgetManager.getInstance(context), new int[]
                        { widgetId });

            }
        }

        FlurryEventLogger.onEndSession(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        BoostWidgetManager widgetManager = BoostWidgetManager.getInstance(context);
        // Progress is computed from total and available memory and stored. Then an UPDATE
        // broadcast with no extras is sent to whatever listens for it.
        widgetManager.updateProgress(widgetManager.progress(
                UserTypeHelper.getTotalMemory(ApplicationEx.getInstance()),
                UserTypeHelper.getAvailMemory(context)));
        // The class is marked as placed on every update, not only in onEnabled.
        widgetManager.updateSharePreference(context, getClass().getName(),
                true);
        Intent intent = new Intent();
        intent.setAction("com.sytenia.powerclean2020.widget.UPDATE");
        context.sendBroadcast(intent);

    }
}
