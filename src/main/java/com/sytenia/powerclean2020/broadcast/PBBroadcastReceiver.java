/*
 * Answers broadcasts from related apps on behalf of the lionmobiService it holds. A boost-charging
 * status broadcast updates the service's screenBoostActive flag. A launch broadcast from one of
 * three apps is answered with this app's boost-charging state, taken from preferences or from
 * device support. A notification status request is answered with the stored notification setting.
 */
package com.sytenia.powerclean2020.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sytenia.powerclean2020.service.lionmobiService;

import unnamed.BatteryHelper;
import unnamed.AppInfoUtil;

public class PBBroadcastReceiver extends BroadcastReceiver {

    /**
     * Written to for status updates and used to send notification replies, so it must be non-null
     * when those broadcasts arrive.
     */
    public lionmobiService service = null;

    public PBBroadcastReceiver(lionmobiService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean boostChargingOpen = true;
        if (action.equals("com.lionmobi.battery.boost_chargine_status")) {
            if (intent.hasExtra("boostChargingOpen")) {
                // Changed only when the extra is present; without it the flag keeps its value.
                service.screenBoostActive = intent.getBooleanExtra("boostChargingOpen", true);
            }
        } else if (action.equals("com.lionmobi.battery.launch") || action.equals("com.lm.powersecurity.launch") || action.equals("com.player.spider.launch")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.sytenia.powerclean2020_preferences", Context.MODE_PRIVATE);
            if (sharedPreferences.contains("boost_charging")) {
                boostChargingOpen = BatteryHelper.getSmartLockStatusValue();
            } else {
                // The key is missing, then we just use the phone config
                boostChargingOpen = AppInfoUtil.isSupportQuickCharge();
            }
            Intent boostChargingIntent = new Intent("com.sytenia.powerclean2020.boost_chargine_status");
            boostChargingIntent.putExtra("boostChargingOpen", boostChargingOpen);
            context.sendBroadcast(boostChargingIntent);
        } else if (action.equals("com.lionmobi.battery.request_notification_status") || action.equals("com.lionmobi.flashlight.request_notification_status")) {
            try {
                SharedPreferences settings = context.getSharedPreferences("com.sytenia.powerclean2020_preferences", Context.MODE_PRIVATE);
                Intent statusIntent = new Intent("com.sytenia.powerclean2020.notification_status");
                // Defaults to true when the notification preference was never set.
                statusIntent.putExtra("pc_notification_opened", settings.getBoolean("notification", true));
                service.sendBroadcast(statusIntent);
            } catch (Exception e) {
            }
        }
    }

}
