/*
 * Shows a flat list of SelectableItem<AppDetail> entries in download_item rows. Each row has a
 * type icon, a label, a "From … | type" description, the formatted cacheSize and a checked or
 * unchecked box. The integer score field chooses both the icon and the type label. The adapter
 * only reads each item's selected flag, and remove is the only method that changes the backing
 * list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.R;

import java.io.File;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {

	private Context context = null;
	private List<SelectableItem<AppDetail>> items = null;
	
	public DownloadListAdapter(Context context, List<SelectableItem<AppDetail>> items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Maps score 0 to 4 to a fixed English type name; any other score gives an empty string.
	 */
	private String typeLabel(int score) {
        String label = "";
	    switch(score) {
	    case 0:
	    	label = "Picture";
	    	break;
	    case 1:
	    	label = "APK";
	    	break;
	    case 2:
	    	label = "Document";
	    	break;
	    case 3:
	    	label = "Audio";
	    	break;
	    case 4:
	    	label = "Video";
	    	break;
	    }
	    return label;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no list or when the index is at or past its end.
		return items == null || items.size() <= position ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectableItem<AppDetail> item = (SelectableItem<AppDetail>)getItem(position);
		AppDetail appDetail = item.getContent();
		if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.download_item, null);
        }

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.download_item, null);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.item_icon);

        // For score 1 (APK), the icon extracted from the package file is stored on the AppDetail
        // so later binds reuse it. When extraction yields null, the generic APK drawable is shown
        // and extraction is tried again on the next bind.
        if (appDetail.score == 1 ) {
            if(appDetail.icon == null) {
            	appDetail.icon = DisplayUtils.getApkIcon(context, appDetail.path);
            }
            if (appDetail.icon != null) {
                iconView.setImageDrawable(appDetail.icon);
            } else {
                iconView.setImageResource(R.drawable.apk_type);
            }
        } else if(appDetail.score == 3) {
            iconView.setImageResource(R.drawable.audio_type);
        } else if(appDetail.score ==4){
            iconView.setImageResource(R.drawable.video_type);
        } else if(appDetail.score == 2) {
            iconView.setImageResource(R.drawable.doc_type);
        } else if(appDetail.score == 0) {
            // For score 0 (picture), AQuery decodes the file at appDetail.path into the icon view,
            // sized to 40 dp converted to pixels. Any failure, including out-of-memory errors, is
            // caught and printed, and the view keeps whatever image it had.
            AQuery viewQuery= new AQuery(convertView);
            try {
                viewQuery.id(R.id.item_icon).image(new File(appDetail.path),DisplayUtils.dpToPx(context,40));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }else {
            iconView.setImageResource(R.drawable.file);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.item_name);
        nameText.setText(appDetail.label);

        // For example, versionName "Downloads" with score 2 gives "From Downloads | Document".
        String text = "From "+appDetail.versionName+" | "+typeLabel(appDetail.score);
        
        TextView descText = (TextView) convertView.findViewById(R.id.item_desc);
        descText.setText(text);

        TextView sizeText = (TextView) convertView.findViewById(R.id.download_size);
        sizeText.setText(FileSizeFormatter.valueToDiskSize(item.getContent().cacheSize));

        TextView checkBox =(TextView)convertView.findViewById(R.id.check);
        // Only the background of the check view reflects selection; this adapter sets no click
        // handling on it.
        if (appDetail.selected) {
            checkBox.setBackgroundResource(R.drawable.checked);
        } else {
            checkBox.setBackgroundResource(R.drawable.unchecked);
        }
		return convertView;
	}
	
	/**
	 * Removes the entry from the backing list without notifying the list view, so any refresh is
	 * left to the caller.
	 */
	public void remove(int selection){
		items.remove(selection);
	}

}
