/*
 * Shows a charging screen over the lock screen with a clock, the battery percentage and progress
 * bar, a three-stage charge indicator with a time estimate, a notification count badge, a
 * SmartLock settings popup and one bottom ad slot. A single BroadcastReceiver, registered in
 * onCreate, handles four actions. Battery intents set batteryLevel, pluggedType, isCharging and
 * the full-charge timer, then call updateChargeState to pick a stage. The ad code is a waterfall:
 * loadAdIfNeeded resets adFailCount and adSources, loadAdSource loads the source at that index,
 * and each network's failure callback increments adFailCount and calls loadAdSource again.
 * Whichever ad shows hides the other containers, which are shared fields.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.appevents.AppEventsLogger;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.DismissKeyguardActivity;
import com.sytenia.powerclean2020.activity.QuickChargingActivity;
import com.sytenia.powerclean2020.service.NotificationMonitorService;
import com.sytenia.powerclean2020.view.BatteryChargeProgressBar;
import com.sytenia.powerclean2020.view.ChargingListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The host activity's application must be an ApplicationEx, because onCreateView and other methods
 * cast to it unguarded. isCurrentPage also expects a QuickChargingActivity host and returns false
 * for any other host.
 */
public class QuickChargeFragment extends Fragment {
	/**
	 * Name of the Flurry timed event. onResume starts it and onPause ends it, but only while
	 * isCurrentPage reports this fragment as page 1.
	 */
	private static final String 	FLURRY_EVENT_NAME = "QuichChargePage";
	/**
	 * When the receiver gets this action, it finishes the host activity.
	 */
	public static final String 		ACTION_SCREEN_BOOST = "com.sytenia.powerclean2020.ACTION_SCREEN_BOOST";
	/**
	 * When the receiver gets this action, it re-reads
	 * NotificationMonitorService.scannedNotifications and shows its size on the badge, or hides
	 * the badge when the size is zero.
	 */
	public static final String 		ACTION_GET_NOTIFICATION_COMPLETE = "com.sytenia.powerclean2020.ACTION_GET_NOTIFICATION_COMPLETE";

	/**
	 * Every MoPub request in loadMopubNative uses this unit id directly. The other networks
	 * resolve theirs through AdIdProvider instead.
	 */
	private static final String MOPUB_QULICKCHARGE_NATIVE_AD_UNIT_ID = 	"YOUR_MOPUB_AD_UNIT_ID";

	/**
	 * Set from EXTRA_STATUS and then cleared when no plug is reported. onResume uses false to
	 * force the not-charging stage. updateTimeDisplay needs it true to keep the full-charge
	 * countdown running.
	 */
	private boolean isCharging = false;

	/**
	 * Percentage from 0 to 100, computed in the receiver as level*100/scale. It feeds the time
	 * estimates and the progress bar.
	 */
	private int batteryLevel = 0;
	private View adImageView;
	private TextView tipsText;

	private TextView ampmText;

	private TextView batteryPercentText = null;
	private BatteryChargeProgressBar chargeProgressBar = null;

	private TextView timeText = null;
	private TextView weekText = null;
	private TextView dateText = null;

	private TextView speedTitleText = null;
	private TextView continuousTitleText = null;
	private TextView trickleTitleText = null;

	private ChargingListView chargingList = null;
	private View quickView = null;

	private View batteryLayout = null;
	private View chargeModeLayout = null;

	private int[] levelArray = null;
	private int[] timeArray = null;

	private View shadowLayout = null;
	private View messagesView;
	private TextView messageNumText;
	
	private boolean isFullCharged = false;
	/**
	 * Whole minutes, recomputed from fullStartTime on each battery broadcast and clock tick. Stage
	 * 2 shows 15 minus this value.
	 */
	private long minutesFull = 0;//已经100%的时间
	private float dragX = 0;
	private float dragY = 0;

	private TextView fullChargedText;
	private TextView fullChargedHourText;
	private TextView fullChargedMinuteText;
	private View timeLeftDetailBlock;
	
	private BatteryCallback batteryCallback;
	
	/**
	 * Shared by every ad type, so only the first ad shown after onCreateView plays the entrance
	 * animation. onCreateView resets it.
	 */
	private boolean adAnimationStarted;

	/**
	 * Only assigned here. While it is false, onActivityCreated hides the block-apps layout and
	 * shows the time-left block instead.
	 */
	private boolean showBlockApps=false;

	private ApplicationEx app;

    View rootView;
    private int lastStatus=0;
    private int batteryCapacity=0;
    /**
     * Derived in the receiver from EXTRA_VOLTAGE, scaled to volts.
     */
    private double batteryVoltage=0;
    
    private LinearLayout adRectangleContainer;
	private LinearLayout facebookAdContainer;
	private com.facebook.ads.NativeAd facebookNativeAd;
	private AdChoicesView adChoicesView;
	private FrameLayout admobContainer;
	private LinearLayout mopubAdView;
	private LinearLayout mopubContainer;
	private NativeAd.MoPubNativeEventListener mopubEventListener;
	private MoPubNative mopubNative;
	private MoPubNative.MoPubNativeNetworkListener mopubNetworkListener;
	
    private boolean fbClicked = false;
    private boolean adLoadPending = true;
    private List<com.facebook.ads.NativeAd> fbAdList = null;
    private int adIndex = 0;
    private boolean isAdLoading = false;
    /**
     * Ordered list of network keys. loadAdSource reads the entry at index adFailCount, so each
     * failure moves on to the next key.
     */
    private List<String> adSources;
    /**
     * Index of the next ad source to try. loadAdIfNeeded resets it to 0, and every failure
     * callback or unknown key increments it.
     */
    private int adFailCount;
    /**
     * This and the other *LastLoadTime fields hold the time of the last request per source. A new
     * request starts only after the server refresh interval has passed; a value of 0 makes the
     * next check load at once.
     */
    private long facebookLastLoadTime = 0;
    /**
     * State 1 is set only when a Facebook ad finished loading while the screen was off. In that
     * state loadAdIfNeeded shows the held ad instead of starting a new waterfall.
     */
    private int adState = 0;//0 : idle, 1: fb loaded
    /**
     * Becomes true once a Facebook ad is put on screen. After that, loadAdIfNeeded always starts a
     * fresh waterfall rather than reusing the held ad.
     */
    private boolean fbShown = false;
    /**
     * Set in onAdLoaded at the moment an ad is held while the screen is off. loadAdIfNeeded treats
     * 0, or an age of 10 hours or more, as expired. resetAdTimers zeroes it.
     */
    private long fbShownTime = 0;
    private long admobLastLoadTime = 0;
    private long admobEcpmLastLoadTime = 0;
    private long adxLastLoadTime = 0;
    private long mopubLastLoadTime = 0;
    private long admobBannerLastLoadTime = 0;
    private String 	userType;
    int cachedHours;
    int cachedMinutes;
    /**
     * When this is non-zero, the not-charging stage shows cachedHours and cachedMinutes instead of
     * computing a discharge estimate.
     */
    double cachedRate;
	/**
	 * Last SmartLock house ad shown by refreshShuffleAd. onPause reports it to AdManager as a
	 * successful show.
	 */
	private AdData lastSmartLockAd;

	/**
	 * Created in onCreateView. Facebook ad clicks are logged to it as fb_ad_click.
	 */
	private AppEventsLogger fbLogger;
	
	/**
	 * Hook supplied by the host through setBatteryCallBack. A click on the messages view calls it,
	 * and does nothing while it is null.
	 */
	public static interface BatteryCallback{
		public void gotoNotification();
	}
	
