/*
 * Asks the user to confirm adding a path to custom scanning, wording the title and message for
 * either a folder or a file. When OK is tapped, it passes the path to an optional listener.
 * setFolder must be called before the dialog is first shown, because onCreate reads the flag once
 * to build the texts. The path shown and the path passed back are the same constructor value.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.Locale;

public class CustomFolderDialog extends Dialog implements View.OnClickListener {
    /**
     * Defaults to false, so without a call to setFolder the dialog speaks of a file.
     */
    private boolean folder;
    private Context context;
    private String folderPath;
    private CustomFolderListener listener;

    public CustomFolderDialog(Context context, String folderPath) {
        super(context, R.style.ProcessCleanDialog);

        this.context = context;
        this.folderPath = folderPath;

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public interface CustomFolderListener {
        /**
         * Receives the constructor's folderPath unchanged and is called only from the OK button.
         */
        public void onAddCustomFolder(String folderPath);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                if (listener != null) {
                    listener.onAddCustomFolder(folderPath);
                }

                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customfolder);

        TextView mTextView = (TextView) findViewById(R.id.caution_text);
        // The caution line shows the raw path exactly as it was passed in.
        mTextView.setText(folderPath);

        String title;
        String desciption;
        // Each branch fills the same two format templates with one noun. For example, a template
        // "Add %s" with a folder noun "Folder" gives "Add folder". The folder noun is lowercased
        // with Locale.ENGLISH so the result does not change with the device locale. The file noun
        // is inserted as it stands.
        if (folder) {
            title = String.format(
                    context.getString(R.string.customscan_dialog_title),
                    context.getString(R.string.customscan_folder).toLowerCase(Locale.ENGLISH)
            );
            desciption = String.format(
                    context.getString(R.string.customscan_dialog_msg),
                    context.getString(R.string.customscan_folder).toLowerCase(Locale.ENGLISH)
            );
        } else {
            title = String.format(
                    context.getString(R.string.customscan_dialog_title),
                    context.getString(R.string.customscan_file)
            );
            desciption = String.format(
                    context.getString(R.string.customscan_dialog_msg),
                    context.getString(R.string.customscan_file)
            );
        }

        mTextView = (TextView) findViewById(R.id.header_text);
        mTextView.setText(title);

        mTextView = (TextView) findViewById(R.id.description_text);
        mTextView.setText(desciption);

        // Both buttons share this class's onClick, which tells them apart by view id.
        findViewById(R.id.cancel_button).setOnClickListener(this);

        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    /**
     * May be set at any time before OK is tapped. If none is set, OK only dismisses the dialog.
     */
    public void setListener(CustomFolderDialog.CustomFolderListener listener) {
        this.listener = listener;
    }
}
