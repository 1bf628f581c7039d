/*
 * Polls the foreground app once a second on a background timer and passes its package name to
 * registered lock listeners. startTimer creates the timer only while LockMonitor.screenOn is true
 * and no timer exists. Each tick finds the top package, calls the one-second listeners, then lets
 * dispatchLockCheck run the every-other-tick listeners or the OOM fallback. Listeners sit in
 * static maps keyed by Class. stopTimer and forceStopTimer end polling, and the timer thread
 * itself calls forceStopTimer when usage stats permission is missing and
 * OomScoreUtils.isMayUseOOMScore returns false.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.sytenia.powerclean2020.ApplicationEx;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class AppLockMonitor {

	/**
	 * timer and timerTask are set and cleared together, so the pair being non-null is what marks
	 * polling as running.
	 */
	private static Timer timer;
	private static TimerTask timerTask;
	/**
	 * Keyed by Class, so registering a second listener for the same class replaces the first; the
	 * concurrent map lets registration happen while the timer thread iterates.
	 */
	private static Map<Class, OneSecondListener> oneSecondListeners = new ConcurrentHashMap<Class, AppLockMonitor.OneSecondListener>();
	private static Map<Class, TwoSecondsListener> twoSecondsListeners = new HashMap<Class, AppLockMonitor.TwoSecondsListener>();
	private static Map<Class, OomListener> oomListeners = new ConcurrentHashMap<Class, AppLockMonitor.OomListener>();
	private static int tickCount = 0;

	/**
	 * With no locked apps the timer always stops; with exactly one, it stops only if that entry is
	 * "applock_open"; with two or more it keeps running.
	 */
	public static synchronized void stopTimer() {
		Set<String> lockedPkgs = LockPrefs.getLockedApps(ApplicationEx.getInstance());
		boolean isAppLock = false;
		switch (lockedPkgs.size()) {

			case 0:
				isAppLock = true;
				// falls through: nothing locked, stop the timer

			case 1:
				if (isAppLock) {
					forceStopTimer();
				} else {
					if ((lockedPkgs.contains("applock_open"))) {
						forceStopTimer();
					}
				}
				break;
			case 2:
			default:

				break;
		}
	}

	public static synchronized void startTimer() {

		if (!LockMonitor.screenOn) {
			return;
		}

		if (timer == null && timerTask == null) {

			timer = new Timer();
			timerTask = new TimerTask() {

				@Override
				public void run() {
					String top = getForegroundPackage();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (AppLockUtils.isUsageStatsPermissionGranted(ApplicationEx.getInstance())) {
							if (oneSecondListeners.size() > 0) {
								for (Map.Entry<Class, OneSecondListener> entry : oneSecondListeners
										.entrySet()) {
									entry.getValue().checkAppLockOfOneSecond(top);
								}
							}
						}
					} else {
						if (oneSecondListeners.size() > 0) {
							for (Map.Entry<Class, OneSecondListener> entry : oneSecondListeners
									.entrySet()) {
								entry.getValue().checkAppLockOfOneSecond(top);
							}
						}
					}

					dispatchLockCheck(top);
				}
			};
			// First run is immediate, then every 1000 ms on the Timer's own thread, so all
			// listener callbacks run off the main thread.
			timer.schedule(timerTask, 0, 1000);
		}

	}

	public static synchronized void forceStopTimer() {
		if (timer == null || timerTask == null) {
			return;
		}
		timerTask.cancel();
		timer.cancel();
		timer = null;
		timerTask = null;
	}

	public static void setOneSecondListener(OneSecondListener oneSecondListener, Class clazz) {
		oneSecondListeners.put(clazz, oneSecondListener);
	}

	public static void setLockOfOOMListener(OomListener oomListener, Class clazz) {
		oomListeners.put(clazz, oomListener);
	}

	private static void dispatchLockCheck(String pkg) {
		tickCount++;

		// Only even ticks dispatch, giving a two-second cadence for these listeners.
		if (tickCount % 2 == 0) {
			// if Android 5.0+, ensure we have usage stats then use that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (!AppLockUtils.isUsageStatsPermissionGranted(ApplicationEx.getInstance())) {
					// use OOM check instead, if possible
					if (OomScoreUtils.isMayUseOOMScore()) {
						if (oomListeners.size() > 0) {
							for (Map.Entry<Class, OomListener> entry : oomListeners.entrySet()) {
								entry.getValue().checkAppLockOfOMM();
							}
						}
					} else {
						// Called from inside the running task; this works because forceStopTimer
						// synchronizes on the same class monitor and Timer allows cancel from its
						// own task.
						forceStopTimer();
					}
				} else {
					if (twoSecondsListeners.size() > 0) {
						for (Map.Entry<Class, TwoSecondsListener> entry : twoSecondsListeners
								.entrySet()) {
							entry.getValue().checkAppLockOfTOWSeconds(pkg);
						}
					}
				}
			} else {
				if (twoSecondsListeners.size() > 0) {
					for (Map.Entry<Class, TwoSecondsListener> entry : twoSecondsListeners
							.entrySet()) {
						entry.getValue().checkAppLockOfTOWSeconds(pkg);
					}
				}
			}


		}
		// Resetting to 2 keeps the parity: tick 100 dispatches, the counter becomes 2, and the
		// next tick is 3 (odd), so the counter never grows without bound.
		if (tickCount >= 100) {
			tickCount = 2;
		}
	}

	/**
	 * Returns null when ActivityManager is missing or any lookup throws, so callers must accept a
	 * null package.
	 */
	private static String getForegroundPackage() {

		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				ActivityManager am = (ActivityManager) ApplicationEx.getInstance()
						.getSystemService(Context.ACTIVITY_SERVICE);
				if (am != null) {
					String top = am.getRunningTasks(1).get(0).topActivity.getPackageName();
					return top;
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					String top = getForegroundPackageFromUsageStats();
					return top;
				} catch (Exception ex) {}
			}
		} catch (Exception ex) {}
		return null;

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String getForegroundPackageFromUsageStats() {
		// The literal "null" string, not null, is returned when stats exist but no entry matches
		// or reflection fails.
		String topPackage = "null";
		UsageStatsManager usageStatsManager = (UsageStatsManager) ApplicationEx.getInstance()
				.getSystemService(Context.USAGE_STATS_SERVICE);
		long time = System.currentTimeMillis();
		List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(
				UsageStatsManager.INTERVAL_BEST, time - 1000 * 200, time);
		if (queryUsageStats != null) {
			SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();

			for (UsageStats usageStats : queryUsageStats) {
				// Keyed by last-used time, so two packages with the same timestamp keep only the
				// later one put.
				mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
			}
			if (mySortedMap.isEmpty()) {
				return null;
			}
			List sortedLong = Arrays.asList(mySortedMap.keySet().toArray());
			try {
				// Walks from the newest timestamp to the oldest and returns the first package
				// whose mLastEvent field equals 1.
				for (int i = sortedLong.size() - 1; i >= 0; i--) {
					UsageStats usageStats = mySortedMap.get(sortedLong.get(i));
					Field fi = usageStats.getClass().getDeclaredField("mLastEvent");
					Object obj = fi.get(usageStats);
					int l = ((Integer) obj).intValue();
					if (1 == l) {
						topPackage = usageStats.getPackageName();
						return topPackage;
					}

				}
			} catch (Exception ex) {}

		}

		return topPackage;

	}

	public interface OneSecondListener {
		void checkAppLockOfOneSecond(String topPkg);
	}

	public interface TwoSecondsListener {
		void checkAppLockOfTOWSeconds(String topPkg);
	}

	public interface OomListener {
		void checkAppLockOfOMM();
	}
}
