package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of sort names for a drop-down list; the selected name is shown in bold.
 */
public class SortMenuAdapter extends BaseAdapter {

    public interface SortMenuListener {
        void onItemClick(int position);
    }

    private final Context context;
    private List<String> names;
    private int selected;

    public SortMenuAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    public void refreshData(List<String> names, int selected) {
        this.names = names;
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad + pad / 3, pad, pad + pad / 3, pad);
        }
        row.setText(names.get(position));
        row.setTypeface(null, position == selected ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
