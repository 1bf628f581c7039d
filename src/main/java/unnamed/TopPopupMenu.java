/*
 * Drop-down menu sized to its widest row. popmenu_top holds a list of AppIconInfo rows; a tap
 * reports the row position to a SortPopupMenu.SortItemClickListener and closes the menu, and the
 * menu key closes it while it is showing. The constructor builds the list, adapter and window,
 * then measures every row to fix the window width, so the width reflects only the items passed in.
 * The showing flag is set by showAsDropDown and cleared by dismiss, the key handler and the
 * window's dismiss listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

public class TopPopupMenu implements AdapterView.OnItemClickListener {

    public TopPopupMenu(Context context, List<AppIconInfo> list) {
        this.context = context;
        // The field initializers below run before this body, so items is already an empty list
        // here even though it is declared after the constructor.
        items.addAll(list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popmenu_top, null);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
                                         public boolean onKey(View v, int keyCode, KeyEvent event) {
                                             boolean falg = false;
                                             // Consumes only a menu-key press while showing; other
                                             // keys return false and pass on.
                                             if ((keyCode == KeyEvent.KEYCODE_MENU) && showing) {
                                                 showing = false;
                                                 TopPopupMenu.this.dismiss();
                                                 falg = true;
                                             }
                                             return falg;
                                         }
                                     }
        );
        listView = (ListView) contentView.findViewById(R.id.listview);
        adapter = new TopPopupMenuAdapter(this.context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // WRAP_CONTENT width is only the start; setPopupWindowOnChildren replaces it with a fixed
        // pixel width.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Enter and exit animations come from the popmenu_dialog style.
        popupWindow.setAnimationStyle(R.style.popmenu_dialog);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {


            public void onDismiss() {
                showing = false;

            }
        });
        // Must follow setAdapter, since the width pass reads the adapter from the list view and
        // returns early without one.
        setPopupWindowOnChildren(listView);

        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }

    private SortPopupMenu.SortItemClickListener listener = null;
    private List<AppIconInfo> items = new ArrayList<AppIconInfo>();
    private boolean showing = false;
    private Context context = null;
    private LayoutInflater inflater = null;
    private View contentView = null;
    private PopupWindow popupWindow = null;
    private TopPopupMenuAdapter adapter = null;
    private ListView listView;

    public void dismiss() {
        popupWindow.dismiss();
        this.showing = false;
    }

    public boolean getShowing() {
        return showing;
    }

    /**
     * The listener runs before the menu is dismissed.
     */
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        if (listener != null) {
            listener.onItemClick(position);
        }
        dismiss();
    }

    public void setOnItemClickListener(SortPopupMenu.SortItemClickListener listener) {
        this.listener = listener;
    }

    // Sizes the popup to the widest list item.
    public void setPopupWindowOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalWidth = 0;
        // Each row is inflated fresh and measured with unspecified specs, so its width is its
        // natural size with no parent limit.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            if (listItem.getMeasuredWidth() > totalWidth)
                totalWidth = listItem.getMeasuredWidth();
        }
        // Widest row, plus 8 dp converted by DisplayUtils.dpToPx, plus one pixel. For a widest row
        // of 120 px and a conversion of 16 px, the window is 137 px wide.
        popupWindow.setWidth(totalWidth + DisplayUtils.dpToPx(context, 8) + 1);
    }

    public void showAsDropDown(View view, int w, int h) {
        // w and h are the x and y offsets from the anchor view's bottom-left corner. Focus and
        // outside touch are enabled after showing and applied by update().
        popupWindow.showAsDropDown(view, w, h);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        this.showing = true;
    }

    final class TopPopupMenuAdapter extends BaseAdapter {
        private List<AppIconInfo> items;
        private Context context;

        public TopPopupMenuAdapter(Context context, List<AppIconInfo> items) {
            // Same list object as TopPopupMenu.items, which getCount and getItem read directly.
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return TopPopupMenu.this.items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return TopPopupMenu.this.items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            AppIconInfo appInfo = items.get(position);
            // Rows are inflated once and reused through the ViewHolder stored in the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pomenu_top_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.iconView = (ImageView) convertView.findViewById(R.id.popup_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.textView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon is set only for positive resource ids. Otherwise the row's icon view is
            // hidden.
            if (appInfo.getIcon_res() > 0) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(FontIconDrawable.inflate(context, appInfo.getIcon_res()));
            } else {
                // The drawable is also cleared so a reused row does not keep an earlier item's
                // icon.
                holder.iconView.setImageDrawable(null);
                holder.iconView.setVisibility(View.GONE);
            }

            holder.titleView.setText(appInfo.getName());
            return convertView;
        }

        final class ViewHolder {
            TextView titleView;
            ImageView iconView;

            private ViewHolder() {
            }
        }
    }

}
