package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.service.lionmobiService;

import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * Re-reads the CPU temperature (thermal zones under /sys, through BatteryHelper) and the battery
 * temperature (sticky battery broadcast) every 10 minutes, feeds them to the service's
 * BatteryTempMonitor and posts a TemperatureEvent.
 */
public class TempChecker {
    private static final long CHECK_INTERVAL = 10 * 60 * 1000L;
    private static TempChecker instance;
    private final Context context;
    private final Timer timer = new Timer("TempChecker", true);

    private TempChecker(Context context) {
        this.context = context.getApplicationContext();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                scheduledCheckTemp();
            }
        }, CHECK_INTERVAL, CHECK_INTERVAL);
    }

    public static synchronized TempChecker initInstance(Context context) {
        if (instance == null) {
            instance = new TempChecker(context);
        }
        return instance;
    }

    public void scheduledCheckTemp() {
        try {
            int cpuTemp = BatteryHelper.getTempBySys(context);
            int batteryTemp = 0;
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius.
                batteryTemp = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
            }
            BatteryTempMonitor monitor = lionmobiService.tempMonitor;
            if (monitor != null) {
                if (cpuTemp > 0) {
                    monitor.setGlobal_temp(cpuTemp, 0);
                }
                if (batteryTemp > 0) {
                    monitor.setGlobal_temp(batteryTemp, 1);
                }
            }
            TemperatureEvent event = new TemperatureEvent(ApplicationEx.batteryTemperature);
            event.setCpuTemp(ApplicationEx.cpuTemperature);
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister() {
        synchronized (TempChecker.class) {
            instance = null;
        }
        timer.cancel();
    }
}
