package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Keeps the app in step with the server: applies the server time of each config answer, checks
 * the newest app version, and fetches the config again when the device clock is set by hand.
 */
public class ControlManager {
    private static final long MAX_CLOCK_DRIFT = 60 * 60 * 1000L;
    private static ControlManager instance;
    private final Context context;
    private long serverTime;
    private long serverTimeElapsed;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLocalTimeChanged(context)) {
                ServerConfig.getInstance().tryFetchServerConfig();
            }
        }
    };

    private ControlManager(Context context) {
        this.context = context;
        context.registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
    }

    public static synchronized ControlManager getInstance(Context context) {
        if (instance == null) {
            instance = new ControlManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Records the server time of a config answer and runs ServerConfig's server-time rules.
     */
    public void dealServerConfig(long serverTime) {
        if (serverTime > 0) {
            this.serverTime = serverTime;
            serverTimeElapsed = SystemClock.elapsedRealtime();
        }
        ServerConfig.getInstance().updateParam(serverTime);
    }

    /**
     * Asks the update server for the newest version, so the stored update info compares it with
     * the installed one. Blocks for the request.
     */
    public void compareToVersion() {
        UpdateUtils.getUpdateInfo(context, Locale.getDefault());
    }

    /**
     * True when the device clock is more than an hour away from the last server time carried
     * forward by the time since boot; false while no server time is known.
     */
    public boolean isLocalTimeChanged(Context context) {
        if (serverTime <= 0) {
            return false;
        }
        long expected = serverTime + (SystemClock.elapsedRealtime() - serverTimeElapsed);
        return Math.abs(System.currentTimeMillis() - expected) > MAX_CLOCK_DRIFT;
    }

    public void unregister() {
        synchronized (ControlManager.class) {
            instance = null;
        }
        try {
            context.unregisterReceiver(timeReceiver);
        } catch (Exception ignored) {
        }
    }
}
