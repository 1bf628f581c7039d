/*
 * Shows one cache detail of a junk group and lets the user clean it or add it to a white list
 * through a CacheDetailListener. The group, the detail and its position are stored at construction
 * and passed back unchanged by onClick, which dismisses after each of the three handled buttons.
 * onCreate picks the icon and shows or hides the path and ignore controls based on the group's
 * type, and type 1 gets the reduced view.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

public class CacheDetailDialog extends Dialog implements View.OnClickListener {
    private JunkGroup junkItem;
    private JunkContent.CacheDetail detail;
    /**
     * Position of the detail within the group; it is only forwarded to the listener, never used to
     * index anything here.
     */
    private int position = 0;
    private Context context;
    CacheDetailListener listener;

    public CacheDetailDialog(Context context, JunkGroup junkItem, JunkContent.CacheDetail detail, int position) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.junkItem = junkItem;
        this.detail = detail;
        this.position = position;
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
                    listener.onCleanCacheDetail(junkItem, detail, position);
                }
                dismiss();
                break;
            case R.id.junk_ignore_text:
                if (listener != null) {
                    listener.onCacheAddWhiteList(junkItem, detail, position);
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
        setContentView(R.layout.dialog_junk_cache_detail);

        ImageView appIcon = (ImageView) findViewById(R.id.junk_app_icon);
        Drawable icon;
        // Type 1 groups take the icon from the detail's own package and other types from the
        // group's package, so each detail of a type 1 group can show a different app's icon.
        if (junkItem.getContent().type == 1) {
            icon = DisplayUtils.getPackageIcon(getContext(), detail.packageName);
        } else {
            icon = DisplayUtils.getPackageIcon(getContext(), junkItem.getContent().packageName);
        }
        if (null != icon) {
            appIcon.setImageDrawable(icon);
        } else {
            appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        ((TextView) findViewById(R.id.header_text)).setText(detail.name);

        ((TextView) findViewById(R.id.size_text)).setText(getContext().getString(R.string.size_content, FileSizeFormatter.valueToDiskSize(detail.size)));

        TextView pathText = (TextView) findViewById(R.id.path_text);
        TextView ingoreText = (TextView) findViewById(R.id.junk_ignore_text);

        // For type 1 the path and ignore controls are set to GONE, and a gone view takes no taps,
        // so onCacheAddWhiteList can only be reached for other types even though the listener is
        // still attached below.
        if (junkItem.getContent().type == 1) {
            pathText.setVisibility(View.GONE);
            ingoreText.setVisibility(View.GONE);
            findViewById(R.id.img_junk_ignore).setVisibility(View.GONE);

        } else {
            pathText.setVisibility(View.VISIBLE);
            pathText.setText(getContext().getString(R.string.apk_detail_path, detail.path));

            // Inflation errors for the ignore icon are swallowed so the rest of the dialog still
            // builds.
            try {
                ImageView junk_ignore = (ImageView) findViewById(R.id.img_junk_ignore);
                junk_ignore.setBackgroundDrawable(FontIconDrawable.inflate(this.context, R.xml.font_icon58));
            } catch (Exception e) {

            }

        }

        this.findViewById(R.id.cancel_button).setOnClickListener(this);

        this.findViewById(R.id.ok_button).setOnClickListener(this);

        this.findViewById(R.id.junk_ignore_text).setOnClickListener(this);
    }

    public void setListener(CacheDetailListener listener) {
        this.listener = listener;

    }

    public interface CacheDetailListener {
        public void onCleanCacheDetail(JunkGroup junk, JunkContent.CacheDetail detail, int positon);

        public void onCacheAddWhiteList(JunkGroup junk, JunkContent.CacheDetail detail, int positon);
    }

}
