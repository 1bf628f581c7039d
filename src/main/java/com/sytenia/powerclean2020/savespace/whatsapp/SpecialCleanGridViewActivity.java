/*
 * Shows a list of media files, loaded from shared data in ApplicationEx, grouped by how long ago
 * each was modified into pinned-header sections, and lets the user check files and delete them.
 * onCreate loads the file list and title, then initViews builds the groups and connects the
 * adapter. Each check change goes to updateGroupStates, which recomputes every section's status
 * and calls refreshView to redraw the list and the clean button. A broadcast receiver copies
 * checked flags sent from another screen onto the same file entries. Deletion starts only after a
 * confirmation dialog, on a background thread that passes each file to RecycleStore, removes its
 * MediaStore row and deletes it from disk.
 */
package com.sytenia.powerclean2020.savespace.whatsapp;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.activity.DetailSimilarImageActivity;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppStat;
import unnamed.CheckedPath;
import unnamed.DeleteConfirmDialog;
import unnamed.FileGroup;
import unnamed.FileItem2;
import unnamed.FileSizeFormatter;
import unnamed.FileType;
import unnamed.FileTypeGroup;
import unnamed.DateUtils;
import unnamed.RecycleStore;
import unnamed.SelectableItem;
import unnamed.SimilarImageGridAdapter;
import unnamed.ThemeUtil;
import unnamed.ToastUtils;
import de.greenrobot.event.EventBus;

public class SpecialCleanGridViewActivity extends BaseActivity {

    /**
     * File list taken from ApplicationEx in onCreate. buildGroups wraps each entry for the
     * adapter, and the receiver and onDestroy set checked on these entries directly.
     */
    private ArrayList<FileItem2> junkItems;
    private SimilarImageGridAdapter adapter;
    private ArrayList<FileGroup> sections;
    private PinnedHeaderListView listView;
    private View emptyView;
    private AQuery viewFinder;
    private ButtonFillet cleanButton;
    /**
     * DeleteFilesThread both queries through this resolver and locks on it, so deletions from
     * threads sharing it run one at a time.
     */
    private ContentResolver resolver;
    private int titleRes;

    /**
     * The five age buckets, created anew by buildGroups; sections holds only those that received
     * at least one file.
     */
    FileGroup todayGroup = null;
    FileGroup yesterdayGroup = null;
    FileGroup withinWeekGroup = null;
    FileGroup weekAgoGroup = null;
    FileGroup monthAgoGroup = null;

    private void readTitle() {

        // Falls back to R.string.image_message when the intent has no title extra; refreshView
        // compares this value to pick the empty-state text.
        titleRes = getIntent().getIntExtra("title", R.string.image_message);
    }

    /**
     * Sets the button label from a byte total and reapplies the text colour and theme background
     * on every call.
     */
    private void updateCleanButton(long size) {
        // Looks the button up again if the field is still null; if the layout has no such view the
        // method does nothing.
        if (cleanButton == null)
            cleanButton = (ButtonFillet) findViewById(R.id.bottom_button);

        if (cleanButton != null) {
            String text = getString(R.string.pm_task_remove);
            // A zero size shows the bare remove label; any other size appends a space and the text
            // from FileSizeFormatter.valueToDiskSize.
            if (size == 0) {
                cleanButton.setText(text);
            } else {
                cleanButton.setText(text + " " + FileSizeFormatter.valueToDiskSize(size));
            }

            cleanButton.setTextColor(getResources().getColor(R.color.whitesmoke));
            cleanButton.setBackgroundColor(ThemeUtil.getThemColor());
        }
    }

