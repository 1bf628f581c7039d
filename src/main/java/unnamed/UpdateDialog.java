/*
 * Presents an update offer from an AppUpdater and switches to a download view when the update is
 * taken in-app. setUpdateManager must be called before the dialog is shown, because onCreate reads
 * UpdateInfo from it for the title, the description and forced-update handling. With no manager or
 * no info, the default texts stay and the later button does nothing. The updater reaches this
 * dialog through getDialog and reports progress through setDownloadProgress, which works only
 * after onCreate has found the progress bar.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

public class UpdateDialog extends Dialog implements AppUpdater.DialogProvider,View.OnClickListener {
    /**
     * Holds the last mode passed to setUpdateMode; only 1 and 2 change the layout.
     */
    private int updateMode  = 0;

    private UpdateInfo updateInfo;

    private Context context;

    private AppUpdater updateManager;

    @Override
    public android.app.Dialog getDialog() {
        return this;
    }

    public UpdateDialog(Context context){
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // For a forced update, this button is relabelled as exit and ends the whole process;
            // otherwise it only closes the dialog.
            case R.id.later_button:
               if(updateInfo!=null){
                   if(updateInfo.isForceUpdate()){
                       System.exit(0);
                   }else{
                       dismiss();
                   }
               }
                break;
            case R.id.update_button:
                if(updateManager!=null){
                    updateManager.update();
                    if(updateInfo!=null){
                        // Updates flagged isGooglePlay close the dialog. Others stay open and
                        // switch to the updating layout. The logger records a different code for
                        // each button.
                        if(updateInfo.isGooglePlay()){
                            FlurryEventLogger.countUpdateVersion(1);
                            dismiss();
                        }else{
                            FlurryEventLogger.countUpdateVersion(2);
                            setUpdateMode(2);
                        }
                    }
                }
                break;
            case R.id.cancel_button:
                if(updateManager!=null){
                    updateManager.cancelUpdate();
                }

                FlurryEventLogger.countUpdateVersion(3);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        findViewById(R.id.later_button).setOnClickListener(this);
        findViewById(R.id.update_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        downloadProgress = (ProgressBar) findViewById(R.id.update_progress);
        if(updateManager!=null){
            updateInfo = updateManager.getUpdateInfo();
            if(updateInfo==null){
                return;
            }
            if(updateInfo.getDescription()!=null){
                ((TextView)findViewById(R.id.dialog_update_found_what_is_new)).setText(updateInfo.getDescription());
            }
            if(updateInfo.getTitle()!=null){
                ((TextView)findViewById(R.id.dialog_update_found_message)).setText(updateInfo.getTitle());
            }
            // Forced update: the dialog cannot be cancelled, cancel is hidden but keeps its space,
            // and the later button becomes exit.
            if(updateInfo.isForceUpdate()){
                ButtonFillet button = (ButtonFillet)findViewById(R.id.later_button);
                button.setText(ApplicationEx.getInstance().getText(R.string.exit_application));
                findViewById(R.id.cancel_button).setVisibility(View.INVISIBLE);
                this.setCancelable(false);
            }
        }
    }

    private ProgressBar downloadProgress;

    public void setDownloadProgress(int progress) {
        downloadProgress.setProgress(progress);
    }

    public void setUpdateManager(AppUpdater updateManager) {
        this.updateManager = updateManager;
    }

    public void setUpdateMode(int mode){
        updateMode = mode;

        // Modes 1 and 2 make the same swap from the note layout to the updating layout. This needs
        // the content view set by onCreate, because findViewById must find both layouts.
        switch (updateMode){
            case 1:
                findViewById(R.id.updatenote_layout).setVisibility(View.GONE);
                findViewById(R.id.updateing_layout).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.updatenote_layout).setVisibility(View.GONE);
                findViewById(R.id.updateing_layout).setVisibility(View.VISIBLE);
                break;
        }
    }
}
