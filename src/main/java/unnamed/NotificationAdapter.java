/*
 * Builds the rows of a notification list, where each NotificationItem becomes one of four layouts:
 * a Facebook native ad, a settings/entry row, a quiet-notification summary row, or a regular
 * notification row. getView picks the layout for each row from the item's flags and wires click
 * handlers. Row clicks go through startApp, which fires the notification's PendingIntent and falls
 * back to startAppWithPackageName, then dismisses the keyguard. Delete requests leave as a
 * broadcast carrying a DeleteNotificationInfo. The settings icon captured in getView is later
 * animated by iconAnimation, and the models list set through setModels feeds the summary row.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.DefaultOpenNotificationActivity;
import com.sytenia.powerclean2020.activity.DismissKeyguardActivity;
import com.sytenia.powerclean2020.activity.QuickChargingActivity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsActivity;
import unnamed.SettingGuideDialog.OpenSettingListener;
import com.sytenia.powerclean2020.service.NotificationMonitorService;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class NotificationAdapter extends BaseAdapter {
    /**
     * Used by the settings row when the accessibility path is unavailable or fails.
     */
    private OpenSettingListener settingsCallback;
    /**
     * Optional listener; when set, every launch path notifies it and starts keyguard dismissal
     * through the service variant instead of the plain one.
     */
    private ItemClickListener clickListener;
    private List<NotificationItem> notifications;
    private Context context;
    /**
     * Notifications summarised by the quiet row, kept apart from the displayed list. When still
     * null at bind time, it is filled once with a copy of
     * NotificationMonitorService.pendingNotifications and kept until setModels replaces it.
     */
    List<NotificationItem> models;

    /**
     * Holds the icon of the most recently bound settings row; iconAnimation animates only this
     * view.
     */
    private ImageView settingsIcon;
    /**
     * Each ad row's inflateAd call overwrites this field, so it references only the last
     * AdChoicesView created.
     */
    private AdChoicesView adChoicesView;

    /**
     * The notification list is stored as given, not copied, so later changes to it show up on the
     * next getCount/getView.
     */
    public NotificationAdapter(Context context, List<NotificationItem> notifications, OpenSettingListener settingsClickCallback) {
        super();
        this.notifications = notifications;
        this.context = context;
        this.settingsCallback = settingsClickCallback;
    }

    /**
     * May return null; the summary row then shows the system default app icon.
     */
    private Bitmap getIconBitmap(NotificationItem item) {
        return StorageInfo.getAppIcon(context, item.getPackageName());
    }

    /**
     * Any exception from the application singleton is swallowed, so a failure here never blocks
     * the click that called it.
     */
    private void updateUnlockTime() {
        try {
            ApplicationEx.getInstance().updateLastUnlockTime(1);
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as empty so the adapter can exist before data arrives.
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public @SuppressLint({"NewApi"})
    View getView(int i, View convertView, ViewGroup parent) {
        // convertView is ignored and every call inflates a fresh layout, so no state from a
        // previous row (listeners, AdChoices views) can leak into the new one.
        View view;
        final NotificationItem item = notifications.get(i);
        // The ad check runs first, so an item carrying an ad renders as an ad row even if it is
        // also flagged as settings or quiet.
        if (item.getFacebookAd() != null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebook_notification_settings_item, null, false);
            inflateAd(item.getFacebookAd(), view);
        } else if (item.isSettings()) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_notification_settings_item, null, false);
            final View layout = view.findViewById(R.id.layout_notification_settings);
            final ImageView settingsBtn = (ImageView)view.findViewById(R.id.img_settings_btn);
            settingsIcon = (ImageView) view.findViewById(R.id.notification_icon);
            // The button image reflects notification-access state only at bind time; the row has
            // to be rebound to show a change.
            if (NotificationAccess.isEnabled(context)) {
                settingsBtn.setImageResource(R.drawable.setting_on);
            } else {
                settingsBtn.setImageResource(R.drawable.notification_setting_off);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String local = Locale.getDefault().getLanguage();
                        // The in-app opener is used only when the accessibility service is on and
                        // the device language is not Japanese; otherwise, or if anything throws,
                        // the system settings callback is used instead.
                        if (PowerAccessibilityService.isEnabled(context) && !local.equals("ja")) {
                            Intent intent = new Intent(context, DefaultOpenNotificationActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            if (clickListener != null) {
                                clickListener.onItemClick();
                                DismissKeyguardActivity.startItselfFromService(context);
                            } else {
                                DismissKeyguardActivity.startItself(context);
                            }
                        } else {
                            settingsCallback.opensystemsting();
                        }
                    } catch (Exception e) {
                        settingsCallback.opensystemsting();
                    }
                    // Runs on every path, whether the launch went through the in-app opener or the
                    // settings callback.
                    ApplicationEx.notificationOpened = true;
                    updateUnlockTime();
                }
            });
        } else if (item.isQuietnotification()) {
            // Stays null if inflation throws, because the catch below swallows the error and view
            // is then set from this variable.
            View layout = null;
            try {
                layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_quiet_quick_notification_item, null, false);
                View root = layout.findViewById(R.id.root);
                View img_layout = layout.findViewById(R.id.image_layout);
                ImageView img_icon1 = (ImageView) layout.findViewById(R.id.icon_1);
                ImageView img_icon2 = (ImageView) layout.findViewById(R.id.icon_2);
                ImageView img_icon3 = (ImageView) layout.findViewById(R.id.icon_3);
                ImageView img_icon4 = (ImageView) layout.findViewById(R.id.icon_4);
                TextView img_icon4_overplus = (TextView) layout.findViewById(R.id.text_icon_4);
                TextView title = (TextView) layout.findViewById(R.id.text_title);
                TextView content = (TextView) layout.findViewById(R.id.text_content);

                List<ImageView> imgviews = new ArrayList<ImageView>();
                imgviews.add(img_icon1);
                imgviews.add(img_icon2);
                imgviews.add(img_icon3);
                imgviews.add(img_icon4);

                // When both sources are null, the row keeps its inflated defaults but still gets
                // its click handler.
                if (models != null || NotificationMonitorService.pendingNotifications != null) {

                    if (models == null) {
                        models = new ArrayList<NotificationItem>(NotificationMonitorService.pendingNotifications);
                    }

                    title.setText(context.getResources().getString(R.string.clean_notification_title));
                    // The count is the number of notifications, not distinct apps: seven
                    // notifications from three apps give "7" in the text and three icons.
                    content.setText(String.format(context.getResources().getString(R.string.clean_notification_bar_tips), models.size()));
                    content.setVisibility(View.VISIBLE);
                    img_icon4_overplus.setVisibility(View.GONE);
                    imgviews.get(3).setVisibility(View.VISIBLE);
                    // Reset here because the empty case below swaps in a different background.
                    img_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.adapter_quiet_quick_imagelayout_background));

                    if (models.size() > 0) {
                        int numberOfImg = 0;
                        List<String> packageNames = new ArrayList<String>();

                        // Show one icon per distinct app, up to four; a fifth distinct app switches to the overflow label.
                        for (int k = 0; k < models.size(); k++) {
                            // Reaching 5 means a fifth distinct package was seen; further items
                            // cannot change the result.
                            if (numberOfImg == 5) {
                                break;
                            }
                            boolean isHas = false;
                            for (String packageName : packageNames) {
                                if (models.get(k).getPackageName().equals(packageName)) {
                                    isHas = true;
                                    break;
                                }
                            }
                            if (!isHas) {
                                // The fifth distinct package is counted but never added to
                                // packageNames. Example: packages A,A,B,C,D,E fill slots 0–3 with
                                // A,B,C,D; E raises the count to 5 and the loop stops.
                                if (numberOfImg < 4) {
                                    Bitmap b = getIconBitmap(models.get(k));
                                    if (b != null) {
                                        imgviews.get(numberOfImg).setImageBitmap(b);
                                    } else {
                                        imgviews.get(numberOfImg).setImageDrawable(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
                                    }
                                    packageNames.add(models.get(k).getPackageName());
                                }
                                numberOfImg++;
                            }

                        }

                        // Slots past the number of distinct apps are blanked so only filled icons
                        // show. With 2 distinct apps, slots 2 and 3 are cleared. Exactly 4 leaves
                        // all four icons and no overflow label.
                        if (numberOfImg < 4) {
                            if (numberOfImg == 3) {
                                imgviews.get(3).setImageBitmap(null);
                            }
                            if (numberOfImg == 2) {
                                imgviews.get(2).setImageBitmap(null);
                                imgviews.get(3).setImageBitmap(null);
                            }
                            if (numberOfImg == 1) {
                                imgviews.get(2).setImageBitmap(null);
                                imgviews.get(3).setImageBitmap(null);
                                imgviews.get(1).setImageBitmap(null);
                            }
                        } else if (numberOfImg > 4) {
                            // More than four distinct apps: the fourth slot is hidden and replaced
                            // by the overflow text view.
                            imgviews.get(3).setImageBitmap(null);
                            imgviews.get(3).setVisibility(View.GONE);
                            img_icon4_overplus.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // An empty model list clears every slot, swaps in the lion background, and
                        // hides the count text.
                        for (int j = 0; j < imgviews.size(); j++) {
                            imgviews.get(j).setImageBitmap(null);
                        }
                        img_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lion_icon));
                        content.setVisibility(View.GONE);
                    }
                }

                // Opens the quiet-notifications screen, closes the charging activity and page so
                // they do not cover it, then requests keyguard dismissal.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it2 = new Intent(context, QuietNotificationsActivity.class);
                        it2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it2);
                        QuickChargingActivity.finishItself();
                        ChargingPageController.getInstance(ApplicationEx.getInstance().getApplicationContext()).dismiss();
                        DismissKeyguardActivity.startItselfFromService(context);
                        updateUnlockTime();
                    }
                });
            } catch (Exception e) {
            }
            view = layout;
        } else {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.adapter_notification_item, null, false);

            ImageView iconImageView = (ImageView) view.findViewById(R.id.notification_icon);
            TextView titleTextView = (TextView) view.findViewById(R.id.notification_title);
            TextView textTextView = (TextView) view.findViewById(R.id.notification_text);
            View root = view.findViewById(R.id.notification_item);
            View deleteBtn = view.findViewById(R.id.delete_btn);
            // Prefers the bitmap captured with the notification. Otherwise the app icon loader
            // fills the view at 36dp, showing the gallery placeholder meanwhile.
            Bitmap notificationIconBitmap = item.getNotificationIcon();
            if (notificationIconBitmap != null) {
                iconImageView.setImageBitmap(notificationIconBitmap);
            } else {
                AppIconLoader.getInstance().loadAppIcon(item.getPackageName(), DisplayUtils.dpToPx(context, 36), R.drawable.gallery_default, iconImageView);
            }

            titleTextView.setText(item.getNotificationTitle());
            // A null content leaves the text view as inflated. The literal string "null" in any
            // letter case hides the view instead.
            if (item.getNotificationContent() != null) {
                if (!"null".equals(item.getNotificationContent().toLowerCase())) {
                    textTextView.setText(item.getNotificationContent());
                } else {
                    textTextView.setVisibility(View.GONE);
                }
            }

            // The item travels as the view tag so the shared listener can recover it. instanceof
            // also rejects a missing tag.
            root.setTag(item);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    if (obj instanceof NotificationItem) {
                        startApp((NotificationItem) obj);
                        try {
                            Intent intent = new Intent("com.sytenia.powerclean2020.ACTION_DELETE_NOTIFICATION");
                            StatusBarNotification sbn = ((NotificationItem) obj).getNotification();
                            // After launching the app, the row asks for its own notification to be
                            // removed, using the app's delete-notification action. The key is
                            // added only on Lollipop and later.
                            DeleteNotificationInfo dni = new DeleteNotificationInfo(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                                dni.key = sbn.getKey();
                            }
                            intent.putExtra("delete_notification", dni);
                            context.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Only clearable notifications expose a delete button.
            if (item.isClearable()) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.GONE);
            }
            // Tagged with the StatusBarNotification rather than the item. A null notification
            // fails the instanceof check, so the click then does nothing.
            deleteBtn.setTag(item.getNotification());
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    // Sends the same delete broadcast as the row click but launches nothing.
                    if (obj instanceof StatusBarNotification) {
                        try {
                            Intent intent = new Intent("com.sytenia.powerclean2020.ACTION_DELETE_NOTIFICATION");
                            StatusBarNotification sbn = ((StatusBarNotification) obj);
                            DeleteNotificationInfo dni = new DeleteNotificationInfo(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                                dni.key = sbn.getKey();
                            }
                            intent.putExtra("delete_notification", dni);
                            context.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
        return view;
    }

    /**
     * Must be called after a settings row has been bound, otherwise settingsIcon is null and
     * nothing happens.
     */
    public void iconAnimation() {
        if (settingsIcon != null) {
            // The no-argument Handler binds to the calling thread's Looper, so this needs a thread
            // that has one, normally the main thread.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // rotationY targets an absolute angle: after a 2000 ms delay the icon turns
                    // from its current angle to 360 degrees over 1700 ms.
                    settingsIcon.animate().rotationY(360).setDuration(1700).start();
                }
            }, 2000);
        }
    }

    /**
     * Expects a view inflated from the ad row layout; the ids below must exist in it or the casts
     * and calls fail.
     */
    public void inflateAd(NativeAd ad, View view) {

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) view.findViewById(R.id.img_ads_banner_logo);
        TextView nativeAdTitle = (TextView) view.findViewById(R.id.txt_ads_banner_title);
        TextView nativeAdBody = (TextView) view.findViewById(R.id.txt_ads_banner_des);
        TextView nativeAdCallToAction = (TextView) view.findViewById(R.id.btn_ads_banner);
        FrameLayout nativeAdChoicesContainer = (FrameLayout) view.findViewById(R.id.layout_banner_logo);


        // Set the Text.
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdBody.setText(ad.getAdBody());

        // Download and display the ad icon.
        NativeAd.Image adIcon = ad.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Add the AdChoices icon
        ad.registerViewForInteraction(view);
        // registerViewForInteraction above takes the whole row, making all of it clickable for the
        // ad. The AdChoices marker is a 20dp square pinned to the bottom-left of its container.
        adChoicesView = new AdChoicesView(context, ad, true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(20, context.getResources()), ScreenUtils.dpToPx(20, context.getResources()));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        nativeAdChoicesContainer.addView(adChoicesView, layoutParams);
    }

    /**
     * Replaces the summary source; the quiet row shows it on its next bind.
     */
    public void setModels(List<NotificationItem> models) {
        this.models = models;
    }

    public void setOnItemClickListenter(ItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Any exception here sends control to the package-name launch. That covers a null
     * PendingIntent, a cancelled one, or a failure in the listener or keyguard calls. The opened
     * flag and unlock time are updated on both paths.
     */
    public void startApp(NotificationItem dataList) {
        try {
            PendingIntent mIntent = dataList.getPendingIntent();
            mIntent.send();
            if (clickListener != null) {
                clickListener.onItemClick();
                DismissKeyguardActivity.startItselfFromService(context);
            } else {
                DismissKeyguardActivity.startItself(context);
            }
        } catch (Exception e1) {
            startAppWithPackageName(context, dataList.getPackageName());
        }
        ApplicationEx.notificationOpened = true;
        updateUnlockTime();
    }

    /**
     * Scans every launcher activity and keeps the last match for the package, since the loop does
     * not stop at the first.
     */
    public void startAppWithPackageName(Context context, String pkgName) {
        try {
            PackageManager ctx = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> pkgAppsList = ctx.queryIntentActivities(mainIntent, 0);
            String className = null;
            for (int i = 0; i < pkgAppsList.size(); i++) {
                ResolveInfo info = pkgAppsList.get(i);
                if (info.activityInfo.packageName.equals(pkgName))
                    className = info.activityInfo.name;
            }

            // If no launcher activity matched, className is still null and this constructor
            // throws, so the catch logs it and nothing is started.
            ComponentName cm = new ComponentName(pkgName, className);
            Intent i = new Intent();
            i.setComponent(cm);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            if (clickListener != null) {
                clickListener.onItemClick();
                DismissKeyguardActivity.startItselfFromService(context);
            } else {
                DismissKeyguardActivity.startItself(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a successful launch from a row, before keyguard dismissal starts.
     */
    public interface ItemClickListener {
        void onItemClick();
    }
}