    /**
     * Sets up the layout, title bar, list and clean button.
     */
    private void initViews() {

        setContentView(R.layout.activity_special_media_clean);

        viewFinder = new AQuery(SpecialCleanGridViewActivity.this);

        viewFinder.id(R.id.font_icon_back).image(FontIconDrawable.inflate(SpecialCleanGridViewActivity.this, R.xml.font_icon40)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewFinder.id(R.id.tv_title_back).text(getString(titleRes));

        emptyView = findViewById(R.id.empty_view);

        // Must run before the adapter is created, because the adapter is built on the sections
        // list that buildGroups fills.
        buildGroups();

        listView = (PinnedHeaderListView) findViewById(R.id.list);
        adapter = new SimilarImageGridAdapter(this, sections, listView);
        adapter.setListener(adapterListener);
        adapter.setOnSubViewClickListener(subViewClickListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(sectionClickListener);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        cleanButton = (ButtonFillet) findViewById(R.id.bottom_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                boolean isSelected = false;
                if (adapter != null) {
                    isSelected = adapter.hasSelectedItem();
                }
                // Without a selection only a toast is shown; confirming the dialog through
                // cleanListener is the only path to clearSelectedJunk.
                if (isSelected) {
                    DeleteConfirmDialog dialog = new DeleteConfirmDialog(SpecialCleanGridViewActivity.this);
                    dialog.setListener(cleanListener);
                    // The dialog is not shown while the activity is finishing.
                    if (!SpecialCleanGridViewActivity.this.isFinishing())
                        dialog.show();
                } else {
                    ToastUtils.showToast(SpecialCleanGridViewActivity.this, getResources().getString(R.string.select_one_file));
                }
            }
        });
        adapter.setListView(listView);

        // First pass chooses between the list and the empty view and sets the button label.
        refreshView();
    }

