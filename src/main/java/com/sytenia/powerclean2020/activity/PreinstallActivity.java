/*
 * Lists preinstalled apps with their running memory and lets the user open an app's system details
 * page to disable it. onCreate builds the list around an empty adapter, shows a loading view and
 * posts ScanStartEvent. EventBus runs onEventAsync on a background thread, which matches each app
 * to running processes, splits apps into userList and disabledList, and posts ScanDoneEvent.
 * onEventMainThread then hands userList to the adapter, sorts it and fills in the counts. The
 * volatile cancelled flag, set by back or the title back area, stops the scan and suppresses the
 * done event.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppInfo4;
import de.greenrobot.event.EventBus;
import unnamed.FileSizeFormatter;
import unnamed.FlurryEventLogger;
import unnamed.FloatTipManager;
import unnamed.PreinstallDetailDialog;
import unnamed.StorageInfo;

public class PreinstallActivity extends BaseActivity {
    private View headerView;
    private View footerView;
    private ApplicationEx app;
    private List<AppInfo4> preinstallList = null;
    private List<AppInfo4> userList = null;
    private List<AppInfo4> disabledList = null;
    private PreinstallAdapter adapter = null;
    /**
     * App whose details page was opened last. onResume rereads its enabled state and clears this
     * field only when the package is found.
     */
    private AppInfo4 pendingItem = null;
    /**
     * Written on the main thread and read by the scan thread; volatile makes the change visible to
     * the scan.
     */
    private volatile boolean cancelled = false;

    private PreinstallListener preinstallListener = new PreinstallListener() {

    };

    /**
     * Stores the item for onResume, then opens its system details page with a mode code. Running
     * with an apkPath containing "data/app" gives 4, running with any other path gives 2, and not
     * running gives 3.
     */
    private PreinstallDetailDialog.OnDisableListener disableListener = new PreinstallDetailDialog.OnDisableListener() {

        @Override
        public void onDisable(AppInfo4 item) {
            pendingItem = item;
            FloatTipManager.initInstance(PreinstallActivity.this);
            if (item.isRunning()) {
                if (item.apkPath.contains("data/app")) {
                    ApplicationEx.showInstalledAppDetails(PreinstallActivity.this, item.getPkgName(), 4);
                } else {
                    ApplicationEx.showInstalledAppDetails(PreinstallActivity.this, item.getPkgName(), 2);
                }
            } else {
                ApplicationEx.showInstalledAppDetails(PreinstallActivity.this, item.getPkgName(), 3);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The header view takes list position 0, so adapter rows start at position 1, and
            // position - 1 is the adapter index.
            if (position > 0) {
                AppInfo4 item = adapter.getItem(position - 1);

                PreinstallDetailDialog dialog = new PreinstallDetailDialog(PreinstallActivity.this, item);
                dialog.setListener(disableListener);
                if (!isFinishing()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    private void initList() {

        initLists();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.preinstall_header, null);
        footerView = inflater.inflate(R.layout.preinstall_footer, null);
        ListView list = (ListView) findViewById(R.id.preinstall_list);
        list.addHeaderView(headerView);
        list.addFooterView(footerView);
        list.setAdapter(adapter);

        TextView headerNumber = (TextView) headerView.findViewById(R.id.header_number);
        // The lists are still empty here, so the header reads "0 Apps" and the memory text shows a
        // total of zero. onEventMainThread updates both after the scan.
        headerNumber.setText(String.valueOf(userList.size()) + " Apps");
        ImageView headerImage = (ImageView) findViewById(R.id.header_image);

        headerImage.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon33));

        TextView footerNumber = (TextView) footerView.findViewById(R.id.footer_number);
        footerNumber.setText(String.valueOf(disabledList.size()));

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PreinstallActivity.this, PreinstallUnDisabledActivity.class);
                startActivity(intent);
            }
        });

        TextView usedText = (TextView) findViewById(R.id.ramUsed_text);
        long totalMem = adapter.getAllRunningSize();
        usedText.setText(getString(R.string.preinstall_memory_used, FileSizeFormatter.valueToDiskSize(totalMem)));

        new AQuery(this).id(R.id.tv_title_back_click_range).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops a running scan before the activity closes.
                cancelled = true;
                finish();
            }
        });
    }

    /**
     * Logs the activity's label when it is non-empty and differs from the app name. Otherwise it
     * logs the class name after the last '.': "a.b.PreinstallActivity" gives "PreinstallActivity".
     * Any exception is ignored.
     */
    private void logActivityName() {

        try {
            PackageManager pm = getPackageManager();
            ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);

            String title = info.loadLabel(pm).toString();
            String app_name = getResources().getString(R.string.app_name);
            if (title != null && !"".equals(title) && !app_name.equals(title)) {
                FlurryEventLogger.logEvent(title);
            } else {
                int end = info.name.lastIndexOf(".");
                FlurryEventLogger.logEvent(info.name.substring(end + 1));

            }
        } catch (Exception e) {

        }

    }

    private void initLists() {
        app = (ApplicationEx) this.getApplication();
        preinstallList = new ArrayList<AppInfo4>();
        userList = new ArrayList<AppInfo4>();
        disabledList = new ArrayList<AppInfo4>();

        // The adapter starts over the empty preinstallList. onEventMainThread later swaps in
        // userList through setData.
        adapter = new PreinstallAdapter(this, preinstallList, preinstallListener);
    }

    private void showLoading() {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.preinstall_list).setVisibility(View.GONE);
        TextView usedText = (TextView) findViewById(R.id.ramUsed_text);
        usedText.setText(R.string.scanning);
    }

    private void hideLoading() {
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
        findViewById(R.id.preinstall_list).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        cancelled = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preinstall);
        pendingItem = null;
        cancelled = false;
        initList();
        showLoading();
        // Registers before posting, so this activity's async handler receives the start event.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new ScanStartEvent());
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus runs this method on a background thread. It checks cancelled in both loops, so back
     * or the title back area stops the work early.
     */
    public void onEventAsync(ScanStartEvent e) {

        preinstallList = app.getPreinstallList();

        StorageInfo si = new StorageInfo(this);
        // key: process name, value: memory used
        Map<String, Long> map = si.getRunningProcessSet();

        for (AppInfo4 item : preinstallList) {
            if (cancelled) {
                break;
            }

            for (String key : map.keySet()) {
                if (cancelled) {
                    break;
                }
                // Process names may carry a ":suffix", and only the part before the first ':' is
                // compared. For example, "pkg.a:remote" matches pkgName "pkg.a". The first
                // matching process wins, so one process's memory is kept per app.
                String[] k = key.split(":");
                if (k[0].equals(item.pkgName)) {
                    item.setMem(map.get(key));
                    break;
                }
            }

            // Apps with hidden set that are not in AppConstants.systemPackages go to userList. All
            // others go to disabledList, which feeds the footer count.
            if (item.hidden && !AppConstants.systemPackages.contains(item.pkgName)) {
                userList.add(item);
            } else {
                disabledList.add(item);
            }
        }

        // A cancelled scan posts no done event, so the loading view stays until the activity
        // closes.
        if (!cancelled) {
            EventBus.getDefault().post(new ScanDoneEvent());
        }
    }

    public void onEventMainThread(ScanDoneEvent e) {
        // setData keeps the userList reference itself, so the sort below reorders userList in
        // place.
        adapter.setData(userList);
        adapter.sortAsMemory();
        adapter.notifyDataSetChanged();
        TextView usedText = (TextView) findViewById(R.id.ramUsed_text);
        long totalMem = adapter.getAllRunningSize();
        usedText.setText(getString(R.string.preinstall_memory_used, FileSizeFormatter.valueToDiskSize(totalMem)));
        TextView headerNumber = (TextView) headerView.findViewById(R.id.header_number);
        headerNumber.setText(String.valueOf(userList.size()) + " Apps");

        TextView footerNumber = (TextView) footerView.findViewById(R.id.footer_number);
        footerNumber.setText(String.valueOf(disabledList.size()) + " Apps");

        hideLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logActivityName();

        ApplicationEx.closeFloatWindow();
        // Runs when the user returns, for example from the details page opened by disableListener.
        if (pendingItem != null && pendingItem.getPkgName() != null) {

            PackageManager pm = getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(pendingItem.getPkgName(), PackageManager.GET_SIGNATURES);
                // The app's enabled flag becomes its running flag. The re-sort then moves it
                // between the enabled and disabled groups.
                pendingItem.setRunning(info.applicationInfo.enabled);
                adapter.sortAsMemory();
                adapter.notifyDataSetChanged();

                pendingItem = null;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showDiaglog(AppInfo4 item) {
        PreinstallDetailDialog dialog = new PreinstallDetailDialog(this, item);
        dialog.setListener(disableListener);
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row adapter that shows each app's icon, name, memory text and an on/off state button.
     * Tapping the button asks the owning PreinstallActivity to show the detail dialog, so the
     * context must be that activity.
     */
    public static class PreinstallAdapter extends BaseAdapter {

        private Context context;
        private List<AppInfo4> items;
        private PreinstallListener listener;

        public PreinstallAdapter(Context context, List<AppInfo4> items, PreinstallListener listener) {
            this.context = context;
            // Keeps the given list rather than a copy; sortAsMemory clears and refills this same
            // list.
            this.items = items;
            this.listener = listener;
        }

        private void sortByMemory(List<AppInfo4> list) {
            Collections.sort(list, new Comparator<AppInfo4>() {

                @Override
                public int compare(AppInfo4 o1, AppInfo4 o2) {
                    // Sorts by memory, largest first. With 300 and 100, 300 - 100 > 0 gives -1, so
                    // 300 comes first. Equal values give 0 and keep their order, because
                    // Collections.sort is stable.
                    return (o1.getMem() - o2.getMem()) > 0 ? -1 : ((o1.getMem() - o2.getMem()) < 0 ? 1 : 0);
                }
            });
        }

        private void sortBySize(List<AppInfo4> list) {
            Collections.sort(list, new Comparator<AppInfo4>() {

                @Override
                public int compare(AppInfo4 o1, AppInfo4 o2) {
                    // Same largest-first order, applied to size.
                    return (o1.getSize() - o2.getSize()) > 0 ? -1 : ((o1.getSize() - o2.getSize()) < 0 ? 1 : 0);
                }
            });
        }

        /**
         * Sums memory over running items only. Running items at 100 and 50 plus a stopped one at
         * 200 give 150.
         */
        public long getAllRunningSize() {
            long size = 0;
            for (AppInfo4 i : items) {
                if (i.isRunning()) {
                    size += i.getMem();
                }
            }
            return size;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AppInfo4 getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Returns null when the lookup throws; getView then falls back to the platform default
         * icon.
         */
        protected Drawable getPackageIcon(String pkgName) {
            Drawable d = null;
            try {
                PackageManager pm = context.getPackageManager();
                d = pm.getApplicationInfo(pkgName, 0).loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return d;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AppInfo4 item = getItem(position);
            View v = convertView;
            if (v == null) {
                LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inf.inflate(R.layout.preinstall_item, null);
            }

            ImageView icon = (ImageView) v.findViewById(R.id.package_icon);
            // The first successful lookup is cached on the item, so later binds skip the package
            // manager.
            if (item.getPro_icon() == null) {
                item.setPro_icon(getPackageIcon(item.getPkgName()));
            }

            if (item.getPro_icon() != null) {
                icon.setImageDrawable(item.getPro_icon());
            } else {
                icon.setImageResource(android.R.drawable.sym_def_app_icon);
            }

            TextView name = (TextView) v.findViewById(R.id.apk_name);
            name.setText(item.getName());

            TextView desc = (TextView) v.findViewById(R.id.apk_desc);
            // A memory value of zero or less shows the inactive text instead of a size.
            if (item.getMem() > 0) {
                desc.setText(context.getString(R.string.active_desc, FileSizeFormatter.valueToDiskSize(item.getMem())));
            } else {
                desc.setText(R.string.inactive_desc);
            }

            TextView status = (TextView) v.findViewById(R.id.disable_button);
            if (item.isRunning()) {
                status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_on));
            } else {
                status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_off));
            }

            // The position is stored at bind time, and the click reads it back. A recycled row
            // therefore reports the item it currently shows.
            status.setTag(position);
            status.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    AppInfo4 item = getItem(position);
                    ((PreinstallActivity) context).showDiaglog(item);
                }
            });

            return v;
        }

        public void setData(List<AppInfo4> items) {
            this.items = items;
        }

        // enabled apps first; within each group, apps using memory by memory, the rest by size
        public void sortAsMemory() {
            List<AppInfo4> enabled = new ArrayList<AppInfo4>();
            List<AppInfo4> disabled = new ArrayList<AppInfo4>();
            List<AppInfo4> enabledMem = new ArrayList<AppInfo4>();
            List<AppInfo4> disabledMem = new ArrayList<AppInfo4>();
            List<AppInfo4> enabledNoMem = new ArrayList<AppInfo4>();
            List<AppInfo4> disabledNoMem = new ArrayList<AppInfo4>();

            for (AppInfo4 i : items) {
                if (i.isRunning()) {
                    enabled.add(i);
                } else {
                    disabled.add(i);
                }
            }

            for (AppInfo4 i : enabled) {
                if (i.getMem() > 0) {
                    enabledMem.add(i);
                } else {
                    enabledNoMem.add(i);
                }
            }

            for (AppInfo4 i : disabled) {
                if (i.getMem() > 0) {
                    disabledMem.add(i);
                } else {
                    disabledNoMem.add(i);
                }
            }

            sortByMemory(enabledMem);
            sortBySize(enabledNoMem);
            sortByMemory(disabledMem);
            sortBySize(disabledNoMem);

            // Refills the adapter's own list. Example: running A (mem 0, size 5), running B (mem
            // 20) and stopped C (mem 30) become B, A, C.
            items.clear();
            items.addAll(enabledMem);
            items.addAll(enabledNoMem);
            items.addAll(disabledMem);
            items.addAll(disabledNoMem);
        }

    }

    public static interface PreinstallListener {

    }

    /**
     * Marker events that start the background scan and report that it has finished.
     */
    public static class ScanStartEvent {
    }

    public static class ScanDoneEvent {
    }
}