	/**
	 * One receiver serves battery, clock tick, screen boost and notification-count actions. It is
	 * set to null after unregistering, so cancelBroadcastReceiver and onDestroy never unregister
	 * it twice.
	 */
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	// Every branch below touches views, resources or the activity, so broadcasts that
        	// arrive after the host is gone or finishing are dropped.
        	if (getActivity() == null || getActivity().isFinishing()) return;
        	
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            	int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            	int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // Multiplying before dividing keeps integer precision. For example, level 45 with
                // scale 100 gives 45, and level 9 with scale 10 gives 90.
                batteryLevel = level*100 /scale;
                batteryPercentText.setText(getString(R.string.current) + ": " +
                		String.format(getString(R.string.percent_sign), String.valueOf(batteryLevel)));
                chargeProgressBar.setProgress(batteryLevel);
                
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // Readings are brought to volts by their size: 4200 gives 4.2, 420 gives 4.2, and
                // a single-digit 4 gives 4.0.
                if (voltage < 1000) {
                	if (voltage < 10)
                		batteryVoltage = voltage / 1.0;
                	else
                		batteryVoltage = voltage / 100.0;
                } else
                	batteryVoltage = voltage / 1000.0;

                batteryCapacity = (int) BatteryHelper.getBatteryCapacity(getActivity());
                
                // The full capacity is scaled by the current percentage, then floored to a
                // multiple of ten. For example, 2716 at 45% gives 1222, which becomes 1220.
                batteryCapacity = batteryCapacity * batteryLevel / 100;
                batteryCapacity = batteryCapacity / 10 * 10;
                
