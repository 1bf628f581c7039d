/*
 * Loading dialog that closes itself three seconds after it is created and tells an optional
 * listener each time dismiss is called.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.sytenia.powerclean2020.R;

public class LoadingDialog extends Dialog {
    private LoadingListener dismissListener;

    public LoadingDialog(Context context, LoadingListener mListener) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dismissListener = mListener;
    }

    @Override
    public void dismiss() {
        // The listener is called after the superclass dismissal on every call, including the timed
        // one.
        super.dismiss();

        if (null != dismissListener) {
            dismissListener.onDimiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_load);
        // The Handler is bound to the looper of the thread running onCreate, so the delayed
        // dismiss runs on that thread after 3000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                LoadingDialog.this.dismiss();
            }
        }, 3000);
    }

    public interface LoadingListener {
        void onDimiss();
    }

}
