/*
 * Shows scan results as date-grouped files in a pinned-header list and keeps each group's
 * three-state header checkbox in step with its files' checks. onCreateView inflates the layout.
 * onActivityCreated then binds an empty items list to the adapter and asks the host activity to
 * start the scan. scanFinish appends the results and installs the click and check listeners. The
 * header toggle, section clicks and the adapter's check callback all end in updateCheckedStates or
 * an adapter refresh. refreshData(1) deletes checked files and empty groups.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.FileRecycleNewActivity;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileRecycleFragment extends ScanResultFragment {

    /**
     * The same list instance is handed to the adapter, so changes here appear after
     * notifyDataSetChanged. It stays null until onActivityCreated runs.
     */
    private List<DateGroup> items;
    private PinnedHeaderListView listView;
    private View emptyView;
    private FileGroupAdapter adapter;
    private View rootView;

    /**
     * Header checkbox click: state 0 or 1 becomes 2, and 2 becomes 0. For example, a group of 3
     * files with 1 checked goes to all 3 checked. The new state is then pushed down to the group's
     * files.
     */
    PinnedHeaderListView.OnSubViewClickListener subViewClickListener = new PinnedHeaderListView.OnSubViewClickListener() {
        @Override
        public void onSubViewClicked(View v, PinnedHeaderListView.SectionHolder holder,
                                     int position) {

            DateGroup g = (DateGroup) adapter.getItem(position, -1);
            List<FileItem> files = g.getList();
            List<FileItem> fileContent = g.getFileContent();
            View checkAll = v.findViewById(R.id.check_all);

            if (g.getChecked() != 2) {
                g.setChecked(2);
            } else {
                g.setChecked(0);
            }

            // After the toggle only 2 or 0 can occur, so ischecked is true exactly when the group
            // became fully checked.
            boolean ischecked = false;
            if (g.getChecked() == 2) {
                checkAll.setBackgroundResource(R.drawable.checked);
                ischecked = true;
            } else if (g.getChecked() == 0) {
                checkAll.setBackgroundResource(R.drawable.unchecked);
                ischecked = false;
            }

            // Both lists are set index by index only when the open copy matches the full list in
            // size. Otherwise only the full list is set, which covers a closed group whose copy is
            // empty.
            if (fileContent.size() > 0 && fileContent.size() == files.size()) {
                for (int i = 0; i < files.size(); i++) {
                    files.get(i).setChecked(ischecked);
                    fileContent.get(i).setChecked(ischecked);
                }
            } else {

                for (FileItem f : files) {
                    f.setChecked(ischecked);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Called when the adapter reports a file's check change, so every group header is recomputed.
     */
    FileGroupAdapter.CheckChangedListener checkChangeListener = new FileGroupAdapter.CheckChangedListener() {

        @Override
        public void checkChanged() {
            updateCheckedStates();
        }
    };

    PinnedHeaderListView.ItemClickListener sectionClickListener = new PinnedHeaderListView.ItemClickListener() {

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            // A section click flips both the expanded and open flags. Opening runs
            // updateCheckedStates, which syncs checks and refreshes the adapter; closing only
            // needs a refresh.
            DateGroup groupItem = (DateGroup) adapter.getItem(position, -1);
            groupItem.setExpanded(!groupItem.isExpanded());
            groupItem.setOpen(!groupItem.isOpen());
            if (groupItem.isOpen()) {
                groupItem.open();
                updateCheckedStates();
            } else {
                groupItem.close();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int section, int position, long id) {

        }
    };

    /**
     * 更新选中状态
     */
    private void updateCheckedStates() {
        // Group state is 2 when every counted file is checked, 0 when none is, and 1 otherwise. An
        // empty group leaves both flags true and so gets 2. When the open copy has entries, its
        // checks are copied onto the full list by index. An index the full list lacks is skipped
        // through the caught exception. For example, a copy of [checked, unchecked] gives state 1.
        if (items != null) {
            for (DateGroup g : items) {
                List<FileItem> fileContent = g.getFileContent();
                List<FileItem> files = g.getList();

                boolean parentSelectedAll = true;
                boolean parentSelectedNone = true;

                if (fileContent != null && fileContent.size() > 0) {
                    for (int i = 0; i < fileContent.size(); i++) {
                        try {
                            FileItem f = fileContent.get(i);
                            if (!f.isChecked()) {

                                parentSelectedAll = false;
                                files.get(i).setChecked(false);
                            } else {
                                parentSelectedNone = false;
                                files.get(i).setChecked(true);
                            }
                        } catch (IndexOutOfBoundsException e) {
                        }
                    }
                } else {
                    // With no open copy, the full list alone decides the state and nothing is
                    // written back.
                    for (FileItem f : files) {
                        if (!f.isChecked()) {
                            parentSelectedAll = false;
                        } else {
                            parentSelectedNone = false;
                        }
                    }
                }
                if (parentSelectedAll) {
                    g.setChecked(2);
                } else if (parentSelectedNone) {
                    g.setChecked(0);
                } else {
                    g.setChecked(1);
                }
            }
            // Runs once after all groups are done, so a single refresh covers every header and
            // row.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see and can change what the adapter
     * shows.
     */
    public List<DateGroup> getList() {
        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView was set in onCreateView, which the fragment lifecycle runs before this method.
        listView = (PinnedHeaderListView) rootView.findViewById(R.id.file_list_pinned);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        // The adapter is created before the scan starts, so scanFinish always has a list and
        // adapter to fill.
        items = new ArrayList<>();
        adapter = new FileGroupAdapter(items, getActivity(), listView);
        listView.setAdapter(adapter);
        ((FileRecycleNewActivity) getActivity()).startScan();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_whatsapp_recycle, container, false);
        return rootView;
    }

    @Override
    public void refreshData(int refreshType) {
        // Only type 1 does anything. It removes every checked file and then drops any group left
        // empty. Removing through the iterators keeps the loops valid while the lists shrink.
        if (refreshType == 1) {

            Iterator<DateGroup> iterator1 = items.iterator();
            while (iterator1.hasNext()) {
                DateGroup group = iterator1.next();
                for (Iterator<FileItem> it2 = group.getList().iterator(); it2
                        .hasNext(); ) {
                    FileItem item = it2.next();
                    if (item.isChecked()) {
                        it2.remove();
                    }
                }
                if (group.getList().size() == 0) {
                    iterator1.remove();
                }
            }

            // If nothing remains, the empty view is shown. Otherwise each open group's copy is
            // rebuilt from its remaining files, so the index-based syncing in updateCheckedStates
            // lines up again.
            if (items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                for (DateGroup g : items) {
                    if (g.isOpen()) {
                        List<FileItem> fileContent = g.getFileContent();
                        fileContent.clear();
                        fileContent.addAll(g.getList());
                    }
                }
            }
            updateCheckedStates();
        }
    }

    /**
     * Results are appended to whatever items already holds. The listeners are installed only here,
     * so header and section clicks do nothing before the first result arrives.
     */
    public void scanFinish(List<DateGroup> resultList) {
        items.addAll(resultList);
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter.setOnSubViewClickListener(subViewClickListener);
        adapter.setListener(checkChangeListener);
        listView.setOnItemClickListener(sectionClickListener);
        adapter.notifyDataSetChanged();
    }
}
