package com.sytenia.powerclean2020.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.shamanland.fonticon.FontIconDrawable;
import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

import unnamed.IgnoreConfig;
import unnamed.PackageHolder;
import unnamed.PackageIdHolder;
import unnamed.WhiteListManager;
import unnamed.WhitelistConfig;

/**
 * The boost whitelist. It asks WhiteListManager with WhitelistConfig, lists the installed apps
 * with the whitelisted ones (from the IgnoreConfig reply) checked, and a tap adds an app with
 * PackageHolder or takes it out with PackageIdHolder.
 */
public class WhiteListViewActivity extends BaseActivity {
    private final List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
    private final Set<String> whiteList = new HashSet<String>();
    private AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist_view);
        if (getIntent().getBooleanExtra("showTips", false)) {
            findViewById(R.id.whitelist_tips).setVisibility(View.VISIBLE);
        }
        ImageView back = (ImageView) findViewById(R.id.font_icon_back);
        back.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new AppAdapter();
        ListView list = (ListView) findViewById(R.id.whitelist_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(apps.get(position).packageName);
            }
        });
        EventBus.getDefault().register(this);
        WhiteListManager.getInstance(getApplicationContext()).Register();
        EventBus.getDefault().post(new WhitelistConfig(WhitelistConfig.TYPE_USER));
    }

    public void onEventMainThread(IgnoreConfig config) {
        whiteList.clear();
        whiteList.addAll(config.getIgnorecurrpkglist());
        apps.clear();
        final PackageManager pm = getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!info.packageName.equals(getPackageName()) && (!system || whiteList.contains(info.packageName))) {
                apps.add(info);
            }
        }
        Collections.sort(apps, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo a, ApplicationInfo b) {
                boolean wa = whiteList.contains(a.packageName);
                if (wa != whiteList.contains(b.packageName)) {
                    return wa ? -1 : 1;
                }
                return a.loadLabel(pm).toString().compareToIgnoreCase(b.loadLabel(pm).toString());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void toggle(String packageName) {
        if (whiteList.remove(packageName)) {
            EventBus.getDefault().post(new PackageIdHolder(packageName));
        } else {
            whiteList.add(packageName);
            EventBus.getDefault().post(new PackageHolder(packageName));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.whitelist_view_item, parent, false);
            }
            final ApplicationInfo info = apps.get(position);
            PackageManager pm = getPackageManager();
            ((ImageView) convertView.findViewById(R.id.whitelist_item_icon)).setImageDrawable(info.loadIcon(pm));
            ((TextView) convertView.findViewById(R.id.whitelist_item_name)).setText(info.loadLabel(pm));
            CheckBox check = (CheckBox) convertView.findViewById(R.id.whitelist_item_check);
            check.setChecked(whiteList.contains(info.packageName));
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(info.packageName);
                }
            });
            return convertView;
        }
    }
}
