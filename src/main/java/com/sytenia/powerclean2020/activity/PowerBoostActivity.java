package com.sytenia.powerclean2020.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.shamanland.fonticon.FontIconDrawable;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;
import unnamed.AccessibilityAction;
import unnamed.AppIconLoader;
import unnamed.DisplayUtils;
import unnamed.LauncherUtil;
import unnamed.StorageInfo;
import unnamed.WarningMsgHelper;
import unnamed.WhiteListManager;

/**
 * Power boost: lists the apps to stop (the given packages, or every user app that is not stopped
 * yet and not on the boost white list), then force-stops the checked ones one by one through the
 * system app-details screen, which PowerAccessibilityService operates. Without accessibility it
 * first asks for it. At the end it plays PowerBoostAnimationActivity, which opens the result page;
 * a game boost launches the game instead.
 */
public class PowerBoostActivity extends BaseActivity {
    // Longest wait for the service to stop one app before going on with the next.
    private static final long STOP_TIMEOUT = 6000L;

    public static class AppInfo implements Serializable {
        public String packageName;
        public String label;
        public boolean selected = true;
        public transient Drawable icon;
    }

    private final List<AppInfo> items = new ArrayList<AppInfo>();
    private final List<String> stopQueue = new ArrayList<String>();
    private final Handler handler = new Handler();
    private boolean needBoost;
    private boolean boostGame;
    private String gamePackage;
    private int fromToolBar;
    private boolean waitingPermission = false;
    private boolean stopping = false;