                // FULL also counts as charging, so a plugged-in full battery reaches the
                // full-charge branch below.
                switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                    	isCharging = true;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                    	isCharging = true;
                        break;
                    default:
                    	isCharging = false;
                        break;
               }
                
               // pluggedType picks the charge-rate estimate in updateChargeState. Only AC (0) uses
               // the AC rate; USB and wireless both map to 1. A missing extra (-1) or no plug (0)
               // forces the not-charging state, whatever EXTRA_STATUS said.
               switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
                   case BatteryManager.BATTERY_PLUGGED_AC:
                	   pluggedType = 0;
                       break;
                   case BatteryManager.BATTERY_PLUGGED_USB:
                	   pluggedType = 1;
                	   break;
                   case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                	   pluggedType = 1;
                	   break;
                   case -1:
                   case 0:
                	   isCharging = false;
                	   break;
                   default:
                	   break;
              }
               
               // The stage follows the level. Below 80 gives speed stage 0, 80 to 99 gives
               // continuous stage 1, and 100 gives trickle stage 2 for 15 minutes, then -1. Any
               // level below 100 clears the full timer, so a drop restarts the countdown.
               if (isCharging) {
            	   if (batteryLevel < 80) {
            		   isFullCharged = false;
            		   minutesFull = 0;
            		   fullStartTime = 0;
            		   updateChargeState(0);
            	   } else if (batteryLevel < 100){
            		   isFullCharged = false;
            		   minutesFull = 0;
            		   fullStartTime = 0;
            		   updateChargeState(1);
            	   } else {
            		   isFullCharged = true;
            		   // A fullStartTime of 0 marks the first broadcast at 100%, which starts the
            		   // 15-minute window.
            		   if (fullStartTime == 0) {
            			   fullStartTime = System.currentTimeMillis();
            			   minutesFull = 0;
            		   }
            		   else
            			   minutesFull = (System.currentTimeMillis() - fullStartTime) / (60 * 1000);

            		   if (minutesFull < 15) {
            			   updateChargeState(2);
            		   }
            		   else {
            			   updateChargeState(-1);
            		   }
            	   }
               } else {
            	   updateChargeState(-1);
               }

            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            	// Runs on every minute tick. Exceptions are printed and swallowed so that a clock
            	// failure does not escape the receiver.
            	try {
            		updateTimeDisplay();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}

            } else if (ACTION_SCREEN_BOOST.equals(intent.getAction())) {
                getActivity().finish();
            } else if (ACTION_GET_NOTIFICATION_COMPLETE.equals(intent.getAction())) {
                // The badge shows the number of scanned notifications, and is hidden when there
                // are none.
                if (NotificationMonitorService.scannedNotifications.size() > 0) {
                    messageNumText.setVisibility(View.VISIBLE);
                    messageNumText.setText(String.valueOf(NotificationMonitorService.scannedNotifications.size()));
                } else {
                    messageNumText.setVisibility(View.GONE);
                }
            }
        }
    };

    /** Opens the SmartLock settings popup from its button. */
	private void setupSmartLockButton() {
		// This lookup needs rootView, so the method must run after onCreateView has inflated the
		// layout. The clicked icon becomes the popup's anchor.
		ImageView btnDisableSmartLock = (ImageView)rootView.findViewById(R.id.img_disable_smartlock);
		
		btnDisableSmartLock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSmartLockPopup(v);
			}

		});
	}
	
	/**
	 * Tries the ad source at the given index. An index past the end stops the waterfall and leaves
	 * whatever is on screen. A known key loads only if its refresh interval has elapsed; otherwise
	 * nothing happens and the index does not advance. An unknown key increments adFailCount and
	 * recurses. For example, with adSources of just admob_banner, a failed banner makes
	 * adFailCount 1, which is out of range, so loading stops.
	 */
	private void loadAdSource(int index) {
    	try {
    		if (index >= adSources.size()) {
    			return;
    		}
    		// Falls back to the facebook key if reading the list entry throws.
    		String adSource = "facebook";
    		try {
    			adSource = adSources.get(index);
    		} catch (Exception e) {
    			
    		}
        	// Three keys share loadAdmobAd, which receives a source type: adx is 2,
        	// admob_ecpm_floor is 1 and admob is 0. All three throttle on the admob refresh
        	// interval.
        	if ("adx".equalsIgnoreCase(adSource)) {
        		if ((System.currentTimeMillis() - adxLastLoadTime) > ServerConfig.getInstance().getRefreshInterval("admob", "CHARGING_BOTTOM")) {
        			loadAdmobAd(2);
        			adxLastLoadTime = System.currentTimeMillis();
        		}
        	} else if ("admob_ecpm_floor".equalsIgnoreCase(adSource)) {
        		if ((System.currentTimeMillis() - admobEcpmLastLoadTime) > ServerConfig.getInstance().getRefreshInterval("admob", "CHARGING_BOTTOM")) {
        			loadAdmobAd(1);
        			admobEcpmLastLoadTime = System.currentTimeMillis();
        		}
        	} else if ("facebook".equalsIgnoreCase(adSource)) {
    			if ((System.currentTimeMillis() - facebookLastLoadTime) > ServerConfig.getInstance().getRefreshInterval("facebook", "CHARGING_BOTTOM")) {
    				// A fresh Facebook layout is inflated before each request, so the load
    				// listener fills a new container.
    				initFacebookContainer();
    				loadFacebookAd();
    				facebookLastLoadTime = System.currentTimeMillis();
    			}
        	} else if ("admob".equalsIgnoreCase(adSource)) {
        		if ((System.currentTimeMillis() - admobLastLoadTime) > ServerConfig.getInstance().getRefreshInterval("admob", "CHARGING_BOTTOM")) {
        			loadAdmobAd(0);
        			admobLastLoadTime = System.currentTimeMillis();
        		}
        	} else if ("mopub_native".equalsIgnoreCase(adSource)) {
        		if ((System.currentTimeMillis() - mopubLastLoadTime) > ServerConfig.getInstance().getRefreshInterval("mopub_native", "CHARGING_BOTTOM")) {
        			initMopubContainer();
        			loadMopubNative();
        			mopubLastLoadTime = System.currentTimeMillis();
        		}
        	} else if ("admob_banner".equalsIgnoreCase(adSource)) {
        		// resetAdTimers leaves this timestamp untouched, so a banner reload always waits
        		// out the full interval.
        		if ((System.currentTimeMillis() - admobBannerLastLoadTime) > ServerConfig.getInstance().getRefreshInterval("admob_banner", "CHARGING_BOTTOM")) {
        			loadAdmobBanner();
        			admobBannerLastLoadTime = System.currentTimeMillis();
        		}
        	} else if ("none".equalsIgnoreCase(adSource)) {
        		// The none key hides every ad slot and ends the walk without trying further
        		// sources.
        		hideAds();
        	} else {
                adFailCount++;
    			loadAdSource(adFailCount);
        	}
    	} catch (Exception e) {}
	}

    /** Shows the popup that enables or disables SmartLock. */
	private void showSmartLockPopup(View anchor) {
		// Every exception is swallowed, so a failure just leaves no popup.
		try {
			View popupWindowLayout = LayoutInflater.from(getActivity().getApplicationContext()).
					inflate(R.layout.layout_disable_smartlock, null);
			
			final PopupWindow popupWindow = new PopupWindow(popupWindowLayout,
					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			// setOutsideTouchable makes a tap outside close the popup. The interceptor returns
			// false, so touches still reach the popup's own views.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			
			final TextView txt_disable = (TextView)popupWindowLayout.findViewById(R.id.txt_disable);
			// SmartLock status is read once when the popup opens. The label and both dialog
			// callbacks compare against this snapshot, not the live value.
			final boolean smartLockEnabled = BatteryHelper.getSmartLockStatusValue();
			if (smartLockEnabled) {
				txt_disable.setText(getResources().getString(R.string.disable));
			} else {
				txt_disable.setText(getResources().getString(R.string.enable));
			}
			txt_disable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					if (getActivity() == null || getActivity().isFinishing()) return;
					SmartLockDialog dialog = new SmartLockDialog(getActivity());
					SmartLockDialog.SmartLockListener listener = new SmartLockDialog.SmartLockListener() {
						@Override
						public void onDisable() {
							// onDisable acts only if SmartLock was on when the popup opened; it
							// saves the new status, marks the setting as clicked and logs a close
							// event.
							if (smartLockEnabled) {
								BatteryHelper.setSmartLockStatusValue(false);
								UserTypeHelper.setClickSmartLockSettings(ApplicationEx.getInstance(), true);
								try {
									FlurryEventLogger.closeSmartLockEvent(getActivity(), 1);
								} catch (Exception e) {}
							}
						}

						@Override
						public void onOk() {
							// onOk turns SmartLock on only if it was off at popup time; otherwise
							// pressing OK changes nothing.
							if (!smartLockEnabled) {
								BatteryHelper.setSmartLockStatusValue(true);
								UserTypeHelper.setClickSmartLockSettings(ApplicationEx.getInstance(), true);
							}
						}
					};
					dialog.setCanceledOnTouchOutside(true);
					dialog.setListener(listener);
					dialog.show();
					// The popup closes once the dialog is shown, leaving only the dialog on
					// screen.
					popupWindow.dismiss();
				}
			});
			
			// Sets an empty background drawable; PopupWindow needs a background for outside
			// touches to dismiss it on older platform levels.
			popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
			popupWindow.showAsDropDown(anchor, -10, 10);
		} catch (Exception e) {}
	}

	/**
	 * An adx ad (sourceType 2) uses the image layout filled by fillAppInstallAd. Source types 0
	 * and 1 use the media layout filled by bindAppInstallAd. Both paths replace the AdMob
	 * container's content, show it, animate it if no ad has animated yet, and hide the rectangle
	 * container.
	 */
	private void showAdmobInstallAd(NativeAppInstallAd ad, int sourceType) {
    	if (getActivity() == null) return;
    	// The container is looked up on the activity again on every show, and a null result
    	// abandons the ad.
    	admobContainer = (FrameLayout) getActivity().findViewById(R.id.layout_admob);
    	if (admobContainer == null) return;
        NativeAppInstallAdView adView = null;
        if (sourceType == 2) {
        	adView = (NativeAppInstallAdView) getActivity().getLayoutInflater()
        			.inflate(R.layout.layout_adx_install_quickcharge_image, null);
        	fillAppInstallAd(ad, adView, sourceType);
        	admobContainer.removeAllViews();
        	admobContainer.addView(adView);
        	admobContainer.setVisibility(View.VISIBLE);
            startViewAnimation(adView);
            if (adRectangleContainer != null) adRectangleContainer.setVisibility(View.GONE);
        } else {
        	adView = (NativeAppInstallAdView) getActivity().getLayoutInflater()
	                .inflate(R.layout.layout_admob_install_quickcharge, null);
	        bindAppInstallAd(ad, adView, sourceType);
	        admobContainer.removeAllViews();
	        admobContainer.addView(adView);
	        if (sourceType == 1) {
	        	admobContainer.setVisibility(View.VISIBLE);
	        	startViewAnimation(adView);
	        	if (adRectangleContainer != null) adRectangleContainer.setVisibility(View.GONE);
	        } else {
	        	admobContainer.setVisibility(View.VISIBLE);
	        	startViewAnimation(adView);
	        	if (adRectangleContainer != null) adRectangleContainer.setVisibility(View.GONE);
	        }
        }
    }

    /**
     * Registers the headline, body, call-to-action and media views before setNativeAd, which is
     * called last so the SDK sees every asset view. The video callback only forwards to its
     * parent.
     */
    private void bindAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView, int sourceType) {
        VideoController vc = ad.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_image);
        adView.setMediaView(mediaView);
        adView.setNativeAd(ad);
    }

	/**
	 * Content ads use one layout for every source type. Both branches show the container, start
	 * the one-time animation and hide the rectangle slot.
	 */
	private void showAdmobContentAd(NativeContentAd ad, int sourceType) {
		if (getActivity() == null) return;
		admobContainer = (FrameLayout) getActivity().findViewById(R.id.layout_admob);
		if (admobContainer == null) return;
		NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater()
				.inflate(R.layout.layout_admob_content_quickcharge, null);
		bindContentAd(ad, adView, sourceType);
		admobContainer.removeAllViews();
		admobContainer.addView(adView);
		if  (sourceType == 1 || sourceType == 2) {
			admobContainer.setVisibility(View.VISIBLE);
			startViewAnimation(adView);
            if (adRectangleContainer != null) adRectangleContainer.setVisibility(View.GONE);
		} else {
			admobContainer.setVisibility(View.VISIBLE);
			startViewAnimation(adView);
            if (adRectangleContainer != null) adRectangleContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Headline and body are rendered through Html.fromHtml, so markup in them is interpreted. The
	 * call-to-action is set as plain text.
	 */
	private void bindContentAd(NativeContentAd ad, NativeContentAdView adView, int sourceType) {
		adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
		adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
		adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

		((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));
		((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));
		((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
        // Only the first image is drawn. With no images, the layout's default image stays in
        // place.
        if (images.size() > 0) {
            ImageView imageView = (ImageView) adView.findViewById(R.id.adcontent_image);
            imageView.setImageDrawable(images.get(0).getDrawable());
        }

        // For adx ads, the image is registered as a clickable asset only when the server flag
        // smartLockImageClickable is set. For the other sources it is always registered.
        if (sourceType == 2) {
            if (ServerConfig.getInstance().smartLockImageClickable.get()) {
                adView.setImageView(adView.findViewById(R.id.adcontent_image));
            }
        } else {
            adView.setImageView(adView.findViewById(R.id.adcontent_image));
        }

        adView.setNativeAd(ad);
	}

	/**
	 * Builds a house ad card from AdData with AQuery, puts it in the rectangle slot, hides the
	 * AdMob container and reports the show start to AdManager. A click counts only when WiFi or
	 * mobile data is available. It then opens DismissKeyguardActivity, records the click, clears
	 * the throttles and reloads the current ad source.
	 */
	private void showShuffleAd(final AdData adData) {
		try {
			View shuffleAdLayout = LayoutInflater.from(getActivity().getApplicationContext()).
					inflate(R.layout.layout_product_guide_card, null);

			AQuery q = new AQuery(shuffleAdLayout);

			// The icon is loaded with memory caching off and file caching on.
			q.id(R.id.iv_app_icon).image(adData.iconUrl, false, true);
			q.id(R.id.tv_app_title).text(adData.title);
			q.id(R.id.tv_product_price).text(getResources().getString(R.string.free));
			q.id(R.id.tv_comment_num).text(String.valueOf(adData.commentCount));

			// Optional text fields override the card's layout defaults only when they are
			// non-empty.
			if(!TextUtils.isEmpty(adData.description)){
				q.id(R.id.function_of_product).text(Html.fromHtml(adData.description));
				q.id(R.id.function_of_product).visibility(View.VISIBLE);
			}

			if(!TextUtils.isEmpty(adData.buttonText)){
				q.id(R.id.tv_download).text(adData.buttonText);
			}

			if(!TextUtils.isEmpty(adData.headerTitle)) {
                q.id(R.id.tv_title).text(adData.headerTitle);
            }

			q.id(R.id.tv_title_sponsored).text("(" + getResources().getString(R.string.sponsored_txt) + ")");

			// Looked up here only if the Facebook path has not already bound it.
			if(adRectangleContainer == null) {
                adRectangleContainer = (LinearLayout) rootView.findViewById(R.id.adRectangleViewContainer);
            }

			adRectangleContainer.removeAllViews();
			adRectangleContainer.addView(shuffleAdLayout);

			shuffleAdLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
                        if (DeviceInfo.IsNetworkWIFI(getActivity().getApplicationContext()) ||
                                DeviceInfo.IsMobile(getActivity().getApplicationContext())) {
                            DismissKeyguardActivity.startItself(getActivity());
                            UserTypeHelper.clickShuffleAds(getActivity(), adData.packageName);
                            AdManager.getInstance(getActivity().getApplicationContext()).onClickAd("SMART_LOCK", adData);
                            // Clearing the timers first lets loadAdSource request the current
                            // source immediately instead of waiting out its interval.
                            resetAdTimers();
                            loadAdSource(adFailCount);
                        }
					}catch (Exception e){
					}
				}
			});
			adRectangleContainer.setVisibility(View.VISIBLE);
			AdManager.getInstance(getActivity().getApplicationContext()).onAdShowBegin("SMART_LOCK", adData.id);

			if(admobContainer != null) {
                admobContainer.setVisibility(View.GONE);
            }
		} catch (Exception e) {}
	}
	
	/**
	 * Rebuilds adSources on every call, so each new waterfall currently holds only admob_banner.
	 * It also refreshes userType, which every AdIdProvider lookup uses. Failures leave the
	 * previous values.
	 */
	private void initSettings() {
		try {
			app =  (ApplicationEx)getActivity().getApplication();
			adSources = new ArrayList<String>();
			adSources.add("admob_banner");
			userType = UserTypeHelper.getCurrentUserType();
		} catch (Exception e) {}
	}	
	
	
	/**
	 * Start of the current full-charge window, or 0 when the battery is not at 100% while
	 * charging.
	 */
	private long fullStartTime;
	private boolean isPaused;
	/**
	 * 0 selects the AC per-percent charging time and 1 the other rate. It stays 0, the AC rate,
	 * until the first broadcast with a plug type arrives.
	 */
	private int pluggedType;
	private boolean animationEnabled = true;
	
	/**
	 * Stages are 0 speed, 1 continuous, 2 trickle and -1 not charging. The active stage's title is
	 * drawn whitesmoke and the others use the normal font color. Hours and minutes are shown as
	 * two digits, and the progress animation starts for charging stages and stops for -1.
	 * onCreateView calls this before chargeProgressBar is bound, which the null checks cover.
	 * Exceptions are logged to Flurry.
	 */
	private void updateChargeState(int state) {
		try {
			switch (state) {
			case 0:
             	speedTitleText.setTextColor(getResources().getColor(R.color.whitesmoke));
             	continuousTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
             	trickleTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
				
				fullChargedText.setText(R.string.quick_charge_title1);
				long[] quickChargeTimes;
				// Time to full is the per-percent charge time multiplied by the remaining percent.
				// At level 60 that is 40 times the rate; DateUtils.getHMStringByTime turns it into
				// hours at index 0 and minutes at index 1.
				if (pluggedType == 0) {
					quickChargeTimes = DateUtils.getHMStringByTime(BatteryHelper.getChargingTimeForOnePercent(true) * (100 - batteryLevel));
				} else {
					quickChargeTimes = DateUtils.getHMStringByTime(BatteryHelper.getChargingTimeForOnePercent(false) * (100 - batteryLevel));
				}
				// Values below ten are padded: 7 becomes 07.
				if (quickChargeTimes[0] < 10) {
					fullChargedHourText.setText("0" + quickChargeTimes[0]);
				} else {
					fullChargedHourText.setText("" + quickChargeTimes[0]);
				}
				if (quickChargeTimes[1] < 10) {
					if (batteryLevel == 100) {
						fullChargedMinuteText.setText("15");
					} else {
						fullChargedMinuteText.setText("0" + quickChargeTimes[1]);
					}
				} else {
					fullChargedMinuteText.setText("" + quickChargeTimes[1]);
				}
				if (chargeProgressBar != null && !chargeProgressBar.isStarted()){
					chargeProgressBar.startCharging();
				}
				break;

			case 1:
             	speedTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
             	continuousTitleText.setTextColor(getResources().getColor(R.color.whitesmoke));
             	trickleTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
             	
				fullChargedText.setText(R.string.quick_charge_title1);
				long[] continuousChargingTimes;
				if (pluggedType == 0) {
					continuousChargingTimes = DateUtils.getHMStringByTime(BatteryHelper.getChargingTimeForOnePercent(true) * (100 - batteryLevel));
				} else {
					continuousChargingTimes = DateUtils.getHMStringByTime(BatteryHelper.getChargingTimeForOnePercent(false) * (100 - batteryLevel));
				}
				if (continuousChargingTimes[0] < 10) {
					fullChargedHourText.setText("0" + continuousChargingTimes[0]);
				} else {
					fullChargedHourText.setText("" + continuousChargingTimes[0]);
				}
				if (continuousChargingTimes[1] < 10) {
					fullChargedMinuteText.setText("0" + continuousChargingTimes[1]);
				} else {
					fullChargedMinuteText.setText("" + continuousChargingTimes[1]);
				}
				if (chargeProgressBar != null && !chargeProgressBar.isStarted()){
					chargeProgressBar.startCharging();
				}
				break;
				
			case 2:
             	speedTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
             	continuousTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
             	trickleTitleText.setTextColor(getResources().getColor(R.color.whitesmoke));
             	
				fullChargedText.setText(R.string.quick_charge_title3);
				fullChargedHourText.setText("00");
				// Counts down the 15-minute trickle window. For example, minutesFull 3 shows 12
				// and minutesFull 9 shows 06.
				long minutes = 15 - minutesFull;
				if (minutes < 10) {
					fullChargedMinuteText.setText("0" + minutes);
				} else {
					fullChargedMinuteText.setText("" + minutes);
				}
				if (chargeProgressBar != null && !chargeProgressBar.isStarted()){
					chargeProgressBar.startCharging();
				}
				break;
				
			case -1:
             	speedTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
             	continuousTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
             	trickleTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
             	
				fullChargedText.setText(R.string.quick_charge_title2);
				long[] times;
				// Remaining time is the per-percent discharge time multiplied by the current
				// level, unless cachedRate supplies ready-made hours and minutes.
				if (cachedRate == 0) {
					times = DateUtils.getHMStringByTime(BatteryHelper.getDisChargingTimeForOnePercent(getActivity()) * batteryLevel);
				} else {
					times = new long[]{cachedHours, cachedMinutes};
				}
				if (times[0] < 10) {
					fullChargedHourText.setText("0" + times[0]);
				} else {
					fullChargedHourText.setText("" + times[0]);
				}
				if (times[1] < 10) {
					fullChargedMinuteText.setText("0" + times[1]);
				} else {
					fullChargedMinuteText.setText("" + times[1]);
				}
				if (chargeProgressBar != null && chargeProgressBar.isStarted()) {
					chargeProgressBar.stopCharging();
				}
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			FlurryEventLogger.onError("QuickCharge", "startChargeMode", e);
		}
	}
	
	/**
	 * The flag is shared by all ad types, so only the first ad shown per view creation animates.
	 * Later ads appear without animation.
	 */
	private void startViewAnimation(View view) {
		try {
			if (!adAnimationStarted) {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.quickcharging_ad_anim);
				animation.setInterpolator(new DecelerateInterpolator());
				view.startAnimation(animation);
				adAnimationStarted = true;
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Fills the adx image layout. The image is registered as a clickable asset only when the
	 * server flag allows it, but the first image is drawn either way. setNativeAd comes last,
	 * after all asset views are set.
	 */
	private void fillAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView, int sourceType) {
		adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        if (ServerConfig.getInstance().smartLockImageClickable.get()) {
            adView.setImageView(adView.findViewById(R.id.appinstall_image));
        }

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ImageView imageView = (ImageView) adView.findViewById(R.id.appinstall_image);
            imageView.setImageDrawable(images.get(0).getDrawable());
        }
        
        adView.setNativeAd(ad);
	}
	/**
	 * The source type selects the ad unit key: 0 for admob, 1 for admob_ecpm_floor, 2 for adx. One
	 * loader accepts both install and content formats, and whichever arrives is shown with the
	 * same source type. A failure moves the waterfall on. Opening an ad counts a click, updates
	 * the unlock time and swaps in a house ad.
	 */
	private void loadAdmobAd(final int sourceType) {
		if (getActivity() == null) return;
		
		// This is the admob lookup, which source types 1 and 2 overwrite below.
		String adUnitId = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_ADMOB_AD_UNIT_ID", "CHARGING_BOTTOM", "admob", userType);
		if (sourceType == 1) {
			adUnitId = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_ADMOB_AD_UNIT_ID", "CHARGING_BOTTOM", "admob_ecpm_floor", userType);
		} else if (sourceType == 2) {
			adUnitId = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_ADX_AD_UNIT_ID", "CHARGING_BOTTOM", "adx", userType);
		}
		AdLoader.Builder builder = new AdLoader.Builder(getActivity(), adUnitId);
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				if (ad != null) {
					AdStatistics.getInstance().collectionAdShow();
					showAdmobInstallAd(ad, sourceType);
				}
			}
		});

		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd ad) {
				if (ad != null) {
					AdStatistics.getInstance().collectionAdShow();
					showAdmobContentAd(ad, sourceType);
				}
			}
		});

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
            	adFailCount++;
            	loadAdSource(adFailCount);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				AdStatistics.getInstance().collectionAdClick();
				try {
					ApplicationEx.getInstance().updateLastUnlockTime(1);
				} catch (Exception e) {}
				refreshShuffleAd();
			}
		};
		// AdRequestFactory supplies the request builder here, unlike loadAdmobBanner, which builds
		// a plain AdRequest.
		AdLoader adLoader = builder.withAdListener(adListener).build();
		adLoader.loadAd(AdRequestFactory.getAdRequestBuilder().build());
	}
	
	/**
	 * Any exception, such as a null host or a host that is not a QuickChargingActivity, yields
	 * false.
	 */
	private boolean isCurrentPage() {
		boolean result = false;
		try {
			result = ((QuickChargingActivity)getActivity()).getCurrentIndex() == 1;
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Shows a held Facebook ad only when adState is 1, it has not been shown yet, and fbShownTime
	 * is non-zero and under 10 hours old (10*1000*60*60 = 36,000,000 ms). Every other case resets
	 * the state and restarts the waterfall from index 0.
	 */
	private void loadAdIfNeeded() {
		if (fbShown || adState != 1 ||
				fbShownTime == 0 || (System.currentTimeMillis() - fbShownTime) >= 10 * 1000 * 60 * 60) {
			adState = 0;
			// adSources is rebuilt before the index is reset, so the walk starts from the first
			// entry of the fresh list.
			initSettings();
			adFailCount = 0;
			loadAdSource(adFailCount);
		} else {
			// A Facebook ad loaded while the screen was off; show it now.
			fbShown = true;
			// The held ad is shown 500 ms later on the calling thread's looper. Any failure there
			// is swallowed.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						adRectangleContainer.setVisibility(View.VISIBLE);
						if (facebookAdContainer != null) startViewAnimation(facebookAdContainer);
						if (admobContainer != null) admobContainer.setVisibility(View.GONE);
						inflateAd(facebookNativeAd, facebookAdContainer);
					} catch (Exception e) {}
				}
			}, 500);
		}
	}	
	
	/**
	 * Requests a medium-rectangle banner with the CHARGE_MONITOR placement key. On load it
	 * replaces the AdMob container's content and hides the rectangle slot, without the entrance
	 * animation. On failure it moves to the next source while the host is alive.
	 */
	private void loadAdmobBanner(){
		final AdView adView = new AdView(getContext());
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adView.setAdUnitId(AdIdProvider.getADID(getActivity(), "YOUR_ADMOB_AD_UNIT_ID", "CHARGE_MONITOR", "admob_banner", userType));
		adView.setAdListener(new AdListener() {
			public void onAdClosed() {
				super.onAdClosed();
			}
		
			public void onAdFailedToLoad(int errorCode) {
				try {
					if (getActivity() == null || getActivity().isFinishing()) return;
					adFailCount++;
					loadAdSource(adFailCount);
				} catch(Exception e) {
				}
		    }

		    public void onAdLeftApplication() {
		        super.onAdLeftApplication();
		    }
		
		    public void onAdLoaded() {
		    	if (getActivity() == null || getActivity().isFinishing()) return;
		    	// Bound lazily, in case no native AdMob ad has looked it up yet.
		    	if (admobContainer == null) {
					admobContainer = (FrameLayout) getActivity().findViewById(R.id.layout_admob);
		    	}
		    	admobContainer.removeAllViews();
		    	admobContainer.addView(adView);
				admobContainer.setVisibility(View.VISIBLE);
				if (adRectangleContainer != null) adRectangleContainer.setVisibility(View.GONE);
		    }
		
		    public void onAdOpened() {
		    	super.onAdOpened();
		    	AdStatistics.getInstance().collectionAdClick();
		    }
		});
		AdRequest adRequest = new AdRequest.Builder()
		        .build();
		adView.loadAd(adRequest);
	}
	
	/**
	 * Binds the MoPub slot and inflates a fresh ad layout on each load, so every response fills a
	 * new view. Errors are swallowed.
	 */
	private void initMopubContainer() {
		try {
			mopubContainer = (LinearLayout) rootView.findViewById(R.id.nativeMopubContainer);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mopubAdView = (LinearLayout) inflater.inflate(R.layout.mopub_native_quickcharge, null);
		} catch (Exception e) {}
	}
	
	/**
	 * The event listener turns a click into a counted click, an unlock-time update, a
	 * DismissKeyguardActivity launch and a house-ad swap. The network listener moves on to the
	 * next source when a request fails. A successful load renders the ad only if it is a
	 * StaticNativeAd.
	 */
	private void loadMopubNative() {
    	mopubEventListener = new NativeAd.MoPubNativeEventListener() {
	    	public void onImpression(final View view) {
	    	}
	
	    	public void onClick(final View view) {
				AdStatistics.getInstance().collectionAdClick();
		    	try {
		    		ApplicationEx.getInstance().updateLastUnlockTime(1);
					if (getActivity() != null && !getActivity().isFinishing()) {
	            		DismissKeyguardActivity.startItself(getActivity());
					}
	            } catch (Exception e) {}
	            refreshShuffleAd();
	    	}
    	};

    	mopubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
		    public void onNativeFail(final NativeErrorCode errorCode) {
		    	try {
					if (getActivity() == null || getActivity().isFinishing()) return;
					adFailCount++;
					loadAdSource(adFailCount);
			    } catch(Exception e) {
			    }
		    }
	
		    public void onNativeLoad(NativeAd nativeAd) {
		    	// The result is dropped if the slot was never bound or the host is gone.
		    	if (mopubContainer == null || getActivity() == null || getActivity().isFinishing()) return;
				AdStatistics.getInstance().collectionAdShow();
		        nativeAd.setMoPubNativeEventListener(mopubEventListener);
		        // Set ad view
		        BaseNativeAd baseAd = nativeAd.getBaseNativeAd();
		        // Other ad formats are dropped without advancing the waterfall.
		        if (!(baseAd instanceof StaticNativeAd)) {
		            return;
		        }
		        StaticNativeAd staticNativeAd = (StaticNativeAd) baseAd;
		
		        final String title = staticNativeAd.getTitle();
		        final String callToAction = staticNativeAd.getCallToAction();
		        staticNativeAd.getClickDestinationUrl();
		        staticNativeAd.getIconImageUrl();
		        final String mainImageUrl = staticNativeAd.getMainImageUrl();
		        final String text = staticNativeAd.getText();
		        final String privacyInformationIconClickThroughUrl = staticNativeAd.getPrivacyInformationIconClickThroughUrl();
		        final String privacyInformationIconImageUrl = staticNativeAd.getPrivacyInformationIconImageUrl();
		        
		        if (mopubAdView != null) {
		        	TextView nativeAdBody = (TextView) mopubAdView.findViewById(R.id.nativeAdBody);
		        	TextView nativeAdTitle = (TextView) mopubAdView.findViewById(R.id.nativeAdTitle);
		        	Button nativeAdCallToAction = (Button) mopubAdView.findViewById(R.id.nativeAdCallToAction);
		        	ImageView adContentImage = (ImageView) mopubAdView.findViewById(R.id.adcontent_image);
		        	ImageView privacyIV = (ImageView) mopubAdView.findViewById(R.id.privacyIV);
		        	
		        	nativeAdBody.setText(text);
		        	nativeAdTitle.setText(title);
		        	nativeAdCallToAction.setText(callToAction);
		        	// Without a custom privacy icon URL, the SDK's built-in privacy icon is drawn
		        	// instead.
		        	if (privacyInformationIconImageUrl == null) {
		        		privacyIV.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(ApplicationEx.getInstance().getApplicationContext()));
	                } else {
	                	NativeImageHelper.loadImageView(privacyInformationIconImageUrl, privacyIV);
	                }
		        	privacyIV.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			// Tapping the privacy icon opens its click-through URL through
		        			// UrlHandler, which allows browser and deep-link actions.
		        			new UrlHandler.Builder().withSupportedUrlActions(
		                            UrlAction.IGNORE_ABOUT_SCHEME,
		                            UrlAction.OPEN_NATIVE_BROWSER,
		                            UrlAction.OPEN_IN_APP_BROWSER,
		                            UrlAction.HANDLE_SHARE_TWEET,
		                            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
		                            UrlAction.FOLLOW_DEEP_LINK)
		                    .build().handleUrl(ApplicationEx.getInstance().getApplicationContext(), privacyInformationIconClickThroughUrl);
		        		}
		        	});
		        	
		        	NativeImageHelper.loadImageView(mainImageUrl, adContentImage);
		        	
		        	mopubContainer.removeAllViews();
		        	mopubContainer.addView(mopubAdView);
			        // prepare runs after the view is attached, so the SDK can track impressions
			        // and clicks on the container.
			        staticNativeAd.prepare(mopubContainer);
			        mopubContainer.setVisibility(View.VISIBLE);
		        }
		    }

		};	            

		mopubNative = new MoPubNative(ApplicationEx.getInstance().getApplicationContext(),
				MOPUB_QULICKCHARGE_NATIVE_AD_UNIT_ID, mopubNetworkListener);

		// The renderer exists only so the request can be made. Its ViewBinder uses layout 0, and
		// the views are filled by hand in onNativeLoad.
		final ViewBinder viewBinder = new ViewBinder.Builder(0)
		 .build();
		MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
		mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);	            

		mopubNative.makeRequest();
	}
	
	/**
	 * Covers all three slots. The Facebook layout lives inside the rectangle container, so hiding
	 * that container hides it too.
	 */
	private void hideAds() {
		if (adRectangleContainer != null) adRectangleContainer.setVisibility(View.GONE);
		if (admobContainer != null) admobContainer.setVisibility(View.GONE);
		if (mopubContainer != null) mopubContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Re-binds the clock views on each call. In 12-hour mode, the 24-hour value picks AM for 0 to
	 * 11 and PM for 12 to 23; for example, 13:05 shows 01:05 PM.
	 */
	private void updateTimeDisplay() {
		timeText = (TextView)rootView.findViewById(R.id.time_text);
        timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));

		if(((ApplicationEx)getActivity().getApplication()).is12HourClock()) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
			int startHour = Integer.valueOf(simpleDateFormat.format(new Date()));

			if(startHour <= 11){
				ampmText.setText("AM");
			} else {
				ampmText.setText("PM");
			}
			ampmText.setVisibility(View.VISIBLE);
			timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
		} else {
			ampmText.setVisibility(View.GONE);
			timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
		}

        weekText = (TextView)rootView.findViewById(R.id.week_text);
		weekText.setText(DateUtils.getWeekString(System.currentTimeMillis(), "EEE", (ApplicationEx) getActivity().getApplication()));
        dateText = (TextView)rootView.findViewById(R.id.date_text);
        dateText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
        
        // Moves the full-charge countdown forward on every minute tick, even without a new battery
        // broadcast, and switches to -1 once 15 minutes have passed.
        if (isFullCharged && fullStartTime > 0 && isCharging) {
			minutesFull = (System.currentTimeMillis() - fullStartTime) / (60 * 1000);
			if (minutesFull < 15) {
				updateChargeState(2);
			} else {
				updateChargeState(-1);
			}
        }
	}
	
	/**
	 * The rectangle slot is bound and a fresh Facebook layout is inflated before each request.
	 */
	private void initFacebookContainer() {
		try {
			adRectangleContainer = (LinearLayout) rootView.findViewById(R.id.adRectangleViewContainer);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			facebookAdContainer = (LinearLayout) inflater.inflate(R.layout.facebook_charge_native_ads, null);
		} catch (Exception e) {}
	}
	/**
	 * A new NativeAd is built for each request, with all media cached up front. The listener
	 * ignores callbacks from earlier instances.
	 */
	private void loadFacebookAd() {
		try {
			facebookNativeAd = new com.facebook.ads.NativeAd(getActivity(), 
					AdIdProvider.getADID(getActivity().getApplicationContext(), 
							"YOUR_FACEBOOK_PLACEMENT_ID", "CHARGING_BOTTOM", "facebook", userType));
			facebookNativeAd.setAdListener(new FacebookAdListener());
			facebookNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
		} catch (Exception e) {}
	}
	
    /**
     * An error moves the waterfall on. A load of the current ad either shows it or holds it until
     * the screen is on. A click counts the click, updates the unlock time, sets fbClicked, logs to
     * both loggers and swaps in a house ad.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener  {
        @Override
        public void onError(Ad ad, AdError error) {
        	FlurryEventLogger.logEvent("CPM-QuickCharge-Error");
        	try {
    			if (getActivity() == null || getActivity().isFinishing()) return;
    			adFailCount++;
    			loadAdSource(adFailCount);
    		} catch (Exception e) {}
    		
        }
        @Override
        public void onAdLoaded(final Ad ad) {
			try {
				FlurryEventLogger.logEvent("CPM-QuickCharge-Loaded");
                // Callbacks from an earlier NativeAd instance fail the identity check and are
                // ignored.
                if (facebookNativeAd != null && facebookNativeAd == ad) {
                    if (adRectangleContainer == null || getActivity() == null || getActivity().isFinishing()) return;
                    AdStatistics.getInstance().collectionAdShow();
                    // Clears any earlier view registration before inflateAd registers the new
                    // layout.
                    facebookNativeAd.unregisterView();

                    if (fbShown) {
                        adRectangleContainer.setVisibility(View.VISIBLE);
                        if (facebookAdContainer != null) startViewAnimation(facebookAdContainer);
                        if (admobContainer != null) admobContainer.setVisibility(View.GONE);
                        inflateAd(facebookNativeAd, facebookAdContainer);
                    }
                    else {
                        try {
                            // With the screen off, the ad is only marked as held, through adState
                            // 1 and fbShownTime, for loadAdIfNeeded to show later. If reading the
                            // screen state throws, the catch shows the ad at once.
                            if (ChargeScreenManager.screenOn) {
                                fbShown = true;
                                adRectangleContainer.setVisibility(View.VISIBLE);
                                if (facebookAdContainer != null) startViewAnimation(facebookAdContainer);
                                if (admobContainer != null) admobContainer.setVisibility(View.GONE);
                                inflateAd(facebookNativeAd, facebookAdContainer);
                            } else {
                                adState = 1;
                                fbShownTime = System.currentTimeMillis();
                            }
                        } catch (Exception e) {
                            fbShown = true;
                            adRectangleContainer.setVisibility(View.VISIBLE);
                            if (facebookAdContainer != null) startViewAnimation(facebookAdContainer);
                            if (admobContainer != null) admobContainer.setVisibility(View.GONE);
                            inflateAd(facebookNativeAd, facebookAdContainer);
                        }
                    }

                    // The listener always returns false, so the touch continues to the SDK's own
                    // click handling. Its switch has no cases and does nothing.
                    facebookNativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                switch (view.getId()) {
                                    default:
                                        break;
                                }
                            }
                            return false;
                        }
                    });
                }
			} catch (Exception e) {}
        }
	    @Override
	    public void onAdClicked(Ad ad) {
			AdStatistics.getInstance().collectionAdClick();
	    	try {
	    		ApplicationEx.getInstance().updateLastUnlockTime(1);
	    	} catch (Exception e) {}
	    	FlurryEventLogger.logEvent("CPM-QuickCharge-CLicked");
		    fbClicked = true;
		    if(fbLogger != null){
        		fbLogger.logEvent("fb_ad_click");
            }
		    refreshShuffleAd();
	    }
	    @Override
	    public void onLoggingImpression(Ad ad) {
	      // Use this method to know when your ad has been displayed.
	    }
	 }
	/**
	 * Fills the Facebook native ad layout with the ad's assets and shows it
	 * in the rectangle ad container.
	 *
	 * @param nativeAd the object containing the ad's assets
	 * @param adView the view to be populated
	 */
	public void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView) {
	
	    // Create native UI using the ad metadata.
	    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
	    TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
	    com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) adView.findViewById(R.id.nativeAdMedia);
	    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
	    final FrameLayout fbImageLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
	
	    // Setting the Text.
	    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
	    nativeAdCallToAction.setVisibility(View.VISIBLE);
	
	    // Setting the title (link name)
	    nativeAdTitle.setText(nativeAd.getAdTitle());
	    
	    //Ad Body
	    nativeAdBody.setText(nativeAd.getAdBody());
	    //Ad image
	    com.facebook.ads.NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
	    // Scales the cover image to the screen width minus 16 dp and caps the height at a third of
	    // the screen. For example, a 1200x628 cover on a 1080x1920 screen at density 3 gives width
	    // 1032 and height 1032/1200*628 = 540, under the cap of 640.
	    int width = adCoverImage.getWidth();
	    int height = adCoverImage.getHeight();
	    WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    display.getMetrics(displayMetrics);
	    int displayWidth = displayMetrics.widthPixels-DisplayUtils.dpToPx(getActivity(), 16);
	    int displayHeigh = displayMetrics.heightPixels;
	    nativeAdMedia.setLayoutParams(
	    		new FrameLayout.LayoutParams(displayWidth, Math.min((int)(displayWidth*1.0/width*height), displayHeigh/3)));
	    
	    nativeAdMedia.setNativeAd(nativeAd);
	    // Created only on the first call, so the AdChoices icon goes into the first layout this
	    // method is given.
	    if (adChoicesView == null) {
	    	adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(getActivity(), 24), DisplayUtils.dpToPx(getActivity(), 24));
            params.gravity = Gravity.TOP| Gravity.RIGHT;
            fbImageLayout.addView(adChoicesView, params);
	    }
	    
	    // Register the ad view to be clickable.
	    nativeAd.registerViewForInteraction(adView);
	    adRectangleContainer.removeAllViews();
	    adRectangleContainer.addView(adView);
	}

	/**
	 * Runs after any ad click and pulls the next SMART_LOCK house ad. A null result leaves the
	 * current ad in place.
	 */
	private void refreshShuffleAd() {
		if (getActivity() == null || getActivity().isFinishing()) return;
		AdData adData = AdManager.getInstance(getActivity().getApplicationContext()).getAd("SMART_LOCK");
		if (adData != null) {
			lastSmartLockAd = adData;
			showShuffleAd(adData);
		}
	}
	
	/**
	 * Lets the next loadAdSource request these sources at once. facebookLastLoadTime and
	 * admobBannerLastLoadTime are kept.
	 */
	private void resetAdTimers() {
		admobLastLoadTime = 0;
		fbShownTime = 0;
		admobEcpmLastLoadTime = 0;
		adxLastLoadTime = 0;
		mopubLastLoadTime = 0;
	}
	
	/**
	 * Public so the host can stop broadcasts early. Clearing the field makes onDestroy skip its
	 * own unregister.
	 */
	public void cancelBroadcastReceiver() {
		if (getActivity() != null) {
			try {
				if (batteryReceiver != null) {
					getActivity().unregisterReceiver(batteryReceiver);
					batteryReceiver = null;
				}
			} catch (Exception e) {
                e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses timeLeftDetailBlock, which is bound in onCreateView, so this relies on that method
	 * having run first.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        
	        if (!showBlockApps) {
	        	rootView.findViewById(R.id.block_apps_layout).setVisibility(View.GONE);
	        	timeLeftDetailBlock.setVisibility(View.VISIBLE);
	        }
	}	
	/**
	 * Registers the receiver for battery, clock and screen events.
	 */
	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    IntentFilter iFilter = new IntentFilter();
	    iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	    iFilter.addAction(Intent.ACTION_TIME_TICK);
	    iFilter.addAction(ACTION_SCREEN_BOOST);
        iFilter.addAction(ACTION_GET_NOTIFICATION_COMPLETE);

	    // The receiver is registered on the host activity. ACTION_BATTERY_CHANGED is sticky, so
	    // the current battery state arrives without waiting for a change.
	    getActivity().registerReceiver(batteryReceiver, iFilter);
	}

		/**
		 * Resets the per-view ad and full-charge state and sets window flags to show over the lock
		 * screen. It then binds every view, draws the clock, shows a placeholder stage, starts the
		 * progress animation, starts the ad check and wires the SmartLock button.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			fbClicked = false;
	        rootView = inflater.inflate(R.layout.fragment_quickcharging_battery_old, null);
	        facebookLastLoadTime = 0;
	        fbShown = false;
	        adState = 0;
	        app = (ApplicationEx) getActivity().getApplication();

	        fbLogger = AppEventsLogger.newLogger(getActivity().getApplicationContext());
	        
	        // These flags dismiss the keyguard, show the window over the lock screen and hide the
	        // status bar.
	        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
	        ((ApplicationEx) getActivity().getApplication()).setScreenSaverActivity(getActivity());
	        
	        isFullCharged = false;
	        adAnimationStarted = false;
	        animationEnabled = true;
	        isPaused = false;
	        fullStartTime = 0;
	        minutesFull = 0;
        	adIndex = 0;

			adImageView = rootView.findViewById(com.facebook.ads.R.id.image);

			tipsText = (TextView) rootView.findViewById(R.id.tips);

			ampmText = (TextView) rootView.findViewById(R.id.ampm);

	   		batteryLayout = rootView.findViewById(R.id.battery_layout);
	   		chargeModeLayout = rootView.findViewById(R.id.charge_mode_layout);
	        batteryPercentText = (TextView)rootView.findViewById(R.id.battery_persentage);
	        // Shows N/A until the first battery broadcast fills in the real percentage.
	        batteryPercentText.setText(getString(R.string.current) + ": " + "N/A");
	        
	        timeText = (TextView)rootView.findViewById(R.id.time_text);
	        timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
			// Same 12-hour and 24-hour logic as updateTimeDisplay, run once for the first frame.
			if(((ApplicationEx)getActivity().getApplication()).is12HourClock()) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
				int startHour = Integer.valueOf(simpleDateFormat.format(new Date()));

				if (startHour <= 11){
					ampmText.setText("AM");
				} else {
					ampmText.setText("PM");
				}
				ampmText.setVisibility(View.VISIBLE);
				timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
			} else {
				ampmText.setVisibility(View.GONE);
				timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
			}
			weekText = (TextView)rootView.findViewById(R.id.week_text);
			weekText.setText(DateUtils.getWeekString(System.currentTimeMillis(), "EEE", (ApplicationEx) getActivity().getApplication()));
	        dateText = (TextView)rootView.findViewById(R.id.date_text);
	        dateText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
	        
	        speedTitleText = (TextView)rootView.findViewById(R.id.speed_title);
			speedTitleText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Toast toast = Toast.makeText(getActivity(), R.string.speed_charge_toast, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});

	        continuousTitleText = (TextView)rootView.findViewById(R.id.continuous_title);
			continuousTitleText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Toast toast = Toast.makeText(getActivity(), R.string.continuous_charge_toast, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});


	        trickleTitleText = (TextView)rootView.findViewById(R.id.trickle_title);
			trickleTitleText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Toast toast = Toast.makeText(getActivity(), R.string.trickle_charge_toast, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				};
			});
	        
			messagesView=rootView.findViewById(R.id.messages);
	        // The messages entry is shown only on API level 19 and up.
	        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2)
	        {
				messagesView.setVisibility(View.VISIBLE);
	        }

			messageNumText = (TextView)rootView.findViewById(R.id.message_num);
        	messagesView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(batteryCallback!=null){
						batteryCallback.gotoNotification();
					}
				}
			});
	        
	        timeLeftDetailBlock = rootView.findViewById(R.id.block_timeleft_detail);
	        fullChargedHourText = (TextView) rootView.findViewById(R.id.text_full_charged_hour);
		fullChargedMinuteText = (TextView) rootView.findViewById(R.id.text_full_charged_minute);
	        fullChargedText = (TextView) rootView.findViewById(R.id.full_charged_text);
	        // Draws stage 0 as a placeholder before any broadcast. chargeProgressBar is still null
	        // at this point, which updateChargeState tolerates.
	        updateChargeState(0);
			chargeProgressBar = (BatteryChargeProgressBar)rootView.findViewById(R.id.progress);
			chargeProgressBar.startCharging();
	        shadowLayout = rootView.findViewById(R.id.shadow_layout);
	        
	        adLoadPending = false;
	    	// onResume calls updateAD again right after. That second call usually finds the source
	    	// still inside its refresh interval and loads nothing.
	    	updateAD();
	        
	        setupSmartLockButton();
	        return rootView;
	    }

	@Override
	public void onDestroy() {
		// The receiver is unregistered and the screen-saver activity cleared only while the host
		// exists and is not finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (batteryReceiver != null) {
				getActivity().unregisterReceiver(batteryReceiver);
				batteryReceiver = null;
			}
			((ApplicationEx) getActivity().getApplication()).setScreenSaverActivity(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Ends the timed Flurry event when this fragment is page 1. It also reports the last house ad
	 * as shown successfully, using getActivity without a null check.
	 */
	public void onPause() {
		super.onPause();
		
		if (isCurrentPage())
			FlurryEventLogger.endTimedEvent(FLURRY_EVENT_NAME);
		if(lastSmartLockAd != null){
			AdManager.getInstance(getActivity().getApplicationContext()).onAdShowSuccess("SMART_LOCK", lastSmartLockAd);
		}
	}
	/**
	 * Restarts the timed event, re-runs the ad check and refreshes the clock. While notification
	 * access is off, the badge shows 1 as a prompt. When not charging, it forces the not-charging
	 * stage.
	 */
	public void onResume() {
		super.onResume();
		
		if (isCurrentPage())
			FlurryEventLogger.logEvent(FLURRY_EVENT_NAME, true);
		
		updateAD();
		updateTimeDisplay();
		if(! NotificationAccess.isEnabled(getActivity())){
            messageNumText.setVisibility(View.VISIBLE);
            messageNumText.setText(String.valueOf(1));
		}
		
		if (!isCharging) {
			updateChargeState(-1);
		}
	}

	public void setBatteryCallBack(BatteryCallback callback) {
		batteryCallback = callback;
	}
	
	/**
	 * Public entry point for the host to trigger the ad check. It does nothing while the fragment
	 * has no activity.
	 */
	public void updateAD() {
		if (getActivity() != null)
			loadAdIfNeeded();
	}
	
	
	
}
