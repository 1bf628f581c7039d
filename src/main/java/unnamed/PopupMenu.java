package unnamed;

import android.content.Context;

import java.util.List;

/**
 * The sort popup under the name its callers use; its listener is SortItemClickListener.
 */
public class PopupMenu extends SortPopupMenu {

    public PopupMenu(Context context, List<AppIconInfo> list) {
        super(context, list);
    }

    public interface OnMenuItemClickListener extends SortItemClickListener {
    }
}
