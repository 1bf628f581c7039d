/*
 * Shows a device overview page with a general hardware list, CPU cores and live clock speeds,
 * thermal zones, battery state, sensor support, a GPU card, a share image and one native ad slot.
 * Setup runs from onActivityCreated through setupViews and initData. initData first loads a JSON
 * of earlier local measurements, so each create*Item method either reads from it or measures live
 * and records into a fresh JSON that onPause saves. General info comes from a local build, a list
 * stored by an earlier session, or cached server data, and background results reach the main
 * thread through MessageHandler codes 0 to 8 and uiHandler code 9. While resumed, a sampling
 * thread refreshes clocks and temperatures about once a second, a battery receiver fills the
 * battery card, and ad sources are tried in priority order, each failure moving to the next.
 */
package unnamed;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BatteryLPPageActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.service.lionmobiService;
import com.sytenia.powerclean2020.view.BorderTextView;
import com.sytenia.powerclean2020.view.ListViewForScrollView;
import com.sytenia.powerclean2020.view.PowerCleanGLSurfaceView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is an EventBus subscriber between onResume and onPause and owns two handlers. Many
 * of its fields are written on background threads and read on the main thread.
 */
public class DeviceInfoFragment3 extends Fragment {

	/**
	 * Whether the per-core clock list is shown; the CPU card header set up in setupCpuCores
	 * toggles it.
	 */
	private boolean cpuExpanded = false;
	/**
	 * Raised at the end of setupViews; until then the sampling thread only sleeps in one-second
	 * steps instead of reading hardware. It is volatile because the sampling thread reads it.
	 */
	private volatile boolean sampling = false;
	/**
	 * True between onResume and onPause. The sampling loop exits as soon as it reads false, so a
	 * pause stops sampling within about one pass.
	 */
	private volatile boolean resumed = false;
	/**
	 * Rows of the thermal card, cleared and refilled on the main thread from each sampling pass.
	 */
	private List<FeatureDescriptor> thermalItems;
	private ThermalDeviceAdapter thermalAdapter;
	private List<FeatureDescriptor> cpuClockItems;
	private ThermalDeviceAdapter cpuClockAdapter;
	/**
	 * Battery rows in a fixed order: health, current capacity, total capacity, voltage,
	 * temperature, status, charging and technology. batteryReceiver writes them by index, so the
	 * order built in setupBattery must not change.
	 */
	private List<FeatureDescriptor> batteryItems;
	private ThermalDeviceAdapter batteryAdapter;
	/**
	 * Last charge percentage, the intent's level scaled to 0..100 by its scale.
	 */
	private int batteryLevel = 0;
	/**
	 * The list behind the general card once showGeneralInfo has run, with the model-name row
	 * already removed; camera rows and the CPU description are patched into it later.
	 */
	private List<FeatureDescriptor> generalItems;
	private CpuThermalAdapter generalAdapter;
	private ListViewForScrollView generalList;
	private boolean overviewReady;
	/**
	 * Whether the brand logo file is already in AQuery's cache. Whenever a logo URL is known,
	 * setupViews replaces the fragment argument with that check.
	 */
	private boolean downloadImage;
	/**
	 * Whether a rear camera row may be shown. It is reloaded from the cameranumberFace preference
	 * and set by setCameraInfo, and it also picks which share-image layout drawTextToImage uses.
	 */
	private boolean dualCamera = true;
	/**
	 * Local measurements saved by an earlier onPause; when present, the create*Item methods read
	 * from it instead of measuring.
	 */
	private JSONObject savedInfoJson;
	/**
	 * Collects fresh measurements when nothing was saved; onPause writes it to preferences once.
	 */
	private JSONObject newInfoJson;
	private boolean thermalExpanded = false;
	private boolean otherFeaturesExpanded = false;
	/**
	 * Ad source names in the order they are tried; adFailCount is the index into it.
	 */
	private List<String> adPriorityList;
	private String userType;
	private StorageInfo appInfoHelper;
	private RelativeLayout fbAdView;
	private boolean fbAdViewInflated;
	private AppEventsLogger fbLogger;
	private ApplicationEx app;
	private NativeAd fbNativeAd;
	private AdChoicesView adChoicesView;
	private LinearLayout adContainer;
	FrameLayout admobContainer;
	private long lastAdmobEcpmLoadTime = 0L;
	private long lastAdmobLoadTime = 0L;
	private long lastAdxLoadTime = 0L;
	private AQuery viewQuery;
	private String brandUrl;
	private String frontCameraMp;
	private String backCameraMp;
	/**
	 * Chevron drawables shared by the CPU, thermal and other-features cards; expandIconOpen marks
	 * an expanded section.
	 */
	private FontIconDrawable expandIconOpen;
	private FontIconDrawable expandIconClose;
	/**
	 * Records whether the previous sampling thread was still running at the last onResume, so a
	 * second thread is not started beside it.
	 */
	private boolean thermalThreadAlive = false;
	private Thread samplingThread = null;

	/**
	 * Position in adPriorityList of the source being tried; each failure or unrecognised source
	 * increments it.
	 */
	private int adFailCount;
	private View rootView;
	private boolean hasModelName = false;
	
	private ViewGroup rootGroup;
	/**
	 * Size of the share banner, recorded by changeBitmap and used by drawTextToImage to place
	 * every text row.
	 */
	private int bannerWidth;
	private int bannerHeight;
	/**
	 * Lets onPause write newInfoJson only on its first run for this instance.
	 */
	private boolean pendingSave = true;

	/**
	 * Thread running InfoLoader; the loader refers to the fragment only weakly.
	 */
	private static Thread backgroundThread;
	/**
	 * Used by the share image for the screen resolution.
	 */
	private DeviceInfo hardwareInfo;

	private long lastFacebookLoadTime;

	/**
	 * Main-thread handler for message 9, sent by the GpuInfo event handler. It fills and shows the
	 * GPU card and shows the clock only above 1,000,000; for example, 600000000 becomes 600MHz
	 * after two divisions by 1000.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9:
				viewQuery.id(R.id.layout_gpu_card)
						.visibility(View.VISIBLE);
				viewQuery.id(R.id.txt_gpu_factory)
						.text(gpuVendor);
				viewQuery.id(R.id.txt_gpu_model)
						.text(gpuSummary);
				// The message object is the boxed long from DeviceInfo.getGpuClockSpeed, so this
				// cast must match what onEventAsync puts in.
				long clockSpeed = (Long) msg.obj;
				if (clockSpeed > 1000000){
					viewQuery.id(R.id.layout_gpu_clock_speed)
					.visibility(View.VISIBLE);
					viewQuery.id(R.id.txt_gpu_clock_speed)
							.text(clockSpeed / 1000 / 1000 + "MHz");
				}
				// The share image uses the GPU fields, so the share button is wired only after
				// they have been filled.
				setupShareButton();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * GPU strings written on the EventBus background thread in onEventAsync and read on the main
	 * thread by the GPU card and the share image.
	 */
	private String gpuVendor;
	private String gpuFullName;
	private String gpuRenderer;

	/**
	 * Runs after onCreateView, so rootGroup and the font icons exist before setupViews uses them.
	 * The ad priority list is built here, but ads load only from onResume or an OverviewEvent.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupViews();
		initAdPriority();
	}

	/**
	 * Starts the ad waterfall again from the top of the priority list.
	 */
	private void restartAdLoading() {
		adFailCount = 0;
		loadAdAtIndex(adFailCount);
	}
	
	/**
	 * Hides both ad slots; used when the current priority entry is none.
	 */
	private void hideAdContainers() {
		if (adContainer != null) {
			adContainer.setVisibility(View.GONE);
		}
		if (admobContainer != null) {
			admobContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Destroys any previous native ad before requesting a new one, so only the latest request can
	 * reach FbAdListener. The placement id comes from AdIdProvider for this slot and user type.
	 * Any exception is swallowed, which leaves the waterfall where it stands.
	 */
	private void loadFacebookAd() {
		try {
			if (fbNativeAd != null) {
				fbNativeAd.destroy();
			}
			fbNativeAd = new NativeAd(getActivity(), AdIdProvider.getADID(
					 getActivity().getApplicationContext(), "FACEBOOK_PLACEMENT_ID",
					"DEVICE_INFO_OVERVIEW_TOP", "facebook", userType));
			fbNativeAd.setAdListener(new FbAdListener());

			// Initiate a request to load an ad.
			fbNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
			Logger.e("DeviceInfoOverView", "Load Ad");
		} catch (Exception e) {

		}
	}

	/**
	 * Looks up the container and inflates a fresh ad layout each time the Facebook source is
	 * tried; inflateAd later fills this view and places it in the container.
	 */
	private void prepareFacebookAdView() {
		try {
			adContainer = (LinearLayout) rootGroup
					.findViewById(R.id.nativeAdContainer);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				fbAdView = (RelativeLayout) inflater.inflate(
						R.layout.facebook_native_about_device, null);
				fbAdViewInflated = true;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs on backgroundThread and picks the general-info source: cached server info if present, a
	 * server request when Wi-Fi or mobile data is reported, otherwise the locally built list.
	 * Results reach the UI through messageHandler. The weak reference lets a destroyed fragment be
	 * collected while the thread is still running.
	 */
	static class InfoLoader implements Runnable {
		private WeakReference<DeviceInfoFragment3> fragmentRef;
		
		public InfoLoader(DeviceInfoFragment3 fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void run() {
			try {
				DeviceInfoFragment3 fragment = this.fragmentRef.get();
				if (fragment != null) {
					String deviceInfo = fragment.getCachedDeviceInfo();
					// getCachedDeviceInfo returns an empty string when nothing was stored.
					if (deviceInfo != null && !"".equals(deviceInfo)) {

						fragment.loadDeviceInfo(true, deviceInfo);

					} else {

						if (DeviceInfo.IsNetworkWIFI(fragment.getActivity()
								.getApplicationContext())
								|| DeviceInfo.IsMobile(fragment.getActivity()
										.getApplicationContext())) {

							fragment.requestDeviceInfo();
						} else {

							// No network: fall back to values measured on the device.
							fragment.loadDeviceInfo(false, null);
						}
					}
				}
			} catch (Exception e) {
				
			}
		}

	}

	/**
	 * Formats a whole-degree Celsius reading in the unit chosen in the application settings; for
	 * Fahrenheit, BatteryHelper converts the value first.
	 */
	private String formatTemperature(int tempreture) {
		if (((ApplicationEx) getActivity().getApplicationContext())
				.isCelsius()) {
			// Show by ℃
			return tempreture + "\u2103";
		} else {
			// Show by ℉
			return BatteryHelper
					.temperatureConvert2Fahrenheit(tempreture) + "\u2109";
		}
	}

	private FeatureDescriptor createInfoItem(String name, String description) {
		FeatureDescriptor item = new FeatureDescriptor();
		item.setName(name);
		item.setDescription(description);
		return item;
	}

	/**
	 * Returns null instead of throwing when the key is missing or its value cannot be unboxed, so
	 * callers must check for null.
	 */
	private FeatureDescriptor createThermalItem(Map<String, Integer> map,
			String key) {
		FeatureDescriptor item = null;
		try {
			item = createInfoItem(key, formatTemperature((int) (map.get(key))));
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * Loop run by samplingThread while resumed. Each pass reads the GPU clock, per-core CPU
	 * clocks, the clock range and the thermal zones on this thread, pushes temperatures to the
	 * service's monitor, then hands the UI update to runOnUiThread. It aims for one pass per
	 * second.
	 */
	private Runnable samplingTask = new Runnable() {
		@Override
		public void run() {
			while (resumed) {
				// setupViews raises sampling only after the views and adapters exist, so until
				// then the thread waits here.
				if (!sampling) {
					SystemClock.sleep(1000);
					continue;
				}
				long start = System.currentTimeMillis();

				// Get gpu clock speed
				DeviceInfo.getGpuClockSpeed();

				// Get cpu clock speed
				final long[] speeds = DeviceInfo.getCpuClockSpeed();
				final long[] minMax = DeviceInfo.getCpuClockSpeedRange();

				// Get thermal
				final Map thermal = DeviceInfo.getThermal();
				// No thermal zones were read: message 5 hides the whole temperature card.
				if (thermal.size() == 0) {
					Message msg = Message.obtain();
					msg.what = 5;
					messageHandler.sendMessage(msg);
				}
				// The system battery temperature is passed to the service monitor with second
				// argument 0, and a sensor reading with 1.
				if (lionmobiService.tempMonitor != null
						&& DeviceInfoFragment3.this.getActivity() != null){
					lionmobiService.tempMonitor.setGlobal_temp(
						BatteryHelper.getTempBySys(DeviceInfoFragment3.this
								.getActivity().getApplicationContext()), 0);
				}
				
				// A sensor reading of 0 is treated as no reading and is not forwarded.
				int temMini = BatteryHelper.getTemperatureSensor();
				if (temMini != 0 && lionmobiService.tempMonitor != null) {
					lionmobiService.tempMonitor.setGlobal_temp(temMini, 1);
				}

				// Lists and adapters may only be touched on the main thread, so everything below
				// is posted there. The activity is checked again inside because it may detach
				// before the post runs.
				if (DeviceInfoFragment3.this.getActivity() != null) {
					DeviceInfoFragment3.this.getActivity().runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									try {
										if (DeviceInfoFragment3.this
												.getActivity() == null)
											return;

										// Each pass publishes the latest battery and CPU
										// temperatures held by ApplicationEx to any EventBus
										// subscriber.
										TemperatureEvent event = new TemperatureEvent(
												ApplicationEx.batteryTemperature);
										event.setCpuTemp(ApplicationEx.cpuTemperature);
										EventBus.getDefault().post(event);

										// CPU Clock
										if (cpuClockItems != null) {
											cpuClockItems.clear();
											// The range row appears only when both ends reach 1000
											// before division; for example, 300000 and 2016000
											// give 300MHz - 2016MHz. It goes through message 2, so
											// showCpuRange runs on a later main-thread turn.
											if (minMax[0] / 1000 > 0
													&& minMax[1] / 1000 > 0) {
												FeatureDescriptor clkRange = createInfoItem(
														"Clock Range",
														String.format(
																"%sMHz - %sMHz",
																minMax[0] / 1000,
																minMax[1] / 1000));
												Message clkMessage = Message
														.obtain();
												clkMessage.what = 2;
												clkMessage.obj = clkRange;
												messageHandler
														.sendMessage(clkMessage);
											}

											FeatureDescriptor item = null;
											// One row per core in array order, named CPU0, CPU1
											// and so on.
											for (int i = 0; i < speeds.length; i++) {
												long speed = speeds[i];
												String clock = "";
												// -1 marks an offline core, shown with the stopped
												// text. Other values are divided by 1000, so 1804800
												// shows as 1804MHz.
												if (speed == -1) { // OFFLINE
													clock = DeviceInfoFragment3.this
															.getString(R.string.stopped);
												} else {
													clock = speed / 1000
															+ "MHz";
												}

												item = createInfoItem("CPU"
														+ i, clock);

												
												cpuClockItems.add(item);

												cpuClockAdapter.notifyDataSetChanged();
												
											}
											
										}

										// Thermal
										
										if (thermalItems != null && thermal.size() > 0) {
											Object[] thermalKeys = thermal
													.keySet().toArray();
											// Keys sort by length first, then alphabetically, so
											// numbered names keep numeric order: a9 comes before
											// a10, which plain string order would reverse.
											Arrays.sort(thermalKeys,
													new Comparator<Object>() {

														@Override
														public int compare(
																Object lhs,
																Object rhs) {
															int res = 0;
															if (lhs == null
																	|| rhs == null) {
																res = 0;
															} else {
																String left = (String) lhs;
																String right = (String) rhs;
																if (left.length() != right
																		.length()) {
																	res = left
																			.length()
																			- right.length();
																} else {
																	res = left.compareTo(right);
																}
															}
															return res;
														}
													});
											thermalItems.clear();
											for (Object key : thermalKeys) {
												// Zones reporting 0 or less are left out of the
												// card.
												if (((Integer) thermal.get(key)) > 0) {
													FeatureDescriptor item = createThermalItem(
															thermal,
															(String) (key));
													if (null != item)
														thermalItems.add(item);
												}
											}
											
											thermalAdapter.notifyDataSetChanged();

										}
									} catch (Exception e) {
										
									}

								}
							});
				}

				// Sleeps only for the rest of the one-second slot, and not at all if 100 ms or
				// less remains. A pass taking 250 ms sleeps 750 ms; one taking 950 ms starts the
				// next pass at once.
				long used = System.currentTimeMillis() - start;
				long waiting = 1000 - used;
				if (waiting > 100) {
					SystemClock.sleep(waiting);
				}
			}
		}
	};

	/**
	 * Inflates the overview layout with no parent and prepares the card header icons. The lookups
	 * that need data happen later, in setupViews.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.fragment_aboutdevice_overview, null);
		rootGroup = (ViewGroup) rootView;
		// Set CPU Font Icon

		ImageView generalFontIcon = (ImageView) rootView
				.findViewById(R.id.font_icon_cpu);
		FontIconDrawable generalIcon = FontIconDrawable
				.inflate(getContext(), R.xml.font_icon20);
		generalIcon
				.setTextSize(getResources()
						.getDimensionPixelSize(
								R.dimen.overview_card_txt_textsize24));
		generalFontIcon.setBackgroundDrawable(generalIcon);

		// Set battery Font Icon

		ImageView thermalFontIcon = (ImageView) rootView
				.findViewById(R.id.font_icon_battery);
		FontIconDrawable thermalIcon = FontIconDrawable
				.inflate(getContext(), R.xml.font_icon22);
		thermalIcon
				.setTextSize(getResources()
						.getDimensionPixelSize(
								R.dimen.overview_card_txt_textsize24));
		thermalFontIcon.setBackgroundDrawable(thermalIcon);

		// Set GPU Font Icon

		ImageView batteryFontIcon = (ImageView) rootView
				.findViewById(R.id.font_icon_gpu);
		FontIconDrawable batteryIcon = FontIconDrawable
				.inflate(getContext(), R.xml.font_icon21);
		batteryIcon
				.setTextSize(getResources()
						.getDimensionPixelSize(
								R.dimen.overview_card_txt_textsize24));
		batteryFontIcon.setBackgroundDrawable(batteryIcon);

		// Set other feature Font Icon

		ImageView otherFeatureFontIcon = (ImageView) rootView
				.findViewById(R.id.font_icon_other);
		FontIconDrawable otherFeatureIcon = FontIconDrawable
				.inflate(getContext(), R.xml.font_icon28);
		otherFeatureIcon.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.overview_card_txt_textsize24));
		otherFeatureFontIcon.setBackgroundDrawable(otherFeatureIcon);

		// Set expand/collapse Font Icon

		expandIconOpen = FontIconDrawable.inflate(getContext(),
				R.xml.font_icon56);
		expandIconClose = FontIconDrawable.inflate(getContext(),
				R.xml.font_icon55);
		expandIconClose.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.overview_card_txt_textsize24));
		expandIconOpen.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.overview_card_txt_textsize24));
		return rootView;
	}

	/**
	 * Order matters here. The logo URL and cache flag must be set before initData, because
	 * showGeneralInfo, reached from initData, passes them to showBrandLogo. viewQuery, app and
	 * hardwareInfo must exist before any create*Item runs. sampling is raised last, so the
	 * sampling thread reads hardware only after the clock and thermal lists exist.
	 */
	private void setupViews() {
		overviewReady = false;
		// A 1x1 GL surface is added with id R.id.surface; onResume, onPause and configureGlSurface
		// find it by that id.
		PowerCleanGLSurfaceView surface = new PowerCleanGLSurfaceView(
				getActivity());
		surface.setId(R.id.surface);
		ViewGroup overViewlayout = (ViewGroup) rootGroup
				.findViewById(R.id.layout_device_overview);
		overViewlayout.addView(surface, new ViewGroup.LayoutParams(1, 1));
		final ScrollView scrollView = (ScrollView) rootGroup
				.findViewById(R.id.device_overview_scrollview);
		// Returns false so the ScrollView still scrolls. On finger lift it logs an event when the
		// bottom is reached; for example, content 2000 px tall in an 800 px view scrolled to 1200
		// gives 2000 <= 2000.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						int scrollY = v.getScrollY();
						int height = v.getHeight();
						int scrollViewMeasuredHeight = scrollView.getChildAt(0)
								.getMeasuredHeight();
						if (scrollViewMeasuredHeight <= scrollY
								+ height) {
							FlurryEventLogger
									.logEvent("设备信息-概览页滑动到底部",
											"DeviceInfo - Slide to bottom in Overview");
						}
						break;

					default:
						break;
					}
				} catch (Exception e) {
				}

				return false;
			}
		});
		// The fragment expects getArguments to be non-null, carrying downloadImg and brandUrl from
		// whoever created it.
		downloadImage = getArguments().getBoolean("downloadImg", false);
		brandUrl = getArguments().getString("brandUrl");

