/*
 * The 1x1 provider: after the base update, it rebuilds each widget from a layout without a
 * progress bar and points its boost button at a BOOST broadcast carrying that widget's id, which
 * BaseWidget.onReceive handles.
 */
package com.sytenia.powerclean2020.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.sytenia.powerclean2020.R;

public class OneBoostWidgetProvider extends BaseWidget {

    @Override
    protected String flurryDescribe() {
        return "1x1";
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // A fresh RemoteViews is built for each widget, so every update replaces the whole
            // view rather than patching it.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.no_progressbar_widget_layout);
            /*
             * Attach an on-click listener to the icon
			 */
            views.setOnClickPendingIntent(R.id.boostButton, getPendingIntent(
                    context, appWidgetId, "com.sytenia.powerclean2020.widget.BOOST"));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
