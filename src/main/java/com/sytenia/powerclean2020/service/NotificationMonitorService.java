/*
 * Listens for notification changes. Each post or removal, and each in-app list broadcast,
 * snapshots the active notifications, filters them into the static scannedNotifications list and
 * broadcasts a completion action. When the quiet switch is on and notification access is enabled,
 * a queued background job cancels clearable notifications from the blacklisted apps. It then
 * merges them with the stored database items into the static pendingNotifications list and posts
 * EventBus events when that list changed. CommandReceiver also cancels single notifications on
 * request, and deleteNotification chooses key-based cancelling on Lollipop and later.
 */
package com.sytenia.powerclean2020.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.sytenia.powerclean2020.ApplicationEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.BackgroundExecutor;
import unnamed.DaoFactory;
import unnamed.DeleteNotificationInfo;
import de.greenrobot.event.EventBus;
import unnamed.NotificationAccess;
import unnamed.NotificationDao;
import unnamed.NotificationItem;
import unnamed.NotifyCheckState;
import unnamed.NotifyListHolder;
import unnamed.NotifyListWrapper;

@SuppressLint("NewApi")
public class NotificationMonitorService extends NotificationListenerService
{
	
	/**
	 * Replaced by a new list on every filterNotification call, so a caller holding an older
	 * reference keeps the older snapshot.
	 */
	public static List<StatusBarNotification> scannedNotifications = new ArrayList<StatusBarNotification>(); // 普通扫描的通知栏清理
	/**
	 * 待清理的quiet and backlist 中的 notification
	 */
	public static List<NotificationItem> pendingNotifications = Collections.synchronizedList(new ArrayList<NotificationItem>());
	private CommandReceiver              commandReceiver      = new CommandReceiver();
	/**
	 * Rebuilt by each background quiet-notification run and read by syncNotifications within that
	 * same run.
	 */
	private List<NotificationItem>       quietNotifications;
	/**
	 * Comma-joined built-in exclusions, appended to the user's filter preference in
	 * filterNotification.
	 */
	private final String                 ignoredPackages      = "android," + "com.android.providers.contacts,"
		+ "com.miui.securitycenter," + "com.miui.home";
	
	/**
	 * Controls whether syncNotifications posts events; it is set there and in mergeNotifications.
	 */
	private boolean           listChanged = false;
	
