/*
 * Shows the details of one cache entry from an app's junk group in a dialog: the app icon, the
 * entry name and size, and up to fifty of its paths. The caller builds the dialog with the group,
 * the entry and a list position, sets a CacheDetailListener, then shows it. The confirm button
 * asks the listener to clean the entry, and the ignore text asks it to add the entry to the white
 * list. Both pass back the same three values, and both close the dialog, as cancel does.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.CustomTextView;
import com.shamanland.fonticon.FontIconDrawable;

public class CleanCacheDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Optional; when it is null, confirm and ignore only close the dialog.
	 */
	CacheDetailListener listener;
	private JunkContent.CacheDetail cacheDetail;
	private JunkGroup junkItem;
	private Context context;
	private int position = 0;
	/**
	 * Upper bound on how many paths onCreate lists.
	 */
	int maxPathCount = 50;

	public CleanCacheDialog(Context context, JunkGroup junkItem,
			JunkContent.CacheDetail cacheDetail, int position) {
		super(context, R.style.ProcessCleanDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.junkItem = junkItem;
		this.cacheDetail = cacheDetail;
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
				listener.onCleanCacheDetail(junkItem, cacheDetail, position);
			}
			this.dismiss();
			break;
		case R.id.junk_ignore_text:
			if (listener != null) {
				listener.onCacheAddWhiteList(junkItem, cacheDetail, position);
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
		this.setContentView(R.layout.dialog_junk_cache_regex_detail);
		ImageView imgView = (ImageView) findViewById(R.id.junk_app_icon);
		// Falls back to the platform's default app icon when no icon is returned for the package.
		Drawable drawable = DisplayUtils.getPackageIcon(getContext(),
				junkItem.getContent().packageName);
		if (drawable != null) {
			imgView.setImageDrawable(drawable);
		} else {
			imgView.setImageResource(android.R.drawable.sym_def_app_icon);
		}

		((CustomTextView) findViewById(R.id.header_text)).setText(cacheDetail.name);

		((CustomTextView) findViewById(R.id.size_text)).setText(getContext()
				.getString(R.string.size_content,
						FileSizeFormatter.valueToDiskSize(cacheDetail.size)));

		CustomTextView pathText = (CustomTextView) findViewById(R.id.path_text);
		pathText.setVisibility(View.VISIBLE);
		// Only the first maxPathCount entries are read. With 120 paths, indexes 0 to 49 are
		// considered, and null entries among them are skipped, so fewer than 50 lines may appear.
		int size = cacheDetail.paths.size();
		if(size > maxPathCount){
			size = maxPathCount;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) {
			String cachePath = cacheDetail.paths.get(i);
			if(cachePath != null){
				sb.append(cachePath + "\n");
			}
		}
		pathText.setText(getContext().getString(R.string.apk_detail_path, sb));
		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
		findViewById(R.id.junk_ignore_text).setOnClickListener(this);
		// Any failure while loading the ignore icon is swallowed, so the dialog still opens
		// without it.
		try {
			((ImageView) findViewById(R.id.img_junk_ignore))
					.setBackgroundDrawable(FontIconDrawable.inflate(context,
							R.xml.font_icon58));
		} catch (Exception e) {
		}
	}

	public void setListener(CacheDetailListener listener) {
		this.listener = listener;
	}

	public interface CacheDetailListener {
		void onCleanCacheDetail(JunkGroup junkItem,
				JunkContent.CacheDetail cacheDetail, int position);

		void onCacheAddWhiteList(JunkGroup junkItem,
				JunkContent.CacheDetail cacheDetail, int position);
	}

}
