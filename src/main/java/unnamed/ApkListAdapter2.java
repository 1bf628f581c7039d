/*
 * Backs a ListView of app entries (AppInfo4), binding each row's icon, name, sort-dependent
 * description, size text and check box. Row and check-box clicks write straight into the AppInfo4
 * objects in the contents list, which getSelectedList and getTotalSize later read. getView reads
 * sortType, androidOAndNoPermission and htmlNames on every bind, so callers set them before the
 * list refreshes. The ListView given at construction must already have an OnItemClickListener,
 * because row clicks are forwarded to it.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkListAdapter2 extends BaseAdapter {

	private List<AppInfo4> contents;
	private ListView listView;
	private Context context;
	/**
	 * Selects the description line in getView: 1 hides it, 4 shows consumption, and any other
	 * value shows the last update date.
	 */
	private int sortType = 1;
	private boolean androidOAndNoPermission;
	private boolean htmlNames;

	public ApkListAdapter2(Context context, List<AppInfo4> contents,
			ListView listView) {
		this.context = context;
		this.contents = contents;
		this.listView = listView;
	}

	/**
	 * Rejects an item whose package name already appears, found by a linear scan, and returns
	 * false without touching the list. The adapter does not notify the ListView itself after an
	 * add.
	 */
	public boolean addItem(AppInfo4 item) {
		for (AppInfo4 temp : contents) {
			if (temp.getPkgName().equals(item.getPkgName())) {
				return false;
			}
		}
		contents.add(item);
		return true;
	}

	public List<AppInfo4> getContents() {
		return contents;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public AppInfo4 getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	public List<AppInfo4> getSelectedList() {
		List<AppInfo4> selectedList = new ArrayList<AppInfo4>();
		for (AppInfo4 mInfo : this.contents) {
			if (mInfo.isChecked())
				selectedList.add(mInfo);
		}
		return selectedList;
	}

	/**
	 * Sums the size of every item, checked or not; items whose size is still 0 add nothing.
	 */
	public long getTotalSize() {
		long total = 0;
		for (AppInfo4 mInfo : this.contents) {
			total += mInfo.getSize();
		}
		return total;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppInfo4 item = getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.apk_manager_item, null);
		}

		// The position is stored in the tag so that the click listener on a recycled view reads
		// the row it is currently bound to.
		convertView.setTag(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				ListView list_apps = listView;
				// Passes a null view and an id of 0, so the caller's listener can rely only on the
				// position.
				list_apps.getOnItemClickListener().onItemClick(list_apps, null,
						pos, 0);
			}
		});
		ImageView imgIcon = (ImageView) convertView
				.findViewById(R.id.package_icon);
		if (item == null) {
			imgIcon.setImageResource(android.R.drawable.sym_def_app_icon);
		} else {
			AppIconLoader.getInstance().loadAppIcon(item.getPkgName(),
					DisplayUtils.dpToPx(ApplicationEx.getInstance(), 40),
					android.R.drawable.sym_def_app_icon, imgIcon);
		}

		TextView txtName = (TextView) convertView.findViewById(R.id.apk_name);
		if (htmlNames) {
			txtName.setText(Html.fromHtml(item.label));
		} else {
			txtName.setText(item.getName());
		}

		TextView txtDesc = (TextView) convertView.findViewById(R.id.apk_desc);
		if (sortType == 1) {
			txtDesc.setVisibility(View.GONE);
		} else if (sortType == 4) {
			txtDesc.setVisibility(View.VISIBLE);
			long consumption = item.getAppConsumption();
			if (consumption > 0) {
				txtDesc.setText(context.getResources().getString(
						R.string.consumption_tips)
						+ " "
						+ FileSizeFormatter.valueToDiskSize(consumption));
			} else {
				txtDesc.setText(context.getResources().getString(
						R.string.consumption_tips)
						+ " "
						+ context.getResources().getString(
								R.string.no_consumption));
			}
		} else {
			String strInstallDate;
			strInstallDate = DateUtils.getDateStringFromLong(
					item.getLastUpdateTime(), context);
			txtDesc.setVisibility(View.VISIBLE);
			txtDesc.setText(strInstallDate);
		}

		TextView txtSize = (TextView) convertView.findViewById(R.id.apk_size);
		if (androidOAndNoPermission) {
			txtSize.setVisibility(View.GONE);
		} else {
			// A size of 0 is shown as the calculating text rather than as zero bytes.
			if (item.getSize() == 0) {
				txtSize.setVisibility(View.VISIBLE);
				txtSize.setText(R.string.calculating);
			} else {
				txtSize.setVisibility(View.VISIBLE);
				txtSize.setText(FileSizeFormatter.valueToDiskSize(item.getSize()));
			}
		}

		final CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.apk_check);
		// The tag is updated before setChecked. A listener left from an earlier bind reads this
		// tag, so it writes the current item's own state back to that item instead of changing
		// another row's item.
		checkBox.setTag(position);
		if (item.isChecked()) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int pos = (Integer) buttonView.getTag();
				getItem(pos).setChecked(isChecked);
			}
		});
		try {
			convertView.findViewById(R.id.layout_apk_check)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (checkBox.isChecked()) {
								checkBox.setChecked(false);
								item.setChecked(false);
							} else {
								checkBox.setChecked(true);
								item.setChecked(true);
							}
						}
					});
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Rebinds one visible row in place without a full refresh; rows outside the visible range are
	 * skipped. For example, with 10 as the first visible position, position 12 reuses the child
	 * view at index 2.
	 */
	public void notifyItemChanged(ListView listView, int pos) {
		int visibleFirstPosi = listView.getFirstVisiblePosition();
		int visibleLastPosi = listView.getLastVisiblePosition();

		if (pos >= visibleFirstPosi && pos <= visibleLastPosi) {
			View view = listView.getChildAt(pos - visibleFirstPosi);
			getView(pos, view, listView);
		}
	}

	/**
	 * Expects a string containing a colon and compares the segment after the first colon with each
	 * package name, so "package:com.x.y" matches com.x.y. Every match is removed, and the last one
	 * removed is returned, or null if there is none.
	 */
	public AppInfo4 removeItemByPkgName(String str) {
		String[] spilt = str.split(":");
		AppInfo4 item = null;
		Iterator<AppInfo4> it = contents.iterator();
		while (it.hasNext()) {
			AppInfo4 temp = it.next();
			if (temp.getPkgName().equals(spilt[1])) {
				it.remove();
				item = temp;
			}
		}
		return item;
	}

	public void setAndroidOAndNoPermission(boolean androidOAndNoPermission) {
		this.androidOAndNoPermission = androidOAndNoPermission;
	}

	/**
	 * Replaces the backing list by reference; the adapter does not notify the ListView itself.
	 */
	public void setContents(List<AppInfo4> contents, boolean htmlNames) {
		this.contents = contents;
		this.htmlNames = htmlNames;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}
}
