package com.sytenia.powerclean2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.shamanland.fonticon.FontIconDrawable;
import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import unnamed.AppLockUtils;
import unnamed.AppTrafficInfo;
import unnamed.FileSizeFormatter;
import unnamed.NetTrafficMonitor;
import unnamed.TrafficUpdateEvent;

/**
 * Network speed screen: total down/up speed and the per-app list from NetTrafficMonitor's
 * TrafficUpdateEvent. Extras: bar_to_speed, needKey, fromWarning, fromNotify (2, with
 * fromNotifyShowTime/PkgName/AppName), from_device_states.
 */
public class NetSpeedActivity extends BaseActivity {

    /** NetTrafficMonitor posts bytes per 4 s tick. */
    private static final int TICK_SECONDS = 4;

    private final List<AppTrafficInfo> apps = new ArrayList<>();
    private AppAdapter adapter;
    private TextView downView;
    private TextView upView;
    private boolean toMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("needKey", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        toMain = intent.getBooleanExtra("bar_to_speed", false) || intent.getIntExtra("fromWarning", 0) == 1;
        setContentView(R.layout.activity_net_speed);
        ((ImageView) findViewById(R.id.font_icon_back)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        findViewById(R.id.font_icon_back_click_range).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        downView = (TextView) findViewById(R.id.tv_net_down_speed);
        upView = (TextView) findViewById(R.id.tv_net_up_speed);
        showTotals(0, 0);
        String notifyApp = intent.getStringExtra("fromNotifyAppName");
        if (intent.getIntExtra("fromNotify", 0) == 2 && notifyApp != null) {
            TextView notifyView = (TextView) findViewById(R.id.tv_net_notify_app);
            notifyView.setText(getString(R.string.net_speed_notify_app, notifyApp));
            notifyView.setVisibility(View.VISIBLE);
        }
        adapter = new AppAdapter();
        ((ListView) findViewById(R.id.lv_net_apps)).setAdapter(adapter);
        findViewById(R.id.tv_net_usage_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(NetSpeedActivity.this, GetPermissionBackActivity.class);
                it.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 1);
                it.putExtra(GetPermissionBackActivity.EXTRA_FROM, "NetSpeedActivity");
                startActivity(it);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.tv_net_usage_permission).setVisibility(
                AppLockUtils.UsagetatsPermissionIsBlocking(this) ? View.VISIBLE : View.GONE);
        EventBus.getDefault().register(this);
        NetTrafficMonitor.getInstance(getApplicationContext()).setRefresh(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetTrafficMonitor.getInstance(getApplicationContext()).setRefresh(false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        if (toMain) {
            Intent main = new Intent();
            main.setClassName(this, "com.sytenia.powerclean2020.activity.MainActivity");
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
        }
        finish();
    }

    public void onEventMainThread(TrafficUpdateEvent event) {
        if (!event.first) {
            showTotals(event.totalDown, event.totalUp);
        }
        // The monitor refills the event's list on its next tick, so keep a copy.
        apps.clear();
        if (event.appBeans != null) {
            apps.addAll(event.appBeans);
        }
        adapter.notifyDataSetChanged();
    }

    private void showTotals(long down, long up) {
        downView.setText(getString(R.string.net_speed_down, FileSizeFormatter.getSpeedSizeString(down / TICK_SECONDS)));
        upView.setText(getString(R.string.net_speed_up, FileSizeFormatter.getSpeedSizeString(up / TICK_SECONDS)));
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
                convertView = getLayoutInflater().inflate(R.layout.item_net_speed_app, parent, false);
            }
            AppTrafficInfo app = apps.get(position);
            ((TextView) convertView.findViewById(R.id.tv_net_app_name)).setText(app.getName());
            ((TextView) convertView.findViewById(R.id.tv_net_app_speed)).setText(getString(R.string.net_speed_app,
                    FileSizeFormatter.getSpeedSizeString(app.getDownLoad() / TICK_SECONDS),
                    FileSizeFormatter.getSpeedSizeString(app.getUpLoad() / TICK_SECONDS)));
            return convertView;
        }
    }
}
