package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.locker.InterstitialActivity;
import com.sytenia.powerclean2020.locker.service.LockService;
import com.sytenia.powerclean2020.service.lionmobiService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LockMonitor implements AppLockMonitor.OomListener,
		AppLockMonitor.OneSecondListener {

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Set<String> pkglist = LockPrefs
						.getLockedApps(LockMonitor.this.context);
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					if (pkglist != null && pkglist.size() > 0) {
						screenOn = true;
						AppLockMonitor.startTimer();
					}
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					if (pkglist != null && pkglist.size() > 0) {
						LockPrefs prefs = new LockPrefs(LockMonitor.this.context);
						boolean relock = prefs.getBoolean(
								R.string.pref_key_relock_after_screenoff,
								R.bool.pref_def_relock_after_screenoff);
						if (relock) {
							prefs.put(R.string.pref_key_powerclean_unlocktime,
									0l);
							prefs.putUnlockTimeJsonInfo(null);
							prefs.apply();

							LockPrefs prefs2 = new LockPrefs(
									LockMonitor.this.context);
							prefs2.putString(R.string.pref_key_lastest_package,
									null);
							prefs2.apply();
						}
						screenOn = false;
					}
					AppLockMonitor.forceStopTimer();
				}
			} catch (Exception e) {
			}
		}
	};

	private String lastCheckedApp;
	private Context context;
	private List<String> previousApps;
	private List<String> monitoredApps;
	private static LockMonitor instance = null;

	public static boolean screenOn = true;
	private int checkCount = 0;
	private int retryCount = 0;

	private LockMonitor(lionmobiService service) {
		context = service;

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenReceiver, filter);

		previousApps = new ArrayList<String>();
		monitoredApps = new ArrayList<String>();
		AppLockMonitor.setOneSecondListener(this, LockMonitor.class);
		AppLockMonitor.setLockOfOOMListener(this, LockMonitor.class);

		AppLockMonitor.startTimer();
	}

	private void checkOomApps() {
		if (!isAuthorizeDue()) {
			AppLockMonitor.stopTimer();
		} else {
			monitoredApps.clear();
			Set<String> lockedApps = getLockedApps();
			monitoredApps.addAll(lockedApps);
			Map<String, Integer> pidMap = OomScoreUtils
					.getBulkPids(monitoredApps);
			Iterator<String> iterator = pidMap.keySet().iterator();
			List<String> topApps = new ArrayList<String>();
			while (iterator.hasNext()) {
				String app = iterator.next();
				if (pidMap.containsKey(app)) {
					int oom_score = OomScoreUtils.readOOMScore(pidMap.get(app));
					if (oom_score <= 100 && oom_score > 5) {
						topApps.add(app);
					}
				}
			}

			List<String> currentApps = (List<String>) ((ArrayList<String>) topApps)
					.clone();
			// only apps that were not found by the previous check remain
			topApps.removeAll(this.previousApps);
			synchronized (previousApps) {
				previousApps = currentApps;
			}

			if (!topApps.isEmpty() && topApps.size() == 1) {
				launchAuthorizedLock(topApps.get(0));
			}
		}
	}

	private void launchAuthorizedLock(final String packageName) {
		if (isMonitored(packageName)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					launchLockScreen(packageName);
				}
			});

			SharedPreferences preferences = ApplicationEx.getInstance()
					.getGlobalSettingPreference();
			int currentTimes = preferences.getInt(
					"show_lock_authorized_frequency", 0);
			preferences
					.edit()
					.putInt("show_lock_authorized_frequency",
							++currentTimes).apply();
			preferences.edit()
					.putLong("show_lock_authorized_time",
							System.currentTimeMillis()).apply();
		}
	}

	private boolean isAuthorizeDue() {
		SharedPreferences preferences = ApplicationEx.getInstance()
				.getGlobalSettingPreference();
		int currentTimes = preferences.getInt(
				"show_lock_authorized_frequency", 0);
		long lastTime = preferences.getLong(
				"show_lock_authorized_time", 0);
		boolean bs = (currentTimes < 3)
				&& System.currentTimeMillis() - lastTime > 24 * 60 * 60 * 1000;
		return bs;
	}

	private boolean isMonitored(String pkg) {
		return monitoredApps.contains(pkg);
	}

	private Set<String> getLockedApps() {
		SharedPreferences prefs = LockPrefs.appsPrefs(context);
		Set<String> pkglist = prefs.getAll().keySet();
		if (pkglist == null)
			pkglist = new HashSet<String>();

		return pkglist;
	}

	private void launchLockScreen(String pname) {
		Intent i = LockService.getLockIntent(context, pname);
		i.setAction(LockService.ACTION_SHOW_LOCK);
		i.putExtra(LockService.EXTRA_PACKAGE_NAME, pname);
		context.startService(i);
	}

	public static LockMonitor initInstance(lionmobiService service) {
		if (instance != null) {
			return instance;
		} else {
			instance = new LockMonitor(service);
			return instance;
		}
	}

	@Override
	public void checkAppLockOfOMM() {
		checkOomApps();
	}

	@Override
	public void checkAppLockOfOneSecond(String topPackage) {
		if (topPackage != null) {
			LockPrefs prefs = new LockPrefs(context);
			String lastestPackage = prefs
					.getString(R.string.pref_key_lastest_package);

			try {
				if (ApplicationEx.getInstance()
						.getInterstitialAd_applock() != null
						&& lastestPackage != null
						&& !topPackage.equals(lastestPackage)) {
					Intent intent = new Intent(this.context,
							InterstitialActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(intent);
				}
			} catch (Exception exception) {

			}

			if (topPackage.equals(this.context.getPackageName())) {
				LockService.hide(this.context);
			} else {
				Set<String> pkglist = getLockedApps();
				if (pkglist.size() <= 0) {
					LockService.hide(this.context);
				} else if (pkglist.contains(topPackage)) {
					if (lastestPackage == null) {
						launchLockScreen(topPackage);
					} else if (this.lastCheckedApp != null
							&& this.lastCheckedApp.equals(topPackage)) {
						// same app as in the previous check: nothing to do
					} else {
						if (topPackage.equals(lastestPackage)) {
							LockService.hide(this.context);
						}
						boolean hasDefaultDelayLockTimer = prefs
								.getDefaultDelayLockStatus();

						if (!hasDefaultDelayLockTimer) {
							launchLockScreen(topPackage);
						} else {
							String packageTime = prefs
									.getUnlockTimeJsonInfo();
							if (packageTime != null
									&& !packageTime.equals("")) {
								long nowTime;
								long openTime;
								try {
									JSONObject jsonObject = new JSONObject(
											packageTime);
									openTime = (Long) jsonObject
											.get(topPackage);
									nowTime = System.currentTimeMillis();
									// no lock if the app was unlocked within the last three minutes
									if (nowTime - openTime <= 1000 * 60 * 3) {
										LockService.hide(this.context);
									} else {
										launchLockScreen(topPackage);
									}
								} catch (Exception ex) {
									launchLockScreen(topPackage);
								}
							} else {
								launchLockScreen(topPackage);
							}
						}
					}
				} else {
					LockService.hide(this.context);
				}
			}

			this.lastCheckedApp = topPackage;
		}
	}

	public void unregister() {
		instance = null;
		try {
			context.unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
	}
}
