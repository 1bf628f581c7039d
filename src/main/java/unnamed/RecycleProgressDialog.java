/*
 * Shows a progress message for a recover or delete job and updates it from ProgressInfo events
 * posted on EventBus. The dialog registers when it is constructed and again on each start, and
 * unregisters when it stops. Updates therefore arrive from construction until the dialog stops,
 * and again after each later start.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import de.greenrobot.event.EventBus;

public class RecycleProgressDialog extends Dialog {
    /**
     * 1 selects the recovering text and 2 the photo-deleting text; any other value leaves the
     * layout's text and ignores events.
     */
    int type = 0;
    public RecycleProgressDialog(Context context, int type) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.type = type;
        // The guard keeps this dialog from registering twice with EventBus.getDefault().
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop, so no event reaches the dialog after it stops.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_recycle);
        TextView messageTxt = (TextView)this.findViewById(R.id.message_text);
        switch (type){
            case 1:
                messageTxt.setText(R.string.recovering);
                break;
            case 2:
                messageTxt.setText(R.string.deleting_photo);
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ProgressInfo and appends
     * current/total, so 3 of 10 shows the base text followed by " 3/10".
     */
    public void onEventMainThread(ProgressInfo info) {
        TextView messageTxt = (TextView)this.findViewById(R.id.message_text);
        switch (type){
            case 1:
                messageTxt.setText(this.getContext().getString(R.string.recovering) + " " + (info.getCurrent()) + "/" + (info.getTotal()));
                break;
            case 2:
                messageTxt.setText(this.getContext().getString(R.string.deleting_photo) + " " + (info.getCurrent()) + "/" + (info.getTotal()));
                break;
        }
    }
}
