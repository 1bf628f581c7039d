/*
 * Collects an email address twice for the lock feature and checks it on OK, reporting the result
 * through a status icon and a tip line. It calls OkBtn only when the first entry is a valid email
 * and equals the confirmation. Two pairs of underline views mark the active field, and focusing
 * either field swaps both pairs. Cancel hides the keyboard, notifies the listener, dismisses the
 * dialog and resets it through initEdit. The views are looked up in onCreate, so initEdit and the
 * OK handling need the dialog to have been created first.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

public class LockEmailDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private EditText enterEmail;
    private EditText confirmEmail;
    private ImageView statusIcon;
    private TextView tipText;
    /**
     * Underline pair for the first field: line2 shows while that field is the active one, line1
     * otherwise.
     */
    private View inputLine1;
    private View inputLine2;
    /**
     * Underline pair for the confirmation field, using the same line1/line2 scheme as the input
     * pair.
     */
    private View confirmLine1;
    private View confirmLine2;
    private LockEmailListener listener;

    public LockEmailDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // The window is centred vertically and uses lock_dialog_style for its enter and exit
        // animations.
        getWindow().setWindowAnimations(R.style.lock_dialog_style);
        this.context = context;
    }

    /**
     * OkBtn receives the confirmed address; CancelBtn carries no data.
     */
    public interface LockEmailListener {
        void OkBtn(String email);

        void CancelBtn();
    }

    public void setListener(LockEmailListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.email_ok_btn:
                String emailfirst = enterEmail.getText().toString();
                String emailsecond = confirmEmail.getText().toString();
                // Only the first field is checked for email format. If it is empty or rejected by
                // DisplayUtils.isEmail, the red cross and tips2 show, and the match check is
                // skipped.
                if (emailfirst == null || TextUtils.isEmpty(emailfirst) || DisplayUtils.isEmail(emailfirst) == false) {
                    statusIcon.setImageResource(R.drawable.cha);
                    statusIcon.setVisibility(View.VISIBLE);
                    tipText.setTextColor(Color.RED);
                    tipText.setText(R.string.lock_email_dialog_tips2);
                } else {
                    if (emailfirst.equals(emailsecond) == true) {
                        statusIcon.setImageResource(R.drawable.gou);
                        statusIcon.setVisibility(View.VISIBLE);
                        tipText.setTextColor(context.getResources().getColor(R.color.safe_green_color));
                        tipText.setText(R.string.lock_email_dialog_ok);
                        // This success branch neither dismisses the dialog nor clears the fields.
                        if (listener != null) {
                            listener.OkBtn(emailsecond);
                        }
                    } else {
                        statusIcon.setImageResource(R.drawable.cha);
                        statusIcon.setVisibility(View.VISIBLE);
                        tipText.setTextColor(Color.RED);
                        tipText.setText(R.string.lock_email_dialog_tips3);
                    }
                }
                break;
            case R.id.cancel_button:
                // closeInput runs before dismiss, while the fields are still attached and their
                // window tokens still refer to this dialog's window.
                closeInput();
                if (listener != null) {
                    listener.CancelBtn();
                }
                dismiss();
                // Resets text, tip and underlines after dismissing, so the next show starts from
                // the initial state.
                initEdit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lock_email_setting);

        findViewById(R.id.email_ok_btn).setOnClickListener(this);

        findViewById(R.id.cancel_button).setOnClickListener(this);

        inputLine1 = findViewById(R.id.ed_input_line1);
        inputLine2 = findViewById(R.id.ed_input_line2);
        confirmLine1 = findViewById(R.id.ed_confirm_line1);
        confirmLine2 = findViewById(R.id.ed_confirm_line2);
        statusIcon = (ImageView) findViewById(R.id.iv_email_status);
        enterEmail = (EditText) findViewById(R.id.ed_enter_email);
        confirmEmail = (EditText) findViewById(R.id.ed_confirm_email);
        // The focus flag is ignored, so this runs both when the field gains focus and when it
        // loses it.
        enterEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                inputLine1.setVisibility(View.GONE);
                inputLine2.setVisibility(View.VISIBLE);
                confirmLine1.setVisibility(View.VISIBLE);
                confirmLine2.setVisibility(View.GONE);
            }
        });
        confirmEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                confirmLine1.setVisibility(View.GONE);
                confirmLine2.setVisibility(View.VISIBLE);
                inputLine1.setVisibility(View.VISIBLE);
                inputLine2.setVisibility(View.GONE);
            }
        });
        // tipText is assigned last. The OK branch writes to it, so onCreate must have run before
        // any click.
        tipText = (TextView) findViewById(R.id.email_tips);
    }

    /**
     * Before onCreate both fields are null and nothing is hidden. Afterwards, each field's window
     * is asked to hide the soft keyboard.
     */
    public void closeInput() {
        InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (enterEmail != null && confirmEmail != null) {
            inputmanger.hideSoftInputFromWindow(enterEmail.getWindowToken(), 0);
            inputmanger.hideSoftInputFromWindow(confirmEmail.getWindowToken(), 0);
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public EditText getEd_enter_email() {
        return enterEmail;
    }

    /**
     * Restores the starting state: first field focused, both fields empty, icon hidden, tips1 in
     * the light text colour, and the underlines set for the first field. It throws if called
     * before onCreate, because the views are still null.
     */
    public void initEdit() {
        enterEmail.requestFocus();
        enterEmail.setText("");
        confirmEmail.setText("");
        statusIcon.setVisibility(View.GONE);
        tipText.setText(R.string.lock_email_dialog_tips1);
        tipText.setTextColor(context.getResources().getColor(R.color.text_light_color));
        inputLine1.setVisibility(View.GONE);
        confirmLine1.setVisibility(View.VISIBLE);
        inputLine2.setVisibility(View.VISIBLE);
        confirmLine2.setVisibility(View.GONE);

    }
}
