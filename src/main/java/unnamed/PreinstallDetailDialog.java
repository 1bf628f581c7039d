/*
 * Shows details for one preinstalled app with a button that acts on it. onCreate sets the name and
 * a description, and labels the button according to whether the app is running. The description
 * uses the app's memory when that is above zero and its cache size otherwise. OK hands the app to
 * the listener and closes; cancel only closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

public class PreinstallDetailDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnDisableListener listener;
    private AppInfo4 app;

    public PreinstallDetailDialog(Context context,AppInfo4 app) {
        super(context, R.style.ProcessCleanDialog);
        this.app = app;
        this.context = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                // The listener runs first, then dismiss; with no listener set, OK only closes.
                if(listener != null){
                    listener.onDisable(app);
                }
                dismiss();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_preinstalll_detail);
        ((TextView)findViewById(R.id.header_text)).setText(app.getName());
        TextView desc = (TextView) findViewById(R.id.description_text);
        // A memory value of 0 or less switches to the cache-size text, so an app with no memory
        // and a 2 MB cache shows the second tip with the formatted cache size.
        if(app.getMem() > 0){
            desc.setText(this.getContext().getString(R.string.preinstall_description_tip1, Formatter.formatFileSize(getContext(), app.getMem())));
        }else{
            desc.setText(this.getContext().getString(R.string.preinstall_description_tip2, Formatter.formatFileSize(getContext(), app.cacheSize)));
        }
        findViewById(R.id.cancel_button).setOnClickListener(this);
        ButtonFillet button = (ButtonFillet) findViewById(R.id.ok_button);
        button.setOnClickListener(this);

        // Running apps get the disable label and all others the enable label; the listener is
        // called the same way in both cases.
        if (app.isRunning()) {
            button.setText(context.getResources().getString(R.string.disable));
        } else {
            button.setText(context.getResources().getString(R.string.enable));
        }

    }

    public void setListener(OnDisableListener listener) {
        this.listener = listener;
    }

    public interface OnDisableListener {
        public void onDisable(AppInfo4 app);
    }
}
