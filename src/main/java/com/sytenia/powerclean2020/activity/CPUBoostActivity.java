/*
 * Runs a CPU, battery or memory scan screen. It loops two slide animations until a ContentHolder
 * event posted on EventBus delivers ProcessInfo entries, then lists them and shows a result panel
 * with a boost button. Every route to the next screen, whether the boost click, an empty scan or
 * the animation loop ending after the scan, goes through ResultHandler to openResultPage, which
 * starts CleanResultActivity once and finishes. In parallel, onCreate schedules a delayed
 * FlagHolder post whose value depends on the "from" extra. It also walks an ad priority list,
 * loading AdMob or Facebook interstitials and storing a loaded one on the application object.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.shamanland.fonticon.FontIconDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.BatteryHelper;
import unnamed.FlurryEventLogger;
import unnamed.UserTypeHelper;
import unnamed.NotificationReporter;
import unnamed.AdIdProvider;
import unnamed.ThemeUtil;
import de.greenrobot.event.EventBus;
import unnamed.ResultCardProvider;
import unnamed.AdRequestFactory;
import unnamed.WarningMsgHelper;
import unnamed.AdSourceManager;
import unnamed.CpuBoostAdapter;
import unnamed.ProcessInfo;
import unnamed.ContentHolder;
import unnamed.FlagHolder;
import unnamed.PkgNameHolder;
import unnamed.BoostStopEvent;
import unnamed.BoostStartEvent;

/**
 * Reads every launch option from intent extras in onCreate before building views, and keeps
 * EventBus registration between onCreate and onDestroy so onEventMainThread can receive scan
 * results.
 */
public class CPUBoostActivity extends BaseActivity {



    /**
     * Assigned in onCreate before initViews, because isNotifyStillValid reads preferences through
     * it during view setup.
     */
    ApplicationEx app;
    /**
     * Created by initAdapter and handed to the adapter, so addAll followed by notifyDataSetChanged
     * shows new rows; boostAllProcesses later reads package names from the same list.
     */
    private List<ProcessInfo> processList;
    private ListView cpuBoostList;
    TranslateAnimation upAnimation;
    TranslateAnimation downAnimation;

    private View scanLayout;
    private View scanLayoutAlt;
    private View scanPanel;
    private View resultPanel;
    TextView detectingText;
    private TextView appNumText;
    private CpuBoostAdapter adapter;
    /**
     * Becomes true when a ContentHolder event arrives, or 4.5 s after launch when "from" is
     * neither 0 nor 1; it stops the animation loop and unlocks the back button and action bar.
     */
    private boolean scanDone = false;
    private boolean pendingFlag = false;
    private boolean sideCooler = false;

    private TextView tempText;
    private ResultHandler resultHandler;

    View tempLayout;
    TextView tempExplainText;

    View cautionLayout;
    TextView appCountTip;

    /**
     * Selects the result layout: 1 shows CPU temperature, 2 battery temperature, 0 the app-count
     * caution. Taken from the "click" extra (default 1), and replaced by the stored
     * notify_click_type when launched from a notification.
     */
    private int clickType;
    private ResultCardProvider statsHelper;
    private ButtonFillet boostButton;
    private boolean fromWidget;
    /**
     * Values 1 and 2 report a notification click in onCreate; any non-zero value also makes back
     * navigation return to MainActivity.
     */
    private int warningType;
    private boolean toMain = false;
    private int temperature;
    private boolean fromSmartLock;
    private Timer timer;

