package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.List;

/** Device overview rows: a feature's name with its description, or whether the phone has it. */
public class FeatureListAdapter extends BaseAdapter {

    private final Context context;
    private final List<FeatureDescriptor> features;

    public FeatureListAdapter(Context context, List<FeatureDescriptor> features) {
        this.context = context;
        this.features = features;
    }

    @Override
    public int getCount() {
        return features.size();
    }

    @Override
    public Object getItem(int position) {
        return features.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_feature, parent, false);
        }
        FeatureDescriptor item = features.get(position);
        ((TextView) convertView.findViewById(R.id.tv_feature_name)).setText(item.getName());
        String value = item.getDescription();
        if (TextUtils.isEmpty(value)) {
            value = context.getString(item.isSupport() ? R.string.device_feature_supported : R.string.function_not_support);
        }
        ((TextView) convertView.findViewById(R.id.tv_feature_value)).setText(value);
        return convertView;
    }
}
