/*
 * Shows recycle-bin files in a ViewPager, with an optional WhatsApp tab placed before the general
 * tab, and lets the user recover or delete the checked files of the current tab. Scan results
 * arrive through EventBus in onEventMainThread, fill whatsAppItems and otherItems, and are handed
 * to the fragments. A button click collects checked items for currentTab, and startOperation runs
 * RecycleStore on a worker thread. Message 0 on RefreshHandler then brings control back to the
 * main thread to prune the lists, refresh the fragments and show or hide the button bar. onCreate
 * must build the views before the pages, and operationRunning blocks back navigation while work
 * runs.
 */
package com.sytenia.powerclean2020.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.DeviceInfoIndicator;
import com.shamanland.fonticon.FontIconDrawable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

import unnamed.AppIconLoader;
import unnamed.RecycleStore;
import unnamed.ToastUtils;
import unnamed.ScanResultFragment;
import unnamed.FileRecycleFragment;
import unnamed.WhatsAppRecycleFragment;
import unnamed.FileScanner2;
import unnamed.DataSection;
import unnamed.BusBeanHolder;
import unnamed.FileItem;
import unnamed.DateGroup;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.RecycleProgressDialog;
import unnamed.RecyclePicDialog;

public class FileRecycleNewActivity extends BaseFragmentActivity implements View.OnClickListener,
        DeviceInfoIndicator.OnTabClickListener {


    private DeviceInfoIndicator indicator;
    private ViewPager viewPager;
    private View loadingLayout;
    private FilePagerAdapter pagerAdapter;
    /**
     * Read from the "from_type" extra; only the value 1 has an effect, making the pager open on
     * page 1.
     */
    private int fromType;
    /**
     * When true, back after a recovery uses default behaviour instead of reopening MainActivity.
     */
    private boolean fromAdvanced;
    private View buttonLayout;
    private View buttonShadow;
    private final int initialTab = 0;
    /**
     * Index of the selected page, starting at 0; page 0 is the WhatsApp tab only when
     * showsWhatsApp() is true, otherwise it is the only, general page.
     */
    private int currentTab;
    private boolean whatsAppInstalled;
    private boolean showWhatsAppToOld;

    private WhatsAppRecycleFragment whatsAppFragment;
    private FileRecycleFragment otherFragment;
    /**
     * Page order given to the adapter; when present, the WhatsApp fragment is first, so tab 0
     * means WhatsApp and tab 1 means the general list.
     */
    private List<ScanResultFragment> fragments;

    /**
     * Date groups for each tab; scan events append to them and removeCheckedItems reloads the
     * current one from its fragment.
     */
    private List<DateGroup> whatsAppItems;
    private List<DateGroup> otherItems;
    /**
     * Set once a recovery starts; it makes back reopen MainActivity.
     */
    private boolean recoverStarted;
    /**
     * True from startOperation until message 0 is handled; onBackPressed ignores back in the
     * meantime.
     */
    private boolean operationRunning;
    private FileScanner2 scanner;
    /**
     * Created and shown only for recovery, and dismissed in refreshAfterOperation.
     */
    RecycleProgressDialog loadingDialog;
    private RefreshHandler handler;

    /**
     * Built on the main thread in initPages, so messages sent from the worker threads in
     * startOperation are handled on the main thread, where views may be changed.
     */
    class RefreshHandler extends Handler {
        SoftReference<FileRecycleNewActivity> activityRef;

        private RefreshHandler(FileRecycleNewActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the activity is gone or finishing, so no view is updated after
            // finish.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()
                    || msg == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // The lists are pruned before the size checks below, so those checks see what
                    // remains; for example, deleting every WhatsApp file empties whatsAppItems and
                    // the bar slides down.
                    refreshAfterOperation();
                    operationRunning = false;
                    if (showsWhatsApp()) {
                        if (currentTab == 0) {
                            if (whatsAppItems.size() == 0) {
                                if (buttonLayout.getVisibility() != View.GONE) {
                                    // Only the WhatsApp tab animates the bar, and only when its
                                    // visibility actually changes; the general tab and the one-tab
                                    // case switch visibility directly.
                                    buttonLayout.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this,
                                            R.anim.tran_up_to_dow));
                                    buttonLayout.setVisibility(View.GONE);
                                    buttonShadow.setVisibility(View.GONE);
                                }
                            } else if (buttonLayout.getVisibility() != View.VISIBLE) {
                                buttonLayout.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this,
                                        R.anim.tran_dow_to_up));
                                buttonLayout.setVisibility(View.VISIBLE);
                                buttonShadow.setVisibility(View.VISIBLE);
                            }
                        } else if (currentTab == 1) {
                            if (otherItems.size() == 0) {
                                buttonLayout.setVisibility(View.GONE);
                                buttonShadow.setVisibility(View.GONE);
                            } else {
                                buttonLayout.setVisibility(View.VISIBLE);
                                buttonShadow.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (otherItems.size() == 0) {
                            buttonLayout.setVisibility(View.GONE);
                            buttonShadow.setVisibility(View.GONE);
                        } else {
                            buttonLayout.setVisibility(View.VISIBLE);
                            buttonShadow.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }

    class FilePagerAdapter extends FragmentPagerAdapter {
        private List<ScanResultFragment> fragments;

        public FilePagerAdapter(FragmentManager fm, List<ScanResultFragment> fList) {
            super(fm);
            this.fragments = fList;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the list yields null; getCount returns the list size, so the pager
            // asks only for valid positions.
            return fragments != null && position < fragments.size() ? fragments.get(position) : null;
        }
    }

    /**
     * Operation 1 recovers behind a progress dialog that cannot be cancelled; operation 2 deletes,
     * pruning checked items from the lists first and showing no dialog. Both call RecycleStore off
     * the main thread and post message 0 when done.
     */
    private void startOperation(final List<FileItem> items, final int operation, final int selectionMode) {
        operationRunning = true;
        switch (operation) {
            case 1: {
                loadingDialog = new RecycleProgressDialog(FileRecycleNewActivity.this, operation);
                loadingDialog.setCancelable(false);
                // The dialog is created in either case but shown only while the activity is not
                // finishing.
                if (!isFinishing()) {
                    loadingDialog.show();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RecycleStore.recoverFiles(FileRecycleNewActivity.this, items, selectionMode);
                        handler.sendEmptyMessage(0);
                    }
                }).start();
                break;
            }
            case 2: {
                // The worker gets a separate list built by getCheckedItems, so pruning here does
                // not change what is deleted; refreshAfterOperation prunes again after the delete.
                removeCheckedItems();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RecycleStore.deleteFiles(FileRecycleNewActivity.this, items, selectionMode);
                        handler.sendEmptyMessage(0);
                    }
                }).start();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_recycle);

        // The guard keeps the same subscriber from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The WhatsApp tab depends on this package check or on the preference read next.
        whatsAppInstalled = AppIconLoader.isAppInstalled(
                this.getApplicationContext(), "com.whatsapp"
        );
        showWhatsAppToOld = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("show_whats_app_to_old", false);
        // initViews must run first because initPages uses indicator, viewPager and
        // fromType, which it sets.
        initViews();
        initPages();
    }

    /**
     * Builds the lists, fragments, handler and pager. The WhatsApp fragment
     * is added first and only when shown, which fixes the tab indexes used everywhere else.
     */
    private void initPages() {
        otherItems = new ArrayList<DateGroup>();
        whatsAppItems = new ArrayList<DateGroup>();
        fragments = new ArrayList<ScanResultFragment>();
        whatsAppFragment = new WhatsAppRecycleFragment();
        otherFragment = new FileRecycleFragment();
        handler = new RefreshHandler(this);
        // Without WhatsApp the pager has a single page and the indicator is not made visible here.
        if (showsWhatsApp()) {
            fragments.add(whatsAppFragment);
            indicator.setVisibility(View.VISIBLE);
        }
        fragments.add(otherFragment);
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new FilePagerAdapter(fm, fragments);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager clamps an index past the last page, so with a single page, fromType 1 still
        // shows page 0.
        if (fromType == 1) {
            viewPager.setCurrentItem(fromType);
        }
    }

    private void initViews() {
        // startScan uses this scanner, so initViews must run before any scan is started.
        scanner = FileScanner2.initInstance((Application) getApplicationContext());
        viewPager = (ViewPager) findViewById(R.id.vp);

        loadingLayout = findViewById(R.id.loading_layout);
        indicator = (DeviceInfoIndicator) findViewById(R.id.indicator);
        buttonLayout = findViewById(R.id.button_layout);
        buttonShadow = findViewById(R.id.button_shadow);

        indicator.setOnClickTextListener(this);
        findViewById(R.id.delete_all).setOnClickListener(this);
        findViewById(R.id.recover_all).setOnClickListener(this);

        // The loading layout stays visible until the first scan event hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        AQuery vq = new AQuery(this);
        vq.id(R.id.tv_title_back).text(R.string.recycle_bin);
        vq.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Passes the position and its fractional offset so the indicator can follow a drag
                // between tabs.
                indicator.setIndext(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // The button-click handlers and the refresh logic read this value to decide which
                // list they act on.
                currentTab = position;
                indicator.setTextColor(position);
                // The bar is animated only when its visibility changes, so selecting a page whose
                // state already matches replays no slide.
                if (position == 0) {
                    if (whatsAppItems.size() == 0) {
                        if (buttonLayout.getVisibility() != View.GONE) {
                            buttonLayout.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this,
                                    R.anim.tran_up_to_dow));
                            buttonLayout.setVisibility(View.GONE);
                            buttonShadow.setVisibility(View.GONE);
                        }
                    } else {
                        if (buttonLayout.getVisibility() != View.VISIBLE) {
                            buttonLayout.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this,
                                    R.anim.tran_dow_to_up));
                            buttonLayout.setVisibility(View.VISIBLE);
                            buttonShadow.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (otherItems.size() == 0) {
                        if (buttonLayout.getVisibility() != View.GONE) {
                            buttonLayout.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this,
                                    R.anim.tran_up_to_dow));
                            buttonLayout.setVisibility(View.GONE);
                            buttonShadow.setVisibility(View.GONE);
                        }
                    } else {
                        if (buttonLayout.getVisibility() != View.VISIBLE) {
                            buttonLayout.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this,
                                    R.anim.tran_dow_to_up));
                            buttonLayout.setVisibility(View.VISIBLE);
                            buttonShadow.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // Read at the end of initViews so fromType is set before initPages uses it.
        fromAdvanced = getIntent().getBooleanExtra("from_to_advanced", false);
        fromType = getIntent().getIntExtra("from_type", 0);
    }

    /**
     * Returns null only when WhatsApp is shown and currentTab is neither 0 nor 1; both callers
     * treat null like an empty selection.
     */
    private List<FileItem> getCheckedItems() {
        if (showsWhatsApp()) {
            if (currentTab == 0) {
                return getCheckedWhatsAppFiles();
            } else if (currentTab == 1) {
                return getCheckedOtherFiles();
            }
        } else {
            return getCheckedOtherFiles();
        }
        return null;
    }

    // 1 while the WhatsApp tab is shown and selected, otherwise 0
    private int getSelectionMode() {
        if (showsWhatsApp()) {
            switch (currentTab) {
                case 0:
                    return 1;
                case 1:
                    return 0;
            }
        } else {
            return 0;
        }
        return 0;
    }

    /**
     * Clears the checked flag of each group that holds a checked item but leaves the items
     * checked, because removeCheckedItems later removes files by their own flag. For example,
     * group A with two of three items checked and group B with none give a two-item list, and only
     * A is unchecked.
     */
    private List<FileItem> getCheckedWhatsAppFiles() {
        List<FileItem> checkedFiles = new ArrayList<FileItem>();
        for (DateGroup dateGroup : whatsAppItems) {
            List<FileItem> items = dateGroup.getList();
            for (FileItem item : items) {
                if (item.isChecked()) {
                    checkedFiles.add(item);
                    dateGroup.setChecked(false);
                }
            }
        }
        return checkedFiles;
    }

    /**
     * Same collection as for WhatsApp, but over the general list.
     */
    private List<FileItem> getCheckedOtherFiles() {
        List<FileItem> checkedFiles = new ArrayList<FileItem>();
        for (DateGroup dateGroup : otherItems) {
            List<FileItem> items = dateGroup.getList();
            for (FileItem item : items) {
                if (item.isChecked()) {
                    checkedFiles.add(item);
                    dateGroup.setChecked(false);
                }
            }
        }
        return checkedFiles;
    }

    /**
     * When two tabs exist, each fragment gets currentTab; otherwise it gets 1, so the single
     * general page is refreshed as tab 1 rather than by its pager position 0.
     */
    private void refreshAfterOperation() {
        removeCheckedItems();
        for (ScanResultFragment fragment : fragments) {
            if (showsWhatsApp()) {
                fragment.refreshData(currentTab);
            } else {
                fragment.refreshData(1);
            }
        }
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reloads only the current tab's list from its fragment, then strips checked items and drops
     * groups left empty. For example, a group of three with all three checked is removed, and with
     * one of three checked it keeps two.
     */
    private void removeCheckedItems() {
        try {
            List<DateGroup> groups = null;
            if (showsWhatsApp()) {
                if (currentTab == 0) {
                    whatsAppItems.clear();
                    whatsAppItems.addAll(whatsAppFragment.getList());
                    groups = whatsAppItems;
                } else {
                    otherItems.clear();
                    otherItems.addAll(otherFragment.getList());
                    groups = otherItems;
                }
            } else {
                otherItems.clear();
                otherItems.addAll(otherFragment.getList());
                groups = otherItems;
            }
            Iterator<DateGroup> groupIterator = groups.iterator();
            while (groupIterator.hasNext()) {
                DateGroup group = groupIterator.next();
                List<FileItem> items = group.getList();
                Iterator<FileItem> itr = items.iterator();
                while (itr.hasNext()) {
                    FileItem curFile = itr.next();
                    if (curFile.isChecked()) {
                        itr.remove();
                    }
                }
                if (group.getList().size() == 0) {
                    groupIterator.remove();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when WhatsApp is installed or the stored preference flag is set; this decides the page
     * count and what every currentTab check means.
     */
    private boolean showsWhatsApp() {
        return showWhatsAppToOld || whatsAppInstalled;
    }

    @Override
    public void changeViewPager(int position) {
        // Indicator clicks are ignored after finish or before the pager exists.
        if (!isFinishing() && viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while a recovery or delete is running.
        if (operationRunning) {
            return;
        }
        // After a recovery that did not start from the advanced flow, back brings MainActivity to
        // the top with its tab extras and finishes this screen.
        if (!fromAdvanced && recoverStarted) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mainpageTab", 1);
            intent.putExtra("animator", false);
            intent.putExtra("isNeedPage", true);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.delete_all:
                // The confirmation dialog receives the checked items; its listener ignores its own
                // argument and deletes the list captured here, with the selection mode read when
                // the user confirms.
                final List<FileItem> checkedItems = getCheckedItems();
                if (checkedItems != null && checkedItems.size() > 0) {
                    RecyclePicDialog dialog = new RecyclePicDialog(this, checkedItems);
                    dialog.setListener(new RecyclePicDialog.DeletePicListener() {
                        @Override
                        public void onDeletePic(List<FileItem> items) {
                            startOperation(checkedItems, 2, getSelectionMode());
                        }
                    });
                    dialog.show();
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.select_one_file));
                }
                break;
            case R.id.recover_all:
                List<FileItem> fileItems = getCheckedItems();
                if (fileItems != null && fileItems.size() > 0) {
                    startOperation(fileItems, 1, getSelectionMode());
                    // Set only when at least one file was checked and recovery has started.
                    recoverStarted = true;
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.select_one_file));
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Relies on the scanner set in initViews.
     */
    public void startScan() {
        scanner.scanOfFile();
    }

    /**
     * Named by the EventBus convention, so it is delivered on the main thread. Sections of type 0
     * go to the general list and type 1 to WhatsApp, and other types are ignored; lists are
     * appended to, so a second event adds to the groups already held.
     */
    public void onEventMainThread(BusBeanHolder holder) {
        for (DataSection section : holder.getBusBean()) {
            switch (section.getType()) {
                case 0:
                    List<DateGroup> items = section.getaDataList();
                    otherItems.addAll(items);
                    break;
                case 1:
                    List<DateGroup> list = section.getaDataList();
                    whatsAppItems.addAll(list);
                    break;
            }
        }
        loadingLayout.setVisibility(View.GONE);
        if (showsWhatsApp()) {
            // The WhatsApp fragment is told only when its page exists; below, the button bar is
            // set for the current tab without animation.
            whatsAppFragment.scanFinish(whatsAppItems);
        }
        otherFragment.scanFinish(otherItems);
        if (showsWhatsApp()) {
            if (currentTab == 0) {
                if (whatsAppItems.size() == 0) {
                    buttonLayout.setVisibility(View.GONE);
                    buttonShadow.setVisibility(View.GONE);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                    buttonShadow.setVisibility(View.VISIBLE);
                }
            } else if (currentTab == 1) {
                if (otherItems.size() == 0) {
                    buttonLayout.setVisibility(View.GONE);
                    buttonShadow.setVisibility(View.GONE);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                    buttonShadow.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (otherItems.size() == 0) {
                buttonLayout.setVisibility(View.GONE);
                buttonShadow.setVisibility(View.GONE);
            } else {
                buttonLayout.setVisibility(View.VISIBLE);
                buttonShadow.setVisibility(View.VISIBLE);
            }
        }
    }
}
