/*
 * Builds and posts the app's warning notifications, each selected by an int type from 8 to 13.
 * showSuccessedNotification stamps the item and calls showNotifications. That call turns the type
 * into NotificationViewData, then into RemoteViews, then into a posted Notification. Afterwards
 * the method commits show-time records to the global preferences and hands the item to
 * NotificationReporter. Each type owns one notification id, equal to the type plus 194, so a new
 * show of a type cancels and replaces the previous one. The Context, ApplicationEx and service
 * given to the constructor are shared by every step.
 */
package unnamed;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.NetSpeedActivity;
import com.sytenia.powerclean2020.activity.SplashActivity;
import com.sytenia.powerclean2020.locker.AppLockSettingActivity;
import com.sytenia.powerclean2020.service.lionmobiService;

//使用Notification.Builder中的RemoteViews控件来自定义Rich Notification
public class WarningNotifier extends NotificationHelper{
	
	/**
	 * Used for strings, layouts, intents and pending intents in every builder.
	 */
	private Context context;
	/**
	 * Only passed on to NotificationReporter after a show.
	 */
	private lionmobiService service;
	/**
	 * Supplies the global settings preferences written by type 12 and by
	 * showSuccessedNotification.
	 */
	private ApplicationEx app;
	
	public WarningNotifier(Context context, ApplicationEx app, lionmobiService service) {
		this.context = context;
		this.app = app;
		this.service = service;
	}
	
