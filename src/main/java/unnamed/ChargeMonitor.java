/*
 * Watches battery broadcasts to follow when charging starts and stops. It saves each charge
 * session's figures to the monitor preferences, may open a charging screen when power is
 * connected, and may start the charge monitor after unplugging. Two preference keys,
 * lastChargeStatus and last_charge_of_monitor, hold the plug state across restarts and mark the
 * start of a new session. In-memory flags track the one-time steps within a session: the
 * full-charge timing, the full-charge sound, and the end-of-charge handling. Each broadcast
 * collects its monitor writes in one editor that is applied at the end. The single receiver is
 * registered in the private constructor, which runs through initInstance.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.service.lionmobiService;

import java.util.List;

/**
 * 充电总控制
 * 
 */
@SuppressLint("NewApi")
public class ChargeMonitor {
	private static ChargeMonitor instance = null;
	private lionmobiService service;
	private ChargeMonitorManager monitorManager;
	private List<String> homePackages = null;
	private boolean charging = false;
	/**
	 * Copy of the global preference: 1 after a plugged broadcast and 0 after an unplugged one. A
	 * change from 0 to plugged opens the charging screen.
	 */
	private int lastChargeStatus = 0;
	/**
	 * True means the next plugged broadcast starts a new session.
	 */
	private boolean lastChargeOfMonitor = true;
	private boolean awaitingFull = false; // true => waiting for full-charge capture
	private boolean endChargePending = false; // true => end-of-charge not yet processed
	private boolean fullSoundPending = false; // true => charge-full sound not yet played
	/**
	 * A broadcast that arrives while another is being handled is dropped. The flag is cleared
	 * after the catch, so an exception does not leave it stuck.
	 */
	private boolean inReceiver = false;
	private final BroadcastReceiver chargeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)&&!inReceiver) {
				inReceiver = true;
				try {
					ApplicationEx ctx = (ApplicationEx) service.getApplication();
					SharedPreferences setting = ctx.getMonitorPreference();
					SharedPreferences.Editor editor = setting.edit();
					int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
					if (temperature > 0) {
						while (temperature > 100)
							temperature /= 10;
					}
						
					lastChargeStatus = ctx.getGlobalSettingPreference().getInt("lastChargeStatus", 0);
					//变化之前的充电状态
					lastChargeOfMonitor = ctx.getMonitorPreference().getBoolean("last_charge_of_monitor", true);
					// A missing extra (-1) or 0 falls to default and counts as unplugged.
					switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
					case BatteryManager.BATTERY_PLUGGED_AC:  //当前正在处于充电状态
					case BatteryManager.BATTERY_PLUGGED_USB://充电模式是USB
					case BatteryManager.BATTERY_PLUGGED_WIRELESS://充电模式是无线充电
						charging = true;
						int maximumBattery = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
						// Level as a percent of scale, e.g. 45 of 50 gives 90. A scale of 0
						// throws, and the catch then skips the whole broadcast.
						int battery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100) * 100 / maximumBattery;
						boolean isOpenChargeMonitor = ctx.getGlobalSettingPreference().getBoolean("open_charge_monitor", false);
						int frequency = ctx.getMonitorPreference().getInt("show_charge_monitor_frequency_a", 0);
						// Session figures are recorded only while the monitor is on or has been
						// shown fewer than 2 times.
						if (isOpenChargeMonitor || frequency < 2) {
							if(!(battery==100&&battery==ctx.getMonitorPreference().getInt("battery_change_size", 0))){//充满时的电量与上次充满时的电量不是同一个
								// save the current battery level
								editor.putInt("battery_change_size", battery);
							}
							
						}
						// Runs once per session: the first plugged broadcast after an unplug arms
						// the one-time flags and saves the starting figures.
						if (lastChargeOfMonitor) {
							if (isOpenChargeMonitor || frequency < 2) {
								awaitingFull = true;
								fullSoundPending = true;
								endChargePending = true;
								recordChargeStart(editor, battery);
							}
							editor.putBoolean("last_charge_of_monitor", false);
						}
						// Runs only on the first plugged broadcast after an unplugged one.
						if(lastChargeStatus==0){
							if (DisplayUtils.isPBRunning(service)&&service.screenBoostActive) {
								service.sendBroadcast(new Intent("com.sytenia.powerclean2020.ACTION_SCREEN_BOOST"));
							} else {
								boolean flag = true;
								// If the user has stored boost_charging, that setting decides;
								// otherwise the device's quick-charge support decides.
								if (ctx.getGlobalSettingPreference().contains("boost_charging")) {
									flag = BatteryHelper.getSmartLockStatusValue();
								}else {
									flag = AppInfoUtil.isSupportQuickCharge();
								}
	                        	homePackages = BatteryHelper.getHomes(context);
	                            // Passes when the smart-lock desktop option is off, a home
	                            // launcher is in front, or the screen is on while charging.
	                            boolean homeStatus = !ServerConfig.getInstance()
	                                    .launchSmartLockDesktop.get() ||
	                                    BatteryHelper.isHome(context, homePackages) ||
	                                    service.isScreenOnCharging();
	                        	if (!ChargeScreenManager.isCallActive && !ChargeScreenManager.isCalling(context)&&homeStatus && service.isCoverOpen() && flag){			                        	
	                                try {
	                                    // After 1500 ms, the reason is worked out again: 1 if a
	                                    // home launcher is in front at that moment, 4 if not.
	                                    Handler handler = new Handler();
	                                    handler.postDelayed(new Runnable() {
	                                        @Override
										public void run() {
	                                            Intent mIntent = new Intent();
	                                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	                                                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
	                                                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

	                                            int chargereason = 1;
	                                            if (BatteryHelper.isHome(context, homePackages)) {
	                                                chargereason = 1;
	                                                mIntent.putExtra("chargereason",chargereason);
	                                            } else {
	                                                chargereason = 4;
	                                                mIntent.putExtra("chargereason",chargereason);
	                                            }

	                                            // The floating view is shown only if it is supported
	                                            // and not already showing; otherwise the
	                                            // quick-charge activity is started.
	                                            if (ChargeScreenManager.isShowFloatSL()) {
	                                            	if (!ChargingPageController.screenShowing) {
														ChargingPageController.getInstance(ApplicationEx.getInstance().getApplicationContext()).displayView(chargereason);
													}
												}else {
													context.startActivity(ChargeScreenManager.getQuickChargActivityIntent(context, mIntent));
												}
	                                        }
	                                    }, 1500);
	                                } catch (Exception e) {
	                                    e.printStackTrace();
	                                }
	                            }							
							}
						}
						// Committed at once, so the next broadcast reads 1 and does not open the
						// screen again.
						ctx.getGlobalSettingPreference().edit().putInt("lastChargeStatus", 1).commit();
						if (battery == 100) {
							// The first full reading finds charge_full_time at 0, adds nothing and
							// stores the current time. If the level then drops below 100, the next
							// full reading adds the time since that mark. For example, a mark
							// 60000 ms back adds 60000 to exceed_full_time.
							if (awaitingFull) {
								if (isOpenChargeMonitor || frequency < 2) {
									long chargeFullTime = ctx.getMonitorPreference().getLong("charge_full_time", System.currentTimeMillis());
									long exceedFullTime =0;
									if (chargeFullTime!=0) {
										exceedFullTime = System.currentTimeMillis() - chargeFullTime;
									}
									exceedFullTime+=ctx.getMonitorPreference().getLong("exceed_full_time",0);
									editor.putLong("exceed_full_time",exceedFullTime);
									editor.putLong("charge_full_time", System.currentTimeMillis());
								}
								awaitingFull = false;
							}
							// 充满提示音
							if (fullSoundPending) {
								// Retried on every full broadcast until playing the sound
								// succeeds.
								boolean flag = monitorManager.playChargeOfFullSound(context);
								if (flag) {
									fullSoundPending = false;
								}
							}
						}else {
							awaitingFull = true;
						}
						break;
					default:
						// Unplugging closes the charging screen and leaves the keyguard as it is.
						if (charging) {
							service.sendBroadcast(new Intent(ChargingPageController.ACTION_FINISH_QUICK_CHARGING_NOT_UNLOCK));
						}
						charging = false;
						ctx.getGlobalSettingPreference().edit().putInt("lastChargeStatus", 0).commit();
						editor.putBoolean("last_charge_of_monitor", true);//充电结束后下次进去是新的充电开始了，这边也需要加
						// Runs once per session, and only if the session was armed when charging
						// started.
						if (endChargePending) {//充电结束，只执行一次
							endChargePending = false;
							int maximumBattery1 = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
							int battery1 = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100) * 100 / maximumBattery1;
							editor.putLong("end_charge_time", System.currentTimeMillis());
							editor.putInt("end_battery_size", battery1);
							
							if (BatteryHelper.isHome(context, homePackages)) {//只有真正回到桌面时才执行
								if (monitorManager.isShowChargeMonitor()) {
									if (monitorManager.isOpenChargeMonitor()) {
										monitorManager.startChargeMonitor(context);
									}else {
										monitorManager.isShowChargeMonitorOfAuthorization(context);
									}
								}
							} else if (ChargeScreenManager.initInstance(service).isScreenLocked()) {
								editor.putBoolean("before_charge_battery", true);
							}
							
						}
						break;
					}
					// The monitor writes are applied asynchronously, while the global plug state
					// above is committed at once.
					editor.apply();
				} catch (Exception e) {
				}
				inReceiver = false;
			}
			
		}
	};

	/**
	 * Setting charge_full_time to 0 makes the session's first full reading add no time past full.
	 */
	private void recordChargeStart(SharedPreferences.Editor editor, int battery) {
		// save the charge's starting battery level
		editor.putInt("battery_change_size", battery);
		// save the charge's starting timestamp
		editor.putLong("start_charge_time", System.currentTimeMillis());
		// save the charge's starting battery level
		editor.putInt("start_battery_size", battery);
		editor.putBoolean("before_charge_battery", false);
		// reset exceed-full-time state
		editor.putLong("exceed_full_time", 0);
		editor.putLong("charge_full_time", 0);
	}
	
	/**
	 * Registering for ACTION_BATTERY_CHANGED, a sticky broadcast, delivers the current battery
	 * state right away.
	 */
	private ChargeMonitor(lionmobiService service){
		this.service = service;
		monitorManager = ChargeMonitorManager.getInstance();
		IntentFilter chargeFilter = new IntentFilter();
		chargeFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		this.service.registerReceiver(chargeReceiver, chargeFilter);// 注册监听
	}
	
    /**
     * Returns the existing instance and ignores the argument until unregister clears it.
     */
    public static ChargeMonitor initInstance(lionmobiService service){
    	if (ChargeMonitor.instance!=null) {
			return ChargeMonitor.instance;
		}
    	ChargeMonitor.instance = new ChargeMonitor(service);
    	return ChargeMonitor.instance;
    }
    
    /**
     * Reflects the last broadcast that was handled; it is false before any broadcast arrives.
     */
    public boolean isCharging(){
        return charging;
    }

    /**
     * Clearing the instance lets initInstance register a new receiver later.
     */
    public void unregister() {
    	ChargeMonitor.instance = null;
        try {
            service.unregisterReceiver(chargeReceiver);
        } catch (Exception e) {
        }        

    }
	
}
