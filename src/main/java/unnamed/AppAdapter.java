package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.List;

/** The app grid of NotificationFilterDialog: each entry's title with its check box. */
public class AppAdapter extends BaseAdapter {

    private final Context context;
    private final List<TitledEntry> apps;

    public AppAdapter(Context context, List<TitledEntry> apps) {
        this.context = context;
        this.apps = apps;
    }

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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification_filter_app, parent, false);
        }
        TitledEntry entry = apps.get(position);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(entry.title);
        convertView.findViewById(R.id.check_box).setBackgroundResource(
                entry.enabled ? R.drawable.checked : R.drawable.checkbox_notification);
        return convertView;
    }
}