    // Section check status: 0 = none checked, 1 = some checked, 2 = all checked
    private void buildGroups() {


        sections = new ArrayList<FileGroup>();

        FileGroup juneSection = null;
        // Each group's AppStat starts with selected true, status 0 and size 0; count gets a fixed
        // value from 0 for today up to 4 for a month ago, and the loop below never changes it.
        juneSection = todayGroup = new FileGroup();
        juneSection.checkState = 0;
        AppStat juneSectionState = new AppStat();
        juneSectionState.selected = true;
        juneSectionState.status = 0;

        juneSectionState.label = getString(R.string.today);
        juneSectionState.count = 0;
        juneSectionState.size = 0;
        juneSection.setContent(juneSectionState);


        juneSection = yesterdayGroup = new FileGroup();
        juneSection.checkState = 0;
        juneSectionState = new AppStat();
        juneSectionState.selected = true;
        juneSectionState.status = 0;
        juneSectionState.label = getString(R.string.yesterday);
        juneSectionState.count = 1;
        juneSectionState.size = 0;
        juneSection.setContent(juneSectionState);


        juneSection = withinWeekGroup = new FileGroup();
        juneSection.checkState = 0;
        juneSectionState = new AppStat();
        juneSectionState.selected = true;
        juneSectionState.status = 0;
        juneSectionState.label = getString(R.string.within_week);
        juneSectionState.count = 2;
        juneSectionState.size = 0;
        juneSection.setContent(juneSectionState);


        juneSection = weekAgoGroup = new FileGroup();
        juneSection.checkState = 0;
        juneSectionState = new AppStat();
        juneSectionState.selected = true;
        juneSectionState.status = 0;
        juneSectionState.label = getString(R.string.week_ago);
        juneSectionState.count = 3;
        juneSectionState.size = 0;
        juneSection.setContent(juneSectionState);


        juneSection = monthAgoGroup = new FileGroup();
        juneSection.checkState = 0;
        juneSectionState = new AppStat();
        juneSectionState.selected = true;
        juneSectionState.status = 0;
        juneSectionState.label = getString(R.string.month_ago);
        juneSectionState.count = 4;
        juneSectionState.size = 0;
        juneSection.setContent(juneSectionState);


        // A missing list becomes an empty one, which leaves every group and sections empty and
        // keeps junkItems non-null for onDestroy.
        if (junkItems == null) {
            junkItems = new ArrayList<FileItem2>();
        }
        SelectableItem<FileItem2> junkItemAnchor = null;
        for (FileItem2 fileItem : junkItems) {
            junkItemAnchor = new SelectableItem<FileItem2>();

            junkItemAnchor.setContent(fileItem);
            // The first matching test wins: today, yesterday, under 604800000 ms (7 days) old,
            // under 2592000000 ms (30 days) old, else older. For example, a file modified 10 days
            // ago fails the first three tests, lands in weekAgoGroup and adds its size to that
            // group's AppStat.
            if (DateUtils.isToday(fileItem.modifiedTime)) {
                todayGroup.add(junkItemAnchor);
                juneSectionState = todayGroup.getContent();
                juneSectionState.size += fileItem.size;
            } else if (DateUtils.isYesterday(fileItem.modifiedTime)) {
                yesterdayGroup.add(junkItemAnchor);
                juneSectionState = yesterdayGroup.getContent();
                juneSectionState.size += fileItem.size;
            } else if (System.currentTimeMillis() - fileItem.modifiedTime < 604800000L) {
                withinWeekGroup.add(junkItemAnchor);
                juneSectionState = withinWeekGroup.getContent();
                juneSectionState.size += fileItem.size;
            } else if (System.currentTimeMillis() - fileItem.modifiedTime < 2592000000L) {
                weekAgoGroup.add(junkItemAnchor);
                juneSectionState = weekAgoGroup.getContent();
                juneSectionState.size += fileItem.size;
            } else {
                monthAgoGroup.add(junkItemAnchor);
                juneSectionState = monthAgoGroup.getContent();
                juneSectionState.size += fileItem.size;
            }
        }
        // Each non-empty group is inserted at index 0, so the final order is the reverse of these
        // checks: files from today and from two months ago give [monthAgoGroup, todayGroup],
        // oldest first.
        if (todayGroup.items.size() > 0)
            sections.add(0, todayGroup);

        if (yesterdayGroup.items.size() > 0)
            sections.add(0, yesterdayGroup);
        if (withinWeekGroup.items.size() > 0)
            sections.add(0, withinWeekGroup);
        if (weekAgoGroup.items.size() > 0)
            sections.add(0, weekAgoGroup);
        if (monthAgoGroup.items.size() > 0)
            sections.add(0, monthAgoGroup);
    }

    /**
     * Derives each section's status from its items' checked flags, then redraws once.
     */
    private void updateGroupStates() {

        if (sections != null) {
            for (FileGroup juneSection : sections) {
                if (juneSection.items != null) {
                    // Both flags start true, so a group with no items ends with status 2; one
                    // checked and one unchecked item clear both flags and give status 1.
                    boolean selected = true;
                    boolean unselected = true;
                    for (SelectableItem<FileItem2> junkItem : juneSection.items) {
                        if (!junkItem.getContent().checked) {
                            selected = false;
                        } else {
                            unselected = false;
                        }
                    }

                    if (selected) {
                        juneSection.getContent().status = 2;
                    } else {
                        if (unselected)
                            juneSection.getContent().status = 0;
                        else
                            juneSection.getContent().status = 1;

                    }
                }
            }
            // Runs once after all groups are updated, which also refreshes the selected size on
            // the clean button.
            refreshView();
        }
    }


    private void refreshCleanButton() {

        updateCleanButton(adapter != null ? adapter.getSelectedSize() : 0);
    }


    /**
     * The adapter calls this when item checks change, so section statuses and the button label
     * follow each change.
     */
    SimilarImageGridAdapter.CheckChangedListener adapterListener = new SimilarImageGridAdapter.CheckChangedListener() {

        @Override
        public void checkChanged() {
            updateGroupStates();
        }
    };


