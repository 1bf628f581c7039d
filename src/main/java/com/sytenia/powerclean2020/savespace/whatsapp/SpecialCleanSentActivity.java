/*
 * Shows a two-tab list (receive and sent) of files taken from the application's shared
 * special-clean data, lets the user tick files, and deletes the ticked ones after a confirmation
 * dialog. onCreate reads the title extra, stores the theme background colour, wires the views,
 * then setupPages builds one FileListFragment per tab title, each fed the same list. Each fragment
 * reports tick changes through checkChangedListener, which sums the selected sizes of both tabs
 * into the bottom button label. The bottom button opens DeleteConfirmDialog, whose confirm
 * callback runs clearSelectedJunk; that merges both selections, passes them to a background
 * CleanThread and posts a FileTypeGroup event. onDestroy unticks every item and clears the shared
 * data.
 */
package com.sytenia.powerclean2020.savespace.whatsapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseFragmentActivity;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.DeviceInfoIndicator;
import com.sytenia.powerclean2020.view.TabPageIndicator;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppDetail;
import unnamed.SelectableItem;
import unnamed.DeleteConfirmDialog;
import unnamed.FileItem2;
import unnamed.DownloadListAdapter;
import unnamed.DownloadListAdapter2;
import de.greenrobot.event.EventBus;
import unnamed.ExtraDataStore;
import unnamed.FileListFragment;
import unnamed.FileSizeFormatter;
import unnamed.FileTypeGroup;
import unnamed.FlurryEventLogger;
import unnamed.LanguageManager;
import unnamed.RecycleStore;
import unnamed.FileListPagerAdapter;
import unnamed.ThemeUtil;
import unnamed.ToastUtils;

/**
 * Implements the indicator's tab-click callback so that tapping a tab title moves the pager
 * through changeViewPager.
 */
public class SpecialCleanSentActivity extends BaseFragmentActivity implements DeviceInfoIndicator.OnTabClickListener {

