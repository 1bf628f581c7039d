/*
 * Asks the user about the smart lock feature, wording the texts by whether BatteryHelper reports
 * the feature as on. It routes the two buttons to onDisable and onOk of an optional listener, then
 * closes. The back key is ignored, so the dialog closes through its buttons. The button and
 * message texts are set once in onCreate from that status.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.CustomTextView;

public class SmartLockDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private SmartLockListener listener;

    public SmartLockDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    public void onBackPressed() {
        // Swallows the back key so that the dialog does not close this way.
        return;
    }

    @Override
    public void onClick(View view) {
        // cancel_button always calls onDisable and ok_button always calls onOk, whatever labels
        // onCreate gave them. When the status is false, the cancel button is labelled
        // bt_dialog_cancel but still calls onDisable.
        switch (view.getId()) {
            case R.id.cancel_button:
                if (listener != null) {
                    listener.onDisable();
                }
                dismiss();
                break;
            case R.id.ok_button:
                if (listener != null) {
                    listener.onOk();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_disable_smartlock);
        // The listeners are attached before the try block, so both buttons work even if the text
        // setup below throws.
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        // Any exception here, such as a failed cast or an error from the status read, is caught
        // and ignored, and the layout's default texts stay.
        try {
            ButtonFillet bt1 = (ButtonFillet) findViewById(R.id.cancel_button);
            ButtonFillet bt2 = (ButtonFillet) findViewById(R.id.ok_button);
            CustomTextView tv = (CustomTextView) findViewById(R.id.content_text);
            // A true status selects disable / disable_smartlock_dialog_des / not_disable_smartlock
            // for the cancel button, message and OK button. A false status selects
            // bt_dialog_cancel / smart_charge_no_ad / enable.
            boolean isDisable = BatteryHelper.getSmartLockStatusValue();
            if (isDisable) {
                bt1.setText(context.getResources().getString(R.string.disable));
            } else {
                bt1.setText(context.getResources().getString(R.string.bt_dialog_cancel));
            }

            if (isDisable) {
                tv.setText(context.getResources().getString(R.string.disable_smartlock_dialog_des));
            } else {
                tv.setText(context.getResources().getString(R.string.smart_charge_no_ad));
            }

            if (isDisable) {
                bt2.setText(context.getResources().getString(R.string.not_disable_smartlock));
            } else {
                bt2.setText(context.getResources().getString(R.string.enable));
            }
        } catch (Exception ex) {

        }
    }

    public interface SmartLockListener {
        void onDisable();

        void onOk();
    }

    /**
     * If none is set, both buttons only dismiss the dialog.
     */
    public void setListener(SmartLockListener listener) {
        this.listener = listener;
    }
}
