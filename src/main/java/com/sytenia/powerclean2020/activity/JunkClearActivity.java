package com.sytenia.powerclean2020.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.shamanland.fonticon.FontIconDrawable;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.model.adapter.SubPinnedHeaderListView;
import com.sytenia.powerclean2020.service.lionmobiService;
import com.sytenia.powerclean2020.view.JunkScanGroupList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

import unnamed.ApkJunkDialog;
import unnamed.CacheDetailDialog;
import unnamed.CleanCacheDialog;
import unnamed.CleanDoneEvent;
import unnamed.CleanTaskResetEvent;
import unnamed.ClearModeHolder;
import unnamed.ClearModelStore;
import unnamed.DisplayUtils;
import unnamed.EmptyFolderDialog;
import unnamed.EmptyFolderDialog2;
import unnamed.FileSizeFormatter;
import unnamed.FlurryEventLogger;
import unnamed.GroupContent;
import unnamed.JunkContent;
import unnamed.JunkGroup;
import unnamed.JunkItemEvent;
import unnamed.JunkItemList;
import unnamed.JunkListAdapter;
import unnamed.JunkPathItem;
import unnamed.LogFileDialog;
import unnamed.MessageCode;
import unnamed.OtherCacheDialog;
import unnamed.OtherFolderDialog;
import unnamed.PatchInfo;
import unnamed.PathInfo;
import unnamed.ReloadCacheEvent;
import unnamed.ResidualCleanDialog;
import unnamed.ScanPathEvent;
import unnamed.ScreenRefreshEvent;
import unnamed.SelectableItem;
import unnamed.WhiteListManager;

/**
 * Junk scan and clean. ReloadCacheEvent starts JunkCleaner in lionmobiService; each find arrives as
 * a JunkItemEvent and goes into a section of JunkListAdapter (0 cache, 1 APK, 2 residual, 3 ad
 * cache, 4 memory below API 26). The scan is over when MessageCode 2, 3, 4 and 5 have come. Clean
 * posts every checked item as a ClearModeHolder and opens CleanResultActivity once each has
 * answered with CleanDoneEvent.
 */
