package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/** Rows of intruder selfies: the picture, the locked app's icon and name, date and time. */
public class SelfieListAdapter extends ArrayAdapter<IntruderRecord> {
    private final int layout;

    public SelfieListAdapter(Context context, int layout, List<IntruderRecord> records) {
        super(context, layout, records);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        IntruderRecord record = getItem(position);
        ((ImageView) convertView.findViewById(com.sytenia.powerclean2020.R.id.selfie_image))
                .setImageBitmap(BitmapFactory.decodeFile(record.getImagePath()));
        ((ImageView) convertView.findViewById(com.sytenia.powerclean2020.R.id.selfie_app_icon))
                .setImageDrawable(record.getAppIcon());
        ((TextView) convertView.findViewById(com.sytenia.powerclean2020.R.id.selfie_info))
                .setText(record.getmApp() + "  " + record.getmDate() + " " + record.getmTime());
        return convertView;
    }
}