    /**
     * Exceptions are swallowed so a failing ad setup cannot interrupt onCreate; with an empty
     * priority list nothing is requested.
     */
    private void initAds() {
        try {
            loadPriorityList();
            if (priorityList != null && priorityList.size() >= 1) {
                showInterstitialAt(adIndex);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Position in priorityList; unknown names and load failures move it forward and nothing resets
     * it, so each source is tried at most once per activity.
     */
    private int adIndex = 0;
    private List<String> priorityList;

    // Tries the ad sources in priority order, moving on to the next one when a source is unknown or fails to load.
    private void showInterstitialAt(int adIndex) {
        // Once the index passes the end of the list the chain stops, so a list where every source
        // fails or is unknown ends with no ad loaded.
        if (this.adIndex < priorityList.size()) {
            // AdMob names match case-insensitively but Facebook names match exactly, so
            // "fb_inter1" loads Facebook while "FB_INTER1" falls to the skip branch below.
            if (!priorityList.get(adIndex).equalsIgnoreCase("admob_interstitial")
                    && !priorityList.get(adIndex).equalsIgnoreCase("admob_inter1")
                    && !priorityList.get(adIndex).equalsIgnoreCase("admob_inter2")) {
                if (priorityList.get(adIndex).equals("fb_interstitial")
                        || priorityList.get(adIndex).equals("fb_inter1")
                        || priorityList.get(adIndex).equals("fb_inter2")) {

                    // When interstitials are switched off nothing loads and the index stays put,
                    // which ends the chain at this entry.
                    if (AdSourceManager.isShowInterstitialAd()) {
                        loadFacebookInterstitial(priorityList.get(adIndex));
                    }
                }
                else
                {
                    this.adIndex++;
                    showInterstitialAt(this.adIndex);
                }
            }
            else
            {
                if (AdSourceManager.isShowInterstitialAd()) {
                    loadAdmobInterstitial(priorityList.get(adIndex));
                }
            }
        }

    }

    /**
     * Picks the unit ID by type, with inter1 using the first default ID and every other name the
     * second, then loads asynchronously. A failure advances to the next source; a successful load
     * is only stored on the application, not shown here.
     */
    private void loadAdmobInterstitial(final String type) {
        InterstitialAd mInterstitialAd = new InterstitialAd(CPUBoostActivity.this);
        String adId = "";
        if (type.equalsIgnoreCase("admob_inter1")) {
            adId = AdIdProvider.getADID(getApplicationContext(),
                    "YOUR_ADMOB_INTERSTITIAL_ID_1", "CPU_BOOST_RESULT",
                    type, userType);
        } else if (type.equalsIgnoreCase("admob_inter2")) {
            adId = AdIdProvider.getADID(getApplicationContext(),
                    "YOUR_ADMOB_INTERSTITIAL_ID_2", "CPU_BOOST_RESULT",
                    type, userType);
        } else {
            adId = AdIdProvider.getADID(getApplicationContext(),
                    "YOUR_ADMOB_INTERSTITIAL_ID_2", "CPU_BOOST_RESULT",
                    type, userType);
        }

        mInterstitialAd.setAdUnitId(adId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hands control back to showInterstitialAt, so the listener chain moves through
                // the priority list one failed source at a time.
                adIndex++;
                showInterstitialAt(adIndex);
            }

            @Override
            public void onAdLoaded() {
                try {
                    // The loaded ad is parked on the application object, and any exception while
                    // doing so is dropped silently.
                    if (getApplication() != null) {
                        ((ApplicationEx) getApplication()).setInterstitialAd(mInterstitialAd);
                    }
                } catch (Exception e) {
                }

            }
        });
        mInterstitialAd.loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    /**
     * If the lookup throws, priorityList stays null and is replaced by an empty list, so initAds
     * sees size 0 and requests nothing. userType is read here because both loaders pass it to
     * AdIdProvider, so this must run before them.
     */
    private void loadPriorityList() {
        try {
            priorityList = AdSourceManager.initInstance(getApplicationContext(), (ApplicationEx) this.getApplication()).getPriorityList(getApplicationContext(), "CPU_BOOST_RESULT_INTER");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both null and empty end up as an empty list, so later code only needs the size check.
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<>();

        }

        userType = UserTypeHelper.getCurrentUserType();
    }

    private String userType;

    /**
     * Code 0 comes from the boost button, 1 from the animation loop ending after the scan, and 2
     * from an empty scan. Only code 0 adds "boost"=1, and only code 1 stops the animations first.
     * resultLaunched guards against a second launch when two of these paths fire close together.
     */
    private void openResultPage(int result) {
        if (!resultLaunched) {
            resultLaunched = true;
            if (result == 0) {
                Intent intent = new Intent(CPUBoostActivity.this, CleanResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("result_mode", 2);
                intent.putExtra("side", sideCooler);
                intent.putExtra("boost", 1);
                intent.putExtra("click", clickType);
                intent.putExtra("tomain", toMain);
                intent.putExtra("fromWarning", warningType);
                intent.putExtra("isFromSmartLock", fromSmartLock);
                startActivity(intent);
                finish();
            } else if (result == 1) {
                resetAnimations();
                Intent intent = new Intent(CPUBoostActivity.this, CleanResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("result_mode", 2);
                intent.putExtra("side", sideCooler);
                intent.putExtra("click", clickType);
                intent.putExtra("tomain", toMain);
                intent.putExtra("fromWarning", warningType);
                intent.putExtra("isFromSmartLock", fromSmartLock);
                startActivity(intent);
                finish();
            } else if (result == 2) {
                Intent intent = new Intent(CPUBoostActivity.this, CleanResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("result_mode", 2);
                intent.putExtra("side", sideCooler);
                intent.putExtra("click", clickType);
                intent.putExtra("fromWarning", warningType);
                intent.putExtra("tomain", toMain);
                intent.putExtra("isFromSmartLock", fromSmartLock);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * For fb_inter1 and fb_inter2 the ID comes only from AdIdProvider with an empty default, and
     * an empty result skips straight to the next source without creating an ad. Other names fall
     * back to the fixed default ID. A loaded ad and its type name are stored on the application.
     */
    private void loadFacebookInterstitial(final String type) {
        String adId = "";
        if (type.equals("fb_inter1") || type.equals("fb_inter2")) {
            adId = AdIdProvider.getADID(getApplicationContext(),
                    "", "CPU_BOOST_RESULT",
                    type, userType);
            // TextUtils.isEmpty already covers both null and "", so the second test never changes
            // the outcome.
            if (TextUtils.isEmpty(adId) || adId.equals("")) {
                adIndex++;
                showInterstitialAt(adIndex);
                return;
            }
        } else {
            adId = AdIdProvider.getADID(getApplicationContext(),
                    "YOUR_FACEBOOK_INTERSTITIAL_ID", "CPU_BOOST_RESULT",
                    type, userType);
        }
        final com.facebook.ads.InterstitialAd fbInterstitial = new com.facebook.ads.InterstitialAd(
                CPUBoostActivity.this, adId);
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adIndex++;
                showInterstitialAt(adIndex);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (fbInterstitial != null && getApplication() != null) {

                        ApplicationEx application = (ApplicationEx) getApplication();
                        application.setInterstitialAdFB(fbInterstitial);
                        application.setInterstitialAdType(type);

                    }

                } catch (Exception e) {
                }
            }

        });

        fbInterstitial.loadAd();
    }

    /**
     * Order matters: initAnimViews creates scanLayout and upAnimation, which showScanLayout uses,
     * and initTempViews finds cpuBoostList before initAdapter sets its adapter. When the
     * notification has gone stale, the scan panel is not shown and the panels keep their layout
     * state.
     */
    private void initViews() {
        scanPanel = findViewById(R.id.layout_scan);
        resultPanel = findViewById(R.id.layout_result);
        boostButton = (ButtonFillet) findViewById(R.id.bt_boost);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boostAllProcesses();
            }
        });
        ImageView image = (ImageView) findViewById(R.id.font_icon_memory_boost);
        image.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon02));



