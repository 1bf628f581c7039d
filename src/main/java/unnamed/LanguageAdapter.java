/*
 * Shows a list of language names with a tick on the row at selectedIndex. Row views are reused
 * through a LanguageViewHolder kept in each view's tag, so their child views are looked up only
 * once.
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

public class LanguageAdapter extends BaseAdapter {
    private String[] items;
    private Context  context;
    /**
     * Position of the ticked row. A value outside 0 to count - 1, such as -1, ticks no row.
     */
    private int      selectedIndex;

    public LanguageAdapter(Context context, String[] items, int selectedIndex) {
        this.items = items;
        this.context = context;
        this.selectedIndex = selectedIndex;
    }


    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.language_item_layout, null);
            holder = new LanguageViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.txt_lang);
            holder.image = (ImageView) convertView.findViewById(R.id.img_selected_lang);
            convertView.setTag(holder);
        } else {
            holder = (LanguageViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled view may still carry the tick from
        // another row.
        if (selectedIndex == position) {
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        holder.textView.setText(items[position]);
        return convertView;
    }

    class LanguageViewHolder {
        TextView  textView;
        ImageView image;
    }

    /**
     * Only stores the index. Rows already on screen keep their old tick until the list is redrawn,
     * for example after notifyDataSetChanged.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectedIndex = selectIndex;
    }
}
