/*
 * Lists the apps the application object reports as moved, each row with a restore button that
 * opens a RestoreAppDialog. When the dialog's listener fires, the activity remembers that app in
 * selectedApp and opens its system details screen. On the next onResume it looks up the app's
 * install path. If the path now lies under /data/app or /system/app, it removes the app from the
 * list, marks it as not on the sdcard, posts an AppMessageEvent on the EventBus and refreshes the
 * list. The activity's movedApps and the adapter hold the same list object, so that removal shows
 * up once notifyDataSetChanged runs.
 */
package com.sytenia.powerclean2020.activity;

import android.app.Activity;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.List;

import unnamed.AppIconLoader;
import unnamed.FlurryEventLogger;
import de.greenrobot.event.EventBus;
import unnamed.AppInfo4;
import unnamed.AppMessageEvent;
import unnamed.RestoreAppDialog;

public class MovedAppActivity extends BaseActivity {
    private List<AppInfo4> movedApps = null;
    private ApplicationEx app;
    private AppListAdapter adapter;
    private AppInfo4 selectedApp = null;

    /**
     * Logs the page under the activity's manifest label, unless the label is empty or equals the
     * app name. In that case it logs the simple class name instead. Any exception, including a
     * failed activity lookup, is swallowed, so analytics never interrupts onResume.
     */
    private void logPageView() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo abi = pm.getActivityInfo(getComponentName(), 0);
            String activityName = abi.loadLabel(pm).toString();
            String name = getResources().getString(R.string.app_name);
            if (activityName != null && !"".equals(activityName) && !name.equals(activityName)) {
                FlurryEventLogger.logEvent(activityName);
            } else {
                // Fall back to the simple class name of the activity
                activityName = abi.name;
                // For example "a.b.MovedAppActivity" gives index 3, and substring(4) yields
                // "MovedAppActivity"; with no dot the index is -1 and substring(0) keeps the whole
                // name.
                int index = activityName.lastIndexOf(".");
                activityName = activityName.substring(index + 1);
                FlurryEventLogger.logEvent(activityName);
            }
        } catch (Exception e) {
        }
    }

    private void initViews() {
        // Must run before setAdapter, because initData is what creates the adapter; reversing the
        // order would attach a null adapter.
        initData();
        ListView listView = (ListView) findViewById(R.id.movedapp_list);
        listView.setAdapter(adapter);
        AQuery aq = new AQuery(this);
        aq.id(R.id.tv_title_back).text(R.string.moved_app_title);
        aq.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40));
        aq.id(R.id.font_icon_back_click_range).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MovedAppActivity.this.finish();
            }
        });
    }

    private void initData() {
        app = (ApplicationEx) getApplication();
        // The list passed to the adapter is this same object, so changes made to movedApps in
        // onResume are what the adapter displays.
        movedApps = app.getMovedAppList();
        adapter = new AppListAdapter(this, movedApps, restoreListener);

    }

    /**
     * The context given here must be an Activity, because the restore click handler casts it to
     * check isFinishing.
     */
    public static class AppListAdapter extends BaseAdapter {
        private Context context;
        private List<AppInfo4> apps;
        private RestoreAppDialog.OnAppRestoreListener restoreListener;

        public AppListAdapter(Context context, List<AppInfo4> apps, RestoreAppDialog.OnAppRestoreListener restoreListener) {
            this.context = context;
            this.apps = apps;
            this.restoreListener = restoreListener;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows instead of failing.
            return apps != null ? apps.size() : 0;
        }

        @Override
        public AppInfo4 getItem(int position) {
            // Returns null for a null or empty list; for a non-empty list an out-of-range position
            // still throws from get.
            return apps != null && apps.size() != 0 ? apps.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            AppInfo4 app = getItem(pos);
            // Only inflates when no recycled row is given; every field below is set on each call,
            // so a recycled row never keeps another app's icon, text or tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.movedapp_item, null);
            }

            ImageView image = (ImageView) convertView.findViewById(R.id.package_icon);
            // A new loader is created for each bound row; when it returns null, the platform's
            // default app icon is shown instead.
            Drawable iconDrawable = new AppIconLoader(context).getAppIcon(app.getPkgName());
            if (iconDrawable != null) {
                image.setImageDrawable(iconDrawable);
            } else {
                image.setImageResource(android.R.drawable.sym_def_app_icon);
            }
            TextView packageName = (TextView) convertView.findViewById(R.id.apk_name);
            packageName.setText(app.getName());
            TextView packageDesc = (TextView) convertView.findViewById(R.id.apk_desc);
            packageDesc.setText(app.getName());
            TextView restoreButton = (TextView) convertView.findViewById(R.id.restore_button);
            // The position lives in the tag and is read at click time. Because the tag is reset on
            // every bind, a recycled button reports its current row.
            restoreButton.setTag(Integer.valueOf(pos));
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    AppInfo4 app = getItem(position);
                    RestoreAppDialog dlg = new RestoreAppDialog(context, app);
                    dlg.setListener(restoreListener);
                    // The dialog is skipped while the activity is finishing, and any exception
                    // from show is only printed.
                    if (!((Activity) context).isFinishing()) {
                        try {
                            dlg.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return convertView;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movedapp);

        initViews();

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logPageView();
        // selectedApp is non-null only after the restore listener ran, so this check runs just on
        // the return from the details screen.
        if (selectedApp != null) {
            PackageManager pm = getPackageManager();
            try {
                // If the package was removed meanwhile, NameNotFoundException is printed and the
                // list is left unchanged.
                PackageInfo pkgInfo = pm.getPackageInfo(selectedApp.getPkgName(), PackageManager.GET_SIGNATURES);
                String apkPath = pkgInfo.applicationInfo.sourceDir;
                // The app is back on internal storage
                if (apkPath.startsWith("/data/app") || apkPath.startsWith("/system/app")) {
                    movedApps.remove(selectedApp);

                    selectedApp.setOnSdcard(false);

                    AppMessageEvent appMessageEvent = new AppMessageEvent(selectedApp);
                    EventBus.getDefault().post(appMessageEvent);

                    adapter.notifyDataSetChanged();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Cleared on every resume, so later resumes do not check the same app again.
        selectedApp = null;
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
     * Passed to every dialog through the adapter; it stores the app before leaving, so onResume
     * knows which package to re-check.
     */
    RestoreAppDialog.OnAppRestoreListener restoreListener = new RestoreAppDialog.OnAppRestoreListener() {
        @Override
        public void onAppRestore(AppInfo4 app) {
            selectedApp = app;
            ApplicationEx.showInstalledAppDetails(MovedAppActivity.this, app.getPkgName(), 10);
        }
    };

}
