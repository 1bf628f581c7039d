/*
 * Shows a confirmation dialog whose clean button stays grey and inert through a three-second
 * countdown. onCreate inflates the layout, wires the cancel button at once and starts a worker
 * thread that posts one tick per second to countdownHandler. The handler rewrites the button label
 * and, on the last tick, turns the button red and makes it clickable. onClick then calls the
 * listener's clean() and dismisses, so setListener must have been called before the OK button is
 * pressed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

public class DeleteConfirmDialog extends Dialog implements View.OnClickListener {
    Context context;

    public DeleteConfirmDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        // A transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    private ButtonFillet cleanButton;
    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the dialog; the
     * countdown thread posts here so every view change runs on that thread. Only what 0 with an
     * Integer obj is handled.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            if (msg.obj != null) {
                int mm = (Integer) msg.obj;
                switch (msgId) {
                    case 0:
                        if (mm == 0) {
                            cleanButton.setText(context.getString(R.string.clean));
                            cleanButton.setBackgroundColor(context.getResources().getColor(R.color.danger_red_color));
                            // The OK button gets its click listener only here, so taps during the
                            // countdown do nothing, while cancel works from the start.
                            cleanButton.setOnClickListener(DeleteConfirmDialog.this);
                        } else {
                            cleanButton.setText(context.getString(R.string.clean) + "(" + mm + ")");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                listener.clean();
                dismiss();
                break;
            case R.id.cancel_button:
                dismiss();
                break;
            default:
                break;
        }
    }
    CleanListener listener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_space_save_check);
        setCanceledOnTouchOutside(false);
        TextView titleText = (TextView) findViewById(R.id.content_text);
        titleText.setText(Html.fromHtml(context.getString(R.string.recycle_describe)));
        cleanButton = (ButtonFillet) findViewById(R.id.ok_button);
        cleanButton.setBackgroundColor(context.getResources().getColor(R.color.text_disable_color));
        findViewById(R.id.cancel_button).setOnClickListener(this);
        cleanButton.setText(context.getString(R.string.clean) + "(3)");
        // Count down three seconds before the clean button becomes clickable
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Each pass sleeps one second and then sends the remaining count: i=3 sends 2, i=2
                // sends 1 and i=1 sends 0, so the button unlocks about three seconds after
                // onCreate.
                for (int i = 3; i > 0; i--) {
                    try {
                        Thread.sleep(1000);
                        Message message = new Message();
                        message.what = 0;
                        message.obj = i - 1;
                        countdownHandler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        findViewById(R.id.not_ask_layout).setVisibility(View.GONE);
    }

    public void setListener(CleanListener listener) {
        this.listener = listener;
    }


    public  interface CleanListener {
        public void clean();
    }
}
