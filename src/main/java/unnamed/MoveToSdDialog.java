/*
 * Confirms moving a list of apps to external storage, showing how many apps there are, their total
 * size and an estimated time. initViews derives all three figures from the same list. OK passes
 * that same list to the listener before closing, and cancel only closes. The list is read in
 * onCreate, so it must hold the apps before the dialog is first shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.List;

public class MoveToSdDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnApp2SdListener listener;
    private List<AppInfo4> apps;

    public MoveToSdDialog(Context context, List<AppInfo4> apps) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.apps = apps;
        this.context = context;
    }

    /**
     * Divides by 4,000,000 with truncation and never returns less than 1: 10,000,000 gives 2, and
     * 3,000,000 gives 0, which becomes 1.
     */
    private int estimateTime(long size) {
        int t = ((int) (size / 4000000));
        if(t <= 0){
            return 1;
        }
        return t;
    }

    private void initViews(){
        TextView appNumTxt = (TextView) findViewById(R.id.app_number_text);
        appNumTxt.setText(String.valueOf(appCount()));

        TextView appSizeTxt = (TextView) findViewById(R.id.app_size_text);
        // The total is computed once and reused for both the formatted size and the time estimate.
        long s = totalSize();
        appSizeTxt.setText(FileSizeFormatter.valueToDiskSize(s));

        TextView estimateTimeTxt = (TextView) findViewById(R.id.estimate_time_text);
        estimateTimeTxt.setText(String.valueOf(estimateTime(s)) + "s");
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    private long totalSize(){
        long t = 0;
        // An empty list yields 0, which the estimate turns into 1s.
        for (AppInfo4 app : apps){
            t += app.getSize();
        }
        return t;
    }

    private int appCount(){
        return apps.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                // The listener runs before dismiss and receives the list the dialog was built
                // with.
                if (listener != null) {
                    listener.onApp2SD(apps);
                }
                dismiss();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_move2sd);
        this.initViews();
    }

    public void setListener(OnApp2SdListener listener) {
        this.listener = listener;
    }

    public interface OnApp2SdListener {
        public void onApp2SD(List<AppInfo4> apps);
    }
}
