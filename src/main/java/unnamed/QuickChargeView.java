package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

/**
 * The battery page of the charging overlay: clock, date, battery percent with the charge phase,
 * the time to full from BatteryHelper, and RAM use; its button opens the notification page.
 */
public class QuickChargeView {

    public interface BatteryCallback {
        void gotoNotification();
    }

    private final Context context;
    private final View rootView;
    private BatteryCallback batteryCallback;
    private boolean receiverRegistered;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                showBattery(intent);
            } else {
                showTime();
            }
        }
    };

    private QuickChargeView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.charging_battery_page, null);
        rootView.findViewById(R.id.charging_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (batteryCallback != null) {
                    batteryCallback.gotoNotification();
                }
            }
        });
        update();
    }

    public static QuickChargeView getInstance(BatteryCallback controller, Context context) {
        return new QuickChargeView(context);
    }

    public void setBatteryCallBack(BatteryCallback callback) {
        batteryCallback = callback;
    }

    public View getView() {
        return rootView;
    }

    /** Registers for battery and minute ticks; the sticky battery broadcast fills the page at once. */
    public void update() {
        showTime();
        showRam();
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            Intent battery = context.registerReceiver(batteryReceiver, filter);
            receiverRegistered = true;
            if (battery != null) {
                showBattery(battery);
            }
        }
    }

    /** No ad is loaded on this page; it refreshes the figures instead. */
    public void updateAD() {
        showRam();
    }

    public void onPause() {
        cancelBroadcastReceiver();
    }

    public void clear() {
        cancelBroadcastReceiver();
        batteryCallback = null;
    }

    public void cancelBroadcastReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                context.unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
            }
        }
    }

    private void showTime() {
        long now = System.currentTimeMillis();
        String format = ApplicationEx.getInstance().is12HourClock() ? "hh:mm" : "HH:mm";
        ((TextView) rootView.findViewById(R.id.charging_clock)).setText(DateUtils.getTimeString(now, format));
        ((TextView) rootView.findViewById(R.id.charging_date)).setText(
                DateUtils.getWeekString(now, "EEEE", ApplicationEx.getInstance()) + ", " + DateUtils.getTimeString(now, "MM/dd"));
    }

    private void showRam() {
        long total = UserTypeHelper.getTotalMemory(context);
        if (total > 0) {
            int used = (int) ((total - UserTypeHelper.getAvailMemory(context)) * 100 / total);
            ((TextView) rootView.findViewById(R.id.charging_ram)).setText(context.getString(R.string.charging_ram_used, used));
        }
    }

    private void showBattery(Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        ((TextView) rootView.findViewById(R.id.charging_percent)).setText(
                context.getString(R.string.percent_sign, String.valueOf(level)));
        TextView phase = (TextView) rootView.findViewById(R.id.charging_phase);
        TextView toFull = (TextView) rootView.findViewById(R.id.charging_time_to_full);
        if (plugged == 0) {
            phase.setText("");
            toFull.setText("");
            return;
        }
        phase.setText(level < 80 ? R.string.quick_charge_title1 : level < 100 ? R.string.quick_charge_title2 : R.string.quick_charge_title3);
        long[] hm = DateUtils.getHMStringByTime(BatteryHelper.getChargingTimeForOnePercent(
                plugged == BatteryManager.BATTERY_PLUGGED_AC) * (100 - level));
        toFull.setText(context.getString(R.string.charging_time_to_full, (int) hm[0], (int) hm[1]));
    }
}
