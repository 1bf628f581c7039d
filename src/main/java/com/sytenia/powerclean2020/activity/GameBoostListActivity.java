/*
 * Shows the installed launchable apps in two name-sorted lists, recommended games and other apps,
 * and lets the user move any of them into a saved set of boost games. onCreate resets state and
 * posts a StartScanEvent. The scan then delivers apps one at a time as AppHolder2 events; each is
 * filtered, classified with GameChecker and appended, until ScanDoneEvent hides the progress row.
 * The activity's lists are shared by reference with its two adapters, so each change is followed
 * by refreshLists to re-sort and redraw. Added games are stored as a JSON array under the
 * "boost_games" key and announced with a PathHolder event.
 */
package com.sytenia.powerclean2020.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.ListViewForScrollView;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StorageInfo;
import unnamed.FlurryEventLogger;
import unnamed.ShortcutUtils;
import unnamed.AppInfoUtil;
import unnamed.ToastUtils;
import unnamed.SpUtil;
import de.greenrobot.event.EventBus;
import unnamed.GameChecker;
import unnamed.AppInfo4;
import unnamed.PathHolder;
import unnamed.StartScanEvent;
import unnamed.AppHolder2;
import unnamed.ScanDoneEvent;
import unnamed.PackageChangedEvent;

public class GameBoostListActivity extends BaseActivity {


    private ApplicationEx app;
    private StorageInfo packageHelper;
    private AQuery viewHelper;
    private Dialog shortcutDialog;

    /**
     * Every app accepted from the scan, including ones already added as boost games; containsApp
     * uses it to drop duplicates, and PackageChangedEvent handling uses it to find the entry to
     * reclassify.
     */
    private List<AppInfo4> installedApps;

    /**
     * Scanned apps that GameChecker reports as games and that are not yet added; the same list
     * object backs recommendAdapter.
     */
    private List<AppInfo4> recommendedApps;

    /**
     * Scanned apps that are not games and not yet added; the same list object backs otherAdapter.
     */
    private List<AppInfo4> otherApps;

    /**
     * Games the user has added, rebuilt from preferences by loadBoostGames and written back by
     * saveBoostGames after each addition.
     */
    private List<GameBoostItem> boostGames;

    private ListViewForScrollView recommendList;
    private ListViewForScrollView otherAppsList;
    private AppListAdapter recommendAdapter;
    private AppListAdapter otherAdapter;
    private TextView scanText;
    private NameComparator nameComparator;
    /**
     * Set true when a scan starts and false on ScanDoneEvent.
     */
    private boolean scanning = false;

