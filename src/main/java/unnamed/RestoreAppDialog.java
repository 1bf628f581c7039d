/*
 * Confirms restoring one app. It reuses the apk-clean layout, sets the header and button to the
 * restore text, and puts the app's name into the content message. OK passes the app to the
 * listener and closes; cancel only closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

public class RestoreAppDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnAppRestoreListener listener;
    private AppInfo4 app;
    public RestoreAppDialog(Context context,AppInfo4 app) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.app = app;
        this.context = context;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                // The listener runs before dismiss; with none set, OK only closes.
                if(listener != null){
                    listener.onAppRestore(app);
                }
                dismiss();
                break;

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared, so the header, content and button text are all replaced here.
        this.setContentView(R.layout.dialog_apk_clean);
        ((TextView)findViewById(R.id.header_text)).setText(R.string.restore);
        ((TextView)findViewById(R.id.content_text)).setText(this.getContext().getString(R.string.restore_content, app.getName()));
        findViewById(R.id.cancel_button).setOnClickListener(this);
        ButtonFillet b = (ButtonFillet) findViewById(R.id.ok_button);
        b.setText(this.getContext().getResources().getString(R.string.restore));
        b.setOnClickListener(this);
    }
    public void setListener(OnAppRestoreListener listener) {
        this.listener = listener;
    }
    public interface OnAppRestoreListener {
        public void onAppRestore(AppInfo4 app);
    }

}
