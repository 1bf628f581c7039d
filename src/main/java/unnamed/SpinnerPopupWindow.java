/*
 * Wrap-content list popup. The constructor inflates spiner_window_layout and makes the window
 * focusable, setAdatper attaches a SortMenuAdapter, and a row tap closes the window before
 * reporting the position to the SortMenuListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytenia.powerclean2020.R;

import de.greenrobot.event.EventBus;

/**
 * List popup whose every dismissal also posts BooleanHolder(false) to EventBus.getDefault().
 */
public class SpinnerPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private Context context;
    private ListView listView;

    private SortMenuAdapter adapter;

    public void setItemListener(SortMenuAdapter.SortMenuListener itemListener) {
        this.itemListener = itemListener;
    }

    private SortMenuAdapter.SortMenuListener itemListener;

    public SpinnerPopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().post(new BooleanHolder(false));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // dismiss runs first, so the BooleanHolder(false) event is posted before the listener
        // hears of the selection.
        dismiss();
        if (itemListener != null) {
            itemListener.onItemClick(position);

        }

    }

    /**
     * Rows appear only after this is called; the list view exists from construction, so it can be
     * called any time after.
     */
    public void setAdatper(SortMenuAdapter adatper) {
        this.adapter = adatper;
        listView.setAdapter(adapter);

    }
}
