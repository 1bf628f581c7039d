package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * The notification page of the quick-charging screen; isEnabled tells whether this app is among
 * the notification listeners the user has allowed.
 */
public class NotificationAccess extends Fragment {

    public static boolean isEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(listeners)) {
            return false;
        }
        String packageName = context.getPackageName();
        for (String flat : listeners.split(":")) {
            ComponentName component = ComponentName.unflattenFromString(flat);
            if (component != null && packageName.equals(component.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
