package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.DismissKeyguardActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChargingPageController implements QuickChargeView.BatteryCallback, QuickChargeNotificationPage.NotificationCallback {
	private WindowManager windowManager = null;

	private boolean notificationShown; // 设置图标动画是否已播放
	public static boolean chargingAdActive = false;

	private QuickChargeView adPage; // 广告页
	private QuickChargeCard fallbackPage; // 防止广告出现问题，备用页卡
	private View blankView; // 空页卡
	private QuickChargeNotificationPage notificationPage; // 通知页卡

	private static Class<?> windowManagerClass;

	static {
		try {
			windowManagerClass = Class.forName(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "android.view.WindowManagerGlobal"
					: "android.view.WindowManagerImpl");
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
	}

	// 全屏悬浮窗参数，锁屏时也显示
	private WindowManager.LayoutParams createLayoutParams(int type) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				PixelFormat.RGBA_8888);
		layoutParams.gravity = Gravity.TOP;
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		return layoutParams;
	}

	private Timer screenTimer;
	private Timer adTimer; // 控制广告页出现
	private int currentIndex = 1;
	private Context context;

	/**
	 * 注册屏幕监听广播接收器SCREEN ON OFF USERPRESENT
	 */
	private void registerScreenReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction("com.sytenia.powerclean2020.action_finish_quick_charging");
		intentFilter.addAction("com.sytenia.powerclean2020.action_finish_quick_charging_not_unlock");
		intentFilter.setPriority(Integer.MAX_VALUE); // 设置最高优先级

		context.registerReceiver(screenReceiver, intentFilter);
	}

	/**
	 * 注销屏幕监听广播接收器
	 */
	private void unregisterScreenReceiver() {
		context.unregisterReceiver(screenReceiver);
	}

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_SCREEN_ON.equals(action)) // 开屏
			{
				if (currentIndex == 1) {
					if (adPage != null) {
						if (chargingAdActive) {
							Message msg = Message.obtain();
							msg.obj = savedScreenTimeout;
							msg.what = 1;
							screenHandler.sendMessage(msg);
						} else {
							adPage.update(); // 每次充电展示的是图形页，所以要更新
						}
					} else if (fallbackPage != null) {
						fallbackPage.update(); // 每次充电展示的是图形页，所以要更新
					}
				} else if (currentIndex == 2) {
					if (notificationPage != null) {
						notificationPage.update();
						notificationPage.updateAD();
					}

				}
				hideSystemUiBars();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) // 解屏
			{

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) // 锁屏
			{
				if (currentIndex == 1) {
					if (adPage != null) {
						adPage.onPause();
					} else if (fallbackPage != null) {
						fallbackPage.onPause();
					}

				} else if (currentIndex == 2) {
					if (notificationPage != null) {
						notificationPage.onPause();
					}
				}
			} else if (ACTION_FINISH_QUICK_CHARGING.equals(action)) {
				dismiss();
			} else if (ACTION_FINISH_QUICK_CHARGING_NOT_UNLOCK.equals(action)) {
				dismissNotUnlock();
			}
		}
	};

	/********************
	 * 定时器相关参数
	 ********************/
	private long lastActivityTime = 0L; // 最后活动时间
	private long idleThreshold = 8000; // 空闲阈值（ms）
	private long cyclePeriod = 300000; // 延长屏幕常亮周期（ms）
	private int screenOffTimeout = 60000; // 黑屏时间（ms）
	private int savedScreenTimeout; // 保存的原始屏幕超时设置
	private int adRefreshInterval = 10000; // 广告页刷新时间（ms）

	public static boolean screenShowing = false;

	/**
	 * 加载配置
	 */
	private void loadConfig() {
		idleThreshold = ServerConfig.getInstance().slScreenOffTime.get();

		// 延长周期
		cyclePeriod = ServerConfig.getInstance().slLightIntervalTime.get();

		// 黑屏延迟
		screenOffTimeout = ServerConfig.getInstance().slLightTime.get();

		adRefreshInterval = ServerConfig.getInstance().slAdRefreshTime.get();

		// 阈值为0时不启动闲置定时器
		if (idleThreshold != 0) {
			startIdleTimer();
		}
	}

	/**
	 * 启动闲置定时器
	 */
	private void startIdleTimer() {
		lastActivityTime = System.currentTimeMillis();

		if (screenTimer == null) {
			screenTimer = new Timer();
		} else {
			screenTimer.cancel();
			screenTimer = null;
			screenTimer = new Timer();
		}

		TimerTask idleTask = new TimerTask() {
			@Override
			public void run() {
				try {
					// 判断是否需要启动延长亮屏
					long idleTime = System.currentTimeMillis() - lastActivityTime;
					if (idleTime > idleThreshold && lastActivityTime != 0) {
						startScreenTimeoutCycle();
					}
				} catch (Exception exception) {

				}
			}
		};

		screenTimer.schedule(idleTask, 0L, 10 * 1000);
	}

	/**
	 * 停止软件延长锁屏（恢复原始设置）
	 */
	private synchronized void restoreScreenTimeout() {
		if (screenTimer != null) {
			screenTimer.cancel();
			screenTimer = null;
		}
		if (context != null) {
			// 恢复原始休眠时间
			Message msg = Message.obtain();
			msg.obj = savedScreenTimeout;
			msg.what = 1;
			screenHandler.sendMessage(msg);
		}
	}

	/**
	 * 启动延长亮屏周期性定时器
	 */
	private synchronized void startScreenTimeoutCycle() {
		if (screenTimer == null) {
			return;
		}
		if (screenTimer != null) {
			screenTimer.cancel();
			screenTimer = null;
			screenTimer = new Timer();
		} else {
			screenTimer = new Timer();
		}

		TimerTask cycleTask = new TimerTask() {
			@Override
			public void run() {
				extendScreenTimeout();
			}
		};

		screenTimer.schedule(cycleTask, 0L, cyclePeriod + screenOffTimeout);
	}

	private void startAdTimer() {
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
			adTimer = new Timer();
		} else {
			adTimer = new Timer();
		}

		adTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				refreshChargingAd();
			}
		}, adRefreshInterval, adRefreshInterval);
	}

	private ChargingPageController(Context context) {
		this.context = context;
	}

	private volatile static ChargingPageController instance = null;

	public static ChargingPageController getInstance(Context context) {
		if (instance == null) {
			synchronized (ChargingPageController.class) {
				if (instance == null) {
					instance = new ChargingPageController(context);
				}
			}
		}
		return instance;
	}

	private void resetAdState() {
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
		chargingAdActive = false;
		if (adPage != null) {
			adPage.updateAD();
		}
	}

	private void refreshChargingAd() {
		if (NetTrafficMonitor.isWifi(context)) {
			boolean isCharging = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("lastChargeStatus", 0) == 1;
			if (isCharging) {
				chargingAdActive = true;
				if (adPage != null) {
					adPage.updateAD();
				}
			}
		}

	}

	/**
	 * 延长屏幕常亮时间（通过屏幕唤醒锁）
	 */
	private void extendScreenTimeout() {
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");
			wakeLock.acquire();
			wakeLock.release();
			startAdTimer();

			// 保存原始休眠时间
			savedScreenTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);

			// 使用系统API设置黑屏时间
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeout);

			Message msg = Message.obtain();
			msg.obj = savedScreenTimeout;
			msg.what = 1;
			screenHandler.sendMessageDelayed(msg, screenOffTimeout + 2000);

		} catch (Exception error) {

		}
	}

	private String getWindowManagerFieldName() {
		String fieldName = "mWindowManager";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			fieldName = "sDefaultWindowManager";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			fieldName = "sWindowManager";
		}
		return fieldName;
	}

	public final static String ACTION_FINISH_QUICK_CHARGING = "com.sytenia.powerclean2020.action_finish_quick_charging";
	public final static String ACTION_FINISH_QUICK_CHARGING_NOT_UNLOCK = "com.sytenia.powerclean2020.action_finish_quick_charging_not_unlock";

	public void dismiss() {
		try {
			// save time to preference
			BackgroundExecutor.run(new Runnable() {
				@Override
				public void run() {
					AdPrefs.putToNew(ApplicationEx.getInstance().getApplicationContext(),
							"smartlock_during_time", new Long(System.currentTimeMillis()));
				}
			});

			unregisterScreenReceiver();
			showSystemUiNavBar();
			restoreScreenTimeout();
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				public void run() {
					try {
						if (windowManager != null && rootView != null) {
							if (rootView.getParent() != null) {
								windowManager.removeViewImmediate(rootView);
							}
						}
						rootView = null;
						if (adPage != null) {
							adPage.clear();

						}
						if (fallbackPage != null) {
							fallbackPage.clear();
						}
						if (notificationPage != null) {
							notificationPage.clear();
						}
						windowManager = null;
						screenShowing = false;
					} catch (Exception ex) {

					}
				}
			};
			handler.postDelayed(r, 500);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void dismissNotUnlock() {
		try {
			// save time to preference
			BackgroundExecutor.run(new Runnable() {
				@Override
				public void run() {
					AdPrefs.putToNew(ApplicationEx.getInstance().getApplicationContext(),
							"smartlock_during_time", new Long(System.currentTimeMillis()));
				}
			});

			unregisterScreenReceiver();
			showSystemUiNavBar();
			restoreScreenTimeout();
			if (windowManager != null && rootView != null) {
				if (rootView.getParent() != null) {
					windowManager.removeViewImmediate(rootView);
				}
			}
			rootView = null;
			if (adPage != null) {
				adPage.clear();
			}
			if (fallbackPage != null) {
				fallbackPage.clear();
			}
			if (notificationPage != null) {
				notificationPage.clear();
			}
			windowManager = null;
			screenShowing = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private View rootView = null;

	public void displayView(int smartPercent) {
		if (smartPercent > 0) {
			FlurryEventLogger.openSmartLockTimeandType(ApplicationEx.getInstance(), smartPercent);
		}
		AppInfoUtil.sendBaseStatInfo(ApplicationEx.getInstance());

		registerScreenReceiver();
		try {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			if (rootView == null) {
				rootView = getRootView(context);
			} else {
				if (rootView.getParent() != null) {
					windowManager.removeView(rootView);
				}
			}

			windowManager.addView(rootView,
					createLayoutParams(ScreenUtils.getWinDowsType(context)));

			loadConfig();
			hideSystemUiBars();
			screenShowing = true;
		} catch (Exception ex) {
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	private ViewPager viewPager; // 顶层viewpager
	private ArrayList<View> pageViews; // viewPager中的页面

	public ViewGroup getRootView(Context context) {
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_quickcharge_screensaver,
				null);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

		LayoutInflater inflater = LayoutInflater.from(context);

		// 充电页面
		pageViews = new ArrayList<View>();

		// 充电广告页面
		if (isShowAd()) {
			blankView = inflater.inflate(R.layout.blank_layout, null);
			adPage = QuickChargeView.getInstance(this, context);
			adPage.setBatteryCallBack(this);
			pageViews.add(blankView);
			pageViews.add(adPage.getView());

			// 充电通知页面,4.4以下不显示
			notificationPage = null;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				notificationPage = QuickChargeNotificationPage.getInstance(this, context);
				notificationPage.setNotifitionCallBack(this);
				pageViews.add(notificationPage.getView());
			}
		} else {
			blankView = inflater.inflate(R.layout.blank_layout, null);
			adPage = null;
			fallbackPage = QuickChargeCard.getInstance(this, context);
			pageViews.add(blankView);
			pageViews.add(fallbackPage.getView());
		}

		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				try {
					container.removeView(pageViews.get(position));
				} catch (Exception ex) {
				}
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				try {

					if (pageViews.get(position) != null) {
						container.removeView(pageViews.get(position));
						container.addView(pageViews.get(position));
					}
				} catch (Exception ex) {
				}

				return pageViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(1, true);
		currentIndex = 1;

		final QuickChargeNotificationPage notificationPageFinal = notificationPage;
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {

				if (index == 0) {

					if (adPage != null) {
						adPage.cancelBroadcastReceiver();
					} else {
						if (fallbackPage != null) {
							fallbackPage.cancelBroadcastReceiver();
						}
					}

					if (notificationPageFinal != null)
						notificationPageFinal.cancelBroadcastReceiver();
					try {
						ApplicationEx.getInstance().updateLastUnlockTime(0);
					} catch (Exception ex) {

					}
					dismiss();
					DismissKeyguardActivity.startItselfFromService(context);
					currentIndex = 0;
				} else if (index == 1) {
					currentIndex = 1;
					if (chargingAdActive) {
						Message msg = Message.obtain();
						msg.obj = savedScreenTimeout;
						msg.what = 1;
						screenHandler.sendMessage(msg);
					} else {
						if (adPage != null) {
							adPage.updateAD();
						}
					}
					FlurryEventLogger.endTimedEvent("QuichChargePage_Notification");
					FlurryEventLogger.logEvent("QuichChargePage", true);

				} else if (index == 2) {
					currentIndex = 2;
					notificationPageFinal.updateAD();
					if (!notificationShown) {
						notificationShown = true;
						notificationPageFinal.animationSettingsIcon();
					}
					FlurryEventLogger.endTimedEvent("QuichChargePage");
					FlurryEventLogger.logEvent("QuichChargePage_Notification", true);
				}
			}
		});

		return rootView;
	}

	@Override
	public void goBack() {
		viewPager.setCurrentItem(1, true);
	}

	@Override
	public void gotoNotification() {
		viewPager.setCurrentItem(2, true);
	}

	public boolean isShowAd() {
		boolean showAd = true;
		List<String> sourceList = new ArrayList<String>();

		if (FloatCleanerAdTool.isVpnConnected(ApplicationEx.getInstance().getApplicationContext())) {
			showAd = false;
		} else {

			try {
				sourceList = AdSourceManager.initInstance(ApplicationEx.getInstance().getApplicationContext(),
						ApplicationEx.getInstance()).getPriorityList(ApplicationEx.getInstance().getApplicationContext(),
						"CHARGING_BOTTOM");
			} catch (Exception e) {
				// do nothing
			}

			if (sourceList == null || sourceList.size() == 0) {
				sourceList = new ArrayList<String>();

				// default to adx and admob
				sourceList.add("adx");
				sourceList.add("admob");
			}

			// if sourceList<0 or first is none,then do not show
			if (sourceList.size() <= 0 || sourceList.get(0).equals("none")) {
				showAd = false;
			}
		}

		return showAd;
	}

	private final Handler screenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			case 1:
				resetAdState();
				final int value = (Integer) msg.obj;
				if (value > 0) {
					android.provider.Settings.System.putInt(context.getContentResolver(),
							android.provider.Settings.System.SCREEN_OFF_TIMEOUT, value);
				}
				return;
			}
		}
	};

	public View[] getWindowDecorViews() {
		View[] views = null;
		try {
			Field mViewsField = windowManagerClass.getDeclaredField("mViews");
			Field mWinManagerField = windowManagerClass.getDeclaredField(getWindowManagerFieldName());
			mViewsField.setAccessible(true);
			mWinManagerField.setAccessible(true);
			Object winManagerObject = mWinManagerField.get(null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				ArrayList<View> list = (ArrayList<View>) mViewsField.get(winManagerObject);
				views = list.toArray(new View[0]);
			} else {
				views = (View[]) mViewsField.get(winManagerObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
			views = null;
		}
		return views;
	}

	public void showSystemUiNavBar() {
		View[] views = getWindowDecorViews();
		if (views != null) {
			for (View view : views) {
				showSystemUiBarFromView(view);
			}
		}
	}

	private void hideSystemUiBars() {
		View[] views = getWindowDecorViews();
		if (views != null) {
			for (View view : views) {
				hideSystemUiBarFromView(view);
			}
		}
	}

	public void showSystemUiBarFromView(View view) {
		int newFlag = 0;
		int oldFlag = view.getSystemUiVisibility();
		if ((oldFlag | 0x1000) == oldFlag) {
			newFlag = oldFlag;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				newFlag = oldFlag ^ 0x2;
			}
			oldFlag = newFlag;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				oldFlag = newFlag ^ 0x4;
			}
			newFlag = oldFlag;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				newFlag = oldFlag ^ 0x1000;
			}
			view.setSystemUiVisibility(newFlag | 0x200 | 0x0);
		}
	}

	public void hideSystemUiBarFromView(View view) {
		int oldFlag = view.getSystemUiVisibility();
		int visible = 0;
		if ((oldFlag | 0x1000) != oldFlag) {
			visible = 1;
		}
		if (visible != 0) {
			int newFlag = oldFlag | 0x800 | 0x400 | 0x200 | 0x100 | 0x1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				newFlag |= 0x2;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				newFlag |= 0x4;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				newFlag |= 0x1000;
			}
			view.setSystemUiVisibility(newFlag);
		}
	}
}
