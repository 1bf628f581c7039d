package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.R;

import java.util.List;

/** Grid of the "LION_FAMILY" ads below the featured one: tap opens an installed app, else the ad. */
public class FamilyGridAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<AdData> ads;

    public FamilyGridAdapter(Activity activity, List<AdData> ads) {
        this.activity = activity;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_family_grid, parent, false);
        }
        final AdData data = ads.get(position);
        boolean installed = StorageInfo.isAppInstalled(activity, data.packageName);
        String action = installed ? activity.getString(R.string.use)
                : TextUtils.isEmpty(data.actionText) ? activity.getString(R.string.download) : data.actionText;
        new AQuery(convertView).id(R.id.iv_family_grid_icon).image(data.iconUrl, false, true)
                .id(R.id.tv_family_grid_name).text(data.name)
                .id(R.id.tv_family_grid_action).text(action);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StorageInfo.isAppInstalled(activity, data.packageName)) {
                    StorageInfo.openApp(activity, data.packageName);
                } else {
                    UserTypeHelper.clickShuffleAds(activity.getApplicationContext(), data.clickUrl);
                    AdManager.getInstance(activity).onClickAd("LION_FAMILY", data);
                }
            }
        });
        return convertView;
    }
}
