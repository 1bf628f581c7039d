package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sytenia.powerclean2020.view.PinnedHeaderListView;

/**
 * Lays sections out as list rows: each section is its header row followed by its items. Subclasses
 * give the counts, data and views by (section, position); position -1 stands for the header.
 */
public abstract class SectionedListAdapter extends BaseAdapter implements PinnedHeaderListView.SectionHolder {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    protected PinnedHeaderListView.OnSubViewClickListener subViewClickListener;
    private PinnedHeaderListView listView;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    @Override
    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /**
     * Returns {section, position in section}; the position is -1 for a header row.
     */
    private int[] locate(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return new int[]{i, position - start - 1};
            }
            start = end;
        }
        return new int[]{Math.max(sections - 1, 0), -1};
    }

    @Override
    public int getSectionForPosition(int position) {
        return locate(position)[0];
    }

    @Override
    public int getPositionInSectionForPosition(int position) {
        return locate(position)[1];
    }

    @Override
    public boolean isSectionHeader(int position) {
        return locate(position)[1] == -1;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return getItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        return getItemId(at[0], at[1]);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] == -1) {
            return getSectionHeaderView(at[0], convertView, parent);
        }
        return getItemView(at[0], at[1], convertView, parent);
    }

    public void setOnSubViewClickListener(PinnedHeaderListView.OnSubViewClickListener l) {
        subViewClickListener = l;
    }

    public PinnedHeaderListView getListView() {
        return listView;
    }

    public void setListView(PinnedHeaderListView listView) {
        this.listView = listView;
    }
}
