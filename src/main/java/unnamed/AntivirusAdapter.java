/*
 * Adapts a list of AppCheckList groups to a sectioned list with pinned headers, one section per
 * group, showing the group as header and its display items as rows. Header and rows each carry a
 * check box whose tap handler is bound in the view getters. A row tap recomputes the group's
 * three-way state, and a header tap pushes the group state down to every item. After either change
 * the adapter calls notifyDataSetChanged, then the optional CheckChangedListener, so a host can
 * refresh its totals through getSelectedCount or getSelectedModels.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

public class AntivirusAdapter extends SectionedListAdapter {

	private List<AppCheckList> items = null;
	private Context context = null;
	/**
	 * Optional; while null, check changes only redraw the list.
	 */
	private CheckChangedListener listener = null;

	public AntivirusAdapter(Context context, ArrayList<AppCheckList> items) {
		// Keeps the passed list itself, not a copy, so remove() edits the caller's list too.
		this.items = items;
		this.context = context;
	}

	public void setListener(CheckChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getSectionCount() {
		return items.size();
	}

	@Override
	public int getCountForSection(int section) {
		return items.get(section).getDisplayItems().size();
	}

	@Override
	public Object getItem(int section, int position) {
		// A position of -1 asks for the section's AppCheckList itself, which the header view and
		// both click handlers rely on.
		if (position == -1) {
			return items.get(section);
		} else {
			return items.get(section).getDisplayItems().get(position);
		}
	}

	@Override
	public long getItemId(int section, int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
							ViewGroup parent) {
		SelectableItem<AppInfo> item = (SelectableItem<AppInfo>) getItem(
				section, position);
		AppInfo info = item.getContent();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.antivirus_item, null);
		}

		ImageView logo = (ImageView) convertView.findViewById(R.id.item_icon);
		ImageView icon = (ImageView) convertView.findViewById(com.facebook.ads.R.id.icon);
		// The icon is loaded at 40 dp converted to pixels, with the platform default app icon as
		// the fallback.
		AppIconLoader.getInstance().loadAppIcon(info.getPkgName(), DisplayUtils.dpToPx(ApplicationEx.getInstance(), 40), android.R.drawable.sym_def_app_icon, logo);
		((TextView) convertView.findViewById(R.id.item_name)).setText(info.getAppName());
		TextView description = (TextView) convertView
				.findViewById(R.id.item_desc);
		description.setText(info.getVirus_name());

		TextView check = (TextView) convertView.findViewById(R.id.check);
		if (info.isChecked()) {
			check.setBackgroundResource(R.drawable.checked);
		} else {
			check.setBackgroundResource(R.drawable.unchecked);
		}

		View checkLayout = convertView.findViewById(R.id.check_layout);
		// The tag carries the row's AppInfo and section, so the click handler acts on whatever was
		// bound by the latest getItemView, even after the view is recycled for another row.
		checkLayout.setTag(new Object[]{info, section});
		checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object[] param = (Object[]) v.getTag();
				int section = (Integer) param[1];
				AppInfo info = (AppInfo) param[0];
				View check = v.findViewById(R.id.check);
				// Toggles the app's flag and redraws only this box straight away; the full refresh
				// comes after the group state is updated.
				info.setChecked(!info.isChecked());
				if (info.isChecked()) {
					check.setBackgroundResource(R.drawable.checked);
				} else {
					check.setBackgroundResource(R.drawable.unchecked);
				}
				// Recomputes the group state from all of the group's items, not only the displayed
				// ones: 2 when every item is checked, 0 when none is, 1 when mixed. For example, 2
				// of 3 checked gives 1. An empty group leaves both flags true, and the all branch
				// wins, giving 2.
				AppCheckList checklist = (AppCheckList) getItem(section, -1);
				boolean isAll = true;
				boolean isNone = true;
				for (SelectableItem<AppInfo> appInfo : checklist.items) {
					if (appInfo.getContent().isChecked()) {
						isNone = false;
					} else {
						isAll = false;
					}
				}
				if (isAll) {
					checklist.getContent().position = 2;
				} else if (isNone) {
					checklist.getContent().position = 0;
				} else {
					checklist.getContent().position = 1;
				}

				// The refresh redraws the header so it shows the new group state, and the host is
				// told afterwards.
				notifyDataSetChanged();
				if (listener != null) {
					listener.checkChanged();
				}

			}
		});
		return convertView;

	}

	/**
	 * Counts checked apps across every group's items, skipping null groups, items and contents; a
	 * null list gives 0.
	 */
	public int getSelectedCount() {
		int sum = 0;

		if (items != null) {
			for (AppCheckList checkList : items) {
				if (checkList != null) {
					for (SelectableItem<AppInfo> item : checkList.getItems()) {
						if (item != null) {
							AppInfo info = item.getContent();
							if (info != null && info.isChecked()) {
								++sum;
							}
						}
					}
				}
			}
		}

		return sum;

	}

	/**
	 * Collects the checked item wrappers in group order, then in item order.
	 */
	public List<SelectableItem<AppInfo>> getSelectedModels() {
		List<SelectableItem<AppInfo>> result = new ArrayList<>();
		for (AppCheckList checkList : items) {
			for (SelectableItem<AppInfo> item : checkList.getItems()) {
				if (item.getContent().isChecked()) {
					result.add(item);
				}
			}
		}
		return result;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
									 ViewGroup parent) {
		AppCheckList item = (AppCheckList) getItem(section, -1);
		ListItemState state = item.getContent();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.antivirus_section_item, null);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.group_name);
		textView.setText(state.label);
		ImageView open = (ImageView) convertView.findViewById(R.id.group_collaspe);
		if (state.checked) {
			open.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon56));
		} else {
			open.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
		}
		if (item.opened) {
			open.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon56));
		} else {
			open.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
		}
		TextView check = (TextView) convertView.findViewById(R.id.check);
		// Maps the group state to the box image: 0 unchecked, 2 checked, 1 the mixed image; any
		// other value leaves the image the recycled view already had.
		if (state.position == 0) {
			check.setBackgroundResource(R.drawable.unchecked);
		} else if (state.position == 2) {
			check.setBackgroundResource(R.drawable.checked);
		} else if (state.position == 1) {
			check.setBackgroundResource(R.drawable.other_check);
		}

		View checkLayout = convertView.findViewById(R.id.check_layout);
		// Tags the view with the group state and section so the handler below works on the group
		// bound most recently.
		checkLayout.setTag(new Object[]{state, section});
		checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object[] param = (Object[]) v.getTag();
				int section = (Integer) param[1];
				ListItemState state = (ListItemState) param[0];
				View check = v.findViewById(R.id.check);
				// A tap moves any state other than 2, mixed included, to 2, and moves 2 to 0, so a
				// header tap never lands on 1.
				if (state.position != 2) {
					state.position = 2;
				} else {
					state.position = 0;
				}

				if (state.position == 0) {
					check.setBackgroundResource(R.drawable.unchecked);
				} else if (state.position == 2) {
					check.setBackgroundResource(R.drawable.checked);
				} else {
					check.setBackgroundResource(R.drawable.other_check);
				}

				AppCheckList checklist = (AppCheckList) getItem(section, -1);
				// Mirrors the new state into the group's checkState.
				checklist.checkState = state.position;
				// Pushes the state down to every item in the group, hidden ones included.
				if (state.position == 2) {
					for (SelectableItem<AppInfo> appInfo : checklist.items) {
						appInfo.getContent().setChecked(true);
					}
				} else if (state.position == 0) {
					for (SelectableItem<AppInfo> appInfo : checklist.items) {
						appInfo.getContent().setChecked(false);
					}
				}
				notifyDataSetChanged();
				if (listener != null) {
					listener.checkChanged();
				}

			}

		});

		return convertView;
	}

	@Override
	public int getClickSubViewResId() {
		return R.id.check_layout;
	}

	@Override
	public PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
		return subViewClickListener;
	}

	/**
	 * Counts all items in every group, including any not in the display list.
	 */
	public int getTotalCount() {
		int total = 0;
		for (AppCheckList list : items) {
			total += list.items.size();
		}
		return total;
	}

	public void remove(SelectableItem<AppInfo> model) {
		for (AppCheckList list : items) {
			// Removes the model from the first group that holds it; a group left empty is dropped,
			// which also drops its section.
			if (list.remove(model)) {
				if (list.getItems().size() == 0) {
					items.remove(list);
				}
				// Leaving the loop right after items.remove avoids resuming iteration over a list
				// that was just modified, which would throw ConcurrentModificationException.
				break;
			}
		}
		// Refreshes even when no group held the model.
		this.notifyDataSetChanged();
	}

	public interface CheckChangedListener {
		public void checkChanged();
	}

}
