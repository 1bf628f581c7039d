/*
 * Shows the downloads of one category as a pinned-header list, grouped by age into today,
 * yesterday, within a week, within thirty days and older. newInstance passes in the shared item
 * list and an index. onCreateView sorts the items into sections through initGroups, binds them to
 * a DownloadSectionAdapter, and switches between the list and an empty view in refreshView.
 * Clicking an item opens the file in another app according to its kind, clicking a section expands
 * or collapses it, and a header check box selects or clears a whole section. Selection changes go
 * to the activity's CheckChangedListener, and the activity calls checkChanged and removeItem to
 * keep section state in step.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.DownloadManagerActivity;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListFragment extends BaseFragment {
    private PinnedHeaderListView listView;
    private List<DownloadSection> groups;
    private DownloadSectionAdapter adapter;
    private View emptyView;
    private ApplicationEx app;
    /**
     * The shared list of all downloads, passed in by newInstance. initGroups iterates it, so it
     * must be set whenever index is 0 to 4.
     */
    List<SelectableItem<AppDetail>> items = null;
    DownloadSection recentGroup = null;
    DownloadSection yesterdayGroup = null;
    DownloadSection weekGroup = null;
    DownloadSection weekAgoGroup = null;
    DownloadSection monthGroup = null;
    private boolean visible = true;
    private String name = "";

    /**
     * Chooses which items initGroups keeps: 0 keeps every item, and 1 to 4 keep items whose rank
     * equals index minus 1. Left at -1, no case matches and every section stays empty.
     */
    protected int index = -1;


    private DownloadManagerActivity.CheckChangedListener listener = null;

    /**
     * index goes both into the arguments bundle and straight onto the field, while name and items
     * are set only on the fields.
     */
    public static DownloadListFragment newInstance(int index, String name, List<SelectableItem<AppDetail>> items) {
        DownloadListFragment f = new DownloadListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        f.name = name;
        f.index = index;
        f.items = items;
        return f;
    }

    /**
     * Builds five sections in a fixed order. Each gets a header AppStat preset to selected, status
     * 0 and size 0, with count set to its position from 0 to 4.
     */
    private void initGroups() {
        groups = new ArrayList<DownloadSection>();
        recentGroup = new DownloadSection();
        recentGroup.status = 0;

        AppStat stat1 = new AppStat();
        stat1.selected = true;
        stat1.status = 0;
        stat1.label = getString(R.string.today);
        stat1.count = 0;
        stat1.size = 0l;
        recentGroup.setContent(stat1);
        yesterdayGroup = new DownloadSection();
        yesterdayGroup.status = 0;
        AppStat stat2 = new AppStat();
        stat2.selected = true;
        stat2.status = 0;
        stat2.label = getString(R.string.yesterday);
        stat2.count = 1;
        stat2.size = 0l;
        yesterdayGroup.setContent(stat2);

        weekGroup = new DownloadSection();
        weekGroup.status = 0;
        AppStat stat3 = new AppStat();
        stat3.selected = true;
        stat3.status = 0;
        stat3.label = getString(R.string.within_week);
        stat3.count = 2;
        stat3.size = 0l;
        weekGroup.setContent(stat3);

        weekAgoGroup = new DownloadSection();
        weekAgoGroup.status = 0;
        AppStat stat4 = new AppStat();
        stat4.selected = true;
        stat4.status = 0;
        stat4.label = getString(R.string.week_ago);
        stat4.count = 3;
        stat4.size = 0l;
        weekAgoGroup.setContent(stat4);

        monthGroup = new DownloadSection();
        monthGroup.status = 0;
        AppStat stat5 = new AppStat();
        stat5.selected = true;
        stat5.status = 0;
        stat5.label = getString(R.string.month_ago);
        stat5.count = 4;
        stat5.size = 0l;
        monthGroup.setContent(stat5);

        // one week = 604800000 ms, thirty days = 2592000000 ms
        switch (getIndex()) {
            case 0:

                // Each item goes into the first bucket that matches, with dataSize used as a
                // millisecond timestamp, and its cacheSize is added to that section's size.
                // Example: for dataSize 864000000 ms (ten days) in the past, with neither date
                // check true, the difference is not under 604800000 but is under 2592000000, so it
                // lands in weekAgoGroup. A future timestamp gives a negative difference and lands
                // in weekGroup.
                for (SelectableItem<AppDetail> item1 : items) {

                    AppDetail detail1 = item1.getContent();
                    if (DateUtils.isToday(detail1.dataSize)) {
                        recentGroup.add(item1);
                        recentGroup.getContent().size += detail1.cacheSize;
                    } else if (DateUtils.isYesterday(detail1.dataSize)) {
                        yesterdayGroup.add(item1);
                        yesterdayGroup.getContent().size += detail1.cacheSize;
                    } else if (System.currentTimeMillis()
                            - detail1.dataSize < 604800000L) {
                        weekGroup.add(item1);
                        weekGroup.getContent().size += detail1.cacheSize;
                    } else if (System.currentTimeMillis()
                            - detail1.dataSize < 2592000000L) {
                        weekAgoGroup.add(item1);
                        weekAgoGroup.getContent().size += detail1.cacheSize;
                    } else {
                        monthGroup.add(item1);
                        monthGroup.getContent().size += detail1.cacheSize;
                    }


                }
                break;
            case 1:
                for (SelectableItem<AppDetail> item2 : items) {

                    AppDetail detail2 = item2.getContent();
                    // Cases 1 to 4 repeat the same bucketing but skip any item whose rank differs
                    // from index minus 1; this case keeps rank 0.
                    if (detail2.rank != 0) {
                        continue;
                    }
                    if (DateUtils.isToday(detail2.dataSize)) {
                        recentGroup.add(item2);
                        recentGroup.getContent().size += detail2.cacheSize;
                    } else if (DateUtils.isYesterday(detail2.dataSize)) {
                        yesterdayGroup.add(item2);
                        yesterdayGroup.getContent().size += detail2.cacheSize;
                    } else if (System.currentTimeMillis()
                            - detail2.dataSize < 604800000L) {
                        weekGroup.add(item2);
                        weekGroup.getContent().size += detail2.cacheSize;
                    } else if (System.currentTimeMillis()
                            - detail2.dataSize < 2592000000L) {
                        weekAgoGroup.add(item2);
                        weekAgoGroup.getContent().size += detail2.cacheSize;
                    } else {
                        monthGroup.add(item2);
                        monthGroup.getContent().size += detail2.cacheSize;
                    }


                }
                break;
            case 2:
                for (SelectableItem<AppDetail> item3 : items) {

                    AppDetail detail3 = item3.getContent();

                    if (detail3.rank != 1) {
                        continue;
                    }
                    if (DateUtils.isToday(detail3.dataSize)) {
                        recentGroup.add(item3);
                        recentGroup.getContent().size += detail3.cacheSize;
                    } else if (DateUtils.isYesterday(detail3.dataSize)) {
                        yesterdayGroup.add(item3);
                        yesterdayGroup.getContent().size += detail3.cacheSize;
                    } else if (System.currentTimeMillis()
                            - detail3.dataSize < 604800000L) {
                        weekGroup.add(item3);
                        weekGroup.getContent().size += detail3.cacheSize;
                    } else if (System.currentTimeMillis()
                            - detail3.dataSize < 2592000000L) {
                        weekAgoGroup.add(item3);
                        weekAgoGroup.getContent().size += detail3.cacheSize;
                    } else {
                        monthGroup.add(item3);
                        monthGroup.getContent().size += detail3.cacheSize;
                    }

                }
                break;
            case 3:
                for (SelectableItem<AppDetail> item4 : items) {

                    AppDetail detail4 = item4.getContent();
                    if (detail4.rank != 2) {
                        continue;
                    }

                    if (DateUtils.isToday(detail4.dataSize)) {
                        recentGroup.add(item4);
                        recentGroup.getContent().size += detail4.cacheSize;
                    } else if (DateUtils.isYesterday(detail4.dataSize)) {
                        yesterdayGroup.add(item4);
                        yesterdayGroup.getContent().size += detail4.cacheSize;
                    } else if (System.currentTimeMillis()
                            - detail4.dataSize < 604800000L) {
                        weekGroup.add(item4);
                        weekGroup.getContent().size += detail4.cacheSize;
                    } else if (System.currentTimeMillis()
                            - detail4.dataSize < 2592000000L) {
                        weekAgoGroup.add(item4);
                        weekAgoGroup.getContent().size += detail4.cacheSize;
                    } else {
                        monthGroup.add(item4);
                        monthGroup.getContent().size += detail4.cacheSize;
                    }

                }
                break;
            case 4:
                for (SelectableItem<AppDetail> item4 : items) {

                    AppDetail detail4 = item4.getContent();
                    if (detail4.rank != 3) {
                        continue;
                    }

                    if (DateUtils.isToday(detail4.dataSize)) {
                        recentGroup.add(item4);
                        recentGroup.getContent().size += detail4.cacheSize;
                    } else if (DateUtils.isYesterday(detail4.dataSize)) {
                        yesterdayGroup.add(item4);
                        yesterdayGroup.getContent().size += detail4.cacheSize;
                    } else if (System.currentTimeMillis()
                            - detail4.dataSize < 604800000L) {
                        weekGroup.add(item4);
                        weekGroup.getContent().size += detail4.cacheSize;
                    } else if (System.currentTimeMillis()
                            - detail4.dataSize < 2592000000L) {
                        weekAgoGroup.add(item4);
                        weekAgoGroup.getContent().size += detail4.cacheSize;
                    } else {
                        monthGroup.add(item4);
                        monthGroup.getContent().size += detail4.cacheSize;
                    }

                }
                break;
        }


        // Only non-empty sections are added to groups, in fixed order from today to older, so the
        // adapter never sees an empty section.
        if (recentGroup.items.size() > 0) {
            this.groups.add(recentGroup);
        }
        if (yesterdayGroup.items.size() > 0) {
            this.groups.add(yesterdayGroup);
        }
        if (weekGroup.items.size() > 0) {
            this.groups.add(weekGroup);
        }
        if (weekAgoGroup.items.size() > 0) {
            this.groups.add(weekAgoGroup);
        }
        if (monthGroup.items.size() > 0) {
            this.groups.add(monthGroup);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_download_manager,
                container, false);
        emptyView = fragmentView.findViewById(R.id.empty_view);
        app = (ApplicationEx) getActivity().getApplication();
        // initGroups must run before the adapter is built, because the adapter is given the groups
        // list that initGroups fills.
        initGroups();
        adapter = new DownloadSectionAdapter(getActivity(), groups);
        adapter.setListener(checkListener);
        adapter.setOnSubViewClickListener(subViewClickListener);
        listView = (PinnedHeaderListView) fragmentView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        adapter.setListView(listView);
        // Sets the visibility of the list and the empty view now that both views exist.
        refreshView();
        return fragmentView;
    }

    @Override
    public void addTouchViews() {

    }

    @Override
    public void removeTouchViews() {

    }

    public DownloadSectionAdapter getAdapter() {
        return adapter;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    /**
     * Notifies the adapter first. It then shows the empty view with the not-found text when there
     * is no adapter or the adapter reports isNull, and otherwise shows the list. Each view is
     * null-checked, because this can run before onCreateView has found them.
     */
    public void refreshView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (adapter.isNull()) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
                    emptyText.setText(getResources().getString(R.string.downloads_not_found));
                }
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
                emptyText.setText(getResources().getString(R.string.downloads_not_found));
            }
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recomputes each section header's three-way state from its items, after selections change
     * outside the header check box. Example: items selected, unselected and selected give status
     * 1. A section with no items leaves both flags true and becomes 2. Only the header AppStat
     * status changes, not the section's own status field.
     */
    public void checkChanged() {
        if (groups != null) {
            for (DownloadSection group : groups) {
                if (group.items != null) {
                    boolean allSelected = true;
                    boolean allUnselected = true;
                    for (SelectableItem<AppDetail> item : group.items) {
                        if (!item.getContent().selected) {
                            allSelected = false;
                        } else {
                            allUnselected = false;
                        }
                    }
                    // 2 = all checked, 0 = none checked, 1 = partly checked
                    if (allSelected) {
                        group.getContent().status = 2;
                    } else if (allUnselected) {
                        group.getContent().status = 0;
                    } else {
                        group.getContent().status = 1;
                    }
                }
            }
            refreshView();
        }
    }

    /**
     * Passes adapter check changes on to the activity listener, if one is set.
     */
    DownloadSectionAdapter.CheckChangedListener checkListener = new DownloadSectionAdapter.CheckChangedListener() {

        @Override
        public void checkChanged() {
            if (listener != null) {
                listener.checkChanged();
            }
        }

    };

    ApkDownloadDialog.ApkInstallListener installListener = new ApkDownloadDialog.ApkInstallListener() {

        @Override
        public void installApk(String path) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the file with the package-archive MIME type, which the system installer
            // handles, through a Uri that it may read.
            intent.setDataAndType(ShareUtil.uriForOtherApp(getActivity(), new File(path)),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    };


    /**
     * Opens the clicked file according to detail.score: 1 shows the install dialog, 0 is an image,
     * 2 a document, 3 audio and 4 video. Any other score does nothing.
     */
    PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section,
                                int position, long id) {

            SelectableItem<AppDetail> item = (SelectableItem<AppDetail>) adapter
                    .getItem(section, position);
            AppDetail detail = item.getContent();

            // The dialog is given installListener, so an install started from it goes through
            // installApk.
            if (detail.score == 1) {
                ApkDownloadDialog dialog = new ApkDownloadDialog(getActivity(), section,
                        item);
                dialog.setListener(installListener);
                if (!getActivity().isFinishing())
                    dialog.show();
            } else if (detail.score == 3) {//音乐文件
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri uri = Uri.fromFile(new File(detail.path));
                intent.setDataAndType(uri, "audio/*");
                // startActivity throws when no app handles the type, and the catch turns that into
                // a toast instead of a crash; the other branches do the same.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_app_to_open));
                }
            } else if (detail.score == 4) {//视频文件
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri uri = Uri.fromFile(new File(detail.path));
                intent.setDataAndType(uri, "video/*");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_app_to_open));
                }
            }else if (detail.score == 0) {// 图片

                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(detail.path);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_app_to_open));
                }
            } else if (detail.score == 2) {// document

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri uri = Uri.fromFile(new File(detail.path));
                // The MIME type comes from the lowercased extension, so REPORT.PDF maps to
                // application/pdf. A .docx path does not match .doc, because endsWith checks the
                // whole suffix. Any extension not listed falls back to text/plain.
                if (detail.path.toLowerCase().endsWith(".doc")) {
                    intent.setDataAndType(uri, "application/msword");
                } else if (detail.path.toLowerCase().endsWith(".docx")) {
                    intent.setDataAndType(
                            uri,
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else if (detail.path.toLowerCase().endsWith(".xls")) {
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                } else if (detail.path.toLowerCase().endsWith(".xlsx")) {
                    intent.setDataAndType(
                            uri,
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                } else if (detail.path.toLowerCase().endsWith(".ppt")) {
                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                } else if (detail.path.toLowerCase().endsWith(".chm")) {
                    intent.setDataAndType(uri, "application/x-chm");
                } else if (detail.path.toLowerCase().endsWith(".pdf")) {
                    intent.setDataAndType(uri, "application/pdf");
                } else if (detail.path.toLowerCase().endsWith(".rtf")) {
                    intent.setDataAndType(uri, "application/rtf");
                } else if (detail.path.toLowerCase().endsWith(".pptx")) {
                    intent.setDataAndType(
                            uri,
                            "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                } else if (detail.path.toLowerCase().endsWith(".epub")) {
                    intent.setDataAndType(uri, "application/epub+zip");
                } else {
                    intent.setDataAndType(uri, "text/plain");
                }

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_app_to_open));
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            // A child position of -1 asks the adapter for the section header itself rather than a
            // child row.
            DownloadSection item = (DownloadSection) adapter.getItem(position, -1);
            // selected and expanded are flipped together, then the section opens or closes its
            // rows before the list is redrawn.
            item.getContent().selected = !item.getContent().selected;
            item.expanded = !item.expanded;
            if (item.expanded) {
                item.open();
            } else {
                item.close();
            }
            adapter.notifyDataSetChanged();
        }

    };

    PinnedHeaderListView.OnSubViewClickListener subViewClickListener = new PinnedHeaderListView.OnSubViewClickListener() {

        @Override
        public void onSubViewClicked(View subView, PinnedHeaderListView.SectionHolder holder,
                                     int section) {
            DownloadSection head = (DownloadSection) adapter.getItem(
                    section, -1);
            AppStat stat = head.getContent();
            View view = subView.findViewById(R.id.check);
            // Any status other than 2, including the partial state 1, becomes 2, and only 2 goes
            // back to 0. Example: clicking a half-checked header once selects every item.
            if (stat.status != 2) {
                stat.status = 2;
            } else {
                stat.status = 0;
            }
            // Copies the header state onto the section so the two stay equal.
            head.status = stat.status;
            if (stat.status == 0) {
                view.setBackgroundResource(R.drawable.unchecked);
            } else if (stat.status == 2) {
                view.setBackgroundResource(R.drawable.checked);
            } else {
                view.setBackgroundResource(R.drawable.other_check);
            }
            // Pushes the new header state down to every item in the section.
            if (stat.status == 2) {
                for (SelectableItem<AppDetail> detail : head.items) {
                    detail.getContent().selected = true;
                }
            } else if (stat.status == 0) {
                for (SelectableItem<AppDetail> detail : head.items) {
                    detail.getContent().selected = false;
                }
            }
            adapter.notifyDataSetChanged();
            // The activity is told after the list is redrawn, so it can react to the new
            // selection.
            if (listener != null) {
                listener.checkChanged();
            }
        }

    };

    /**
     * Removes the item from the first section that holds it, subtracts its cacheSize from that
     * section's size, and drops the section if it is now empty. The break right after is needed
     * because groups was changed inside its own for-each loop, and going on would fail the
     * iterator. An item found in no section changes nothing and skips the refresh.
     */
    public void removeItem(SelectableItem<AppDetail> item) {
        for (DownloadSection group : groups) {
            if (group.remove(item)) {
                group.getContent().size -= item.getContent().cacheSize;
                if (group.items.size() == 0) {
                    groups.remove(group);
                }
                refreshView();
                break;
            }
        }
    }

    /**
     * The listener may be null, and every call to it is guarded.
     */
    public void setActivityCheckChangedLister(
            DownloadManagerActivity.CheckChangedListener listener) {
        this.listener = listener;
    }

}
