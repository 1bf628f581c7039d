package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView to show its rows without scrolling, by measuring each row itself.
 */
public class ListViewHeightAdjuster {
    
    // Set the list view height based on the number of particular items
    public void setListViewHeightBasedOnChildrenNumber(ListView listView, int childNum) {
        // Get list view adapter
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) {
            // Adapter is not present. Empty view
            return;
        }
        
        // Measure height of the list view
        int totalHeight = 0;
        int numChildren = listAdapter.getCount();
        // Sums at most childNum rows.
        for (int i = 0; (i < numChildren) && (i < childNum); i++) {
            // A null convertView makes the adapter build a fresh row view each time.
            View currentListItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            currentListItem.measure(0, 0);
            totalHeight = totalHeight + currentListItem.getMeasuredHeight();
        }
        
        // Resize the list view to fit its content
        ViewGroup.LayoutParams layoutParameters = listView.getLayoutParams();
        layoutParameters.height = totalHeight + (listView.getDividerHeight() * (Math.min(numChildren, childNum) - 1));
        listView.setLayoutParams(layoutParameters);
    }

    // Set the list view height based on all its items
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // Get list view adapter
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) {
            // Adapter is not present. Empty view
            return;
        }
        
        // Measure height of the list view
        int totalHeight = 0;
        for (int i = 0, j = listAdapter.getCount(); i < j; i++) {
            View currentListItem = listAdapter.getView(i, null, listView);
            currentListItem.measure(0, 0);
            totalHeight = totalHeight + currentListItem.getMeasuredHeight();
        }
        
        // Resize the list view to fit its content
        ViewGroup.LayoutParams layoutParameters = listView.getLayoutParams();
        // Example: 3 rows of 100 px with 2 px dividers give 300 + 2*2 = 304.
        layoutParameters.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParameters);
    }
}
