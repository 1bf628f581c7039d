package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.sytenia.powerclean2020.ApplicationEx;

/**
 * Times a new user's first use. The base activities start it when the home key is pressed while
 * the first-use start time (ApplicationEx.timerStartTime) is set; if the app is still in the
 * background 10 s later, the time since that start is logged once and the start time cleared.
 */
public class TimerManager {
    private static final long LEAVE_DELAY = 10 * 1000L;
    private static TimerManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable endOfFirstUse = new Runnable() {
        @Override
        public void run() {
            if (!ApplicationEx.isForeground && ApplicationEx.timerStartTime != 0) {
                FlurryEventLogger.fristUesTime(ApplicationEx.timerStartTime);
                ApplicationEx.timerStartTime = 0;
            }
        }
    };

    public static synchronized TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    public void startTimer() {
        handler.removeCallbacks(endOfFirstUse);
        handler.postDelayed(endOfFirstUse, LEAVE_DELAY);
    }
}
