/*
 * Shows a list of processes, each row with its package icon from DisplayUtils, its name and its
 * CPU usage as a whole percentage.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.List;

public class CpuBoostAdapter extends BaseAdapter {
	private List<ProcessInfo> items;
	private Context context;
	
	public CpuBoostAdapter(Context context, List<ProcessInfo> items) {
		super();
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public ProcessInfo getItem(int position) {
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProcessInfo item = getItem(position);
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.cpu_boost_item, null);
		}
		ImageView outlook = (ImageView) convertView.findViewById(R.id.img_app_ic);
		outlook.setImageDrawable(DisplayUtils.getPackageIcon(context, 
				item.getProcess_PackgeName()));
		TextView appName = (TextView) convertView.findViewById(R.id.txt_app_name);
		TextView appCpuUsage = (TextView) convertView.findViewById(R.id.txt_cpu_usage);
		appName.setText(item.getProcess_Name());
		// The cast to int drops the fraction, so 12.7 is shown as "12%".
		appCpuUsage.setText((int)item.getProcess_Cpu() + "%");
		return convertView;
	}

}
