/*
 * Shows an other-cache junk entry with its name, size and folder count, plus a path list the user
 * can fold open and shut, and on OK passes the entry and its two indices to an OtherCacheListener.
 * onCreate fills the texts from customPaths, hides the path list and wires the expand label only
 * when there is at least one path. onClick toggles the list using the expanded flag and the
 * expandIcon field, both of which onCreate sets before it wires the label.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.CustomTextView;
import com.shamanland.fonticon.FontIconDrawable;

public class OtherCacheDialog extends Dialog implements View.OnClickListener {
    private SelectableItem<JunkContent> items;
    private Context context;
    OtherCacheListener listener;
    private int firstIndex = 0;
    private int secondIndex = 0;
    private ImageView expandIcon;
    /**
     * Tracks whether path_layout is visible and must stay in step with it.
     */
    private boolean expanded = false;

    public OtherCacheDialog(Context context, SelectableItem<JunkContent> items, int firstIndex, int secondIndex) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.items = items;
        this.context = context;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                if (listener != null) {
                    listener.onCleanOtherFolder(items, firstIndex, secondIndex);
                }
                dismiss();
                break;
            case R.id.expand_label:

                // Collapsed shows font_icon55 and expanded shows font_icon56; the flag flips only
                // after the views change, so this branch reads the old state.
                if (expanded) {

                    expandIcon.setImageDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
                    findViewById(R.id.path_layout).setVisibility(View.GONE);
                } else {

                    expandIcon.setImageDrawable(FontIconDrawable.inflate(context, R.xml.font_icon56));
                    findViewById(R.id.path_layout).setVisibility(View.VISIBLE);

                }

                expanded = expanded ? false : true;

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_junk_other_cache);

        // The total size just below uses the platform's Formatter.formatFileSize rather than
        // FileSizeFormatter.
        JunkContent content = items.getContent();

        // Starts collapsed to match path_layout being hidden further down.
        expanded = false;

        ((CustomTextView) findViewById(R.id.junk_cache_name)).setText(content.name);
        ((CustomTextView) findViewById(R.id.total_size_text)).setText(getContext().getString(R.string.size_content, Formatter.formatFileSize(getContext(), content.size)));

        CustomTextView operationTxt = (CustomTextView) findViewById(R.id.operation_text);

        // Icon inflation failures are ignored, and the operation text is still set.
        try {
            ImageView operationImg = (ImageView) findViewById(R.id.img_operation);
            operationImg.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon25));
        } catch (Exception e) {

        }
        // More than one path uses the plural string; one or zero paths use the single-folder
        // string with the actual count, so 0 paths still go through contains_one_folder with 0.
        if (content.customPaths.size() > 1) {
            operationTxt.setText(getContext().getString(R.string.contains_folders, content.customPaths.size()));
        } else {

            operationTxt.setText(getContext().getString(R.string.contains_one_folder, content.customPaths.size()));
        }

        StringBuilder path = new StringBuilder();
        for (String item : content.customPaths) {
            path.append(item + "\n");
        }

        ((CustomTextView) findViewById(R.id.path_text)).setText(path);

        findViewById(R.id.path_layout).setVisibility(View.GONE);

        expandIcon = (ImageView) findViewById(R.id.expand_text);
        // With no paths the expand icon is hidden and the label gets no listener, so the empty
        // list can never be opened.
        if (content.customPaths.size() > 0) {

            expandIcon.setImageDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
            findViewById(R.id.expand_label).setOnClickListener(this);
        } else {
            expandIcon.setVisibility(View.GONE);
        }


        findViewById(R.id.cancel_button).setOnClickListener(this);

        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public void setListener(OtherCacheListener listener) {
        this.listener = listener;

    }

    public interface OtherCacheListener {
        public void onCleanOtherFolder(SelectableItem<JunkContent> items, int firstIndex, int secondIndex);
    }

}
