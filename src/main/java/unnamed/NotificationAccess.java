package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The notification page of the quick-charging screen (the QuickChargeNotificationPage view in a
 * fragment); isEnabled tells whether this app is among the notification listeners the user has
 * allowed.
 */
public class NotificationAccess extends Fragment {

    public interface Callback {
        void goBack();
    }

    private Callback callback;
    private QuickChargeNotificationPage page;

    public void init(Activity activity, Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = new QuickChargeNotificationPage(getActivity());
        page.setNotifitionCallBack(new QuickChargeNotificationPage.NotificationCallback() {
            @Override
            public void goBack() {
                if (callback != null) {
                    callback.goBack();
                }
            }
        });
        return page.getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelBroadcastReceiver();
    }

    public void cancelBroadcastReceiver() {
        if (page != null) {
            page.cancelBroadcastReceiver();
        }
    }

    public void updateAD() {
        if (page != null) {
            page.update();
        }
    }

    public void animationSettingsIcon() {
        if (page != null) {
            page.animationSettingsIcon();
        }
    }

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
