/*
 * Shows a modal list where at most one row carries a tick, with a title and OK and Cancel buttons.
 * The dialog owns selectedIndex. A row tap updates it, pushes it into ChoiceAdapter so the tick
 * moves, and reports the row to the listener at once through changePW. OK and Cancel each log an
 * event, pass the current selectedIndex to the listener and dismiss. The listener is optional and
 * is checked for null at each use.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialog extends Dialog {
    private ListViewHeightAdjuster listViewHelper;
    private Context context;
    private ChoiceAdapter adapter;
    private List<CharSequence> items;
    private List<CharSequence> extraItems;
    private String title;
    private ChoiceListener listener;
    private int selectedIndex;

    public SingleChoiceDialog(Context context, CharSequence[] items,
            CharSequence[] extraItems, int selectedIndex, String title) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;

        // The items array must be non-null, since a for-each over null throws; extraItems may be
        // null, which leaves every second line hidden.
        this.items = new ArrayList<CharSequence>();
        for (CharSequence item : items) {

            this.items.add(item);
        }

        this.extraItems = new ArrayList<CharSequence>();
        if (extraItems != null) {
            for (CharSequence extraItem : extraItems) {
                this.extraItems.add(extraItem);
            }
        }

        this.title = title;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Overridden with an empty body, so the back key leaves the dialog open.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listViewHelper = new ListViewHeightAdjuster();
        setContentView(R.layout.dialog_layout);

        ListView dialogList = (ListView) findViewById(R.id.dialog_list);
        // The adapter gets the same list objects, not copies, and starts with selectedIndex
        // ticked.
        adapter = new ChoiceAdapter(context, items, extraItems, selectedIndex);
        dialogList.setAdapter(adapter);

        TextView titleTextView = (TextView) findViewById(R.id.dialog_title);

        titleTextView.setText(title);
        dialogList.setOnItemClickListener(itemClickListener);
        listViewHelper.setListViewHeightBasedOnChildrenNumber(dialogList, 8);
        findViewById(R.id.button_layout).setVisibility(View.VISIBLE);

        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs -1 for cancel but still hands the listener the current selection, which row
                // taps may already have changed.
                FlurryEventLogger.virusDatabaseUpdateReminderFrequency(-1);
                if (listener != null) {
                    listener.onCancelClick(selectedIndex);
                }
                dismiss();
            }
        });

        View okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK logs the chosen index itself rather than a fixed value.
                FlurryEventLogger.virusDatabaseUpdateReminderFrequency(selectedIndex);
                if (listener != null) {
                    listener.onOKClick(selectedIndex);
                }
                dismiss();
            }
        });
    }

    /**
     * Created with the dialog but only fires after onCreate has set adapter and attached this
     * listener.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            selectedIndex = position;
            adapter.setCheckedIndex(selectedIndex);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                // changePW fires on every tap, before the user confirms or cancels, so the
                // listener sees choices that may still change.
                listener.changePW(position);
                selectedIndex = position;
            }
            selectedIndex = position;

        }

    };

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public static interface ChoiceListener {

        void onOKClick(int selectedIndex);

        void onCancelClick(int selectedIndex);

        void changePW(int selectedIndex);
    }

    /**
     * Rows are identified only by position: getItem returns null and every id is 0.
     */
    public static class ChoiceAdapter extends BaseAdapter {
        private Context context;
        private List<CharSequence> items;
        private List<CharSequence> extraItems;
        private int checkedIndex = 0;

        public ChoiceAdapter(Context context, List<CharSequence> items,
                List<CharSequence> extraItems, int checkedIndex) {
            this.context = context;
            this.items = items;
            this.extraItems = extraItems;
            this.checkedIndex = checkedIndex;
        }

        @Override
        public int getCount() {
            // Row count follows items alone. Extra entries beyond it are never shown, and missing
            // ones leave summary2 hidden; for example, 3 items with 2 extras hide it on row 2.
            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CharSequence item = null;
            if (items != null && items.size() > position) {
                item = items.get(position);
            }
            CharSequence extraItem = null;
            if (extraItems != null && extraItems.size() > position) {
                extraItem = extraItems.get(position);
            }

            // Rows are recycled, so every branch below sets visibility, text and icon to clear
            // state left from an earlier position.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.single_choice_layout,
                        null);
            }

            TextView summary1 = (TextView) convertView
                    .findViewById(R.id.summary1);
            if (item == null) {
                summary1.setVisibility(View.GONE);
            } else {
                summary1.setVisibility(View.VISIBLE);
                summary1.setText(item);
            }

            TextView summary2 = (TextView) convertView
                    .findViewById(R.id.summary2);
            if (extraItem == null) {
                summary2.setVisibility(View.GONE);
            } else {
                summary2.setVisibility(View.VISIBLE);
                summary2.setText(extraItem);
            }

            ImageView flag = (ImageView) convertView
                    .findViewById(R.id.image_flag);
            // An index of -1 or one past the end ticks no row.
            if (position == checkedIndex) {
                flag.setImageResource(R.drawable.setting_tick);
            } else {
                flag.setImageResource(R.drawable.setting_tick_uncheck);
            }
            return convertView;
        }

        /**
         * Does not redraw; the caller must follow it with notifyDataSetChanged for the tick to
         * move, as the item click listener does.
         */
        public void setCheckedIndex(int index) {
            checkedIndex = index;
        }

    }
}
