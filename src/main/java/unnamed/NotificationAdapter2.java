/*
 * Backs a swipeable list of captured notifications. getView builds each row from a
 * NotificationItem: a guide row for type 1, or a full row with icon, title, text and timestamps
 * for other types, and it tags the row with its position. The slide listener reads that tag. A tap
 * on a type 0 row opens its app, and a tap or a delete removes the item from the shared list,
 * posts a NotificationRemovedEvent with a snapshot of the remaining list, and calls the refresh
 * listener. The list is held by reference, so removals also change the caller's list.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.SwipeLayout;

import java.util.Date;
import java.util.List;

/**
 * @ClassName: NotificationAdapter2
 * @Description: 通知アダプタ
 */
@SuppressLint("NewApi")
public class NotificationAdapter2 extends BaseAdapter {

    private Context context;
    private Activity activity;
    /**
     * Held by reference; the slide callbacks remove items from this same list.
     */
    private List<NotificationItem> notifications;
    private RefreshListener deleteListener;
    private SizeListener sizeListener;
    private boolean locked = false;
    TranslateAnimation anim = new TranslateAnimation(0.0f, 2000f, 0.0f, 0.0f);


    /**
     * context and activity both refer to the given activity. The refresh listener is not set here
     * and comes from setDeleteItemListener.
     */
    public NotificationAdapter2(Activity activity, List<NotificationItem> items, SizeListener listener) {
        this.notifications = items;
        this.context = activity;
        this.activity = activity;
        this.sizeListener = listener;
    }

    @Override
    public int getCount() {
        // A null list yields an empty view.
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Inflates a new row on each call and does not use convertView. All setup runs inside one try
     * block, so a failure partway through returns a partly filled row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflator.inflate(R.layout.layout_notificaion_swipe_list_item, null);

        SwipeLayout swipeLayout = (SwipeLayout) row.findViewById(R.id.layout_swipe);
        final NotificationItem item = this.notifications.get(position);
        try {
            // type 1: guide item, otherwise a regular notification
            if (item.getType() == 1) {
                View viewBg = inflator.inflate(R.layout.adapter_quiet_notification_item_one, null);
                swipeLayout.addBackgroundView(viewBg);
                row.findViewById(R.id.notification_item);

                TextView timestamp = (TextView) row.findViewById(R.id.txt_timestamp);
                // Tapping the guide background opens the guide dialog and passes it the item's
                // preset time text.
                viewBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        NotificationGuideDialog2 guide = new NotificationGuideDialog2(context, item.getTime());
                        guide.show();
                    }
                });

                // With no preset time text, the post time shows as HH:mm when its day of year
                // equals today's and as MM/dd otherwise. Example: a post at 09:05 today shows
                // 09:05, and one from 2 March shows 03/02.
                if (item.getTime() == null) {

                    try {
                        long timems = item.getPostTime();
                        int dayY = DateUtils.getDayInYear(timems);
                        int day = DateUtils.getTodayDayInYear();

                        if (dayY == day) {
                            timestamp.setText(DateFormat.format("HH:mm", new Date(timems)).toString());
                        } else {
                            timestamp.setText(DateFormat.format("MM/dd", new Date(timems)).toString());
                        }

                    } catch (Exception e) {
                        timestamp.setVisibility(View.GONE);
                    }

                } else {

                    try {
                        timestamp.setText(item.getTime());
                    } catch (Exception e) {
                        timestamp.setVisibility(View.GONE);
                    }

                }

