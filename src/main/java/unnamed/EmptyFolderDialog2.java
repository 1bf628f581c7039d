/*
 * Shows a group of temporary files in a dialog with their combined size, their paths, a file count
 * and a name. When the user confirms, it hands the item and its two list positions to an
 * EmptyFolderListener. Cancel and confirm both close the dialog, and without a listener confirm
 * only closes it.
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

public class EmptyFolderDialog2 extends Dialog implements
		android.view.View.OnClickListener {

	EmptyFolderListener listener;
	private SelectableItem<JunkContent> junkItem;
	private Context context;
	private int position = 0;
	private int subPosition = 0;

	public EmptyFolderDialog2(Context context,
			SelectableItem<JunkContent> junkItem, int position, int subPosition) {
		super(context, R.style.ProcessCleanDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.junkItem = junkItem;
		this.position = position;
		this.subPosition = subPosition;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			this.dismiss();
			break;
		case R.id.ok_button:
			if (listener != null) {
				listener.onCleanTempFile(junkItem, position, subPosition);
			}
			this.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_junk_empty_folder);
		JunkContent item = junkItem.getContent();
		TextView sizetext = (TextView) findViewById(R.id.size_text);
		// Sums File.length over every temp path, and a path that does not exist adds 0. The total
		// therefore counts only files present when the dialog is created.
		long size = 0;
		StringBuilder pathBuilder = new StringBuilder();
		for (String item1 : item.tempPaths) {
			File file = new File(item1);
			size += file.length();
			pathBuilder.append(item1 + "\n");
		}
		// The size, contains and name texts are formatted string templates rendered as HTML. The
		// contains text passes the number of temp paths and a fixed 0.
		sizetext.setText(Html.fromHtml(getContext().getString(R.string.size_tag, FileSizeFormatter.valueToDiskSize(size))));
		((TextView)findViewById(R.id.path_text)).setText(pathBuilder.toString());
		((TextView) findViewById(R.id.contain_text)).setText(Html.fromHtml(getContext().getString(R.string.contains_tag,
				getContext().getString(R.string.empty_contains, ""+item.tempPaths.size(), "0"))));
		((TextView) findViewById(R.id.name_text)).setText(Html.fromHtml(getContext().getString(R.string.name_tag, getContext().getString(R.string.tempFiles))));

		((TextView) findViewById(R.id.header_text)).setText(item.name);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
	}

	public void setListener(EmptyFolderListener listener) {
		this.listener = listener;
	}

	public interface EmptyFolderListener {
		void onCleanTempFile(SelectableItem<JunkContent> junkItem,
				int groupPosition, int child);
	}

}
