/*
 * Registers a wakeup alarm that broadcasts the "action_show_bedside" action at the next occurrence
 * of a given hour and minute. The shared instance keeps the context given when it was first
 * created.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class BedsideAlarmScheduler {

    private Context context;

    public BedsideAlarmScheduler(Context context) {
        this.context = context;
    }

    private static BedsideAlarmScheduler instance;

    /**
     * Only the first call builds the scheduler. Later calls return that scheduler and ignore their
     * context argument.
     */
    public static BedsideAlarmScheduler initInstance(Context context){
        if(instance == null) {
            instance = new BedsideAlarmScheduler(context);
        }
        return instance;
    }

    public void startAlarm(int hour, int minute){
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        alarmTime.set(Calendar.SECOND, 0);
        long when = alarmTime.getTimeInMillis();
        // A time that has already passed today rolls over to tomorrow. At 22:30, startAlarm(7, 0)
        // first yields 07:00 today, which is earlier than now, so it becomes 07:00 on the next
        // day.
        if (System.currentTimeMillis()> when) {
            alarmTime.add(Calendar.DAY_OF_YEAR,1);
            when = alarmTime.getTimeInMillis();
        }
        Intent intent = new Intent();
        intent.setAction("action_show_bedside");
        // Request code 1001 and an equal intent give the same PendingIntent on every call, so a
        // new alarm replaces the pending one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1001, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
            }
        }
    }

}
