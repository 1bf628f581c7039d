/*
 * Asks whether to update the virus database, showing the current and latest version strings with
 * Later and Update buttons. Update records latestVersion through AdPrefs under old_virus_code
 * before notifying the listener; Later records nothing. Both log the choice, call the optional
 * listener and dismiss.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

public class VirusDbUpdateDialog extends Dialog {
    private Context context;
    private UpdateDialogListener listener;
    private final String currentVersion;
    private final String latestVersion;

    public VirusDbUpdateDialog(Context context, String currentVersion, String latestVersion) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
    }

    /**
     * Empty body, so the back key leaves the dialog open and no choice is logged.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each version string fills the placeholder of its string resource, so those resources
        // must take one format argument.
        setContentView(R.layout.dialog_update_virus_database);
        ((TextView) findViewById(R.id.tv_current_version))
                .setText(context.getResources().getString(R.string.current_version, currentVersion));
        ((TextView) findViewById(R.id.tv_latest_version))
                .setText(context.getResources().getString(R.string.latest_version, latestVersion));

        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs before notifying, so the event is recorded even when no listener is set.
                FlurryEventLogger.virusDatabaseUpdateReminder("Later");
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
            }
        });

        View okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryEventLogger.virusDatabaseUpdateReminder("Update");
                // Saved before the listener runs; Later leaves the stored value unchanged.
                AdPrefs.put(context, "old_virus_code", latestVersion);
                if (listener != null) {
                    listener.onOKClick();
                }
                dismiss();
            }
        });
    }

    public void setListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    public static interface UpdateDialogListener {

        void onOKClick();

        void onCancelClick();
    }
}
