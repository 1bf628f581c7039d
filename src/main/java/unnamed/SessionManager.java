package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sytenia.powerclean2020.ApplicationEx;

import de.greenrobot.event.EventBus;

/**
 * Starts the daily statistics post again on a new day: when the screen comes on or the date
 * changes and today's post has not succeeded ("used_day" is written on success), it posts a
 * DailyResetEvent, which lionmobiService answers.
 */
public class SessionManager {
    private static SessionManager instance;
    private final Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int usedDay = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("used_day", -1);
            if (usedDay != DateUtils.getTodayDayInYear()) {
                EventBus.getDefault().post(new DailyResetEvent());
            }
        }
    };

    private SessionManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public void unregister() {
        synchronized (SessionManager.class) {
            instance = null;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }
}
