/*
 * Shows, in a full-screen overlay window, the intruder photos recorded since the list was last
 * shown. updateFileName renames the newest captured jpeg to add the wrong-attempt count and, when
 * LockService.hasNewImage() is true, appends its path to a '#'-separated string in a shared
 * preferences file. onStartCommand reads that string, parses each file name into date, time, app
 * and count for a SelfieListAdapter, then clears the preferences. The overlay goes away on the
 * back key, a tap on the disapper_layout view, a screen-off broadcast or a hide() intent. The
 * receivers are static, so they outlive the service instance that registered them.
 */
package com.sytenia.powerclean2020.locker.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.broadcast.HomePressedReceiverFrom;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.IntruderRecord;
import unnamed.PhotoCapture;
import unnamed.SelfieListAdapter;

public class ResentService extends Service implements View.OnClickListener, View.OnKeyListener {

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private ListView listView;
	/**
	 * Static, so registration state is shared by every instance; unregisterReceivers nulls these
	 * fields so they can be registered again later.
	 */
	private static HomePressedReceiverFrom homeReceiver = null;
	private static ScreenOffReceiver screenReceiver = null;
	private View rootView;
	public static String serviceName = "resentservice";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receivers are released before the list is cleared, so any photos not yet shown are
		// dropped when the service dies.
		unregisterReceivers(this);
		clearPreferences();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back removes the overlay and stops the service; returning true for every key code
			// consumes all key events that reach the root view.
			removeRootView();
			this.stopSelf();
			break;
		}
		return true;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Must exist before registerHomeReceiver, which registers screenReceiver without a null
		// check.
		if (screenReceiver == null) {
			screenReceiver = new ScreenOffReceiver();
		}
		try {
		// A null intent throws here; the catch below turns that into stopSelf().
		if (ResentService.ACTION_HIDE.equals(intent.getAction())){
			removeRootView();
			stopSelf();
		} else {
			ResentService.registerHomeReceiver(this);
			// initWindow must run before showResentSelfies, whose addView call uses windowManager
			// and layoutParams.
			initWindow();
			showResentSelfies();
		}
		
		} catch(Exception e){
			e.printStackTrace();
			stopSelf();
			
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void initWindow() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// Android O and later need TYPE_APPLICATION_OVERLAY for this window. FLAG_NOT_TOUCH_MODAL
		// lets touches outside the window pass through. FLAG_NOT_FOCUSABLE is left off so the
		// window can take key focus and the back key reaches onKey.
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		layoutParams.screenOrientation = getScreenOrientation();
	}

	/**
	 * Each field is nulled after unregistering, so a second call does nothing. If unregistering
	 * the screen receiver throws, the error is ignored and the field is still cleared.
	 */
	private static void unregisterReceivers(Context context) {
		if (homeReceiver != null) {
			context.unregisterReceiver(homeReceiver);
			homeReceiver = null;
		}
		if (screenReceiver != null) {
			try {
				context.unregisterReceiver(screenReceiver);
			} catch (Exception e) {
				// do nothing
			}
			screenReceiver = null;
		}
	}

	private void showResentSelfies() {
		final List<IntruderRecord> result = new ArrayList<IntruderRecord>();
		// Removing any earlier view first keeps repeated start commands from stacking overlays.
		removeRootView();
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_current_selfie, null);
		rootView.setOnKeyListener(this);
		// The view must be focusable to receive key events for onKey.
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
		windowManager.addView(rootView, layoutParams);
		try {
			final SharedPreferences preferences = getSharedPreferences("com.sytenia.powerclean2020.current.selfie.list", Context.MODE_PRIVATE);
			ResentPreferences resentPrefs = new ResentPreferences(preferences);
			// Entries are full file paths as stored by updateFileName.
			String[] list = resentPrefs.getPreferencesList();
			// An empty stored string splits into one empty entry, which is skipped.
			for (String item : list) {
				if (item.length() == 0) {
					continue;
				}
				// For example, ".../ImageCache/2014-10-22=09-05=com.xx.name=3.jpeg" yields date
				// 2014-10-22, time 9:05, the app name and count 3. "packagename" is absent when
				// the name has fewer than three '=' fields.
				HashMap<String, String> info = (HashMap<String, String>) formFilePath(this, item);
				result.add(new IntruderRecord(info.get("date"), info.get("time"), info.get("app"), item, PhotoCapture.getAppIconD(this,
						info.get("packagename")), true, info.get("wrongCount")));
			}
			// Clearing right after reading means each photo is listed once; it also resets
			// LockService's show flag.
			clearPreferences();
			listView = (ListView) rootView.findViewById(R.id.current_image_list);
			listView.setCacheColorHint(0);
			SelfieListAdapter listAdapter = new SelfieListAdapter(this, R.layout.image_list_item, result);
			listView.setAdapter(listAdapter);
			rootView.findViewById(R.id.disapper_layout).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the same preferences file again, then removes the overlay and ends
					// the service.
					SharedPreferences.Editor editor = preferences.edit();
					editor.clear();
					editor.commit();
					LockService.setShowResentSelfie(false);
					removeRootView();
					stopSelf();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public static class ResentPreferences {

		SharedPreferences preferences;

		public ResentPreferences(SharedPreferences p) {
			preferences = p;
		}

		/**
		 * With the stored value "a#b#", this returns {a, b}, because split drops trailing empty
		 * strings; a missing value returns {""}.
		 */
		public String[] getPreferencesList() {
			String list = preferences.getString("resentSelfies", "");
			return list.split("#");
		}

		public void updatePreferences(String pathname) {
			SharedPreferences.Editor spEditor = preferences.edit();
			String pref = preferences.getString("resentSelfies", "");
			// Each path is followed by '#', so the stored value always ends with the separator.
			String newpref = pref + pathname + '#';
			spEditor.putString("resentSelfies", newpref);
			spEditor.commit();
		}
	}

	/**
	 * Splits a selfie file name into its date, time, app and wrong count fields.
	 */
	public static Map<String, String> formFileName(Context context, String filePath) {
		// 2014-10-22=12-30=com.xx.name=12.jpeg
		Map<String, String> map = new HashMap<String, String>();
		// Only the extension is stripped. The fields are then taken by position, and any missing
		// field keeps the "unknown" string resource.
		filePath = filePath.replace(".jpeg", "");
		String[] temp = filePath.split("=");
		String date = context.getString(R.string.selfie_info_text_unknow);
		String time = context.getString(R.string.selfie_info_text_unknow);
		String app = context.getString(R.string.selfie_info_text_unknow);
		String wrongCount = context.getString(R.string.selfie_info_text_unknow);

		if (null != temp[0]) {
			date = temp[0];
		}
		if (1 < temp.length && null != temp[1]) {
			time = temp[1].replace("-", ":");
			// One leading zero is dropped, so "09-05" becomes "9:05".
			if (time.startsWith("0"))
				time = time.substring(1);
		}
		if (2 < temp.length && null != temp[2]) {
			map.put("packagename", temp[2]);
			// The package name is kept as the app label only when PhotoCapture.getAppName returns
			// an empty string; otherwise its result is used.
			if (!"".equals(PhotoCapture.getAppName(context, temp[2])))
				app = PhotoCapture.getAppName(context, temp[2]);
		}
		if (3 < temp.length && null != temp[3]) {
			wrongCount = temp[3];
		}

		map.put("date", date);
		map.put("time", time);
		map.put("app", app);
		map.put("wrongCount", wrongCount);
		return map;
	}

	/**
	 * Parses the file name part of a selfie path.
	 */
	public static Map<String, String> formFilePath(Context context, String filePath) {
		// lastIndexOf returns -1 when there is no '/', so the whole string is used as the file
		// name.
		String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
		return formFileName(context, filename);
	}

	/**
	 * 清除数据
	 */
	private void clearPreferences() {
		// This file name must match the one used in showResentSelfies and updateFileName.
		SharedPreferences preferences = getSharedPreferences("com.sytenia.powerclean2020.current.selfie.list", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.clear();
		editor.commit();
		LockService.setShowResentSelfie(false);
	}

	private void removeRootView() {
		try {
			// removeView throws when the view is null or not attached; swallowing that lets
			// callers invoke this any number of times.
			windowManager.removeView(rootView);
		} catch (Exception e) {
		}
	}

	static final String ACTION_HIDE = "com.mivamobi.locker.lock.resentservice.action.hide";

	/**
	 * Starting the service with ACTION_HIDE makes onStartCommand remove the overlay and stop it,
	 * even when it was not running.
	 */
	public static void hide(Context context) {
		Intent intent = new Intent(context, ResentService.class);
		intent.setAction(ACTION_HIDE);
		context.startService(intent);
	}

	public static void registerHomeReceiver(Context context) {
		// The home receiver is registered only while the field is null, but the screen receiver is
		// registered on every call.
		if (homeReceiver == null) {
			homeReceiver = new HomePressedReceiverFrom();
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.registerReceiver(homeReceiver, intentFilter);
		}
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// This relies on screenReceiver having been created by onStartCommand.
		context.registerReceiver(screenReceiver, intentFilter);
	}

	public static void updateFileName(Context context, int count) {
		String filename = PhotoCapture.returnFileName();
		String pathname = "/data/data/com.sytenia.powerclean2020/files/ImageCache/" + File.separator + filename;
		// The trailing '/' plus File.separator give "//", which is collapsed here.
		pathname = pathname.replace("//", "/");
		// A name "x.jpeg" with count 3 becomes "x=3.jpeg", the fourth field read by formFileName.
		String count_filename = pathname.replace(".jpeg", "=" + String.valueOf(count) + ".jpeg");
		File file = new File(pathname);
		if (file.exists() && file.isFile()) {
			// The path is recorded only if the file existed before the rename. The result of
			// renameTo is not checked.
			file.renameTo(new File(count_filename));
			if (LockService.hasNewImage()) {
				SharedPreferences preferences = context.getSharedPreferences("com.sytenia.powerclean2020.current.selfie.list", Context.MODE_PRIVATE);
				ResentPreferences resentPrefs = new ResentPreferences(preferences);
				resentPrefs.updatePreferences(count_filename);
			}
		}

	}

	/**
	 * An inner class, so it calls removeRootView on the instance that created it, even though it
	 * is kept in a static field.
	 */
	class ScreenOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (!intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					// Screen-off only hides the overlay; the service keeps running.
					removeRootView();
				}
			}
		}

	}

}