	/**
	 * Picks the inflater by type. Type 11 gets the smart-lock view. Type 12 gets the network view,
	 * which receives the whole viewData so it can read appName and packageName. Every other type
	 * gets the generic view built from title, text, button text and layout.
	 */
	private RemoteViews createRemoteViews(int type, NotificationViewData viewData) {
		RemoteViews remote = null;
		switch (type) {
		case 11:
			remote = inflateSmartLockView(context, viewData.title, viewData.text, viewData.buttonText, viewData.layoutId);
			break;
		case 12:
			remote = inflateNetWorkView(context, viewData);
			break;
		default:
			remote = inflateRemoteView(context, viewData.title, viewData.text, viewData.buttonText, viewData.layoutId);
			break;
		}
		return remote;
	}
	
	
	/**
	 * item.summary carries the package name, and the name returned by getNameByPackage is
	 * formatted into game_installed_notify and parsed as HTML. Below Lollipop (API 21) the black
	 * layout variant is chosen, otherwise the standard one.
	 */
	private NotificationViewData buildAddGameNotification(ItemInfo item) {
		
		String pkgName = item.summary;
		String appName = AppIconLoader.getNameByPackage(context, pkgName);
		NotificationViewData viewData = new NotificationViewData();
		viewData.title = context.getString(R.string.game_notify_ticker);
		viewData.text = Html.fromHtml(context.getString(R.string.game_installed_notify, appName));
		viewData.buttonText = context.getString(R.string.boost);
		if (Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP) {
			viewData.layoutId = R.layout.layout_warn_notification_black;
		} else {
			viewData.layoutId = R.layout.layout_warn_notification;
		}
		
		return viewData;
	}
	
	
	/**
	 * Uses only fixed strings and never reads item. The layout is the netspeed variant, black
	 * below API 21.
	 */
	private NotificationViewData buildNetWorkProtectNotification(ItemInfo item) {
		
		NotificationViewData viewData = new NotificationViewData();
		viewData.title = context.getResources().getString(R.string.tools_bar_notprotected);
		viewData.text = context.getString(R.string.tools_bar_notprotected_des);
		viewData.buttonText = context.getString(R.string.protect_card);
		if (Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP) {
			viewData.layoutId = R.layout.layout_warn_notification_black_netspeed;
		} else {
			viewData.layoutId = R.layout.layout_warn_notification_netspeed;
		}
		return viewData;
	} 
	
	
	private NotificationViewData buildAppLockNotification(ItemInfo item) {
		
		NotificationViewData viewData = new NotificationViewData();
		viewData.title = context.getString(R.string.applock);
		// item.level is turned into a string for the format, so level 3 becomes "3", and the
		// result is parsed as HTML.
		viewData.text = Html.fromHtml(context.getString(R.string.app_lock_des, String.valueOf(item.level)));
		viewData.buttonText = context.getString(R.string.protect_card);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			viewData.layoutId = R.layout.layout_warn_notification_black;
		} else {
			viewData.layoutId = R.layout.layout_warn_notification;
		}
		return viewData;
	}
	
	
	/**
	 * No buttonText is set, so it stays null. Type 11 is inflated by inflateSmartLockView, which
	 * receives that null.
	 */
	private NotificationViewData buildSmartChargeNotification(ItemInfo item) {
		
		NotificationViewData viewData = new NotificationViewData();
		viewData.title = context.getString(R.string.dialog_smart_charge_title);
		viewData.text = context.getString(R.string.smart_notify_content);
		viewData.layoutId = R.layout.notification_quick_charge_support;
		return viewData;
	}

	
	/**
	 * item.title is the app name shown in the text and item.summary is the package name. Both are
	 * also copied into viewData for inflateNetWorkView.
	 */
	private NotificationViewData buildNetWorkHarmfulNotification(ItemInfo item) {
		NotificationViewData viewData = new NotificationViewData();
		viewData.title = context.getString(R.string.notify_network_harmful_title);
		viewData.text = Html.fromHtml(context.getResources().getString(R.string.network_occupied, item.title));
		viewData.layoutId = R.layout.layout_network_notification;
		viewData.buttonText = context.getString(R.string.btn_check_uc);
		viewData.appName = item.title;
		viewData.packageName = item.summary;
		return viewData;
	}
	
	
	/**
	 * Always uses the standard layout, with no separate pre-Lollipop choice.
	 */
	private NotificationViewData buildAppLockAccessNotification(ItemInfo item) {
		NotificationViewData viewData = new NotificationViewData();
		viewData.title = context.getString(R.string.applock);
		viewData.text = context.getResources().getString(R.string.applock_accessibility_notification);
		viewData.layoutId = R.layout.layout_warn_notification;
		viewData.buttonText = context.getString(R.string.apk_detail);
		return viewData;
	}
	
	

	/**
	 * Maps a type to its builder; a type outside 8 to 13 leaves the result null.
	 */
	@Override
	protected NotificationViewData buildWarningNotification(int type, ItemInfo item) {
		NotificationViewData viewData = null;
		switch (type) {
		case 8:
			viewData = buildAddGameNotification(item);
			break;
		case 9:
			viewData = buildNetWorkProtectNotification(item);
			break;
		case 10:
			viewData = buildAppLockNotification(item);
			break;
		case 11:
			viewData = buildSmartChargeNotification(item);
			break;
		case 12:
			viewData = buildNetWorkHarmfulNotification(item);
			break;
		case 13:
			viewData = buildAppLockAccessNotification(item);
			break;
		default:
			break;
		}
		return viewData;
	}
	
	

	/**
	 * For each type it cancels the old notification under that type's id, builds an intent and a
	 * pending intent, and posts the custom view under the same id. Types outside 8 to 13 post
	 * nothing.
	 */
	@Override
	protected void showNotification(int type, NotificationManager manager, RemoteViews remoteViews, ItemInfo item) {
		switch (type) {
		case 8:
			// Cancelling first clears the earlier game notification before the new one is posted
			// under id 202.
			manager.cancel(202);
			Intent gameIntent = new Intent(context,
			SplashActivity.class);
			gameIntent.putExtra("goto_activity", 4);
			gameIntent.putExtra("from_toolsbar", true);
			
			// The request code is uptime in milliseconds cast to int, so separate shows get
			// separate codes. FLAG_UPDATE_CURRENT refreshes the extras if a matching pending
			// intent already exists.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(),
					gameIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification addGameN  = new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.lion_icon)
	        .setContentTitle(context.getString(R.string.game_notify_ticker))
	        .setAutoCancel(true)
	        .setContent(remoteViews)
	        .setContentIntent(pendingIntent)
	        .build();
			manager.notify(202, addGameN);
			break;
		case 9:
			manager.cancel(203);
			Intent netSpeedIntent = new Intent(context,
			NetSpeedActivity.class);
			netSpeedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 跳过其他的activity
			netSpeedIntent.putExtra("bar_to_speed", true);
			netSpeedIntent.putExtra("fromWarning", 1);
			
			// Current time cast to int keeps only its low 32 bits and serves as a per-show request
			// code. FLAG_CANCEL_CURRENT discards any matching pending intent before this one is
			// created.
			PendingIntent netSpeedPI = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
					netSpeedIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			Notification protectN = new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.lion_icon)
	        .setContentTitle(context.getResources().getString(R.string.open_protect))
	        .setAutoCancel(true)
	        .setContent(remoteViews)
	        .setContentIntent(netSpeedPI)
	        .build();
			manager.notify(203, protectN);
			break;
		case 10:
			manager.cancel(204);
			Intent applockInten = new Intent(context, SplashActivity.class);
			applockInten.putExtra("goto_activity", 6);
			// On the showSuccessedNotification path, item.subtitle has already been set to
			// "notification_open_applock" before this runs.
			applockInten.putExtra("fromOpenApplockNotify", item.subtitle);
			applockInten.putExtra("from_toolsbar", true);		
			PendingIntent applockPI = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
					applockInten, PendingIntent.FLAG_CANCEL_CURRENT);
			
			Notification lockNotification = new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.lion_icon)
	        .setContentTitle(context.getResources().getString(R.string.applock))
	        .setContentText(Html.fromHtml(context.getString(R.string.app_lock_des, String.valueOf(item.level))))
	        .setAutoCancel(true)
	        .setContent(remoteViews)
	        .setGroup("Features")
	        .setContentIntent(applockPI)
	        .build();
			manager.notify(204, lockNotification);
			break;
		case 11:
			manager.cancel(205);
			Intent quickIntent = new Intent();
			// The intent returned by ChargeScreenManager replaces the empty one, so the extra is
			// added to the returned intent.
			quickIntent = ChargeScreenManager.getQuickChargActivityIntent(context, quickIntent);
			quickIntent.putExtra("from_notification", true);
			PendingIntent quickCharPI = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
					quickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			Notification quickChargeNoti = new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.lion_icon)
	        .setContentTitle(context.getResources().getString(R.string.smart_notify_content))
	        .setAutoCancel(true)
	        .setContent(remoteViews)
	        .setContentIntent(quickCharPI)
	        .build();
			
			manager.notify(205, quickChargeNoti);			
			break;
		case 12:
			manager.cancel(206);
			
			Intent notifyIntent = new Intent(context, SplashActivity.class);
			notifyIntent.putExtra("goto_activity", 5);
			notifyIntent.putExtra("from_toolsbar", true);
			// Carries the moment of posting so the opened screen receives the show time.
			notifyIntent.putExtra("fromNotifyShowTime", System.currentTimeMillis()); // 通知栏显示时间
			// The package name and app name of the flagged app travel with the intent, matching
			// what the view data showed.
			notifyIntent.putExtra("fromNotifyPkgName", item.summary);
			notifyIntent.putExtra("fromNotifyAppName", item.title);
			PendingIntent notificationPendingintent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
					notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			Notification cloudNotification = new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.lion_icon)
	        .setContentTitle(context.getResources().getString(R.string.notify_network_harmful_title))
	        .setContentText(Html.fromHtml(context.getResources().getString(R.string.network_occupied,
					item.title)))
	        .setAutoCancel(true)
	        .setPriority(Notification.PRIORITY_MAX)
	        .setContent(remoteViews)
	        .setGroup("Features")
	        .setContentIntent(notificationPendingintent)
	        .build();
			
			manager.notify(206, cloudNotification);
			// After posting, the show time and a shown flag are stored in the global preferences,
			// each put applied on its own.
			SharedPreferences mConfPreferences = app.getGlobalSettingPreference();
			mConfPreferences.edit().putLong("ShowNetWorkNotificationTime", System.currentTimeMillis()).apply();
			mConfPreferences.edit().putBoolean("isShowNetWorkNotification", true).apply();
			break;
		case 13:
			manager.cancel(207);
			Intent intent207 = new Intent(context, AppLockSettingActivity.class);
			intent207.putExtra("from_notification", true);
			PendingIntent appAccessIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
					intent207, PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.lion_icon)
	        .setContentTitle(context.getResources().getString(R.string.applock))
	        .setAutoCancel(true)
	        .setContent(remoteViews)
	        .setContentIntent(appAccessIntent)
	        .build();
			manager.notify(207, notification);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the full pipeline for one type: view data, then RemoteViews, then posting.
	 */
	public void showNotification(int type, NotificationManager manager, ItemInfo item) {
		showNotification(type, manager, createRemoteViews(type, buildWarningNotification(type, item)), item);
	}
	
	/**
	 * Same pipeline as the three-argument showNotification; showSuccessedNotification calls both
	 * names.
	 */
	public void showNotifications(int type, NotificationManager manager, ItemInfo item) {
		showNotification(type, manager, createRemoteViews(type, buildWarningNotification(type, item)), item);
	}
	
	/**
	 * Synchronized so concurrent calls on this instance do not interleave their preference edits
	 * and posts. Returns false when a type 8 item has no package name or when any step throws.
	 * Otherwise it returns true, even for types outside 8 to 13, which show nothing but still
	 * commit and report.
	 */
	public synchronized boolean showSuccessedNotification(ItemInfo item, NotificationManager manager) {
		boolean result = true;
		SharedPreferences sp = app.getGlobalSettingPreference();
		SharedPreferences.Editor editor = sp.edit();
		item.extra = "notification_show";
		// startTime is kept in seconds, so 5,250 ms becomes 5 after integer division.
		item.startTime = System.currentTimeMillis() / 1000;
		try {
			switch (item.id) {
			case 8:
				 // A game notification is shown only when a package name is present. Nothing is
				 // committed or reported when it is absent.
				 if (TextUtils.isEmpty(item.summary)) {
					 return false;
				 }
				 if (!TextUtils.isEmpty(item.summary)) {
					 item.subtitle = "notification_add_game";
					 showNotifications(8, manager, item);
					 editor.putLong("notify_addgame_showtime_toserver", item.startTime);
                     editor.putString("notify_addgame_desc_toserver", item.subtitle);
                     editor.putString("notify_addgame_extra_toserver", "fromAddGameNotifyCheck");
				}
				break;
			case 9:
				// Types 9 and 12 write the same notify_network keys, so the later show overwrites
				// the earlier record.
				item.subtitle = "notification_network_protect";
				showNotifications(9, manager, item);
				editor.putLong("notify_network_showtime_toserver", item.startTime);
				editor.putString("notify_network_desc_toserver", item.subtitle);
				editor.putString("notify_network_extra_toserver", "fromNetWorkNotifyCheck");
				break;
			case 10:
				item.subtitle = "notification_open_applock";
				showNotifications(10, manager, item);
				editor.putLong("notify_openlock_showtime_toserver", item.startTime);
				editor.putString("notify_openlock_desc_toserver", item.subtitle);
				editor.putString("notify_openlock_extra_toserver", "fromOpenLockNotifyCheck");
				break;
			case 11:
				// Type 11 shows the notification but stores nothing in the preferences.
				item.subtitle = "notification_smart_lock";
				showNotifications(11, manager, item);
				break;
			case 12:
				item.subtitle = "notification_net_analysis";
				showNotification(12, manager, item);
				editor.putLong("notify_network_showtime_toserver", item.startTime);
				editor.putString("notify_network_desc_toserver", item.subtitle);
				editor.putString("notify_network_extra_toserver", "fromNetWorkNotifyCheck");
				break;
			case 13:
				item.subtitle = "notification_applock_access";
				showNotification(13, manager, item);
				editor.putLong("notify_applock_access_showtime_toserver", item.startTime);
                editor.putString("notify_applock_access_desc_toserver", item.subtitle);
				editor.putString("notify_applock_access_extra_toserver", "fromAppLockAccessNotifyCheck");
				break;
			default:
				break;
			}
			// The commit runs for every type that reaches here, including those with no puts, and
			// the report follows it. An exception before this point skips both.
			editor.commit();
			NotificationReporter.postNofityTask(service, item);
		} catch (Exception e) {
			// Any exception, including one raised while posting, becomes false; a notification
			// posted before the failure stays visible.
			result = false;
		}
		return result;
	}

}
