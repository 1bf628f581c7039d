/*
 * Screen where the user chooses, per installed app, whether its notifications are quieted, and
 * turns the feature on or off. onCreate builds the views, fills the white list and starts
 * AppScanThread. The thread reads installed packages and the saved black list, then posts a
 * PackageListHolder over EventBus. onEventMainThread sorts the result into the items list shared
 * with SettingsAdapter. Each toggle in a row flips an item, refreshes the list through
 * CheckListener and saves the white and black lists straight away.
 */
package com.sytenia.powerclean2020.quietnotifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.shamanland.fonticon.FontIconDrawable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.AppIconLoader;
import unnamed.AppConstants;
import unnamed.FlurryEventLogger;
import unnamed.DisplayUtils;
import unnamed.ToastUtils;
import de.greenrobot.event.EventBus;
import unnamed.TextFilter;
import unnamed.PackageListHolder;
import unnamed.AppNotificationInfo;
import unnamed.CheckListener;
import unnamed.NotificationsClearedEvent;
import unnamed.QuietPrefs;

public class QuietNotificationSettingsActivity extends BaseActivity implements CheckListener {

    private ListView listView;
    /**
     * Backing list for SettingsAdapter; it is only replaced in onEventMainThread, on the main
     * thread.
     */
    private ArrayList<AppNotificationInfo> items;
    private SettingsAdapter settingsAdapter;
    private boolean switchOn = true;
    private SharedPreferences prefs;
    private View switchView;
    private AppScanThread scanThread;
    /**
     * Package names that are kept even if they are system apps, and used as substring matches when
     * the saved black list contains the "%%%%" marker.
     */
    private List<String> whiteList;
    private View progressView;
    /**
     * Stored instead of an empty list, so a saved list is never the empty string.
     */
    private final String noNotificationValue = "no_notification";
    private ImageView backIcon;
    private View backgroundView;
    private View backButton;
    private ProgressBar progressBar;
    private boolean notFirstLaunch;
    private boolean dataLoaded;
    private int fromActivity;
    private ApplicationEx app;

    /**
     * The white list must be filled before the thread starts, since run reads it. A Thread can be
     * started only once, so this is called a single time from onCreate.
     */
    private void startScan() {
        whiteList.addAll(AppConstants.getQuietWhiteList());
        whiteList.addAll(ApplicationEx.publisherPackageNames);
        scanThread.start();
    }

    /**
     * Receives the thread's result through EventBus's main-thread delivery, so views and the
     * adapter's list can be touched here. Unchecked apps come first, then checked ones, each group
     * sorted by name.
     */
    public void onEventMainThread(final PackageListHolder packages) {
        dataLoaded = true;
        progressView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        ArrayList<AppNotificationInfo> nonCheckedItems = new ArrayList<>();
        ArrayList<AppNotificationInfo> checkedItems = new ArrayList<>();
        for (int i = 0; i < packages.packages.size(); i++) {
            if (packages.packages.get(i).isCherk()) {
                checkedItems.add(packages.packages.get(i));
            } else {
                nonCheckedItems.add(packages.packages.get(i));
            }
        }
        Comparator comparator = new Comparator<AppNotificationInfo>() {
            // Compares names with the Collator for Locale.CHINA.
            Collator collator = Collator.getInstance(Locale.CHINA);

            @Override
            public int compare(AppNotificationInfo lhs, AppNotificationInfo rhs) {
                // The first three branches cover every sign of the collator result, so the
                // comparator returns that sign.
                if (collator.compare(lhs.getName(), rhs.getName()) > 0) {
                    return 1;
                } else if (collator.compare(lhs.getName(), rhs.getName()) == 0) {
                    return 0;
                } else if (collator.compare(lhs.getName(), rhs.getName()) < 0) {
                    return -1;
                } else if (collator.compare(TextFilter.filter(lhs.getName()).replaceAll("\\s*", ""), TextFilter.filter(rhs.getName()).replaceAll("\\s*", "")) > 0) {
                    return 1;
                } else if (collator.compare(TextFilter.filter(lhs.getName()).replaceAll("\\s*", ""), TextFilter.filter(rhs.getName()).replaceAll("\\s*", "")) == 0) {
                    return 0;
                }
                return 0;
            }
        };

        Collections.sort(checkedItems, comparator);
        Collections.sort(nonCheckedItems, comparator);
        items.clear();
        items.addAll(nonCheckedItems);
        items.addAll(checkedItems);
        nonCheckedItems.clear();
        checkedItems.clear();
        settingsAdapter.notifyDataSetChanged();
    }

