/*
 * Shows a charging prompt whose text depends on a type code, with an upward entry animation and
 * cancel and OK buttons. The public constructor stores the context and type. onCreate builds the
 * three-line description and starts the animation. onClick handles the two buttons: cancel only
 * closes, while OK closes and then calls the listener set through setListener. The type is read
 * only in onCreate, so it must be set through the constructor before the dialog is first shown.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

public class ChargeMonitorDialog2 extends BaseDialog implements View.OnClickListener {
    private Context context;
    private OnChargeOkListener listener;
    /**
     * 1 selects the low-charge texts and 2 the over-charge texts; any other value leaves the
     * description as the layout defines it.
     */
    private int type;
    private View rootView;

    /**
     * Callers use the three-argument constructor, which fixes the dialog style and fills the
     * fields onCreate needs.
     */
    protected ChargeMonitorDialog2(Context context, int theme) {
        super(context, theme);
    }

    public ChargeMonitorDialog2(Context context, int type, boolean temp) {
        this(context, R.style.ToolbarBoostDialog);
        // Clears the window background so only the layout's own shapes show around the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.type = type;
    }

    /**
     * Needs rootView, so it can only run after onCreate has looked up the root view.
     */
    private void startEntryAnimation(){
        Animation entryAnim = AnimationUtils.loadAnimation(context,R.anim.tran_dow_to_up);
        rootView.startAnimation(entryAnim);
    }

    public interface OnChargeOkListener{
        void onOk();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                if (this != null) {
                    try {
                        // Dismissed before onOk runs. Any exception from dismiss or the listener
                        // is caught and logged.
                        dismiss();
                        if (listener != null) {
                            listener.onOk();
                        }
                    } catch (Exception e) {
                        Log.e("ChargeMonitorDialog2", "ok action failed", e);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_charge_monitor);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        TextView descrition = (TextView) findViewById(R.id.description_text);
        rootView = this.findViewById(R.id.root);
        switch (type){
            case 1:
                // Joins title, guide and notice into one text block, one per line.
                descrition.setText(context.getResources().getString(R.string.charge_dialog_low_title) + "\n"
                        + context.getResources().getString(R.string.slow_charge_dialog_guide) + "\n"
                        + context.getResources().getString(R.string.smartlock_dialog_ad_notice));
                break;
            case 2:
                descrition.setText(context.getResources().getString(R.string.charge_dialog_over_title) + "\n"
                        + context.getResources().getString(R.string.over_charge_dialog_guide) + "\n"
                        + context.getResources().getString(R.string.smartlock_dialog_ad_notice));
                break;
        }
        startEntryAnimation();
    }

    /**
     * The listener can be set before or after show, because onClick reads the field only when the
     * button is tapped.
     */
    public void setListener(OnChargeOkListener listener) {
        this.listener = listener;
    }
}
