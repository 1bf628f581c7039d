/*
 * Lists feature descriptors as name and description rows. When collapsed it shows only the first
 * two, and setIsOpen switches between collapsed and full.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.CustomTextView;

import java.util.List;

public class ThermalDeviceAdapter extends BaseAdapter {

    private boolean expanded = true;
    private Context context;
    private List<FeatureDescriptor> items;

    public ThermalDeviceAdapter(Context context, List<FeatureDescriptor> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Collapsed shows at most two rows. For example, 5 items show 2 and 1 item shows 1.
        // Expanded shows every item.
        return expanded ? items.size() : Math.min(2, items.size());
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
        if (convertView == null) {
            // The row is inflated with no parent and reused when the list recycles it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cpu_thermal, null);
        }

        CustomTextView name = ((CustomTextView) convertView.findViewById(R.id.device_column_name));
        CustomTextView state = ((CustomTextView) convertView.findViewById(R.id.device_column_description));

        name.setText(items.get(position).getName());
        state.setText(items.get(position).getDescription());
        return convertView;
    }

    /**
     * Only stores the flag. The list does not change until the caller calls notifyDataSetChanged.
     */
    public void setIsOpen(boolean expanded) {
        this.expanded = expanded;
    }
}
