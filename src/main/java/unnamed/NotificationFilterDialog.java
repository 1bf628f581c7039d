/*
 * Lets the user pick apps in a grid for a notification filter and saves the choice to the global
 * setting preferences. The dialog holds the caller's two lists. Grid taps flip each entry's
 * enabled flag and add the entry to selectedApps or remove it, so the changes show in those lists
 * immediately, even if the user then cancels. OK writes the selected summaries as one comma-joined
 * string, closes the dialog and then asks the callback to sort.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import java.util.List;

public class NotificationFilterDialog extends Dialog {
    private Context context;
    private ApplicationEx app;
    private List<TitledEntry> allApps;
    private List<TitledEntry> selectedApps;
    private GridView appGrid;
    private AppAdapter adapter;
    /**
     * Called only on OK, without a null check, so it has to be supplied.
     */
    private NotificationFilterDialog.OnSortAppListener callback;

    public NotificationFilterDialog(Context context, List<TitledEntry> allApps, List<TitledEntry> selectedApps, OnSortAppListener callback) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.app = (ApplicationEx)context.getApplicationContext();
        this.allApps = allApps;
        this.selectedApps = selectedApps;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification_setting);
        appGrid = (GridView)findViewById(R.id.apps);
        adapter = new AppAdapter(context, allApps);
        appGrid.setAdapter(adapter);
        appGrid.setOnItemClickListener(new NotificationFilterDialog.AppItemClickListener());
        ((TextView)findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView)findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each summary is followed by a comma, so entries a and b are stored as "a,b," and
                // an empty selection stores an empty string.
                StringBuilder builder = new StringBuilder("");
                for(int i = 0; i < selectedApps.size(); i++){
                    builder.append(selectedApps.get(i).summary).append(",");
                }
                // commit writes synchronously, so the value is saved before the dialog closes and
                // the callback runs.
                app.getGlobalSettingPreference().edit().putString("notification_filter_app", builder.toString()).commit();
                dismiss();
                callback.sortApp();
            }
        });
    }

    public interface OnSortAppListener
    {
        void sortApp();
    }

    /**
     * The enabled flag decides which way each tap toggles, so it has to match the entry's
     * membership in selectedApps; removal relies on the entry's equals.
     */
    public class AppItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if(allApps.get(position).enabled){
                allApps.get(position).enabled = false;
                selectedApps.remove(allApps.get(position));
                view.findViewById(R.id.check_box).setBackgroundResource(R.drawable.checkbox_notification);
            }else {
                allApps.get(position).enabled = true;
                selectedApps.add(allApps.get(position));
                view.findViewById(R.id.check_box).setBackgroundResource(R.drawable.checked);
            }
        }
    }
}
