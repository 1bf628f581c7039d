/*
 * Lists date-grouped files in a pinned-header list and keeps each group's header checkbox at 0
 * (none), 1 (some) or 2 (all checked) to match its files. Unlike a scan-starting screen,
 * onActivityCreated only binds an empty items list to the adapter. Data arrives solely through
 * scanFinish, which also installs the click and check listeners. Header toggles push a state down
 * to the files, while file checks flow back up through updateCheckedStates. refreshData(0) deletes
 * checked files and any groups emptied by that.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WhatsAppRecycleFragment extends ScanResultFragment {

    /**
     * This list is shared by reference with the adapter created in onActivityCreated, and it is
     * null before that call.
     */
    private List<DateGroup> items;
    private PinnedHeaderListView listView;
    private View emptyView;
    private FileGroupAdapter adapter;
    private View rootView;

    /**
     * Toggles the whole group: a partial (1) or empty (0) selection becomes all checked (2), and
     * all checked becomes none. For example, 2 of 5 checked becomes 5 of 5.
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
            // Only 0 or 2 remain possible here, so the drawable and the flag for the files always
            // match the new state.
            boolean ischecked = false;
            if (g.getChecked() == 2) {
                checkAll.setBackgroundResource(R.drawable.checked);
                ischecked = true;
            } else if (g.getChecked() == 0) {
                checkAll.setBackgroundResource(R.drawable.unchecked);
                ischecked = false;
            }

            // The visible copy is updated alongside the full list only when their sizes are equal
            // and non-zero. This keeps the two index-aligned; otherwise only the full list
            // changes.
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
     * The adapter calls this after a single file's checkbox changes, and every header is then
     * recomputed.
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
            // Opening a section both syncs checks from its copy and refreshes through
            // updateCheckedStates. Closing just redraws.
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

    private void updateCheckedStates() {
        // files group checkbox checked state.
        if (items != null) {
            // When a group has an open copy, the copy's checks are written onto the full list by
            // position, and positions past the full list's end are skipped via the caught
            // exception. Without a copy, the full list is only read. For example, files [checked,
            // checked] give 2, [unchecked] gives 0, and a mix gives 1. An empty group also gives
            // 2.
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
            // A single refresh after the loop redraws all headers and rows together.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands out the live list itself, so callers see and can change what the adapter shows.
     */
    public List<DateGroup> getList() {
        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires onCreateView to have set rootView, which the fragment lifecycle guarantees.
        listView = (PinnedHeaderListView) rootView.findViewById(R.id.file_list_pinned);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        // The list starts empty and this fragment never starts a scan, so scanFinish must be
        // called to show anything.
        items = new ArrayList<>();
        adapter = new FileGroupAdapter(items, getActivity(), listView);
        listView.setAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_whatsapp_recycle, container, false);
        return rootView;
    }

    @Override
    public void refreshData(int refreshType) {
        // Only type 0 is handled. Checked files are removed with iterator removal, and groups left
        // with no files are removed too.
        if (refreshType == 0) {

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

            // If no groups remain, the empty view is shown. Otherwise each open group's copy is
            // refilled from the surviving files, keeping positions aligned for the check sync that
            // follows.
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
     * New results are appended to the existing items. Listeners are attached here rather than at
     * creation, so clicks are ignored until results are delivered.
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
