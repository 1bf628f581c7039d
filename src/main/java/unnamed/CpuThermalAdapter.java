/*
 * Lists FeatureDescriptor entries as rows of name and description, inflated from item_cpu_thermal
 * and reused when the list view hands back a view. The list given to the constructor is read
 * directly on every call and must not be null.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.List;

public class CpuThermalAdapter extends BaseAdapter {
    private Context context;
    private List<FeatureDescriptor> deviceList;

    public CpuThermalAdapter(Context context, List<FeatureDescriptor> list) {
        this.context = context;
        deviceList = list;
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves.
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextView text1;
        TextView text2;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_cpu_thermal, null);
        }

        // No holder is cached, so both text views are looked up again on each bind.
        text1 = (TextView) view.findViewById(R.id.device_column_name);
        text2 = (TextView) view.findViewById(R.id.device_column_description);

        text1.setText(deviceList.get(position).getName());
        text2.setText(deviceList.get(position).getDescription());
        return view;
    }
}
