/*
 * Shows a toast with the charging-lock title and description on two lines; any exception from
 * resource lookup or display is swallowed so callers never see it.
 */
package unnamed;

import android.app.Activity;

import com.sytenia.powerclean2020.R;

public class ChargingLockToastUtils {
    public static void showToast(Activity act){
        try {
            ToastUtils.showToast(
                    act,
                    act.getApplicationContext().getResources().getString(R.string.enable_charging_lock_title)+
                            "\n"+
                            act.getApplicationContext().getResources().getString(R.string.enable_charging_lock_des)
            );
        } catch (Exception ex) {
        }
    }
}