public class JunkClearActivity extends BaseActivity implements JunkListAdapter.CheckListener {
    private final List<JunkItemList> sections = new ArrayList<JunkItemList>();
    private final Set<Integer> finishedCodes = new HashSet<Integer>();
    private JunkListAdapter adapter;
    private JunkScanGroupList scanGroupList;
    private SubPinnedHeaderListView listView;
    private TextView pathText;
    private TextView totalText;
    private Button cleanButton;
    private boolean scanning = true;
    private int pendingCleans = -1;
    private long freedSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clear);
        logNotificationClick();
        ((ImageView) findViewById(R.id.font_icon_back)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        findViewById(R.id.font_icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.junk_ignore_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(JunkClearActivity.this, JunksWhiteListActivity.class));
            }
        });
        pathText = (TextView) findViewById(R.id.junk_scan_path);
        totalText = (TextView) findViewById(R.id.junk_total_size);
        scanGroupList = (JunkScanGroupList) findViewById(R.id.junk_scan_group);
        cleanButton = (Button) findViewById(R.id.junk_clean_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanSelected();
            }
        });
        addSection(R.string.junk_section_cache);
        addSection(R.string.apk_files);
        addSection(R.string.junk_section_residual);
        addSection(R.string.ad_cache);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            addSection(R.string.memory);
        }
        adapter = new JunkListAdapter(this, sections);
        adapter.setOnCheckChangedListener(this);
        listView = (SubPinnedHeaderListView) findViewById(R.id.junk_list);
        listView.setAdapter(adapter);
        adapter.setListView(listView);
        listView.setOnItemClickListener(new ItemClickListener());

        EventBus.getDefault().register(this);
        startService(new Intent(this, lionmobiService.class));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            scanMemory();
        }
        startScan.run();
    }

    /** Posts ReloadCacheEvent once lionmobiService has its junk engine listening. */
    private final Runnable startScan = new Runnable() {
        @Override
        public void run() {
            if (EventBus.getDefault().hasSubscriberForEvent(ReloadCacheEvent.class)) {
                EventBus.getDefault().post(new ReloadCacheEvent());
            } else if (!isFinishing()) {
                new Handler().postDelayed(this, 200);
            }
        }
    };

    private void logNotificationClick() {
        Intent intent = getIntent();
        String from = intent.hasExtra("fromJunkFeqCheck") ? "fromJunkFeqCheck"
                : intent.hasExtra("fromJunkCleanNotifyCheck") ? "fromJunkCleanNotifyCheck" : null;
        if (from != null) {
            long shownFor = System.currentTimeMillis() / 1000 - intent.getLongExtra("fromNotifyShowTime", 0);
            FlurryEventLogger.logEvent("垃圾清理通知点击", "Junk notification click", from,
                    intent.getStringExtra(from) + (shownFor < 2 * 60 * 60 ? "" : " (late)"));
        }
    }

    private void addSection(int titleId) {
        GroupContent group = new GroupContent();
        group.title = getString(titleId);
        JunkItemList section = new JunkItemList();
        section.setContent(group);
        sections.add(section);
    }

    /** Below API 26: running apps outside the boost whitelist, with their memory. */
    private void scanMemory() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<String> whiteList = WhiteListManager.getInstance(getApplicationContext()).getCurwhiteList();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            String pkg = process.processName;
            if (pkg.contains(":") || pkg.equals(getPackageName()) || whiteList.contains(pkg)) {
                continue;
            }
            long size = am.getProcessMemoryInfo(new int[]{process.pid})[0].getTotalPss() * 1024L;
            JunkContent junk = new JunkContent(0, null, size, pkg, 2, true, null,
                    DisplayUtils.getNameByPackage(this, pkg), null, null);
            addToSection(4, plainItem(junk));
            scanGroupList.addMemorySize(junk);
        }
        refresh();
    }

    private static SelectableItem<JunkContent> plainItem(JunkContent junk) {
        SelectableItem<JunkContent> item = new SelectableItem<JunkContent>();
        item.setContent(junk);
        item.checked = junk.checked;
        return item;
    }

    private void addToSection(int index, SelectableItem<JunkContent> item) {
        JunkItemList section = sections.get(index);
        if (item instanceof JunkGroup) {
            section.add((JunkGroup) item);
        } else {
            section.add(item);
        }
    }

    public void onEventMainThread(JunkItemEvent event) {
        JunkContent junk = event.junk;
        if (!scanning || junk == null) {
            return;
        }
        if (junk.name == null || junk.name.length() == 0) {
            junk.name = junk.title;
        }
        if (junk.type == 1) {
            scanGroupList.addApkSize(junk);
            addToSection(1, plainItem(junk));
        } else if (junk.type == 5) {
            scanGroupList.addResidualSize(junk);
            addToSection(2, new JunkPathItem(junk));
        } else {
            scanGroupList.addCacheSize(junk);
            int section = getString(R.string.ad_cache).equals(junk.label) ? 3 : 0;
            if (junk.type == 2 && (junk.detailType == 0 || junk.detailType == 1)) {
                addToSection(section, new JunkGroup(junk));
            } else {
                addToSection(section, plainItem(junk));
            }
        }
        refresh();
    }

    public void onEventMainThread(ScanPathEvent event) {
        if (scanning) {
            pathText.setText(event.path);
        }
    }

    public void onEventMainThread(PathInfo event) {
        pathText.setText(event.getPath());
    }

    public void onEventMainThread(MessageCode code) {
        if (!scanning) {
            return;
        }
        switch (code.getMessage()) {
            case 2:
                scanGroupList.stopCacheScan();
                break;
            case 3:
                scanGroupList.stopResidualScan();
                break;
            case 4:
                scanGroupList.stopApkScan();
                break;
            case 5:
                scanGroupList.stopMemoryScan();
                break;
            default:
                return;
        }
        finishedCodes.add(code.getMessage());
        if (finishedCodes.size() == 4) {
            onScanFinished();
        }
    }

    private void onScanFinished() {
        scanning = false;
        EventBus.getDefault().post(new CleanTaskResetEvent());
        pathText.setVisibility(View.GONE);
        scanGroupList.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        cleanButton.setEnabled(true);
        refresh();
    }

    public void onEventMainThread(CleanDoneEvent event) {
        if (pendingCleans > 0 && --pendingCleans == 0) {
            showResult();
        }
    }

    /** Works out each section's tri-state and the totals shown. */
    private void refresh() {
        for (JunkItemList section : sections) {
            int checkedCount = section.getSelectedItem().size();
            int count = section.getItems().size();
            section.checkState = checkedCount == 0 ? 0 : checkedCount == count ? 2 : 1;
            section.setCheckStatus(count > 0 && checkedCount == count);
        }
        adapter.notifyDataSetChanged();
        long total = adapter.getTotalJunkSize();
        totalText.setText(total == 0 && !scanning ? getString(R.string.junk_file_not_found)
                : getString(R.string.junk_found, FileSizeFormatter.valueToDiskSize(total)));
        if (!scanning && pendingCleans < 0) {
            cleanButton.setText(getString(R.string.clean_format, FileSizeFormatter.valueToDiskSize(adapter.getSelectedJunkSize())));
        }
    }

    private void cleanSelected() {
        cleanButton.setEnabled(false);
        cleanButton.setText(R.string.cleaning_junk);
        List<SelectableItem<JunkContent>> selected = new ArrayList<SelectableItem<JunkContent>>();
        for (int i = 0; i < 4; i++) {
            selected.addAll(sections.get(i).getSelectedItem());
        }
        if (sections.size() > 4) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (SelectableItem<JunkContent> item : sections.get(4).getSelectedItem()) {
                am.killBackgroundProcesses(item.getContent().packageName);
            }
        }
        pendingCleans = selected.size();
        for (SelectableItem<JunkContent> item : selected) {
            freedSize += item.getContent().size;
            ClearModeHolder holder = new ClearModeHolder();
            holder.setMode(1);
            holder.setClearModel(item);
            EventBus.getDefault().post(holder);
        }
        if (pendingCleans == 0) {
            showResult();
        }
    }

    private void showResult() {
        android.content.SharedPreferences prefs = ((ApplicationEx) getApplication()).getGlobalSettingPreference();
        FlurryEventLogger.JunkCleanClearSize(this, prefs.contains("last_junkclean_date") ? 1 : 0,
                String.valueOf(freedSize / (1024 * 1024 * 1024)));
        prefs.edit().putString("last_junkclean_date", String.valueOf(System.currentTimeMillis())).apply();
        Intent intent = new Intent(this, CleanResultActivity.class);
        intent.putExtra("result_mode", 0);
        intent.putExtra("results", freedSize);
        intent.putExtra("tomain", getIntent().getBooleanExtra("tomain", false));
        intent.putExtra("fromWarning", getIntent().getIntExtra("fromWarning", 0));
        intent.putExtra("fromDeviceInfo", getIntent().getIntExtra("fromDeviceInfo", 0));
        startActivity(intent);
        finish();
    }

    /** A clean from a detail dialog: the item goes at once, without waiting for the others. */
    private void cleanItem(SelectableItem<JunkContent> item) {
        freedSize += item.getContent().size;
        ClearModeHolder holder = new ClearModeHolder();
        holder.setClearModel(item);
        EventBus.getDefault().post(holder);
        adapter.cleanSelectedJunk(item);
        refresh();
    }

    private void ignoreItem(SelectableItem<JunkContent> item, List<String> paths, int type) {
        JunkContent junk = item.getContent();
        for (String path : paths) {
            EventBus.getDefault().post(new PatchInfo(path, junk.packageName, junk.name, type));
        }
        adapter.cleanSelectedJunk(item);
        refresh();
    }

    private void removeDetail(JunkGroup group, JunkContent.CacheDetail detail, boolean clean) {
        if (clean) {
            JunkGroup one = new JunkGroup(group.getContent());
            one.add(detail);
            ClearModelStore store = new ClearModelStore();
            store.setClearModel(one);
            EventBus.getDefault().post(store);
            freedSize += detail.size;
        } else {
            for (String path : detail.hasPathList ? detail.paths : java.util.Collections.singletonList(detail.path)) {
                EventBus.getDefault().post(new PatchInfo(path, group.getContent().packageName, detail.description, PatchInfo.TYPE_TWO));
            }
        }
        group.remove(detail);
        if (group.getExpandableContent().isEmpty()) {
            adapter.cleanSelectedJunk(group);
        } else {
            group.getContent().size -= detail.size;
            for (JunkItemList section : sections) {
                if (section.contain(group)) {
                    section.getContent().totalSize -= detail.size;
                }
            }
        }
        refresh();
    }

    @Override
    public void onCheckChanged(View checkbox, JunkListAdapter adapter, int section, int position, boolean isChecked) {
        if (isChecked) {
            adapter.check(section, position);
        } else {
            adapter.uncheck(section, position);
        }
        refresh();
    }

    @Override
    public void onCheckTitleChanged(View checkbox, JunkListAdapter adapter, int section, int position) {
        if (sections.get(section).checkState == 2) {
            adapter.uncheck(section, -1);
        } else {
            adapter.check(section, -1);
        }
        refresh();
    }

    private class ItemClickListener extends SubPinnedHeaderListView.SectionItemClickListener
            implements ResidualCleanDialog.ResidualListener, ApkJunkDialog.ApkCleanListener,
            EmptyFolderDialog.EmptyFolderListener, EmptyFolderDialog2.EmptyFolderListener,
            LogFileDialog.LogFileListener, OtherCacheDialog.OtherCacheListener,
            OtherFolderDialog.OtherFolderListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
            SelectableItem<JunkContent> item = sections.get(section).getDisplayItems().get(position);
            JunkContent junk = item.getContent();
            Dialog dialog = null;
            if (item instanceof JunkGroup) {
                JunkGroup group = (JunkGroup) item;
                group.setExpandableStatus(!group.isExpandableStatus());
            } else if (item instanceof JunkPathItem) {
                ResidualCleanDialog d = new ResidualCleanDialog(JunkClearActivity.this, item, position);
                d.setListener(this);
                dialog = d;
            } else if (junk.type == 1) {
                ApkJunkDialog d = new ApkJunkDialog(JunkClearActivity.this, item, section, position);
                d.setListener(this);
                dialog = d;
            } else if (junk.detailType == 2 && getString(R.string.empty_folder).equals(junk.title)) {
                EmptyFolderDialog d = new EmptyFolderDialog(JunkClearActivity.this, item, section, position);
                d.setListener(this);
                dialog = d;
            } else if (junk.detailType == 2) {
                OtherFolderDialog d = new OtherFolderDialog(JunkClearActivity.this, item, section, position);
                d.setListener(this);
                dialog = d;
            } else if (junk.detailType == 4 || junk.detailType == 41) {
                OtherCacheDialog d = new OtherCacheDialog(JunkClearActivity.this, item, section, position);
                d.setListener(this);
                dialog = d;
            } else if (junk.detailType == 5) {
                LogFileDialog d = new LogFileDialog(JunkClearActivity.this, item, section, position);
                d.setListener(this);
                dialog = d;
            } else if (junk.detailType == 6) {
                EmptyFolderDialog2 d = new EmptyFolderDialog2(JunkClearActivity.this, item, section, position);
                d.setListener(this);
                dialog = d;
            } else {
                item.setCheckStatus(!item.checked);
            }
            if (dialog != null) {
                dialog.show();
            }
            refresh();
        }

        @Override
        public void onSubItemClick(AdapterView<?> parent, View view, int section, int itemPosition, int subItemPosition, long id) {
            JunkGroup group = (JunkGroup) sections.get(section).getDisplayItems().get(itemPosition);
            JunkContent.CacheDetail detail = group.getExpandableDiaplayContent().get(subItemPosition);
            if (detail.hasPathList) {
                CleanCacheDialog d = new CleanCacheDialog(JunkClearActivity.this, group, detail, itemPosition);
                d.setListener(new CleanCacheDialog.CacheDetailListener() {
                    @Override
                    public void onCleanCacheDetail(JunkGroup junkItem, JunkContent.CacheDetail cacheDetail, int position) {
                        removeDetail(junkItem, cacheDetail, true);
                    }

                    @Override
                    public void onCacheAddWhiteList(JunkGroup junkItem, JunkContent.CacheDetail cacheDetail, int position) {
                        removeDetail(junkItem, cacheDetail, false);
                    }
                });
                d.show();
            } else {
                CacheDetailDialog d = new CacheDetailDialog(JunkClearActivity.this, group, detail, itemPosition);
                d.setListener(new CacheDetailDialog.CacheDetailListener() {
                    @Override
                    public void onCleanCacheDetail(JunkGroup junk, JunkContent.CacheDetail cacheDetail, int position) {
                        removeDetail(junk, cacheDetail, true);
                    }

                    @Override
                    public void onCacheAddWhiteList(JunkGroup junk, JunkContent.CacheDetail cacheDetail, int position) {
                        removeDetail(junk, cacheDetail, false);
                    }
                });
                d.show();
            }
        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            JunkItemList list = sections.get(section);
            if (list.isOpenStatus()) {
                list.close();
            } else {
                list.open();
            }
            refresh();
        }

        @Override
        public void onCleanResidual(SelectableItem<JunkContent> item, int position) {
            cleanItem(item);
        }

        @Override
        public void onResidualAddWhiteList(SelectableItem<JunkContent> item, int position) {
            ignoreItem(item, ((JunkPathItem) item).getPathList(), PatchInfo.TYPE_THREE);
        }

        @Override
        public void onCleanApk(SelectableItem<JunkContent> items, int firstIndex, int secondIndex) {
            cleanItem(items);
        }

        @Override
        public void onCleanIgonerApkPath(SelectableItem<JunkContent> items, int firstIndex, int secondIndex) {
            ignoreItem(items, java.util.Collections.singletonList(new File(items.getContent().path).getParent()),
                    PatchInfo.TYPE_ONE);
        }

        @Override
        public void onCleanEmptyFolder(SelectableItem<JunkContent> items, int firstIndex, int secondIndex) {
            cleanItem(items);
        }

        @Override
        public void onCleanTempFile(SelectableItem<JunkContent> junkItem, int groupPosition, int child) {
            cleanItem(junkItem);
        }

        @Override
        public void onCleanLogFile(SelectableItem<JunkContent> items, int firstIndex, int secondIndex) {
            cleanItem(items);
        }

        @Override
        public void onCleanOtherFolder(SelectableItem<JunkContent> items, int firstIndex, int secondIndex) {
            cleanItem(items);
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("tomain", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (scanning) {
            EventBus.getDefault().post(new ScreenRefreshEvent());
        }
    }
}
