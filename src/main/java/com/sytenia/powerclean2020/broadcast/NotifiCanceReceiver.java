/*
 * Turns a notif_cancelled broadcast into a NotificationCancelEvent on the default EventBus; other
 * actions are ignored.
 */
package com.sytenia.powerclean2020.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import unnamed.NotificationCancelEvent;

public class NotifiCanceReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals("notif_cancelled")) {

            EventBus.getDefault().post(new NotificationCancelEvent());

        }
    }
}