    PinnedHeaderListView.OnSubViewClickListener subViewClickListener = new PinnedHeaderListView.OnSubViewClickListener() {
        @Override
        public void onSubViewClicked(View subView, PinnedHeaderListView.SectionHolder sectionHolder, int sectionIndex) {

            // Asks the adapter for item position -1 of the section; the result is cast to
            // FileGroup and used as the tapped section's group.
            FileGroup app = (FileGroup) adapter.getItem(sectionIndex,
                    -1);
            AppStat appStat = app.getContent();
            View check = subView.findViewById(R.id.check);

            // Any status other than 2, including the partial 1, becomes 2, and 2 becomes 0. The
            // new status is copied to checkState, shown on the check view and pushed to every
            // item's checked flag.
            if (appStat.status != 2) {
                appStat.status = 2;
            } else {
                appStat.status = 0;
            }
            app.checkState = appStat.status;
            if (appStat.status == 0) {
                check.setBackgroundResource(R.drawable.unchecked);
            } else if (appStat.status == 2) {
                check.setBackgroundResource(R.drawable.checked);
            } else {
                check.setBackgroundResource(R.drawable.other_check);
            }
            if (appStat.status == 2) {
                for (SelectableItem<FileItem2> junkItem : app.items) {

                    junkItem.getContent().checked = true;
                }
            } else if (appStat.status == 0) {
                for (SelectableItem<FileItem2> junkItem : app.items) {

                    junkItem.getContent().checked = false;
                }
            }
            adapter.notifyDataSetChanged();
            // Recomputes the status from the items just changed, so the header agrees with them.
            updateGroupStates();

        }
    };


