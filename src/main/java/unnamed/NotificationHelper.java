/*
 * Builds RemoteViews for custom notification layouts by writing title, content and button text
 * into fixed view ids of the given layout, two of the variants also setting an icon. The setter
 * calls are recorded in the RemoteViews and applied when the notification's view is inflated, so
 * each layout passed in should contain the ids used. Subclasses decide what to show through
 * buildWarningNotification and post the result through showNotification.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.sytenia.powerclean2020.R;

abstract public class NotificationHelper {
    /**
     * Generate content view for network notification
     */
    public RemoteViews inflateNetWorkView(Context appContext, NotificationViewData viewData) {
        // Takes the layout and texts from the view data, while the icon is always the network
        // drawable.
        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), viewData.layoutId);
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.icon_network);
        remoteViews.setTextViewText(R.id.txt_warn_notification_title, viewData.title);
        remoteViews.setTextViewText(R.id.txt_warn_notification_content, viewData.text);
        remoteViews.setTextViewText(R.id.txt_warn_notification_button, viewData.buttonText);
        return remoteViews;
    }

    public RemoteViews inflateRemoteView(Context appContext, CharSequence title, CharSequence desc, CharSequence buttonText, int layout) {
        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), layout);
        remoteViews.setTextViewText(R.id.txt_warn_notification_title, title);
        remoteViews.setTextViewText(R.id.txt_warn_notification_content, desc);
        remoteViews.setTextViewText(R.id.txt_warn_notification_button, buttonText);
        return remoteViews;
    }

    public RemoteViews inflateRemoteViewWithIcon(Context appContext, CharSequence title, CharSequence desc, CharSequence buttonText, int layout, int icon) {
        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), layout);
        // Same as inflateRemoteView, plus an icon resource set on the notification_icon view.
        remoteViews.setImageViewResource(R.id.notification_icon, icon);
        remoteViews.setTextViewText(R.id.txt_warn_notification_title, title);
        remoteViews.setTextViewText(R.id.txt_warn_notification_content, desc);
        remoteViews.setTextViewText(R.id.txt_warn_notification_button, buttonText);
        return remoteViews;
    }

    public RemoteViews inflateSmartLockView(Context appContext, CharSequence title, CharSequence desc, CharSequence buttonText, int layout) {
        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), layout);
        // Only the title and the description are set. The title id comes from an ads library's R
        // class rather than the app's, so the layout must use that id.
        remoteViews.setTextViewText(com.facebook.ads.R.id.title, title);
        remoteViews.setTextViewText(R.id.desc, desc);
        return remoteViews;
    }

    protected abstract NotificationViewData buildWarningNotification(int notificationId, ItemInfo packageInfo);

    protected abstract void showNotification(int notificationId, NotificationManager notificationManager, RemoteViews remoteViews, ItemInfo packageInfo);
}
