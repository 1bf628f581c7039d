/*
 * Starts the service named by LService in this app whenever a broadcast arrives, at most once per
 * 500 ms, using a timestamp separate from the boot receiver's.
 */
package com.sytenia.powerclean2020.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ServiceMonitor extends BroadcastReceiver {
    private static long sLastReceiveTime = 0L;

    /**
     * Accepts and records a call only when over 500 ms have passed since the last accepted one;
     * the first call in a process passes because the stored time starts at zero.
     */
    private static boolean receiveCoolDown() {
        boolean r = false;
        long cur = System.currentTimeMillis();

        if (cur - sLastReceiveTime > 500) {
            r = true;
            sLastReceiveTime = cur;
        }

        return r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (receiveCoolDown()) {
            Intent i = new Intent();
            i.setComponent(new ComponentName(context.getPackageName(), LService));
            context.startService(i);
        }

        Context application = context.getApplicationContext();
    }

    private static final String LService = "com.sytenia.powerclean2020.service.lionmobiService";
}
