package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows charging sessions: notes the time and battery level when power is connected and, when
 * it is disconnected, logs the session's length and levels as a "ChargeSession" event.
 */
public class ChargeTracker {
    private static ChargeTracker instance;
    private final Context context;
    private long chargeStartTime;
    private int chargeStartLevel = -1;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                chargeStartTime = System.currentTimeMillis();
                chargeStartLevel = getBatteryLevel();
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()) && chargeStartTime > 0) {
                Map<String, String> params = new HashMap<>();
                params.put("minutes", String.valueOf((System.currentTimeMillis() - chargeStartTime) / 60000));
                params.put("start_level", String.valueOf(chargeStartLevel));
                params.put("end_level", String.valueOf(getBatteryLevel()));
                FlurryEventLogger.logEvent("ChargeSession", params);
                chargeStartTime = 0;
                chargeStartLevel = -1;
            }
        }
    };

    private ChargeTracker(Context context) {
        this.context = context;
    }

    public static synchronized ChargeTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ChargeTracker(context);
        }
        return instance;
    }

    private int getBatteryLevel() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public void Register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        context.registerReceiver(receiver, filter);
    }

    public void UnRegister() {
        synchronized (ChargeTracker.class) {
            instance = null;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }
}
