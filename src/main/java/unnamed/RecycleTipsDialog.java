/*
 * Asks the user to confirm a recycle action and offers a do-not-ask-again toggle. OK calls the
 * listener and closes, and cancel only closes. Each tap on the toggle row flips the flag, redraws
 * its check mark and saves the flag to shared preferences immediately, regardless of which button
 * is pressed afterwards.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

public class RecycleTipsDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnSureListener listener;
    /**
     * Starts false on every new dialog, even when the saved preference is true, so the first tap
     * always stores true.
     */
    private boolean notAskAgain = false;

    public RecycleTipsDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                if(listener != null){
                    listener.onSure();
                }
                dismiss();
                break;
            case R.id.not_ask_layout:
                notAskAgain = !notAskAgain;
                TextView askLabel = (TextView) findViewById(R.id.ask_check);
                if(notAskAgain){
                    askLabel.setBackgroundResource(R.drawable.checked);
                }else {
                    askLabel.setBackgroundResource(R.drawable.unchecked);
                }
                // Saved under junkclean_not_ask_again in the named preferences file; commit writes
                // synchronously on the calling thread.
                context.getSharedPreferences(
                        "com.sytenia.powerclean2020_preferences", Context.MODE_PRIVATE)
                        .edit().putBoolean("junkclean_not_ask_again", notAskAgain).commit();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_recycle_tips);
        ((TextView)findViewById(R.id.header_text)).setText(context.getResources().getString(R.string.recycle_tips_title));
        ((TextView)findViewById(R.id.content_text)).setText(R.string.recycle_tips);
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.not_ask_layout).setOnClickListener(this);
    }
    public void setListener(OnSureListener listener) {
        this.listener = listener;
    }
    public interface OnSureListener {
        public void onSure();
    }
}
