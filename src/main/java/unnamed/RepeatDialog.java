/*
 * Offers two choices; each one reports to the listener and then closes the dialog. The back key
 * does nothing, so the dialog does not close through it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sytenia.powerclean2020.R;

public class RepeatDialog extends Dialog implements View.OnClickListener {
    private RepeatDialogListener listener;
    public RepeatDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    /**
     * Left empty to swallow the back key instead of cancelling the dialog.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                // Without braces, only the listener call depends on the null check, and dismiss
                // always runs.
                if(listener!=null)
                    listener.clickOk();
                this.dismiss();
                break;
            // The clear_now button reports through clickCancel.
            case R.id.clear_now:
                if(listener!=null)
                    listener.clickCancel();
                this.dismiss();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_repeat);
        findViewById(R.id.clear_now).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }
    public void setListener(RepeatDialogListener listener){
        this.listener=listener;
    }
    public interface RepeatDialogListener{
        void clickOk();
        void clickCancel();
    }
}
