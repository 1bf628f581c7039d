/*
 * Created once for the service, this registers a PBBroadcastReceiver for five external actions. At
 * creation it sends three broadcasts: the boost-charging status, a launch notice, and whether
 * notifications are enabled. Each send is wrapped on its own, so one failing does not stop the
 * rest. unregister clears the instance and removes the receiver.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.broadcast.PBBroadcastReceiver;
import com.sytenia.powerclean2020.service.lionmobiService;

public class ServiceBroadcastManager {
    private static ServiceBroadcastManager instance = null;
    private lionmobiService service;
    private PBBroadcastReceiver receiver = null;

    private ServiceBroadcastManager(lionmobiService service) {
        this.service = service;
        final ApplicationEx application = (ApplicationEx) service.getApplication();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lionmobi.battery.boost_chargine_status");
        intentFilter.addAction("com.lionmobi.battery.launch");
        intentFilter.addAction("com.lm.powersecurity.launch");
        intentFilter.addAction("com.player.spider.launch");
        intentFilter.addAction("com.lionmobi.battery.request_notification_status");
        this.receiver = new PBBroadcastReceiver(this.service);
        this.service.registerReceiver(this.receiver, intentFilter);
        Intent intent = new Intent("com.sytenia.powerclean2020.boost_chargine_status");
        SharedPreferences pres = application.getGlobalSettingPreference();
        // If a "boost_charging" preference has been stored, the extra carries BatteryHelper's
        // status value; otherwise it carries whether quick charge is supported.
        intent.putExtra("boostChargingOpen", pres.contains("boost_charging") ? BatteryHelper.getSmartLockStatusValue() : AppInfoUtil.isSupportQuickCharge());
        try {
            this.service.sendBroadcast(intent);
        } catch (Exception e) {
        }

        try {
            this.service.sendBroadcast(new Intent("com.sytenia.powerclean2020.launch"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent notification_status = new Intent("com.sytenia.powerclean2020.notification_status");
            // Reports true when the "notification" preference has never been set.
            notification_status.putExtra("pc_notification_opened", pres.getBoolean("notification", true));
            this.service.sendBroadcast(notification_status);
        } catch (Exception e) {
        }
    }

    /**
     * Later calls return the existing instance, so the receiver is registered only once until
     * unregister clears it.
     */
    public static ServiceBroadcastManager initInstance(lionmobiService service) {
        if (instance != null)
            return instance;
        else {
            instance = new ServiceBroadcastManager(service);
            return instance;
        }
    }

    /**
     * Status 0 sends the discharge action and status 1 sends the charging action. Any other value
     * sends nothing.
     */
    public static void sendBroadCasttoNM(Context context, int status) {
        if (status == 0)
            context.sendBroadcast(new Intent("com.sytenia.common.action_discharge"));
        else if (status == 1) {
            context.sendBroadcast(new Intent("com.sytenia.common.action_charging"));
        }
    }

    /**
     * Errors from unregisterReceiver, such as for a receiver that is no longer registered, are
     * ignored after the instance is cleared.
     */
    public void unregister() {
        instance = null;
        try {
            this.service.unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }
    }
}