    PinnedHeaderListView.ItemClickListener sectionClickListener = new PinnedHeaderListView.ItemClickListener() {


        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
            FileGroup app = (FileGroup) adapter.getItem(section,
                    -1);

            // Tapping a header flips both selected and opened; open or close is then called to
            // match the new opened value.
            app.getContent().selected = !app.getContent().selected;

            app.opened = !app.opened;
            if (app.opened)
                app.open();
            else
                app.close();

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int item, long position) {
        }
    };

    /**
     * Called by DeleteConfirmDialog when the user confirms deletion.
     */
    private DeleteConfirmDialog.CleanListener cleanListener = new DeleteConfirmDialog.CleanListener() {

        @Override
        public void clean() {
            clearSelectedJunk();
        }
    };

    /**
     * Reached only after the button found a selection, so selectedItem has at least one entry, and
     * the first entry's type labels the FileTypeGroup event posted on EventBus. The thread runs
     * independently, so the activity finishes when adapter.getTotalCount() is zero without waiting
     * for the deletions to end.
     */
    protected void clearSelectedJunk() {

        List<FileItem2> selectedItem = adapter.getSelectedModels();

        refreshView();
        DeleteFilesThread deleteFilesThread = new DeleteFilesThread(
                selectedItem);
        deleteFilesThread.start();
        EventBus.getDefault().post(new FileTypeGroup(selectedItem.get(0).type, selectedItem));

        if (adapter.getTotalCount() == 0){
            finish();
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes intentReceiver and an action string to addCallback; onDestroy passes the same
        // receiver to removeCallback, so the two calls pair up.
        DetailSimilarImageActivity.addCallback(SpecialCleanGridViewActivity.this,intentReceiver,"com.powerclean.lionmobi.specialclean.picture");
        // Must be loaded before initViews, because buildGroups reads junkItems; readTitle must
        // also come first because the title bar shows titleRes.
        junkItems = ApplicationEx.getInstance().getSpecialCleanData();
        readTitle();
        initViews();

        // Assigned after initViews, but no delete can start until the user confirms the dialog, so
        // the thread sees it set.
        resolver = getContentResolver();


    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        DetailSimilarImageActivity.removeCallback(SpecialCleanGridViewActivity.this,intentReceiver);
        // Clears every checked flag on the shared entries before the ApplicationEx reference is
        // set to null.
        for (FileItem2 item:junkItems){
           item.checked= false;
        }
        ApplicationEx.getInstance().setSpecialCleanData(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the empty view when the adapter is missing or reports isNull, and the list otherwise.
     * Only the image and video titles set an empty-state message; any other title leaves the text
     * unchanged. Every exception is swallowed, so a failure leaves the views in whatever state
     * they had reached.
     */
    public void refreshView() {
        try {
            refreshCleanButton();
            if (adapter != null) {
                adapter.notifyDataSetChanged();

                if (adapter.isNull()) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);

                        TextView titleText = (TextView) emptyView.findViewById(R.id.empty_text);
                        if (titleRes == R.string.image_message) {
                            titleText.setText(R.string.image_message_not_found);
                        } else if (titleRes == R.string.video_message) {
                            titleText.setText(getResources().getString(R.string.video_message_not_found));
                        }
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

                    TextView titleText = (TextView) emptyView.findViewById(R.id.empty_text);
                    if (titleRes == R.string.image_message) {
                        titleText.setText(getResources().getString(R.string.image_message_not_found));
                    } else if (titleRes == R.string.video_message) {
                        titleText.setText(R.string.video_message_not_found);
                    }
                }
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Removes each given file on its own thread so the UI is not blocked.
     */
    class DeleteFilesThread extends Thread {
        List<FileItem2> models = null;

        public DeleteFilesThread(List<FileItem2> models) {
            this.models = models;
        }

        @Override
        public void run() {

            FileItem2 juneModel;
            for (int j = 0; j < models.size(); j++) {
                juneModel = models.get(j);
                File file = new File(juneModel.path);
                // Paths no longer on disk are skipped, and their MediaStore rows are left alone.
                if (!file.exists()) {
                    continue;
                }
                if (file.exists()) {
                    // The file is handed to RecycleStore before its MediaStore row and the file
                    // itself are removed.
                    RecycleStore.storeFile(SpecialCleanGridViewActivity.this, file.getPath(), 1);

                    try {

                        // Deletes the MediaStore row whose data column equals the path; types
                        // other than VIDEO and IMAGE get no row deletion, but the file is still
                        // removed.
                        synchronized (resolver) {

                            if (juneModel.type == FileType.VIDEO) {

                                resolver.delete(

                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,

                                        MediaStore.Video.Media.DATA + "=?", new String[]{juneModel.path});

                            } else if (juneModel.type == FileType.IMAGE) {

                                resolver.delete(

                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

                                        MediaStore.Video.Media.DATA + "=?", new String[]{juneModel.path});
                            }

                        }
                        // Exceptions from this item are swallowed, so one failing file does not
                        // stop the rest of the list.
                        if (file.exists())
                            file.delete();


                    } catch (Exception ex) {

                    }
                } else {
                    synchronized (resolver) {
                        if (juneModel.type == FileType.VIDEO) {


                            resolver.delete(

                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,

                                    MediaStore.Video.Media.DATA + "=?", new String[]{juneModel.path});

                        } else if (juneModel.type == FileType.IMAGE) {


                            resolver.delete(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

                                    MediaStore.Video.Media.DATA + "=?", new String[]{juneModel.path});

                        }

                    }
                }
            }

        }
    }

    /**
     * Receives a CheckedPath under the image_intent extra and copies its check state onto the
     * matching file entry.
     */
    private BroadcastReceiver intentReceiver
            = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            CheckedPath path = (CheckedPath) intent.getSerializableExtra("image_intent");
            if (junkItems != null &&junkItems.size()>0) {
                for (FileItem2 item : junkItems) {
                    // Stops at the first entry with the same path; if none matches no flag
                    // changes, but section states are still recomputed.
                    if (path.getPath().equals(item.path)) {
                        item.checked = path.isCheck();
                        break;
                    }
                }
                updateGroupStates();
            }
        }
    };
}
