/*
 * Acts on a broadcast whose reason extra names a home or recent-apps key press. Both cases hide
 * the lock and recent overlays. A home press also ends the ApplockUnlock timed event and the
 * analytics session. A recent-apps press sends the user to the home screen.
 */
package com.sytenia.powerclean2020.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytenia.powerclean2020.locker.service.LockService;
import com.sytenia.powerclean2020.locker.service.ResentService;

import unnamed.FlurryEventLogger;

public class HomePressedReceiverFrom extends BroadcastReceiver {

    private static final String SYSTEM_REASON = "reason";
    private static final String SYSTEM_HOME_KEY = "homekey";
    private static final String SYSTEM_HOME_KEY_LONG = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra(SYSTEM_REASON);
        if (SYSTEM_HOME_KEY.equals(reason)) {
            ResentService.hide(context);
            LockService.hide(context);
            FlurryEventLogger.endTimedEvent("ApplockUnlock");
            FlurryEventLogger.onEndSession(context);
        } else if (SYSTEM_HOME_KEY_LONG.equals(reason)) {
            ResentService.hide(context);
            LockService.hide(context);
            // The home screen is launched with the new-task flag because a receiver's context has
            // no activity task to start it in.
            Intent mIntent = new Intent(Intent.ACTION_MAIN);
            mIntent.addCategory(Intent.CATEGORY_HOME);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
    }
}