    /**
     * Writes every item's package name to one of two comma-joined strings, each with a trailing
     * comma. For example, a checked A and an unchecked B give white "A," and black "B,". An empty
     * result is saved as noNotificationValue.
     */
    private void saveLists() {
        StringBuffer whiteBuffer = new StringBuffer();
        StringBuffer blackBuffer = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isCherk()) {
                whiteBuffer.append(items.get(i).getPackageName());
                whiteBuffer.append(",");
            } else {
                blackBuffer.append(items.get(i).getPackageName());
                blackBuffer.append(",");
            }
        }
        String saveToMemoryWhiteList = whiteBuffer.toString();
        String saveToMemoryBlackList = blackBuffer.toString();
        if (saveToMemoryWhiteList.equals("")) {
            saveToMemoryWhiteList = noNotificationValue;
        }
        if (saveToMemoryBlackList.equals("")) {
            saveToMemoryBlackList = noNotificationValue;
        }
        QuietPrefs.setWhiteList(this, saveToMemoryWhiteList);
        QuietPrefs.setBlackList(this, saveToMemoryBlackList);
    }

    /**
     * Returns result code 2 with "isFinishActivity" set to true when the switch is off.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isFinishActivity", !switchOn);
        this.setResult(2, intent);
        finish();
    }


    /**
     * Hides the background view when the argument is true, so it shows only while the switch is
     * off.
     */
    private void setBackgroundVisible(boolean b) {
        if (b) {
            backgroundView.setVisibility(View.GONE);
        } else {
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the adapter after a toggle so the row redraws with the new state.
     */
    @Override
    public void checkItem() {
        settingsAdapter.notifyDataSetChanged();
    }

    static class SettingViewHolder {

        private ImageView icon;
        private TextView name;
        private ImageView checkBox;
    }

    /**
     * Creates the list, adapter, thread and white list, and registers with EventBus. It must run
     * before startScan and updateSwitchState, and registration must come before the scan starts so
     * the posted result is received.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setSelector(new ColorDrawable(0));
        progressView = findViewById(R.id.progress);
        switchView = findViewById(R.id.check);
        backIcon = (ImageView) findViewById(R.id.font_icon_back);
        backButton = findViewById(R.id.back);
        progressBar = (ProgressBar) findViewById(R.id.clean_progress);
        backgroundView = findViewById(R.id.background);
        notFirstLaunch = QuietPrefs.getBooleanforName(getApplicationContext(), "quiet_notifications_not_first");
        items = new ArrayList<AppNotificationInfo>();
        settingsAdapter = new SettingsAdapter(this);
        scanThread = new AppScanThread();
        EventBus.getDefault().register(this);
        settingsAdapter.setOnCheckListener(this);
        whiteList = new ArrayList<String>();
        prefs = QuietPrefs.getPreference(this);
        backIcon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        dataLoaded = false;
    }

    /**
     * Builds the app list off the main thread and hands it back only through an EventBus post. Its
     * own items field is separate from the activity's.
     */
    class AppScanThread extends java.lang.Thread implements Runnable {
        private AppNotificationInfo item;

        private List<AppNotificationInfo> items = new ArrayList<>();

        /**
         * Splits on commas; a trailing comma adds no empty entry, because split drops trailing
         * empty strings.
         */
        private HashSet<String> splitToSet(String text) {
            HashSet<String> set = new HashSet<>();
            String[] t2 = text.split(",");
            for (int i = 0; i < t2.length; i++) {
                set.add(t2[i]);
            }
            return set;
        }

        @Override
        public void run() {
            super.run();
            PackageManager packageManager = getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                // Counts as a system app only if it is flagged as system and has not been updated;
                // such apps are skipped unless they are on the white list.
                boolean isSysApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0);
                String packageName = packageInfo.packageName;
                if (isSysApp && !whiteList.contains(packageName)) {
                    continue;
                }
                if (AppConstants.getIgnoreNotificationList().contains(packageName)) {
                    continue;
                }
                String name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                item = new AppNotificationInfo();
                // The saved black list is read again for every package.
                String blackList = QuietPrefs.getBlackList(QuietNotificationSettingsActivity.this);
                // With the "%%%%" marker, an app is checked only when its package name contains
                // some white-list entry; otherwise it stays at AppNotificationInfo's default.
                if (blackList.contains("%%%%")) {
                    for (int j = 0; j < whiteList.size(); j++) {
                        if (packageName.contains(whiteList.get(j))) {
                            item.setIsCherk(true);
                            item.setSorting(1);
                            break;
                        }
                    }
                } else {
                    // Otherwise an app is unchecked exactly when its name is in the saved black
                    // list, and checked in every other case.
                    Set<String> blockSet = splitToSet(blackList);
                    if (blockSet.contains(packageName)) {
                        item.setIsCherk(false);
                        item.setSorting(1);
                    } else {
                        item.setIsCherk(true);
                        item.setSorting(1);
                    }
                }
                item.setName(name);
                item.setPackageName(packageName);
                items.add(item);
            }
            EventBus.getDefault().post(new PackageListHolder(items));
        }
    }

    /**
     * Reads the saved switch and shows it. Turning the switch off also posts
     * NotificationsClearedEvent and sets "notifition_1" to true.
     */
    private void updateSwitchState() {

        switchOn = prefs.getBoolean("quiet_notifications_switch", false);
        if (switchOn) {
            switchView.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.setting_on));
        } else {
            switchView.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.setting_off));
            EventBus.getDefault().post(new NotificationsClearedEvent());
            QuietPrefs.getPreference(getApplicationContext()).edit().putBoolean("notifition_1", true).commit();
        }
        setBackgroundVisible(switchOn);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiet_notification_settings);
        fromActivity = getIntent().getIntExtra("fromQuietNotificationsActivity", 0);
        app = (ApplicationEx) getApplication();
        initViews();
        startScan();
        updateSwitchState();
        listView.setAdapter(settingsAdapter);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the saved switch value synchronously with commit, so updateSwitchState
                // reads the new value.
                prefs.edit().putBoolean("quiet_notifications_switch",
                        prefs.getBoolean("quiet_notifications_switch", false) == true ? false
                                : true).commit();
                updateSwitchState();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from holding the destroyed activity once the scan
        // result arrives.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryEventLogger.logEvent("防通知打扰设置界面", "QuietNotifications - Settings");
    }

    class SettingsAdapter extends BaseAdapter {

        public SettingsAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AppNotificationInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A fresh holder is replaced by the tagged one whenever a recycled row is reused.
            SettingViewHolder holder = new SettingViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(QuietNotificationSettingsActivity.this).inflate(
                        R.layout.quiet_notification_settings_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.check_item);
                convertView.setTag(holder);
            } else {
                holder = (SettingViewHolder) convertView.getTag();
            }

            holder.name.setText(items.get(position).getName());

            // A checked item shows the setting_off drawable and an unchecked one shows setting_on.
            holder.checkBox.setImageDrawable(items.get(position).isCherk() ?
                    getResources().getDrawable(R.drawable.setting_off)
                    :
                    getResources().getDrawable(R.drawable.setting_on));

            // The listener captures this row's position. A tap flips that item, refreshes the
            // list, shows a toast built from the new state, and saves both lists at once.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.get(position).setIsCherk(!items.get(position).isCherk());
                    listener.checkItem();
                    String toastString = items.get(position).getName() + " " + (items.get(position).isCherk() ?
                            getResources().getString(R.string.quiet_notification_toast_off)
                            :
                            getResources().getString(R.string.quiet_notification_toast_on));
                    // Toast failures are swallowed so the toggle is still saved.
                    try {
                        ToastUtils.showToast(QuietNotificationSettingsActivity.this, toastString);
                    } catch (Exception e) {
                    }
                    saveLists();
                }
            });

            final ImageView iconView = holder.icon;
            String key = items.get(position).getPackageName();
            // Loads the app's icon by package name at 36 units, showing gallery_default as the
            // placeholder.
            AppIconLoader.getInstance().loadAppIcon(key,
                    DisplayUtils.dpToPx(context, 36),
                    R.drawable.gallery_default, iconView);
            return convertView;
        }

        private CheckListener listener;
        private Context context;

        public void setOnCheckListener(CheckListener l) {
            listener = l;
        }
    }
}