		// With no URL given, the manufacturer is matched case-insensitively by substring against
		// brands_array. Every entry is checked and the last match wins, so with entries acme and
		// corp, a manufacturer acmecorp picks corp.
		if (brandUrl == null) {
			String brand = Build.MANUFACTURER;
			String brandName = null;
			String[] brands = getResources().getStringArray(
					R.array.brands_array);

			for (int j = 0; j < brands.length; j++) {

				if (brand.toLowerCase().contains(brands[j].toLowerCase())) {
					brandName = brands[j];
				}
			}

			if (brandName != null) {	
				brandUrl = "http://www.logo-cdn.example/images/brand_logo/" + brandName + ".png";
			}
		}

		appInfoHelper = new StorageInfo(getActivity()
				.getApplicationContext());
		hardwareInfo = new DeviceInfo(getActivity().getApplicationContext());
		viewQuery = new AQuery(getActivity());
		// The argument is replaced here: downloadImage ends true only when the logo is already in
		// AQuery's file cache.
		if (brandUrl != null) {
			File f = viewQuery.getCachedFile(brandUrl);
			if (f != null) {
				downloadImage = true;
			} else {
				downloadImage = false;
			}
		}

		app = (ApplicationEx) getActivity().getApplication();

		// Initilize a logger
		fbLogger = AppEventsLogger.newLogger(getActivity()
				.getApplicationContext());

