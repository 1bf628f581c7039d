/*
 * Shows a list of files handed over through ApplicationEx (voice or audio messages, judging by the
 * titles it checks), grouped by age, and lets the user open, select and delete them. onCreate
 * loads the shared file list, reads the title and calls initViews, which buckets files into date
 * groups, wires the adapter and list, and then refreshes. Check boxes on rows and section headers
 * feed one tri-state status per group, which refreshGroupStates recomputes and refreshView
 * reflects in the empty view and the bottom button's size label. Deletion goes through a confirm
 * dialog, a background thread and an EventBus post.
 */
package com.sytenia.powerclean2020.savespace.whatsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import unnamed.AppStat;
import unnamed.DateUtils;
import unnamed.DeleteConfirmDialog;
import unnamed.DownloadListAdapter2;
import unnamed.FileGroup;
import unnamed.FileItem2;
import unnamed.FileSizeFormatter;
import unnamed.FileType;
import unnamed.FileTypeGroup;
import unnamed.RecycleStore;
import unnamed.SelectableItem;
import unnamed.ThemeUtil;
import unnamed.ToastUtils;

public class SpecialCleanListViewActivity extends BaseActivity {

    /**
     * Sectioned list whose section index and row index are passed to adapter.getItem; a row index
     * of -1 returns the section's FileGroup itself.
     */
    private PinnedHeaderListView listView;
    private DownloadListAdapter2 adapter;
    private AQuery viewFinder;
    /**
     * Taken from ApplicationEx in onCreate; groupJunkByDate swaps null for an empty list, so the
     * loop in onDestroy is always safe to run.
     */
    private ArrayList<FileItem2> junkFiles;

    private View emptyView;
    /**
     * Non-empty date groups in display order, oldest first; passed to the adapter and scanned by
     * refreshGroupStates.
     */
    private ArrayList<FileGroup> groups;
    private ButtonFillet bottomButton;
    private int titleRes;

    /**
     * The five date buckets, rebuilt by every groupJunkByDate call; only those holding at least
     * one file end up in groups.
     */
    FileGroup todayGroup = null;
    FileGroup yesterdayGroup = null;
    FileGroup withinWeekGroup = null;
    FileGroup weekAgoGroup = null;
    FileGroup monthAgoGroup = null;

    /**
     * Any row check-box change recomputes every group's tri-state status and refreshes the button
     * and empty view.
     */
    DownloadListAdapter2.CheckChangedListener adapterListener = new DownloadListAdapter2.CheckChangedListener() {

        @Override
        public void checkChanged() {
            refreshGroupStates();
        }
    };