    /**
     * Logs an analytics event named after the activity label. It falls back to the simple class
     * name when the label is empty or equals the app name, so
     * "com.sytenia.powerclean2020.activity.GameBoostListActivity" logs "GameBoostListActivity". Any
     * failure is ignored.
     */
    private void logPageView() {
        try {
            PackageManager mPackageManager = this.getPackageManager();
            ActivityInfo activityInfo = mPackageManager.getActivityInfo(this.getComponentName(), 0);
            String activityName = activityInfo.loadLabel(mPackageManager).toString();
            String appName = getResources().getString(R.string.app_name);
            if (activityName == null || "".equals(activityName) || appName.equals(activityName)) {
                String className = activityInfo.name;
                FlurryEventLogger.logEvent(className.substring(className.lastIndexOf(".") + 1));
            } else {
                FlurryEventLogger.logEvent(activityName);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Adds a package to the boost games and removes it from every scan list, so it no longer shows
     * as addable. Null, already-added and non-launchable packages are ignored. The list is saved
     * before the PathHolder event announces the package. Any exception is printed and swallowed.
     */
    private void addGame(String packageName) {
        try {
            if (packageName == null || isGameAdded(packageName) || getPackageManager().getLaunchIntentForPackage(packageName) == null)
                return;
            GameBoostItem item = new GameBoostItem();
            item.packageName = packageName;
            item.name = StorageInfo.getNameByPackage(this, packageName);
            item.iconDrawable = AppInfoUtil.getPackageIcon(this, packageName);
            item.installTime = new Date(System.currentTimeMillis());
            boostGames.add(item);
            removeFromList(recommendedApps, packageName);
            removeFromList(otherApps, packageName);
            removeFromList(installedApps, packageName);
            saveBoostGames();
            EventBus.getDefault().post(new PathHolder(packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first entry with the given package name and refreshes both lists. Breaking right
     * after remove ends the for-each before its iterator advances again; advancing it would throw
     * ConcurrentModificationException. Nothing happens when no entry matches.
     */
    private void removeFromList(List<AppInfo4> list, String packageName) {
        for (AppInfo4 app : list) {
            if (app.packageName.equals(packageName)) {
                list.remove(app);
                refreshLists();
                break;
            }
        }
    }

    /**
     * Binds both adapters to the activity's own list objects, so later changes to recommendedApps
     * and otherApps show after notifyDataSetChanged. AQuery wires the back and shortcut buttons to
     * onBack and onAddShortcut by method name, so those methods must stay public and take a View.
     * The shortcut dialog is only built here; onAddShortcut shows it.
     */
    private void initViews() {

        recommendList = (ListViewForScrollView) findViewById(R.id.recomendgamelist);
        otherAppsList = (ListViewForScrollView) findViewById(R.id.otherappsList);
        recommendAdapter = new AppListAdapter(GameBoostListActivity.this, recommendList, recommendedApps);
        recommendList.setAdapter(recommendAdapter);
        otherAdapter = new AppListAdapter(GameBoostListActivity.this, otherAppsList, otherApps);
        otherAppsList.setAdapter(otherAdapter);


        viewHelper.id(R.id.txtTitle).text(R.string.choosegame);
        viewHelper.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40));
        viewHelper.id(R.id.imgReturn).clicked(this, "onBack");
        viewHelper.id(R.id.btnAddShortcut).clicked(this, "onAddShortcut");

        scanText = (TextView) findViewById(R.id.scan_text);
        FontIconDrawable wifiDrawable = FontIconDrawable.inflate(this, R.xml.font_icon33);
        viewHelper.id(R.id.icon).image(wifiDrawable);
        viewHelper.id(R.id.icon_game).image(wifiDrawable);
        ((TextView) findViewById(R.id.createshortcut)).setText(Html.fromHtml(getString(R.string.create_shortcut)));
        showCreateWidgetDialog();

    }

    /**
     * Linear search of boostGames; returns false for a null name.
     */
    private boolean isGameAdded(String packageName) {
        if (packageName != null) {
            for (GameBoostItem item : boostGames) {
                if (item.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True unless the launching intent sets gameboost_manage_mode; a missing extra means create
     * mode.
     */
    private boolean isCreateMode() {
        return !getIntent().getBooleanExtra("gameboost_manage_mode", false);
    }

    /**
     * Checks installedApps for the package; any exception during the loop is reported as not
     * contained.
     */
    private boolean containsApp(String packageName) {
        boolean contains = false;
        try {
            for (AppInfo4 app : installedApps) {
                if (app.packageName.equals(packageName)) {
                    contains = true;
                    break;
                }
            }
        } catch (Exception e) {
            contains = false;
        }

        return contains;
    }


    /**
     * On Android 8.0 and later the shortcut is requested through ShortcutUtils, and the method
     * returns without setting the preference flag. Older versions first broadcast an uninstall for
     * the same target and label, so an existing shortcut is replaced rather than duplicated. They
     * then record gameboost_shortcut_created before installing.
     */
    private void createShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutUtils.addShortCutOfGameBoost(GameBoostListActivity.this);
            return;
        }
        removeShortcut();
        app.getGlobalSettingPreference().edit().putBoolean("gameboost_shortcut_created", true).apply();
        ShortcutUtils.installShortcut(this,
                ShortcutUtils.getShortCutIntent(this, GameBoostShortcutActivity.class.getName()), R.drawable.ic_shortcut,
                getString(R.string.games));
    }


    /**
     * Legacy launcher broadcast that carries the same component and label that createShortcut
     * installs.
     */
    private void removeShortcut() {
        Intent shortcutIntent = new Intent("android.intent.action.MAIN");
        shortcutIntent.setComponent(new ComponentName(getPackageName(), GameBoostShortcutActivity.class.getName()));
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.games));
        intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        sendBroadcast(intent, null);
    }

    /**
     * Builds the informational dialog once, during initViews, without showing it. Its only button
     * dismisses it, and onAddShortcut reuses the same instance each time.
     */
    private void showCreateWidgetDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_create_widget, null);
        AQuery viewHelperMsg = new AQuery(dialogView);
        viewHelperMsg.id(R.id.txtShortCutTitle).text(R.string.gameboost);
        ((TextView) dialogView.findViewById(R.id.txtBoostIntro)).setText(Html.fromHtml(getString(R.string.gamefolder_intro)));
        shortcutDialog = new Dialog(this, R.style.ProcessCleanDialog);
        shortcutDialog.setContentView(dialogView);
        Window window = shortcutDialog.getWindow();
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ButtonFillet btn = (ButtonFillet) dialogView.findViewById(R.id.btnCreateWidget);
        btn.setText(getResources().getString(R.string.ok_string));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shortcutDialog.dismiss();
            }
        });
    }

