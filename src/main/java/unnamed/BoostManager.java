/*
 * Frees memory by killing the main processes of running apps and the packages behind running
 * services, skipping whitelisted and hidden apps, and then reports how many were killed and how
 * much memory was freed. Work starts from EventBus events: a BoostStartEvent calls KillProcess
 * directly, while a CountHolder goes through handleBoostRequest, which kills and then posts a
 * KillResultEvent and a MemoryUsage. A KillResultEvent turns the static counters into a message
 * through Autokill_tost, and a StringValue becomes a LabelCount. The counters, last boost time and
 * service are static and shared by every pass. Register must run before events are handled, and
 * unRegister drops the singleton and the screen receiver.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.SystemClock;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;
import com.sytenia.powerclean2020.service.lionmobiService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 动态内存加速总控制
 * 
 */
public class BoostManager{
	/**
	 * Static and overwritten by each constructor; the static Autokill_tost reads it, so an
	 * instance must have been built first.
	 */
	private static lionmobiService service = null;
	private static BoostManager instance = null;
	private ActivityManager activityManager;
	/**
	 * Time of the last finished pass; a new pass that starts less than 20000 ms later is answered
	 * as a repeat without killing anything.
	 */
	private static long lastBoostTime = 0;
	private ApplicationEx application;
	static boolean boostActive = false; // 加速过程中的标记
	/**
	 * Reset at the start of every KillProcess call and raised only when isToastShow is true;
	 * Autokill_tost reads the values afterwards.
	 */
	static int killedCount = 0; // 被杀的进程数
	static long freedMemory = 0L; // 被释放的内存大小 单位(字节)(遍历进程时统计)
	private long delayMillis = 1000*8;
	String tag = this.getClass().getName();

	Boolean enabled = false;
	Boolean taskReminder = false;// 是否需要在桌面显示小提示
	int memoryThreshold = 85;
	/**
	 * Message from a floating auto boost; it is shown once on the next unlock and then cleared.
	 */
	private String pendingToast = null;

