/*
 * Confirms a clipboard clean for either an app entry or a junk item, depending on which
 * constructor was used. fromItem records that choice. It decides the body text: the item's text or
 * the app's remark. It also decides which onClipboardClean overload receives the stored position
 * when ok is pressed. Cancel only dismisses, and ok calls the listener, if set, before dismissing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

public class ClipboardDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private ClipboardCleanListener listener;

	private AppInfo4 appInfo;
	private SelectableItem<JunkContent> itemInfo;

	private int appPosition;
	private int itemPosition;

	/**
	 * Each constructor sets only its own position and data, leaving the other pair null or zero,
	 * so fromItem must match what was stored.
	 */
	private boolean fromItem = false;

	public ClipboardDialog(Context context, int position, AppInfo4 appInfo) {
		super(context, R.style.ProcessCleanDialog);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.appPosition = position;
		this.appInfo = appInfo;
		this.context = context;
		this.fromItem = false;
	}

	public ClipboardDialog(Context context, int position, SelectableItem<JunkContent> itemInfo) {
		super(context, R.style.ProcessCleanDialog);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.itemPosition = position;
		this.itemInfo = itemInfo;
		this.context = context;
		this.fromItem = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			break;
		case R.id.ok_button:
			if (listener != null) {
				// The position given to the constructor is passed back unchanged together with the
				// same object.
				if(fromItem){
					listener.onClipboardClean(itemPosition,itemInfo);
				} else {
					listener.onClipboardClean(appPosition,appInfo);
				}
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
		setContentView(R.layout.dialog_clipboard);

		TextView contentText = (TextView) findViewById(R.id.content_text);
		TextView headerText = (TextView) findViewById(R.id.header_text);

		headerText.setText(R.string.clipboard);
		// This uses the same flag as onClick, so the shown text always belongs to the object
		// reported on ok.
		if(fromItem){
			contentText.setText(itemInfo.getContent().text);
		} else {
			contentText.setText(appInfo.remark);
		}

		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
	}

	public void setListener(ClipboardCleanListener listener) {
		this.listener = listener;
	}


	public interface ClipboardCleanListener {
		void onClipboardClean(int position,AppInfo4 appInfo);
		void onClipboardClean(int position,SelectableItem<JunkContent> itemInfo);
	}
}
