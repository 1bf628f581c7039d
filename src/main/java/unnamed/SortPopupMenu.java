/*
 * Full-screen popup menu built from popmenu, with a list of AppIconInfo rows. Tapping a row
 * reports its position to a SortItemClickListener and closes the menu; tapping blank_view or
 * pressing the menu key also closes it. The showing flag mirrors visibility: showAtBottom sets it,
 * and dismiss, the key handler and the window's dismiss listener clear it. The adapter and the
 * menu share one item list, so addItems and clearItem change the rows directly and only need to
 * notify the adapter.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

public class SortPopupMenu implements AdapterView.OnItemClickListener {
    /**
     * The constructor copies the caller's elements into this list, so later changes to the
     * caller's list do not reach the menu.
     */
    private List<AppIconInfo> items = new ArrayList<AppIconInfo>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private boolean showing = false;
    private SortItemClickListener listener = null;
    private PopupMenuAdapter adapter = null;
    private PopupWindow popupWindow = null;
    private View contentView = null;
    private ListView listView = null;

    public SortPopupMenu(Context context, List<AppIconInfo> list) {
        this.context = context;
        items.addAll(list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popmenu, null);
        // Focusable in touch mode so the content view can receive key events for the listener
        // below.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean falg = false;
                // Only a menu-key press while showing is consumed; every other key, and the menu
                // key when hidden, returns false and passes on.
                if ((keyCode == KeyEvent.KEYCODE_MENU) && showing) {
                    showing = false;
                    SortPopupMenu.this.dismiss();
                    falg = true;
                }
                return falg;
            }
        });
        listView = (ListView) contentView.findViewById(R.id.listView);
        adapter = new PopupMenuAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The content fills the whole window, so blank_view acts as the outside area that closes
        // the menu on tap.
        contentView.findViewById(R.id.blank_view).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }
        );
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Keeps showing false when the window is closed by the system rather than through dismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                showing = false;
            }
        });
    }

    public void addItems(List<AppIconInfo> list) {
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void clearItem() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public void dismiss() {
        popupWindow.dismiss();
        showing = false;
    }

    public boolean getShowing() {
        return showing;
    }

    /**
     * The listener is told before dismiss runs, so the menu is still open when it is called.
     */
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (listener != null) {
            listener.onItemClick(pos);
        }
        dismiss();
    }

    public void setOnItemClickListener(SortItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the popup at the bottom of the window that holds `view`, not under the view.
     */
    public void showAtBottom(View view) {
        // Focusable and outside-touchable are set after the window is shown, and update() applies
        // them to the live window.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        showing = true;
    }

    public interface SortItemClickListener {
        void onItemClick(int index);
    }

    final class PopupMenuAdapter extends BaseAdapter {
        private List<AppIconInfo> items;
        private Context context;

        public PopupMenuAdapter(Context context, List<AppIconInfo> items) {
            // This is the same list object as SortPopupMenu.items, which getCount and getItem read
            // directly.
            this.items = items;
            this.context = context;
        }

        public int getCount() {
            return SortPopupMenu.this.items.size();
        }

        public Object getItem(int position) {
            return SortPopupMenu.this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            PopupMenuViewHolder holder = null;
            AppIconInfo item = items.get(position);

            // Rows are inflated once and then reused; the holder in the view tag saves the
            // findViewById lookups on reuse.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                convertView = inflater.inflate(R.layout.pomenu_item, null);
                holder = new PopupMenuViewHolder();
                convertView.setTag(holder);
                holder.iconView = (ImageView) convertView.findViewById(R.id.popup_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.textView);
            } else {
                holder = (PopupMenuViewHolder) convertView.getTag();
            }
            // The icon is set only for positive resource ids. Otherwise the row's icon view is
            // hidden.
            if (item.getIcon_res() > 0) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(FontIconDrawable.inflate(context, item.getIcon_res()));
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.getName());
            return convertView;
        }

        final class PopupMenuViewHolder {
            TextView titleView;
            ImageView iconView;

            private PopupMenuViewHolder() {
            }
        }
    }
}