	// 监听屏幕状态，解锁后显示待显示的提示
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				// Each screen-on reloads the reminder preference (default true) and puts the
				// threshold back to 85.
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					taskReminder = application.getGlobalSettingPreference()
							.getBoolean("task_reminder", true);
					memoryThreshold = 85;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared after showing, so later unlocks do not repeat the same message.
			if (Intent.ACTION_USER_PRESENT.equals(action)
					&& pendingToast != null) {
				ProcessCleaner.showMemoryBoostToast(service, pendingToast);
				pendingToast = null;
			}
		}
	};

	public BoostManager(lionmobiService mContext) {
		this.service = mContext;
		activityManager = (ActivityManager) this.service
				.getSystemService(service.ACTIVITY_SERVICE);
		application = ApplicationEx.getInstance();
	}

	
	/**
	 * 加速结束后的提示
	 * @param type
	 *            为0时发送文字事件，否则直接弹出toast
	 */
	public static void Autokill_tost(int type) {
		Resources r = service.getResources();
		String text = "";
		if (killedCount != 0) {
			int freedMemory_int = 0;
			if (freedMemory == 0) {// 没有统计到内存大小时估算
				freedMemory_int = (1024 + new Random().nextInt(513)) * killedCount / 1024;
			}else {
				freedMemory_int = (int) (freedMemory / 1024 / 1024);
			}
			text = r.getString(R.string.widget_boost_finish_info, killedCount, freedMemory_int);
		}else {
			text = r.getString(R.string.hasbooted);
		}
		// Type 0 posts a StringValue, which onEventAsync(StringValue) turns into a LabelCount; any
		// other type shows a toast at once.
		if (type == 0) {
			StringValue stringValue = new StringValue();
			stringValue.value = text;
			EventBus.getDefault().post(stringValue);
		}else {
			ProcessCleaner.showMemoryBoostToast(service, text);
		}
	}

	/** 进行加速处理 **/
	private void handleBoostRequest(CountHolder cc) {
		if (ApplicationEx.canBoost()) {
			@SuppressWarnings("unused")
			long available0 = System.currentTimeMillis();
			new StorageInfo(service).getHomeLauncherPkg();
			ApplicationEx.killingProcess = true;// 内存杀进程标记
			ApplicationEx.killProcessTime = System.currentTimeMillis();// 内存杀进程时间
			try {
				// When canBoost holds, KillProcess may already post a KillResultEvent with the
				// default type; the event below carries cc.count as its type.
				KillProcess(true, false, false, cc.count);
				KillResultEvent killResultEvent = new KillResultEvent();
				killResultEvent.type = cc.count;
				EventBus.getDefault().post(killResultEvent);
				
				long availableMem = UserTypeHelper.getAvailMemory(service);
				long totalMemory = UserTypeHelper.getTotalMemory(application);
				// Used memory is worked out as total minus available.
				MemoryUsage memoryInfo = new MemoryUsage(
						totalMemory - availableMem, totalMemory);
				EventBus.getDefault().post(memoryInfo);
				
				ApplicationEx.killingProcess = false;
				SystemClock.sleep(50L);
			} catch (Exception e) {
			}
		}
	}

	private void registerScreenReceiver() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_USER_PRESENT);
			intentFilter
					.setPriority(1000);
			service.registerReceiver(screenReceiver, intentFilter);
		} catch (Throwable localThrowable) {

		}
	}

	/** 单例 **/
	public static BoostManager getInstance(lionmobiService mContext) {
		// Only the first call's service is used; later arguments are ignored until unRegister
		// clears the instance.
		if (instance == null) {
			instance = new BoostManager(mContext);
		}
		return instance;
	}

	/**
	 * 执行内存优化，将运行中的进程及服务杀死
	 * 
	 * @param isToastShow
	 *            是否统计被杀进程并发送结果
	 * @param onlyShowLauncher
	 *            为false时先获取当前前台包名
	 * @param isFloatAutoBoost
	 *            为true时发送文字结果，否则发送加速结束事件
	 * @param type
	 *            加速结束事件的类型
	 */
	public void KillProcess(boolean isToastShow, boolean onlyShowLauncher,
			boolean isFloatAutoBoost, int type) {
		// Locking on the class serializes passes that start from different async EventBus threads.
		synchronized (BoostManager.class) {
		try {
			// Reset before the rate check, so a throttled request leaves killedCount at 0 and
			// Autokill_tost then reports the already-boosted text.
			BoostManager.killedCount = 0;
			BoostManager.freedMemory = 0L;
			Resources r = ApplicationEx.getInstance().getApplicationContext().getResources();
			// The pass runs if canBoost is false, if no pass has run yet, or if at least 20000 ms
			// have passed. For example, a request 15 s after the last pass goes to the else
			// branch.
			if ((!ApplicationEx.canBoost() || 0 == BoostManager.lastBoostTime || System
					.currentTimeMillis() - BoostManager.lastBoostTime >= 20000)) {
				Set<String> selected = new HashSet<String>();
				selected.clear();
				// With no ActivityManager nothing is killed, and lastBoostTime is left unchanged.
				if (this.activityManager != null) {
					// Packages in either the memory-boost whitelist or the no-show list are never
					// killed.
					Set<String> whiteList = LauncherUtil.getMemoryBoostWhiteList(ApplicationEx.getInstance().getApplicationContext());
					whiteList.addAll(LauncherUtil.getNoShowList(ApplicationEx.getInstance().getApplicationContext()));// 程序元数据 里面不要显示的app的列表
					List<RunningAppProcessInfo> appProcesses = this.activityManager
							.getRunningAppProcesses();
					Set<Object> killedProcess = new HashSet<Object>();
					PackageManager pm = ApplicationEx.getInstance().getApplicationContext().getPackageManager();
					if (!onlyShowLauncher) {
						try {
							new StorageInfo(ApplicationEx.getInstance().getApplicationContext()).getCurrentPkg();
						} catch (Exception e) {
						}
					}
					for (RunningAppProcessInfo appProcess : appProcesses) {// 遍历当前运行的应用
						// Holds the pid, which is used to look up the process's memory.
						int pidMemorySize = appProcess.pid;
						String pkgName = appProcess.processName.toString();// 进程名
						if (pkgName != null && pkgName.length() != 0) {
							// Names that contain ':' are skipped, so only the main process name is
							// looked up as a package. A name that is not a package fails the
							// lookup and is skipped.
							if (!pkgName.contains(":")) {
								if (!whiteList.contains(pkgName)) {
									ApplicationInfo appInfo = null; // 应用程序信息
									try {
										appInfo = pm.getApplicationInfo(
												pkgName, 0);

									} catch (NameNotFoundException e) {// 根据包名查找应用失败
										e.printStackTrace();
										continue;
									}

									String name = "";
									try {
										name = appInfo.loadLabel(pm)
												.toString();
									} catch (Exception e) {
										continue;
									}
									// Apps are deduplicated by label, not by package. This loop
									// does not check selected first, so two processes with the
									// same label are both counted.
									if (name != null && name.length() > 0) {
										selected.add(name);
										if (isToastShow) {
											freedMemory += UserTypeHelper.getMemorySizebyPid(ApplicationEx.getInstance().getApplicationContext(), pidMemorySize);
											killedCount += 1;
										}
										activityManager.restartPackage(pkgName);
									}
								}
							}

						}
					}

					// Running service packages go through the same filters. The lookup runs before
					// the null check, so a failed lookup skips the service.
					List<RunningServiceInfo> serviceList = this.activityManager
							.getRunningServices(Integer.MAX_VALUE);
					Iterator<RunningServiceInfo> mIterator = serviceList
							.iterator();
					while (mIterator.hasNext()) {
						RunningServiceInfo appService = mIterator
								.next();
						int service_pidMemorySize = appService.pid;
						String pkgname = appService.service.getPackageName();
						ApplicationInfo serviceinfo = null; // 应用程序信息
						try {
							serviceinfo = pm.getApplicationInfo(pkgname, 0);
						} catch (NameNotFoundException e) {
							e.printStackTrace();
							continue;
						}
						if (pkgname != null && pkgname.length() != 0) {
							if (!pkgname.contains(":")) {
								if (!whiteList.contains(pkgname)) {
									String serviceName = "";
									try {
										serviceName = serviceinfo.loadLabel(pm)
												.toString();
									} catch (Exception e) {
									}
									if (serviceName != null
											&& serviceName.length() > 0) {
										// Skips labels that were already handled, so an app killed
										// in the process loop is not counted twice.
										if (!selected.contains(serviceName)) {
											selected.add(serviceName);

											if (isToastShow) {
												freedMemory += UserTypeHelper.getMemorySizebyPid(ApplicationEx.getInstance().getApplicationContext(), service_pidMemorySize);
												killedCount += 1;
											}
											activityManager.restartPackage(pkgname);
										}

									}
								}
							}

						}
					}

					// Set only after both loops finish, which starts the next 20 s window.
					BoostManager.lastBoostTime = System.currentTimeMillis();
					if (isToastShow) {
						// The floating path builds the same message as Autokill_tost, saves it for
						// the next unlock, and posts it at once as a SimpleValue.
						if (isFloatAutoBoost) {
							String text = "";
							if (BoostManager.killedCount != 0) {
								int freedMemory_int = 0;
								if (BoostManager.freedMemory == 0) {// 没有统计到内存大小时估算
									freedMemory_int = (1024 + new Random().nextInt(513)) * BoostManager.killedCount / 1024;
								} else {
									freedMemory_int = (int) (BoostManager.freedMemory / 1024 / 1024);
								}
								text = r.getString(R.string.widget_boost_finish_info, BoostManager.killedCount,
										freedMemory_int);
							}else {
								text = r.getString(R.string.hasbooted);
							}
							// 解锁后再显示一次提示
							pendingToast = text;
							EventBus.getDefault().post(new SimpleValue(text));
						} else if (ApplicationEx.canBoost()) {
							EventBus.getDefault().post(new KillResultEvent());
						}
					}
				}
			} else {
				// A repeat within 20 s reports only the already-boosted state and kills nothing.
				if (isToastShow) {// 20秒内重复加速
					if (isFloatAutoBoost) {
						String text = r.getString(R.string.hasbooted);
						SimpleValue startEvent = new SimpleValue(text);
						EventBus.getDefault().post(startEvent);
					} else {
						KillResultEvent killResultEvent = new KillResultEvent();
						killResultEvent.type = type;
						EventBus.getDefault().post(killResultEvent);
					}
				}
			}
		} catch (Exception e) {
		}
		}
	}

	/**
	 * The screen receiver is registered on every call, but the EventBus registration is guarded so
	 * it happens only once.
	 */
	public void Register() {
		registerScreenReceiver();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Uses the floating path with the result recorded, so the message arrives as a SimpleValue and
	 * is also kept for the next unlock.
	 */
	public void onEventAsync(BoostStartEvent event) {
		KillProcess(true, false, true, 0);
	}

	/**
	 * When boosting is not allowed, a NoBoostEvent is posted; its handler posts the
	 * already-boosted text.
	 */
	public void onEventAsync(CountHolder cc) {
		if (ApplicationEx.canBoost()) {
			handleBoostRequest(cc);
		} else {
			EventBus.getDefault().post(new NoBoostEvent());
		}
	}

	/**
	 * The count is the number of apps returned by willAutostartAppInfosOfCheck. It is 0 when the
	 * feature is unsupported, the list is null, or the lookup throws.
	 */
	public void onEventAsync(StringValue stringValue) {
		int trackCount = 0;
		LabelCount labelCount = new LabelCount();
		labelCount.label = stringValue.value;
		try {
			if (!PowerBoostActivity.isSupport()) {
				trackCount = 0;
			}else {
				List<PowerBoostActivity.AppInfo> list;
  				list = PowerBoostActivity
                          .willAutostartAppInfosOfCheck(service,0);
				trackCount = list != null?list.size():0;
			}
			labelCount.count = trackCount;
		} catch (Exception e) {
		}
		EventBus.getDefault().post(labelCount);
	}

	public void onEventMainThread(NoBoostEvent event) {
		Resources r = service.getResources();
		String text = r.getString(R.string.hasbooted);
		StringValue stringValue = new StringValue();
		stringValue.value = text;
		EventBus.getDefault().post(stringValue);
	}

	/**
	 * Builds the result message from the static counters, then posts MemoryInfo(0).
	 */
	public void onEventMainThread(KillResultEvent killResultEvent) {
		BoostManager.Autokill_tost(killResultEvent.type);
		EventBus.getDefault().post(new MemoryInfo(0));
	}

	/**
	 * Clearing the singleton makes the next getInstance build a new manager. An unregister of a
	 * receiver that is not registered throws, and that is caught here.
	 */
	public void unRegister() {
		this.instance = null;
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		try {
			service.unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
	}
}