    /**
     * Resets all three scan lists and reloads the saved games before posting StartScanEvent. The
     * AppHolder2 results that follow are then classified against the current boost set by
     * isGameAdded.
     */
    private void startScan() {
        scanning = true;
        installedApps.clear();
        recommendedApps.clear();
        otherApps.clear();
        loadBoostGames();
        EventBus.getDefault().post(new StartScanEvent());
    }

    /**
     * Rebuilds boostGames from the JSON string in preferences. Entries whose package is no longer
     * installed are skipped, which also drops them at the next save. A parse error stops the loop
     * but keeps the entries already read; a bad third element, for example, leaves two games
     * loaded.
     */
    private void loadBoostGames() {
        String listStr = (String) SpUtil.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "boost_games", "");
        boostGames.clear();
        if (!TextUtils.isEmpty(listStr)) {
            try {
                JSONArray array = new JSONArray(listStr);
                StorageInfo helper = packageHelper;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String packageName = obj.getString("package");
                    if (!StorageInfo.isAppInstalled(this, packageName)) {
                        continue;
                    }
                    Date time = new Date(obj.getLong("time"));
                    GameBoostItem item = new GameBoostItem();
                    item.packageName = packageName;
                    item.name = StorageInfo.getNameByPackage(this, packageName);
                    item.iconDrawable = AppInfoUtil.getPackageIcon(this, packageName);
                    item.installTime = time;
                    boostGames.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each game as an object holding its package and its time in milliseconds, e.g.
     * [{"package":"a.b","time":1000}], and replaces the whole stored value.
     */
    private void saveBoostGames() {
        JSONArray array = new JSONArray();
        try {
            for (GameBoostItem item : boostGames) {
                if (!item.equals("powercleanadditem")) {
                    JSONObject obj = new JSONObject();
                    obj.put("package", item.packageName);
                    obj.put("time", item.installTime.getTime());
                    array.put(obj);
                }
            }
            String jsonString = array.toString();
            SpUtil.putToNew(ApplicationEx.getInstance().getApplicationContext(), "boost_games", jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each section is hidden when its list is empty; otherwise it is sorted by name and shows its
     * count, e.g. three recommended apps show "3 Apps". Both adapters are notified even when
     * hidden, so their row counts match the list sizes.
     */
    private void refreshLists() {

        if (recommendedApps.size() == 0) {
            viewHelper.id(R.id.recommendgames).gone();
        } else {
            viewHelper.id(R.id.recommendgames).visible();
            Collections.sort(recommendedApps, nameComparator);
            viewHelper.id(R.id.tv_recommendgamescount).text(recommendedApps.size() + " Apps");
        }
        recommendAdapter.notifyDataSetChanged();

        if (otherApps.size() == 0) {
            viewHelper.id(R.id.otherapps).gone();
        } else {
            viewHelper.id(R.id.otherapps).visible();
            Collections.sort(otherApps, nameComparator);
            viewHelper.id(R.id.tv_otherAppCount).text(otherApps.size()
                    + " Apps");
        }

        otherAdapter.notifyDataSetChanged();

    }

    /**
     * The shortcut is created only in manage mode, while the dialog is shown in either mode unless
     * the activity is finishing. The shortcut row is then hidden.
     */
    public void onAddShortcut(View v) {
        //点击BUTTON时统计数据
        FlurryEventLogger.logEvent("游戏加速-创建快捷方式", "GameBoost - Create ShortCut");
        if (!isCreateMode())
            createShortcut();
        if (!isFinishing())
            shortcutDialog.show();
        viewHelper.id(R.id.shortcut).gone();
    }

    public void onBack(View v) {
        finish();
    }

    /**
     * Routed through onBack, so both the system back key and the on-screen back icon just finish
     * the activity.
     */
    @Override
    public void onBackPressed() {
        onBack(null);
    }

    /**
     * Lists and helpers are created before initViews, which hands the list objects to the
     * adapters. Registration happens before startScan, so the scan events that follow can reach
     * this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_boost_list);
        viewHelper = new AQuery(this);
        app = ApplicationEx.getInstance();
        packageHelper = new StorageInfo(this);
        installedApps = new ArrayList<AppInfo4>();
        recommendedApps = new ArrayList<AppInfo4>();
        otherApps = new ArrayList<AppInfo4>();
        boostGames = new ArrayList<GameBoostItem>();
        nameComparator = new NameComparator();
        // The isRegistered check keeps EventBus from throwing on a second registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initViews();
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);

        }
    }

    /**
     * Called on the main thread for each app the scan reports. It drops null entries, system apps,
     * packages already in installedApps, apps without a launch intent and one fixed package name.
     * Accepted apps go into installedApps. Only apps not yet added as boost games are shown: in
     * recommendedApps when GameChecker calls them a game, otherwise in otherApps.
     */
    public void onEventMainThread(AppHolder2 e) {
        try {
            AppInfo4 app = e.getMessage();

            if (app == null
                    || app.getType() == AppInfo4.AppType.SYSTEM
                    || containsApp(app.packageName)
                    || getPackageManager().getLaunchIntentForPackage(app.packageName) == null
                    || app.packageName.equals("com.quick.gamebooster"))
                return;
            // Shows the app being examined in the scan progress text.
            scanText.setText(getString(
                    R.string.uninstall_header_scan, app.getName()));
            if (!isGameAdded(app.packageName)) {
                if (GameChecker.isGame(this, app.packageName)) {
                    recommendedApps.add(app);
                } else {
                    otherApps.add(app);
                }
            }

            installedApps.add(app);
            refreshLists();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ends the scan: hides the progress row and scrolls the page back to the top.
     */
    public void onEventMainThread(ScanDoneEvent e) {
        scanning = false;
        viewHelper.id(R.id.scan_layout).visibility(View.GONE);
        ((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
    }

    /**
     * Reclassifies an already scanned app whose package changed. It is removed from both visible
     * lists, then re-added to the one GameChecker now picks, or left out if it is a boost game.
     * Packages the scan never saw are ignored.
     */
    public void onEventMainThread(PackageChangedEvent e) {
        for (AppInfo4 item : installedApps) {
            if (item == null || TextUtils.isEmpty(item.packageName))
                continue;
            if (item.packageName.equals(e.packageName)) {
                recommendedApps.remove(item);
                otherApps.remove(item);
                if (isGameAdded(e.packageName)) {
                } else if (GameChecker.isGame(this, e.packageName)) {
                    recommendedApps.add(item);
                } else {
                    otherApps.add(item);
                }
                refreshLists();
                break;
            }
        }
    }

    /**
     * Logs the view on every resume. The shortcut row is shown only in manage mode, and
     * showcreateshortcut defaults to true when the extra is absent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        logPageView();
        if (!isCreateMode() && getIntent().getBooleanExtra("showcreateshortcut", true))
            viewHelper.id(R.id.shortcut).visible();
        else
            viewHelper.id(R.id.shortcut).gone();
    }

    /**
     * One added game. installTime is when it was added: now in addGame, the stored time in
     * loadBoostGames. Only packageName and installTime are persisted.
     */
    public class GameBoostItem {
        String packageName;
        String name;
        Drawable iconDrawable;
        Date installTime;
    }

    /**
     * Row views cached in each convertView's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        LinearLayout front;
        ImageView icon;
        ImageView addButton;
        TextView nameText;

        private ViewHolder() {
        }
    }

    /**
     * Adapter over a list owned by the activity. It holds the reference rather than a copy, so the
     * activity changes the list and then calls notifyDataSetChanged.
     */
    class AppListAdapter extends BaseAdapter {

        private Context context;
        private List<AppInfo4> items;
        /**
         * One listener shared by all rows. It reads the row's AppInfo4 from the button tag set in
         * getView, adds it and confirms with a toast.
         */
        private View.OnClickListener addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo4 info = (AppInfo4) v.getTag();
                addGame(info.packageName);
                ToastUtils.showToast(GameBoostListActivity.this, getResources().getString(R.string.add_game_tip, info.name));
            }
        };
        private ListView listView;

        public AppListAdapter(Context context, ListView listView, List<AppInfo4> items) {
            this.context = context;
            this.listView = listView;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Positions serve as ids, so ids shift whenever the list is re-sorted or shrinks.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Loads the icon straight from PackageManager, using GET_UNINSTALLED_PACKAGES so packages
         * flagged as uninstalled can still resolve; returns null on any failure.
         */
        protected Drawable getPackageIcon(String packageName) {
            Drawable icon = null;
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info != null)
                    icon = info.loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        }

        /**
         * Reuses the recycled row and its ViewHolder when one is given. The icon is looked up once
         * per app and cached on app.proIcon, with the system default icon as the fallback when it
         * cannot be loaded. The add button's tag is reset on every bind because a recycled row
         * would otherwise keep the previous app.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                final LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.gameboost_list_item, parent, false);
                final ViewHolder holder = new ViewHolder();
                holder.front = (LinearLayout) convertView.findViewById(R.id.front);

                holder.icon = (ImageView) convertView.findViewById(R.id.process_icon);
                holder.addButton = (ImageView) convertView.findViewById(R.id.addBtn);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_processname);
                convertView.setTag(holder);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            AppInfo4 app = items.get(position);
            try {
                if (app == null) {
                    holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                } else {

                    if (app.proIcon == null)
                        app.proIcon = getPackageIcon(app.getPkgName());
                    if (app.proIcon != null) {

                        holder.icon.setImageDrawable(app.proIcon);
                    } else {
                        holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                    }

                }
            } catch (Exception e) {
                holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            }
            holder.nameText.setText(app.getName());

            holder.addButton.setOnClickListener(addClickListener);
            holder.addButton.setTag(app);


            return convertView;
        }

    }

    /**
     * Orders apps by name with String.compareTo, which is case-sensitive: "Zoo" sorts before
     * "apple" because 'Z' (90) is below 'a' (97). A null app or name compares equal to anything.
     */
    public class NameComparator implements Comparator<AppInfo4> {

        @Override
        public int compare(AppInfo4 obj1, AppInfo4 obj2) {

            if (obj1 == null || obj2 == null || obj1.getName() == null
                    || obj2.getName() == null)
                return 0;

            return obj1.getName().compareTo(obj2.getName());


        }
    }

}
