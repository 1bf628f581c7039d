/*
 * Shows one APK junk entry in a confirmation dialog and reports the user's choice to an
 * ApkCleanListener. The constructor only stores the entry and its two indices, and onCreate fills
 * the layout from the entry's content and wires three views to onClick. On OK or on the ignore
 * text, onClick hands the same entry and indices back to the listener and then dismisses, while
 * cancel only dismisses. The listener is read at click time, so setListener can be called any time
 * before the user taps.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.CustomTextView;
import com.shamanland.fonticon.FontIconDrawable;

public class ApkJunkDialog extends Dialog implements View.OnClickListener {
    private SelectableItem<JunkContent> items;
    private Context context;
    ApkCleanListener listener;
    /**
     * Both indices are only carried back to the listener callbacks, unchanged, so the caller can
     * find the entry again.
     */
    private int firstIndex;
    private int secondIndex;

    public ApkJunkDialog(Context context, SelectableItem<JunkContent> items, int firstIndex, int secondIndex) {
        super(context, R.style.ProcessCleanDialog);
        // Clears the window's default background so only the layout's own drawing shows.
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
                // Without a listener the tap still dismisses, so the choice is dropped.
                if (listener != null) {
                    listener.onCleanApk(items, firstIndex, secondIndex);
                }
                dismiss();
                break;
            case R.id.junk_ignore_text:
                if (listener != null) {
                    listener.onCleanIgonerApkPath(items, firstIndex, secondIndex);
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
        setContentView(R.layout.dialog_junk_apk);

        JunkContent content = items.getContent();

        ((CustomTextView) findViewById(R.id.header_text)).setText(content.name);

        ((CustomTextView) findViewById(R.id.size_text)).setText(getContext().getString(R.string.size_content, FileSizeFormatter.valueToDiskSize(content.size)));

        ((CustomTextView) findViewById(R.id.path_text)).setText(getContext().getString(R.string.apk_detail_path, content.path));

        ((CustomTextView) findViewById(R.id.junk_ignore_text)).setText(R.string.junk_apk_igonre_act);

        // Any exception while inflating the ignore icon is caught and ignored, so the dialog still
        // opens without it.
        try {
            ImageView junk_ignore = (ImageView) findViewById(R.id.img_junk_ignore);
            junk_ignore.setBackgroundDrawable(FontIconDrawable.inflate(this.context, R.xml.font_icon58));
        }catch (Exception e){

        }

        this.findViewById(R.id.cancel_button).setOnClickListener(this);

        this.findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.junk_ignore_text).setOnClickListener(this);
    }

    public void setListener(ApkCleanListener listener) {
        this.listener = listener;

    }

    public interface ApkCleanListener {
        public void onCleanApk(SelectableItem<JunkContent> items, int firstIndex, int secondIndex);
        public void onCleanIgonerApkPath(SelectableItem<JunkContent> items, int firstIndex, int secondIndex);
    }

}
