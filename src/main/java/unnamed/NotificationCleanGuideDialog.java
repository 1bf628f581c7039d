/*
 * Shows a transparent guide dialog for the notification cleaner and sends a tap on its card to one
 * of two notification screens. Showing the dialog logs an event through FlurryEventLogger, and
 * tapping the card logs another. A card tap picks the target screen from a stored switch and from
 * whether notification access is enabled, starts that screen through the stored context, and then
 * takes the back-press path. The back-press path notifies an optional BackPressedListener and
 * dismisses. A tap on the notification_clean_layout view takes only that back-press path.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsActivity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsIntroActivity;

public class NotificationCleanGuideDialog extends Dialog implements View.OnClickListener {


    public interface BackPressedListener {
        public void onBackPressed();
    }

    private BackPressedListener listener;
    private Context context;
    private boolean hideMarginView;

    /**
     * hideMarginView is read only in initViews during onCreate, so its value is fixed here, before
     * the dialog is created.
     */
    public NotificationCleanGuideDialog(Context context, boolean hideMarginView) {
        super(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.hideMarginView = hideMarginView;
    }

    /**
     * Called from onCreate after setContentView, because the ids below exist only once the layout
     * is inflated. Any clicked id other than notification_clean_layout, such as card_item, falls
     * into the default branch of onClick.
     */
    private void initViews() {
        findViewById(R.id.card_item).setOnClickListener(this);
        findViewById(R.id.notification_clean_layout).setOnClickListener(this);
        if (hideMarginView) {
            findViewById(R.id.margin_view2).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The listener is optional. With none set, a back press just dismisses.
        if (listener != null) listener.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.notification_clean_layout:
                onBackPressed();
                break;
            default:
                FlurryEventLogger.ResultPageNewGuide("结果页新手引导点击", "Notification Cleaner");
                // There are three outcomes. Switch on with access enabled opens
                // QuietNotificationsActivity. Switch on without access opens the intro with type
                // 1. Switch off, which is also the default when the key is missing, opens the
                // intro with type 0.
                if (QuietPrefs.getPreference(ApplicationEx.getInstance()).getBoolean("quiet_notifications_switch", false)) {
                    if (NotificationAccess.isEnabled(ApplicationEx.getInstance())) {
                        intent = new Intent(ApplicationEx.getInstance(), QuietNotificationsActivity.class);
                    } else {
                        intent = new Intent(ApplicationEx.getInstance(), QuietNotificationsIntroActivity.class);
                        intent.putExtra("type", 1);
                    }
                } else {
                    intent = new Intent(ApplicationEx.getInstance(), QuietNotificationsIntroActivity.class);
                    intent.putExtra("type", 0);
                }
                context.startActivity(intent);
                // onBackPressed both notifies the listener and dismisses, so a card tap reports to
                // the listener just as a real back press does.
                onBackPressed();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification_clean_guide);
        initViews();
    }

    public void setListener(BackPressedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Logged on every call to show, after the window has been displayed by super.show.
        FlurryEventLogger.ResultPageNewGuide("结果页新手引导展示", "Notification Cleaner");
    }
}