        initAnimViews();
        initTempViews();
        initCautionViews();
        initAdapter();
        if (isNotifyStillValid()) {
            showScanLayout();
        }
    }

    /**
     * Only launches carrying a notification extra can be invalid. As a side effect, clickType is
     * overwritten from preferences. The show time is in seconds: shown at t and checked at t+7200
     * gives 7200 >= 7200, so the launch is invalid. A missing time defaults to 0, and the gap is
     * then always over two hours.
     */
    private boolean isNotifyStillValid() {
        boolean valid = true;
        if (getIntent().hasExtra("fromCPUNotify") || getIntent().hasExtra("fromTemperatureNotify")) {
            clickType = app.getGlobalSettingPreference().getInt("notify_click_type", 0);
            long showtime = getIntent().getLongExtra("fromNotifyShowTime", 0);
            if (System.currentTimeMillis() / 1000 - showtime >= 2 * 60 * 60) {
                valid = false;
            }
        }
        return valid;
    }

    private void initCautionViews() {
        cautionLayout = findViewById(R.id.layout_cpu_caution);
        appCountTip = (TextView) findViewById(R.id.txt_app_numberforcpu);
    }


    /**
     * Starts one pass of the up animation; its listener chains into the down animation, which
     * forms the scan loop.
     */
    private void showScanLayout() {
        scanPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
        boostButton.setVisibility(View.GONE);
        scanLayout.startAnimation(upAnimation);

    }

    private void initTempViews() {
        tempText = (TextView) findViewById(R.id.txt_temp);
        appNumText = (TextView) findViewById(R.id.txt_num_app);
        cpuBoostList = (ListView) findViewById(R.id.cpuboost_list);
        tempLayout = findViewById(R.id.layout_temp_show);
        tempExplainText = (TextView) findViewById(R.id.txt_temp_explain);
    }

    /**
     * Sets the detecting text from clickType, which at this point is still the intent value
     * because isNotifyStillValid runs later in initViews, then builds the two animations.
     */
    private void initAnimViews() {
        View actionBar = findViewById(R.id.layout_actionbar);
        detectingText = (TextView) findViewById(R.id.txt_detecting);
        if (clickType == 2) {
            detectingText.setText(getResources().getString(R.string.detecting_battery));
        } else {
            detectingText.setText(getResources().getString(R.string.detecting_cpu));
        }
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the action bar do nothing until the scan has finished.
                if (scanDone)
                    onBackPressed();
            }
        });
        ImageView cpuIcon = (ImageView) super.findViewById(R.id.img_cpu);
        FontIconDrawable cpuIconDrawable = FontIconDrawable.inflate(this, R.xml.font_icon21);


        cpuIconDrawable.setTextColor(ThemeUtil.getThemColor());

        cpuIcon.setImageDrawable(cpuIconDrawable);

        ImageView imgReturn = (ImageView) findViewById(R.id.imgReturn);
        imgReturn.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));


        scanLayout = findViewById(R.id.layout);
        scanLayoutAlt = findViewById(R.id.layout1);
        scanLayout.setVisibility(View.VISIBLE);
        scanLayoutAlt.setVisibility(View.GONE);

        // X stays at 0. Y moves from -0.5 to 1.0 of the parent height over 1000 ms, which sweeps
        // the scan view downward across the panel.
        upAnimation = new TranslateAnimation(
                Animation.ABSOLUTE,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.5f,
                Animation.RELATIVE_TO_PARENT, 1.0f
        );
        upAnimation.setDuration(1000);
        upAnimation.setRepeatCount(0);
        upAnimation.setInterpolator(new LinearInterpolator());

        // The mirror sweep runs Y from 0.5 to -1.0 of the parent height, also in 1000 ms.
        downAnimation = new TranslateAnimation(
                Animation.ABSOLUTE,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, -1.0f
        );
        downAnimation.setDuration(1000);
        downAnimation.setRepeatCount(0);
        downAnimation.setInterpolator(new LinearInterpolator());

        // The up animation's end shows the second layout and starts the down animation, and the
        // down animation's end restarts this one, until scanDone or resetAnimations breaks the
        // cycle.
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isFinishing()) {
                    try {
                        scanLayoutAlt.setVisibility(View.VISIBLE);
                        scanLayout.setVisibility(View.GONE);
                        // The null check matters because resetAnimations clears the field, and
                        // that is what stops the loop.
                        if (downAnimation != null)
                            scanLayoutAlt.startAnimation(downAnimation);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // While the scan is still running the loop continues. Once scanDone is set, the
                // down pass ends by requesting result code 1. This happens after an empty scan,
                // whose listeners stay attached, or after the 4.5 s timeout.
                if (!scanDone && !isFinishing()) {
                    try {
                        scanLayout.setVisibility(View.VISIBLE);
                        scanLayoutAlt.setVisibility(View.GONE);
                        if (upAnimation != null)
                            scanLayout.startAnimation(upAnimation);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        resultHandler.obtainMessage(0, 1).sendToTarget();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Clearing both fields makes the listeners' null checks skip the restart, and hiding both
     * layouts removes the scan graphic before the result view appears.
     */
    private void resetAnimations() {
        try {
            upAnimation = null;
            downAnimation = null;
            scanLayout.setVisibility(View.GONE);
            scanLayoutAlt.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * For CPU (1) and battery (2), a temperature appears only when the static reading is above 0,
     * otherwise the text keeps its layout value. Fahrenheit goes through BatteryHelper. Mode 0
     * shows the caution block instead. Any other clickType leaves the panels unchanged.
     */
    private void updateResultView() {
        if (clickType == 1) {
            if (ApplicationEx.cpuTemperature > 0) {
                temperature = ApplicationEx.cpuTemperature;
                if (app.isCelsius()) {
                    tempText.setText(temperature + "℃");
                } else {
                    tempText.setText(BatteryHelper.temperatureConvert2Fahrenheit(temperature) + "℉");
                }
            }
            scanPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            boostButton.setVisibility(View.VISIBLE);
            tempLayout.setVisibility(View.VISIBLE);
            cautionLayout.setVisibility(View.GONE);
            tempExplainText.setVisibility(View.VISIBLE);
        } else if (clickType == 2) {
            if (ApplicationEx.batteryTemperature > 0) {
                temperature = ApplicationEx.batteryTemperature;
                if (app.isCelsius()) {
                    tempText.setText(temperature + "℃");
                } else {
                    tempText.setText(BatteryHelper.temperatureConvert2Fahrenheit(temperature) + "℉");
                }
            }
            scanPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            boostButton.setVisibility(View.VISIBLE);
            tempLayout.setVisibility(View.VISIBLE);
            cautionLayout.setVisibility(View.GONE);
            tempExplainText.setVisibility(View.VISIBLE);
        } else if (clickType == 0) {
            scanPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            boostButton.setVisibility(View.VISIBLE);
            boostButton.setText(getResources().getString(R.string.boost));
            tempLayout.setVisibility(View.GONE);
            cautionLayout.setVisibility(View.VISIBLE);
            tempExplainText.setVisibility(View.GONE);
        }
    }

    boolean resultLaunched = false;

    /**
     * Logs the activity's manifest label unless it is empty or equals the app name. In that case
     * it logs the simple class name, so "com.sytenia.powerclean2020.activity.CPUBoostActivity"
     * becomes "CPUBoostActivity". Failures are ignored.
     */
    private void logActivityName() {
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo info = packageManager.getActivityInfo(getComponentName(), 0);
            String activityLabel = info.loadLabel(packageManager).toString();
            String app_name = getResources().getString(R.string.app_name);
            if (activityLabel != null && !"".equals(activityLabel) && !activityLabel.equals(app_name)) {
                FlurryEventLogger.logEvent(activityLabel);
            } else {
                String fullName = info.name;
                String shortName = fullName.substring(fullName.lastIndexOf(".") + 1);
                FlurryEventLogger.logEvent(shortName);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Resets scanDone and starts an empty list so the adapter and processList share one instance
     * from the start.
     */
    private void initAdapter() {
        scanDone = false;
        processList = new ArrayList<>();
        adapter = new CpuBoostAdapter(CPUBoostActivity.this, processList);
        cpuBoostList.setAdapter(adapter);
    }

    /**
     * Posts a boost request for each listed package and then asks for result code 0; with an empty
     * list only the result request is sent.
     */
    private void boostAllProcesses() {
        // Each listed package gets a BoostStartEvent before its package event.
        for (int i = 0; i < processList.size(); i++) {
            PkgNameHolder event = new PkgNameHolder();
            event.setPkgName(processList.get(i).getProcess_PackgeName());
            EventBus.getDefault().post(new BoostStartEvent());
            EventBus.getDefault().post(event);
        }
        resultHandler.obtainMessage(0, 0).sendToTarget();
    }

    /**
     * commit writes the timestamp synchronously, so it is stored before onCreate goes on.
     */
    private void saveBoostTime() {
        app.getGlobalSettingPreference().edit().putLong("last_cpu_boost_time",
                System.currentTimeMillis()).commit();
    }

    /**
     * The two checks are independent. A launch from main, a widget or a warning always navigates
     * to MainActivity, while any other launch ignores Back until scanDone is true.
     */
    @Override
    public void onBackPressed() {
        if (toMain || fromWidget || warningType != 0) {
            scanDone = false;
            Intent back = new Intent(this, MainActivity.class);
            back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(back);
            super.onBackPressed();
        }
        if (scanDone && !fromWidget) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_boost);
        statsHelper = new ResultCardProvider(this);
        resultHandler = new ResultHandler(CPUBoostActivity.this);
        app = (ApplicationEx) getApplication();
        // "from" 0 posts FlagHolder(1) after 4.5 s, or at once when the notification is stale. 1
        // posts FlagHolder(2) after 4.5 s. Any other value posts nothing and only sets scanDone
        // after 4.5 s.
        int fromSource = getIntent().getIntExtra("from", 0);
        clickType = getIntent().getIntExtra("click", 1);
        warningType = getIntent().getIntExtra("fromWarning", 0);
        fromWidget = getIntent().getBooleanExtra("fromWidget", false);
        toMain = getIntent().getBooleanExtra("tomain", false);
        sideCooler = getIntent().getBooleanExtra("side", false);
        fromSmartLock = getIntent().getBooleanExtra("isFromSmartLock", false);
        if (sideCooler) {
            ((TextView) findViewById(R.id.txtTitle)).setText(R.string.cpu_cooler);
        }
        initViews();
        // Registration lets onEventMainThread receive ContentHolder results on the main thread;
        // the guard avoids registering the same object twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (fromSource == 0) {
            // A Timer runs its task on a background thread, so the FlagHolder is posted from
            // there; onDestroy cancels the timer so a pending post does not fire after teardown.
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new FlagHolder(1));
                }
            };
            if (isNotifyStillValid()) {
                timer.schedule(task, 4500);
            } else {
                timer.schedule(task, 0);
            }
        } else if (fromSource == 1) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new FlagHolder(2));
                }
            };
            timer.schedule(task, 4500);
        } else {
            // The Handler is created on the main thread, so the runnable sets scanDone on the UI
            // thread.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanDone = true;
                }
            }, 4500);
        }
        // Warning types 1 and 2 report a notification click with codes 2 and 5 respectively, then
        // cancel the pending warning.
        if (warningType == 1) {
            NotificationReporter.postClickNotify(this, 2);
            WarningMsgHelper.cancelWarningMsgCommit();
        } else if (warningType == 2) {
            NotificationReporter.postClickNotify(this, 5);
            WarningMsgHelper.cancelWarningMsgCommit();
        }
        saveBoostTime();
        long time = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("first_launch_time", 0);
        // Logs only within 86,400,000 ms of the stored first launch. A missing preference reads 0,
        // which puts the gap far past one day, so nothing is logged.
        if (System.currentTimeMillis() - time <= (long) (24 * 60 * 60 * 1000)) {
            FlurryEventLogger.logEvent("Device Cooler in first day");
        }
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("alreadyCPUBoost", true).apply();
        initAds();
    }

    /**
     * Drops queued result messages, stops the FlagHolder timer and unregisters from EventBus, so
     * no late callback reaches this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each ContentHolder. Entries accumulate across
     * events. A non-empty batch detaches both animation listeners, clears the animations and shows
     * the results. A null or empty batch requests result code 2, which leaves the screen.
     */
    public void onEventMainThread(ContentHolder event) {
        scanDone = true;
        if (event.getContent() != null && event.getContent().size() > 0) {
            processList.addAll(event.getContent());
            if (processList.size() == 1) {
                appCountTip.setText(getString(R.string.cpuboost_tips_format, processList.size()));
            } else {
                appCountTip.setText(getString(R.string.cpuboost_tips_format, processList.size()));
            }
            updateUI();
            if (downAnimation != null) downAnimation.setAnimationListener(null);
            if (upAnimation != null) upAnimation.setAnimationListener(null);
            resetAnimations();
            updateResultView();
        } else {
            resultHandler.obtainMessage(0, 2).sendToTarget();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        logActivityName();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryEventLogger.setLogEnabled(false);
        FlurryEventLogger.setLogLevel(android.util.Log.VERBOSE);
        FlurryEventLogger.setLogEvents(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().post(new BoostStopEvent());
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive.
     * Message what 0 carries a boxed result code in obj, which is unboxed for openResultPage.
     * Messages arriving while the activity is finishing are dropped.
     */
    static class ResultHandler extends Handler {

        private WeakReference<CPUBoostActivity> activityRef;

        private ResultHandler(CPUBoostActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CPUBoostActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                try {
                    switch (msg.what) {
                        case 0:
                            activity.openResultPage((int) msg.obj);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Refreshes the count label and list rows from processList after onEventMainThread appends
     * entries.
     */
    public void updateUI() {
        appNumText.setText(String.valueOf(processList.size()));
        adapter.notifyDataSetChanged();
    }

}
