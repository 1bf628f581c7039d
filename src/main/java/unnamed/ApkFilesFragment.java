/*
 * Finds apk files on storage, shows them in a pinned-header list split into an installed group and
 * a not-installed group, and lets the user select and delete them. A scan starts when the fragment
 * resumes with an empty list, or when the rescan button is pressed. The async ScanStartEvent
 * handler then starts a ScanThread, which walks three sets of paths, posts an ApkFoundEvent for
 * each parsed apk, and posts a ScanFinishEvent2 at the end. Main-thread handlers put each found
 * item into its group; on finish they sort, prune empty groups and switch between the list and the
 * empty view. The volatile scanRunning flag is shared by the UI handlers and the scan thread, and
 * clearing it stops the walk at the next apk. Other events move items between the groups when
 * packages are installed or removed, and delete items by folder or after cleaning.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.ApkManagerActivity;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.CustomTextView;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Registered with EventBus in onActivityCreated and unregistered in onDestroy; onEventAsync
 * handlers run on an EventBus background thread, and onEventMainThread handlers run on the UI
 * thread.
 */
public class ApkFilesFragment extends BaseFragment {

    private PinnedHeaderListView listView;
        private ButtonFillet bottomButton;
        /**
         * Owns the visible groups; the rest of the fragment reads and edits them through
         * adapter.getContents().
         */
        private ApkListAdapter adapter;
    private List<TextFilter> groups;
    /**
     * Set from the "index" argument in onAttach; stays -1 when no arguments were given.
     */
    protected int fragmentIndex = -1;
    private boolean scanPending = true;
    /**
     * True while the bottom button shows "rescan"; the button's click handler uses it to choose
     * between rescan() and the clean dialog.
     */
    private boolean rescanMode = false;
    /**
     * Created in onCreateView; supplies the installed-app map for scans and the icons for items
     * added through AppMessage.
     */
    private  StorageInfo storageInfo = null;
    /**
     * Written by the async start/stop handlers and by ScanThread.terminate, and read on the scan
     * thread before each apk is added. It is volatile so that a stop becomes visible to the
     * running loop.
     */
    volatile boolean scanRunning = false;
    /**
     * Cleared when a scan starts and set once scanApks returns, including when it returns early
     * because the scan was cancelled.
     */
    boolean scanCompleted = false;
    /**
     * Reloaded at every startScan and passed to CacheCleaner.isWhiteListforApk when getApkByPath
     * decides whether an apk counts as backed up.
     */
    private List<String> junkWhiteList = new ArrayList<>();
    /**
     * Cleared at each scan; holds the file names, without ".apk", of apks whose path matched one
     * of the backup-directory checks.
     */
    List<String> apkNames = new ArrayList<>();
    /**
     * Cleared at each scan; receives the absolute path of every apk the scan accepts, in visiting
     * order.
     */
    List<String> apkPaths = new ArrayList<>();
    /**
     * 0 sorts by size, 1 by date, 2 by name. Loaded from the "apkfiles_def_sort" preference, which
     * defaults to 2 (name), and rewritten by the sort menu.
     */
    int sortMode = 2;
    /**
     * Replaced by a fresh thread for each scan start; a finished Thread cannot be restarted.
     */
    ScanThread scanThread;
    /**
     * Snapshot of the application's observer list, taken under that list's lock so the scan
     * iterates a stable copy.
     */
    private Set<String> observedApks;
    private Set<String> leftScanPaths;
    /**
     * Only when true does tapping the empty-view text open the share sheet. The batch clean sets
     * it; the "not found" states clear it.
     */
    private boolean hasResults = false;
    private View emptyView;
   ApplicationEx app;

    /**
     * Must run before onCreateView attaches listeners and the list view to the adapter, since
     * those calls dereference it.
     */
    private void initAdapter() {
        groups = new ArrayList<TextFilter>();
        adapter = new ApkListAdapter(getActivity(), groups);
    }

    // 0: by size, 1: by date, 2: by name
    private void sortContents(int mode) {
        // Unknown modes fall through to default and leave every group in its current order.
        switch (mode) {
            case 0:
                sortBySize();
                break;
            case 1:
                sortByDate();
                break;
            case 2:
                sortByName();
                break;
            default:
                break;
        }
    }

    /**
     * Also clears rescanMode, so the next button press opens the clean dialog. An empty s still
     * fills the clean format, just without a size.
     */
    private void setCleanButton(String s) {
        rescanMode = false;
        bottomButton.setText(getString(R.string.clean_format, s));
        bottomButton.setTextColor(getResources().getColor(R.color.text_normal_bright_color));
        bottomButton.setEnabled(true);
    }

    /**
     * Toggles one item's check state in the adapter, redraws, and recomputes the selected size
     * shown on the bottom button.
     */
    ApkListAdapter.OnCheckChangedListener checkChangeListener = new ApkListAdapter.OnCheckChangedListener() {
        @Override
        public void onCheckChanged(View view, ApkListAdapter adapter, int groupIndex, int itemIndex, boolean isChecked) {
            if (isChecked) {
                adapter.check(groupIndex, itemIndex);
                adapter.notifyDataSetChanged();
            } else {
                adapter.uncheck(groupIndex, itemIndex);
                adapter.notifyDataSetChanged();
            }
            updateSelectedSize();
        }
    };

