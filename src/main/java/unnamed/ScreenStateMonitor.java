/*
 * Keeps a repeating broadcast alarm whose interval follows the screen state, plus a second alarm
 * on a fixed two-hour interval, for a service. The constructor reads the current screen state,
 * registers ScreenReceiver for screen-off, screen-on and user-present broadcasts, and schedules
 * both alarms. The receiver then reschedules the first alarm and updates screenOff as the screen
 * changes. unregister clears the singleton, cancels both alarms and removes the receiver; the
 * cancels match only because they use the same request codes and actions.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;

import com.sytenia.powerclean2020.service.lionmobiService;

public class ScreenStateMonitor {
    private static ScreenStateMonitor instance;
    /**
     * Fixed once at class load to five minutes after that moment on the elapsed-realtime clock;
     * every setRepeating reuses it as the first trigger, so once it has passed, a rescheduled
     * alarm is due at once.
     */
    private static final long startTime = (SystemClock.elapsedRealtime() + 300000);
    private AlarmManager alarmManager;
    private boolean screenOff = false;
    private PendingIntent pendingIntent;
    private ScreenReceiver receiver;
    private lionmobiService service;

    class ScreenReceiver extends BroadcastReceiver {
        /**
         * Holds the last interval this receiver set, so back-to-back screen-on and user-present
         * broadcasts reschedule only once; it starts at 0, so the first screen-on always
         * reschedules.
         */
        long lastDelay = 0;

        ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    this.lastDelay = 90000;
                    // lastDelay becomes 90000 even when the one-hour interval is chosen, so any
                    // later screen-on still sees a value other than 30000 and reschedules.
                    if (DateUtils.isStopBatteryStat(1, 6)) {
                        ScreenStateMonitor.this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, ScreenStateMonitor.startTime, 3600000L, ScreenStateMonitor.this.pendingIntent);
                    } else {
                        ScreenStateMonitor.this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, ScreenStateMonitor.startTime, 90000, ScreenStateMonitor.this.pendingIntent);
                    }
                    ScreenStateMonitor.this.screenOff = true;
                }
                if (intent.getAction().equals("android.intent.action.SCREEN_ON") || intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                    if (this.lastDelay != 30000) {
                        this.lastDelay = 30000;
                        ScreenStateMonitor.this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, ScreenStateMonitor.startTime, 30000, ScreenStateMonitor.this.pendingIntent);
                    }
                    ScreenStateMonitor.this.screenOff = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateScreenState(lionmobiService service) {
        try {
            // XOR with true negates isScreenOn; if the lookup throws, screenOff keeps its initial
            // false.
            this.screenOff = true ^ ((PowerManager) service.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ScreenStateMonitor(lionmobiService service) {
        this.service = service;
        updateScreenState(service);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.USER_PRESENT");
        this.receiver = new ScreenReceiver();
        this.service.registerReceiver(this.receiver, filter);
        this.alarmManager = (AlarmManager) this.service.getSystemService(Context.ALARM_SERVICE);
        // The same request code and action make every later setRepeating replace this alarm
        // instead of adding another.
        this.pendingIntent = PendingIntent.getBroadcast(this.service, 0, new Intent("android.intent.action.COMMON_SCHEDULED_CHECK"), PendingIntent.FLAG_UPDATE_CURRENT);
        if (this.screenOff) {
            this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime, 90000, this.pendingIntent);
        } else {
            this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime, 30000, this.pendingIntent);
        }
        PendingIntent dayPendingIntent = PendingIntent.getBroadcast(this.service, 24, new Intent("android.intent.action.DAY_SCHEDULED_CHECK"), PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 24 and a separate action keep this two-hour alarm apart from the screen
        // alarm.
        this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime, 7200000L, dayPendingIntent);
    }

    /**
     * The method lock and the inner block both lock the class object, so concurrent first calls
     * create only one instance.
     */
    public static synchronized ScreenStateMonitor initInstance(lionmobiService service) {
        ScreenStateMonitor screenStateMonitor;
        synchronized (ScreenStateMonitor.class) {
            if (instance == null) {
                instance = new ScreenStateMonitor(service);
            }
            screenStateMonitor = instance;
        }
        return screenStateMonitor;
    }

    public boolean isScreenOff() {
        // After unregister clears the static instance, any object still held reports false here.
        return instance != null ? this.screenOff : false;
    }

    public void unregister() {
        instance = null;
        this.alarmManager.cancel(this.pendingIntent);
        this.alarmManager.cancel(PendingIntent.getBroadcast(this.service, 24, new Intent("android.intent.action.DAY_SCHEDULED_CHECK"), PendingIntent.FLAG_UPDATE_CURRENT));
        try {
            // Unregistering a receiver that is not registered throws, and that exception is
            // ignored.
            this.service.unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }
    }
}