	private class CommandReceiver extends BroadcastReceiver
	{
		
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			
			// A delete request carries a DeleteNotificationInfo extra; a list request just reruns
			// the scan.
			if("com.sytenia.powerclean2020.ACTION_DELETE_NOTIFICATION".equals(intent.getAction()))
			{
				DeleteNotificationInfo notify = (DeleteNotificationInfo)intent.getSerializableExtra("delete_notification");
				deleteNotification(notify.packageName, notify.tag, notify.id , notify.key);
				
			}else
			{
				if("com.sytenia.powerclean2020.ACTION_LIST_NOTIFICATION".equals(intent.getAction()))
				{
					sendBroadcastToMain();
				}
			}
			
			
		}
	}
	
	public void deleteNotification(String packageName, String tag, int id ,String key)
	{
		
		// Lollipop and later cancel by key; older releases cancel by package, tag and id.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			cancelNotification(key);
		}else
		{
			cancelNotification(packageName, tag, id);
		}
		
	}
	
	public void filterNotification(StatusBarNotification[] scannedNotificationsArray)
	{
		// The user's filter list and the built-in list are joined and split on commas; a
		// notification whose package equals any token, ignoring case, is excluded. An empty
		// preference leaves only the built-in packages.
		String quietList = ((ApplicationEx)getApplication()).getGlobalSettingPreference()
			.getString("notification_filter_app", "");
		quietList += ignoredPackages;
		final String[] packages = quietList.split(",");
		
		scannedNotifications = new ArrayList<StatusBarNotification>();
		if(scannedNotificationsArray != null)
		{
			for(StatusBarNotification _ns : scannedNotificationsArray)
			{
				// Any exception while reading one notification skips just that notification.
				try
				{
					String title = _ns.getNotification().extras.getString(Notification.EXTRA_TITLE);
					// Only notifications with a non-empty title that do not come from the
					// "android" package are considered.
					if(title != null && !"".equals(title) && !"android".equalsIgnoreCase(_ns.getPackageName()))
					{
						boolean bIsMonitored = false;
						for(int i = 0; i < packages.length; i++)
						{
							if(packages[i].equalsIgnoreCase(_ns.getPackageName()))
							{
								bIsMonitored = true;
								break;
							}
						}
						
						if(!bIsMonitored)
							scannedNotifications.add(_ns);
					}
				}catch(Exception e)
				{
					
				}
			}
		}
		
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return super.onBind(intent);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytenia.powerclean2020.ACTION_LIST_NOTIFICATION");
		filter.addAction("com.sytenia.powerclean2020.ACTION_DELETE_NOTIFICATION");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			// On API 33 and later the receiver is registered as not exported, so broadcasts from
			// other apps are not delivered to it.
			registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else
		{
			registerReceiver(commandReceiver, filter);
		}
	}
	
	@Override
	public void onDestroy()
	{
		
		// Unregistered here to pair with the registration in onCreate.
		unregisterReceiver(commandReceiver);
		super.onDestroy();
		
	}
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn)
	{
		sendBroadcastToMain();
		
	}
	
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn)
	{
		sendBroadcastToMain();
		
	}
	
	public void sendBroadcastToMain()
	{
		try
		{
			// The quiet switch defaults to off when it has never been set.
			boolean quietSwitch = ((ApplicationEx)getApplication()).getQNSharePreference().getBoolean(
				"quiet_notifications_switch", false);
			final StatusBarNotification[] statusBarNotifications = getActiveNotifications();
			// The quiet job needs API 18 or later, granted access and the switch on. It is only
			// queued here, so filtering and the completion broadcast happen without waiting for
			// it.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && NotificationAccess.isEnabled(getApplicationContext())
				&& quietSwitch)
			{
				queueQuietNotifications(statusBarNotifications);
			}
			filterNotification(statusBarNotifications);
			
			Intent iNotificationComplete = new Intent("com.sytenia.powerclean2020.ACTION_GET_NOTIFICATION_COMPLETE");
			sendBroadcast(iNotificationComplete);
		}catch(Exception e)
		{
			
		}
		
	}
	
	private void queueQuietNotifications(final StatusBarNotification[] statusBarNotifications)
	{
		// Runs on BackgroundExecutor's queue so database access and cancelling stay off the
		// caller's thread.
		BackgroundExecutor.scheduleInQueue(new Runnable()
		{
			@Override
			public void run()
			{
				String packageString = ((ApplicationEx)getApplication()).getQNSharePreference().getString("quiet_notifications_back_list", "");
				// An empty preference splits to a single empty token, which matches no package.
				final List<String> apps = Arrays.asList(packageString.split(","));
				quietNotifications = new ArrayList<NotificationItem>();
				
				if(statusBarNotifications != null)
				{
					for(final StatusBarNotification notification : statusBarNotifications)
					{
						try
						{
							// Only clearable, non-system notifications from blacklisted packages
							// are captured and then cancelled.
							if(!"android".equalsIgnoreCase(notification.getPackageName())
								&& notification.isClearable() && notification.getPackageName() != null
								&& apps.contains(notification.getPackageName()))
							{
								NotificationItem info = NotificationDao
									.encloseNotificationforDB(notification);
								if(info != null)
									quietNotifications.add(info);
							}
						}catch(Exception e)
						{
							
						}
					}
				}
				
				// Cancels each captured notification, by key on Lollipop and later, otherwise by
				// package, tag and id.
				for(NotificationItem info : quietNotifications)
				{
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					{
						deleteNotification(info.getPackageName(), info.getTag(), info.getId(),null);
					}else
					{
						deleteNotification(null, null, 0, info.getKey());
					}
				}
				
				NotificationDao dao = (NotificationDao)DaoFactory.getInstance().createItemDao(1);
				// Stored items seed the pending list when it is still empty.
				final List<NotificationItem> notificationInfos = dao.findAllItems();
				syncNotifications(notificationInfos);
			}
		});
	}
	
	/**
	 * Three cases: with no stored and no pending items, pending takes the new quiet items and is
	 * marked changed. With stored items but no pending, pending is seeded from storage and the new
	 * items are merged only if there are any. Otherwise the new items are merged into the existing
	 * pending list.
	 */
	private void syncNotifications(final List<NotificationItem> notificationInfos)
	{
		try
		{
			if(notificationInfos.size() == 0 && pendingNotifications.size() == 0)
			{
				pendingNotifications.addAll(quietNotifications);
				removeNullPackageItems(pendingNotifications);
				listChanged = true;
			}else if(notificationInfos.size() > 0 && pendingNotifications.size() == 0)
			{
				pendingNotifications.addAll(notificationInfos);
				removeNullPackageItems(pendingNotifications);
				if(quietNotifications.size() == 0)
				{
					listChanged = false;
				}else
				{
					mergeNotifications(pendingNotifications, quietNotifications);
				}
			}else
			{
				removeNullPackageItems(pendingNotifications);
				mergeNotifications(pendingNotifications, quietNotifications);
			}
			
			if(pendingNotifications.size() > 0)
			{
				// Subscribers get a copy, so later edits to the shared synchronized list do not
				// change what they received.
				final List<NotificationItem> cacheList = new ArrayList<NotificationItem>(pendingNotifications);
				if(listChanged)
				{
					NotifyListWrapper listWrapper = new NotifyListWrapper();
					listWrapper.setNotifylist(cacheList);
					EventBus.getDefault().post(listWrapper);
					EventBus.getDefault().post(new NotifyListHolder(cacheList));
					EventBus.getDefault().post(new NotifyCheckState(true, cacheList));
				}
			}
		}catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Drops new items that already match a pending item by package, id and post time. If any new
	 * items remain, it removes pending entries with the same package and id and appends the new
	 * ones. For example, pending (a, 1, t=100) with new (a, 1, 100) leaves listChanged false,
	 * while new (a, 1, 200) replaces the old entry and sets it true.
	 */
	private void mergeNotifications(List<NotificationItem> clearNotifications,
		List<NotificationItem> backListNotificationsInfos)
	{
		listChanged = false;
		Iterator<NotificationItem> iter = backListNotificationsInfos.iterator();
		while(iter.hasNext())
		{
			NotificationItem info = iter.next();
			for(NotificationItem updateInfo : clearNotifications)
			{
				if(info.getPackageName().equals(updateInfo.getPackageName()) && info.getId() == updateInfo.getId()
					&& info.getPostTime() == updateInfo.getPostTime())
				{
					iter.remove();
					break;
				}
			}
		}
		
		if(backListNotificationsInfos.size() > 0)
		{
			Iterator<NotificationItem> iterator = clearNotifications.iterator();
			while(iterator.hasNext())
			{
				NotificationItem info = iterator.next();
				for(NotificationItem updateInfo : backListNotificationsInfos)
				{
					if(info.getPackageName().equals(updateInfo.getPackageName()) && info.getId() == updateInfo.getId())
					{
						iterator.remove();
						break;
					}
				}
			}
			
			clearNotifications.addAll(backListNotificationsInfos);
			listChanged = true;
		}
	}
	
	/**
	 * Removes items with no package name, so the pending entries compared in mergeNotifications
	 * all have one.
	 */
	private void removeNullPackageItems(final List<NotificationItem> notificationInfos)
	{
		Iterator<NotificationItem> iter = notificationInfos.iterator();
		while(iter.hasNext())
		{
			NotificationItem info = iter.next();
			if(info.getPackageName() == null)
			{
				iter.remove();
			}
		}
	}
	
}
