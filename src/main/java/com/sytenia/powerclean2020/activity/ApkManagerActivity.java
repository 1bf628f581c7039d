/*
 * Hosts three pager tabs (uninstall, APK files, move to SD card) and drives one shared header sort
 * button whose popup list and icon follow the selected tab. The sort choice for each tab lives in
 * sortIndexes: onCreate reads it from preferences, itemClickListener updates it, and showSortTab
 * replays it on every onPageSelected. Callers register per-tab handlers through
 * setApkfilesPopItemListener, setMovePopItemListener and setBackPressedListener. Tabs 1 and 2 can
 * toggle the sort button through the two display setters. EventBus registration spans onStart to
 * onDestroy, and analytics events are logged on page changes and on resume.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.fragment.BasePagerActivity;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppIconInfo;
import unnamed.AppUninstallFragment;
import unnamed.ApkFilesFragment;
import unnamed.BaseFragment;
import unnamed.Move2SdFragment;
import unnamed.PopupMenu;
import unnamed.WarningMsgHelper;
import unnamed.FlurryEventLogger;
import de.greenrobot.event.EventBus;

public class ApkManagerActivity extends BasePagerActivity {

    public static boolean isActive = false;

    /**
     * Callback that onBackPressed runs for each filled slot before the activity closes.
     */
    public interface BackPressedListener {
        void onBackPressed();
    }

    private Move2SdFragment moveFragment;
    /**
     * Read from the "fromWarning" extra. A value of 1 makes onCreate cancel the warning message
     * commit and makes a back press reopen MainActivity.
     */
    private int fromWarning;
    /**
     * Indexed by pager position and sized 3 in onCreate. setBackPressedListener with a position
     * outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    private BackPressedListener[] backPressedListeners;
    private PopupMenu sortPopupAdapter;
    /**
     * One popup item list per tab, built in initHeaderView: tab 0 has five entries, and tabs 1 and
     * 2 have three each (size, date, name).
     */
    private List<List<AppIconInfo>> sortItems;
    /**
     * Chosen popup position per tab, keyed by pager position. Each value indexes into the matching
     * sortItems list.
     */
    private int[] sortIndexes = null;
    private int selectedSortIndex = 0;
    private String selectedSortName = "";
    private AQuery viewFinder = new AQuery(this);
    /**
     * Per-tab targets for popup clicks, indexed by pager position. Only slots 1 and 2 have
     * setters, so picks on tab 0 are forwarded nowhere.
     */
    private PopupMenu.SortItemClickListener[] popItemListeners = new PopupMenu.SortItemClickListener[4];
    /**
     * Reset to false in onCreate and otherwise only touched through the accessor pair below.
     */
    private boolean move2SDRegisterFinish = false;

    /**
     * Whether the sort button may show while tab 2 or tab 1 is selected. showSortTab applies these
     * on each tab switch.
     */
    private boolean move2SDSortDisplay = false;
    private boolean apkFileSortDisplay = false;

    /**
     * Applies the flag at once only if the APK files tab (1) is current; otherwise showSortTab
     * applies it when that tab is selected. INVISIBLE keeps the button's layout space, unlike the
     * GONE used for tab 0.
     */
    public void setApkFileSortDisplay(boolean display) {
        this.apkFileSortDisplay = display;
        if (selectedPage == 1) {
            if(display){
                viewFinder.id(R.id.img_setting_icon_range).visibility(View.VISIBLE);
            }else {
                viewFinder.id(R.id.img_setting_icon_range).visibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same as setApkFileSortDisplay, but for the move tab (2).
     */
    public void setMove2SDSortDisplay(boolean display) {
        this.move2SDSortDisplay = display;
        if (selectedPage == 2) {
            if(display){
                viewFinder.id(R.id.img_setting_icon_range).visibility(View.VISIBLE);
            }else {
                viewFinder.id(R.id.img_setting_icon_range).visibility(View.INVISIBLE);
            }
        }
    }

    public boolean isMove2SDRegisterFinish() {
        return move2SDRegisterFinish;
    }

    public void setMove2SDRegisterFinish(boolean move2SDRegisterFinish) {
        this.move2SDRegisterFinish = move2SDRegisterFinish;
    }

    /**
     * Handles a popup pick for the current tab. It forwards the position to that tab's listener
     * first, then records it in sortIndexes so showSortTab restores it later. Finally it swaps the
     * header icon based on the item's name.
     */
    PopupMenu.SortItemClickListener itemClickListener = new PopupMenu.SortItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (popItemListeners[selectedPage] != null) {
                popItemListeners[selectedPage].onItemClick(position);
            }
            sortIndexes[selectedPage] = position;
            selectedSortIndex = position;
            selectedSortName = sortItems.get(selectedPage).get(selectedSortIndex).getName();
            // Only the size, date and name entries have icons. Picking sort_app_size or sort_freq
            // on tab 0 leaves the previous icon in place.
            if (getString(R.string.sort_size).equals(selectedSortName)) {
                viewFinder.id(R.id.img_setting_icon).image(FontIconDrawable.inflate(ApkManagerActivity.this,
                        R.xml.font_icon72));
            } else if (getString(R.string.sort_date).equals(selectedSortName)) {
                viewFinder.id(R.id.img_setting_icon).image(FontIconDrawable.inflate(ApkManagerActivity.this,
                        R.xml.font_icon74));
            } else if (getString(R.string.sort_name).equals(selectedSortName)) {
                viewFinder.id(R.id.img_setting_icon).image(FontIconDrawable.inflate(ApkManagerActivity.this,
                        R.xml.font_icon73));
            }
        }
    };

    /**
     * Builds the three sort lists, creates the popup with tab 0's list and shows tab 0's header
     * state. List order fixes what a stored index means: on tab 0, index 3 is name; on tabs 1 and
     * 2, index 0 is size and index 2 is name.
     */
    @Override
    public void initHeaderView() {
        sortItems = new ArrayList<List<AppIconInfo>>();
        List<AppIconInfo> sortItem = new ArrayList<AppIconInfo>();
        AppIconInfo item1 = new AppIconInfo();
        item1.setName(getString(R.string.sort_size));
        sortItem.add(item1);
        item1 = new AppIconInfo();
        item1.setName(getString(R.string.sort_app_size));
        sortItem.add(item1);
        item1 = new AppIconInfo();
        item1.setName(getString(R.string.sort_date));
        sortItem.add(item1);
        item1 = new AppIconInfo();
        item1.setName(getString(R.string.sort_name));
        sortItem.add(item1);
        item1 = new AppIconInfo();
        item1.setName(getString(R.string.sort_freq));
        sortItem.add(item1);
        sortItems.add(sortItem);

        sortItem = new ArrayList<AppIconInfo>();
        item1 = new AppIconInfo();
        item1.setIcon_res(R.xml.font_icon72);
        item1.setName(getString(R.string.sort_size));
        sortItem.add(item1);
        item1 = new AppIconInfo();
        item1.setIcon_res(R.xml.font_icon74);
        item1.setName(getString(R.string.sort_date));
        sortItem.add(item1);
        item1 = new AppIconInfo();
        item1.setIcon_res(R.xml.font_icon73);
        item1.setName(getString(R.string.sort_name));
        sortItem.add(item1);
        sortItems.add(sortItem);

        sortItem = new ArrayList<AppIconInfo>();
        item1 = new AppIconInfo();
        item1.setIcon_res(R.xml.font_icon72);
        item1.setName(getString(R.string.sort_size));
        sortItem.add(item1);
        item1 = new AppIconInfo();
        item1.setIcon_res(R.xml.font_icon74);
        item1.setName(getString(R.string.sort_date));
        sortItem.add(item1);
        item1 = new AppIconInfo();
        item1.setIcon_res(R.xml.font_icon73);
        item1.setName(getString(R.string.sort_name));
        sortItem.add(item1);
        sortItems.add(sortItem);

        // The popup starts with tab 0's items. showSortTab swaps them with clearItem and addItems
        // on each tab change.
        sortPopupAdapter = new PopupMenu(this, sortItems.get(0));
        sortPopupAdapter.setOnItemClickListener(itemClickListener);
        showSortTab(0);
        viewFinder.id(R.id.img_setting_icon_range).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is not opened once the activity is finishing.
                if (!ApkManagerActivity.this.isFinishing())
                    sortPopupAdapter.showAtBottom(view);
            }
        });
    }

    /**
     * Restores a tab's saved sort. It looks up the stored index, sets the icon from the item name,
     * refills the popup with that tab's list and sets the button's visibility. With default
     * preferences, tab 0 holds 3 (name, so font_icon73) and tab 2 holds 0 (size, so font_icon72).
     * An out-of-range index or a null sortIndexes throws inside the try, and the exception is
     * swallowed, so the remaining header updates are skipped.
     */
    private void showSortTab(int selectedIndex) {
        try {
            selectedSortIndex = sortIndexes[selectedIndex];
            viewFinder.id(R.id.lock_setting).visibility(View.GONE);
            if (sortItems.size() > 0) {
                selectedSortName = sortItems.get(selectedIndex).get(selectedSortIndex).getName();
                if (getString(R.string.sort_size).equals(selectedSortName)) {
                    viewFinder.id(R.id.img_setting_icon).image(FontIconDrawable.inflate(this,
                            R.xml.font_icon72));
                } else if (getString(R.string.sort_date).equals(selectedSortName)) {
                    viewFinder.id(R.id.img_setting_icon).image(FontIconDrawable.inflate(this,
                            R.xml.font_icon74));
                } else if (getString(R.string.sort_name).equals(selectedSortName)) {
                    viewFinder.id(R.id.img_setting_icon).image(FontIconDrawable.inflate(this,
                            R.xml.font_icon73));
                }

                sortPopupAdapter.clearItem();
                sortPopupAdapter.addItems(sortItems.get(selectedIndex));
                if (selectedIndex == 2) {
                    if (move2SDSortDisplay) {
                        viewFinder.id(R.id.img_setting_icon_range).visibility(View.VISIBLE);
                    } else {
                        viewFinder.id(R.id.img_setting_icon_range).visibility(View.INVISIBLE);
                    }
                } else if (selectedIndex == 1) {
                    if (apkFileSortDisplay) {
                        viewFinder.id(R.id.img_setting_icon_range).visibility(View.VISIBLE);
                    } else {
                        viewFinder.id(R.id.img_setting_icon_range).visibility(View.INVISIBLE);
                    }
                } else if (selectedIndex == 0) {
                    // Tab 0 always removes the sort button (GONE), whatever the display flags say.
                    viewFinder.id(R.id.img_setting_icon_range).visibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Notifies every registered tab listener, not only the current tab's, and then closes. When
     * the screen was opened from a warning, it first starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP. If a listener throws, or the array does not exist yet, the catch
     * still finishes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            for (BackPressedListener backPressedListener : backPressedListeners) {
                if(null != backPressedListener){
                    backPressedListener.onBackPressed();
                }
            }
            if (fromWarning == 1) {
                Intent intent = new Intent(ApkManagerActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ApplicationEx applicationEx = (ApplicationEx)getApplication();
        // Filled before super.onCreate, because showSortTab and itemClickListener index into it.
        // Preference defaults are 3 for uninstall, 2 for APK files and 0 for move.
        sortIndexes = new int[3];
        sortIndexes[0] = applicationEx.getGlobalSettingPreference().getInt("uninstall_def_sort_size", 3);
        sortIndexes[1] = applicationEx.getGlobalSettingPreference().getInt("apkfiles_def_sort", 2);
        sortIndexes[2] = applicationEx.getGlobalSettingPreference().getInt("move_def_sort", 0);

        Intent intent = getIntent();
        if (null != intent) {
            // Set before super.onCreate, so selectedPage already holds the requested tab while the
            // base setup runs.
            selectedPage = intent.getIntExtra("index", 0);
            super.onCreate(savedInstanceState);
            fromWarning = intent.getIntExtra("fromWarning" , 0);
        }
        if(fromWarning == 1){
            WarningMsgHelper.cancelWarningMsgCommit();
        }

        backPressedListeners = new BackPressedListener[3];
        move2SDRegisterFinish = false;
        viewFinder.id(R.id.tv_title_back).text(R.string.bt_main_AppManager);

        viewFinder.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApkManagerActivity.this.finish();
            }
        });

        // For a non-zero start page, onPageSelected is replayed after 500 ms so that tab's
        // analytics event and sort header are applied.
        if (selectedPage != 0){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApkManagerActivity.this.onPageSelected(selectedPage);
                }
            }, 500);
        }

        // A launch_number of exactly 1 is treated as the first launch for this event.
        if (ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0l) == 1) {
            FlurryEventLogger.logEvent("App Manager in First Launch");
        }
    }

    /**
     * Logs a page event, then always calls showSortTab for the new position. On page 2 the event
     * carries whether moveFragment supports moving to SD card, and nothing is logged while
     * moveFragment is null. Case 2 falls through into default, which only breaks.
     */
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        switch (position) {
            case 0:
                FlurryEventLogger.logEvent("UninstallPage");
                break;
            case 1:
                FlurryEventLogger.logEvent("APKFilesManagerPage");
                break;
            case 2:
                Map<String,String> params2 = new HashMap<>();
                if(moveFragment != null){
                    if(moveFragment.isSupportMoveSDcard()){
                        params2.put("support Move2SD","Y");
                        FlurryEventLogger.logEvent("Move2SDCardPage",params2);
                    }else {
                        params2.put("support Move2SD","N");
                        FlurryEventLogger.logEvent("Move2SDCardPage",params2);
                    }
                }
            default:
                break;
        }
        showSortTab(position);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onStart. The check skips unregistering a subscriber that
        // was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes an open sort popup when the screen pauses, except while finishing.
        if(sortPopupAdapter!= null && sortPopupAdapter.getShowing() && !isFinishing()){
            sortPopupAdapter.dismiss();
        }
        ApplicationEx.isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Logs the current tab's page event, then the activity label. Any exception here is
            // swallowed, and isForeground is still set afterwards.
            if (selectedPage == 0) {
                FlurryEventLogger.logEvent("UninstallPage");
            } else if (selectedPage == 1) {
                FlurryEventLogger.logEvent("APKFilesManagerPage");
            } else if (selectedPage == 2) {
                FlurryEventLogger.logEvent("Move2SDCardPage");
            }
            PackageManager manager = this.getPackageManager();
            ActivityInfo info = manager.getActivityInfo(this.getComponentName(), 0);
            String label = info.loadLabel(manager).toString();
            String appName = getResources().getString(R.string.app_name);
            // Falls back to the simple class name when the label is empty or the same as the app
            // name. For example, "com.sytenia.powerclean2020.activity.ApkManagerActivity" becomes
            // "ApkManagerActivity".
            if (null == label || "".equals(label) || appName.equals(label)) {
                String activityName = info.name;
                label = activityName.substring(activityName.lastIndexOf(".") + 1);
            }
            FlurryEventLogger.logEvent(label);
        } catch (Exception e) {
        }
        ApplicationEx.isForeground = true;
    }

    /**
     * Writes nothing and does not call super, so no view or fragment state is saved for
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        // Registered on each start and kept until onDestroy; onStop does not unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Slot 1 receives popup picks through itemClickListener while page 1 is selected.
     */
    public void setApkfilesPopItemListener(PopupMenu.SortItemClickListener itemListener) {
        popItemListeners[1] = itemListener;
    }

    /**
     * Slot 2 receives popup picks through itemClickListener while page 2 is selected.
     */
    public void setMovePopItemListener(PopupMenu.SortItemClickListener itemListener) {
        popItemListeners[2] = itemListener;
    }

    public void setBackPressedListener(BackPressedListener backPressedListener, int position) {
        backPressedListeners[position] = backPressedListener;
    }

    /**
     * The order here fixes the pager positions used throughout: 0 uninstall, 1 APK files, 2 move,
     * matching getPagerViewTitles.
     */
    @Override
    public List<BaseFragment> getPagerViewFragmentList() {
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        AppUninstallFragment uninstallFragment = AppUninstallFragment.newInstance(0);
        try {
            Bundle bundle = new Bundle();
            // Passes the "notification2activity" extra, or -1 when it is absent, on as
            // "notification2fragment". If this fails, the fragment is left without arguments.
            bundle.putInt("notification2fragment",getIntent().getIntExtra("notification2activity",-1));
            uninstallFragment.setArguments(bundle);
        }catch (Exception e){}
        fragments.add(uninstallFragment);
        fragments.add(ApkFilesFragment.newInstance(1));
        // Kept so onPageSelected can ask whether moving to SD card is supported.
        moveFragment = Move2SdFragment.newInstance(2);
        fragments.add(moveFragment);
        return fragments;
    }

    @Override
    public List<String> getPagerViewTitles() {
        List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.uninstall));
        titles.add(getString(R.string.apk_files));
        titles.add(getString(R.string.move));
        return titles;
    }
}
