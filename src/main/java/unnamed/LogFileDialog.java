/*
 * Shows a log-file junk entry with its total size, the list of log paths and a contains line, and
 * on OK hands the entry and its two indices to a LogFileListener before dismissing. It reuses the
 * empty-folder layout and casts each text view there to CustomTextView, so those views must be of
 * that type. Cancel only dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.CustomTextView;

import java.io.File;

public class LogFileDialog extends Dialog implements View.OnClickListener {
    private SelectableItem<JunkContent> items;
    private Context context;
    LogFileListener listener;
    /**
     * Both indices only travel back to the listener.
     */
    private int firstIndex = 0;
    private int secondIndex = 0;

    public LogFileDialog(Context context, SelectableItem<JunkContent> items, int firstIndex, int secondIndex) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.items = items;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                // Without a listener, OK behaves like cancel.
                if (listener != null) {
                    listener.onCleanLogFile(items, firstIndex, secondIndex);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout resource as the empty-folder dialog; only the texts set below differ.
        setContentView(R.layout.dialog_junk_empty_folder);

        // content.logPaths must not be null. The loop and the count both read it.
        JunkContent content = items.getContent();

        CustomTextView textView = (CustomTextView) findViewById(R.id.size_text);
        long size = 0;
        String path = "";

        // Size is the sum of File.length() over the paths, 0 for each missing file, and each path
        // adds one newline-terminated line to the text.
        for (String item : content.logPaths) {
            File file = new File(item);
            size = size + file.length();
            path = path + item + "\n";
        }
        // Unlike the empty-folder dialog, the contains line here gives empty_contains the file
        // count first and "0" second, so two logs give ("2", "0").
        textView.setText(Html.fromHtml(getContext().getString(R.string.size_tag,
                FileSizeFormatter.valueToDiskSize(size))));

        ((CustomTextView) findViewById(R.id.path_text)).setText(path);

        ((CustomTextView) findViewById(R.id.contain_text)).setText(Html.fromHtml(getContext().getString(R.string.contains_tag,
                getContext().getString(R.string.empty_contains, (content.logPaths.size() + ""), "0"))));

        ((CustomTextView) findViewById(R.id.name_text)).setText(Html.fromHtml(getContext().getString(R.string.name_tag,
                getContext().getString(R.string.logFiles))));

        ((CustomTextView) findViewById(R.id.header_text)).setText(content.name);

        this.findViewById(R.id.cancel_button).setOnClickListener(this);

        this.findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public void setListener(LogFileListener listener) {
        this.listener = listener;

    }

    public interface LogFileListener {
        public void onCleanLogFile(SelectableItem<JunkContent> items, int firstIndex, int secondIndex);
    }

}
