/*
 * Keeps the state of a top warning popup in the global setting preferences and turns a tap on the
 * popup into navigation. Every write uses commit, which saves synchronously. clickMsgAction posts
 * a WarningClickEvent and reads "warning_msg_type". It then builds either a plain intent or a
 * SmartLockCleanResultActivity intent, whose launch handling differs when the caller is on the
 * lock screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.activity.ApkManagerActivity;
import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;
import com.sytenia.powerclean2020.activity.SmartLockCleanResultActivity;

import de.greenrobot.event.EventBus;

public class WarningMsgHelper {

	/**
	 * 设置当前Top弹窗状态为true
	 */
	public static void showWarningMsgCommit() {
		ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("show_warning_msg", true).commit();
	}

	/**
	 * 设置当前Top弹窗的状态为false
	 */
	public static void cancelWarningMsgCommit() {
		ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("show_warning_msg", false).commit();
	}
	
	/**
	 * 设置弹窗类型及对应的弹窗信息到Sp里面进行保存
	 */
	public static void setNotificationInfo(int type, String value) {
		SharedPreferences.Editor edit = ApplicationEx.getInstance().getGlobalSettingPreference().edit();
		edit.putInt("warning_msg_type", type);
		edit.putString("warning_msg_value", value);
		edit.commit();
	}
	
	/**
	 * 保存弹窗类型、弹窗信息、应用名及包名
	 */
	public static void setNotificationInfo(int type, String value, String appname, String pkg) {
		SharedPreferences.Editor edit = ApplicationEx.getInstance().getGlobalSettingPreference().edit();
		edit.putInt("warning_msg_type", type);
		edit.putString("warning_msg_value", value);
		edit.putString("warning_msg_appname", appname);
		edit.putString("warning_msg_pkg", pkg);
		edit.commit();
	}
	
	/**
	 * 查看当前Top弹窗是否展示
	 */
	public static boolean isShowWaringMsg() {
		SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
		return sp.getBoolean("show_warning_msg", false);
	}
	
	/**
	 * Records when the popup was shown, as epoch milliseconds.
	 */
	public static void showWarningMsgTime(){
		ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("show_warning_msg_time", System.currentTimeMillis()).commit();
	}
	
	/**
	 * top弹窗点击跳转事件
	 */
	public static void clickMsgAction(Activity activity, boolean isLock) {
		SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
		// Posted before the type is read, so it fires even for a type that starts nothing.
		EventBus.getDefault().post(new WarningClickEvent());
		
		Intent intent = null;
		Intent lockIntent = null;
		// With no stored type, the default -1, like any unlisted type, matches no case and both
		// intents stay null.
		int type = sp.getInt("warning_msg_type", -1);
		switch (type) {
		case 1:
			// On the lock screen the result activity gets NEW_TASK and CLEAR_TOP. The flags are
			// distinct bits, so adding them equals OR-ing them.
			if (isLock) {
				lockIntent = new Intent(activity, SmartLockCleanResultActivity.class);
				lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
				lockIntent.putExtra("result_mode", 90);
			} else {
				lockIntent = new Intent(activity, SmartLockCleanResultActivity.class);
				lockIntent.putExtra("result_mode", 90);
			}
			break;
		case 2:
		case 5:
			// Prefers the CPU reading. A value of 0 or below falls back to the battery reading and
			// sets click to 2.
			int temperature = ApplicationEx.cpuTemperature;
			int click = 1;
			if (temperature <= 0){
				temperature = ApplicationEx.batteryTemperature;
				click = 2;
			}
			
			if (isLock) {
				lockIntent = new Intent(activity, SmartLockCleanResultActivity.class);
				lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
				lockIntent.putExtra("result_mode", 91);
			} else {
				lockIntent = new Intent(activity, SmartLockCleanResultActivity.class);
				lockIntent.putExtra("result_mode", 91);
			}
			
			// The threshold is stored as a string under "temp_value"; from is 1 at or above it and
			// 2 below. With CPU 0, battery 45 and threshold 42, the result is click 2 and from 1.
			if (temperature >= Integer.valueOf(ApplicationEx.getInstance().getGlobalSettingPreference().getString("temp_value", ApplicationEx.defaultTemperatureThreshold+""))) {
				lockIntent.putExtra("from", 1);
				lockIntent.putExtra("click", click);
			} else {
				lockIntent.putExtra("from", 2);
				lockIntent.putExtra("click", click);
			}
			break;
		case 3:
			intent = new Intent(activity, ApkManagerActivity.class);
			intent.putExtra("notification2activity", 1);
			intent.putExtra("fromWarning", 1);
			break;
		// Types 4 and 6 open the junk cleaner in the same way.
		case 4:
			intent = new Intent(activity, JunkClearActivity.class);
			intent.putExtra("fromWarning", 1);
			break;
		case 6:
			intent = new Intent(activity, JunkClearActivity.class);
			intent.putExtra("fromWarning", 1);
			break;
		case 7:
			// On API 16+, type 7 passes the stored package to the power-boost screen. Older
			// versions fall back to result mode 90, as type 1 does.
			String pkg_name = sp.getString("warning_msg_pkg", "");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				intent = PowerBoostActivity.createStartIntent(activity, false, true, pkg_name);
				intent.putExtra("fromToolBar", 1);
				intent.putExtra("fromWarning", 1);
			} else {
				if (isLock) {
					lockIntent = new Intent(activity, SmartLockCleanResultActivity.class);
					lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
					lockIntent.putExtra("result_mode", 90);
				} else {
					lockIntent = new Intent(activity, SmartLockCleanResultActivity.class);
					lockIntent.putExtra("result_mode", 90);
				}
			}
			break;
		// Type 18 sets fromWarning to 2 rather than 1.
		case 18:
			intent = new Intent(activity, PowerBoostActivity.class);
			intent.putExtra("fromWarning", 2);
			break;
		}
		
		// A plain intent always starts the target and finishes the calling activity. On the lock
		// screen, a result intent first resets the last-unlock time to 0, adds needKey, starts,
		// then finishes the caller. Off the lock screen it starts without finishing.
		if (intent != null) {
			activity.startActivity(intent);
			activity.finish();
		} else if (lockIntent != null) {
			if (isLock) {
				ApplicationEx.getInstance().updateLastUnlockTime(0);
				lockIntent.putExtra("needKey", true);
				activity.startActivity(lockIntent);
				activity.finish();
			} else {
				activity.startActivity(lockIntent);
			}
		}
	}
}