    private final BroadcastReceiver doneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopNext();
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopNext();
        }
    };

    /** The accessibility way of stopping apps needs API 16 (the service reads window content). */
    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean start(Context context, String... packages) {
        return start(context, false, false, packages);
    }

    /** Returns false when the power boost is not supported or could not be opened. */
    public static boolean start(Context context, boolean isNeedBoost, boolean autoBoost, String[] packages) {
        if (!isSupport()) {
            return false;
        }
        Intent intent = createStartIntent(context, isNeedBoost, autoBoost, packages);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * isNeedBoost titles the screens "Force stop" instead of "Power boost"; autoBoost starts
     * stopping at once instead of waiting for the button.
     */
    public static Intent createStartIntent(Context context, boolean isNeedBoost, boolean autoBoost, String... packages) {
        Intent intent = new Intent(context, PowerBoostActivity.class);
        intent.putExtra("isNeedBoost", isNeedBoost);
        intent.putExtra("autoBoost", autoBoost);
        intent.putExtra("packages", packages);
        return intent;
    }

    /**
     * The checked apps a power boost would stop: mode 0 only those running now, mode 1 all of them.
     */
    public static List<AppInfo> willAutostartAppInfosOfCheck(Context context, int mode) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        StorageInfo storageInfo = new StorageInfo(context);
        for (AppInfo info : loadAppInfos(context)) {
            if (info.selected && (mode != 0 || storageInfo.isInRunningProcessList(info.packageName)
                    || storageInfo.isInRunningService(info.packageName))) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * User apps that are not stopped (so they can start again by themselves), without this app, the
     * launchers, input methods and apps stopped in the last minutes. Apps on the boost white list
     * come unchecked.
     */
    private static List<AppInfo> loadAppInfos(Context context) {
        PackageManager pm = context.getPackageManager();
        Set<String> skip = LauncherUtil.getPowerBoostNoShowList(context);
        Set<String> whiteList = new HashSet<String>(WhiteListManager.getInstance(context).getCurwhiteList());
        List<AppInfo> list = new ArrayList<AppInfo>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if ((app.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_STOPPED)) != 0 || !app.enabled
                    || skip.contains(app.packageName)) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.packageName = app.packageName;
            info.label = String.valueOf(app.loadLabel(pm));
            info.selected = !whiteList.contains(app.packageName);
            list.add(info);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_boost);
        Intent intent = getIntent();
        needBoost = intent.getBooleanExtra("isNeedBoost", false);
        boostGame = intent.getBooleanExtra("boost_game", false);
        gamePackage = intent.getStringExtra("gamepackage");
        fromToolBar = intent.getIntExtra("fromToolBar", 0);
        if (intent.getIntExtra("fromWarning", 0) != 0) {
            WarningMsgHelper.cancelWarningMsgCommit();
        }

        String[] packages = intent.getStringArrayExtra("packages");
        if (packages != null && packages.length > 0) {
            PackageManager pm = getPackageManager();
            for (String pkg : packages) {
                try {
                    AppInfo info = new AppInfo();
                    info.packageName = pkg;
                    info.label = String.valueOf(pm.getApplicationInfo(pkg, 0).loadLabel(pm));
                    items.add(info);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        } else {
            for (AppInfo info : loadAppInfos(this)) {
                if (!info.packageName.equals(gamePackage)) {
                    items.add(info);
                }
            }
        }

        ((TextView) findViewById(R.id.tv_title_back)).setText(needBoost ? R.string.tv_dialog_force_stop : R.string.power_boost);
        ImageView back = (ImageView) findViewById(R.id.font_icon_back);
        back.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((GridView) findViewById(R.id.gridView)).setAdapter(adapter);
        findViewById(R.id.bt_boost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBoost();
            }
        });

        if (intent.getBooleanExtra("autoBoost", false) || boostGame) {
            startBoost();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingPermission && PowerAccessibilityService.isEnabled(this)) {
            waitingPermission = false;
            startBoost();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        if (stopping) {
            PowerAccessibilityService.removeCallback(this, doneReceiver);
            PowerAccessibilityService.setCando(this, false);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (fromToolBar == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    private void startBoost() {
        if (stopping) {
            return;
        }
        if (!PowerAccessibilityService.isEnabled(this)) {
            waitingPermission = true;
            Intent intent = new Intent(this, GetPermissionBackActivity.class);
            intent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 2);
            intent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "PowerBoostActivity");
            startActivity(intent);
            EventBus.getDefault().post(new AccessibilityAction(1, 2));
            return;
        }
        stopQueue.clear();
        for (AppInfo info : items) {
            if (info.selected) {
                stopQueue.add(info.packageName);
            }
        }
        if (stopQueue.isEmpty() && !boostGame) {
            Toast.makeText(this, R.string.select_one, Toast.LENGTH_SHORT).show();
            return;
        }
        stopping = true;
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putLong("lastpowerboosttime", System.currentTimeMillis()).apply();
        PowerAccessibilityService.addCallback(this, doneReceiver);
        stopNext();
    }

    /** Opens the details screen of the next app to stop, or ends when none is left. */
    private void stopNext() {
        handler.removeCallbacks(timeout);
        if (!stopQueue.isEmpty()) {
            String pkg = stopQueue.remove(0);
            PowerAccessibilityService.setCando(this, true);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            handler.postDelayed(timeout, STOP_TIMEOUT);
            return;
        }
        stopping = false;
        PowerAccessibilityService.setCando(this, false);
        PowerAccessibilityService.removeCallback(this, doneReceiver);
        if (boostGame) {
            Intent launch = gamePackage == null ? null : getPackageManager().getLaunchIntentForPackage(gamePackage);
            if (launch != null) {
                startActivity(launch);
            }
        } else {
            ArrayList<AppInfo> stopped = new ArrayList<AppInfo>();
            for (AppInfo info : items) {
                if (info.selected) {
                    stopped.add(info);
                }
            }
            Intent intent = new Intent(this, PowerBoostAnimationActivity.class);
            intent.putExtra("data", stopped);
            intent.putExtra("isNeedBoost", needBoost);
            startActivity(intent);
        }
        finish();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.power_boost_item, parent, false);
            final AppInfo item = items.get(position);
            AppIconLoader.getInstance().loadAppIcon(item.packageName, DisplayUtils.dpToPx(PowerBoostActivity.this, 36),
                    R.drawable.gallery_default, (ImageView) view.findViewById(R.id.process_icon));
            ((TextView) view.findViewById(R.id.tv_processname)).setText(item.label);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_cb);
            checkBox.setChecked(item.selected);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.selected = ((CheckBox) v).isChecked();
                }
            });
            return view;
        }
    };
}