    View                    contentView;
    View                    shadowView;
    ApplicationEx           app;
    AQuery               viewFinder;
    /**
     * Shared list from ApplicationEx, handed to both fragments; may be null, which onDestroy
     * checks for.
     */
    ArrayList<FileItem2> specialCleanData        = null;
    long                    sentSize                = 0;
    long                    receiveSize             = 0;
    ButtonFillet            bottomButton            = null;
    ListView                cleanList               = null;
    ViewPager               pager                   = null;
    DownloadListAdapter     unusedAdapter           = null;
    FileListFragment        currentFragment         = null;
    FileListPagerAdapter        pagerAdapter            = null;
    private DeviceInfoIndicator indicator                            = null;
    /**
     * Array order fixes fragment indices: receive is page 0 and sent is page 1, and both the
     * button handlers and clearSelectedJunk read pages by these indices.
     */
    private int[]               tabTitles                            = new int[] { R.string.receive,R.string.sent };
    /**
     * Called by DeleteConfirmDialog when the user confirms deletion.
     */
    private DeleteConfirmDialog.CleanListener cleanListener          = new DeleteConfirmDialog.CleanListener() {
                                                                         @Override
                                                                         public void clean() {
                                                                             clearSelectedJunk();
                                                                         }

                                                                     };
    /**
     * Given to each fragment in setupPages, so any tick change in either tab recomputes the button
     * label.
     */
    CheckChangedListener        checkChangedListener                 = new CheckChangedListener() {

                                                                         @Override
                                                                         public void checkChanged() {
                                                                             refreshBottomButton();
                                                                         }
                                                                     };
    /**
     * When a page becomes current, makes its fragment current, redraws it and recomputes the total
     * selected size.
     */
    private TabPageIndicator.OnTabChangeListener pageChangeListener  = new TabPageIndicator.OnTabChangeListener() {

                                                                         @Override
                                                                         public void pagechange(int currentPage) {
                                                                             currentFragment = pagerAdapter.getItem(currentPage);
                                                                             currentFragment.refreshView();
                                                                             refreshBottomButton();
                                                                         }
                                                                     };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setupPages runs, because the fragments are built from this list.
        specialCleanData = ApplicationEx.getInstance().getSpecialCleanData();
        ThemeUtil.setThemStyle(this);
        readTitle();
        ApplicationEx application = (ApplicationEx) getApplication();
        TypedValue value = new TypedValue();
        // Resolved after setThemStyle so the colour reflects the applied theme; it is then stored
        // under the key "color".
        getTheme().resolveAttribute(R.attr.background, value, true);
        int color = value.data;
        ExtraDataStore.put(ApplicationEx.getInstance(), "color", color);
        app = (ApplicationEx) getApplication();
        setContentView(R.layout.activity_specialclean_sent);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (DeviceInfoIndicator) findViewById(R.id.indicator);
        indicator.setOnClickTextListener(this);
        cleanList = (ListView) findViewById(R.id.clean_list);
        contentView = findViewById(R.id.content);
        shadowView = findViewById(R.id.shadow_up_layout);
        bottomButton = (ButtonFillet) findViewById(R.id.bottom_button);
        bottomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing unless both fragments exist.
                if (pagerAdapter != null && pagerAdapter.fragments.size() == 2) {
                    boolean hasItem = false;
                    // A null adapter counts as having no selection, so hasItem is true when at
                    // least one of the two tabs has a ticked file.
                    DownloadListAdapter2 downloadListAdapter = pagerAdapter.getItem(0).getAdapter();
                    if (downloadListAdapter != null)
                        hasItem = downloadListAdapter.hasSelectedItem();
                    DownloadListAdapter2 downloadListAdapterVideo = pagerAdapter.getItem(1).getAdapter();
                    if (downloadListAdapterVideo != null)
                        hasItem = hasItem || downloadListAdapterVideo.hasSelectedItem();

                    if (hasItem) {
                        DeleteConfirmDialog dialog = new DeleteConfirmDialog(SpecialCleanSentActivity.this);
                        dialog.setListener(cleanListener);
                        // Avoids showing a dialog over an activity that is already closing.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    } else {
                        // With nothing ticked in either tab, only a toast is shown and no dialog
                        // opens.
                        ToastUtils.showToast(SpecialCleanSentActivity.this, getResources().getString(R.string.select_one_file));
                    }
                }
            }
        });
        viewFinder = new AQuery(this);
        viewFinder.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Depends on readTitle having set titleRes earlier in onCreate.
        viewFinder.id(R.id.txtTitle).text(getString(titleRes));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Forwards the page index and scroll offset so the indicator can move smoothly
                // between the two tabs.
                indicator.setIndext(arg0, arg1);
            }

            @Override
            public void onPageSelected(int arg0) {
                indicator.setTextColor(arg0);
            }
        });
        // Visible until setupPages finishes; if setup throws, the activity finishes instead.
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        setupPages();
    }

    private int titleRes;

    private void readTitle() {
        Intent intent = getIntent();
        // Falls back to the voice message title when the caller passes no "title" extra.
        titleRes = intent.getIntExtra("title", R.string.voice_message);
    }

    /**
     * With a total of 0 the label is just the remove text; any other total appends the size
     * formatted by FileSizeFormatter, separated by a space. Looks the button up again if the field
     * is still null.
     */
    private void updateBottomButton(final long totalSize) {
        if (bottomButton == null) {
            bottomButton = (ButtonFillet) findViewById(R.id.bottom_button);
        }
        if (bottomButton != null) {
            String res = getString(R.string.pm_task_remove);
            if (totalSize == 0) {
                bottomButton.setText(res);
            } else {
                bottomButton.setText(res + " "
                        + FileSizeFormatter.valueToDiskSize(totalSize));
            }
            bottomButton.setTextColor(getResources().getColor(R.color.whitesmoke));
            bottomButton.setBackgroundColor(ThemeUtil.getThemColor());
        }

    }

    /**
     * Logs the activity's label, unless the label is empty or equals the app name; then it logs
     * the class's simple name, e.g. "com.a.b.SpecialCleanSentActivity" becomes
     * "SpecialCleanSentActivity". Exceptions are swallowed.
     */
    private void logActivityName() {
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            String activityName = activityInfo.loadLabel(packageManager).toString();
            String appName = getResources().getString(R.string.app_name);
            if (activityName == null || "".equals(activityName) || appName.equals(activityName)) {
                activityName = activityInfo.name;
                activityName = activityName.substring(activityName.lastIndexOf(".") + 1);
            }
            FlurryEventLogger.logEvent(activityName);
        } catch (Exception e) {
        }
    }

    /**
     * Builds one fragment per entry in tabTitles, with index i matching its page, and starts with
     * page 0 current.
     */
    private void setupPages() {
        try {
            List<FileListFragment> list = new ArrayList<FileListFragment>();
            for (int i = 0; i < tabTitles.length; i++) {
                FileListFragment fragment = FileListFragment.newInstance(i, getString(tabTitles[i]), specialCleanData);
                fragment.setActivityCheckChangedLister(checkChangedListener);
                list.add(fragment);
            }
            pagerAdapter = new FileListPagerAdapter(getSupportFragmentManager(), list);
            currentFragment = pagerAdapter.getItem(0);
            pager.setAdapter(pagerAdapter);
            // A limit of 2 keeps both fragments alive, so their adapters remain reachable from the
            // button handlers and clearSelectedJunk.
            pager.setOffscreenPageLimit(2);
            pager.setVisibility(View.VISIBLE);
            // Starts with no selection, so the label shows no size.
            updateBottomButton(0);
            findViewById(R.id.loading_view).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the screen closes rather than showing an empty pager.
            finish();
        }

    }

    /**
     * Adds the selected sizes of both tabs, e.g. 2 MB ticked on receive plus 3 MB on sent gives a
     * 5 MB label; assumes both fragments already have adapters.
     */
    private void refreshBottomButton() {
        if (pagerAdapter != null && pagerAdapter.getCount() == 2) {
            long selectedSize = pagerAdapter.getItem(0).getAdapter().getSelectedSize();
            selectedSize += pagerAdapter.getItem(1).getAdapter().getSelectedSize();
            updateBottomButton(selectedSize);
        }
    }

    @Override
    public void changeViewPager(int num) {
        // Called by the indicator when a tab title is tapped.
        pager.setCurrentItem(num);
    }

    List<SelectableItem<AppDetail>> junkItems = null;

    /**
     * Implemented by checkChangedListener and handed to the fragments, which call it when a tick
     * changes.
     */
    public static interface CheckChangedListener {
        void checkChanged();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (isFinishing()) {
                return;
            }
            switch (message.what) {
            default:
                break;
            }
        }
    };

    /**
     * Deletes files off the UI thread; a failed delete is swallowed so the loop continues with the
     * remaining files.
     */
    class CleanThread extends Thread {
        List<FileItem2> items = null;

        public CleanThread(List<FileItem2> items) {
            this.items = items;
        }

        public void run() {
            for (int index = 0; index < items.size(); index++) {
                FileItem2 downloadItem = items.get(index);
                // Paths that no longer exist are skipped without being stored.
                File file = new File(downloadItem.path);
                if (file.exists()) {
                    // Called while the file still exists at its path, so it must come before the
                    // delete.
                    RecycleStore.storeFile(SpecialCleanSentActivity.this, file.getPath(), 1);
                    try {
                        if (file.exists()) {
                            file.delete();
                        }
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
     * Requires both fragments to exist. The sent selections are appended to the list returned for
     * the receive tab, and that combined list is deleted and announced together.
     */
    protected void clearSelectedJunk() {
        DownloadListAdapter2 downloadAdapter = pagerAdapter.getItem(0).getAdapter();
        DownloadListAdapter2 voiceAdapter = pagerAdapter.getItem(1).getAdapter();
        List<FileItem2> downloadSelectedItems = downloadAdapter.getSelectedModels();
        List<FileItem2> voiceSelectedItems = voiceAdapter.getSelectedModels();
        downloadSelectedItems.addAll(voiceSelectedItems);
        List<FileItem2> selectedItems = downloadSelectedItems;
        // Deletion runs asynchronously, so the button refresh and the event below happen without
        // waiting for the files to be removed.
        new CleanThread(selectedItems).start();
        refreshBottomButton();
        // get(0) relies on at least one ticked item, which holds because the dialog only opens
        // when a tab has a selection; the event takes its type from the first item.
        EventBus.getDefault().post(new FileTypeGroup(selectedItems.get(0).type, selectedItems));
        // Closes the screen once neither tab reports any items.
        if ((downloadAdapter.getTotalCount() + voiceAdapter.getTotalCount()) == 0)
            finish();
    }

    @Override
    public void onBackPressed() {
        // Unregisters from EventBus only when this activity is registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unticks every shared item so selection state does not carry over, then drops the shared
        // reference.
        if (specialCleanData != null) {
            for (FileItem2 downloadItem : specialCleanData) {
                downloadItem.checked = false;
            }
        }
        ApplicationEx.getInstance().setSpecialCleanData(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reapplies the chosen language on each resume; failures are ignored.
            LanguageManager.initLanguage(this);
        } catch (Exception e) {
        }
        // Performs the same label-or-class-name logging as logActivityName.
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            String activityName = activityInfo.loadLabel(packageManager).toString();
            String appName = getResources().getString(R.string.app_name);
            if (activityName == null || "".equals(activityName) || appName.equals(activityName)) {
                activityName = activityInfo.name;
                activityName = activityName.substring(activityName.lastIndexOf(".") + 1);
            }
            FlurryEventLogger.logEvent(activityName);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
