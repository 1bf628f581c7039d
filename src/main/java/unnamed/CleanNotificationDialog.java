/*
 * Asks for confirmation before a delete, with a checkbox row below the buttons. Ok dismisses and
 * calls DeleteListener.onDelete. If the box is ticked, ok also stores false under
 * dialog_is_ask_again in the global preferences. Cancel only dismisses. The checkbox is not
 * clickable itself; taps on its row toggle both its checked state and its drawable together.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

public class CleanNotificationDialog extends Dialog implements android.view.View.OnClickListener {

    private DeleteListener listener;
    private CheckBox checkBox;

    public CleanNotificationDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                // Without a listener, the ok button does nothing at all: it neither dismisses nor
                // writes the preference.
                if (listener != null) {
                    dismiss();
                    listener.onDelete();
                    if(checkBox.isChecked()){
                        // commit writes synchronously, and this dialog only ever sets the value to
                        // false.
                        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("dialog_is_ask_again",false).commit();
                    }
                }
                break;
            case R.id.check_layout:
                if (checkBox.isChecked()){
                    checkBox.setButtonDrawable(R.drawable.unchecked);
                    checkBox.setChecked(false);
                } else {
                    checkBox.setButtonDrawable(R.drawable.checked);
                    checkBox.setChecked(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clean_notification);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.check);
        LinearLayout checkLayout = (LinearLayout) findViewById(R.id.check_layout);
        checkLayout.setOnClickListener(this);
        // Each new dialog starts unchecked, with the matching drawable.
        checkBox.setButtonDrawable(R.drawable.unchecked);
        checkBox.setChecked(false);
        // Direct clicks are disabled so every toggle goes through check_layout, which keeps the
        // drawable in step with the state.
        checkBox.setClickable(false);
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public interface DeleteListener {
        public void onDelete();
    }
}