		initData();
		sampling = true;
		View view = rootGroup.findViewById(R.id.general_information_layout);
		view.setFocusable(true);
		view.requestFocus();
	}

	/**
	 * Shows an app-install ad in the AdMob slot. Index 1, the eCPM-floor source, always takes the
	 * slot and hides the Facebook container. Other indexes show only if no Facebook ad is visible,
	 * so a visible Facebook ad is not displaced by a plain AdMob or AdX result.
	 */
	private void showAdmobInstallAd(final NativeAppInstallAd appInstallAd, int adIndex) {
		admobContainer = (FrameLayout) rootGroup.findViewById(R.id.layout_native_admob);

		
		NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity()
				.getLayoutInflater().inflate(
						R.layout.layout_admob_native_deviceinfo_install, null);

		// The children are registered and filled before the view is attached; removeAllViews then
		// drops any earlier ad in the slot.
		populateAppInstallAdView(appInstallAd, adView);
		admobContainer.removeAllViews();
		admobContainer.addView(adView);
		if (adIndex == 1) {
			admobContainer.setVisibility(View.VISIBLE);
			if (adContainer != null) {
				adContainer.setVisibility(View.GONE);
			}
		} else if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
			admobContainer.setVisibility(View.GONE);
		} else {
			admobContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Registers each child with the ad view before filling its text, so the SDK tracks those
	 * views. setNativeAd comes last, after every asset is set.
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
			NativeAppInstallAdView adView) {
		adView.setHeadlineView(adView
				.findViewById(R.id.txt_ads_banner_title));
		adView.setIconView(adView
				.findViewById(R.id.img_ads_banner_logo));
		adView.setBodyView(adView
				.findViewById(R.id.txt_ads_banner_des));
		adView.setCallToActionView(adView.findViewById(R.id.btn_ads_banner));

		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd
				.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd
				.getBody());
		((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd
				.getCallToAction());

		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd
				.getIcon().getDrawable());
		
		adView.setNativeAd(nativeAppInstallAd);
	}
	/**
	 * Uses the same slot rule as showAdmobInstallAd, for content ads.
	 */
	@SuppressWarnings("deprecation")
	private void showAdmobContentAd(final NativeContentAd nativeContentAd, int adIndex) {
		admobContainer = (FrameLayout) rootGroup.findViewById(R.id.layout_native_admob);
		NativeContentAdView adView = (NativeContentAdView) getActivity()
				.getLayoutInflater().inflate(
						R.layout.layout_admob_native_deviceinfo_content, null);
		populateContentAdView(nativeContentAd, adView);
		admobContainer.removeAllViews();
		admobContainer.addView(adView);
		if (adIndex == 1) {
			admobContainer.setVisibility(View.VISIBLE);
			if (adContainer != null) {
				adContainer.setVisibility(View.GONE);
			}
		}else if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
			admobContainer.setVisibility(View.GONE);
		} else {
			admobContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Headline and body pass through Html.fromHtml, and a null value becomes the text null through
	 * String.valueOf. The logo view is hidden when the ad has no logo.
	 */
	private void populateContentAdView(NativeContentAd nativeContentAd,
			NativeContentAdView adView) {
		adView.setHeadlineView(adView
				.findViewById(R.id.txt_ads_banner_title));
		adView.setBodyView(adView
				.findViewById(R.id.txt_ads_banner_des));
		adView.setCallToActionView(adView.findViewById(R.id.btn_ads_banner));
		adView.setLogoView(adView
				.findViewById(R.id.img_ads_banner_logo));
		((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String
				.valueOf(nativeContentAd.getHeadline())));
		((TextView) adView.getBodyView()).setText(Html.fromHtml(String
				.valueOf(nativeContentAd.getBody())));
		((BorderTextView) adView.getCallToActionView()).setText(nativeContentAd
				.getCallToAction());

		com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(
					logoImage.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(nativeContentAd);
	}
	
	/**
	 * Returns the server device-info JSON stored by saveDeviceInfoString, or an empty string when
	 * none was stored.
	 */
	private String getCachedDeviceInfo() {
		return (String) SpUtil.getByTransfer(ApplicationEx
				.getInstance().getApplicationContext(), "deviceInfoStr", "");

	}

	private void saveDeviceInfoString(String deviceInfo) {
		
		try{

			SpUtil.putToNew(ApplicationEx.getInstance().getApplicationContext(), "deviceInfoStr", deviceInfo);

		}catch(Exception e){
			
		}
	}
	

	/**
	 * Handles message 4 from createCpuItem's background read. The row named with the cpu string
	 * gets the new description. Only when updateView is 1, meaning a non-empty CPU name was read,
	 * are the adapter refreshed and the CPU model line shown. Does nothing if the activity is gone
	 * or the list is not built yet.
	 */
	private void updateCpuModel(String info, int updateView) {

		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		try {

			if (generalItems != null && generalItems.size() > 0) {
				boolean updateItem = false;
				FeatureDescriptor item;
				for (Iterator<FeatureDescriptor> iterator = generalItems
						.iterator(); iterator.hasNext();) {
					item = iterator.next();
					if (getString(R.string.cpu) != null
							&& getString(R.string.cpu).equals(item.getName())) {
						item.setDescription(info);
						updateItem = true;
						break;
					}

				}
				if (updateItem && updateView == 1) {
					generalAdapter.notifyDataSetChanged();
					viewQuery
							.id(R.id.txt_cpu_model_information).text(info);
					viewQuery
							.id(R.id.layout_cpu_model_information).visibility(View.VISIBLE);

				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Expects the model-name entry at index 0: it goes to the header and is removed, so the list
	 * passed in is changed and becomes generalItems. Every call builds a new adapter, so a later
	 * call replaces what an earlier one showed.
	 */
	private void showGeneralInfo(List<FeatureDescriptor> generalInfoList) {

		showBrandLogo(downloadImage);
		showModelName(generalInfoList.get(0));
		generalInfoList.remove(0);
		overviewReady = false;
		for (Iterator<FeatureDescriptor> iterator = generalInfoList.iterator(); iterator
				.hasNext();) {
			FeatureDescriptor item = iterator.next();
			// Only the first row named CPU is considered; its description, if non-empty, also
			// fills the separate CPU model line.
			if (item.getName().equals("CPU")) {
				if (item.getDescription() != null
						&& !item.getDescription().equals("")) {
					viewQuery
							.id(R.id.txt_cpu_model_information).text(item
									.getDescription());
					viewQuery
							.id(R.id.layout_cpu_model_information)
							.visibility(View.VISIBLE);
				}
				break;
			}
		}
		viewQuery.id(R.id.general_information_layout)
				.visibility(View.VISIBLE);

		generalList = (ListViewForScrollView) rootGroup
				.findViewById(R.id.general_list);
		generalList.setSelector(new ColorDrawable(0));

		generalItems = generalInfoList;
		generalAdapter = new CpuThermalAdapter(getActivity()
				.getApplicationContext(), generalItems);
		generalList.setAdapter(generalAdapter);
		generalAdapter.notifyDataSetChanged();
		View view = rootGroup.findViewById(R.id.general_information_layout);
		view.setFocusable(true);
		view.requestFocus();

	}

	private String deviceModelName;

	/**
	 * Also keeps the name for the share image.
	 */
	private void showModelName(FeatureDescriptor item) {
		deviceModelName = item.getDescription();
		viewQuery.id(R.id.txt_brand_name).text(item
				.getDescription());
	}

	/**
	 * With a logo URL, the image replaces the manufacturer text: a cached file is used directly,
	 * otherwise the image is fetched only when Wi-Fi or mobile data is reported. Without a URL,
	 * the manufacturer name is shown in capitals instead.
	 */
	private void showBrandLogo(boolean downloadImg) {
		if (brandUrl != null) {
			viewQuery.id(R.id.img_brand_logo)
					.visibility(View.VISIBLE);
			viewQuery.id(R.id.txt_brand_manufacturer)
					.visibility(View.GONE);
			if (downloadImg) {
				File f = viewQuery.getCachedFile(brandUrl);
				if (f != null) {
					viewQuery.id(R.id.img_brand_logo).image(f,
							300);
				} else {

					if (DeviceInfo.IsNetworkWIFI(getActivity()
							.getApplicationContext())
							|| DeviceInfo.IsMobile(getActivity()
									.getApplicationContext())) {
						viewQuery.id(R.id.img_brand_logo).image(
								brandUrl, false, true);
					}

				}
			} else {
				if (DeviceInfo.IsNetworkWIFI(getActivity()
						.getApplicationContext())
						|| DeviceInfo.IsMobile(getActivity()
								.getApplicationContext())) {
					viewQuery.id(R.id.img_brand_logo).image(
							brandUrl, false, true);
				}
			}
		} else {
			viewQuery.id(R.id.img_brand_logo)
					.visibility(View.GONE);
			viewQuery.id(R.id.txt_brand_manufacturer)
					.visibility(View.VISIBLE).text(
							Build.MANUFACTURER.toUpperCase());
		}
	}

	/**
	 * Builds the list on the calling thread and posts it to the main thread. Code 1 carries parsed
	 * server data, which is also saved for later starts; code 0 carries the local fallback, which
	 * is only shown.
	 */
	private void loadDeviceInfo(boolean cached, String deviceInfo) {

		if (cached) {
			List<FeatureDescriptor> list = parseDeviceInfo(deviceInfo);
			Message m = Message.obtain();
			m.what = 1;
			m.obj = list;
			messageHandler.sendMessage(m);
		} else {
			List<FeatureDescriptor> list = buildDefaultInfoList();
			Message m = Message.obtain();
			m.what = 0;
			m.obj = list;
			messageHandler.sendMessage(m);

		}
	}

	/**
	 * Turns the server JSON into general rows, model name first. Server fields supply the model
	 * name, CPU and screen size; memory, storage, screen, system and cameras come from local
	 * helpers. A parse failure returns the rows added before it, possibly none.
	 */
	private List<FeatureDescriptor> parseDeviceInfo(String deviceInfo) {
		List<FeatureDescriptor> generalInfoList = new ArrayList<FeatureDescriptor>();
		hasModelName = false;
		try {
			JSONObject jsonObject = new JSONObject(deviceInfo);

			// Model
			FeatureDescriptor model = new FeatureDescriptor();
			model.setName("modelName");
			String modelname = "";
			try {
				modelname = jsonObject.optString("modelName", "");
			} catch (Exception e) {
			}
			// A missing, empty or literal null model name falls back to the locally built name.
			// Otherwise the server name heads the list and a second model row shows the local one.
			if (modelname == null || "".equals(modelname)
					|| "null".equals(modelname)) {
				model.setDescription(deviceModelName = createModelItem().getDescription());
				generalInfoList.add(model);
			} else {
				deviceModelName = modelname;
				model.setDescription(modelname);
				generalInfoList.add(model);
				hasModelName = true;

				FeatureDescriptor descriptor = new FeatureDescriptor();
				descriptor.setName(getResources().getString(R.string.model));
				descriptor.setDescription(createModelItem().getDescription());
				generalInfoList.add(descriptor);
			}

			// CPU
			FeatureDescriptor cpu = new FeatureDescriptor();
			String cpuName = "";
			// The server CPU name is used only when the server also sent a model name; otherwise
			// the CPU is read from the device.
			if (!"".equals(jsonObject.optString("modelName", ""))) {
				cpuName = jsonObject.optString("cpu", "");
			} else {
				cpuName = DeviceInfo.getCpuName();
			}
			if (cpuName != null && !cpuName.equals("")) {
				cpu.setName(getResources().getString(R.string.cpu));
				cpu.setDescription(cpuName);
				generalInfoList.add(cpu);
			}

			// Screen Size
			FeatureDescriptor screenSize = new FeatureDescriptor();
			screenSize.setName(getResources().getString(R.string.screen_size));
			// A missing screen size leaves only the inch suffix.
			screenSize.setDescription(jsonObject.optString("screenSize", "")
					+ getResources().getString(R.string.inch));
			generalInfoList.add(screenSize);

			// Memory
			FeatureDescriptor memory = createMemoryItem();

			// Storage
			FeatureDescriptor storage = createStorageItem();

			// Screen
			FeatureDescriptor screen = createScreenItem();

			// Camera
			FeatureDescriptor camera = createCameraItem(0);
			FeatureDescriptor backFacecamera = createCameraItem(1);
			// On page 2 of MainActivity, the camera helpers that may start a background
			// measurement are used; elsewhere only stored preferences are read. A failed cast
			// keeps the preference-based rows.
			try {
				int currentIndex = ((MainActivity) getActivity()).getIndex();
				if (currentIndex == 2) {
					camera = createFrontCameraItem();
					backFacecamera = createBackCameraItem();
				}
			} catch (Exception e) {
			}
			
			FeatureDescriptor system = createSystemItem();

			generalInfoList.add(memory);
			generalInfoList.add(storage);
			generalInfoList.add(screen);
			generalInfoList.add(system);
			// The front camera row is added only if it has a name, the rear row only if it is
			// non-null.
			if (camera != null && camera.getName() != null
					&& !camera.getName().equals("")) {
				generalInfoList.add(camera);
			}
			if (backFacecamera != null) {
				generalInfoList.add(backFacecamera);
			}
		} catch (Exception e) {
		}
		return generalInfoList;
	}

	/**
	 * Builds a camera row from stored megapixel preferences. i == 0 reads newCamerafront; any
	 * other value reads newCameraback, which is used only while cameranumberFace is true. Returns
	 * null when the preference is missing or empty. It also reloads dualCamera and stores the
	 * suffixed text in frontCameraMp or backCameraMp, which the share image uses.
	 */
	private FeatureDescriptor createCameraItem(int i) {
		FeatureDescriptor descriptor = null;
		try {
			dualCamera = app.getGlobalSettingPreference()
					.getBoolean("cameranumberFace", false);
			if (i == 0) {
				if (null != app.getGlobalSettingPreference().getString(
						"newCamerafront", null)) {

					frontCameraMp = app.getGlobalSettingPreference().getString(
							"newCamerafront", null);
					if (frontCameraMp == null || frontCameraMp.equals("")) {
						return descriptor;
					}
					// The unit suffix is added to the freshly read preference, so repeated calls
					// do not stack suffixes.
					frontCameraMp += " "
							+ getResources().getString(R.string.Mega_Pixels);
					descriptor = new FeatureDescriptor();
					descriptor.setName(getString(R.string.face_camera));
					descriptor.setDescription(frontCameraMp);

				}
			} else {
				if (null != app.getGlobalSettingPreference().getString(
						"newCameraback", null)
						&& dualCamera == true) {
					backCameraMp = app.getGlobalSettingPreference().getString(
							"newCameraback", null);
					if (backCameraMp == null || backCameraMp.equals("")) {
						return descriptor;
					}
					backCameraMp += " "
							+ getResources().getString(R.string.Mega_Pixels);
					descriptor = new FeatureDescriptor();
					descriptor.setName(getString(R.string.sight_camera));
					descriptor.setDescription(backCameraMp);

				}
			}

			
		} catch (Exception e) {
		}
		return descriptor;
	}

	/**
	 * Stores the shown list in preferences under generalDeviceInfoList for parseGeneralInfo on the
	 * next start. JSONObject.quote escapes each value, and a null name or description is written
	 * as the text null. For example, one row A/B ends as
	 * {"data":[{"name":"A","description":"B"}]}.
	 */
	private void saveGeneralInfo(List<FeatureDescriptor> list) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"data\":[");
		for (FeatureDescriptor item : list) {
			buffer.append("{\"name\":")
					.append(JSONObject.quote(String.valueOf(item.getName())))
					.append(",\"description\":")
					.append(JSONObject.quote(String.valueOf(item.getDescription())))
					.append("},");
		}
		// Drop the trailing "}," and close the last item, the array and the object
		String json = buffer.substring(0, buffer.length() - 2) + "}]}";
		SpUtil.putToNew(ApplicationEx.getInstance().getApplicationContext(),
				"generalDeviceInfoList", json);
	}

	/**
	 * Handles message 2 from the sampling loop.
	 */
	private void showCpuRange(FeatureDescriptor item) {
		viewQuery.id(R.id.layout_cpu_range_information)
				.visibility(View.VISIBLE);
		viewQuery.id(R.id.txt_cpu_range_information)
				.text(item.getDescription());
	}

	/**
	 * Message 5 calls this with false when no thermal zone can be read.
	 */
	private void setTemperatureCardVisible(boolean visible) {
		if (!visible) {
			try {
				viewQuery.id(R.id.temperature_card)
						.visibility(View.GONE);
			} catch (Exception e) {
			}
		} else {
			try {
				viewQuery.id(R.id.temperature_card)
						.visibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * When nothing is saved, creates newInfoJson so the create*Item methods record their live
	 * measurements into it. When the saved text parses, reads use savedInfoJson instead. A parse
	 * failure is only printed.
	 */
	private void loadSavedInfo() {
		String savedInfo = (String) SpUtil.getByTransfer(ApplicationEx
				.getInstance().getApplicationContext(),
				"device_overview_json_info", "");
		if (savedInfo != null && !savedInfo.equals("")) {
			try {
				savedInfoJson = new JSONObject(savedInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			newInfoJson = new JSONObject();
		}
	}

	// Loads the ad source at the given priority position; unknown sources move on to the next one
	private void loadAdAtIndex(int index) {
		// The list is null if initAdPriority had no activity; that failure, like running past the
		// end, ends the waterfall.
		try {
			if (index >= adPriorityList.size()) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		// Falls back to facebook if reading the entry fails.
		String source = "facebook";
		try {
			try {
				source = adPriorityList.get(index);
			} catch (Exception e) {
			}
			// Each source is throttled by a ServerConfig refresh interval. Within that interval
			// the call does nothing and the index does not move, so the waterfall stops there
			// until the next restart. The eCPM-floor, AdMob and AdX entries all use the admob
			// interval but keep separate timestamps.
			if ("admob_ecpm_floor".equalsIgnoreCase(source)) {
				if (System.currentTimeMillis() - lastAdmobEcpmLoadTime > ServerConfig
						.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP")) {
					loadAdmobAd(1);
					lastAdmobEcpmLoadTime = System.currentTimeMillis();
				}
			} else if ("facebook".equalsIgnoreCase(source)) {
				if (System.currentTimeMillis() - lastFacebookLoadTime > ServerConfig
						.getInstance().getRefreshInterval("facebook", "DEVICE_INFO_TOP")) {
					prepareFacebookAdView();
					loadFacebookAd();
					lastFacebookLoadTime = System.currentTimeMillis();
				}
			} else if ("admob".equalsIgnoreCase(source)) {
				if (System.currentTimeMillis() - lastAdmobLoadTime > ServerConfig
						.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP")) {
					loadAdmobAd(0);
					lastAdmobLoadTime = System.currentTimeMillis();
				}
			} else if ("adx".equalsIgnoreCase(source)) {
				if (System.currentTimeMillis() - lastAdxLoadTime > ServerConfig
						.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP")) {
					loadAdmobAd(2);
					lastAdxLoadTime = System.currentTimeMillis();
				}
			} else if ("none".equalsIgnoreCase(source)) {
				hideAdContainers();
			} else {
				adFailCount++;
				loadAdAtIndex(adFailCount);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the general list from the JSON written by saveGeneralInfo. Storage and system rows
	 * are regenerated live; every other row, including the model-name row that showGeneralInfo
	 * expects first, is taken as stored. Camera rows are added if no rear camera is listed.
	 * Malformed JSON falls back to InfoLoader.
	 */
	private void parseGeneralInfo(String json) {
		try {
			boolean backCameraListed = false;
			JSONArray dataArray = new JSONObject(json).getJSONArray("data");
			List<FeatureDescriptor> list = new ArrayList<FeatureDescriptor>();
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject itemObject = dataArray.getJSONObject(i);
				FeatureDescriptor item = new FeatureDescriptor();
				if (getResources().getString(R.string.storage)
						.equals(itemObject.getString("name"))) {
					item = createStorageItem();
				} else if (getResources().getString(R.string.system)
						.equals(itemObject.getString("name"))) {
					item = createSystemItem();
				} else {
					item.setName(itemObject.getString("name"));
					item.setDescription(itemObject.getString("description"));
				}
				list.add(item);
			}
			// Here a never-written cameranumberFace preference counts as true, while
			// createCameraItem treats it as false.
			dualCamera = app.getGlobalSettingPreference().getBoolean(
					"cameranumberFace", true);
			// Camera texts are loaded from preferences only if not already set; the share image
			// uses them.
			if (frontCameraMp == null || frontCameraMp.equals("")) {
				frontCameraMp = app.getGlobalSettingPreference().getString(
						"newCamerafront", null);
			}
			if (backCameraMp == null || backCameraMp.equals("")) {
				backCameraMp = app.getGlobalSettingPreference().getString(
						"newCameraback", null);
			}
			if (list != null && list.size() > 0) {
				for (FeatureDescriptor item : list) {
					// Checks every row; the flag stays true once any row carries the rear-camera
					// name.
					backCameraListed = getString(R.string.sight_camera) != null
							&& getString(R.string.sight_camera).equals(item.getName()) ? true
							: backCameraListed;
				}
				if (!backCameraListed) {
					FeatureDescriptor frontCameraItem = createFrontCameraItem();
					if (frontCameraItem != null && frontCameraItem.getName() != null
							&& !frontCameraItem.getName().equals("")) {
						list.add(frontCameraItem);
					}
					FeatureDescriptor backCameraItem = createBackCameraItem();
					if (backCameraItem != null) {
						list.add(backCameraItem);
					}
				}
			}
			showGeneralInfo(list);
		} catch (JSONException e) {
			backgroundThread = new Thread(new InfoLoader(this));
			backgroundThread.start();
		}
	}

	/**
	 * Switches the 1x1 surface to render only on request, so it does not redraw continuously.
	 */
	private void configureGlSurface() {
		PowerCleanGLSurfaceView surface = (PowerCleanGLSurfaceView) rootGroup
				.findViewById(R.id.surface);
		surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Requests a native install or content ad for the slot. index picks the id and the display
	 * rule: 2 uses the AdX id, 0 and 1 the AdMob id, and the same index goes on to the show
	 * methods. A loaded ad counts as shown only if the activity is alive; a failure advances the
	 * waterfall, and an opened ad counts as a click.
	 */
	private void loadAdmobAd(final int index) {
		String admobId = AdIdProvider.getADID(getActivity()
				.getApplicationContext(),
				"ca-app-pub-0000000000000000/0000000000",
				"DEVICE_INFO_OVERVIEW_TOP", "admob", userType);
		String loadId = index == 2 ? AdIdProvider.getADID(getActivity()
				.getApplicationContext(),
				"ca-app-pub-0000000000000000/0000000000",
				"DEVICE_INFO_OVERVIEW_TOP", "adx", userType) : admobId;
		AdLoader.Builder builder = new AdLoader.Builder(getActivity(), loadId);
		builder.forAppInstallAd(
				new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
					@Override
					public void onAppInstallAdLoaded(
							NativeAppInstallAd appInstallAd) {
							if (appInstallAd != null && getActivity() != null && !getActivity().isFinishing()) {
							    AdStatistics.getInstance().collectionAdShow();
								showAdmobInstallAd(appInstallAd, index);
							}
					}
				}

				).forContentAd(
						new NativeContentAd.OnContentAdLoadedListener() {
							@Override
							public void onContentAdLoaded(
									NativeContentAd contentAd) {
								if (contentAd != null && getActivity() != null && !getActivity().isFinishing()) {
                                    AdStatistics.getInstance().collectionAdShow();
									showAdmobContentAd(contentAd, index);
								}
							}
						}
						).withAdListener(new AdListener() {
							@Override
							public void onAdFailedToLoad(int errorCode) {
								if (getActivity() == null || getActivity().isFinishing()) {
									return;
								}
							    adFailCount++;	
							    loadAdAtIndex(adFailCount);
							    
							}
							
							@Override
							public void onAdOpened() {
								super.onAdOpened();
								AdStatistics.getInstance().collectionAdClick();
							}
							
						})
				.build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
		
	}

	/**
	 * Prefers the battery capacity from cached server info, such as "3000" giving 3000 mAh. A
	 * missing cache, a non-numeric value or a value of 0 or less falls back to BatteryHelper's
	 * reading.
	 */
	private int getBatteryCapacityMah() {
		String jsonStringFile = getCachedDeviceInfo();
		int capacity = 0;
		try {

			JSONObject jsonObject = new JSONObject(jsonStringFile);
			String batteryCapacity = "0";
			batteryCapacity = jsonObject.optString("battery", "0");
			
			capacity = Integer.valueOf(batteryCapacity);
			if(capacity<=0){
				capacity = (int) BatteryHelper
						.getBatteryCapacity(getActivity());
			}
		} catch (Exception e) {
			capacity =(int) BatteryHelper
					.getBatteryCapacity(getActivity());
		}

		return capacity;
	}

	/**
	 * Shows a locally built list at once so the card is not empty, then replaces it with the list
	 * stored by an earlier session if one exists, or else with InfoLoader's result from the
	 * background, which may query the server.
	 */
	private void loadGeneralInfoList() {

		final List<FeatureDescriptor> list = buildInfoList();
		if (list.size() > 0) {
			showGeneralInfo(list);
		}
		
		String jsonStringBeforeParsed = (String) SpUtil
				.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "generalDeviceInfoList", "");
		
		if (jsonStringBeforeParsed != null && !"".equals(jsonStringBeforeParsed)) {
			
			parseGeneralInfo(jsonStringBeforeParsed);
		} else {
		
			backgroundThread = new Thread(new InfoLoader(this));
			backgroundThread.start();
		}
	}

	/**
	 * Posts the device id, app version, channel, sub-channel, model and OS version as a JSON
	 * string in a data form field. Whatever the outcome, the callback then shows cached server
	 * info if any exists, so a failed request still shows data from an earlier success; only with
	 * no cache does it use the local list.
	 */
	private void requestDeviceInfo() {
		JSONObject params = new JSONObject();
		try {
			params.put("type", "device_info");
			params.put("aid", Settings.Secure.getString(getActivity()
					.getBaseContext().getContentResolver(),
					Settings.Secure.ANDROID_ID));
			params.put("client", 1);
			try {
				PackageInfo p;
				p = getActivity().getPackageManager().getPackageInfo(
						getActivity().getApplication().getPackageName(), 0);
				// If the package is not found, ver is left out of the request.
				params.put("ver", p.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			params.put("ch", StorageInfo.getChannel(getActivity().getApplicationContext()));
			params.put("sub_ch", app.getGlobalSettingPreference().getString("sub_ch", ""));
			params.put("model", DeviceInfo.getDeviceModel());
			params.put("osver", DeviceInfo.getOSVersion());

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("data", params.toString());
		viewQuery.ajax("https://stats.devinfo.example/api.php", map, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {

						JSONObject dataObject;
						try {
							// The response is stored only for HTTP 200 with code 0 in its body.
							if (status.getCode() == 200) {
								int state = json.optInt("code");

								if (state == 0) {

									dataObject = json.optJSONObject("data");
									saveDeviceInfoString(dataObject.toString());
								}

							}
							String deviceInfo = getCachedDeviceInfo();
							if (deviceInfo != null && !"".equals(deviceInfo)) {

								loadDeviceInfo(true, deviceInfo);

							} else {

								loadDeviceInfo(false, null);
							}
						} catch (Exception e) {
							
							loadDeviceInfo(false, null);
						}
					}

				});
	}

	/**
	 * Local-only general list used when no server data is available: model name first, which
	 * showGeneralInfo relies on, then CPU, memory, storage, screen, system and any camera rows.
	 */
	private List<FeatureDescriptor> buildDefaultInfoList() {
		List<FeatureDescriptor> generalInforList = new ArrayList<FeatureDescriptor>();

		// Model
		FeatureDescriptor model = createModelItem();

		// CPU
		FeatureDescriptor cpu = createCpuItem();

		// Memory
		FeatureDescriptor memory = createMemoryItem();

		// Storage
		FeatureDescriptor storage = createStorageItem();

		// Screen
		FeatureDescriptor screen = createScreenItem();

		// Camera
		FeatureDescriptor camera = createCameraItem(0);
		FeatureDescriptor backFacecamera = createCameraItem(1);
		try {
			int currentIndex = ((MainActivity) getActivity()).getIndex();
			if (currentIndex == 2) {
				camera = createFrontCameraItem();
				backFacecamera = createBackCameraItem();
			}
		} catch (Exception e) {
		}
		FeatureDescriptor system = createSystemItem();

		generalInforList.add(model);
		generalInforList.add(cpu);
		generalInforList.add(memory);
		generalInforList.add(storage);
		generalInforList.add(screen);
		generalInforList.add(system);

		if (camera != null && camera.getName() != null
				&& !camera.getName().equals("")) {
			generalInforList.add(camera);
		}
		if (backFacecamera != null) {
			generalInforList.add(backFacecamera);
		}
		return generalInforList;
	}

	/**
	 * Builds the same rows in the same order as buildDefaultInfoList; used for the immediate first
	 * display.
	 */
	private List<FeatureDescriptor> buildInfoList() {
		List<FeatureDescriptor> infoList = new ArrayList<FeatureDescriptor>();

		// Model
		FeatureDescriptor model = createModelItem();

		// CPU
		FeatureDescriptor cpu = createCpuItem();

		// Memory
		FeatureDescriptor memory = createMemoryItem();

		// Storage
		FeatureDescriptor storage = createStorageItem();

		// Screen
		FeatureDescriptor screen = createScreenItem();

		// Camera
		FeatureDescriptor camera = createCameraItem(0);
		FeatureDescriptor backFacecamera = createCameraItem(1);
		try {
			int currentIndex = ((MainActivity) getActivity()).getIndex();
			if (currentIndex == 2) {
				camera = createFrontCameraItem();
				backFacecamera = createBackCameraItem();
			}
		} catch (Exception e) {
		}
		FeatureDescriptor system = createSystemItem();

		infoList.add(model);
		infoList.add(cpu);
		infoList.add(memory);
		infoList.add(storage);
		infoList.add(screen);
		infoList.add(system);

		if (camera != null && camera.getName() != null
				&& !camera.getName().equals("")) {
			infoList.add(camera);
		}
		if (backFacecamera != null) {
			infoList.add(backFacecamera);
		}
		return infoList;
	}

	/**
	 * With complete saved values, returns a row of name, core count with the singular or plural
	 * unit, then frequency. Otherwise it returns a row with no description and reads the CPU on
	 * BackgroundExecutor. The result returns as message 4 to updateCpuModel, with arg1 set to 1
	 * only when a CPU name was found.
	 */
	private FeatureDescriptor createCpuItem() {
		String cpuFreq = "";
		int coreNum = 0;
		boolean needLoad = false;
		String cpuNameTitle = "";
		if (savedInfoJson != null) {
			try {
				cpuFreq = savedInfoJson.getString("freq");
				coreNum = savedInfoJson.getInt("coreNumber");
				cpuNameTitle = savedInfoJson.getString("cpuname");
				// An empty saved name also triggers a fresh read.
				if (cpuNameTitle == null || "".equals(cpuNameTitle)) {
					needLoad = true;
				}
			} catch (JSONException e) {
				needLoad = true;
			}
		} else {
			needLoad = true;
		}
		FeatureDescriptor cpu = new FeatureDescriptor();

		if (!needLoad) {
			cpu.setDescription(cpuNameTitle + " "
					+ (coreNum > 1 ? coreNum
							+ getString(R.string.cores) : coreNum
							+ getString(R.string.core))
					+ " " + cpuFreq);
		} else {

			BackgroundExecutor.run(new Runnable() {

				@Override
				public void run() {
					if (getActivity() != null) {
						boolean isFinishing = getActivity().isFinishing();
						try {
							if (!isFinishing) {

								String cpuFreq = DeviceInfo.getCPUFreq();
								String cpuNameTitle = DeviceInfo.getCpuName();

								int coreNum = DeviceInfo.getNumCores();
								try {
									// Recorded into newInfoJson from the background thread so
									// onPause can save it; newInfoJson exists only when nothing
									// was saved before.
									if (newInfoJson != null) {
										newInfoJson.put("freq", cpuFreq);
										newInfoJson.put("coreNumber", coreNum);
										newInfoJson.put("cpuname", cpuNameTitle);

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								String cpuStr = cpuNameTitle
										+ " "
										+ (coreNum > 1 ? coreNum
												+ getString(R.string.cores)
												: coreNum
														+ getString(R.string.core))
										+ " " + cpuFreq;

								Message m = Message.obtain();
								m.what = 4;
								m.obj = cpuStr;
								if (cpuNameTitle != null
										&& !cpuNameTitle.equals("")) {
									m.arg1 = 1;
								} else {
									m.arg1 = 0;
								}
								messageHandler.sendMessage(m);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			});
		}
		cpu.setName(getResources().getString(R.string.cpu));
		return cpu;
	}

	/**
	 * Uses the saved RAM size if present, else a live read. Only the no-saved-data path records
	 * the value for saving, and it needs the newInfoJson that loadSavedInfo creates.
	 */
	private FeatureDescriptor createMemoryItem() {
		FeatureDescriptor memory = new FeatureDescriptor();
		String ramSize = "";
		if (savedInfoJson != null) {
			try {
				ramSize = savedInfoJson.getString("ramSize");
			} catch (JSONException e) {
				ramSize = DeviceInfo.getRAMSize();
			}
		} else {
			ramSize = DeviceInfo.getRAMSize();
			try {
				newInfoJson.put("ramSize", ramSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		memory.setDescription(ramSize);
		memory.setName(getResources().getString(R.string.memory));
		return memory;
	}

	

	/**
	 * Always adds an internal storage line, and an external line joined by a newline only when
	 * StorageInfo reports something other than Unknown. If reading internal storage fails, that
	 * line reads N/A; an external failure just drops its line.
	 */
	private FeatureDescriptor createStorageItem() {
		FeatureDescriptor storage = new FeatureDescriptor();
		storage.setName(getResources().getString(R.string.storage));
		String internalStorage = "";

		StringBuffer storageStr = new StringBuffer();
		StorageInfo storageInfo = new StorageInfo(getActivity());
		try {
			if (savedInfoJson != null) {
				try {
					internalStorage = savedInfoJson
							.getString("InternalStorage");
				} catch (Exception e) {
					internalStorage = storageInfo.getInternalStorageString();
				}

			} else {
				internalStorage = storageInfo.getInternalStorageString();
				newInfoJson.put("InternalStorage", internalStorage);
			}

			storageStr
					.append(getResources().getString(
							R.string.uninstall_detail_internal) + " "
							+ internalStorage);

		} catch (Exception e) {
			storageStr.append(getResources().getString(
					R.string.uninstall_detail_internal)
					+ " "
					+ "N/A");
		}
		
		try {
			String externalStorageString = storageInfo
					.getExternalStorageString();
			if (!"Unknown".equals(externalStorageString)) {
				storageStr
						.append("\n"
								+ getResources().getString(
										R.string.uninstall_detail_external)
								+ " " + externalStorageString);
			}
		} catch (Exception e) {

		}

		storage.setDescription(storageStr.toString());

		return storage;
	}

	/**
	 * Saved resolution if present, else a live read, which is recorded for saving when nothing was
	 * saved.
	 */
	private FeatureDescriptor createScreenItem() {
		FeatureDescriptor screen = new FeatureDescriptor();
		screen.setName(getResources().getString(R.string.screen));
		if (savedInfoJson != null) {
			try {
				screen.setDescription(savedInfoJson
						.getString("screenResolution"));
			} catch (JSONException e) {
				DeviceInfo deviceInfo = new DeviceInfo(getActivity()
						.getApplicationContext());
				screen.setDescription(deviceInfo.getScreenResolution());
			}
		} else {
			DeviceInfo deviceInfo = new DeviceInfo(getActivity()
					.getApplicationContext());
			String screenResolution = deviceInfo.getScreenResolution();
			screen.setDescription(screenResolution);
			try {
				newInfoJson.put("screenResolution", screenResolution);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return screen;
	}

	private long lastShareClickTime = 0;
	/**
	 * Debounces the share button to one run per three seconds: clicks at 0, 2000 and 3500 ms start
	 * work at 0 and 3500 only. Drawing and writing the image happen on a background thread;
	 * message 8 then runs the share on the main thread.
	 */
	@SuppressWarnings("deprecation")
	private void setupShareButton() {
		viewQuery.id(R.id.iv_title_default)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						long nowTime = System.currentTimeMillis();
						if (nowTime - lastShareClickTime > 3 * 1000) {
							lastShareClickTime = nowTime;
							BackgroundExecutor.run(new Runnable() {

								@Override
								public void run() {
									shareBitmap = drawTextToImage();
									if (shareBitmap != null) {
                                       
										saveDeviceShareImage(shareBitmap);
										
										messageHandler
												.sendEmptyMessage(8);
									}
								}

							});
						}

					}
				});
	}

	/**
	 * Sends the share text to one app package first, with the saved image as a stream when that
	 * file exists. If that package is not installed, getPackageInfo throws and the same content
	 * goes out with no package set. If no activity can take it, MainActivity is brought to the
	 * front and a toast is shown.
	 */
	private void shareDeviceInfo() {
		FlurryEventLogger.logEvent("Share(device)");
		// Intent:
		String sharePath = "";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");

		intent.setType("text/plain");

		// Image Path
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sharePath = Environment.getExternalStorageDirectory()
					+ File.separator + "powercleandeviceshare.jpg";
		} else {
			sharePath = "sdcard/powercleandeviceshare.jpg";
		}
		File f = new File(sharePath);

		// The final type is image/png only when the image file exists; otherwise the text/plain
		// set above stands.
		if (f != null && f.exists() && f.isFile()) {
			intent.setType("image/png");

			Uri u = Uri.fromFile(f);
			intent.putExtra(Intent.EXTRA_STREAM, u);
		}
		intent.putExtra(Intent.EXTRA_TEXT, String.format(
				getString(R.string.device_share_text)));
		try {
			try {

				getActivity().getPackageManager().getPackageInfo("com.facebook.katana",
						PackageManager.GET_SIGNATURES);
				intent.setPackage("com.facebook.katana");
				startActivity(intent);
			} catch (Exception e) {
				Intent intents = new Intent(Intent.ACTION_SEND);
				intents.setType("image/png");

				intents.setType("text/plain");

				// Image Path

				if (f != null && f.exists() && f.isFile()) {
					intents.setType("image/png");

					Uri u = Uri.fromFile(f);
					intents.putExtra(Intent.EXTRA_STREAM, u);
				}
				intents.putExtra(Intent.EXTRA_TEXT, String.format(
						getString(R.string.device_share_text)));
				startActivity(intents);
			}
		} catch (ActivityNotFoundException e) {
			Intent intent2 = new Intent(getActivity(), MainActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);

			ToastUtils.showToast(getActivity(),
					getResources().getString(R.string.no_app_to_share));
		}
	}

	/**
	 * If a front camera size is stored, returns the row built from it. Otherwise returns null and,
	 * when camera hardware is present, measures the sizes in the background and posts them as
	 * message 6; setCameraInfo then stores them and adds the rows, so the row appears later.
	 */
	private FeatureDescriptor createFrontCameraItem() {
		FeatureDescriptor cameraDescriptor = null;
		final DeviceInfo info = new DeviceInfo(getActivity()
				.getApplicationContext());
		try {
			if (null != app.getGlobalSettingPreference().getString(
					"newCamerafront", null)) {
				cameraDescriptor = createCameraItem(0);
			} else {

				if (info.checkCameraHardware()) {

					BackgroundExecutor.run(new Runnable() {

						@Override
						public void run() {
							if (getActivity() != null
									&& !getActivity().isFinishing()) {

								String[] cameraSize = info.getCameraMaxSize();
								Message m = Message.obtain();
								m.what = 6;
								m.obj = cameraSize;

								messageHandler.sendMessage(m);
							}
						}

					});

				}
			}
		} catch (Exception e) {
			
		}
		return cameraDescriptor;
	}

	/**
	 * Works like createFrontCameraItem for the rear camera but posts message 7; the handler treats
	 * messages 6 and 7 the same way.
	 */
	private FeatureDescriptor createBackCameraItem() {
		FeatureDescriptor cameraDescriptor = null;
		final DeviceInfo info = new DeviceInfo(getActivity()
				.getApplicationContext());
		try {
			if (null != app.getGlobalSettingPreference().getString(
					"newCameraback", null)) {
				cameraDescriptor = createCameraItem(1);
			} else {

				if (info.checkCameraHardware()) {

					BackgroundExecutor.run(new Runnable() {

						@Override
						public void run() {
							if (getActivity() != null
									&& !getActivity().isFinishing()) {

								String[] cameraSize = info.getCameraMaxSize();
								Message m = Message.obtain();
								m.what = 7;
								m.obj = cameraSize;

								messageHandler.sendMessage(m);
							}
						}

					});
				}
			}
		} catch (Exception e) {
			
		}
		return cameraDescriptor;
	}

	private FeatureDescriptor createSystemItem() {
		FeatureDescriptor system = new FeatureDescriptor();
		system.setName(getResources().getString(R.string.system));
		system.setDescription(Build.VERSION.RELEASE);
		return system;
	}

	/**
	 * Builds the model-name row and the name used by the share image. If the model already
	 * contains the manufacturer, case-insensitively, it is capitalised: acme x1 becomes Acme x1,
	 * and without a logo its first four characters are cut, leaving " x1". Otherwise the
	 * manufacturer is capitalised and prefixed: acme with X1 gives Acme X1, shown as just X1
	 * without a logo, since the header then shows the manufacturer as text.
	 */
	private FeatureDescriptor createModelItem() {
		FeatureDescriptor model = new FeatureDescriptor();
		model.setName("modelName");
		try {
			String modelName;
			String manufacturer;
			if (savedInfoJson != null) {
				try {
					modelName = savedInfoJson.getString("model");
					manufacturer = savedInfoJson.getString("manufacture");
				} catch (Exception e) {
					modelName = Build.MODEL;
					manufacturer = Build.MANUFACTURER;
				}
			} else {
				modelName = Build.MODEL;
				manufacturer = Build.MANUFACTURER;
				newInfoJson.put("model", modelName);
				newInfoJson.put("manufacture", manufacturer);
			}
			if (modelName.toLowerCase().contains(manufacturer.toLowerCase())) {
				String capitalized = modelName.substring(0, 1).toUpperCase()
						+ modelName.substring(1);
				deviceModelName = capitalized;
				// Without a brand logo the manufacturer prefix is dropped
				model.setDescription(brandUrl == null ? capitalized
						.substring(manufacturer.length()) : capitalized);
			} else {
				String capitalized = manufacturer.substring(0, 1).toUpperCase()
						+ manufacturer.substring(1);
				deviceModelName = capitalized + " " + modelName;
				if (brandUrl == null) {
					model.setDescription(modelName);
				} else {
					model.setDescription(capitalized + " " + modelName);
				}
			}
		} catch (Exception e) {
		}
		return model;
	}

	/**
	 * Builds twelve capability rows: multi-touch and gyroscope are always listed, and the other
	 * ten only while the section is expanded. Support flags come from saved JSON when present,
	 * otherwise from live sensor checks that are also recorded for saving. If any saved flag is
	 * missing, all twelve are read live.
	 */
	private void setupSensorFeatures() {

		final List<FeatureDescriptor> allFeatures = new ArrayList<FeatureDescriptor>();

		DeviceInfo deviceInfo = new DeviceInfo(getActivity()
				.getApplicationContext());

		final List<FeatureDescriptor> otherFeatures = new ArrayList<FeatureDescriptor>();

		FeatureDescriptor multiTouch = new FeatureDescriptor();

		FeatureDescriptor gyroscope = new FeatureDescriptor();

		FeatureDescriptor light = new FeatureDescriptor();

		FeatureDescriptor acceleration = new FeatureDescriptor();

		FeatureDescriptor mag = new FeatureDescriptor();

		FeatureDescriptor pressure = new FeatureDescriptor();

		FeatureDescriptor proximity = new FeatureDescriptor();

		FeatureDescriptor temperature = new FeatureDescriptor();

		FeatureDescriptor gravity = new FeatureDescriptor();

		FeatureDescriptor linearAcceleration = new FeatureDescriptor();

		FeatureDescriptor rotation = new FeatureDescriptor();

		FeatureDescriptor humidity = new FeatureDescriptor();

		multiTouch.setName(getString(R.string.multi_touch));

		// gyroscope
		gyroscope.setName(getString(R.string.gyroscope));

		// light

		light.setName(getString(R.string.light_sensor));

		// Accelerometer
		acceleration.setName(getString(R.string.accelerometer));

		// Mag Sensor
		mag.setName(getString(R.string.mag_sensor));

		// Pressure
		pressure.setName(getString(R.string.pressure));

		// Proximity
		proximity.setName(getString(R.string.proximity));

		temperature.setName(getString(R.string.Temperature));

		gravity.setName(getString(R.string.gravity));
		linearAcceleration.setName(getString(R.string.linear_acceleration));
		rotation.setName(getString(R.string.rotation));
		humidity.setName(getString(R.string.humidity));

		boolean isSupportMultiTouch = false;
		boolean isSupportGyro = false;
		boolean isSupportLight = false;
		boolean isSupportacceleration = false;
		boolean isSupportMag = false;
		boolean isSupportPressure = false;
		boolean isSupportProximity = false;
		boolean isSupportTemperature = false;
		boolean isSupportGravity = false;
		boolean isSupportLinearAcceleration = false;
		boolean isSupportRotation = false;
		boolean isSupportHumidity = false;

		if (savedInfoJson != null) {
			try {
				multiTouch.setSupport(savedInfoJson
						.getBoolean("isSupportMultiTouch"));
				gyroscope.setSupport(savedInfoJson.getBoolean("TYPE_GYROSCOPE"));
				light.setSupport(savedInfoJson.getBoolean("TYPE_LIGHT"));
				acceleration.setSupport(savedInfoJson
						.getBoolean("TYPE_ACCELEROMETER"));
				mag.setSupport(savedInfoJson.getBoolean("TYPE_MAGNETIC_FIELD"));
				pressure.setSupport(savedInfoJson.getBoolean("TYPE_PRESSURE"));
				proximity.setSupport(savedInfoJson.getBoolean("TYPE_PROXIMITY"));
				temperature.setSupport(savedInfoJson
						.getBoolean("TYPE_TEMPERATURE"));
				gravity.setSupport(savedInfoJson.getBoolean("TYPE_GRAVITY"));
				linearAcceleration.setSupport(savedInfoJson
						.getBoolean("TYPE_LINEAR_ACCELERATION"));
				rotation.setSupport(savedInfoJson
						.getBoolean("TYPE_ROTATION_VECTOR"));
				humidity.setSupport(savedInfoJson
						.getBoolean("TYPE_RELATIVE_HUMIDITY"));
			} catch (JSONException e) {
				multiTouch.setSupport(deviceInfo.isSupportMultiTouch());

				gyroscope.setSupport(deviceInfo.isSensorPresent(Sensor.TYPE_GYROSCOPE));

				light.setSupport(deviceInfo.isSensorPresent(Sensor.TYPE_LIGHT));
				acceleration.setSupport(deviceInfo
						.isSensorPresent(Sensor.TYPE_ACCELEROMETER));
				mag.setSupport(deviceInfo
						.isSensorPresent(Sensor.TYPE_MAGNETIC_FIELD));

				pressure.setSupport(deviceInfo
						.isSensorPresent(Sensor.TYPE_PRESSURE));

				proximity.setSupport(deviceInfo
						.isSensorPresent(Sensor.TYPE_PROXIMITY));
				temperature.setSupport(deviceInfo
						.isSensorPresent(Sensor.TYPE_TEMPERATURE));

				gravity.setSupport(deviceInfo.isSensorPresent(Sensor.TYPE_GRAVITY));
				linearAcceleration.setSupport(deviceInfo
						.isSensorPresent(Sensor.TYPE_LINEAR_ACCELERATION));
				rotation.setSupport(deviceInfo
						.isSensorPresent(Sensor.TYPE_ROTATION_VECTOR));
				humidity.setSupport(deviceInfo
						.isSensorPresent(Sensor.TYPE_RELATIVE_HUMIDITY));
			}

		} else {
			isSupportMultiTouch = deviceInfo.isSupportMultiTouch();
			multiTouch.setSupport(isSupportMultiTouch);

			isSupportGyro = deviceInfo.isSensorPresent(Sensor.TYPE_GYROSCOPE);
			gyroscope.setSupport(isSupportGyro);

			isSupportLight = deviceInfo.isSensorPresent(Sensor.TYPE_LIGHT);
			light.setSupport(isSupportLight);

			isSupportacceleration = deviceInfo
					.isSensorPresent(Sensor.TYPE_ACCELEROMETER);
			acceleration.setSupport(isSupportacceleration);

			isSupportMag = deviceInfo.isSensorPresent(Sensor.TYPE_MAGNETIC_FIELD);
			mag.setSupport(isSupportMag);

			isSupportPressure = deviceInfo.isSensorPresent(Sensor.TYPE_PRESSURE);
			pressure.setSupport(isSupportPressure);

			isSupportProximity = deviceInfo.isSensorPresent(Sensor.TYPE_PROXIMITY);
			proximity.setSupport(isSupportProximity);

			isSupportTemperature = deviceInfo
					.isSensorPresent(Sensor.TYPE_TEMPERATURE);
			temperature.setSupport(isSupportTemperature);

			isSupportGravity = deviceInfo.isSensorPresent(Sensor.TYPE_GRAVITY);
			gravity.setSupport(isSupportGravity);

			isSupportLinearAcceleration = deviceInfo
					.isSensorPresent(Sensor.TYPE_LINEAR_ACCELERATION);
			linearAcceleration.setSupport(isSupportLinearAcceleration);

			isSupportRotation = deviceInfo
					.isSensorPresent(Sensor.TYPE_ROTATION_VECTOR);
			rotation.setSupport(isSupportRotation);

			isSupportHumidity = deviceInfo
					.isSensorPresent(Sensor.TYPE_RELATIVE_HUMIDITY);
			humidity.setSupport(isSupportHumidity);
			try {
				newInfoJson.put("isSupportMultiTouch", isSupportMultiTouch);
				newInfoJson.put("TYPE_GYROSCOPE", isSupportGyro);
				newInfoJson.put("TYPE_LIGHT", isSupportLight);
				newInfoJson.put("TYPE_ACCELEROMETER", isSupportacceleration);
				newInfoJson.put("TYPE_MAGNETIC_FIELD", isSupportMag);

				newInfoJson.put("TYPE_PRESSURE", isSupportPressure);
				newInfoJson.put("TYPE_PROXIMITY", isSupportProximity);
				newInfoJson.put("TYPE_TEMPERATURE", isSupportTemperature);
				newInfoJson.put("TYPE_GRAVITY", isSupportGravity);
				newInfoJson.put("TYPE_LINEAR_ACCELERATION",
						isSupportLinearAcceleration);
				newInfoJson.put("TYPE_ROTATION_VECTOR", isSupportRotation);
				newInfoJson.put("TYPE_RELATIVE_HUMIDITY", isSupportHumidity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		allFeatures.add(multiTouch);
		allFeatures.add(gyroscope);

		otherFeatures.add(light);
		otherFeatures.add(acceleration);
		otherFeatures.add(mag);
		otherFeatures.add(pressure);
		otherFeatures.add(proximity);
		otherFeatures.add(temperature);

		otherFeatures.add(gravity);
		otherFeatures.add(linearAcceleration);
		otherFeatures.add(rotation);
		otherFeatures.add(humidity);

		ListViewForScrollView featureList = (ListViewForScrollView) rootGroup
				.findViewById(R.id.list_other_features);
		featureList.setSelector(new ColorDrawable(0));
		final FeatureListAdapter adapter = new FeatureListAdapter(
				getActivity().getApplicationContext(), allFeatures);
		featureList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Applies the remembered expand state to the freshly built list.
		if (otherFeaturesExpanded) {
			// The size check keeps the extra rows from being added twice; removeAll takes them out
			// again on collapse.
			if (allFeatures.size() == 2) {
				allFeatures.addAll(otherFeatures);
				adapter.notifyDataSetChanged();
			}
			viewQuery.id(R.id.img_other_feature_expand)
					.image(expandIconOpen);
		} else {

			if (allFeatures.size() > 2) {
				allFeatures.removeAll(otherFeatures);
				adapter.notifyDataSetChanged();
			}

			viewQuery.id(R.id.img_other_feature_expand)
					.image(expandIconClose);
		}

		viewQuery.id(R.id.layout_other_feature_expand)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FlurryEventLogger.logEvent("Device-Others-Click");
						if (!otherFeaturesExpanded) {
							otherFeaturesExpanded = true;
							if (allFeatures.size() == 2) {
								allFeatures.addAll(otherFeatures);
								adapter.notifyDataSetChanged();
							}
							viewQuery.id(R.id.img_other_feature_expand)
									.image(expandIconOpen);
						} else {
							otherFeaturesExpanded = false;
							if (allFeatures.size() > 2) {
								allFeatures.removeAll(otherFeatures);
								adapter.notifyDataSetChanged();
							}
							viewQuery.id(R.id.img_other_feature_expand)
									.image(expandIconClose);
						}

					}
				});
	}

	/**
	 * EventBus delivers this on a background thread, so it only builds strings and posts message 9
	 * for the UI. getGpuFreq is divided twice by 1000, and a result above 100 is appended; for
	 * example, 500000000 gives 500, so the card reads renderer / 500MHz.
	 */
	public void onEventAsync(final GpuInfo evt) {
		gpuVendor =evt.getVendor();
		
		gpuRenderer = evt.getRenderer();
		
		
		gpuFullName = evt.getVendor() + " " + evt.getRenderer();
		long clk = DeviceInfo.getGpuFreq();
		long mhz = clk / 1000 / 1000;
		if (mhz > 100) {
			gpuFullName += " @ " + mhz + "MHz";
			gpuSummary =gpuRenderer+" / " +mhz+"MHz";
		} else {
			gpuSummary =gpuRenderer;
		}

		long gpuClockSpeed = DeviceInfo.getGpuClockSpeed();
		Message m = new Message();
		m.obj = gpuClockSpeed;
		m.what = 9;
		uiHandler.sendMessage(m);
	}

	/**
	 * Registers the battery receiver and EventBus on every resume, matching onPause. A new
	 * sampling thread starts only when resumed changes from false to true and the previous thread
	 * has ended, since after a quick pause and resume the old loop may still be running. Ads load
	 * only when MainActivity shows page 2 with device page 0.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((PowerCleanGLSurfaceView) rootGroup.findViewById(R.id.surface))
				.onResume();
		// ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current battery state
		// at once.
		getActivity().registerReceiver(batteryReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		EventBus.getDefault().register(this);
		if (resumed == false) {
			resumed = true;
			if (samplingThread != null) {
				thermalThreadAlive = samplingThread.isAlive();
			}
			if (!thermalThreadAlive) {
				samplingThread = new Thread(samplingTask);
				samplingThread.start();
			}
		}
		if (getActivity() != null && !getActivity().isFinishing() && ((MainActivity) getActivity()).getIndex() == 2
				&& ((MainActivity) getActivity()).getCurrentDevicePage() == 0) {
			FlurryEventLogger.logEvent("设备信息-概览页展示",
					"DeviceInfo - Overview");
			restartAdLoading();
		}
	}

	/**
	 * Forwarded as message 3, which adds any missing camera rows after 500 ms on the main thread.
	 */
	public void onEventAsync(AdvancedPageShownEvent event) {
		Message m = Message.obtain();
		m.what = 3;
		messageHandler.sendMessage(m);
	}

	/**
	 * Restarts the ad waterfall when the overview page is shown.
	 */
	public void onEventMainThread(OverviewEvent event) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			restartAdLoading();
		}
	}
	
	/**
	 * Adds front and rear camera rows only if the list has none with those names. The helpers
	 * return null while they measure in the background; message 6 or 7 then adds the rows later.
	 */
	private void addCameraItems() {
		if (generalItems != null && generalItems.size() > 0) {
			FeatureDescriptor item;
			boolean addBackCamera = false;
			boolean addFrontCamera = false;
			for (Iterator<FeatureDescriptor> iterator = generalItems
					.iterator(); iterator.hasNext();) {
				item = iterator.next();
				if (getString(R.string.sight_camera) != null
						&& getString(R.string.sight_camera).equals(item.getName())) {
					addBackCamera = true;
				}

				if (getString(R.string.face_camera) != null
						&& getString(R.string.face_camera).equals(item.getName())) {
					addFrontCamera = true;
				}
			}
			if (!addFrontCamera) {
				
				FeatureDescriptor frontCameraiItem = createFrontCameraItem();
				if(frontCameraiItem!=null&&frontCameraiItem.getName()!=null&&!frontCameraiItem.getName().equals("")){

				generalItems.add(frontCameraiItem);
				}
			}
			if (!addBackCamera) {
				FeatureDescriptor backCamreraItem = createBackCameraItem();
				if(backCamreraItem!=null){
				generalItems.add(backCamreraItem);
				}
			}
			generalAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Loads the slot's source order from AdSourceManager; a failure or empty result falls back to
	 * facebook, then admob. userType is read even without an activity, because the ad id lookups
	 * pass it.
	 */
	private void initAdPriority() {
		if (getActivity() != null) {
			try {
				AdSourceManager adSourceManager = AdSourceManager
						.initInstance(getActivity().getApplicationContext(),(ApplicationEx)  getActivity()
								.getApplication());
								adPriorityList = adSourceManager
										.getPriorityList(
												getActivity()
														.getApplicationContext(),
														"DEVICE_INFO_OVERVIEW_TOP");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (adPriorityList == null || adPriorityList.size() == 0) {
				adPriorityList = new ArrayList<String>();
				adPriorityList.add("facebook");
				adPriorityList.add("admob");
			}
		}
		userType = UserTypeHelper.getCurrentUserType();
	}

	/**
	 * resumed is cleared first so the sampling loop ends promptly. Measured values are saved only
	 * on the first pause of this instance, and only when nothing was saved at load time.
	 */
	@Override
	public void onPause() {
		resumed = false;
		super.onPause();
		((PowerCleanGLSurfaceView) rootGroup.findViewById(R.id.surface))
				.onPause();
		getActivity().unregisterReceiver(batteryReceiver);
		EventBus.getDefault().unregister(this);

		if (newInfoJson != null&&pendingSave) {
			SpUtil.putToNew(ApplicationEx.getInstance()
					.getApplicationContext(), "device_overview_json_info",
					newInfoJson.toString());
			pendingSave=false;
		}
	}

	/**
	 * Copies the decoded banner into a new ARGB_8888 bitmap that a Canvas can draw on, and records
	 * its size for drawTextToImage, which therefore has to call this first.
	 */
	public Bitmap changeBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		bannerWidth = bitmap.getWidth();
		bannerHeight = bitmap.getHeight();
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawBitmap(bitmap, null, rect, paint);
		return output;
	}

	private String gpuSummary;
	/**
	 * Draws label and value pairs in bold white text onto the banner: labels at one eighteenth of
	 * the width, values at four ninths, and each baseline at a fraction of the height in
	 * fiftieths, using integer division. Rows with an empty value are skipped without advancing i,
	 * so later rows move up. dualCamera picks the layout with front and rear camera rows.
	 */
	public Bitmap drawTextToImage() {

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.lion_benner);
		Bitmap cbitmap = changeBitmap(bitmap);
		String model = getString(R.string.model);
		String mode = deviceModelName;
		String cpu = getString(R.string.cpu);
		// Singular unit for exactly one core, plural otherwise.
		String cpuContent = String.valueOf(DeviceInfo.getNumCores()) + " "
				+ getString(R.string.cores) + "  " + DeviceInfo.getCPUFreq();
		if (DeviceInfo.getNumCores() == 1) {
			cpuContent = String.valueOf(DeviceInfo.getNumCores()) + " "
					+ getString(R.string.core) + "  " + DeviceInfo.getCPUFreq();
		}
		String memory = getString(R.string.memory);
		String memoryContent = "";
		if (DeviceInfo.getRAMSize() != null) {
			memoryContent = DeviceInfo.getRAMSize();
		}
		String gpu = getString(R.string.gpu);
		String gpuContent = gpuVendor;
		String screen = getString(R.string.screen);
		String screenContent = hardwareInfo.getScreenResolution();
		String camera = getString(R.string.camera);
		String cameraContent = "";
		if (frontCameraMp != null) {
			cameraContent = frontCameraMp;
		}
		String system = getString(R.string.system);
		String systemContent = Build.VERSION.RELEASE;

		String sightCamera = getString(R.string.sight_camera);
		String backCameraMpContent = "";
		if (backCameraMp != null) {
			backCameraMpContent = backCameraMp;
		}
		Canvas canvas = new Canvas(cbitmap);
		Paint paint = new Paint();
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setColor(Color.WHITE);
		paint.setTypeface(font);
		paint.setTextSize(getResources().getDimension(
				R.dimen.deviceShareTextSize));
		paint.setAntiAlias(true);
		int i=0;
		// Dual-camera layout: rows start at 16/50 of the height and step by 4/50, so on a 500 px
		// banner the first three rows sit at 160, 200 and 240 px.
		if (dualCamera) {
			String faceCamera = getString(R.string.face_camera);
			 if (!TextUtils.isEmpty(deviceModelName)) {
				canvas.drawText(model, (bannerWidth / 18), (bannerHeight* (16+i*4)/50), paint);
				canvas.drawText(mode, (bannerWidth * 4 / 9), (bannerHeight* (16+i*4)/50), paint);
				i++;
				
			}
			if (!TextUtils.isEmpty(cpuContent)) {
				canvas.drawText(cpu, (bannerWidth / 18), (bannerHeight * (16+i*4) / 50), paint);
				canvas.drawText(cpuContent, (bannerWidth * 4 / 9),
						(bannerHeight * (16+i*4) / 50), paint);
				i++;
			}
			if (!TextUtils.isEmpty(memoryContent)) {
				canvas.drawText(memory, (bannerWidth / 18), (bannerHeight * (16+i*4) / 50), paint);
				canvas.drawText(memoryContent, (bannerWidth * 4 / 9),
						(bannerHeight * (16+i*4) / 50), paint);
				i++;
			}

			// A GPU name shorter than 30 characters fits on one row.
			if (gpuFullName.length()<30){
				if (!TextUtils.isEmpty(gpuFullName)) {
					canvas.drawText(gpu, (bannerWidth / 18), (bannerHeight * (16+i*4) / 50), paint);
					canvas.drawText(gpuFullName, (bannerWidth * 4 / 9),
							(bannerHeight * (16+i*4) / 50), paint);
					i++;
				}
				if (!TextUtils.isEmpty(screenContent)) {
					canvas.drawText(screen, (bannerWidth / 18), (bannerHeight * (16+i*4) / 50), paint);
					canvas.drawText(screenContent, (bannerWidth * 4 / 9),
							(bannerHeight * (16+i*4) / 50), paint);
					i++;
				}
				if (!TextUtils.isEmpty(cameraContent)) {
					canvas.drawText(faceCamera, (bannerWidth / 18), (bannerHeight * (16+i*4) / 50), paint);
					canvas.drawText(cameraContent,
							(bannerWidth * 4 / 9),
							(bannerHeight * (16+i*4) / 50), paint);
					i++;
				}
				if (!TextUtils.isEmpty(backCameraMpContent)) {
					canvas.drawText(sightCamera, (bannerWidth / 18), (bannerHeight * (16+i*4) / 50), paint);
					canvas.drawText(backCameraMpContent,
							(bannerWidth * 4 / 9),
							(bannerHeight * (16+i*4) / 50), paint);
					i++;
				}
				if (!TextUtils.isEmpty(systemContent)) {
					canvas.drawText(system, (bannerWidth / 18), (bannerHeight * (16+i*4) / 50), paint);
					canvas.drawText(systemContent, (bannerWidth * 4 / 9),
							(bannerHeight * (16+i*4) / 50), paint);
				}

			}else {
				// Long GPU name: the vendor goes on the row and the renderer 3/50 lower, and every
				// following row uses base 19 instead of 16 to leave room for it.
				if (!TextUtils.isEmpty(gpuFullName)) {
					canvas.drawText(gpu, (bannerWidth / 18), (bannerHeight * (16+i*4) / 50), paint);
					canvas.drawText(gpuContent, (bannerWidth * 4 / 9),
							(bannerHeight * (16+i*4) / 50), paint);
					canvas.drawText(gpuRenderer, (bannerWidth * 4 / 9),
							(bannerHeight * (19+i*4) / 50), paint);
					i++;
				}
				
					
	
				if (!TextUtils.isEmpty(screenContent)) {
					canvas.drawText(screen, (bannerWidth / 18), (bannerHeight * (19+i*4) / 50), paint);
					canvas.drawText(screenContent, (bannerWidth * 4 / 9),
							(bannerHeight * (19+i*4) / 50), paint);
					i++;
				}
				if (!TextUtils.isEmpty(cameraContent)) {
					canvas.drawText(faceCamera, (bannerWidth / 18), (bannerHeight * (19+i*4) / 50), paint);
					canvas.drawText(cameraContent,
							(bannerWidth * 4 / 9),
							(bannerHeight * (19+i*4) / 50), paint);
					i++;
				}
				if (!TextUtils.isEmpty(backCameraMpContent)) {
					canvas.drawText(sightCamera, (bannerWidth / 18), (bannerHeight * (19+i*4) / 50), paint);
					canvas.drawText(backCameraMpContent,
							(bannerWidth * 4 / 9),
							(bannerHeight * (19+i*4) / 50), paint);
					i++;
				}
				if (!TextUtils.isEmpty(systemContent)) {
					canvas.drawText(system, (bannerWidth / 18), (bannerHeight * (19+i*4) / 50), paint);
					canvas.drawText(systemContent, (bannerWidth * 4 / 9),
							(bannerHeight * (19+i*4) / 50), paint);
					i++;
				}
			}
		} else {

			 // Single-camera layout: rows start at 15/50 and step by 5/50, so 150, 200 and 250 px
			 // on a 500 px banner, with one camera row labelled camera.
			 if (!TextUtils.isEmpty(deviceModelName)) {
				canvas.drawText(model, (bannerWidth / 18), (bannerHeight * (15+i*5) / 50), paint);
				canvas.drawText(mode, (bannerWidth * 4 / 9), (bannerHeight * (15+i*5) / 50), paint);
				i++;
				
			}
			if (!TextUtils.isEmpty(cpuContent)) {
				canvas.drawText(cpu, (bannerWidth / 18), (bannerHeight * (15+i*5) / 50), paint);
				canvas.drawText(cpuContent, (bannerWidth * 4 / 9),
						(bannerHeight * (15+i*5) / 50), paint);
				i++;
			}
			if (!TextUtils.isEmpty(memoryContent)) {
				canvas.drawText(memory, (bannerWidth / 18), (bannerHeight * (15+i*5) / 50), paint);
				canvas.drawText(memoryContent, (bannerWidth * 4 / 9),
						(bannerHeight * (15+i*5) / 50), paint);
				i++;
			}
			if (gpuFullName.length()<30){
				if (!TextUtils.isEmpty(gpuFullName)) {

					canvas.drawText(gpu, (bannerWidth / 18), (bannerHeight * (15+i*5) / 50), paint);
					canvas.drawText(gpuFullName, (bannerWidth * 4 / 9),
							(bannerHeight * (15+i*5) / 50), paint);
					i++;
				}

				if (!TextUtils.isEmpty(screenContent)) {
					canvas.drawText(screen, (bannerWidth / 18), (bannerHeight * (15+i*5) / 50), paint);
					canvas.drawText(screenContent, (bannerWidth * 4 / 9),
							(bannerHeight * (15+i*5) / 50), paint);
					i++;
				}
				if (!TextUtils.isEmpty(cameraContent)) {
					canvas.drawText(camera, (bannerWidth / 18), (bannerHeight * (15+i*5) / 50), paint);
					canvas.drawText(cameraContent,
							(bannerWidth * 4 / 9),
							(bannerHeight * (15+i*5) / 50), paint);
					i++;
				}
				if (!TextUtils.isEmpty(systemContent)) {
					canvas.drawText(system, (bannerWidth / 18), (bannerHeight * (15+i*5) / 50), paint);
					canvas.drawText(systemContent, (bannerWidth * 4 / 9),
							(bannerHeight * (15+i*5) / 50), paint);
					i++;
				}
			}else{
				// Long GPU name in this layout: the renderer sits 3/50 below the vendor, and later
				// rows use base 18.
				canvas.drawText(gpu, (bannerWidth / 18), (bannerHeight * (15+i*5) / 50), paint);
				canvas.drawText(gpuContent, (bannerWidth * 4 / 9),
						(bannerHeight * (15+i*5) / 50), paint);
				canvas.drawText(gpuRenderer, (bannerWidth * 4 / 9),
						(bannerHeight * (18+i*5) / 50), paint);
				i++;
				if (!TextUtils.isEmpty(screenContent)) {
					canvas.drawText(screen, (bannerWidth / 18), (bannerHeight * (18+i*5) / 50), paint);
					canvas.drawText(screenContent, (bannerWidth * 4 / 9),
							(bannerHeight * (18+i*5) / 50), paint);
					i++;
				}
				if (!TextUtils.isEmpty(cameraContent)) {
					canvas.drawText(camera, (bannerWidth / 18), (bannerHeight * (18+i*5) / 50), paint);
					canvas.drawText(cameraContent,
							(bannerWidth * 4 / 9),
							(bannerHeight * (18+i*5) / 50), paint);
					i++;
				}
				if (!TextUtils.isEmpty(systemContent)) {
					canvas.drawText(system, (bannerWidth / 18), (bannerHeight * (18+i*5) / 50), paint);
					canvas.drawText(systemContent, (bannerWidth * 4 / 9),
							(bannerHeight * (18+i*5) / 50), paint);
					i++;
				}
			}
		}

		return cbitmap;
	}

	/**
	 * Writes the bitmap to a fixed file in the external storage root, or to a relative sdcard path
	 * when storage is not mounted; shareDeviceInfo reads the same path. A write failure is only
	 * printed, and the share then goes out without an image if no file exists.
	 */
	public void saveDeviceShareImage(final Bitmap bitmap) {
		String sharePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sharePath = Environment.getExternalStorageDirectory()
					+ File.separator + "powercleandeviceshare.jpg";
		} else {
			sharePath = "sdcard/powercleandeviceshare.jpg";
		}
		Uri uri = Uri.parse("file://" + sharePath);
		try {
			saveBitmap(uri, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks for this slot's Facebook native ad.
	 */
	class FbAdListener implements com.facebook.ads.AdListener {

		@Override
		public void onAdClicked(Ad ad) {
			AdStatistics.getInstance().collectionAdClick();
			if (fbLogger != null) {
				fbLogger.logEvent("fb_ad_click");
			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
			AdStatistics.getInstance().collectionAdShow();
			try {
				// Ignores callbacks for an ad that a newer request has replaced. A loaded Facebook
				// ad takes the slot and hides the AdMob container.
				if (fbNativeAd != null && fbNativeAd == ad) {
					
					if (adContainer != null && !getActivity().isFinishing()){
					adContainer.setVisibility(View.VISIBLE);
					if (admobContainer != null) {
						admobContainer.setVisibility(View.GONE);
					}
					
					// Unregisters earlier views before the new layout is registered.
					fbNativeAd.unregisterView();
					inflateAd(fbNativeAd, fbAdView);
					fbNativeAd.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								switch (v.getId()) {
								default:
									break;
								}
							}
							return false;
						}
					});
				}
				}
			} catch (Exception e) {
				
			}
		}

		@Override
		public void onError(Ad ad, AdError e) {
			// Moves the waterfall to the next source unless the activity is gone.
			try {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
			    adFailCount++;	
			    loadAdAtIndex(adFailCount);
			}catch (Exception excep) {
			    
			}
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			

		}

	}

	/**
	 * Fills the Facebook layout and registers clicks: when ServerConfig's bannerAdClick is set the
	 * whole view is clickable, otherwise only the title, button, body and icon. The view then
	 * replaces the container's content.
	 */
	public void inflateAd(NativeAd nativeAd, View adView) {
		try {
			ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.img_ads_banner_logo);
			TextView nativeAdTitle = (TextView) adView.findViewById(R.id.txt_ads_banner_title);
			TextView nativeAdBody = (TextView) adView.findViewById(R.id.txt_ads_banner_des);
			TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.btn_ads_banner);
			FrameLayout layoutBannerLog = (FrameLayout) adView.findViewById(R.id.layout_banner_logo);
			nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
			nativeAdCallToAction.setVisibility(View.VISIBLE);
			nativeAdTitle.setText(nativeAd.getAdTitle());
			nativeAdBody.setText(nativeAd.getAdBody());

			NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(),
					nativeAdIcon);

			if (ServerConfig.getInstance().bannerAdClick.get()) {
				nativeAd.registerViewForInteraction(adView);
			} else {
				List<View> clickableViews = new ArrayList<View>();
				clickableViews.add(nativeAdTitle);
				clickableViews.add(nativeAdCallToAction);
				clickableViews.add(nativeAdBody);
				clickableViews.add(nativeAdIcon);
				nativeAd.registerViewForInteraction(adView,clickableViews);
			}
			// An AdChoices view is added once to each ad view, for the ad shown in it.
			if (adChoicesView == null || adChoicesView.getParent() != layoutBannerLog) {
				adChoicesView = new AdChoicesView(getActivity(),
						nativeAd, true);
				FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
						ScreenUtils.dpToPx(30.0F, getResources()),
						ScreenUtils.dpToPx(30.0F, getResources()));
				layoutParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
				layoutBannerLog.addView(adChoicesView, layoutParam);
			}
			adContainer.removeAllViews();
			adContainer.addView(adView);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run after setupViews has set viewQuery, app and the logo fields. loadSavedInfo comes
	 * first because every later step reads savedInfoJson or writes newInfoJson. setupBattery must
	 * come before replaying a battery intent that arrived before the adapter existed.
	 */
	public void initData() {

		loadSavedInfo();
		loadGeneralInfoList();
		setupCpuCores();
		setupThermal();
		setupBattery();
		if (pendingBatteryIntent != null) {
			batteryReceiver.onReceive(getActivity()
					.getApplicationContext(), pendingBatteryIntent);
		}
		setupSensorFeatures();
        configureGlSurface();
	}
	/**
	 * The thermal list starts empty and closed. The sampling loop fills it, and the header click
	 * toggles the adapter's open state and the chevron.
	 */
	private void setupThermal() {
		thermalList = (ListViewForScrollView) rootGroup
				.findViewById(R.id.list_cpu_thermal);
		thermalList.setSelector(new ColorDrawable(0));
		thermalItems = new ArrayList<FeatureDescriptor>();
		thermalAdapter = new ThermalDeviceAdapter(getActivity()
				.getBaseContext(), thermalItems);
		thermalList.setAdapter(thermalAdapter);
		thermalAdapter.setIsOpen(false);
		thermalAdapter.notifyDataSetChanged();

		if (!thermalExpanded) {
			viewQuery.id(R.id.img_thermal_expand)
					.image(expandIconClose);
		} else {
			viewQuery.id(R.id.img_thermal_expand)
					.image(expandIconOpen);
		}
		rootGroup.findViewById(R.id.layout_thermal_expand).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FlurryEventLogger.logEvent("Device-Thermal-Click");
						if (!thermalExpanded) {
							thermalExpanded = true;
							viewQuery.id(R.id.img_thermal_expand)
									.image(expandIconOpen);
						} else {
							thermalExpanded = false;
							viewQuery.id(R.id.img_thermal_expand)
									.image(expandIconClose);
						}
						thermalAdapter.setIsOpen(thermalExpanded);
						thermalAdapter.notifyDataSetChanged();
					}
				});
	}

	private ListViewForScrollView thermalList;

	/**
	 * Creates the eight battery rows with a detecting placeholder, and technology fixed to
	 * Li-poly, in the index order that batteryReceiver writes. Tapping the card opens the battery
	 * detail activity.
	 */
	private void setupBattery() {
		batteryItems = new ArrayList<FeatureDescriptor>();
		batteryList = (ListViewForScrollView) rootGroup
				.findViewById(R.id.list_battery);
		batteryList.setSelector(new ColorDrawable(0));
		FeatureDescriptor health = new FeatureDescriptor();
		health.setName(getString(R.string.health_status));
		health.setDescription(getString((R.string.detecting)));
		batteryItems.add(health);

		FeatureDescriptor curCapacity = new FeatureDescriptor();
		curCapacity.setName(getString(R.string.current_capacity));
		curCapacity.setDescription(getString((R.string.detecting)));
		batteryItems.add(curCapacity);

		FeatureDescriptor totalCapacity = new FeatureDescriptor();
		totalCapacity.setName(getString(R.string.total_capacity));
		totalCapacity.setDescription(getString((R.string.detecting)));
		batteryItems.add(totalCapacity);

		FeatureDescriptor voltage = new FeatureDescriptor();
		voltage.setName(getString(R.string.voltage));
		voltage.setDescription(getString((R.string.detecting)));
		batteryItems.add(voltage);

		FeatureDescriptor temperature = new FeatureDescriptor();
		temperature.setName(getString(R.string.Temperature));
		temperature.setDescription(getString((R.string.detecting)));
		batteryItems.add(temperature);

		FeatureDescriptor batterystatus = new FeatureDescriptor();
		batterystatus.setName(getString(R.string.battery_status));
		batterystatus.setDescription(getString((R.string.detecting)));
		batteryItems.add(batterystatus);

		FeatureDescriptor chargingstatus = new FeatureDescriptor();
		chargingstatus.setName(getString(R.string.charging_status));
		chargingstatus.setDescription(getString((R.string.detecting)));
		batteryItems.add(chargingstatus);

		FeatureDescriptor technology = new FeatureDescriptor();
		technology.setName(getResources()
				.getString(R.string.battery_technology));
		technology.setDescription("Li-poly");
		batteryItems.add(technology);

		batteryAdapter = new ThermalDeviceAdapter(getActivity()
				.getBaseContext(), batteryItems);
		batteryList.setAdapter(batteryAdapter);
		batteryAdapter.notifyDataSetChanged();
		batteryList.setFocusable(false);

		viewQuery.id(R.id.layout_battery_card)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FlurryEventLogger
								.logEvent("Device-BatteryCard-Click");
						try {
							Intent intent = new Intent(getActivity(),
									BatteryLPPageActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} catch (Exception e) {
						}

					}
				});

	}

	/**
	 * Updates the battery rows from each ACTION_BATTERY_CHANGED intent. Before setupBattery has
	 * run, the intent is kept in pendingBatteryIntent and initData replays it.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			 if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				if (batteryAdapter == null) {
					pendingBatteryIntent = intent;
				} else {
					int mBatteryTemperature = intent.getIntExtra(
							BatteryManager.EXTRA_TEMPERATURE, 0);
					// Divides by 10 until the value is 100 or less, so 315 and 3150 both become
					// 31. A value of 0 stays 0 and is shown as N/A below.
					while(mBatteryTemperature>100&&mBatteryTemperature>0){
						mBatteryTemperature=mBatteryTemperature/10;
					}
					if (lionmobiService.tempMonitor != null) {
						lionmobiService.tempMonitor.setGlobal_temp(
								mBatteryTemperature, 1);
					}

					String healthString = "";
					String status = "";
					String plugState = "";
					// The percentage uses integer division; for example, level 45 of scale 100
					// gives 45.
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
					int voltageInMillivolt = intent
							.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
					batteryLevel = level * 100 / scale;
					switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS,
							BatteryManager.BATTERY_STATUS_UNKNOWN)) {
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						status = getString(R.string.unknown);
						break;
					case BatteryManager.BATTERY_STATUS_CHARGING:
						status = getString(R.string.charging);
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
						status = getString(R.string.discharging);
						break;
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						status = getString(R.string.not_charge);
						break;
					case BatteryManager.BATTERY_STATUS_FULL:
						status = getString(R.string.full);
						break;
					}

					// A missing plugged extra counts as AC; any value other than AC or USB shows
					// the not-charging text.
					switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
							BatteryManager.BATTERY_PLUGGED_AC)) {
					case BatteryManager.BATTERY_PLUGGED_AC:
						plugState = getString(R.string.ac_charge); // Plugged
																	// into an
																	// AC
																	// adapter.
						break;
					case BatteryManager.BATTERY_PLUGGED_USB:
						plugState = getString(R.string.usb_charge); // Plugged
																	// into USB
						break;
					default:
						plugState = getString(R.string.uncharge); // Not
																	// plugged
																	// into any
																	// charger
						break;
					}

					// Health and status values not listed here leave their row text empty.
					switch (intent.getIntExtra(
							BatteryManager.EXTRA_HEALTH,
							BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
					case BatteryManager.BATTERY_HEALTH_UNKNOWN:
						healthString = getString(R.string.unknown);
						break;
					case BatteryManager.BATTERY_HEALTH_GOOD:
						healthString = getString(R.string.good);
						break;
					case BatteryManager.BATTERY_HEALTH_OVERHEAT:
						healthString = getString(R.string.over_heat);
						break;
					case BatteryManager.BATTERY_HEALTH_DEAD:
						healthString = getString(R.string.dead);
						break;
					case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
						healthString = getString(R.string.over_voltage);
						break;
					}
					int totalCapacityInMAh = getBatteryCapacityMah();
					// Current capacity scales the total by the percentage: 45% of 3000 mAh gives
					// 1350 mAh.
					int currentCapacityInMAh = batteryLevel
							* totalCapacityInMAh / 100;

					batteryItems.get(0).setDescription(healthString);
					batteryItems.get(1).setDescription(
							currentCapacityInMAh
									+ "mAh"
									+ " / "
									+ String.format(
											getString(R.string.percent_sign),
											String.valueOf(batteryLevel)));
					batteryItems.get(2).setDescription(
							totalCapacityInMAh + "mAh");
					// A voltage under 10 is taken as volts, 10 to 999 is shown in millivolts, and
					// 1000 or more is converted from millivolts: 4 gives 4.0V and 4200 gives 4.2V.
					if (voltageInMillivolt < 1000) {
						if (voltageInMillivolt < 10) {
							batteryItems.get(3).setDescription(
									String.format("%.1fV",
											voltageInMillivolt / 1.0));
						} else {
							batteryItems.get(3).setDescription(
									String.format("%.1fmV",
											voltageInMillivolt / 1.0));
						}
					} else {

						batteryItems.get(3).setDescription(
								String.format("%.1fV",
										voltageInMillivolt / 1000.0));
					}

					FeatureDescriptor battery4 = batteryItems.get(4);
					if (mBatteryTemperature == 0) {
						battery4.setDescription("N/A");
					} else {
						battery4.setDescription(formatTemperature(mBatteryTemperature));
					}
					batteryItems.get(5).setDescription(status);
					batteryItems.get(6).setDescription(plugState);

					batteryAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	/**
	 * Battery intent received before setupBattery built the adapter; initData replays it.
	 */
	private Intent pendingBatteryIntent = null;
	private ListViewForScrollView cpuClockList;
	private ListViewForScrollView batteryList;
	private MessageHandler messageHandler = new MessageHandler(this);

	/**
	 * Main-thread handler that routes background results by code: 0 and 1 show general lists (1
	 * also saves), 2 shows the CPU range, 3 adds camera rows after a delay, 4 the CPU model, 5
	 * hides the temperature card, 6 and 7 carry camera sizes, 8 shares. It holds the fragment
	 * weakly, and any exception from a case is dropped.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<DeviceInfoFragment3> fragmentRef;

		public MessageHandler(DeviceInfoFragment3 fragment) {
			this.fragmentRef = new WeakReference<DeviceInfoFragment3>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			final DeviceInfoFragment3 fragment = this.fragmentRef.get();
			try {
				if (fragment != null) {
					switch (msg.what) {
					case 0:
						@SuppressWarnings("unchecked")
						List<FeatureDescriptor> list = (List<FeatureDescriptor>) msg.obj;
						fragment.showGeneralInfo(list);
						break;

					case 1:
						@SuppressWarnings("unchecked")
						List<FeatureDescriptor> list1 = (List<FeatureDescriptor>) msg.obj;
						fragment.saveGeneralInfo(list1);
						fragment.showGeneralInfo(list1);
						break;

					case 2:
						FeatureDescriptor descriptor = (FeatureDescriptor) msg.obj;
						fragment.showCpuRange(descriptor);
						break;
					case 3:
						// The 500 ms delay uses a new Handler on the same looper; the runnable
						// holds the fragment strongly until it runs.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								fragment.addCameraItems();

							}
						}, 500);

						break;

					case 4:
						fragment.updateCpuModel((String) msg.obj, msg.arg1);
						break;
					case 5:
						fragment.setTemperatureCardVisible(false);
						break;
					case 6: {
						String[] cameraInfo = (String[]) msg.obj;
						fragment.setCameraInfo(cameraInfo);
						break;
					}
					case 7: {
						String[] cameraInfo = (String[]) msg.obj;
						fragment.setCameraInfo(cameraInfo);
						break;
					}
					case 8: {
						fragment.setShareBitmap();
						break;
					}
					default:
						break;
					}
				}
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Receives megapixel strings from getCameraMaxSize: two or more entries mean front then rear,
	 * one entry means rear only. The raw values go into the camera preferences so later
	 * createCameraItem calls find them, and rows not yet listed are added to the general list.
	 */
	public void setCameraInfo(String[] cameraInfo) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		try {
			FeatureDescriptor front=null;
			FeatureDescriptor back=null;
			if (cameraInfo != null && cameraInfo.length > 1) {				
				front = new FeatureDescriptor();

				frontCameraMp = cameraInfo[0];
				String des1 = cameraInfo[0]
						+ " "
						+ getResources().getString(R.string.Mega_Pixels);

				front.setName(getString(R.string.face_camera));
				front.setDescription(des1);
				// dualCamera is false only for the cameranumberSight write and is set true before
				// cameranumberFace, so it ends true in both branches.
				dualCamera = false;
				app.getGlobalSettingPreference().edit()
						.putBoolean("cameranumberSight", dualCamera)
						.commit();
				app.getGlobalSettingPreference().edit()
						.putString("newCamerafront", frontCameraMp)
						.commit();
				back = new FeatureDescriptor();
				backCameraMp = cameraInfo[1];
				String des2 = cameraInfo[1]
						+ " "
						+ getResources().getString(R.string.Mega_Pixels);
				back.setName(getString(R.string.sight_camera));
				back.setDescription(des2);
				dualCamera = true;
				app.getGlobalSettingPreference().edit()
						.putBoolean("cameranumberFace", dualCamera)
						.commit();
				app.getGlobalSettingPreference().edit()
						.putString("newCameraback", backCameraMp)
						.commit();

			} else if (cameraInfo != null && cameraInfo.length == 1) {
				back=new FeatureDescriptor();
				backCameraMp = cameraInfo[0];
				String des = cameraInfo[0]
						+ " "
						+ getResources().getString(R.string.Mega_Pixels);
				back.setName(getString(R.string.sight_camera));
				back.setDescription(des);
				dualCamera = true;
				app.getGlobalSettingPreference().edit()
						.putBoolean("cameranumberFace", dualCamera)
						.commit();
				app.getGlobalSettingPreference().edit()
						.putString("newCameraback", backCameraMp)
						.commit();
			}
			
			
			if (null != generalItems && generalItems.size() > 0) {
				boolean fontCameraAdded=false;
				boolean backCameraAdded=false;
				FeatureDescriptor item;
				for (Iterator<FeatureDescriptor> iterator = generalItems.iterator(); iterator.hasNext();) {
					item = iterator.next();
					if (getString(R.string.sight_camera) != null
							&& getString(R.string.sight_camera).equals(item.getName())) {
						backCameraAdded=true;
					}

					if (getString(R.string.face_camera) != null
							&& getString(R.string.face_camera).equals(item.getName())) {
						fontCameraAdded=true;
					}
				}
				if(!fontCameraAdded){
					if (generalItems!=null&&generalItems.size() > 0&&front!=null&&front.getName()!=null&&!front.getName().equals("")) {
						
						generalItems.add(front);
						generalAdapter.notifyDataSetChanged();
					}
				}
				if(!backCameraAdded){
					if (generalItems!=null&&generalItems.size() > 0&&back!=null&&back.getName()!=null&&!back.getName().equals("")) {
						
						generalItems.add(back);
						generalAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private Bitmap shareBitmap = null;

	/**
	 * Runs as message 8 on the main thread after the image file is written. The share uses the
	 * file, so the bitmap is released afterwards, with an explicit recycle only below Android O.
	 */
	public void setShareBitmap() {
		shareDeviceInfo();
		if ((shareBitmap != null) && !shareBitmap.isRecycled()) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				shareBitmap.recycle();
			}
			shareBitmap = null;
		}

	}

	/**
	 * Creates the file if needed and writes the bitmap as PNG, for which the quality argument has
	 * no effect. The stream is closed in finally whatever happens during the write.
	 */
	public static void saveBitmap(Uri uri, Bitmap bitmap) throws IOException {
		File file = new File(uri.getPath());

		file.createNewFile();

		FileOutputStream os = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
		} finally {
			os.close();
		}
	}

	/**
	 * Shows the core count from saved data or a live read, recording it when nothing was saved,
	 * and hides the line when the count is 0 or less. The clock list starts empty and hidden, the
	 * header toggles it, and the sampling loop fills it.
	 */
	private void setupCpuCores() {

		int cpuCoresNum = 0;
		if (savedInfoJson != null) {
			try {
				cpuCoresNum = savedInfoJson.getInt("coreNumber");
			} catch (JSONException e) {
				cpuCoresNum = DeviceInfo.getNumCores();
			}

		} else {
			cpuCoresNum = DeviceInfo.getNumCores();
			try {
				newInfoJson.put("coreNumber", cpuCoresNum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (cpuCoresNum > 0) {
			viewQuery.id(R.id.layout_cpu_core_information)
					.visibility(View.VISIBLE);

			viewQuery.id(R.id.txt_cpu_core_information)
					.text(String.valueOf(cpuCoresNum));

		} else {
			viewQuery.id(R.id.layout_cpu_core_information)
					.visibility(View.GONE);
		}
		viewQuery.id(R.id.img_cpu_current_expand)
				.image(expandIconClose);
		viewQuery.id(R.id.layout_cpu_current_information)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FlurryEventLogger.logEvent("Device-CPUCurrent-Click");
						if (!cpuExpanded) {
							cpuExpanded = true;
							viewQuery.id(R.id.list_cpu_clock)
									.visibility(View.VISIBLE);
							viewQuery
									.id(R.id.img_cpu_current_expand)
									.image(expandIconOpen);
						} else {
							cpuExpanded = false;
							viewQuery.id(R.id.list_cpu_clock)
									.visibility(View.GONE);
							viewQuery
									.id(R.id.img_cpu_current_expand)
									.image(expandIconClose);
						}

					}
				});

		cpuClockItems = new ArrayList<FeatureDescriptor>();
		cpuClockAdapter = new ThermalDeviceAdapter(getActivity()
				.getBaseContext(), cpuClockItems);
		cpuClockList = (ListViewForScrollView) rootGroup
				.findViewById(R.id.list_cpu_clock);
		cpuClockList.setAdapter(cpuClockAdapter);
		cpuClockList.setFocusable(false);
		cpuClockAdapter.notifyDataSetChanged();
	}

}
