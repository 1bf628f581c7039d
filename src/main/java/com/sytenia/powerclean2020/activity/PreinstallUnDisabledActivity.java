/*
 * Shows preinstalled apps that cannot be disabled, as a list under an inflated header with an
 * icon, a warning title and the app count. onCreate calls showList, which calls loadData to filter
 * the application's preinstall list into userAppList and wrap it in a PreinstallAdapter. showList
 * then attaches the header, adapter and click listener, sorts the adapter's list in place and
 * refreshes the rows. Tapping a row opens an AutoStartDialog whose details callback opens the
 * app's system details page.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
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

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppConstants;
import unnamed.AutoStartDialog;
import unnamed.FileSizeFormatter;
import unnamed.FloatTipManager;
import de.greenrobot.event.EventBus;
import unnamed.FlurryEventLogger;
import unnamed.AppInfo4;

public class PreinstallUnDisabledActivity extends BaseActivity {

    private View headerView;
    /**
     * Owned by the application object; loadData only reads it and copies matching entries into
     * userAppList.
     */
    private List<AppInfo4> preinstallList = null;
    private List<AppInfo4> tempList = null;
    private List<AppInfo4> userAppList = null;
    /**
     * Created in loadData, so showList must call loadData before anything touches it.
     */
    private PreinstallAdapter adapter;
    private ApplicationEx appInstance;

    /**
     * Row adapter over a list it does not copy, so sorting that list in place reorders the rows
     * after notifyDataSetChanged.
     */
    public static class PreinstallAdapter extends BaseAdapter {

        private Context context;
        private List<AppInfo4> contents;

        public PreinstallAdapter(Context context, List<AppInfo4> appInfos) {
            super();
            this.context = context;
            contents = appInfos;
        }

        public List<AppInfo4> getContents() {
            return contents;
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public AppInfo4 getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Returns null when PackageManager throws, for example when the package is no longer
         * installed, so getView can fall back to the default icon.
         */
        protected Drawable getPackageIcon(String packageName) {
            Drawable icon = null;
            try {
                PackageManager pm = context.getPackageManager();
                icon = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = null;
            AppInfo4 appInfo = getItem(position);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cell = inflater.inflate(R.layout.preinstall_item, null);
            } else {
                cell = convertView;
            }

            // The icon is cached on the AppInfo4 the first time its row is drawn, so later
            // scrolling skips the PackageManager lookup. A failed lookup leaves it null, so the
            // lookup is tried again on the next draw.
            ImageView packageIconImg = (ImageView) cell.findViewById(R.id.package_icon);
            if (appInfo.getPro_icon() == null) {
                appInfo.setPro_icon(getPackageIcon(appInfo.getPkgName()));
            }
            if (appInfo.getPro_icon() != null) {
                packageIconImg.setImageDrawable(appInfo.getPro_icon());
            } else {
                packageIconImg.setImageResource(android.R.drawable.sym_def_app_icon);
            }

            TextView apkLabelText = (TextView) cell.findViewById(R.id.apk_name);
            apkLabelText.setText(appInfo.getName());

            TextView descriptionText = (TextView) cell.findViewById(R.id.apk_desc);
            // A positive memory value picks the active text with that value; zero or less falls
            // back to the inactive text with the app size.
            if (appInfo.getMem() > 0) {
                descriptionText.setText(context.getString(R.string.active_desc,
                        FileSizeFormatter.valueToDiskSize(appInfo.getMem())));
            } else {
                descriptionText.setText(context.getString(R.string.inactive_desc,
                        FileSizeFormatter.valueToDiskSize(appInfo.getSize())));
            }

            TextView disableButton = (TextView) cell.findViewById(R.id.disable_button);
            disableButton.setVisibility(View.GONE);
            // The row position is stored on the view because convertView rows are reused, so the
            // click handler reads the current position rather than the one the listener was first
            // built with.
            disableButton.setTag(position);
            disableButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    AppInfo4 appInfo = getItem(position);
                    FloatTipManager.initInstance(context);

                    ApplicationEx.showInstalledAppDetails(context, appInfo.getPkgName(),
                            2);
                }
            });

            return cell;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the list header
            if (position > 0) {
                // The header view takes list position 0, so the adapter index is one less; tapping
                // the first app row gives position 1 and item 0.
                AppInfo4 appInfo = adapter.getItem(position - 1);
                AutoStartDialog detailsDialog = new AutoStartDialog(PreinstallUnDisabledActivity.this, appInfo);
                detailsDialog.setUnDisableListener(unDisableListener);
                // The dialog is only shown while the activity is alive, and any exception from
                // show is printed and swallowed.
                if (!isFinishing()) {
                    try {
                        detailsDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    private AutoStartDialog.DetailsListener unDisableListener = new AutoStartDialog.DetailsListener() {

        @Override
        public void onDetails(AppInfo4 appInfo) {
            // Opens the system details page for the package picked in the dialog, passing 0 where
            // the row button passes 2.
            ApplicationEx.showInstalledAppDetails(PreinstallUnDisabledActivity.this,
                    appInfo.getPkgName(), 0);
        }
    };

    /**
     * Replaces every control character below 32 and DEL (127) with a space, so "A\tB" becomes "A
     * B". Null or empty input gives an empty string.
     */
    private String sanitizeText(String text) {
        String sanitized = "";
        if (text != null && text.length() > 0) {
            char array[] = text.toCharArray();
            for (int i = 0; i < array.length; i++) {
                if (array[i] < 32 || array[i] == 127) {
                    array[i] = ' ';
                }
            }
            sanitized = new String(array);
        }
        return sanitized;
    }

    private void showList() {
        // Must run first: it creates the adapter and userAppList used below.
        loadData();
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
        findViewById(R.id.preinstall_list).setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.preinstall_header, null);
        ImageView headerImage = (ImageView) headerView.findViewById(R.id.header_image);
        headerImage.setImageDrawable(FontIconDrawable.inflate(headerView.getContext(),
                R.xml.font_icon33));

        ListView listView = (ListView) findViewById(R.id.preinstall_list);
        // The header is added before setAdapter, because older ListView versions do not accept a
        // header after an adapter is set.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        TextView headerName = (TextView) headerView.findViewById(R.id.header_name);
        headerName.setText(getResources().getString(R.string.cannot_disable_tips));
        headerName.setTextColor(getResources()
                .getColor(R.color.danger_red_color));

        TextView headerNumber = (TextView) headerView.findViewById(R.id.header_number);
        // Counts the filtered list, so hidden entries whose package is not in systemPackages are
        // left out of the number.
        headerNumber.setText(String.valueOf(userAppList.size()) + " Apps");

        findViewById(R.id.ramUsed_text).setVisibility(View.GONE);
        findViewById(R.id.tips).setVisibility(View.GONE);

        AQuery q = new AQuery(this);
        q.id(R.id.tv_title_back_text).text(R.string.cannot_disable_title);
        q.id(R.id.tv_title_back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sorting happens after setAdapter, and notifyDataSetChanged redraws the rows in the new
        // order.
        sortList();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preinstall);
        showList();
    }

    @Override
    protected void onDestroy() {
        // Checked first so destroy works whether or not this activity was ever registered on the
        // bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logActivityLabel();
        ApplicationEx.closeFloatWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Logs one analytics event per resume, named after the activity label. When the label is empty
     * or equals the app name, it uses the class name after its last dot instead, so
     * ".activity.PreinstallUnDisabledActivity" logs "PreinstallUnDisabledActivity". Lookup
     * failures are ignored.
     */
    private void logActivityLabel() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo actInfo = pm.getActivityInfo(getComponentName(), 0);
            String showActivityName = actInfo.loadLabel(pm).toString();
            String actName = getResources().getString(R.string.app_name);
            if (showActivityName == null || "".equals(showActivityName)
                    || actName.equals(showActivityName)) {
                String fullActName = actInfo.name;
                int index = fullActName.lastIndexOf(".");
                FlurryEventLogger.logEvent(fullActName.substring(index + 1));
            } else {
                FlurryEventLogger.logEvent(showActivityName);
            }
        } catch (Exception e) {
        }
    }

    private void loadData() {
        appInstance = (ApplicationEx) this.getApplication();
        preinstallList = appInstance.getPreinstallList();

        tempList = new ArrayList<AppInfo4>();
        userAppList = new ArrayList<AppInfo4>();
        // A null source list or null entries just give an empty or shorter list. An entry is kept
        // when it is not hidden, or when it is hidden but its package is in
        // AppConstants.systemPackages.
        if (preinstallList != null) {
            for (AppInfo4 appInfo : preinstallList) {
                if (appInfo != null) {
                    if (!appInfo.hidden
                            || AppConstants.systemPackages.contains(appInfo.pkgName)) {
                        userAppList.add(appInfo);
                    }
                }
            }
        }

        adapter = new PreinstallAdapter(this, userAppList);
    }

    private void sortList() {
        // Sorts the adapter's backing list, which is userAppList itself. A locale-aware Collator
        // on the raw names decides first, and names that sort after give 1. Only otherwise does it
        // compare names with control characters turned to spaces and all whitespace removed.
        Collections.sort(adapter.getContents(), new Comparator<AppInfo4>() {

                    Collator collator = Collator.getInstance();

                    @Override
                    public int compare(AppInfo4 o1, AppInfo4 o2) {

                        if (collator.compare(o1.getName(), o2.getName()) > 0) {
                            return 1;
                        } else if (collator.compare(o1.getName(), o2.getName()) == 0) {
                            return 0;
                        }

                        if (collator.compare(
                                sanitizeText(o1.getName()).replaceAll("\\s*", ""),
                                sanitizeText(o2.getName()).replaceAll("\\s*", "")) < 0) {
                            return -1;
                        } else if (collator.compare(
                                sanitizeText(o1.getName()).replaceAll("\\s*", ""),
                                sanitizeText(o2.getName()).replaceAll("\\s*", "")) == 0) {
                            return -1;
                        } else if (collator.compare(
                                sanitizeText(o1.getName()).replaceAll("\\s*", ""),
                                sanitizeText(o2.getName()).replaceAll("\\s*", "")) <= 0) {
                            return 0;
                        } else {
                            return -1;
                        }

                    }
                }
        );
    }
}
