/*
 * Shows a leftover-files entry in a dialog with its name, an HTML description, its size and every
 * path it holds. Confirm asks a ResidualListener to clean the item, and the ignore text asks it to
 * add the item to the white list; both pass the list position. Every button closes the dialog,
 * whether or not a listener is set.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.Iterator;

public class ResidualCleanDialog extends Dialog implements
		android.view.View.OnClickListener {

	ResidualListener listener;
	private JunkPathItem residualItem;
	private int position = 0;
	private Context context;

	public ResidualCleanDialog(Context context,
			SelectableItem<JunkContent> residualItem, int position) {
		super(context, R.style.ProcessCleanDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The item must be a JunkPathItem, because this cast fails for any other SelectableItem.
		// The listener later receives this same object back.
		this.residualItem = (JunkPathItem) residualItem;
		this.position = position;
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
					listener.onCleanResidual(residualItem, position);
				}
				this.dismiss();
				break;
			case R.id.junk_ignore_text:
				if (listener != null) {
					listener.onResidualAddWhiteList(residualItem, position);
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
		this.setContentView(R.layout.dialog_junk_residual);
		JunkContent item = residualItem.getContent();
		((TextView) findViewById(R.id.header_text)).setText(item.name);
		((TextView) findViewById(R.id.content_text)).setText(Html.fromHtml(getContext().getString(R.string.residual_dialog_content, item.name)));
		((TextView) findViewById(R.id.size_text))
				.setText(getContext().getString(
						R.string.size_content,
						FileSizeFormatter.valueToDiskSize(item.size)));

		TextView pathtext = (TextView) findViewById(R.id.path_text);
		StringBuilder sb1 = new StringBuilder();
		// Unlike the cache-detail dialog, this path list has no length cap, and each path goes on
		// its own line.
		Iterator iterator = residualItem.getPathList().iterator();
		while (iterator.hasNext()) {
			sb1.append((String) iterator.next() + "\n");
		}

		pathtext.setText(sb1);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
		findViewById(R.id.junk_ignore_text).setOnClickListener(this);
		// Failures while inflating the ignore icon are swallowed, so the rest of the dialog still
		// works.
		try {
			((ImageView) findViewById(R.id.img_junk_ignore))
					.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon58));
		} catch (Exception e) {}
	}

	public void setListener(ResidualListener listener) {
		this.listener = listener;
	}

	public interface ResidualListener {
		void onCleanResidual(SelectableItem<JunkContent> item, int position);

		void onResidualAddWhiteList(SelectableItem<JunkContent> item, int position);
	}
}
