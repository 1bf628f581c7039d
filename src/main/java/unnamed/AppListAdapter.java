package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Rows of lockable apps. Built with a list (the guide), a row's tick is the app's "selected" flag,
 * which the guide flips itself. Built with a context only, it loads the apps itself and a row's
 * tick is "checked", the stored lock state, which toggle() flips and saves in LockPrefs.
 */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private final boolean guide;
    private List<AppInfo4> allApps;
    private List<AppInfo4> shownApps;
    private OnEventListener listener;

    public interface OnEventListener {
        void onDirtyStateChanged(boolean dirty);

        void onLoadComplete();
    }

    public AppListAdapter(Context context) {
        this(new ArrayList<AppInfo4>(), context, false);
    }

    public AppListAdapter(List<AppInfo4> apps, Context context) {
        this(apps, context, true);
    }

    private AppListAdapter(List<AppInfo4> apps, Context context, boolean guide) {
        this.context = context;
        this.guide = guide;
        allApps = apps;
        shownApps = apps;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the lockable apps off the main thread. An app is checked when it is locked, or when
     * it is in preselect (the apps just picked in the guide, which are about to be locked).
     */
    public void loaddatas(final Set<String> preselect) {
        final Handler handler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.run(new Runnable() {
            @Override
            public void run() {
                new AppListLoader(context).getApplockAppList(new AppListLoader.LoadCallback() {
                    @Override
                    public void onLoadFinish(final List<AppInfo4> list) {
                        Set<String> locked = LockPrefs.getLockedApps(context);
                        for (AppInfo4 info : list) {
                            info.checked = locked.contains(info.packageName)
                                    || (preselect != null && preselect.contains(info.packageName));
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                allApps = list;
                                shownApps = list;
                                sort();
                                if (listener != null) {
                                    listener.onLoadComplete();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /** Locked apps first, then by name. */
    public void sort() {
        Collections.sort(allApps, new Comparator<AppInfo4>() {
            @Override
            public int compare(AppInfo4 a, AppInfo4 b) {
                if (a.checked != b.checked) {
                    return a.checked ? -1 : 1;
                }
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        notifyDataSetChanged();
    }

    /** Shows only the apps whose name contains the (lower-case) text. */
    public void searchDatas(String text) {
        List<AppInfo4> found = new ArrayList<AppInfo4>();
        for (AppInfo4 info : allApps) {
            if (info.name.toLowerCase().contains(text)) {
                found.add(info);
            }
        }
        shownApps = found;
        notifyDataSetChanged();
    }

    public void recoverSearch() {
        shownApps = allApps;
        notifyDataSetChanged();
    }

    /** Locks or unlocks the app and saves it at once; the lock monitor follows through LockState. */
    public void toggle(AppInfo4 info) {
        info.checked = !info.checked;
        if (info.checked) {
            LockPrefs.appsPrefs(context).edit().putBoolean(info.packageName, true).apply();
        } else {
            LockPrefs.appsPrefs(context).edit().remove(info.packageName).apply();
        }
        EventBus.getDefault().post(new LockState(!info.checked));
        if (listener != null) {
            listener.onDirtyStateChanged(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownApps.size();
    }

    @Override
    public AppInfo4 getItem(int position) {
        return shownApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.applock_list_item, parent, false);
        }
        AppInfo4 info = getItem(position);
        ((ImageView) convertView.findViewById(R.id.applist_item_icon)).setImageDrawable(info.proIcon);
        ((TextView) convertView.findViewById(R.id.applist_item_name)).setText(info.name);
        ((CheckBox) convertView.findViewById(R.id.applist_item_image)).setChecked(guide ? info.selected : info.checked);
        return convertView;
    }
}
