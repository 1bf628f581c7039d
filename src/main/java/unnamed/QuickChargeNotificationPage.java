package unnamed;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.NotificationMonitorService;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification page of the charging screen: the notifications NotificationMonitorService has
 * scanned, one line each (app and title). Its back arrow returns to the battery page; its
 * settings icon opens the notification-access settings.
 */
public class QuickChargeNotificationPage {
    static final String ACTION_GET_NOTIFICATION_COMPLETE = "com.sytenia.powerclean2020.ACTION_GET_NOTIFICATION_COMPLETE";

    public interface NotificationCallback {
        void goBack();
    }

    private final Context context;
    private final View rootView;
    private NotificationCallback notificationCallback;
    private boolean receiverRegistered;

    private final BroadcastReceiver listReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showList();
        }
    };

    QuickChargeNotificationPage(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.charging_notification_page, null);
        rootView.findViewById(R.id.charging_notification_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notificationCallback != null) {
                    notificationCallback.goBack();
                }
            }
        });
        rootView.findViewById(R.id.charging_notification_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                QuickChargeNotificationPage.this.context.startActivity(intent);
            }
        });
        update();
    }

    public static QuickChargeNotificationPage getInstance(NotificationCallback controller, Context context) {
        return new QuickChargeNotificationPage(context);
    }

    public void setNotifitionCallBack(NotificationCallback callback) {
        notificationCallback = callback;
    }

    public View getView() {
        return rootView;
    }

    /** Shows the list as it stands and asks the monitor service for a fresh scan. */
    public void update() {
        if (!receiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(listReceiver, new IntentFilter(ACTION_GET_NOTIFICATION_COMPLETE), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(listReceiver, new IntentFilter(ACTION_GET_NOTIFICATION_COMPLETE));
            }
            receiverRegistered = true;
        }
        showList();
        if (NotificationAccess.isEnabled(context)) {
            Intent scan = new Intent("com.sytenia.powerclean2020.ACTION_LIST_NOTIFICATION");
            scan.setPackage(context.getPackageName());
            context.sendBroadcast(scan);
        }
    }

    /** No ad is loaded on this page; it refreshes the list instead. */
    public void updateAD() {
        showList();
    }

    public void animationSettingsIcon() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rootView.findViewById(R.id.charging_notification_settings).startAnimation(rotate);
    }

    public void onPause() {
    }

    public void clear() {
        cancelBroadcastReceiver();
        notificationCallback = null;
    }

    public void cancelBroadcastReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                context.unregisterReceiver(listReceiver);
            } catch (Exception e) {
            }
        }
    }

    private void showList() {
        TextView title = (TextView) rootView.findViewById(R.id.charging_notification_title);
        List<String> lines = new ArrayList<String>();
        if (NotificationAccess.isEnabled(context)) {
            PackageManager pm = context.getPackageManager();
            for (StatusBarNotification sbn : new ArrayList<StatusBarNotification>(NotificationMonitorService.scannedNotifications)) {
                if (sbn == null) continue;
                String app = sbn.getPackageName();
                try {
                    app = pm.getApplicationLabel(pm.getApplicationInfo(app, 0)).toString();
                } catch (Exception e) {
                }
                CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
                lines.add(text == null ? app : app + ": " + text);
            }
            title.setText(context.getString(R.string.charging_notification_count, lines.size()));
        } else {
            title.setText(R.string.charging_notification_access);
        }
        ((ListView) rootView.findViewById(R.id.charging_notification_list)).setAdapter(
                new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, lines));
    }
}
