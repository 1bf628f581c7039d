/*
 * Lists SizedEntry rows, each with an app icon looked up by the entry's name, a label from
 * StorageInfo.getNameByPackage, and a progress bar and text that show the entry's size as a
 * percentage of available memory.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.BatteryProgressBar;

import java.util.List;

public class BatteryAppAdapter extends BaseAdapter {

	private Context context;
	private List<SizedEntry> items;
	private StorageInfo iconHelper;

	public BatteryAppAdapter(Context context, List<SizedEntry> items) {
		super();
		this.context = context;
		this.items = items;
		iconHelper = new StorageInfo(context);
	}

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
		// Row ids are simply their positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.battery_pl_item, null);
		}
		SizedEntry item = items.get(position);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.lp_battery_icon);
		Drawable drawable = iconHelper.getAppIcon(item.name);
		// If StorageInfo finds no icon, the system default app icon is used.
		if (drawable != null)
			imageView.setImageDrawable(drawable);
		else
			imageView.setImageResource(android.R.drawable.sym_def_app_icon);

		// The percentage is round(size / available memory × 100). For example, a size of 50
		// against 200 available gives 25. Both values must be in the same unit.
		int mPercent = (int) Math.round((float) item.size / UserTypeHelper.getAvailMemory(context) * 1.0 * 100.0);

		String pkgName =StorageInfo.getNameByPackage(context, item.name);
		((TextView) convertView.findViewById(R.id.lp_battery_appname_text))
				.setText(pkgName);
		BatteryProgressBar progressBar = (BatteryProgressBar) convertView
				.findViewById(R.id.lp_battery_progress);
		progressBar.setProgressColor(Color.rgb(135, 200, 55));
		progressBar.setProgress(mPercent);

		((TextView) convertView.findViewById(R.id.lp_battery_check)).setText(mPercent + "%");

		return convertView;
	}

}
