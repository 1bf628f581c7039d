package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.sytenia.powerclean2020.R;

/** Reminds that App Lock needs usage access; OK goes on to grant it. Either button closes it. */
public class RepeatPermissionDialog extends Dialog implements View.OnClickListener {
    private DialogClickListener listener;

    public interface DialogClickListener {
        void clickOk();

        void clickCancel();
    }

    public RepeatPermissionDialog(Activity activity) {
        super(activity, R.style.ProcessCleanDialog);
    }

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_repeat_permission);
        findViewById(R.id.repeat_permission_ok).setOnClickListener(this);
        findViewById(R.id.repeat_permission_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            if (v.getId() == R.id.repeat_permission_ok) {
                listener.clickOk();
            } else {
                listener.clickCancel();
            }
        }
    }
}
