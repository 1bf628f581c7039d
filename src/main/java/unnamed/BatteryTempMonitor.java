/*
 * Keeps CPU and battery temperature figures and publishes them into ApplicationEx fields. A single
 * instance, made by initInstance with the hosting service, registers a battery broadcast receiver
 * and seeds the CPU figure from BatteryHelper on a new thread. Each battery broadcast is scaled to
 * whole degrees, fed in as a battery reading and announced on the EventBus as a TemperatureEvent.
 * setGlobal_temp keeps a static baseline and a 15-minute window for each sensor. While a window is
 * open, readings above the baseline are published below it, and other rules lower the baseline.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.service.lionmobiService;

import de.greenrobot.event.EventBus;

public class BatteryTempMonitor {

    /**
     * These are static, so the baselines outlive unregister and carry into the next instance,
     * while the window start times below reset to 0 with each new instance. Zero means no baseline
     * yet.
     */
    private static int cpuTemp;
    private static int batteryTemp;
    /**
     * Start of the current 15-minute CPU window. Only rules 2 and 4 set it, so while it is 0 the
     * window counts as long expired.
     */
    private long cpuTempTime;
    private long batteryTempTime;
    private lionmobiService service;
    private static BatteryTempMonitor instance = null;
    /**
     * Set from each battery broadcast: true for AC or USB power, false otherwise.
     */
    private boolean plugged = false;

    /**
     * Registers for battery broadcasts on the service, then reads the system temperature on a new
     * thread.
     */
    private BatteryTempMonitor(final lionmobiService svc) {
        service = svc;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        service.registerReceiver(batteryReceiver, filter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Goes through the service's static tempMonitor rather than this object, so the
                // seed is dropped if that field is still null when the thread runs.
                if (lionmobiService.tempMonitor != null) {
                    lionmobiService.tempMonitor.setGlobal_temp(BatteryHelper.getTempBySys(service.getApplicationContext()), 0);
                }
            }
        }).start();
    }

    /**
     * When an instance exists it is returned and svc is ignored; a new service takes effect only
     * after unregister clears the instance.
     */
    public static BatteryTempMonitor initInstance(lionmobiService svc) {
        if (instance != null) {
            return instance;
        } else {
            instance = new BatteryTempMonitor(svc);
            return instance;
        }
    }

    /**
     * Used by the receiver and the seeding thread. It passes a drop of 0, which rules 0 and 1
     * ignore anyway.
     */
    public void setGlobal_temp(int temperature, int rule) {
        setGlobal_temp(temperature, rule, 0);
    }

    /**
     * rule: 0/1 are CPU/battery readings, 2/3 lower the stored CPU/battery value by drop, and
     * 4/5 lower it only when its 15-minute window has passed.
     */
    public void setGlobal_temp(int temperature, int rule, int drop) {
        switch (rule) {
            case 0:
                // Once the window lapses, each reading becomes the new baseline and is published
                // unchanged. Rule 0 never resets cpuTempTime, so this stays true until rule 2 or 4
                // opens a new window.
                if (System.currentTimeMillis() - cpuTempTime > 15 * 60 * 1000) {
                    cpuTemp = temperature;
                    ApplicationEx.cpuTemperature = cpuTemp;
                } else {
                    if (temperature > cpuTemp) {
                        // Within the window, a reading above the baseline is masked.
                        // (random*10)%3+1 lies in [1,4), so the cast subtracts 1, 2 or 3. With a
                        // baseline of 40 and a reading of 45, the published value is 37, 38 or 39,
                        // and the baseline stays 40.
                        ApplicationEx.cpuTemperature = cpuTemp - ((int) (((Math.random() * 10.0d) % 3.0d) + 1.0d));
                    } else {
                        ApplicationEx.cpuTemperature = temperature;
                    }
                }
                break;
            case 1:
                if (System.currentTimeMillis() - batteryTempTime > 15 * 60 * 1000) {
                    batteryTemp = temperature;
                    ApplicationEx.batteryTemperature = batteryTemp;
                } else {
                    if (temperature > batteryTemp) {
                        ApplicationEx.batteryTemperature = batteryTemp - ((int) (((Math.random() * 10.0d) % 3.0d) + 1.0d));
                    } else {
                        ApplicationEx.batteryTemperature = temperature;
                    }
                }
                break;
            case 2:
                // A zero baseline counts as unset, so it starts from temperature. For example, 0
                // with temperature=45 and drop=5 gives 40, and the next call with drop=5 gives 35
                // whatever temperature is.
                if (cpuTemp != 0) {
                    cpuTemp -= drop;
                } else {
                    cpuTemp = temperature - drop;
                }
                ApplicationEx.cpuTemperature = cpuTemp;
                // Opens a 15-minute window during which rule 0 readings cannot raise the published
                // CPU figure above cpuTemp.
                cpuTempTime = System.currentTimeMillis();
                break;
            case 3:
                if (batteryTemp != 0) {
                    batteryTemp -= drop;
                } else {
                    batteryTemp = temperature - drop;
                }
                ApplicationEx.batteryTemperature = batteryTemp;
                batteryTempTime = System.currentTimeMillis();
                break;
            // Changes only the stored baseline, not ApplicationEx, and at most once per window.
            // With no baseline it takes temperature without subtracting drop, unlike rule 2.
            case 4:
                if (System.currentTimeMillis() - cpuTempTime > 15 * 60 * 1000) {
                    if (cpuTemp != 0) {
                        cpuTemp -= drop;
                    } else {
                        cpuTemp = temperature;
                    }
                    cpuTempTime = System.currentTimeMillis();
                }
                break;
            case 5:
                // Same as rule 4, for the battery baseline and batteryTempTime.
                if (System.currentTimeMillis() - batteryTempTime > 15 * 60 * 1000) {
                    if (batteryTemp != 0) {
                        batteryTemp -= drop;
                    } else {
                        batteryTemp = temperature;
                    }
                    batteryTempTime = System.currentTimeMillis();
                }
        }
    }

    public void unregister() {
        // Clears the singleton before unregistering, so a later initInstance builds a fresh
        // monitor even if unregisterReceiver throws, as it does for a receiver that is not
        // registered.
        instance = null;
        try {
            service.unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }

    private final int updateInterval = 15 * 60 * 1000;
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // EXTRA_TEMPERATURE is in tenths of a degree. A missing extra yields 0, which the
                // check below skips.
                int battery_temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // Scale the reported value down to whole degrees
                if (battery_temp > 0) {
                    // For example, 365 becomes 36, and 1000 stops at 100 because the loop only
                    // continues while the value is above 100.
                    while (battery_temp > 100) {
                        battery_temp /= 10;
                    }
                }
                // Only a changed, nonzero reading is passed on, so repeated identical broadcasts
                // post no event. The event carries the CPU figure as it stands after this update.
                if (battery_temp != 0 && ApplicationEx.batteryTemperature != battery_temp && lionmobiService.tempMonitor != null) {
                    lionmobiService.tempMonitor.setGlobal_temp(battery_temp, 1);
                    TemperatureEvent tempEvenet = new TemperatureEvent(battery_temp);
                    tempEvenet.setCpuTemp(ApplicationEx.cpuTemperature);
                    EventBus.getDefault().post(tempEvenet);
                }
                // A missing EXTRA_PLUGGED defaults to 1, which equals BATTERY_PLUGGED_AC, so it
                // counts as plugged. Wireless and unplugged values give false.
                switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1)) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        plugged = true;
                        break;
                    default:
                        plugged = false;
                        break;
                }
            }
        }

    };
}
