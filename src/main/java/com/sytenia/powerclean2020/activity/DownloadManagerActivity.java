/*
 * Lists the files a background scanner finds across five tabbed pages, lets the user pick some,
 * and deletes them one at a time. onCreate registers on EventBus and starts FileScanner. Each
 * scanned item arrives as an event and becomes handler message 0, which adds it to allModels. Scan
 * completion sends message 1, which builds the pages. The delete button opens a confirm dialog;
 * clearSelectedJunk then shows a clean list and sends message 3 for its first row, which starts a
 * DeleteJunkThread. That thread reports back with message 2, which removes the item from the pages
 * and schedules message 4 to delete the next row, until the list is empty and showMainView shows
 * the space saved.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.DeviceInfoIndicator;
import com.sytenia.powerclean2020.view.TabPageIndicator;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import de.greenrobot.event.EventBus;

import unnamed.FlurryEventLogger;
import unnamed.ApkDownloadDialog;
import unnamed.SelectableItem;
import unnamed.ShareUtil;
import unnamed.DownloadListFragment;
import unnamed.DownloadListAdapter;
import unnamed.DownloadSectionAdapter;
import unnamed.ExtraDataStore;
import unnamed.FileScanner;
import unnamed.FileSizeFormatter;
import unnamed.AppDetail;
import unnamed.DisplayUtils;
import unnamed.InfoHolder;
import unnamed.ItemPagerAdapter;
import unnamed.LanguageManager;
import unnamed.ScanCompleteEvent;
import unnamed.SaveSpaceResultDialog;
import unnamed.SpaceSaveCheckDialog;
import unnamed.ThemeUtil;
import unnamed.ToastUtils;

public class DownloadManagerActivity extends BaseFragmentActivity implements DeviceInfoIndicator.OnTabClickListener {
    /**
     * Fragments call this when their selection changes, so the activity can update the other pages
     * and the bottom button.
     */
    static public interface CheckChangedListener {
        void checkChanged();
    }

    /**
     * Deletes one selected item's path tree away from the main thread, then posts message 2 with
     * the item back to the activity's handler.
     */
    public static class DeleteJunkThread extends Thread {

        /**
         * When false, run skips the completion message.
         */
        private boolean notifyEnabled = true;
        private SelectableItem<AppDetail> item = null;
        /**
         * Counts every delete attempt on files and folders; with sleepInterval it spaces out
         * pauses when sleeping is on.
         */
        private int deletedCount = 0;
        /**
         * A soft reference, so the running thread does not keep the activity strongly reachable;
         * run checks it before sending.
         */
        SoftReference<DownloadManagerActivity> activityRef;
        private int sleepInterval = 30;

        public DeleteJunkThread(SelectableItem<AppDetail> item, DownloadManagerActivity activity) {
            super();
            this.item = item;
            activityRef = new SoftReference<DownloadManagerActivity>(activity);
        }

        /**
         * Walks the tree without recursion. Files are deleted as they are found, subfolders are
         * queued, and every visited folder is recorded. Folders are then deleted children first,
         * and the root last. If path is a plain file, listFiles returns null, so only path.delete
         * runs.
         */
        private void deleteRecursive(File path, boolean sleep) {
            File[] displayFiles;
            List<File> pendingDeletions = new LinkedList<File>();
            try {
                // An OutOfMemoryError on the top listing gives up the whole deletion, root
                // included.
                displayFiles = path.listFiles();
            } catch (OutOfMemoryError e) {
                return;
            }

            if (displayFiles != null) {
                for (int j = 0; j < displayFiles.length; j++) {
                    if (displayFiles[j].isDirectory())
                        pendingDeletions.add(displayFiles[j]);
                    else
                        deleteFile(displayFiles[j], sleep);
                }
                // delete files in all subfolders
                List<File> pendingDeletionFolders = new LinkedList<File>();
                // pendingDeletions acts as a FIFO queue: remove(0) takes the oldest folder, giving
                // a breadth-first walk.
                while (pendingDeletions.isEmpty() == false) {
                    File folderPath = pendingDeletions.remove(0);
                    // An entry that is no longer a directory is deleted as a file instead of being
                    // listed.
                    if (!folderPath.isDirectory()) {
                        deleteFile(folderPath, sleep);
                        continue;
                    }
                    pendingDeletionFolders.add(folderPath);
                    // A subfolder that can't be listed is still recorded in
                    // pendingDeletionFolders, so its delete is still attempted later.
                    try {
                        displayFiles = folderPath.listFiles();
                        if (displayFiles == null)
                            continue;
                    } catch (OutOfMemoryError e) {
                        continue;
                    }

                    for (int j = 0; j < displayFiles.length; j++) {
                        if (displayFiles[j].isDirectory())
                            pendingDeletions.add(displayFiles[j]);
                        else {
                            deleteFile(displayFiles[j], sleep);
                        }
                    }
                }
                // Each folder was recorded after its parent, so walking backward deletes the
                // deepest folders first: for a/b, b goes before a, when a is no longer holding it.
                int len = pendingDeletionFolders.size();
                for (int j = len; j > 0; j--) {
                    deletedCount++;
                    pendingDeletionFolders.get(j - 1).delete();
                    if (sleep)
                        if (deletedCount % sleepInterval == 0) {
                        }
                }

				/* clean up the remaining deleted items */
                pendingDeletions.clear();
                pendingDeletionFolders.clear();
            }
            // delete the root folder
            path.delete();
        }

        /**
         * The count rises even when a delete fails. Only a successful delete with sleep on can
         * pause: 10 ms whenever the count hits a multiple of 30, such as 30, 60 or 90.
         */
        private void deleteFile(File file, boolean sleep) {
            deletedCount++;
            boolean rest = file.delete();
            if (rest) {
                if (sleep) {
                    if (deletedCount % sleepInterval == 0) {
                        SystemClock.sleep(10);
                    }
                }
            }
        }

        @Override
        public void run() {
            // Passes sleep as false, so this deletion never pauses.
            deleteRecursive(new File(item.getContent().path), false);
            if (notifyEnabled && activityRef != null && activityRef.get() != null) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = item;
                activityRef.get().handler.sendMessage(msg);
            }
        }

    }

    /**
     * Every scanned item, filled on the main thread by message 0 and handed to each page fragment
     * when the pages are built.
     */
    List<SelectableItem<AppDetail>> allModels = null;
    /**
     * Lowered by each item's cacheSize, and totalCount by one, when message 3 starts its deletion.
     */
    long totalSize = 0;

    long totalCount = 0;
    ButtonFillet bottomButton = null;
    ListView cleanList = null;
    ViewPager pager = null;
    DownloadListAdapter cleanAdapter = null;
    DownloadListFragment currentPage = null;

    ItemPagerAdapter pagerAdapter = null;
    private DeviceInfoIndicator indicator = null;
    /**
     * One page per string, in this order; the page index is the array position. Case 2 maps an
     * item's rank r to page r + 1.
     */
    private int[] typeStringIds = {R.string.all_type, R.string.media_type, R.string.documents_type,
            R.string.bluetooth_type, R.string.other_type};

    View shadowUpLayout;
    AQuery viewQuery;

    /**
     * Opens an APK for install through a URI from ShareUtil, granting read permission so the
     * receiving app can read the file.
     */
    ApkDownloadDialog.ApkInstallListener apkInstallListener = new ApkDownloadDialog.ApkInstallListener() {

        @Override
        public void installApk(String path) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(ShareUtil.uriForOtherApp(DownloadManagerActivity.this, new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    };
    /**
     * Page 0 shares items with pages 1 to 4. A check change on page 0 refreshes all four of them,
     * and a change on any other page refreshes page 0. currentPage must already be set.
     */
    CheckChangedListener checkListener = new CheckChangedListener() {

        @Override
        public void checkChanged() {
            refreshBottomButton();
            if (currentPage.getIndex() == 0) {
                pagerAdapter.getItem(1).checkChanged();
                pagerAdapter.getItem(2).checkChanged();
                pagerAdapter.getItem(3).checkChanged();
                pagerAdapter.getItem(4).checkChanged();
            } else {
                pagerAdapter.getItem(0).checkChanged();
            }
        }
    };


    /**
     * Looks up the button lazily. A size of 0 shows the bare label; otherwise the formatted size
     * is appended to it.
     */
    private void updateBottomButton(long size) {
        if (bottomButton == null) {
            bottomButton = (ButtonFillet) findViewById(R.id.bottom_button);
        }
        if (bottomButton != null) {
            String str = getString(R.string.pm_task_remove);
            if (size == 0) {
                bottomButton.setText(str);
            } else {
                bottomButton.setText(str + " " + FileSizeFormatter.valueToDiskSize(size));
            }

            bottomButton.setTextColor(getResources().getColor(R.color.whitesmoke));
            bottomButton.setBackgroundColor(ThemeUtil.getThemColor());
        }
    }

    /**
     * Logs a page view named after the activity label. If the label is empty or equals the app
     * name, it uses the simple class name instead, so "a.b.DownloadManagerActivity" becomes
     * "DownloadManagerActivity". Any failure is ignored.
     */
    private void logPageView() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
            String pageName = info.loadLabel(pm).toString();
            if (pageName == null || "".equals(pageName) || getResources().getString(R.string.app_name).equals(pageName)) {
                String name = info.name;
                int index = name.lastIndexOf(".");
                pageName = name.substring(index + 1);
            }

            FlurryEventLogger.logEvent(pageName);
        } catch (Exception e) {
        }
    }

    private SpaceSaveCheckDialog.CleanListener cleanListener = new SpaceSaveCheckDialog.CleanListener() {


        @Override
        public void clean() {
            clearSelectedJunk();
        }
    };

    /**
     * When the tab indicator moves, this makes that page current and shows its selected size on
     * the button.
     */
    private TabPageIndicator.OnChangeListener pageChangeListener = new TabPageIndicator.OnChangeListener() {

        @Override
        public void pagechange(int position) {
            currentPage = pagerAdapter.getItem(position);
            currentPage.refreshView();
            refreshBottomButton();
        }
    };

    /**
     * Runs on message 1 once scanning ends. It builds one fragment per type over the same
     * allModels list and makes page 0 current, then hides the loading view. Any exception finishes
     * the activity.
     */
    private void initViewPagers() {
        try {
            List<DownloadListFragment> fragments = new ArrayList<DownloadListFragment>();
            String sectionHeader = "";
            for (int i = 0; i < typeStringIds.length; i++) {
                sectionHeader = getString(typeStringIds[i]);
                DownloadListFragment fragment = DownloadListFragment.newInstance(i, sectionHeader, allModels);
                fragment.setActivityCheckChangedLister(checkListener);
                fragments.add(fragment);
            }
            pagerAdapter = new ItemPagerAdapter(getSupportFragmentManager(), fragments);
            currentPage = pagerAdapter.getItem(0);
            pager.setAdapter(pagerAdapter);
            // Keeps all five fragments alive, so the checkChanged and removeItem calls on pages
            // not in view reach live fragments.
            pager.setOffscreenPageLimit(5);
            pager.setVisibility(View.VISIBLE);

            updateBottomButton(0);
            View loadingView = findViewById(R.id.loading_view);
            loadingView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Does nothing until a page and its adapter exist.
     */
    private void refreshBottomButton() {
        if (currentPage != null) {
            if (currentPage.getAdapter() != null) {
                updateBottomButton(currentPage.getAdapter().getSelectedSize());
            }
        }
    }

    /**
     * A copy of the selection taken when a delete run starts; showMainView sums it for the result
     * dialog.
     */
    List<SelectableItem<AppDetail>> selectedModels = null;

    /**
     * Swaps the pager for the clean list and starts the delete chain with message 3 for the first
     * row. If the list has no first item, it goes straight back to the main view.
     */
    private void showCleanList() {
        pager.setVisibility(View.GONE);
        cleanList.setVisibility(View.VISIBLE);
        contentView.setPadding(0, 0, 0, 0);
        shadowUpLayout.setVisibility(View.GONE);
        bottomButton.setVisibility(View.GONE);

        cleanList.setAdapter(cleanAdapter);
        cleanAdapter.notifyDataSetChanged();
        SelectableItem<AppDetail> item = (SelectableItem<AppDetail>) cleanAdapter.getItem(0);
        if (item != null) {
            Message msg = Message.obtain();
            msg.obj = item;
            msg.what = 3;
            handler.sendMessage(msg);
        } else {
            showMainView();
        }
    }

    View contentView;

    /**
     * Runs on message 4 after an item's thread finishes. It drops the head row, which is the item
     * just deleted, then after 100 ms sends message 3 for the new head. An empty list ends the
     * run.
     */
    private void deleteNextItem() {

        if (cleanAdapter != null && cleanAdapter.getCount() > 0) {
            cleanAdapter.remove(0);
            cleanAdapter.notifyDataSetChanged();
            if (cleanAdapter.getCount() <= 0) {
                showMainView();
            } else {
                // Created inside handleMessage, so this Handler posts to the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SelectableItem<AppDetail> item = (SelectableItem<AppDetail>) cleanAdapter.getItem(0);

                        if (item != null) {
                            Message msg = Message.obtain();
                            msg.obj = item;
                            msg.what = 3;

                            handler.sendMessage(msg);
                        } else {
                            showMainView();
                        }
                    }
                }, 100);
            }
        } else {
            showMainView();
        }
    }

    /**
     * Restores the pager layout with 56dp of bottom padding for the button. After a delete run it
     * totals the snapshot's cacheSize: items of 10 MB and 5 MB make the dialog show 15 MB.
     */
    private void showMainView() {
        pager.setVisibility(View.VISIBLE);
        cleanList.setVisibility(View.GONE);
        contentView.setPadding(0, 0, 0, DisplayUtils.dpToPx(this, 56));
        shadowUpLayout.setVisibility(View.VISIBLE);
        bottomButton.setVisibility(View.VISIBLE);
        if (selectedModels != null) {
            if (!isFinishing()) {
                long size = 0;
                for (SelectableItem<AppDetail> item : selectedModels) {
                    size += item
                            .getContent().cacheSize;
                }
                new SaveSpaceResultDialog(this, size).show();
            }
        }
        refreshBottomButton();
    }

    @Override
    public void changeViewPager(int sourceIndex) {
        pager.setCurrentItem(sourceIndex);
    }

    /**
     * Runs on the main thread. It ignores every message once the activity is finishing. Messages:
     * 0 adds a scanned item, 1 builds the pages, 2 means an item was deleted, 3 starts deleting an
     * item, 4 moves on to the next one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing())
                return;
            switch (msg.what) {
                case 0:
                    AppDetail di = (AppDetail) msg.obj;
                    SelectableItem<AppDetail> item = new SelectableItem<AppDetail>();
                    item.setContent(di);
                    // Duplicates are matched by path without regard to case, so "/sdcard/A.apk"
                    // and "/sdcard/a.apk" count as one item.
                    boolean has = false;
                    for (SelectableItem<AppDetail> node : allModels) {
                        if (node.getContent().path.equalsIgnoreCase(di.path)) {
                            has = true;
                            break;
                        }
                    }
                    if (!has)
                        allModels.add(item);
                    break;
                case 1:
                    if (!isFinishing()) {
                        initViewPagers();
                    }
                    break;

                case 2:
                    item = (SelectableItem<AppDetail>) msg.obj;
                    allModels.remove(item);

                    // On page 0, the item is also taken off page rank + 1 (rank 2 means page 3);
                    // on any other page, it is taken off page 0.
                    if (currentPage.getIndex() == 0) {
                        pagerAdapter.getItem(item.getContent().rank + 1).removeItem(item);
                    } else {
                        pagerAdapter.getItem(0).removeItem(item);
                    }
                    currentPage.refreshView();
                    // Waits 100 ms before moving on to the next row.
                    sendEmptyMessageDelayed(4, 100);
                    break;
                case 3:
                    item = (SelectableItem<AppDetail>) msg.obj;
                    // The totals drop before the thread starts, whether or not the deletion
                    // succeeds.
                    totalSize -= item.getContent().cacheSize;
                    --totalCount;
                    DeleteJunkThread deleteThread = new DeleteJunkThread(item, DownloadManagerActivity.this);
                    deleteThread.start();
                    break;
                case 4:
                    deleteNextItem();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The copy is a separate list, so showMainView still knows what was chosen after cleanAdapter
     * has removed every row.
     */
    protected void clearSelectedJunk() {
        List<SelectableItem<AppDetail>> props = currentPage.getAdapter().getSelectedModels();
        selectedModels = new ArrayList<SelectableItem<AppDetail>>(props);
        cleanAdapter = new DownloadListAdapter(this, props);
        showCleanList();
    }

    @Override
    public void onBackPressed() {
        // Stops scan events before the activity leaves, so nothing more is queued to the handler.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onBackPressed();
    }

    ApplicationEx app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allModels = new ArrayList<SelectableItem<AppDetail>>();
        ThemeUtil.setThemStyle(this);

        final ApplicationEx ex = (ApplicationEx) getApplication();
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.background, typedValue, true);
        int color = typedValue.data;
        // Saves the resolved theme background color under the key "color".
        ExtraDataStore.put(ApplicationEx.getInstance(), "color", color);

        app = (ApplicationEx) getApplication();
        setContentView(R.layout.activity_download_manager);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (DeviceInfoIndicator) findViewById(R.id.indicator);
        indicator.setOnClickTextListener(this);
        cleanList = (ListView) findViewById(R.id.clean_list);
        contentView = findViewById(R.id.content);
        shadowUpLayout = findViewById(R.id.shadow_up_layout);
        bottomButton = (ButtonFillet) findViewById(R.id.bottom_button);
        // Opens the confirm dialog only when the current page has a selection; otherwise it shows
        // a toast.
        bottomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentPage == null)
                    return;
                boolean isSelected = false;
                DownloadSectionAdapter adapter = currentPage.getAdapter();
                if (adapter != null) {
                    isSelected = adapter.hasSelectedItem();
                }

                if (isSelected) {
                    SpaceSaveCheckDialog checkDialog = new SpaceSaveCheckDialog(DownloadManagerActivity.this);
                    checkDialog.setListener(cleanListener);
                    if (!isFinishing())
                        checkDialog.show();
                } else {
                    ToastUtils.showToast(DownloadManagerActivity.this, getResources().getString(R.string.select_one_file));
                }
            }
        });
        viewQuery = new AQuery(this);
        viewQuery.id(R.id.font_icon_back).image(FontIconDrawable.inflate(DownloadManagerActivity.this, R.xml.font_icon40))
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        // Registers before the scanner starts, so its events already have this subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int pixels) {
                indicator.setIndext(position, positionOffset);

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setTextColor(position);

            }
        });
        // Stays visible until initViewPagers hides it after the scan.
        View loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        FileScanner scanner = new FileScanner(this);
        scanner.start();

    }

    /**
     * EventBus calls onEventAsync methods on a background thread, so the work is passed to the
     * main-thread handler.
     */
    public void onEventAsync(ScanCompleteEvent event) {
        handler.sendEmptyMessage(1);
    }

    /**
     * Each scanned item is queued as message 0; all list changes stay on the main thread.
     */
    public void onEventAsync(InfoHolder holder) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = holder.info;
        handler.sendMessage(msg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared foreground flag drops to false while paused and returns to true in onResume.
        ApplicationEx.isForeground = false;
    }

    @Override
    public void onResume() {
        // Language setup and page logging are each wrapped so a failure does not stop the resume.
        // The logging repeats logPageView's label fallback.
        super.onResume();
        try {
            LanguageManager.initLanguage(DownloadManagerActivity.this);
        } catch (Exception e) {
        }

        try {
            PackageManager pm = getPackageManager();
            ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
            String pageName = info.loadLabel(pm).toString();
            if (pageName == null || "".equals(pageName) || getResources().getString(R.string.app_name).equals(pageName)) {
                String name = info.name;
                int index = name.lastIndexOf(".");
                pageName = name.substring(index + 1);
            }
            FlurryEventLogger.logEvent(pageName);
        } catch (Exception e) {
        }
        ApplicationEx.isForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregisters here as well, for exits that do not go through onBackPressed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
