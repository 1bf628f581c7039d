/*
 * Joins several titled child adapters into one list. Each category adds a title row followed by
 * its child adapter's rows, and each method maps a flat position by walking the categories and
 * subtracting each one's size. Title rows use view type 0, and each child adapter's view types are
 * shifted past those of the titles and earlier categories.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private List<CategorySection> categories = new ArrayList<CategorySection>();
    private Context context;
    
    public CategoryAdapter(Context context) {
    	this.context=context;
    }

    public void addCategory(String title, Adapter adapter) {
        categories.add(new CategorySection(title, adapter));
    }

    public void clearData() {
        categories.clear();
    }

    public List<CategorySection> getContent() {
        return categories;
    }
    
    @Override
    public int getCount() {
        int total = 0;
        for (CategorySection section : categories) {
            total += section.getAdapter().getCount() + 1; // Add one for the title
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        // Walks the categories, subtracting each one's size from the position. For example, with
        // sections of 2 and 3 rows (sizes 3 and 4), position 4 passes the first section, becomes
        // 1, and maps to row 0 of the second section.
        for (CategorySection section : categories) {
            if (position == 0)
                return section;

            int size = section.getAdapter().getCount() + 1;

            if (position < size)
                return section.getAdapter().getItem(position - 1);

            position -= size;
        }
        // A position past the last row returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 belongs to titles, so child types start at 1. For example, a first adapter with 2
        // types maps to 1 and 2, and the next adapter starts at 3.
        int typeOffset = 1;
        for (CategorySection section : categories) {
            if (position == 0)
                return 0;

            int size = section.getAdapter().getCount() + 1;

            if (position < size) 
                return typeOffset + section.getAdapter().getItemViewType(position - 1);

            position -= size;
            typeOffset += section.getAdapter().getViewTypeCount();
        }
        // A position past the last row returns -1.
        return -1;
    }

    protected View getTitleView(String title, int section, View convertView,
            ViewGroup parent) {
    	TextView v;
        // A recycled convertView is expected to be a title row here, because getItemViewType gives
        // titles their own type 0.
        if(convertView==null){
        	LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = layoutInflater.inflate(R.layout.freq_category_item, null);
        	v=(TextView)convertView.findViewById(com.facebook.ads.R.id.text);
        }else{
        	 v = (TextView)convertView.findViewById(com.facebook.ads.R.id.text);
        }
        v.setText(title);
        return convertView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int categoryIndex = 0;
        for (CategorySection category : categories) {
            if (position == 0) {
                return getTitleView(category.getTitle(), categoryIndex, convertView, parent);
            }

            int size = category.getAdapter().getCount() + 1;

            if (position < size)
                return category.getAdapter().getView(position - 1, convertView, parent);

            position -= size;
            categoryIndex++;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1; // Start with 1 for the title type
        for (CategorySection section : categories) {
            total += section.getAdapter().getViewTypeCount();
        }
        // The total must exceed the largest value getItemViewType can return, which the
        // per-adapter offsets ensure.
        return total;
    }

}