                // The slide callbacks use this position tag to find the item in the list.
                swipeLayout.setTag(position);

            } else {

                View bgView = inflator.inflate(R.layout.adapter_quiet_notification_item, null);
                swipeLayout.addBackgroundView(bgView);

                ImageView icon = (ImageView) row.findViewById(R.id.notification_icon);
                TextView title = (TextView) row.findViewById(R.id.notification_title);
                TextView content = (TextView) row.findViewById(R.id.notification_text);
                row.findViewById(R.id.notification_item);

                TextView timestamp = (TextView) row.findViewById(R.id.txt_timestamp);
                // Both timestamp views always get the same text, or both are hidden.
                TextView timestamp2 = (TextView) row.findViewById(R.id.txt_timestamp2);

                if (item.getTime() == null) {

                    try {
                        long timems = item.getPostTime();
                        int dayY = DateUtils.getDayInYear(timems);
                        int day = DateUtils.getTodayDayInYear();
                        String tmp = "";
                        if (dayY == day) {
                            tmp = DateFormat.format("HH:mm", new Date(timems)).toString();
                        } else {
                            tmp = DateFormat.format("MM/dd", new Date(timems)).toString();
                        }
                        timestamp.setText(tmp);
                        timestamp2.setText(tmp);
                    } catch (Exception e) {
                        timestamp.setVisibility(View.GONE);
                        timestamp2.setVisibility(View.GONE);
                    }

                } else {

                    try {
                        timestamp.setText(item.getTime());
                        timestamp2.setText(item.getTime());
                    } catch (Exception e) {
                        timestamp.setVisibility(View.GONE);
                        timestamp2.setVisibility(View.GONE);
                    }

                }


                // The icon is chosen in this order: a null package uses the platform default app
                // icon; otherwise the notification's own bitmap is used, then the icon loaded for
                // the package.
                String packageName = item.getPackageName();
                Resources res = context.getResources();
                Bitmap bitmap;
                if (packageName == null)
                    bitmap = BitmapFactory.decodeResource(res, android.R.drawable.sym_def_app_icon);
                else {
                    bitmap = item.getNotificationIcon();
                    if (bitmap == null) {
                        bitmap = AppIconLoader.getInstance().loadImage(packageName, context);
                    }
                }
                icon.setImageBitmap(bitmap);

                try {
                    // A null or empty title leaves the layout's default text. HTML that fails to
                    // render falls back to the raw string.
                    if (item.getNotificationTitle() != null
                            && !"".equals(item.getNotificationTitle())) {
                        title.setText(Html.fromHtml(item.getNotificationTitle()));
                        title.setTextColor(context.getResources().getColor(R.color.text_normal_color));
                    }
                } catch (Exception e) {
                    title.setText(item.getNotificationTitle());
                }

                // Content that is empty, or equals the word null in any letter case, hides the
                // whole text area. So does a failure to set it even as plain text.
                if (item.getNotificationContent() != null && !"null".equals(item.getNotificationContent().toLowerCase()) && !"".equals(item.getNotificationContent().toLowerCase())) {
                    try {
                        content.setText(Html.fromHtml(item.getNotificationContent()));
                        content.setTextColor(context.getResources().getColor(R.color.text_light_color));
                    } catch (Exception e) {
                        try {
                            content.setText(item.getNotificationContent());
                        } catch (Exception e1) {
                            RelativeLayout conLayout = (RelativeLayout) row.findViewById(R.id.notification_text_range);
                            conLayout.setVisibility(View.GONE);
                        }

                    }

                } else {
                    RelativeLayout conLayout = (RelativeLayout) row.findViewById(R.id.notification_text_range);
                    conLayout.setVisibility(View.GONE);
                }

                swipeLayout.setTag(position);

            }

            // onSlide does nothing. onClick and onDelete read the item again through the view's
            // tag, so they act on whatever sits at that index when the callback runs.
            swipeLayout.setOnSlideListener(new SwipeLayout.OnSlideListener() {
                @Override
                public void onSlide(View view, int status) {

                }

                @Override
                public void onClick(View v) {
                    try {
                        int tag = (Integer) (v.getTag());
                        final NotificationItem item = notifications.get(tag);
                        // Only type 0 items open their app; other types return here and stay in
                        // the list.
                        if (item.getType() == 0) {
                            startApp(item);
                        } else {
                            return;
                        }

                        // The tapped item is removed after its app is launched, and the event
                        // carries a copy of the list as it stands after the removal.
                        if (notifications != null && notifications.size() > tag) {

                            notifications.remove(tag);
                            EventBus.getDefault().post(new NotificationRemovedEvent(item, notifications));
                            deleteListener.refresh(false);

                        }

                        if (sizeListener != null) {
                            sizeListener.lessSize();
                        }

                    } catch (Exception e) {

                    }
                }

                @Override
                public void onDelete(View v) {
                    try {
                        int tag = (Integer) (v.getTag());
                        // The bounds check guards against a tag that earlier removals have made
                        // stale by shifting positions.
                        if (notifications != null && notifications.size() > tag) {
                            final NotificationItem item = notifications.get(tag);
                            notifications.remove(tag);
                            EventBus.getDefault().post(new NotificationRemovedEvent(item, notifications));
                            // Deleting the guide item stores notifition_1 as true in the quiet
                            // preferences.
                            if (item.getType() == 1) {
                                QuietPrefs.getPreference(context).edit().putBoolean("notifition_1", true).commit();
                            }
                            deleteListener.refresh(false);
                        }

                        // refresh(true) follows the refresh(false) above when the delete has left
                        // the list empty.
                        if (notifications != null && notifications.size() == 0) {
                            deleteListener.refresh(true);
                        }
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {
        }

        return row;
    }

    /**
     * Receives refresh(false) after each removal and refresh(true) when a delete empties the list.
     */
    public void setDeleteItemListener(RefreshListener l) {
        this.deleteListener = l;
    }

    /**
     * Replaces only the list reference; the adapter's observers are not notified here.
     */
    public void setNotificationsList(List<NotificationItem> list) {
        this.notifications = list;
    }

    /**
     * Fires the notification's content intent. If that throws for any reason, such as a missing or
     * canceled intent, it launches the package's launcher activity instead.
     */
    public void startApp(NotificationItem item) {
        try {
            PendingIntent pendingIntent = item.getNotification().getNotification().contentIntent;
            pendingIntent.send();
        } catch (Exception e) {
            startAppWithPackageName(context, item.getPackageName());
        }
    }

    /**
     * Queries all launcher activities and keeps the last one whose package equals pckName. With no
     * match the class name stays null, so the component cannot be built and the error is only
     * printed.
     */
    public void startAppWithPackageName(Context context, String pckName) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launchables = pm.queryIntentActivities(mainIntent, 0);
            String launchableActivity = null;
            for (int i = 0; i < launchables.size(); i++) {
                ResolveInfo launchable = launchables.get(i);
                launchableActivity = launchable.activityInfo.packageName.equals(pckName) ? launchable.activityInfo.name : launchableActivity;
            }
            ComponentName componentName = new ComponentName(pckName, launchableActivity);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // NEW_TASK lets the start succeed from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
