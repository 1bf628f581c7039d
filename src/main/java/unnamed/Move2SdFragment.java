/*
 * Lists the user apps that can be moved to external storage and lets the user move them through
 * the system app details screen. Apps arrive one at a time as EventBus events. Each lands either
 * in appList, which the adapter shows and sorts in place, or in sdAppList, which only feeds the
 * footer count and the moved-apps screen; a scan-done event then replaces the loading view with
 * the list or an empty message. Chosen apps pass through MoveToSdDialog into pendingList, and on
 * the next onResume every app whose install path has left the internal app folders moves from
 * appList to sdAppList.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.ApkManagerActivity;
import com.sytenia.powerclean2020.activity.MovedAppActivity;
import com.sytenia.powerclean2020.view.CustomTextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Move2SdFragment extends BaseFragment {

    /**
     * Read from the "index" argument in onAttach; stays -1 when no arguments were set.
     */
    protected int index = -1;

    /**
     * The adapter keeps this same list object as its contents, so adding, removing or sorting
     * through adapter.getContents() changes appList directly.
     */
    private List<AppInfo4> appList = new ArrayList<>();
    private AppListAdapter adapter;
    private List<String> sdPaths;
    private View footerView;
    private View headerLayout;
    /**
     * Apps already on external storage; only their count is shown in the footer, and the list is
     * handed to the application before the moved-apps screen opens.
     */
    private List<AppInfo4> sdAppList = new ArrayList<>();
    /**
     * Apps sent to the details screen by app2SdListener; onResume checks where each one is now
     * installed and then empties the list.
     */
    private List<AppInfo4> pendingList = new ArrayList<AppInfo4>();
    /**
     * Replaced in initSdPaths by the saved "move_def_sort" value and changed by sortItemListener;
     * it picks the order used when new apps arrive.
     */
    private int sortType = AppListAdapter.SORT_SIZE;
    private ApplicationEx app = null;
    /**
     * True on Android O and later while usage stats permission is missing; the adapter then hides
     * the size column.
     */
    private boolean noPermission;

    public static Move2SdFragment newInstance(int index) {
        Move2SdFragment contentFragment = new Move2SdFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        contentFragment.setArguments(bundle);
        return contentFragment;
    }
    
    /**
     * Needs getView() to be non-null and noPermission already decided, because the adapter
     * receives that flag once here.
     */
    private void setupViews() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.preinstall_footer, null);


        TextView nameView = ((TextView) footerView.findViewById(R.id.header_name));
        nameView.setText(getString(R.string.moved_app, sdAppList.size()));

        TextView numberView = ((TextView) footerView.findViewById(R.id.footer_number));
        numberView.setVisibility(View.GONE);
        updateFooterName();

        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The footer opens the moved-apps screen only when at least one app is on external
                // storage; otherwise it shows a toast, unless the activity is finishing.
                if (sdAppList.size() > 0) {
                    ((ApplicationEx) getActivity().getApplication())
                            .setMovedAppList(sdAppList);

                    Intent intent = new Intent(getActivity(), MovedAppActivity.class);
                    startActivity(intent);
                } else {
                    if (!getActivity().isFinishing())
                        ToastUtils.showToast(
                                getActivity(),
                                getActivity().getResources().getString(R.string.no_movedapp));
                }
            }
        });

        ListView listView = (ListView) getView().findViewById(R.id.move2sd_list);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new AppListAdapter(getActivity(), appList, listView, checkChangeListener);
        adapter.setAndroidOAndNoPermission(noPermission);
        listView.setAdapter(adapter);

        headerLayout = getView().findViewById(R.id.header_layout);
        CheckBox checkBox = ((CheckBox) headerLayout.findViewById(R.id.all_check));
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                CheckBox checkBox = (CheckBox) arg0;

                // Applies the header box state to the check flag of every row, then redraws so the
                // row boxes match.
                adapter.changeAllCheckStatus(checkBox.isChecked());
                adapter.notifyDataSetChanged();

                updateBottomButton();
            }
        });

        updateHeaderNumber();

        getView().findViewById(R.id.bottom_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // With nothing checked a toast asks the user to pick an app instead of
                        // opening the dialog.
                        List<AppInfo4> selectedList = adapter.getSelectedList();
                        if (selectedList.size() > 0) {
                            showMoveDialog(selectedList);
                        } else {
                            if (!getActivity().isFinishing())
                                ToastUtils.showToast(getActivity(),
                                        getResources().getString(R.string.select_one));
                        }
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arguments = getArguments();
        if (arguments != null) {
            index = arguments.getInt("index", -1);
        }
    }

    /**
     * Handles both real list clicks and the row clicks that AppListAdapter forwards; either way
     * the dialog gets a one-item list.
     */
    ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Skips any position that is not below the adapter's count, so getItem is never asked
            // for an index beyond the list.
            if (position < parent.getAdapter().getCount()) {
                AppInfo4 item = (AppInfo4) parent.getAdapter().getItem(position);
                List<AppInfo4> list = new ArrayList<AppInfo4>();
                list.add(item);
                showMoveDialog(list);
            }
        }
    };

    private void showEmptyMessage(String msg) {
        getView().findViewById(R.id.content_layout).setVisibility(View.GONE);
        getView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.loading_layout).setVisibility(View.GONE);
        TextView emptyText = ((TextView) getView().findViewById(R.id.empty_view).findViewById(R.id.empty_text));
        emptyText.setText(msg);
    }

    /**
     * The dialog is not shown while the activity is finishing, and any exception thrown by show()
     * is printed and dropped.
     */
    private void showMoveDialog(List<AppInfo4> selectedList) {
        MoveToSdDialog appDialog = new MoveToSdDialog(getActivity(), selectedList);
        appDialog.setListener(app2SdListener);
        if (!getActivity().isFinishing()) {
            try {
                appDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Nothing is moved here. The selection is kept in pendingList and the details screen is opened
     * for each app, so the user moves it there and onResume checks the result.
     */
    MoveToSdDialog.OnApp2SdListener app2SdListener = new MoveToSdDialog.OnApp2SdListener() {

        @Override
        public void onApp2SD(List<AppInfo4> selectedApps) {
            pendingList = selectedApps;
            FloatTipManager.initInstance(getActivity());
            for (AppInfo4 appInfo : selectedApps) {
                ApplicationEx.showInstalledAppDetails(getActivity(), appInfo.getPkgName(), 9);
            }
        }
    };

    /**
     * Each known id is stored under "move_def_sort" and applied right away. Any other id only
     * triggers a redraw. It uses app, so it is only handed to the activity after initSdPaths has
     * run.
     */
    PopupMenu.OnMenuItemClickListener sortItemListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public void onItemClick(int id) {

            switch (id) {
                case AppListAdapter.SORT_SIZE:
                    sortType = id;
                    app.getGlobalSettingPreference().edit()
                            .putInt("move_def_sort", id).commit();
                    sortBySize();
                    break;

                case AppListAdapter.SORT_TIME:
                    sortType = id;
                    app.getGlobalSettingPreference().edit()
                            .putInt("move_def_sort", id).commit();
                    sortByDate();
                    break;

                case AppListAdapter.SORT_NAME:
                    sortType = id;
                    app.getGlobalSettingPreference().edit()
                            .putInt("move_def_sort", id).commit();
                    sortByName();
                    break;
                default:
                    break;
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Called by the adapter after a row checkbox click, with whether every row is now checked, so
     * the header box can follow.
     */
    public interface CheckChangeListener {
        public void onCheckChange(boolean isAllCheck);
    }

    CheckChangeListener checkChangeListener = new CheckChangeListener() {

        @Override
        public void onCheckChange(boolean isAllCheck) {
            setAllChecked(isAllCheck);
        }
    };

    /**
     * Does nothing before setupViews, because headerLayout is still null; otherwise it also
     * refreshes the bottom button label.
     */
    private void setAllChecked(boolean checked) {
        if (headerLayout != null) {
            CheckBox checkBox = (CheckBox) headerLayout.findViewById(R.id.all_check);
            checkBox.setChecked(checked);
            updateBottomButton();
        }
    }

    /**
     * Adapter over the caller's list; the check state lives on each AppInfo4 item, so it survives
     * sorting and row recycling.
     */
    public static class AppListAdapter extends BaseAdapter {

        /**
         * These ids double as the sort popup item ids and the stored "move_def_sort" values; the
         * outer class can read them despite private access because the class is nested.
         */
        private static final int SORT_SIZE = 0;
        private static final int SORT_TIME = 1;
        private static final int SORT_NAME = 2;

        private List<AppInfo4> contents;
        private Context context;
        private int sortMode = SORT_SIZE;
        private boolean noPermission;
        private ListView listView;
        private CheckChangeListener listener;

        public AppListAdapter(Context context, List<AppInfo4> contents, ListView listView, CheckChangeListener listener) {
            this.context = context;
            this.contents = contents;
            this.listView = listView;
            this.listener = listener;
        }

        public void setAndroidOAndNoPermission(boolean noPermission) {
            this.noPermission = noPermission;
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
            return contents != null ? contents.size() : 0;
        }

        @Override
        public AppInfo4 getItem(int position) {
            return contents != null ? contents.get(position) : null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public List<AppInfo4> getContents() {
            return contents;
        }

        /**
         * Every call rebinds all fields and listeners, because a recycled convertView may still
         * carry the data and position tag of another row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppInfo4 item = getItem(position);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.apk_manager_item, null);
            }
            // The position tag lets the click below forward the right index to the ListView's item
            // click listener, with a null view and id 0.
            convertView.setTag(position);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int i = (Integer) view.getTag();
                    listView.getOnItemClickListener().onItemClick(listView, null, i, 0);
                }
            });
            ImageView icon = (ImageView) convertView.findViewById(R.id.package_icon);
            // A new loader is made for each bound row; when it finds no icon, the platform default
            // app icon is shown.
            AppIconLoader iconLoader = new AppIconLoader(context);
            Drawable appIcon = iconLoader.getAppIcon(item.getPkgName());
            if (appIcon != null) {
                icon.setImageDrawable(appIcon);
            } else {
                icon.setImageResource(android.R.drawable.sym_def_app_icon);
            }

            TextView apkName = (TextView) convertView.findViewById(R.id.apk_name);
            apkName.setText(item.getName());

            TextView apkDesc = (TextView) convertView.findViewById(R.id.apk_desc);
            String lastUpdateTime = DateUtils.getDateStringFromLong(item.getLastUpdateTime(), context);

            apkDesc.setVisibility(View.VISIBLE);
            apkDesc.setText(lastUpdateTime);

            TextView apkSize = (TextView) convertView.findViewById(R.id.apk_size);

            // A size of 0 is read as not yet known and shows the calculating text; for example, a
            // 0-byte item shows that text, and a 5 MB item shows the formatted size.
            if (noPermission) {
                apkSize.setVisibility(View.GONE);
            } else if (item.getSize() == 0l) {
                apkSize.setVisibility(View.VISIBLE);
                apkSize.setText(R.string.calculating);
            } else {
                apkSize.setVisibility(View.VISIBLE);
                apkSize.setText(FileSizeFormatter.valueToDiskSize(item.getSize()));
            }

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.apk_check);
            checkBox.setTag(position);
            if (item.isChecked()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    int pos = (Integer) view.getTag();
                    // The bounds check protects against the list shrinking between binding and the
                    // click.
                    if (pos < getCount()) {
                        getItem(pos).setChecked(checkBox.isChecked());
                    }
                    listener.onCheckChange(isAllCheck());
                }
            });

            return convertView;

        }

        /**
         * Returns a new list of the checked items in display order; it is empty when nothing is
         * checked.
         */
        public List<AppInfo4> getSelectedList() {
            List<AppInfo4> list = new ArrayList<AppInfo4>();
            for (AppInfo4 info : contents) {
                if (info.isChecked()) {
                    list.add(info);
                }
            }

            return list;
        }

        public void changeAllCheckStatus(boolean isChecked) {
            for (AppInfo4 info : contents) {
                info.setChecked(isChecked);
            }
        }


        /**
         * An empty list counts as all checked, because the loop never finds an unchecked item.
         */
        public boolean isAllCheck() {
            for (AppInfo4 info : contents) {
                if (!info.isChecked()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Sums the sizes of the checked items; items still at size 0 add nothing, so a checked 10
         * MB app plus an unsized one gives 10 MB.
         */
        public long getSelectedSize() {
            long size = 0;
            for (AppInfo4 info : contents) {
                if (info.isChecked()) {
                    size += info.getSize();
                }
            }

            return size;
        }
    }

    /**
     * A total of 0 shows the plain move label; any other total is formatted into the label, for
     * example "move (10 MB)"-style text from move_button_format.
     */
    private void updateBottomButton() {
        CustomTextView button = (CustomTextView) getView().findViewById(R.id.bottom_button);
        if (adapter.getSelectedSize() == 0) {
            button.setText(getString(R.string.move_button));
        } else {
            button.setText(getString(
                    R.string.move_button_format,
                    FileSizeFormatter.valueToDiskSize(adapter.getSelectedSize())));
        }
    }

    /**
     * Besides filling sdPaths with fixed mount point candidates, this sets app and the saved sort
     * type, which sortItemListener and the sort calls rely on.
     */
    private void initSdPaths() {
        app = (ApplicationEx) getActivity().getApplication();
        sortType = app.getGlobalSettingPreference().getInt("move_def_sort", AppListAdapter.SORT_SIZE);
        sdPaths = new ArrayList<>();
        sdPaths.add("/mnt/sdcard2");
        sdPaths.add("/mnt/sdcard-ext");
        sdPaths.add("/mnt/ext_sdcard");
        sdPaths.add("/mnt/sdcard/sd_card");
        sdPaths.add("/mnt/sdcard/extra_sd");
        sdPaths.add("/mnt/extrasd_bind");
        sdPaths.add("/mnt/sdcard/ext_sd");
        sdPaths.add("/mnt/sdcard/external_sd");
        sdPaths.add("/storage/sdcard1");
        sdPaths.add("/storage/extsdcard");
        sdPaths.add("/storage/ext_sd");
    }

    @Override
    public void removeTouchViews() {

    }

    @Override
    public void addTouchViews() {

    }

    /**
     * Both conditions must hold: the app-to-SD support check and mounted external storage.
     */
    public boolean isSupportMoveSDcard() {
        return isApp2SdSupported()
                && StorageInfo.isExternalStorageMounted(getActivity().getBaseContext());
    }

    /**
     * The order matters. noPermission is set before setupViews so the adapter gets it; the views
     * exist before EventBus registration, because the event handlers touch adapter, footerView and
     * headerLayout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!AppLockUtils.isUsageStatsPermissionGranted(ApplicationEx.getInstance().getApplicationContext())) {
                noPermission = true;
            }
        }

        initSdPaths();
        // When moving is supported, the loading view stays up until ScanDoneEvent arrives. When it
        // is not, the sort listener is never installed and the empty message shows instead.
        if (isSupportMoveSDcard()) {
            ((ApkManagerActivity) getActivity()).setMovePopItemListener(sortItemListener);
            try {
                setupViews();
                showLoading();
                EventBus.getDefault().register(this);

                ((ApkManagerActivity) getActivity()).setMove2SDRegisterFinish(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((ApkManagerActivity) getActivity()).setMove2SDRegisterFinish(true);
            showEmptyMessage(getString(R.string.function_not_support));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the permission was granted while away, for example in system settings, sizes become
        // visible again; this needs the adapter, so it waits for setupViews.
        if (AppLockUtils.isUsageStatsPermissionGranted(ApplicationEx.getInstance().getApplicationContext()) && noPermission) {
            if (adapter != null) {
                noPermission = false;
                adapter.setAndroidOAndNoPermission(noPermission);
            }
        }
        // pendingList only fills through the dialog, which setupViews wires up, so adapter is set
        // in this branch.
        if (pendingList != null && pendingList.size() > 0) {
            for (AppInfo4 info : pendingList) {
                try {
                    String sourceDir = getActivity().getPackageManager().getPackageInfo(info.getPkgName(), 0).applicationInfo.sourceDir;
                    // Any install path outside /data/app and /system/app is taken to mean the app
                    // now sits on external storage; an app that cannot be found is logged and left
                    // where it is.
                    if (!sourceDir.startsWith("/data/app") && !sourceDir.startsWith("/system/app")) {
                        info.setOnSdcard(true);
                        appList.remove(info);
                        sdAppList.add(info);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Cleared after the check, so each pending app is checked on only one resume.
            pendingList.clear();
            adapter.notifyDataSetChanged();
            updateHeaderNumber();
            updateFooterName();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                updateHeaderNumber();
                updateFooterName();
            }
        }
        ((CustomTextView) getView().findViewById(R.id.bottom_button))
                .setText(getString(R.string.move_button));
        // Every resume resets the bottom label and unticks the header box.
        setAllChecked(false);
    }

    /**
     * Shows only the count of apps still on internal storage, with the " Apps" suffix; it needs
     * headerLayout from setupViews.
     */
    private void updateHeaderNumber() {
        ((TextView) headerLayout.findViewById(R.id.header_number))
                .setText(String.valueOf(appList.size()) + " Apps");
    }

    private void updateFooterName() {

        TextView nameView = ((TextView) footerView.findViewById(R.id.header_name));
        nameView.setText(getString(R.string.moved_app, sdAppList.size()));
    }

    /**
     * The collator comparison uses Locale.CHINA rules. Only when the raw names compare lower is a
     * second comparison made. That comparison replaces control characters with spaces and drops
     * all whitespace; -1 is returned whatever its result, so the order follows the raw names. A
     * new Collator is created for every comparison.
     */
    private void sortByName() {
        // This sorts appList in place, because the adapter's contents are that same list.
        Collections.sort(adapter.getContents(), new Comparator<AppInfo4>() {

            @Override
            public int compare(AppInfo4 a, AppInfo4 b) {
                Collator collator = Collator.getInstance(Locale.CHINA);
                if (collator.compare(a.getName(), b.getName()) > 0) {
                    return 1;
                } else if (collator.compare(a.getName(), b.getName()) == 0) {
                    return 0;
                } else if (collator.compare(filter(a.getName()).replaceAll("\\s*", ""),
                        filter(b.getName()).replaceAll("\\s*", "")) < 0) {
                    return -1;
                } else if (collator.compare(filter(a.getName()).replaceAll("\\s*", ""),
                        filter(b.getName()).replaceAll("\\s*", "")) == 0) {
                    return -1;
                } else if (collator.compare(filter(a.getName()).replaceAll("\\s*", ""),
                        filter(b.getName()).replaceAll("\\s*", "")) <= 0) {
                    return 0;
                }
                return -1;
            }

        });

    }

    /**
     * 将控制字符替换为空格
     */
    public static String filter(String str) {
        // A null or empty input gives "", and other text keeps its length; for example "A\tB"
        // becomes "A B", because the tab (0x09) is below 0x20.
        String output = "";
        if (null != str && str.length() > 0) {
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {

                if (chars[i] < 0x20 || chars[i] == 0x7f) {
                    chars[i] = 0x20;
                }
            }
            output = new String(chars);
        }
        return output;
    }

    /**
     * Larger sizes come first; for example, sizes of 5 MB and 2 MB give a positive difference, so
     * the 5 MB app returns -1 and is placed first.
     */
    private void sortBySize() {
        Collections.sort(adapter.getContents(), new Comparator<AppInfo4>() {

            @Override
            public int compare(AppInfo4 a, AppInfo4 b) {// 降序排序

                if (a.getSize() - b.getSize() > 0) {
                    return -1;
                } else if (a.getSize() - b.getSize() < 0) {
                    return 1;
                }
                return 0;
            }

        });
    }

    /**
     * Newer update times come first, using the same difference test as sortBySize.
     */
    private void sortByDate() {
        Collections.sort(adapter.getContents(), new Comparator<AppInfo4>() {

            @Override
            public int compare(AppInfo4 a, AppInfo4 b) { // 降序排序
                if (a.getLastUpdateTime() - b.getLastUpdateTime() > 0) {
                    return -1;
                } else if (a.getLastUpdateTime() - b.getLastUpdateTime() < 0) {
                    return 1;
                }
                return 0;
            }

        });
    }

    /**
     * Uses the "support_app2sd" preference, which defaults to false. DeviceUtil.isSamsung devices
     * are always treated as supported.
     */
    private boolean isApp2SdSupported() {
        boolean app2SdSupported = ((ApplicationEx) getActivity().getApplication()).getGlobalSettingPreference().getBoolean("support_app2sd", false);
        if (!app2SdSupported && DeviceUtil.isSamsung()) {
            app2SdSupported = true;
        }
        return app2SdSupported;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_move2sd, container, false);
    }

    /**
     * Registration only happens on the supported path, so the check avoids unregistering a
     * subscriber that was never registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread by EventBus. Only user apps that can be moved are kept, and
     * duplicates are dropped by package name. Apps on external storage only raise the footer
     * count; others join appList and the whole list is re-sorted by sortType on each insert.
     */
    public void onEventMainThread(AppHolder2 holder) {

        AppInfo4 item = holder.getMessage();
        if (item != null && item.getType() == AppInfo4.AppType.USER) {
            if (item.isIfCanBeMoved()) {
                if (item.isOnSdcard()) {
                    boolean ifExist = false;
                    for (AppInfo4 i : sdAppList) {
                        if (i.getPkgName().equals(item.getPkgName())) {
                            ifExist = true;
                            break;
                        }
                    }
                    if (!ifExist) {
                        sdAppList.add(item);
                        updateFooterName();
                    }
                } else {
                    boolean ifExist = false;
                    for (AppInfo4 i : appList) {
                        if (i.getPkgName().equals(item.getPkgName())) {
                            ifExist = true;
                            break;
                        }
                    }
                    if (!ifExist) {
                        appList.add(item);
                        handleSortType(sortType);
                        adapter.notifyDataSetChanged();
                        updateHeaderNumber();
                    }
                }
            }
        }

    }

    /**
     * When both lists are still empty after the scan, the not-supported layout is replaced by the
     * no-apps message; otherwise the list is shown.
     */
    public void onEventMainThread(ScanDoneEvent event) {
        if (appList.size() <= 0 && sdAppList.size() <= 0) {
            showEmptyMessage(getString(R.string.no_app_move2sd));
        } else {
            adapter.notifyDataSetChanged();
            showContent();
        }
    }

    /**
     * Removes the first entry with a matching package name from each list; the break matters
     * because removing inside a for-each and then continuing would throw
     * ConcurrentModificationException.
     */
    public void onEventMainThread(ApkRemovedEvent event) {
        for (AppInfo4 info : appList) {
            if (event.getMessage().getPkgName().equals(info.getPkgName())) {
                appList.remove(info);
                break;
            }
        }
        adapter.notifyDataSetChanged();

        for (AppInfo4 info1 : sdAppList) {
            if (event.getMessage().getPkgName().equals(info1.getPkgName())) {
                sdAppList.remove(info1);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        updateHeaderNumber();
        updateFooterName();

    }

    /**
     * Redraws rows when the page becomes visible, for example after checks or sizes changed while
     * it was hidden; adapter is null before setupViews.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Also tells the activity to show the sort option, which only happens once a scan has found
     * apps.
     */
    private void showContent() {
        ((ApkManagerActivity) getActivity()).setMove2SDSortDisplay(true);
        getView().findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
        getView().findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }

    private void showLoading() {
        getView().findViewById(R.id.content_layout).setVisibility(View.GONE);
        getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
        getView().findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Used when a new app joins appList; unknown types leave the order unchanged.
     */
    private void handleSortType(int type) {
        switch (type) {
            case AppListAdapter.SORT_SIZE:
                sortBySize();
                break;

            case AppListAdapter.SORT_TIME:
                sortByDate();
                break;

            case AppListAdapter.SORT_NAME:
                sortByName();
                break;

            default:
                break;
        }
    }

}