    PinnedHeaderListView.OnSubViewClickListener subViewClickListener = new PinnedHeaderListView.OnSubViewClickListener() {

        @Override
        public void onSubViewClicked(View subView, PinnedHeaderListView.SectionHolder holder, int sectionPos) {
            // Row index -1 makes the adapter return the section's FileGroup rather than a file
            // row.
            FileGroup group = (FileGroup) adapter.getItem(sectionPos, -1);
            AppStat stat = group.getContent();

            View v = subView.findViewById(R.id.check);
            // Header clicks never leave a partial state: status 0 or 1 becomes 2 (all checked) and
            // 2 becomes 0, so the chosen drawable here is always checked or unchecked.
            if (stat.status != 2) {
                stat.status = 2;

            } else {
                stat.status = 0;
            }

            // checkState is kept equal to the AppStat status so both views of the group agree.
            group.checkState = stat.status;
            if (stat.status == 0) {
                v.setBackgroundResource(R.drawable.unchecked);

            } else if (stat.status == 2) {
                v.setBackgroundResource(R.drawable.checked);

            } else {
                v.setBackgroundResource(R.drawable.other_check);
            }

            // Pushes the group decision down to every file so refreshGroupStates, run below,
            // recomputes the same status from the items.
            if (stat.status == 2) {
                for (SelectableItem<FileItem2> mi : group.items) {
                    mi.getContent().checked = true;
                }

            } else if (stat.status == 0) {
                for (SelectableItem<FileItem2> mi : group.items) {
                    mi.getContent().checked = false;
                }
            }

            adapter.notifyDataSetChanged();
            refreshGroupStates();
        }
    };
    /**
     * Row taps open the file in an outside app and do not toggle selection; section taps fold or
     * unfold the group.
     */
    PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int sectionPos, int position, long id) {
            SelectableItem<FileItem2> item = (SelectableItem<FileItem2>) adapter.getItem(sectionPos, position);
            FileItem2 fileItem = item.getContent();
            //open
            if (fileItem.type == FileType.AUDIO
                    ||fileItem.type == FileType.VOICE) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(new File(fileItem.path));
                intent.setDataAndType(uri, "audio/*");
                // startActivity throws when no installed app handles the intent, so the failure
                // becomes a toast instead of a crash.
                try {
                    startActivity(intent);
                } catch (Exception e) {

                    ToastUtils.showToast(SpecialCleanListViewActivity.this, getResources().getString(R.string.no_app_to_open));
                }
            }else if(fileItem.type == FileType.DOCUMENT){

                Intent it = new Intent(Intent.ACTION_VIEW);
                it.addCategory("android.intent.category.DEFAULT");
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(new File(fileItem.path));

                // MIME type comes from the lower-cased extension, e.g. "Report.PDF" matches ".pdf"
                // and gets application/pdf; the ".doc" test does not catch ".docx" because
                // endsWith compares the whole tail.
                if (fileItem.path.toLowerCase().endsWith(".doc")) {
                    it.setDataAndType(uri, "application/msword");
                } else if (fileItem.path.toLowerCase().endsWith(".docx")) {
                    it.setDataAndType(uri,
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else if (fileItem.path.toLowerCase().endsWith(".xls")) {
                    it.setDataAndType(uri, "application/vnd.ms-excel");

                } else if (fileItem.path.toLowerCase().endsWith(".xlsx")) {
                    it.setDataAndType(uri,
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

                } else if (fileItem.path.toLowerCase().endsWith(".ppt")) {
                    it.setDataAndType(uri, "application/vnd.ms-powerpoint");
                } else if (fileItem.path.toLowerCase().endsWith(".chm")) {
                    it.setDataAndType(uri, "application/x-chm");
                } else if (fileItem.path.toLowerCase().endsWith(".pdf")) {
                    it.setDataAndType(uri, "application/pdf");
                } else if (fileItem.path.toLowerCase().endsWith(".rtf")) {
                    it.setDataAndType(uri, "application/rtf");
                } else if (fileItem.path.toLowerCase().endsWith(".pptx")) {
                    it.setDataAndType(uri,
                            "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                } else if (fileItem.path.toLowerCase().endsWith(".epub")) {
                    it.setDataAndType(uri, "application/epub+zip");
                } else if (fileItem.path.toLowerCase().endsWith(".csv")) {
                    it.setDataAndType(uri, "text/csv");
                } else {

                    // Any document extension not listed falls back to text/plain.
                    it.setDataAndType(uri, "text/plain");
                }

                try{
                    startActivity(it);
                }catch(Exception e){
                    ToastUtils.showToast(SpecialCleanListViewActivity.this, getResources().getString(R.string.no_app_to_open));
                }
            }
        }

        @Override
        public void onSectionClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // toggle the section open or closed
            FileGroup group = (FileGroup) adapter.getItem(position, -1);
            AppStat stat = group.getContent();
            // Flips both the stat's selected flag and the group's opened flag, then tells the
            // group to show or hide its rows.
            stat.selected = !stat.selected;

            group.opened = !group.opened;
            if (group.opened) {
                group.open();

            } else {
                group.close();
            }

            adapter.notifyDataSetChanged();
        }

    };

    private void readTitle() {
        // Defaults to voice_message when the intent carries no "title" extra; titleRes also picks
        // the empty-list message in refreshView.
        titleRes = getIntent().getIntExtra("title", R.string.voice_message);
    }

    /**
     * Receives the selected byte count; zero shows the bare remove label, anything else appends
     * the formatted size, e.g. "Remove" plus the formatted value of 1048576.
     */
    private void updateBottomButton(long selected) {
        // The lookup is lazy because refreshView can run this before initViews has stored the
        // button.
        if (bottomButton == null) {
            bottomButton = (ButtonFillet) findViewById(R.id.bottom_button);
        }

        if (bottomButton != null) {
            String Str = getString(R.string.pm_task_remove);
            if (selected == 0) {
                bottomButton.setText(Str);
            } else {
                bottomButton.setText(Str + " "
                        + FileSizeFormatter.valueToDiskSize(selected));
            }
            bottomButton.setTextColor(getResources().getColor(R.color.whitesmoke));
            bottomButton.setBackgroundColor(ThemeUtil.getThemColor());
        }

    }

    /**
     * Order matters: groups must exist before the adapter is built from them, and refreshView runs
     * last so visibility and the button label match the data.
     */
    private void initViews() {
        setContentView(R.layout.activity_special_media_clean);
        viewFinder = new AQuery(this);
        viewFinder.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewFinder.id(R.id.tv_title_back).text(getString(titleRes));

        emptyView = findViewById(R.id.empty_view);


        groupJunkByDate();

        adapter = new DownloadListAdapter2(this, groups);
        adapter.setListener(adapterListener);
        adapter.setOnSubViewClickListener(subViewClickListener);

        listView = (PinnedHeaderListView) findViewById(R.id.list);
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

        bottomButton = (ButtonFillet) findViewById(R.id.bottom_button);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is only shown when something is selected, which is the
                // precondition clearSelectedJunk relies on; the isFinishing check avoids showing a
                // dialog over a closing activity.
                boolean hasSelectedItem = adapter == null ? false : adapter.hasSelectedItem();
                if (hasSelectedItem) {
                    DeleteConfirmDialog dialog = new DeleteConfirmDialog(SpecialCleanListViewActivity.this);
                    dialog.setListener(cleanListener);
                    if(!isFinishing()){
                        dialog.show();
                    }
                } else {
                    ToastUtils.showToast(SpecialCleanListViewActivity.this, getResources().getString(R.string.select_one_file));
                }
            }
        });
        adapter.setListView(listView);
        refreshView();
    }

    /**
     * Buckets by modification time, checked in order: today, yesterday, under 7 days, under 30
     * days, else older; each group's size sums its files' sizes.
     */
    private void groupJunkByDate() {
        groups = new ArrayList<FileGroup>();

        todayGroup = new FileGroup();
        todayGroup.checkState = 0;
        AppStat statToday = new AppStat();
        // Every group starts with selected true and status 0, so nothing is checked at first.
        statToday.selected = true;
        statToday.status = 0;
        statToday.label = getString(R.string.today);
        statToday.count = 0;
        statToday.size = 0;
        todayGroup.setContent(statToday);

        yesterdayGroup = new FileGroup();
        yesterdayGroup.checkState = 0;
        AppStat statYesterday = new AppStat();
        statYesterday.selected = true;
        statYesterday.status = 0;
        statYesterday.label = getString(R.string.yesterday);
        statYesterday.count = 1;
        statYesterday.size = 0;
        yesterdayGroup.setContent(statYesterday);

        withinWeekGroup = new FileGroup();
        withinWeekGroup.checkState = 0;
        AppStat statWithinWeek = new AppStat();
        statWithinWeek.selected = true;
        statWithinWeek.status = 0;
        statWithinWeek.label = getString(R.string.within_week);
        statWithinWeek.count = 2;
        statWithinWeek.size = 0;
        withinWeekGroup.setContent(statWithinWeek);

        weekAgoGroup = new FileGroup();
        weekAgoGroup.checkState = 0;
        AppStat statWeekAgo = new AppStat();
        statWeekAgo.selected = true;
        statWeekAgo.status = 0;
        statWeekAgo.label = getString(R.string.week_ago);
        statWeekAgo.count = 3;
        statWeekAgo.size = 0;
        weekAgoGroup.setContent(statWeekAgo);

        monthAgoGroup = new FileGroup();
        monthAgoGroup.checkState = 0;
        AppStat statMonthAgo = new AppStat();
        statMonthAgo.selected = true;
        statMonthAgo.status = 0;
        statMonthAgo.label = getString(R.string.month_ago);
        statMonthAgo.count = 4;
        statMonthAgo.size = 0;
        monthAgoGroup.setContent(statMonthAgo);

        if (junkFiles == null) {
            junkFiles = new ArrayList<>();
        }

        for (FileItem2 junkItem : junkFiles) {

            SelectableItem<FileItem2> item = new SelectableItem<FileItem2>();
            item.setContent(junkItem);
            if (DateUtils.isToday(junkItem.modifiedTime)) {
                todayGroup.add(item);
                todayGroup.getContent().size += junkItem.size;
            } else if (DateUtils.isYesterday(junkItem.modifiedTime)) {
                yesterdayGroup.add(item);
                yesterdayGroup.getContent().size += junkItem.size;
            } else if (System.currentTimeMillis() - junkItem.modifiedTime < 24 * 60 * 60 * 1000 * 7) {
                withinWeekGroup.add(item);
                withinWeekGroup.getContent().size += junkItem.size;
            } else if (System.currentTimeMillis() - junkItem.modifiedTime < 24L * 60 * 60 * 1000 * 30) {
                weekAgoGroup.add(item);
                weekAgoGroup.getContent().size += junkItem.size;
            } else {

                monthAgoGroup.add(item);
                monthAgoGroup.getContent().size += junkItem.size;
            }
        }

        // Each group is inserted at index 0, so later inserts go in front: the final order is
        // month ago, week ago, within week, yesterday, today.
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
     * Sets each group's status from its files: 2 when all are checked, 0 when none are, 1 when
     * mixed; e.g. 3 files with 1 checked gives all=false and empty=false, so 1.
     */
    private void refreshGroupStates() {
        if (groups == null) {
            return;
        }

        for (FileGroup group : groups) {
            // An empty items list leaves all true and would give status 2, but empty groups are
            // never added to groups.
            if (group.items == null) {
                continue;
            }

            boolean empty = true;
            boolean all = true;

            for (SelectableItem<FileItem2> mi : group.items) {
                if (!mi.getContent().checked) {
                    all = false;
                } else {
                    empty = false;
                }
            }

            if (all) {
                group.getContent().status = 2;
            } else if (empty) {
                group.getContent().status = 0;
            } else {
                group.getContent().status = 1;
            }
        }

        refreshView();
    }

    private void updateSelectedSize() {

        // With no adapter yet the button shows the bare label as for zero bytes.
        long size = adapter != null ? adapter.getSelectedSize() : 0;
        updateBottomButton(size);

    }

    /**
     * Called only from the confirm dialog, which needs a selection, so get(0) has an item; the
     * posted FileTypeGroup takes its type from that first file.
     */
    protected void clearSelectedJunk() {
        List<FileItem2> selectedItems = adapter.getSelectedModels();
        refreshView();
        // Deletion runs on a separate thread so file I/O stays off the UI thread; the event is
        // posted without waiting for it to finish.
        new DeleteJunkThread(selectedItems).start();
        EventBus.getDefault().post(new FileTypeGroup(selectedItems.get(0).type,selectedItems));
        // Closes the screen when the adapter reports no files remaining.
        if (adapter.getTotalCount() == 0) {
            finish();
        }
    }

    private DeleteConfirmDialog.CleanListener cleanListener =
            new DeleteConfirmDialog.CleanListener() {
                @Override
                public void clean() {
                    clearSelectedJunk();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, since groupJunkByDate reads junkFiles.
        junkFiles = ApplicationEx.getInstance().getSpecialCleanData();
        readTitle();
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The FileItem2 objects come from ApplicationEx, so their checked flags are reset before
        // the shared list is dropped.
        for (FileItem2 junkItem : junkFiles) {
            junkItem.checked = false;
        }
        ApplicationEx.getInstance().setSpecialCleanData(null);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Deletes the given files one by one; each existing file is first passed to
     * RecycleStore.storeFile, and delete exceptions are swallowed so one failure does not stop the
     * loop.
     */
    class DeleteJunkThread extends Thread {
        List<FileItem2> files = null;

        public DeleteJunkThread(List<FileItem2> files) {
            this.files = files;
        }

        @Override
        public void run() {
            for (int i = 0; i < files.size(); i++) {
                FileItem2 item = files.get(i);
                File file = new File(item.path);

                if (file.exists()) {
                    RecycleStore.storeFile(SpecialCleanListViewActivity.this, file.getPath(), 1);
                    try {
                        if (file.exists())
                            file.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                }

            }
        }

    }

    /**
     * Recomputes the button label, then shows the empty view with a type-specific message when the
     * adapter reports no data, or the list otherwise; any exception here is swallowed.
     */
    public void refreshView() {
        try {
            updateSelectedSize();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                if (adapter.isNull()) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
                        // Only voice and audio titles set the message; other titles keep whatever
                        // text the layout holds.
                        if(titleRes == R.string.voice_message) {
                            emptyText.setText(getResources().getString(R.string.voice_message_not_found));
                        }else if(titleRes == R.string.audio_message) {
                            emptyText.setText(getResources().getString(R.string.audio_message_not_found));
                        }
                    }
                    if (listView != null)
                        listView.setVisibility(View.GONE);
                } else {
                    if (emptyView != null)
                        emptyView.setVisibility(View.GONE);
                    if (listView != null)
                        listView.setVisibility(View.VISIBLE);
                }
            } else {
                // No adapter is handled the same way as an empty adapter.
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
                    if(titleRes == R.string.voice_message) {
                        emptyText.setText(getResources().getString(R.string.voice_message_not_found));
                    }else if(titleRes == R.string.audio_message) {
                        emptyText.setText(getResources().getString(R.string.audio_message_not_found));
                    }
                }
                if (listView != null)
                    listView.setVisibility(View.GONE);
            }

        } catch (Exception e) {


        }
    }



}
