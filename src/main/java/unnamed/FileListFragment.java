/*
 * Displays one page of files in a pinned-header list, grouped into five age sections: today,
 * yesterday, under seven days, under thirty days and older. newInstance hands in the page index,
 * title and file list. onCreateView then calls initGroups, which keeps either visible files (index
 * 0) or hidden files (index 1), sorts them into buckets, sums each bucket's size and wraps the
 * non-empty buckets in a DownloadListAdapter2. Tapping a file opens it in another app, choosing
 * the MIME type from its extension. Tapping a header expands or collapses that section, and
 * tapping a header's check view checks or unchecks every file in it. Check changes are forwarded
 * to the listener set by setActivityCheckChangedLister.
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
import com.sytenia.powerclean2020.savespace.whatsapp.SpecialCleanSentActivity;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;

import java.io.File;
import java.util.ArrayList;

public class FileListFragment extends BaseFragment {
    private PinnedHeaderListView listView;
    private DownloadListAdapter2 adapter;
    private ArrayList<FileGroup> groups;
    private View emptyView;
    private ApplicationEx app;

    /**
     * Files supplied by newInstance. initGroups iterates this list without a null check, so it
     * must be set before onCreateView runs.
     */
    ArrayList<FileItem2> items = null;

    /**
     * Five age buckets, rebuilt by every initGroups call; only the non-empty ones end up in
     * groups.
     */
    FileGroup todayGroup = null;
    FileGroup yesterdayGroup = null;
    FileGroup withinWeekGroup = null;
    FileGroup weekAgoGroup = null;
    FileGroup monthAgoGroup = null;

    private boolean enabled = true;

    private String name = "";

    /**
     * Selects which files this page shows: 0 keeps files whose hidden flag is false, 1 keeps
     * hidden ones, and any other value leaves every bucket empty.
     */
    protected int index = -1;

    private SpecialCleanSentActivity.CheckChangedListener checkChangedListener = null;

    /**
     * Creates fresh buckets and a fresh groups list, then fills them from items. Every header
     * starts with status and checkState 0 and selected true.
     */
    private void initGroups() {
        groups = new ArrayList<>();

        todayGroup = new FileGroup();
        todayGroup.checkState = 0;
        AppStat stat1 = new AppStat();
        stat1.selected = true;
        stat1.status = 0;
        stat1.label = getString(R.string.today);
        // count is set to the bucket's fixed position, 0 for today up to 4 for older, and is never
        // incremented as files are added. size starts at 0 and accumulates during sorting.
        stat1.count = 0;
        stat1.size = 0L;
        todayGroup.setContent(stat1);

        yesterdayGroup = new FileGroup();
        yesterdayGroup.checkState = 0;
        AppStat stat2 = new AppStat();
        stat2.selected = true;
        stat2.status = 0;
        stat2.label = getString(R.string.yesterday);
        stat2.count = 1;
        stat2.size = 0L;
        yesterdayGroup.setContent(stat2);

        withinWeekGroup = new FileGroup();
        withinWeekGroup.checkState = 0;
        AppStat stat3 = new AppStat();
        stat3.selected = true;
        stat3.status = 0;
        stat3.label = getString(R.string.within_week);
        stat3.count = 2;
        stat3.size = 0L;
        withinWeekGroup.setContent(stat3);

        weekAgoGroup = new FileGroup();
        weekAgoGroup.checkState = 0;
        AppStat stat4 = new AppStat();
        stat4.selected = true;
        stat4.status = 0;
        stat4.label = getString(R.string.week_ago);
        stat4.count = 3;
        stat4.size = 0L;
        weekAgoGroup.setContent(stat4);

        monthAgoGroup = new FileGroup();
        monthAgoGroup.checkState = 0;
        AppStat stat5 = new AppStat();
        stat5.selected = true;
        stat5.status = 0;
        stat5.label = getString(R.string.month_ago);
        stat5.count = 4;
        stat5.size = 0L;
        monthAgoGroup.setContent(stat5);

        // The two cases differ only in the hidden test. Within each case the first matching branch
        // wins, so a file lands in exactly one bucket, and that bucket's size grows by the file's
        // size.
        switch (getIndex()) {
            case 0:
                for (FileItem2 item : items) {
                    SelectableItem<FileItem2> node = new SelectableItem<>();
                    node.setContent(item);
                    if(!item.hidden){
                        if (DateUtils.isToday(item.modifiedTime)) {
                            todayGroup.add(node);
                            todayGroup.getContent().size += item.size;
                        } else if (DateUtils.isYesterday(item.modifiedTime)) {
                            yesterdayGroup.add(node);
                            yesterdayGroup.getContent().size += item.size;
                        } else if (System.currentTimeMillis() - item.modifiedTime < 7L * 24 * 60 * 60 * 1000) {
                            withinWeekGroup.add(node);
                            withinWeekGroup.getContent().size += item.size;
                        } else if (System.currentTimeMillis() - item.modifiedTime < 30L * 24 * 60 * 60 * 1000) {
                            weekAgoGroup.add(node);
                            weekAgoGroup.getContent().size += item.size;
                        } else {
                            monthAgoGroup.add(node);
                            monthAgoGroup.getContent().size += item.size;
                        }
                    }
                }

                break;
            case 1:
                for (FileItem2 item : items) {
                    SelectableItem<FileItem2> node = new SelectableItem<>();
                    node.setContent(item);
                    if(item.hidden){
                        if (DateUtils.isToday(item.modifiedTime)) {
                            todayGroup.add(node);
                            todayGroup.getContent().size += item.size;
                        } else if (DateUtils.isYesterday(item.modifiedTime)) {
                            yesterdayGroup.add(node);
                            yesterdayGroup.getContent().size += item.size;
                        } else if (System.currentTimeMillis() - item.modifiedTime < 7L * 24 * 60 * 60 * 1000) {
                            withinWeekGroup.add(node);
                            withinWeekGroup.getContent().size += item.size;
                        } else if (System.currentTimeMillis() - item.modifiedTime < 30L * 24 * 60 * 60 * 1000) {
                            weekAgoGroup.add(node);
                            weekAgoGroup.getContent().size += item.size;
                        } else {
                            monthAgoGroup.add(node);
                            monthAgoGroup.getContent().size += item.size;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Each non-empty bucket is inserted at index 0, which reverses the order. With all five
        // present, groups ends up as month-ago, week-ago, within-week, yesterday, today, oldest
        // first.
        if (todayGroup.items.size() > 0) {
            groups.add(0, todayGroup);
        }
        if (yesterdayGroup.items.size() > 0) {
            groups.add(0, yesterdayGroup);
        }
        if (withinWeekGroup.items.size() > 0) {
            groups.add(0, withinWeekGroup);
        }
        if (weekAgoGroup.items.size() > 0) {
            groups.add(0, weekAgoGroup);
        }
        if (monthAgoGroup.items.size() > 0) {
            groups.add(0, monthAgoGroup);
        }
    }

    /**
     * Only index is stored in the arguments Bundle; name and items are assigned straight to
     * fields.
     */
    public static FileListFragment newInstance(int index, String name, ArrayList<FileItem2> list) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        fragment.name = name;
        fragment.index = index;
        fragment.items = list;
        return fragment;
    }

    @Override
    public void addTouchViews() {

    }

    public DownloadListAdapter2 getAdapter() {
        return this.adapter;
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initGroups must run before the adapter is built, because the adapter receives groups.
        // refreshView at the end decides whether the list or the empty view shows.
        View root = inflater.inflate(R.layout.fragment_download_manager, container, false);
        emptyView = root.findViewById(R.id.empty_view);
        app = (ApplicationEx) getActivity().getApplication();
        initGroups();
        adapter = new DownloadListAdapter2(getActivity(), groups);
        adapter.setListener(adapterCheckListener);
        adapter.setOnSubViewClickListener(subViewClickListener);
        listView = (PinnedHeaderListView) root.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter.setListView(listView);
        refreshView();
        return root;
    }

    /**
     * Shows the empty view with the not-found text and hides the list when there is no adapter or
     * adapter.isNull() is true; otherwise it shows the list and hides the empty view. Each view is
     * null-checked, so this can be called before onCreateView, and any exception is swallowed.
     */
    public void refreshView() {
        try {
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
                if (this.adapter.isNull()) {
                    if (this.emptyView != null) {
                        this.emptyView.setVisibility(View.VISIBLE);
                        ((TextView) this.emptyView.findViewById(R.id.empty_text)).setText(getResources().getString(R.string.documents_message_not_found));
                    }
                    if (this.listView != null) {
                        this.listView.setVisibility(View.GONE);
                    }
                } else {
                    if (this.emptyView != null) {
                        this.emptyView.setVisibility(View.GONE);
                    }
                    if (this.listView != null) {
                        this.listView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (this.emptyView != null) {
                    this.emptyView.setVisibility(View.VISIBLE);
                    ((TextView) this.emptyView.findViewById(R.id.empty_text)).setText(getResources().getString(R.string.documents_message_not_found));
                }
                if (this.listView != null) {
                    this.listView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void removeTouchViews() {

    }

    public void setActivityCheckChangedLister(SpecialCleanSentActivity.CheckChangedListener checkChangedListener) {
        this.checkChangedListener = checkChangedListener;
    }

    /**
     * Opens the file at path through an ACTION_VIEW intent typed as an Android package archive.
     * The URI comes from ShareUtil, and read permission is granted to the app that receives it.
     */
    ApkDownloadDialog.ApkInstallListener installListener = new ApkDownloadDialog.ApkInstallListener() {
        @Override
        public void installApk(String path) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = ShareUtil.uriForOtherApp(getActivity(), new File(path));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    };
    /**
     * Relays check changes from the adapter to the activity's listener, if one was set.
     */
    DownloadListAdapter2.CheckChangedListener adapterCheckListener = new DownloadListAdapter2.CheckChangedListener() {
        @Override
        public void checkChanged() {
            if (checkChangedListener != null) {
                checkChangedListener.checkChanged();
            }
        }
    };

    PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
            // With a real child position, getItem returns the SelectableItem wrapping a file;
            // position -1 returns the section itself instead.
            SelectableItem<FileItem2> group = (SelectableItem<FileItem2>) adapter.getItem(section, position);
            FileItem2 item = group.getContent();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Builds a raw file Uri directly, unlike installListener, which obtains its Uri
            // through ShareUtil.
            Uri uri = Uri.fromFile(new File(item.path));
            // Pick the MIME type from the file extension
            if (item.path.toLowerCase().endsWith(".doc")) {
                intent.setDataAndType(uri, "application/msword");
            } else if (item.path.toLowerCase().endsWith(".docx")) {
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if (item.path.toLowerCase().endsWith(".xls")) {
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (item.path.toLowerCase().endsWith(".xlsx")) {
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            } else if (item.path.toLowerCase().endsWith(".ppt")) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (item.path.toLowerCase().endsWith(".chm")) {
                intent.setDataAndType(uri, "application/x-chm");
            } else if (item.path.toLowerCase().endsWith(".pdf")) {
                intent.setDataAndType(uri, "application/pdf");
            } else if (item.path.toLowerCase().endsWith(".rtf")) {
                intent.setDataAndType(uri, "application/rtf");
            } else if (item.path.toLowerCase().endsWith(".pptx")) {
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
            } else if (item.path.toLowerCase().endsWith(".epub")) {
                intent.setDataAndType(uri, "application/epub+zip");
            } else if (item.path.toLowerCase().endsWith(".csv")) {
                intent.setDataAndType(uri, "text/csv");
            } else {
                intent.setDataAndType(uri, "text/plain");
            }
            // If no installed app handles the intent, startActivity throws, and a toast reports
            // that instead.
            try {
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_app_to_open));
            }

        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int position, long id) {
            // 点击头部
            FileGroup section = (FileGroup) adapter.getItem(position, -1);
            AppStat holder = section.getContent();
            // The header's selected flag and the section's opened flag flip together. open() or
            // close() then applies the new state before the list is redrawn.
            holder.selected = !holder.selected;
            section.opened = !section.opened;
            if (section.opened) {
                section.open();
            } else {
                section.close();
            }
            adapter.notifyDataSetChanged();
        }
    };
    PinnedHeaderListView.OnSubViewClickListener subViewClickListener = new PinnedHeaderListView.OnSubViewClickListener() {

        @Override
        public void onSubViewClicked(View subView, PinnedHeaderListView.SectionHolder sectionHolder, int position) {
            // Position -1 asks the adapter for the section object rather than a child row.
            FileGroup section = (FileGroup) adapter.getItem(position, -1);
            AppStat holder = section.getContent();
            View checkView = subView.findViewById(R.id.check);
            // Toggle the whole section between checked (2) and unchecked (0)
            if (holder.status != 2) {
                holder.status = 2;
            } else {
                holder.status = 0;
            }
            // checkState copies the header status so the group and its AppStat agree.
            section.checkState = holder.status;
            if (holder.status == 0) {
                checkView.setBackgroundResource(R.drawable.unchecked);
            } else if (holder.status == 2) {
                checkView.setBackgroundResource(R.drawable.checked);
            } else {
                checkView.setBackgroundResource(R.drawable.other_check);
            }
            // Pushes the new state to every file in the section; for example, checking a header
            // over three files sets checked to true on all three. The adapter is then redrawn and
            // the activity listener notified.
            if (holder.status == 2) {
                for (SelectableItem<FileItem2> item : section.items) {
                    item.getContent().checked = true;
                }
            } else if (holder.status == 0) {
                for (SelectableItem<FileItem2> item : section.items) {
                    item.getContent().checked = false;
                }
            }
            adapter.notifyDataSetChanged();
            if (checkChangedListener != null) {
                checkChangedListener.checkChanged();
            }
        }

    };
}
