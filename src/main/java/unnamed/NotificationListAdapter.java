/*
 * Backs a list of notification rows: a normal row shows one status-bar notification with its icon,
 * title and text, and a quiet-notification row sums up all pending notifications as up to four
 * distinct app icons plus a count. getView picks the row kind from the item, builds a fresh view
 * and wires click handlers. Tapping a normal row fires its PendingIntent, or falls back to the
 * app's launcher activity, and then broadcasts a delete request for it. The delete button only
 * broadcasts. The quiet row reads the models list, copied from
 * NotificationMonitorService.pendingNotifications on first use unless setModels supplied one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.DismissKeyguardActivity;
import com.sytenia.powerclean2020.activity.NewQuickChargingActivity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsActivity;
import com.sytenia.powerclean2020.service.NotificationMonitorService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationListAdapter extends BaseAdapter {
    /**
     * Rows shown by this adapter; getView indexes into it directly, so positions must stay within
     * its size.
     */
    private List<NotificationItem> items;
    /**
     * Host screen, finished when the quiet-notification row is tapped.
     */
    private Activity activity;

    public NotificationListAdapter(Activity activity, List<NotificationItem> items) {
        this.items = items;
        this.activity = activity;
        this.context = activity;
    }

    /**
     * Same object as activity; used for inflating, resources, broadcasts and starting activities.
     */
    private Context context;

    /**
     * May return null; callers fall back to a default icon.
     */
    private Bitmap loadPackageIcon(NotificationItem item) {
        return StorageInfo.getAppIcon(context,item.getPackageName());
    }

    /**
     * Notifications summed up by the quiet row; if still null when that row is drawn, it is filled
     * once with a copy of the service's pending list and then kept.
     */
    List<NotificationItem> models;

    /**
     * Records the unlock time after a row launches something; any failure is ignored so a click
     * never crashes here.
     */
    private void updateUnlockTime() {
        try {
            ApplicationEx.getInstance().updateLastUnlockTime(1);
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        // Every call inflates a new view and ignores the recycled one passed in.
        View v = null;
        final NotificationItem item = items.get(index);
        if (item.isQuietnotification()) {
            // Any exception in this branch is swallowed, so the returned view is whatever was
            // built before it was thrown.
            try {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.adapter_quiet_quick_notification_item_new, null);
                View mBtnPresenter = v.findViewById(R.id.root);
                View mImagesLayout = v.findViewById(R.id.image_layout);
                ImageView mIcon1 = (ImageView) v.findViewById(R.id.icon_1);
                ImageView mIcon2 = (ImageView) v.findViewById(R.id.icon_2);
                ImageView mIcon3 = (ImageView) v.findViewById(R.id.icon_3);
                ImageView mIcon4 = (ImageView) v.findViewById(R.id.icon_4);
                TextView mText = (TextView) v.findViewById(R.id.text_icon_4);
                TextView mTitle = (TextView) v.findViewById(R.id.text_title);
                TextView mContent = (TextView) v.findViewById(R.id.text_content);
                List<ImageView> mIcons = new ArrayList<ImageView>();
                mIcons.add(mIcon1);
                mIcons.add(mIcon2);
                mIcons.add(mIcon3);
                mIcons.add(mIcon4);
                // When neither a models list nor a pending list exists, the texts and icons stay
                // as the layout defines them; only the click listener is set.
                if (models != null
                        || NotificationMonitorService.pendingNotifications != null) {
                    if (models == null) {
                        List<NotificationItem> tmp = new ArrayList<NotificationItem>();
                        tmp.addAll(NotificationMonitorService.pendingNotifications);
                        models = tmp;
                    }
                    mTitle.setText(context.getResources().getString(
                            R.string.clean_notification_title));
                    // The string resource is formatted with the model count and rendered as HTML.
                    mContent.setText(Html.fromHtml(String.format(context
                            .getResources()
                            .getString(R.string.junk_notifications), models
                            .size())));
                    mContent.setVisibility(View.VISIBLE);
                    mText.setVisibility(View.GONE);
                    // Restored to visible here because a row with more than four apps hides it
                    // below.
                    mIcons.get(3).setVisibility(View.VISIBLE);
                    mImagesLayout
                            .setBackgroundDrawable(context
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.adapter_quiet_quick_imagelayout_background_new));
                    // Fills the four icon slots with distinct packages in list order. i counts
                    // distinct packages and stops at 5. Example: packages A, A, B, C, D, E give
                    // icons A, B, C, D; the second A is skipped, E makes i reach 5, and the loop
                    // breaks.
                    if (models.size() > 0) {
                        int i = 0;
                        List<String> ps = new ArrayList<String>();
                        for (int index1 = 0; index1 < models.size(); ++index1) {
                            // Five is enough to know that there are more than four distinct apps.
                            if (i == 5) {
                                break;
                            }
                            boolean exist = false;
                            for (String p : ps) {
                                if (models.get(index1).getPackageName()
                                        .equals(p)) {
                                    exist = true;
                                    break;
                                }
                            }
                            // Only the first four packages go into ps, so this check only skips
                            // repeats of an icon already shown.
                            if (exist) {
                                continue;
                            }
                            if (i < 4) {
                                Bitmap bitmap = loadPackageIcon(models
                                        .get(index1));
                                if (bitmap != null) {
                                    mIcons.get(i).setImageBitmap(bitmap);
                                } else {
                                    mIcons.get(i)
                                            .setImageDrawable(
                                                    context.getResources()
                                                            .getDrawable(
                                                                    android.R.drawable.sym_def_app_icon));
                                }
                                ps.add(models.get(index1).getPackageName());
                            }
                            i++;
                        }

                        // Clears the slots after the last filled one. i is at least 1 here because
                        // the first model always fills slot 0. With i == 4 all four slots are used
                        // and nothing changes.
                        if (i < 4) {
                            if (i == 3) {
                                mIcons.get(3).setImageBitmap(null);
                            }
                            if (i == 2) {
                                mIcons.get(2).setImageBitmap(null);
                                mIcons.get(3).setImageBitmap(null);
                            }
                            if (i == 1) {
                                mIcons.get(2).setImageBitmap(null);
                                mIcons.get(3).setImageBitmap(null);
                                mIcons.get(1).setImageBitmap(null);
                            }
                        } else {
                            // More than four apps: the fourth icon gives way to mText.
                            if (i > 4) {
                                mIcons.get(3).setImageBitmap(null);
                                mIcons.get(3).setVisibility(View.GONE);
                                mText.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Empty list: no icons and no count text, and a fixed image is used as the
                        // background instead.
                        for (int index1 = 0; index1 < mIcons.size(); ++index1) {
                            mIcons.get(index1).setImageBitmap(null);
                        }
                        mImagesLayout
                                .setBackgroundDrawable(context.getResources()
                                        .getDrawable(R.drawable.lion_icon));
                        mContent.setVisibility(View.GONE);
                    }
                }

                mBtnPresenter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, QuietNotificationsActivity.class);
                        // Opens the quiet-notifications screen, then closes this screen and the
                        // quick-charging one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                        NewQuickChargingActivity.finishItself();
                        updateUnlockTime();
                    }

                });
            } catch (Exception e) {
            }
        } else {
            // Normal notification row.
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.adapter_notification_item_new, null);
            ImageView icon = (ImageView) v.findViewById(R.id.notification_icon);
            TextView title = (TextView) v.findViewById(R.id.notification_title);
            TextView text = (TextView) v.findViewById(R.id.notification_text);
            View delete = v.findViewById(R.id.btn_delete);
            View itemView = v.findViewById(R.id.notification_item);

            // Uses the notification's own bitmap if it has one; otherwise the app icon is loaded
            // at 36dp with a default image as placeholder.
            Bitmap bitmap = item.getNotificationIcon();
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            } else {
                String pkgName = item.getPackageName();
                AppIconLoader.getInstance().loadAppIcon(pkgName,
                        DisplayUtils.dpToPx(context, 36),
                        R.drawable.gallery_default, icon);
            }

            title.setText(item.getNotificationTitle());
            // A null content keeps the layout's default text; the literal word "null", in any
            // letter case, hides the text view.
            if (item.getNotificationContent() != null) {
                if (!"null".equals(item.getNotificationContent().toLowerCase())) {
                    text.setText(item.getNotificationContent());
                } else {
                    text.setVisibility(View.GONE);
                }
            }
            // The item travels in the view tag so the listener reads the row's own item at click
            // time.
            itemView.setTag(item);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Object tag = arg0.getTag();
                    if (tag instanceof NotificationItem) {
                        // Launches first, then asks for the notification to be removed.
                        startApp((NotificationItem) tag);
                        try {
                            Intent intent = new Intent("com.sytenia.powerclean2020.ACTION_DELETE_NOTIFICATION");
                            final StatusBarNotification sbn = ((NotificationItem) tag).getNotification();
                            // The delete request names the notification by package, tag and id;
                            // from Lollipop on the key is added as well.
                            DeleteNotificationInfo deleteNoti = new DeleteNotificationInfo(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                deleteNoti.key = sbn.getKey();
                            }
                            intent.putExtra("delete_notification", deleteNoti);
                            context.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Only clearable notifications get a delete button.
            if (item.isClearable()) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }

            // Unlike the row, the button's tag holds the StatusBarNotification itself, which the
            // listener checks for.
            delete.setTag(item.getNotification());
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Object tag = arg0.getTag();
                    if (tag instanceof StatusBarNotification) {
                        try {
                            Intent intent = new Intent("com.sytenia.powerclean2020.ACTION_DELETE_NOTIFICATION");
                            final StatusBarNotification sbn = (StatusBarNotification) tag;
                            DeleteNotificationInfo deleteNoti = new DeleteNotificationInfo(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                deleteNoti.key = sbn.getKey();
                            }
                            intent.putExtra("delete_notification", deleteNoti);
                            context.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        return v;
    }

    /**
     * Replaces the list the quiet row sums up; it takes effect the next time that row is drawn.
     */
    public void setModels(List<NotificationItem> models) {
        this.models = models;
    }

    /**
     * Sends the notification's PendingIntent and starts DismissKeyguardActivity. If either throws,
     * the app is opened by package name instead. The unlock time is updated in both cases.
     */
    public void startApp(final NotificationItem item) {
        try {
            item.getPendingIntent().send();
            DismissKeyguardActivity.startItself(context);
        } catch (Exception e) {
            startAppWithPackageName(context, item.getPackageName());
        }
        updateUnlockTime();
    }

    /**
     * Opens a package by its launcher activity and then starts DismissKeyguardActivity; errors are
     * printed and not rethrown.
     */
    public void startAppWithPackageName(Context context, String mPackageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            // grab all activities in the main category
            List<ResolveInfo> lRP = pm.queryIntentActivities(main, 0);
            String className = null;

            // Scans every launcher activity and keeps the name of the last one in the package, so
            // a package with several launcher entries opens the one listed last.
            for (int i = 0; i < lRP.size(); i++) {
                ResolveInfo mInfo = lRP.get(i);
                className = mInfo.activityInfo.packageName
                        .equals(mPackageName) ? mInfo.activityInfo.name
                        : className;
            }
            ComponentName cn = new ComponentName(mPackageName, className);

            Intent componentIntentForPackageName = new Intent();
            componentIntentForPackageName.setComponent(cn);
            // A new-task flag is set because the context passed in need not be an activity.
            componentIntentForPackageName.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(componentIntentForPackageName);
            DismissKeyguardActivity.startItself(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
