/*
 * Shows one group of other folders in a dialog with its name, total size, folder count and a
 * collapsible list of folder paths. Confirm passes the item and its two list positions to an
 * OtherFolderListener and closes the dialog, while cancel only closes it. The expand label shows
 * and hides the path list and swaps its arrow icon, with the current state kept in the expanded
 * flag.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.Iterator;

public class OtherFolderDialog extends Dialog implements
		android.view.View.OnClickListener {

	OtherFolderListener listener;
	private SelectableItem<JunkContent> junkItem;
	private Context context;
	private int position = 0;
	private int subPosition = 0;
	private ImageView expandIcon;
	/**
	 * Mirrors whether path_layout is visible.
	 */
	private boolean expanded = false;

	public OtherFolderDialog(Context context,
							 SelectableItem<JunkContent> junkItem, int position, int subPosition) {
		super(context, R.style.ProcessCleanDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.junkItem = junkItem;
		this.context = context;
		this.position = position;
		this.subPosition = subPosition;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_button:
				this.dismiss();
				break;
			case R.id.ok_button:
				if (listener != null) {
					listener.onCleanOtherFolder(junkItem, position,  subPosition);
				}
				this.dismiss();
				break;
			case R.id.expand_label:
				if (expanded) {
					expandIcon.setImageDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
					findViewById(R.id.path_layout).setVisibility(View.GONE);
				} else {
					expandIcon.setImageDrawable(FontIconDrawable.inflate(context, R.xml.font_icon56));
					findViewById(R.id.path_layout).setVisibility(View.VISIBLE);
				}
				expanded = !expanded;
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_junk_other_cache);
		JunkContent item = junkItem.getContent();
		// Resets the collapsed state on each creation to match the hidden path list. The count
		// text below uses the plural wording only when there is more than one folder, so both 0
		// and 1 use the single-folder string.
		expanded = false;
		((TextView) findViewById(R.id.junk_cache_name)).setText(item.name);
		((TextView) findViewById(R.id.total_size_text)).setText(getContext()
				.getString(
						R.string.size_content,
						Formatter.formatFileSize(getContext(), item.size)));
		((TextView) findViewById(R.id.operation_text))
				.setText(item.folderPaths.size() > 1 ?
						getContext().getString(R.string.contains_folders, item.folderPaths.size()) :
						getContext().getString(R.string.contains_one_folder, item.folderPaths.size()));

		StringBuilder sb = new StringBuilder();
		Iterator iterator = item.folderPaths.iterator();
		while (iterator.hasNext()) {
			sb.append((String) iterator.next() + "\n");
		}
		((TextView) findViewById(R.id.path_text)).setText(sb);
		// Starts collapsed, matching expanded being false.
		findViewById(R.id.path_layout).setVisibility(View.GONE);
		expandIcon = (ImageView) findViewById(R.id.expand_text);
		// With no folders, the arrow is hidden and the label gets no click listener, so the empty
		// list cannot be expanded.
		if (item.folderPaths.size() > 0) {
			expandIcon.setImageDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
			findViewById(R.id.expand_label).setOnClickListener(this);
		} else {
			expandIcon.setVisibility(View.GONE);
		}

		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
	}

	public void setListener(OtherFolderListener listener) {
		this.listener = listener;
	}

	public interface OtherFolderListener {
		void onCleanOtherFolder(SelectableItem<JunkContent> junkItem,
				int groupPosition, int child);
	}

}
