/*
 * Shows the battery level and up to three non-system running apps that use the most memory. A
 * receiver registered in onCreate updates the level text, the progress bar and an extend-time
 * figure of 20% of the level. After binding views, onCreate starts a worker thread that runs
 * loadTopProcesses, builds a BatteryAppAdapter and sends message 1. The main-thread handler then
 * attaches the adapter, shows the count of all collected apps and reveals the result layouts. The
 * solution layout and the save button both call StorageInfo.onPowerBattery with "battery_lp", and
 * onResume logs a Flurry event named after the activity.
 */
package com.sytenia.powerclean2020.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.BatteryChargeProgressBar;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.BatteryAppAdapter;
import unnamed.FlurryEventLogger;
import unnamed.SizedEntry;
import unnamed.StorageInfo;

public class BatteryLPPageActivity extends BaseActivity {

	private ListView listView;
	private BatteryChargeProgressBar batteryProgress;
	private ProgressBar loadingBar;
	private TextView extendTimeText;
	private TextView countText;
	private TextView currentBatteryText;
	private List<SizedEntry> topProcesses, runningProcesses;
	private View titleShadow,solutionLayout;
	private SizedEntry systemProcess;
	private View batteryLayout, listLayout,actionTitle;
	private BatteryAppAdapter adapter;
	private int batteryLevel = 0;
	private ButtonFillet saveButton;
	private ApplicationEx app;
	private Handler handler;
	private View rootView;
	private StorageInfo powerHelper;

	/**
	 * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once.
	 */
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int tmp = 0;
				tmp = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				// Example: level 180 on scale 200 gives 90.
				int asLevel = current * 100 / tmp;
				batteryLevel = asLevel;
				currentBatteryText.setText(String.valueOf(asLevel));
				batteryProgress.setProgress(asLevel);
				
