/*
 * Shows a lock reminder that the back key cannot close. Its cancel button stores the
 * remind_lock_dialog flag in global settings, resets LockService's wrong-password counter and
 * finishes the service. The context must be a LockService, because the click handler casts it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.locker.service.LockService;

public class DisplayLockDialog extends Dialog {
    private Context context;

    public DisplayLockDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onBackPressed() {
        // Swallows the back key so that the dialog does not close this way.
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_display_lock);

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = ApplicationEx.getInstance().getGlobalSettingPreference().edit();
                edit.putBoolean("remind_lock_dialog", true);
                // commit writes synchronously, so the flag is stored before the service is
                // finished.
                edit.commit();
                // Throws ClassCastException if the dialog was created with any other context.
                LockService ls = (LockService) context;
                LockService.setWrongPasswordCounter(0);
                ls.finish(true);
                dismiss();
            }
        });
    }
}
