/*
 * Shows an empty-folder junk entry with its total size, its path list and a contains line, and on
 * OK passes the entry and its two indices to an EmptyFolderListener before dismissing. Cancel only
 * dismisses, and there is no ignore action here. onCreate builds every text from the entry's
 * folderPaths in one pass.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.io.File;

public class EmptyFolderDialog extends Dialog implements View.OnClickListener {
    private SelectableItem<JunkContent> items;
    private Context context;
    EmptyFolderListener listener;
    private int firstIndex = 0;
    private int secondIndex = 0;

    public EmptyFolderDialog(Context context, SelectableItem<JunkContent> items, int firstIndex, int secondIndex) {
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
                if (listener != null) {
                    listener.onCleanEmptyFolder(items, firstIndex, secondIndex);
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
        setContentView(R.layout.dialog_junk_empty_folder);

        // content.folderPaths must not be null. The loop and the count both read it.
        JunkContent content = items.getContent();

        TextView textView = (TextView) findViewById(R.id.size_text);
        long size = 0;
        String path = "";

        for (String item : content.folderPaths) {
            File file = new File(item);
            size = size + file.length();
            // Each path adds File.length() to the size, which is 0 for a path that does not exist,
            // and adds one line to the path text. Example: paths /a and /b give the text
            // "/a\n/b\n", ending with a newline.
            path = path + item + "\n";
        }

        // The tag strings are rendered with Html.fromHtml, so markup in those resources is
        // applied. The contains line just after passes "0" then the folder count to
        // empty_contains, so three folders give ("0", "3").
        textView.setText(Html.fromHtml(getContext().getString(R.string.size_tag,
                FileSizeFormatter.valueToDiskSize(size))));

        ((TextView) findViewById(R.id.path_text)).setText(path);

        ((TextView) findViewById(R.id.contain_text)).setText(Html.fromHtml(getContext().getString(R.string.contains_tag,
                getContext().getString(R.string.empty_contains, "0", content.folderPaths.size() + ""))));

        ((TextView) findViewById(R.id.name_text)).setText(Html.fromHtml(getContext().getString(R.string.name_tag,
                getContext().getString(R.string.empty_folder))));

        ((TextView) findViewById(R.id.header_text)).setText(content.name);

        this.findViewById(R.id.cancel_button).setOnClickListener(this);

        // Only cancel and OK get listeners; other views in the layout do nothing on tap.
        this.findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public void setListener(EmptyFolderListener listener) {
        this.listener = listener;

    }

    public interface EmptyFolderListener {
        public void onCleanEmptyFolder(SelectableItem<JunkContent> items, int firstIndex, int secondIndex);
    }

}
