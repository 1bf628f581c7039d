/*
 * Flattens a three-level tree of sections, items and subitems into the single row index that a
 * ListView uses. getCount walks the subclass's counts and fills itemTypes and positionMap, and
 * every later lookup (getView, getItem, getItemId, isSectionHeader) reads those maps. getCount
 * must therefore run after each data change before rows are requested. notifyDataSetChanged and
 * notifyDataSetInvalidated clear both maps first, so stale positions do not survive.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sytenia.powerclean2020.model.adapter.SubPinnedHeaderListView;

public abstract class PinnedSectionAdapter extends BaseAdapter implements
		SubPinnedHeaderListView.SectionAdapter {

	protected static int TYPE_HEADER = 0;
	protected static int TYPE_ITEM = 1;
	protected static int TYPE_SUBITEM = 2;
	/**
	 * Both maps are keyed by flat row position. itemTypes holds the row kind, and positionMap
	 * holds an array of section, item and subitem indices, with -1 for any level the row does not
	 * have.
	 */
	protected SparseIntArray itemTypes = null;
	protected SparseArray<int[]> positionMap = null;
	protected SubPinnedHeaderListView listView;

	public PinnedSectionAdapter() {
		itemTypes = new SparseIntArray();
		positionMap = new SparseArray<int[]>();
	}

	/**
	 * Worked case: two sections, the first with one item that has two subitems and the second
	 * empty. They give row 0 header {0,-1,-1}, row 1 item {0,0,-1}, rows 2 and 3 subitems {0,0,0}
	 * and {0,0,1}, and row 4 header {1,-1,-1}, for a count of 5.
	 */
	@Override
	public final int getCount() {
		int itemCount = 0;
		int sections = getSectionCount();

		for (int i = 0; i < sections; i++) {
			itemTypes.put(itemCount, TYPE_HEADER);

			int[] headerPosition = new int[3];
			headerPosition[0] = i;
			headerPosition[1] = -1;
			headerPosition[2] = -1;

			positionMap.put(itemCount, headerPosition);

			itemCount++;
			int itemCountForSection = getCountForSection(i);

			for (int j = 0; j < itemCountForSection; j++) {

				itemTypes.put(itemCount, TYPE_ITEM);
				int[] sectionPosition = new int[3];
				sectionPosition[0] = i;
				sectionPosition[1] = j;
				sectionPosition[2] = -1;

				positionMap.put(itemCount, sectionPosition);

				itemCount++;

				int subItemCountForSection = getSubItemCountForSectionAndItem(i,
						j);

				for (int k = 0; k < subItemCountForSection; k++) {
					itemTypes.put(itemCount, TYPE_SUBITEM);
					int[] subSectionPosition = new int[3];
					subSectionPosition[0] = i;
					subSectionPosition[1] = j;
					subSectionPosition[2] = k;
					positionMap.put(itemCount, subSectionPosition);

					itemCount++;
				}
			}
		}

		return itemCount;
	}

	public abstract int getCountForSection(int section);

	@Override
	public final Object getItem(int position) {
		// For a header row the item and subitem indices passed on are -1; for an item row only the
		// subitem index is -1.
		return (getItem(getSectionForPosition(position),
				getPositionInSectionForPosition(position),
				getSubitemPositionInSectionAndItemForPosition(position)));
	}

	public abstract Object getItem(int section, int itemPosition,
			int subitemPosition);

	@Override
	public final long getItemId(int position) {
		return (getItemId(getSectionForPosition(position),
				getPositionInSectionForPosition(position),
				getSubitemPositionInSectionAndItemForPosition(position)));
	}

	public abstract long getItemId(int section, int itemPosition,
			int subitemPosition);

	public abstract View getItemView(int section, int itemPosition,
			View convertView, ViewGroup parent);

	public SubPinnedHeaderListView getListView() {
		return listView;
	}

	public int getPositionInSectionForPosition(int position) {
		int positionInSection = -1;
		int[] mappings = positionMap.get(position);
		// An unmapped position gives -1.
		if (mappings != null)
			positionInSection = mappings[1];

		return positionInSection;
	}

	public abstract int getSectionCount();

	@Override
	public final int getSectionForPosition(int position) {
		// An unmapped position gives section 0, not -1, unlike the item and subitem lookups.
		int section = 0;
		int[] mappings = positionMap.get(position);
		if (mappings != null)
			section = mappings[0];

		return section;
	}

	@Override
	public abstract View getSectionHeaderView(int section, View convertView,
			ViewGroup parent);

	@Override
	public int getSectionHeaderViewType(int section) {
		return 0;
	}

	public abstract int getSubItemCountForSectionAndItem(int section,
			int itemPosition);

	public int getSubitemPositionInSectionAndItemForPosition(int position) {
		int subPosition = -1;
		int[] mappings = positionMap.get(position);
		if (mappings != null)
			subPosition = mappings[2];
		return subPosition;
	}

	public abstract View getSubitemView(int section, int itemPosition,
			int subitemPosition, View convertView, ViewGroup parent);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// SparseIntArray returns 0 for a missing key, which equals TYPE_HEADER, so a position not
		// yet mapped is drawn as a section 0 header.
		int itemType = itemTypes.get(position);
		if (itemType == TYPE_HEADER) {
			return (getSectionHeaderView(getSectionForPosition(position),
					convertView, parent));
		} else if (itemType == TYPE_ITEM) {
			return (getItemView(getSectionForPosition(position),
					getPositionInSectionForPosition(position), convertView,
					parent));
		} else {
			return (getSubitemView(getSectionForPosition(position),
					getPositionInSectionForPosition(position),
					getSubitemPositionInSectionAndItemForPosition(position),
					convertView, parent));
		}
	}

	@Override
	public boolean isSectionHeader(int position) {
		return (itemTypes.get(position) == TYPE_HEADER);
	}

	@Override
	public void notifyDataSetChanged() {
		// Both maps are emptied before the parent notifies, so the list's next getCount rebuilds
		// them from the current data.
		itemTypes.clear();
		positionMap.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		itemTypes.clear();
		positionMap.clear();
		super.notifyDataSetInvalidated();
	}

	public void setListView(SubPinnedHeaderListView l) {
		listView = l;
	}

	SubPinnedHeaderListView.SubViewClickListener subViewClickListener = null;

	public void setOnSubViewClickListener(
			SubPinnedHeaderListView.SubViewClickListener l) {
		subViewClickListener = l;
	}
}