    /**
     * Handles a click on a group header checkbox. Index -1 addresses the group itself, so one
     * click checks or unchecks the whole group through the adapter.
     */
    PinnedHeaderListView.OnSubViewClickListener subViewClickListener = new PinnedHeaderListView.OnSubViewClickListener() {

        @Override
        public void onSubViewClicked(View v, PinnedHeaderListView.SectionHolder adapter, int position) {
            ApkListAdapter sectionAdapter = (ApkListAdapter) adapter;
            // An item index of -1 makes getItem return the group's TextFilter header rather than
            // one of its items.
            TextFilter tf = (TextFilter) sectionAdapter.getItem(position, -1);
            CheckBox cb = (CheckBox) v;

            // The new state is the inverse of the group's stored status, not the checkbox's own
            // state. The checkbox is set afterwards so that it agrees with the adapter.
            if (tf.isCheckStatus()) {
                sectionAdapter.uncheck(position, -1);
                sectionAdapter.notifyDataSetChanged();
                cb.setChecked(false);
            } else {
                sectionAdapter.check(position, -1);
                sectionAdapter.notifyDataSetChanged();
                cb.setChecked(true);
            }
            updateSelectedSize();
        }
    };

    /**
     * Makes three passes: exact observed file paths, then each configured directory under every
     * search root, then the extra directories the application keeps. Each pass reads only one
     * directory level, with no recursion. Every accepted apk is added to apkPaths and, when
     * getApkByPath can build an item, posted as an ApkFoundEvent. The method is synchronized on
     * the fragment, so two scans never interleave their edits of apkPaths and apkNames.
     */
    private synchronized void scanApks(Set<String> OBList, boolean whiteList, Set<String> leftScanPathsSet, List<String> installed) {
        apkPaths.clear();
        apkNames.clear();
        File[] list;
        int i;
        File apkFile;
        AppInfo4 item;
        String fname;
        // Each observed path is tested as a single file; it is accepted only if it exists, ends in
        // ".apk" and is a regular file.
        for (String obPath : OBList) {
            apkFile = new File(obPath);
            if (apkFile.exists()) {
                if (obPath.endsWith(".apk") && apkFile.isFile() && !apkFile.isDirectory()) {
                    // stop when the scan was cancelled
                    if (!scanRunning) return;
                    apkPaths.add(apkFile.getAbsolutePath());
                    // In this pass the backup test looks at the file's own path, and a name is
                    // recorded only for the three BackupPaths directories.
                    if (apkFile.getAbsolutePath().contains(BackupPaths.appBackupDir) || apkFile.getAbsolutePath().contains(BackupPaths.cleanMasterBackupDir)
                            || apkFile.getAbsolutePath().contains(BackupPaths.cleanMasterCnBackupDir)) {
                        fname = apkFile.getName();
                        // Drops the four characters of ".apk"; for example "Notes.apk" becomes
                        // "Notes". The endsWith check above guarantees that the suffix is present.
                        apkNames.add(fname.substring(0, fname.length() - 4));

                    }
                    // externalStorage is false for observed files; only the directory pass below
                    // passes true.
                    item = getApkByPath(apkFile.getAbsolutePath(), installed, false);
                    if (item != null) {
                        EventBus.getDefault().post(new ApkFoundEvent(item));
                    }
                }
            }
        }
        // The database lock is held for the whole second pass, including directory listings and
        // event posts, so any other code waiting on that lock waits until the pass ends.
        synchronized (CacheDatabase.getInstance().getmDbLock()) {
            // scan path constants plus the apk white list, under every search root
            Set<String> paths = new HashSet<String>(CacheDatabase.getInstance()
                    .getApkScanPathConstantList());
            paths.addAll(WhiteList.getWhiteListforApk());
            // One search root per storage location; every configured directory is tried under each
            // root.
            List<String> roots = new StorageInfo(getActivity().getApplicationContext()).getApkSearchPathList();

            for (String root : roots) {
                for (String directory : paths) {
                    // A plain string join with no separator added, so any separator has to come
                    // from the root or the directory string.
                    String dirPath = root + directory;
                    apkFile = new File(dirPath);
                    try {
                        // listFiles gives null for a missing path or a non-directory, and the null
                        // check below skips it. An OutOfMemoryError from a huge listing skips only
                        // that directory.
                        list = apkFile.listFiles();
                    } catch (OutOfMemoryError oome) {
                        // continue with next path list
                        continue;
                    }
                    if (list != null) {
                        if (list.length > 0) {
                            for (i = 0; i < list.length; i++) {
                                if (list[i].exists()) {
                                    if (list[i].getAbsolutePath().endsWith(".apk") && list[i].isFile() && !list[i].isDirectory()) {
                                        // stop when the scan was cancelled
                                        if (!scanRunning) return;
                                        apkPaths.add(list[i].getAbsolutePath());
                                        // Here the test uses the directory being listed, not the
                                        // file. Any directory whose lower-cased path contains
                                        // "backup" also counts, in addition to the three
                                        // BackupPaths directories.
                                        if (apkFile.getAbsolutePath().contains(BackupPaths.appBackupDir) || apkFile.getAbsolutePath().contains(BackupPaths.cleanMasterBackupDir)
                                                || apkFile.getAbsolutePath().contains(BackupPaths.cleanMasterCnBackupDir) || apkFile.getAbsolutePath().toLowerCase().contains("backup")) {
                                            fname = list[i].getName();
                                            apkNames.add(fname.substring(0, fname.length() - 4));
                                        }
                                        // Only apks found under the search roots are built with
                                        // externalStorage true, which changes the white-list test
                                        // in getApkByPath.
                                        item = getApkByPath(list[i].getAbsolutePath(), installed, true);
                                        if (item != null) {
                                            EventBus.getDefault().post(new ApkFoundEvent(item));
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

        }
        // additional scan paths kept by the application

        if (leftScanPathsSet != null && leftScanPathsSet.size() > 0) {
            // Each extra path is listed as a directory, with the same one-level, apk-only filter
            // and the same cancellation check as the root pass.
            for (String obPath : leftScanPathsSet) {
                apkFile = new File(obPath);
                try {
                    list = apkFile.listFiles();
                } catch (OutOfMemoryError oome) {
                    // continue with next path list
                    continue;
                }
                if (list != null) {
                    if (list.length > 0) {
                        for (i = 0; i < list.length; i++) {
                            if (list[i].exists()) {
                                if (list[i].getAbsolutePath().endsWith(".apk") && list[i].isFile() && !list[i].isDirectory()) {
                                    // stop when the scan was cancelled
                                    if (!scanRunning) return;
                                    apkPaths.add(list[i].getAbsolutePath());
                                    if (apkFile.getAbsolutePath().contains(BackupPaths.appBackupDir) || apkFile.getAbsolutePath().contains(BackupPaths.cleanMasterBackupDir)
                                            || apkFile.getAbsolutePath().contains(BackupPaths.cleanMasterCnBackupDir) || apkFile.getAbsolutePath().toLowerCase().contains("backup")) {
                                        fname = list[i].getName();
                                        apkNames.add(fname.substring(0, fname.length() - 4));
                                    }
                                    // Extra scan paths are evaluated with externalStorage false.
                                    item = getApkByPath(list[i].getAbsolutePath(), installed, false);
                                    if (item != null) {
                                        EventBus.getDefault().post(new ApkFoundEvent(item));
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the scan thread. It loads the junk white list and the observer snapshot, builds the
     * list of installed package names, scans, then marks completion and posts ScanFinishEvent2. If
     * anything throws, the stack trace is printed and no finish event is posted.
     */
    private void startScan(boolean whiteList) {
        junkWhiteList = WhiteListManager.getInstance(getActivity()).getJunkApkWhiteList();
        app = (ApplicationEx) getActivity().getApplication();
        leftScanPaths = app.getLeftScanPathList();

        try {
            // Copies the list while holding its lock, so the application can change its own list
            // during the long scan.
            synchronized (app.getObserverApkList()) {
                observedApks = new HashSet<String>(app.getObserverApkList());
            }
            // Built once per scan and passed into every getApkByPath call for the
            // installed-versus-not test.
            List<String> installed = getInstalledAppPackages();
            // get all apks on sdcard, find their pkg names
            scanApks(observedApks, whiteList, leftScanPaths, installed);
            scanCompleted = true;
            EventBus.getDefault().post(new ScanFinishEvent2());

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * A selection of zero bytes yields an empty size string, so the button shows the clean label
     * without a figure; any other total is formatted as a disk size.
     */
    private void updateSelectedSize() {
        long totalSize = adapter.getSelectedSize();
        String size = "";
        if (totalSize == 0)
            size = "";
        else
            size = FileSizeFormatter.valueToDiskSize(totalSize);
        setCleanButton(size);
    }

    /**
     * Leaves the button enabled, with rescanMode true, so the next click calls rescan().
     */
    private void setRescanState() {
        rescanMode = true;
        bottomButton.setText(getString(R.string.rescan));
        bottomButton.setTextColor(getResources().getColor(R.color.text_normal_bright_color));
        bottomButton.setEnabled(true);
    }

    /**
     * The button is disabled while scanning, so it cannot be clicked until a finish handler
     * switches it to the clean or rescan state.
     */
    private void setScanningState() {
        rescanMode = false;
        bottomButton.setText(getResources().getString(R.string.scanning));
        bottomButton.setTextColor(getResources().getColor(R.color.text_color));
        bottomButton.setEnabled(false);
    }

    private void sortByName() {
        // Sorts the items inside each group in place; the order of the groups themselves is not
        // changed.
        List<TextFilter> groups = adapter.getContents();
        for (TextFilter group : groups) {
            group.sortAsName();
        }
    }

    private void sortBySize() {
        List<TextFilter> groups = adapter.getContents();
        for (TextFilter group : groups) {
            group.sortAsSize();
        }
    }

    private void sortByDate() {
        List<TextFilter> groups = adapter.getContents();
        for (TextFilter group : groups) {
            group.sortAsDate();
        }
    }

    /**
     * Shows loading, then after 800 ms clears the adapter's contents and starts a new scan, whose
     * finish event redraws the views. Nothing happens if the activity is gone or finishing by then.
     */
    private void rescan() {
        showLoading();
        setScanningState();
        // The Handler is created on the thread that calls rescan (the button click, so the UI
        // thread), which means the delayed runnable also runs there and can touch the adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) return;
                adapter.getContents().clear();
                adapter.notifyDataSetChanged();
                // Picked up by the async ScanStartEvent handler, which starts or restarts the scan
                // thread.
                EventBus.getDefault().post(new ScanStartEvent());
            }
        }, 800);
    }

    /**
     * Needs the fragment's view to exist; it is called from onActivityCreated and from rescan().
     */
    private void showLoading() {
        getView().findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.apkfiles_list).setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the activity, adapter, empty view and fragment view all exist, so it is
     * harmless to call after teardown. An empty adapter shows the "not found" text and the rescan
     * button; otherwise the list is shown and the activity is told to show its sort control.
     */
    private void refreshViewState() {
        if (getActivity() == null || getActivity().isFinishing() || adapter == null
                || emptyView == null || getView() == null) {
            return;
        }
        if (adapter.isNull()) {
            getView().findViewById(R.id.loading_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.apkfiles_list).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            TextView tview = (TextView) emptyView.findViewById(R.id.empty_text);
            emptyView.findViewById(R.id.imagebutton_clean_apks_result_share).setVisibility(View.GONE);
            // hasResults is reset only when the text view is present.
            if (tview != null) {
                tview.setText(R.string.apk_not_found);
                hasResults = false;
            }
            setRescanState();
        } else {
            ((ApkManagerActivity) getActivity()).setApkFileSortDisplay(true);
            getView().findViewById(R.id.loading_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.apkfiles_list).setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike refreshViewState, it has no guards and expects the view and emptyView to exist. In
     * the non-empty branch it only removes groups with no items and never changes visibility.
     */
    private void refreshList() {

        if (adapter.isNull()) {
            getView().findViewById(R.id.loading_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.apkfiles_list).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            TextView tview = (TextView) emptyView
                    .findViewById(R.id.empty_text);
            emptyView.findViewById(R.id.imagebutton_clean_apks_result_share).setVisibility(View.GONE);
            hasResults = false;
            tview.setText(R.string.apk_not_found);
            setRescanState();

        } else {
            // drop groups that have no items left
            List<TextFilter> groups = adapter.getContents();
            // Removal goes through the iterator, so the group list can be shrunk during the loop
            // without a ConcurrentModificationException.
            Iterator<TextFilter> inter = groups.iterator();
            while (inter.hasNext()) {
                TextFilter group = inter.next();
                if (group.getItems().size() <= 0) {

                    inter.remove();
                    adapter.notifyDataSetChanged();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each valid choice is stored with commit(), a synchronous preference write, and then the
     * groups are sorted. Any index other than 0, 1 or 2 changes nothing, but refreshList still
     * runs.
     */
    PopupMenu.SortItemClickListener sortListener = new PopupMenu.SortItemClickListener() {

        @Override
        public void onItemClick(int index) {
            switch (index) {
                case 0:
                    sortMode = index;
                    app.getGlobalSettingPreference().edit().putInt("apkfiles_def_sort", index).commit();
                    sortBySize();
                    break;
                case 1:
                    sortMode = index;
                    app.getGlobalSettingPreference().edit().putInt("apkfiles_def_sort", index).commit();
                    sortByDate();
                    break;
                case 2:
                    sortMode = index;
                    app.getGlobalSettingPreference().edit().putInt("apkfiles_def_sort", index).commit();
                    sortByName();
                    break;
                default:
                    break;
            }
            refreshList();
        }
    };

    /**
     * The index argument is read back in onAttach into fragmentIndex.
     */
    public static ApkFilesFragment newInstance(int index) {
        ApkFilesFragment fragment = new ApkFilesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any running scan stops whenever the fragment pauses; the async stop handler clears the
        // flag.
        EventBus.getDefault().post(new ScanStopEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is how the first scan begins. Later resumes restart scanning only if nothing was
        // found, and existing results are kept otherwise.
        if (adapter.isNull()) {
            EventBus.getDefault().post(new ScanStartEvent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register call in onActivityCreated.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private List<String> getInstalledAppPackages() {
        List<String> ret = new ArrayList<String>();
        // Copies the keys of StorageInfo's installed-app map; getApkByPath then checks membership
        // with List.contains.
        for (String key : storageInfo.getInstalledAppMap().keySet()) {
            ret.add(key);
        }
        return ret;
    }

    // runs the apk file scan while scanning is enabled
    public void getInstalledApkThread(boolean whiteList) {
        // Called only from ScanThread.run, so the scan and its event posts run on that thread. If
        // a stop cleared the flag before the thread got here, nothing is scanned.
        if (scanRunning) {
            startScan(whiteList);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created before anything else in this method, because the installed-app lookup and the
        // icon lookup depend on it.
        storageInfo = new StorageInfo(
                getActivity());
        app = (ApplicationEx) getActivity().getApplication();
        sortMode = app.getGlobalSettingPreference().getInt("apkfiles_def_sort", 2);
        View rootView = inflater.inflate(R.layout.fragment_apkfiles, container,
                false);

        initAdapter();
        adapter.setOnSubViewClickListener(subViewClickListener);
        adapter.setOnCheckChangedListener(checkChangeListener);
        emptyView = rootView.findViewById(R.id.empty_view);
        // The share action runs only after a batch clean has set hasResults; in the "not found"
        // state the tap does nothing.
        emptyView.findViewById(R.id.empty_text).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (hasResults)
                    ShareUtil.shareInfo2Friends(String
                                    .format(getString(R.string.share_text_memery_boosted),
                                            getString(R.string.share_text_our_website)),
                            getActivity());

            }
        });
        listView = (PinnedHeaderListView) rootView.findViewById(R.id.apkfiles_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

        });
        // The ScanFinishEvent2 handler sorts only when the adapter has a list view, which this
        // call provides.
        adapter.setListView(listView);
        bottomButton = (ButtonFillet) rootView.findViewById(R.id.bottom_button);
        // The fragment starts in the disabled scanning state until a finish handler or a clean
        // listener changes it.
        setScanningState();
        CustomTextView viewButton = (CustomTextView) rootView.findViewById(R.id.view_button);
        viewButton.setBackgroundColor(ThemeUtil.getThemColor());
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryEventLogger.logEvent("ShareApk(ApkFiles)");
                ShareUtil.shareInfo2Friends(
                        String.format(getString(R.string.share_text_memery_boosted), getString(R.string.share_text_our_website)),
                        getActivity());
            }

        });
        rootView.findViewById(R.id.share_apk_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryEventLogger.logEvent("ShareApk(ApkFiles)");
                ShareUtil.shareInfo2Friends(
                        String.format(getString(R.string.share_text_memery_boosted), getString(R.string.share_text_our_website)),
                        getActivity());
            }
        });
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rescanMode) {
                    rescan();
                } else {
                    // Validate selection size
                    List<SelectableItem<AppInfo4>> selectedApps = adapter.getSelectedItems();
                    if (selectedApps.size() > 0) {
                        ApkCleanDialog dialog = new ApkCleanDialog(getActivity(), selectedApps);
                        dialog.setListener(cleanApksListener);
                        // show() is skipped while the activity is finishing, and exceptions from
                        // it are printed rather than thrown.
                        if (!getActivity().isFinishing())
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    } else {
                        if (!getActivity().isFinishing())
                            ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.select_one));
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Called from the detail dialog for one apk. It tries StorageInfo.cleanApk first and falls
     * back to a content-provider delete when that returns false. Then it drops the item, refreshes
     * the button and list, adds the apk's size to the today and history totals, and posts an
     * ApkCleanedEvent with the path.
     */
    private ApkDetailDialog.OnCleanApkListener cleanApkListener = new ApkDetailDialog.OnCleanApkListener() {

        @Override
        public void onCleanApk(SelectableItem<AppInfo4> selectableItem) {
            final StorageInfo si = new StorageInfo(
                    getActivity());
            String fpath = selectableItem.getContent().getApkPath();
            if (!si.cleanApk(fpath)) {
                StorageInfo.deleteFileContentProvider(getContext(), fpath);
            }

            adapter.removeItem(selectableItem);
            updateSelectedSize();
            refreshList();
            si.writeTodayCleannedSize(selectableItem.getContent().getApkSize());
            si.addHistoryCleanSize(selectableItem.getContent().getApkSize());
            ApkCleanedEvent ace = new ApkCleanedEvent();
            ace.setApkPath(fpath);
            EventBus.getDefault().post(ace);

        }
    };
    /**
     * Deletes each selected apk the same way as the single-item listener and posts one
     * ApkCleanedEvent per file. The sizes are summed and written once: two apks of 3 MB and 5 MB
     * add 8 MB to each total and show 8 MB in the completion text.
     */
    private ApkCleanDialog.OnCleanApksListener cleanApksListener = new ApkCleanDialog.OnCleanApksListener() {

        @Override
        public void onCleanApks(List<SelectableItem<AppInfo4>> applist) {
            long totalSize = 0;
            final StorageInfo si = new StorageInfo(
                    getActivity());
            for (SelectableItem<AppInfo4> selItem : applist) {
                String fpath = selItem.getContent().getApkPath();
                if (!si.cleanApk(fpath)) {
                    StorageInfo.deleteFileContentProvider(getContext(), fpath);
                }
                adapter.removeItem(selItem);
                long fSize = selItem.getContent().getApkSize();
                totalSize += fSize;
                ApkCleanedEvent ace = new ApkCleanedEvent();
                ace.setApkPath(fpath);
                EventBus.getDefault().post(ace);
            }
            si.writeTodayCleannedSize(totalSize);
            si.addHistoryCleanSize(totalSize);
            getView().findViewById(R.id.loading_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.apkfiles_list).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            TextView tview = (TextView) emptyView
                    .findViewById(R.id.empty_text);
            // Set to true only here, so tapping the completion text opens the share sheet. The
            // "not found" paths reset it.
            hasResults = true;
            tview.setText(Html.fromHtml(getString(R.string.apk_clean_complete, FileSizeFormatter.valueToDiskSize(totalSize))));
            getView().findViewById(R.id.imagebutton_clean_apks_result_share).setVisibility(View.GONE);

            // The list stays hidden after a batch clean, and the button changes to rescan, even if
            // some items remain.
            setRescanState();
            adapter.notifyDataSetChanged();

        }
    };

    /**
     * Tapping an item opens its detail dialog; a clean from that dialog comes back through
     * cleanApkListener.
     */
    private PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
            SelectableItem<AppInfo4> selectableItem = (SelectableItem<AppInfo4>) ((ApkListAdapter) parent.getAdapter()).getItem(section, position);
            ApkDetailDialog dialog = new ApkDetailDialog(getActivity(),
                    selectableItem);
            dialog.setListener(cleanApkListener);
            if (!getActivity().isFinishing())
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
        }
    };

    /**
     * Reads the package data of an apk file and creates its AppInfo4.
     * <p/>
     * Returns null if the file no longer exists.
     */
    protected AppInfo4 getApkByPath(String path, List<String> installed, boolean externalStorage) {
        AppInfo4 item = new AppInfo4();
        final PackageManager pm = getActivity().getPackageManager();
        // Returns null when the file cannot be parsed as a package; the else branch below then
        // builds the item from file attributes alone.
        PackageInfo appInfo = pm.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        String fileName;
        if (appInfo != null) {
            final ApplicationInfo appInfoSc = appInfo.applicationInfo;
            // archive info has no source dir set, so point it at the file to load label and icon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                appInfoSc.sourceDir = path;
                appInfoSc.publicSourceDir = path;
            }
            String appName = "";
            // Any exception from loadLabel leaves appName empty, which triggers the file-name
            // fallback below.
            try {
                appName = appInfoSc.loadLabel(pm).toString();
            } catch (Exception e) {

            }
            if (appName.equals("")) {
                // fall back to the file name
                File f = new File(path);
                fileName = f.getName();
                appName = fileName;
            }
            item.setName(appName);
            item.setPkgName(appInfo.packageName);
            item.setCurrentVerName(appInfo.versionName);
            item.setCurrentVerCode(String.valueOf(appInfo.versionCode));
            item.setPro_icon(appInfo.applicationInfo.loadIcon(pm));
            item.setFirstInstallTime(appInfo.firstInstallTime);
            item.setLastUpdateTime(appInfo.lastUpdateTime);
            // sourceDir was set to path above on FROYO and later, so the stored apk path normally
            // equals the path argument.
            item.setApkPath(appInfo.applicationInfo.sourceDir);

            // FLAG_SYSTEM comes from the archive's own application flags, not from any installed
            // copy.
            if ((appInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                item.setType(AppInfo4.AppType.SYSTEM);
            } else {
                item.setType(AppInfo4.AppType.USER);
            }
            // For installed packages the installed version code is recorded as the latest version.
            // If the lookup fails, the trace is printed and the item still counts as installed.
            if (installed.contains(appInfo.packageName)) {
                try {
                    PackageInfo pi2 = getActivity().getPackageManager()
                            .getPackageInfo(appInfo.packageName, PackageManager.GET_SIGNATURES);
                    item.setLatestVerCode(String.valueOf(pi2.versionCode));

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                item.setInstalled(true);
            } else {
                item.setInstalled(false);
            }
        } else { // use file info if android doesn't handle it
            // Unparseable archives get only size, modification time, path and file name; their
            // package name, version and icon are never set. The item becomes null if the file is
            // gone.
            File apkFile = new File(path);
            if (apkFile.exists()) {
                item.setApkSize(apkFile.length());
                item.setLastUpdateTime(apkFile.lastModified());
                item.setApkPath(apkFile.getAbsolutePath());
                item.setName(apkFile.getName());

            } else {
                item = null;

            }
        }

        // Only parsed archives reach this block. It sets the backup flag and the file size, and it
        // returns null if the file disappeared after parsing.
        if (appInfo != null) {
            File apkFile = new File(path);
            if (apkFile.exists()) {
                String parent = apkFile.getParentFile().getAbsolutePath();
                // The default apk white list is checked first; otherwise the user's junk list is
                // checked with the externalStorage flag from the calling pass.
                if (CacheCleaner.isDefaultWhilteListforApk(parent)) {
                    item.setBackuped(true);
                } else if (CacheCleaner.isWhiteListforApk(getActivity().getApplicationContext(), parent, junkWhiteList, externalStorage)) {
                    item.setBackuped(true);
                }
                else {


                    item.setBackuped(false);
                }
                item.setApkSize(apkFile.length());
                // Overwrites the lastUpdateTime taken from package info with the file's
                // modification time, which the date sort then uses.
                item.setLastUpdateTime(apkFile.lastModified());

            } else {
                item = null;
            }
        }
        return item;
    }

    /**
     * Saves nothing and does not call super; after recreation the list starts empty, so onResume
     * triggers a new scan.
     */
    @Override
    public void onSaveInstanceState(Bundle instate) {
    }

    @Override
    public void onActivityCreated(Bundle Bundle) {
        super.onActivityCreated(Bundle);

        ((ApkManagerActivity) getActivity()).setApkfilesPopItemListener(sortListener);
        showLoading();
        // The isRegistered check prevents a double registration when the activity is created again
        // for the same fragment.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            fragmentIndex = args.getInt("index", -1);
        }
    }

    @Override
    public void addTouchViews() {

    }

    @Override
    public void removeTouchViews() {

    }

    /**
     * terminate() only clears the shared flag, which scanApks checks before adding each apk. The
     * scan therefore ends at its next accepted file, not immediately.
     */
    class ScanThread extends Thread {
        @Override
        public void run() {
            getInstalledApkThread(false);
        }

        public void terminate() {
            scanRunning = false;
        }

    }

    /**
     * Runs on an EventBus background thread. If no scan thread is alive, a new one starts at once.
     * Otherwise the old thread is told to stop and interrupted, then this handler polls every 20
     * ms until it has terminated, so two scan threads never run together.
     */
    public void onEventAsync(ScanStartEvent event) {
        if (getActivity().isFinishing()) return;
        scanRunning = true;
        scanCompleted = false;
        if (scanThread == null || scanThread.getState() == Thread.State.TERMINATED) {
            scanThread = new ScanThread();
            scanThread.start();
        } else {
            scanThread.terminate();
            try {

                scanThread.interrupt();
            } catch (Exception e) {

            }


            // This busy wait blocks only the EventBus background thread, not the UI. It lasts
            // until the old scan reaches a flag check or finishes.
            while (scanThread != null && scanThread.getState() != Thread.State.TERMINATED) {
                SystemClock.sleep(20);
            }

            // terminate() cleared the flag, enable it again for the new scan
            scanRunning = true;
            scanThread = new ScanThread();
            scanThread.start();
        }
    }

    public void onEventAsync(ScanStopEvent event) {
        // Stop requests are ignored while the activity is finishing; otherwise the flag is cleared
        // and the thread ends at its next check.
        if (!getActivity().isFinishing()) {
            scanRunning = false;
            if (scanThread != null && scanThread.getState() != Thread.State.TERMINATED) {
                scanThread.terminate();
            }
        }
    }

    /**
     * Moves every item whose package matches the event from the type 0 (installed) group to the
     * type 1 group, and marks it as not installed. The source group's size and count are lowered
     * for each moved item. The target group is created and appended if it is missing.
     */
    public void onEventMainThread(ApkRemovedEvent event) {
        AppInfo4 info = event.getMessage();
        TextFilter group = null;
        TextFilter group2 = null;
        for (TextFilter group1 : adapter.getContents()) {
            if (group1.getContent().type == 0) {
                group2 = group1;
            } else if (group1.getContent().type == 1) {
                group = group1;
            }
        }
        List<SelectableItem<AppInfo4>> items;
        if (group2 != null) {
            items = group2.getItems();
            Iterator<SelectableItem<AppInfo4>> inter = items.iterator();
            while (inter.hasNext()) {
                SelectableItem<AppInfo4> item = inter.next();
                if (item.getContent().getPkgName().equals(info.getPkgName())) {
                    inter.remove();
                    group2.getContent().size -= item.getContent().getApkSize();
                    group2.getContent().count--;
                    if (group == null) {
                        group = new TextFilter();
                        GroupInfo info2 = new GroupInfo();
                        info2.type = 1;
                        info2.titleRes = R.string.uninstall;
                        info2.count = 0;
                        info2.iconRes = R.drawable.app_uninstall;
                        group.setContent(info2);
                        adapter.getContents().add(group);

                    }
                    item.getContent().setInstalled(false);
                    group.addItem(item);
                    // refreshList runs after each moved item, so an installed group left with no
                    // items is dropped right away.
                    refreshList();
                }
            }
        }
    }

    public void onEventMainThread(DirUninstallInfo dirInfo) {
        // Each folder path is removed from the adapter and the list is refreshed after every
        // removal; a null array changes nothing. The selected size is recomputed once, at the end.
        String[] folders = dirInfo.getDirList();
        if (folders != null) {
            for (String folder : folders) {
                adapter.removeByPath(folder);
                refreshList();
            }
            updateSelectedSize();
        }

    }

    /**
     * Moves items whose package matches the message from the type 1 group to the type 0
     * (installed) group and marks them installed. The installed group is created at index 0 if it
     * is missing. If there is no type 1 group, nothing happens.
     */
    public void onEventMainThread(MessageHolder event) {
        List<SelectableItem<AppInfo4>> items;
        TextFilter group = null;
        TextFilter group2 = null;
        String pkg = event.getMessage();
        for (TextFilter group1 : adapter.getContents()) {
            if (group1.getContent().type == 0) {
                group = group1;
            } else if (group1.getContent().type == 1) {
                group2 = group1;
            }
        }
        if (group2 == null) {
            return;
        }
        items = group2.getItems();
        Iterator<SelectableItem<AppInfo4>> inter = items.iterator();
        while (inter.hasNext()) {
            SelectableItem<AppInfo4> item = inter.next();
            if (item.getContent().getPkgName().equals(pkg)) {
                inter.remove();
                if (group == null) {
                    group = new TextFilter();
                    GroupInfo info2 = new GroupInfo();
                    info2.type = 0;
                    info2.titleRes = R.string.installed;
                    info2.count = 0;
                    info2.iconRes = R.drawable.app_installed;
                    group.setContent(info2);
                    adapter.getContents().add(0, group);

                }
                item.getContent().setInstalled(true);
                group.addItem(item);
                refreshList();
            }
        }

    }

    /**
     * Adds one scanned apk to the installed group (type 0, kept first) or the not-installed group
     * (type 1, appended); either group is created on first use. An apk with the fixed name in the
     * appbackup folder of external storage is skipped.
     */
    public void onEventMainThread(ApkFoundEvent apkFoundEvent) {
        TextFilter group0 = null;
        TextFilter group1 = null;
        SelectableItem<AppInfo4> selectableItem;
        AppInfo4 item = apkFoundEvent.getMessage();
        String fpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "appbackup" + File.separator;
        String ownApkPath = fpath + "PowerClean.apk";
        String powerCleanApk = new String(ownApkPath);
        if (!item.getApkPath().equals(powerCleanApk)) {
            if (item != null) {
                if (item.isInstalled()) {
                    // There is no break, so the last group of type 0 wins if more than one exists.
                    for (TextFilter group2 : adapter.getContents()) {
                        if (group2.getContent().type == 0) {
                            group0 = group2;
                        }
                    }
                    if (group0 == null) {
                        group0 = new TextFilter();
                        GroupInfo info = new GroupInfo();
                        info.type = 0;
                        info.titleRes = R.string.installed;
                        info.count = 0;
                        info.iconRes = R.drawable.app_installed;
                        group0.setContent(info);
                        selectableItem = new ApkListItem();
                        selectableItem.setContent(item);
                        // Newly found items always start unchecked, so a fresh scan does not add
                        // to the selected size.
                        selectableItem.setCheckStatus(false);
                        group0.setCheckStatus(false);
                        group0.addItem(selectableItem);
                        adapter.getContents().add(0, group0);
                    } else {
                        selectableItem = new ApkListItem();
                        selectableItem.setContent(item);
                        selectableItem.setCheckStatus(false);
                        group0.addItem(selectableItem);
                    }
                } else {
                    for (TextFilter group2 : adapter.getContents()) {
                        if (group2.getContent().type == 1) {
                            group1 = group2;
                        }
                    }
                    if (group1 == null) {
                        group1 = new TextFilter();
                        GroupInfo info = new GroupInfo();
                        info.type = 1;
                        info.titleRes = R.string.notinstalled;
                        info.count = 0;
                        info.iconRes = R.drawable.app_uninstall;
                        group1.setContent(info);
                        selectableItem = new ApkListItem();
                        selectableItem.setContent(item);
                        selectableItem.setCheckStatus(false);
                        group1.setCheckStatus(false);
                        group1.addItem(selectableItem);
                        adapter.getContents().add(group1);
                    } else {
                        selectableItem = new ApkListItem();
                        selectableItem.setContent(item);
                        selectableItem.setCheckStatus(false);
                        group1.addItem(selectableItem);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Order matters here. When the list is empty, refreshList sets the rescan state,
     * updateSelectedSize then sets the clean state, and refreshViewState sets rescan again. When
     * the list is not empty, the button ends in the clean state with the selected size.
     */
    public void onEventMainThread(ScanFinishEvent2 event) {
        if (adapter.getListView() != null)
            sortContents(sortMode);
        refreshList();
        updateSelectedSize();
        refreshViewState();

    }

    /**
     * Works on a clone of the received app info. It first posts an ApkInfoEvent describing the
     * clone as a type 1 PackageFileInfo, then adds the clone, unchecked and with its icon from
     * storageInfo, to the first installed group. That group is created at index 0 if it is
     * missing.
     */
    public void onEventMainThread(AppMessage message) {
        TextFilter group = null;
        AppInfo4 appInfo = message.getMessage().clone();
        if (appInfo != null) {
            PackageFileInfo info1 = new PackageFileInfo();
            info1.setType(1);
            info1.setPkgName(appInfo.pkgName);
            info1.setSize(appInfo.getApkSize());
            info1.setFileTime(appInfo.getLastUpdateTime());
            info1.setName(appInfo.name);
            info1.setInstalled(appInfo.isInstalled());
            info1.setVersion(appInfo.getCurrentVerName());
            info1.setPath(appInfo.getApkPath());
            ApkInfoEvent apkInfoEvent = new ApkInfoEvent();
            apkInfoEvent.setInfo(info1);
            EventBus.getDefault().post(apkInfoEvent);
            SelectableItem<AppInfo4> selectableItem;
            // Breaks at the first type 0 group, unlike the found-apk handler, which keeps the last
            // match.
            for (TextFilter group1 : adapter.getContents()) {
                if (group1.getContent().type == 0) {
                    group = group1;
                    break;
                }
            }
            selectableItem = new ApkListItem();
            if (storageInfo != null)
                appInfo.setPro_icon(storageInfo.getAppIcon(appInfo.pkgName));
            selectableItem.setContent(appInfo);
            selectableItem.setCheckStatus(false);
            if (group == null) {
                group = new TextFilter();
                GroupInfo info = new GroupInfo();
                info.type = 0;
                info.titleRes = R.string.installed;
                info.count = 0;
                info.iconRes = R.drawable.app_installed;
                group.setContent(info);
                group.setCheckStatus(false);
                adapter.getContents().add(0, group);
            }
            group.addItem(selectableItem);

            // Refreshes the list, the button size and the view state in the same order as the
            // scan-finish handler.
            refreshList();

            updateSelectedSize();
            refreshViewState();

        }

    }
}