				// Level 45 gives 9; levels 0 to 9 give 0 or 1 and are raised to 1, so the figure
				// is never below 1%.
				int extendValue = (int) (asLevel * 0.2);
				if (extendValue <= 1) {
					extendValue = 1;
				}
				extendTimeText.setText(Html.fromHtml(getString(R.string.extend_use_time, String.valueOf(extendValue) + "%")));
			}
		}
	};

	/**
	 * 初始化model中使用的信息
	 */
	private void loadTopProcesses() {
		app = (ApplicationEx) getApplication();
		loadRunningProcesses();
		topProcesses = getTopProcesses();
		// getTopProcesses returns an empty list when fewer than three apps were collected; the
		// first system process seen, if any, is then shown alone.
		if (topProcesses.size() == 0) {
			if (systemProcess != null)
				topProcesses.add(systemProcess);
		}
	}

	/**
	 * Gathers apps from two sources, running processes and running services, skipping system and
	 * publisher packages. packageList keeps a service from being added when its package already
	 * appeared. Each process name is looked up as a package name; names that are not packages,
	 * such as "pkg:remote", throw and are skipped by the catch.
	 */
	private List<SizedEntry> loadRunningProcesses() {
		runningProcesses = new ArrayList<SizedEntry>();
		List<String> packageList = new ArrayList();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
			PackageManager pManager = getPackageManager();
			packageList = new ArrayList();
			if (procList != null) {
				for (int i = 0; i < procList.size(); i++) {
					try {
						SizedEntry entry = new SizedEntry();
						int pid = procList.get(i).pid;
						long number = StorageInfo.getMemorySizebyPid(this, pid);
						String processName = procList.get(i).processName;
						PackageInfo pi = pManager.getPackageInfo(processName, PackageManager.GET_SIGNATURES);
						if (StorageInfo.isThisASystemPackage(pManager, pi)) {
							// Only the first system process found is kept, as the fallback for
							// loadTopProcesses.
							if (systemProcess == null) {
								systemProcess = new SizedEntry();
								systemProcess.size = StorageInfo.getMemorySizebyPid(this, pid);
								systemProcess.name = procList.get(i).processName;
							}
						} else if (!ApplicationEx.publisherPackageNames.contains(processName)) {
							entry.name = processName;
							entry.size = number;
							runningProcesses.add(entry);
							packageList.add(processName);
						}
					} catch (Exception e) {
					}
				}
			}
			// Integer.MAX_VALUE asks for every running service.
			List<RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
			if (null != runningServices) {
				for (RunningServiceInfo runningService : runningServices) {
					SizedEntry entry = new SizedEntry();
					int pid = runningService.pid;
					String service = runningService.service.getPackageName();
					PackageInfo packageInfo;
					try {
						packageInfo = pManager.getPackageInfo(service, PackageManager.GET_SIGNATURES);
						if (StorageInfo.isThisASystemPackage(pManager, packageInfo)) {
							continue;
						} else {
							if (ApplicationEx.publisherPackageNames.contains(service)) {
								continue;
							} else {
								if (!packageList.contains(service)) {
									// Throws for packages that are not installed, which skips them
									pManager.getApplicationInfo(service, 0);
									entry.name = service;
									entry.size = StorageInfo.getMemorySizebyPid(this, pid);
									packageList.add(service);
									runningProcesses.add(entry);
								}
							}
						}
					} catch (final Exception e1) {
						// Catch any unexpected exceptions.
					}
				}
			}
		}
		return runningProcesses;
	}

	private List<SizedEntry> getTopProcesses() {
		List<SizedEntry> topProcesses = new ArrayList<SizedEntry>();
		SizedEntry entry = new SizedEntry();
		if (runningProcesses != null && runningProcesses.size() > 2) {
			try {
				// Orders null entries last, then zero-size entries, then everything else by size
				// descending; sizes 30, 0, 50 sort to 50, 30, 0.
				Collections.sort(runningProcesses, new Comparator<SizedEntry>() {
					@Override
					public int compare(SizedEntry lhs, SizedEntry rhs) {
						if (lhs == null || rhs == null) {
							return lhs == rhs ? 0 : (lhs == null ? 1 : -1);
						}
						if (lhs.size == 0 || rhs.size == 0) {
							return (lhs.size == 0) == (rhs.size == 0) ? 0 : (lhs.size == 0 ? 1 : -1);
						}
						return lhs.size > rhs.size ? -1 : (lhs.size < rhs.size ? 1 : 0);
					}
				});
				for (int i = 0; i < runningProcesses.size(); i++) {
					// Stops at index 3, so at most the three largest (indexes 0 to 2) are kept.
					if (i != 3) {
						entry = runningProcesses.get(i);
						topProcesses.add(entry);
					} else {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return topProcesses;
	}

	private void logActivityEvent() {
		try {
			PackageManager pManager = getPackageManager();
			ActivityInfo activityInfo = pManager.getActivityInfo(getComponentName(), 0);
			String activityLabel = activityInfo.loadLabel(pManager).toString();
			String resources = getResources().getString(R.string.app_name);
			// Uses the activity label unless it is empty or equals the app name; otherwise the
			// simple class name, so "a.b.BatteryLPPageActivity" becomes "BatteryLPPageActivity".
			if (activityLabel != null && !"".equals(activityLabel) && !resources.equals(activityLabel)) {
				FlurryEventLogger.logEvent(activityLabel);
			} else {
				String className = activityInfo.name;
				int lastIndex = className.lastIndexOf(".");
				String subClassName = className.substring(lastIndex + 1);
				FlurryEventLogger.logEvent(subClassName);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_lp);

		IntentFilter batteryIntentFilter = new IntentFilter();
		batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, batteryIntentFilter);
		powerHelper = new StorageInfo(BatteryLPPageActivity.this);
		rootView = findViewById(R.id.root);
		listView = (ListView) findViewById(R.id.activity_battery_lp_list);
		batteryProgress = (BatteryChargeProgressBar) findViewById(R.id.lp_battery_progress_activity_charge);
		titleShadow = findViewById(R.id.title_shadow);
		batteryProgress.setBatteryColor(Color.rgb(135, 200, 55));

		extendTimeText = (TextView) findViewById(R.id.lp_battery_extend);
		currentBatteryText = (TextView) findViewById(R.id.text_current_lp_battery);

		loadingBar = (ProgressBar) findViewById(R.id.bar);
		batteryLayout = findViewById(R.id.lin_lp_battery);
		listLayout = findViewById(R.id.list_layout_lp_battery);
		solutionLayout =  findViewById(R.id.lp_battery_solution_layout);
		solutionLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(powerHelper!=null)
				powerHelper.onPowerBattery("battery_lp");
					
			}
		});
		saveButton = (ButtonFillet) findViewById(R.id.lp_battery_save_btn);
		// The button text depends on whether that package is installed.
		saveButton.setText(StorageInfo.isAppInstalled(this.getApplicationContext(), "com.lionmobi.battery") ? getResources().getString(R.string.use)
				: getResources().getString(R.string.download));

		saveButton.setClickable(true);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(powerHelper!=null)
				powerHelper.onPowerBattery("battery_lp");
					
			}
		});
		countText = (TextView) findViewById(R.id.lp_battery_count_text);

		actionTitle = findViewById(R.id.lp_battery_action_title);
		actionTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.imgReturn)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The list is a view, so its adapter is set here on the main thread.
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// The count is the size of every collected app, not only the up to three
					// shown.
					countText.setText(String.format(getResources().getString(R.string.apps_draining_battery_des), String
							.valueOf(runningProcesses.size())));

					loadingBar.setVisibility(View.GONE);


					//  showing result
					listLayout.setVisibility(View.VISIBLE);
					batteryLayout.setVisibility(View.VISIBLE);
					solutionLayout.setVisibility(View.VISIBLE);

					saveButton.setVisibility(View.VISIBLE);
					titleShadow.setVisibility(View.VISIBLE);
					rootView.setBackgroundColor(getResources().getColor(R.color.divide_model_color));
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Process and memory queries run on this worker thread; topProcesses and adapter are
		// written here and read by the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				loadTopProcesses();
				adapter = new BatteryAppAdapter(BatteryLPPageActivity.this, topProcesses);
				// Sent only after the adapter is assigned, so the handler sees it set.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (batteryReceiver != null) {
			// The activity's registerReceiver delegates to the base context, so unregistering
			// there matches the registration made in onCreate.
			getBaseContext().unregisterReceiver(this.batteryReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		logActivityEvent();
	}
}
