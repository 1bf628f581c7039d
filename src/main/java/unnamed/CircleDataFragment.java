/*
 * Shows three circular gauges on the main screen (storage use, RAM use and a temperature reading)
 * and opens the cleaning, task or device screens when they are tapped. On each resume, a
 * background MemoryRefreshTask computes storage and RAM percentages into fields and picks a
 * temperature from the CPU, system, sensor or battery reading. It then sends Messages to
 * UiHandler, which draws those values on the looper of the thread that built the fragment. The
 * first update after onActivityCreated animates the gauges when the host MainActivity asks for it;
 * later updates set them directly. Between refreshes, EventBus events redraw the RAM and
 * temperature gauges on the main thread. The percentage, size-text and temperature fields are
 * shared between the worker thread and the handler without locking.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.activity.TaskActivity;
import com.sytenia.powerclean2020.service.lionmobiService;
import com.sytenia.powerclean2020.view.CircleProgressBar;

import java.lang.ref.SoftReference;
import java.util.Locale;

/**
 * Lifecycle order matters here. onCreateView stores rootView. onActivityCreated then registers on
 * EventBus, reads the application and animation flag, builds StorageInfo, attaches listeners to
 * rootView and looks up the views. onResume starts the refresh thread. onDestroyView and onDestroy
 * unregister.
 */
public class CircleDataFragment extends Fragment {

    CircleProgressBar storageBar;
    CircleProgressBar ramBar;
    CircleProgressBar batteryBar;
    TextView storagePercentText;
    TextView ramPercentText;
    TextView batteryPercentText;
    TextView memoryDetailText;
    TextView storageDetailText;
    // Handler message codes
    private final int msgSetTempSource = 0;
    private final int msgSetTempSensor = 1;
    private final int msgUpdateUi = 2;
    private ApplicationEx app;
    /**
     * Set from MainActivity.isAnimator() in onActivityCreated and cleared by the first
     * msgUpdateUi, so at most one animated load follows each onActivityCreated.
     */
    boolean animateOnLoad;
    View rootView;
    StorageInfo storageInfo;
    /**
     * Formatted storage sizes from StorageInfo.getSizeStringMainPage, filled on the worker thread
     * and inserted into the storage detail line by msgUpdateUi; they stay null until a refresh
     * gets that far.
     */
    private String totalSizeText;
    private String usedSizeText;
    /**
     * Created during construction, so its messages run on the looper of the thread that
     * constructed the fragment; the worker thread posts here to get back onto that thread.
     */
    private Handler uiHandler = new UiHandler(this);
    /**
     * Temperature in degrees Celsius as drawn on the gauge; the labels convert it to Fahrenheit
     * when the app is not set to Celsius, and 0 is shown as N/A. It is written by
     * MemoryRefreshTask and the TemperatureEvent handler and read by UiHandler.
     */
    int temperature = 0;
    TextView sourceLabel;
    private long usedMemory = 0;
    private long totalMemory = 0;
    /**
     * Used storage as a whole percent, at most 100 because used is clamped to total in
     * refreshMemoryStats.
     */
    int storagePercent = 0;
    int ramPercent = 2;

    /**
     * Maps the percent it is given (callers pass the used-storage percent) to a colour: below 80
     * gives green, 80 to 89 orange, and 90 or more red, so 85 gives orange. It returns 0 without
     * touching resources when there is no live, attached activity; if a colour lookup fails, it
     * falls back to green.
     */
    private int getStorageColor(int availableStorage) {
        int temColor = 0;
        if ((getActivity() != null) && !getActivity().isFinishing() && isAdded()) {
            try {
                if (availableStorage < 80) {
                    temColor = getResources().getColor(R.color.safe_green_color);
                } else if (availableStorage >= 80 && availableStorage < 90) {
                    temColor = getResources().getColor(R.color.warning_orange_color);
                } else {
                    temColor = getResources().getColor(R.color.danger_red_color);
                }
            } catch (Exception e) {
                temColor = getResources().getColor(R.color.safe_green_color);
            }
        }
        return temColor;
    }

    /**
     * Must run after onCreateView because it reads rootView. The storage gauge opens the junk
     * cleaner and the RAM gauge the task screen. The temperature gauge records analytics and then
     * switches MainActivity's pager through onAboutDevice.
     */
    private void setupClickListeners() {
        rootView.findViewById(R.id.storgaeProgressBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onJunkFiles(view);
            }
        });
        rootView.findViewById(R.id.ramProgressBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMemBoost(view);
            }
        });
        rootView.findViewById(R.id.batteryProgressBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception in this analytics bookkeeping is swallowed, so onAboutDevice below
                // still runs.
                try {
                    MainActivity activity = ((MainActivity) getActivity());
                    if (activity != null) {
                        activity.setIsNeedSend(false);
                        DeviceInfoFragment fragment = activity.getDeviceInfoFragment();
                        if (fragment != null) {
                            if (fragment.getViewPagerItem() == 0) {
                                fragment.setIsNeedSendFlurry_Circles(true);
                            }
                            FlurryEventLogger.logEvent("首页点击CPU温度圆圈", "MainPage - Click CPU Temperature Circle");
                        }
                    }
                } catch (Exception e) {
                }
                onAboutDevice(view);
            }
        });
    }

    /**
     * Maps the RAM percent it is given to a colour: below 60 gives green, 60 to 89 orange (both
     * middle branches pick the same colour), and 90 or more red. So 72 is orange and 95 is red. It
     * returns 0 when detached and falls back to green if a lookup fails.
     */
    private int getRamColor(int availableRam) {
        int temColor = 0;
        if ((getActivity() != null) && !getActivity().isFinishing() && isAdded()) {
            try {
                if (availableRam < 60) {
                    temColor = getResources().getColor(R.color.safe_green_color);
                } else if (availableRam >= 60 && availableRam < 80) {
                    temColor = getResources().getColor(R.color.warning_orange_color);
                } else if (availableRam >= 80 && availableRam < 90) {
                    temColor = getResources().getColor(R.color.warning_orange_color);
                } else {
                    temColor = getResources().getColor(R.color.danger_red_color);
                }
            } catch (Exception e) {
                temColor = getResources().getColor(R.color.safe_green_color);
            }
        }
        return temColor;
    }

    /**
     * Uses getView(), so it only works once onCreateView has returned the layout. The three gauge
     * ids match those given listeners in setupClickListeners.
     */
    private void findViews() {
        ramBar = (CircleProgressBar) getView().findViewById(R.id.ramProgressBar);
        storageBar = (CircleProgressBar) getView().findViewById(R.id.storgaeProgressBar);
        batteryBar = (CircleProgressBar) getView().findViewById(R.id.batteryProgressBar);
        storagePercentText = (TextView) getView().findViewById(R.id.iv_storage_percentage);
        ramPercentText = (TextView) getView().findViewById(R.id.iv_ram_percentage);
        batteryPercentText = (TextView) getView().findViewById(R.id.iv_battery_percentage);
        sourceLabel = (TextView) getView().findViewById(R.id.tv_pb_temp);
        storageDetailText = (TextView) getView().findViewById(R.id.tvStorageDetail);
        memoryDetailText = (TextView) getView().findViewById(R.id.tv_MemoryDetail);
    }

    /**
     * Compares against a warning level read on every call from the global settings key temp_value,
     * defaulting to 60; with the default, 59 is green and 60 is red. The stored string is parsed
     * with Integer.valueOf, so a non-numeric value throws NumberFormatException out of this
     * method. It returns 0 when detached.
     */
    private int getTemperatureColor(int temperature) {
        int temColor = 0;
        if ((getActivity() != null) && !getActivity().isFinishing() && isAdded()) {
            int warningLevel = Integer.valueOf(app.getGlobalSettingPreference().getString("temp_value", "60"));
            if (temperature < warningLevel) {
                try {
                    temColor = getResources().getColor(R.color.safe_green_color);
                } catch (Exception e) {
                    temColor = getResources().getColor(R.color.safe_green_color);
                }
            } else {
                try {
                    temColor = getResources().getColor(R.color.danger_red_color);
                } catch (Exception e) {
                    temColor = getResources().getColor(R.color.safe_green_color);
                }
            }
        }
        return temColor;
    }

    /**
     * Runs on the worker thread. Storage percent is round(used / total * 100): 48 GB used of 64
     * gives 75. RAM percent is (total minus available) over total: 3 of 4 GB used gives 75. Both
     * are logged under rate indices 0 and 1, and RAM use is also posted as a MemoryUsage event. An
     * exception stops the remaining steps silently, and fields not yet reached keep their previous
     * values.
     */
    private void refreshMemoryStats() {
        try {
            storageInfo.setTotalAndUsedSize();
            long total = storageInfo.totalSize;
            long used = storageInfo.usedSize;
            // Clamping keeps the percent at 100 or below. When total is 0, used is clamped to 0 as
            // well; 0 / 0.0 is NaN, which Math.round turns into 0.
            if (used > total) {
                used = total;
            }
            storagePercent = (int) Math.round((used / (total * 1.0)) * 100);
            FlurryEventLogger.countRateFlurry(app.getApplicationContext(), 0, storagePercent + "%");
            totalSizeText = storageInfo.getSizeStringMainPage(total);
            usedSizeText = storageInfo.getSizeStringMainPage(used);
            totalMemory = UserTypeHelper.getTotalMemory();
            // Needs an attached activity. If getActivity() is null here, the exception ends the
            // method, so usedMemory and ramPercent keep their old values.
            usedMemory = totalMemory - UserTypeHelper.getAvailMemory(getActivity().getApplicationContext());
            ramPercent = (int) Math.round((float) usedMemory / totalMemory * 1.0 * 100.0);
            FlurryEventLogger.countRateFlurry(app.getApplicationContext(), 1, ramPercent + "%");
            EventBus.getDefault().post(new MemoryUsage(usedMemory, totalMemory));
        } catch (Exception e) {
        }
    }

    /**
     * Runs two animators at once. The gauge's progress property overshoots from 0 to temperature
     * over 1500 ms, while the label counts up linearly over 1200 ms. The label shows N/A whenever
     * the animated value is 0, so it reads N/A on the first frame and stays N/A when temperature
     * itself is 0.
     */
    public void loadBatteryTemperatureBar() {
        if (batteryBar != null) {
            batteryBar.setCirclePaintColor(getTemperatureColor(temperature));
            ObjectAnimator animator = ObjectAnimator.ofInt(batteryBar, "progress", 0, temperature);
            animator.setDuration(1500);
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();
            ValueAnimator tempValueAnimator = ValueAnimator.ofInt(0, temperature);
            tempValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (batteryPercentText != null) {
                        int value = (int) valueAnimator.getAnimatedValue();
                        if (value == 0) {
                            batteryPercentText.setText("N/A");
                        } else if (app.isCelsius()) {
                            batteryPercentText.setText(value + "℃");

                        } else {

                            batteryPercentText.setText(BatteryHelper.temperatureConvert2Fahrenheit(value) + "℉");
                        }
                    }
                }
            });
            tempValueAnimator.setDuration(1200);
            tempValueAnimator.setInterpolator(new LinearInterpolator());
            tempValueAnimator.start();
            // Adding the listener just after start still catches the end, since the animation
            // finishes on later frames. At the end, BarAnimationEndEvent is posted only when
            // ApplicationEx.notifyAnimationEnd is set.
            tempValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (ApplicationEx.notifyAnimationEnd) {
                        EventBus.getDefault().post(new BarAnimationEndEvent());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }

    /**
     * The gauge animates (1500 ms, overshoot) only when both the bar and its label exist. The
     * label animator starts in every case and skips each update while the label is null.
     */
    public void loadRamBar() {
        if (ramBar != null) {
            if (ramPercentText != null) {
                ramBar.setCirclePaintColor(getRamColor(ramPercent));
                ObjectAnimator animator = ObjectAnimator.ofInt(ramBar, "progress", 0, ramPercent);
                animator.setDuration(1500);
                animator.setInterpolator(new OvershootInterpolator());
                animator.start();
            }
        }
        ValueAnimator ramValueAnimator = ValueAnimator.ofInt(0, ramPercent);
        ramValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (ramPercentText != null) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    try {
                        // percent_sign is a format string filled with the int. If the resource
                        // lookup or formatting throws, the plain value followed by % is used
                        // instead.
                        ramPercentText.setText(String.format(getString(R.string.percent_sign), value));
                    } catch (Exception e) {
                        ramPercentText.setText(value + "%");
                    }
                }
            }
        });
        ramValueAnimator.setDuration(1200);
        ramValueAnimator.setInterpolator(new LinearInterpolator());
        ramValueAnimator.start();
    }

    /**
     * Unlike the RAM and temperature gauges, the storage gauge's overshoot animation lasts 1200
     * ms, the same length as its label's count-up.
     */
    public void loadStorageBar() {
        if (storageBar != null) {
            storageBar.setCirclePaintColor(getStorageColor(storagePercent));
            ObjectAnimator animator = ObjectAnimator.ofInt(storageBar, "progress", 0, storagePercent);
            animator.setDuration(1200);
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();
        }

        ValueAnimator storageValueAnimator = ValueAnimator.ofInt(0, storagePercent);
        storageValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (storagePercentText != null) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    try {
                        storagePercentText.setText(String.format(getString(R.string.percent_sign), value));
                    } catch (Exception e) {
                        storagePercentText.setText(value + "%");
                    }
                }
            }
        });
        storageValueAnimator.setDuration(1200);
        storageValueAnimator.setInterpolator(new LinearInterpolator());
        storageValueAnimator.start();
    }

    /**
     * Casts the host to MainActivity and calls setViewPagerCurrentItem with 2 and 1. With any
     * other host activity, the cast throws ClassCastException.
     */
    public void onAboutDevice(View view) {
        MainActivity activity = (MainActivity) getActivity();
        activity.setViewPagerCurrentItem(2, 1);
    }

    /**
     * Registration is guarded by isRegistered, so a repeated call does not register twice. app
     * must be set here before any handler message or EventBus event reads it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        app = (ApplicationEx) getActivity().getApplication();
        animateOnLoad = ((MainActivity) getActivity()).isAnimator();
        storageInfo = new StorageInfo(getActivity());
        setupClickListeners();
        findViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, since the fragment manager adds the returned
        // view. It is kept in rootView for setupClickListeners.
        rootView = inflater.inflate(R.layout.circle_data_layout, container, false);
        return rootView;
    }

    /**
     * Removing every pending message stops UiHandler from drawing after destruction. The EventBus
     * check is needed because onDestroyView may already have unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name. A reported value of 0
     * means the percent is recomputed from UserTypeHelper: total 4096 MB with 1024 available gives
     * round(3072 / 4096 * 100) = 75. The views, app and storageInfo must already be set, and the
     * activity attached.
     */
    public void onEventMainThread(MemoryInfo info) {
        int memPrecent = info.getMemory();

        if (memPrecent == 0) {

            memPrecent = (int) Math.round((float) (UserTypeHelper.getTotalMemory(app) - UserTypeHelper.getAvailMemory(getActivity().getApplicationContext())) / UserTypeHelper.getTotalMemory(app) * 1.0 * 100.0);
        }
        ramBar.setCirclePaintColor(getRamColor(memPrecent));
        ramBar.setProgress(memPrecent);
        ramBar.postInvalidate();
        try {
            ramPercentText.setText(String.format(getString(R.string.percent_sign), memPrecent));
        } catch (Exception e) {
            ramPercentText.setText(memPrecent + "%");
        }

        // The RAM detail line reuses the tv_main_storage_detail format with used and total sizes
        // from StorageInfo.getSizeString, rendered as HTML.
        String string = getString(R.string.tv_main_storage_detail, storageInfo.getSizeString((UserTypeHelper.getTotalMemory(app) - UserTypeHelper.getAvailMemory(getActivity().getApplicationContext()))), storageInfo.getSizeString(UserTypeHelper.getTotalMemory(app)));
        memoryDetailText.setText(Html.fromHtml(string));
        // For an Arabic locale, the same format is filled again from fresh UserTypeHelper readings
        // and set on the label again.
        Configuration configuration = getResources().getConfiguration();
        if (configuration != null) {
            Locale mLocale = configuration.locale;
            if (mLocale.getLanguage().equals("ar")) {
                string = getString(R.string.tv_main_storage_detail, storageInfo.getSizeString((UserTypeHelper.getTotalMemory(app) - UserTypeHelper.getAvailMemory(getActivity().getApplicationContext()))), storageInfo.getSizeString(UserTypeHelper.getTotalMemory(app)));
                memoryDetailText.setText(Html.fromHtml(string));
            }
        }
    }

    /**
     * Reads the static readings in ApplicationEx rather than anything in the event. A positive CPU
     * reading wins; otherwise the battery reading is used. The gauge is redrawn only when the
     * chosen value differs from temperature. With temperature 41 and cpuTemperature 41 nothing
     * changes; with 43, the text, colour, progress and source label all update.
     */
    public void onEventMainThread(TemperatureEvent event) {

        if (ApplicationEx.cpuTemperature > 0) {
            if (temperature != ApplicationEx.cpuTemperature) {
                temperature = ApplicationEx.cpuTemperature;
                if (app.isCelsius()) {
                    batteryPercentText.setText(ApplicationEx.cpuTemperature + "℃");
                } else {
                    batteryPercentText.setText(BatteryHelper.temperatureConvert2Fahrenheit(ApplicationEx.cpuTemperature) + "℉");
                }
                batteryBar.setCirclePaintColor(getTemperatureColor(ApplicationEx.cpuTemperature));
                batteryBar.setProgress(ApplicationEx.cpuTemperature);
                sourceLabel.setText(R.string.cpu);
            }
        } else {
            if (temperature != ApplicationEx.batteryTemperature) {
                temperature = ApplicationEx.batteryTemperature;
                // A battery reading of 0 is shown as N/A, as on the other temperature displays.
                if (ApplicationEx.batteryTemperature == 0) {
                    batteryPercentText.setText("N/A");
                } else if (app.isCelsius()) {

                    batteryPercentText.setText(ApplicationEx.batteryTemperature + "℃");

                } else {
                    batteryPercentText.setText(BatteryHelper.temperatureConvert2Fahrenheit(ApplicationEx.batteryTemperature) + "℉");
                }
                batteryBar.setCirclePaintColor(getTemperatureColor(ApplicationEx.batteryTemperature));
                batteryBar.setProgress(ApplicationEx.batteryTemperature);
                sourceLabel.setText(R.string.battery);

            }
        }
    }

    /**
     * Bound to the storage gauge; the view argument is ignored, and the analytics event is logged
     * before JunkClearActivity starts.
     */
    public void onJunkFiles(View view) {
        FlurryEventLogger.logEvent("JunkFiles2");
        startActivity(new Intent(getContext(), JunkClearActivity.class));
    }

    /**
     * Bound to the RAM gauge; logs its analytics event, then starts TaskActivity.
     */
    public void onMemBoost(View view) {
        FlurryEventLogger.logEvent("MemBoost2");
        startActivity(new Intent(getContext(), TaskActivity.class));
    }

    /**
     * Each resume starts a new thread, so coming back to the screen re-reads storage, RAM and
     * temperature. If threads overlap, each posts its own messages and the last one handled sets
     * the final display.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            new Thread(new MemoryRefreshTask()).start();
        } catch (Exception e) {
        }
    }

    /**
     * Collects readings off the main thread and hands them to UiHandler. A positive
     * ApplicationEx.cpuTemperature is used directly; otherwise the system reading from
     * BatteryHelper.getTempBySys is used. If that is 0, the sensor reading is used when
     * batteryTemperature is negative, else batteryTemperature itself. Any msgSetTemp message is
     * sent before the final msgUpdateUi, and the handler processes them in that order.
     */
    class MemoryRefreshTask implements Runnable {

        private MemoryRefreshTask() {
        }

        @Override
        public void run() {
            try {
                // Checked both before and after the slow refresh, because the activity can finish
                // while this thread runs.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                refreshMemoryStats();
                int tempValue = 0;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                boolean isSource = false;
                if (ApplicationEx.cpuTemperature > 0) {
                    tempValue = ApplicationEx.cpuTemperature;
                    // isSource is still false here, so the handler labels the gauge CPU. arg1
                    // carries the value, but the handler reads the temperature field instead.
                    temperature = tempValue;
                    Message msg = new Message();
                    msg.what = msgUpdateUi;
                    msg.obj = isSource;
                    msg.arg1 = tempValue;
                    uiHandler.sendMessage(msg);
                    FlurryEventLogger.countRateFlurry(app.getApplicationContext(), 2, tempValue + "℃");

                    // The sensor reading is only logged under rate index 3 here, not displayed.
                    int tempInfoTemp = BatteryHelper.getTemperatureSensor();
                    FlurryEventLogger.countRateFlurry(app.getApplicationContext(), 3, tempInfoTemp + "℃");
                } else {
                    int infoTemp = BatteryHelper.getTempBySys(getActivity().getApplicationContext());
                    temperature = infoTemp;

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // isSource true makes the handler label the gauge as battery, even when the
                    // value below came from the sensor.
                    if (infoTemp == 0) {
                        // No system temperature: fall back to the sensor or the battery reading
                        isSource = true;
                        if (ApplicationEx.batteryTemperature < 0) {
                            int tempInfoTemp = BatteryHelper.getTemperatureSensor();
                            infoTemp = tempInfoTemp;
                            temperature = tempInfoTemp;
                            Message msg = new Message();
                            // The sensor value is forwarded to the service's temperature monitor
                            // with second argument 1.
                            msg.what = msgSetTempSensor;
                            msg.obj = tempInfoTemp;
                            uiHandler.sendMessage(msg);
                        } else {
                            int tempInfoTemp = ApplicationEx.batteryTemperature;
                            infoTemp = tempInfoTemp;
                            temperature = tempInfoTemp;
                        }
                        FlurryEventLogger.countRateFlurry(app.getApplicationContext(), 3, infoTemp + "℃");
                    } else {
                        // A non-zero system reading is forwarded to the monitor with second
                        // argument 0, and the gauge is labelled CPU.
                        Message msg = new Message();
                        msg.what = msgSetTempSource;
                        msg.obj = infoTemp;
                        uiHandler.sendMessage(msg);
                        isSource = false;
                        int tempInfoTemp = BatteryHelper.getTemperatureSensor();
                        FlurryEventLogger.countRateFlurry(app.getApplicationContext(), 3, tempInfoTemp + "℃");
                    }
                    FlurryEventLogger.countRateFlurry(app.getApplicationContext(), 2, infoTemp + "℃");
                    tempValue = infoTemp;

                    // obj carries the isSource Boolean, which the handler unboxes to choose the
                    // source label.
                    Message msg = new Message();
                    msg.what = msgUpdateUi;
                    msg.obj = isSource;
                    msg.arg1 = tempValue;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The SoftReference is consulted to return early when the fragment is gone or has no activity.
     * The drawing itself reads the enclosing fragment's fields directly, since this is an inner
     * class.
     */
    class UiHandler extends Handler {
        SoftReference<CircleDataFragment> fragmentRef;

        public UiHandler(CircleDataFragment fragment) {
            fragmentRef = new SoftReference<CircleDataFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().getActivity() == null) {
                return;
            }

            // Messages are dropped while the activity is finishing. Unknown codes fall through to
            // default and do nothing.
            if (msg != null && !fragmentRef.get().getActivity().isFinishing()) {
                switch (msg.what) {
                    case msgSetTempSource:
                        // tempMonitor is a static field on the service; while it is null, the
                        // reading is not forwarded.
                        if (lionmobiService.tempMonitor != null) {
                            lionmobiService.tempMonitor.setGlobal_temp((int) msg.obj, 0);
                        }
                        break;
                    case msgSetTempSensor:
                        if (lionmobiService.tempMonitor != null) {
                            lionmobiService.tempMonitor.setGlobal_temp((int) msg.obj, 1);
                        }
                        break;
                    case msgUpdateUi:
                        try {
                            // The whole case sits in one try block, so a null view or detached
                            // fragment silently stops the remaining updates.
                            storageDetailText.setText(Html.fromHtml(getString(R.string.tv_main_storage_detail,
                                    usedSizeText, totalSizeText)));

                            // When the host asked for animation, the first update animates all
                            // three gauges. The flag is cleared first, so later resumes set the
                            // values instantly through the else branch.
                            if (animateOnLoad) {
                                animateOnLoad = false;
                                try {
                                    loadStorageBar();
                                    loadRamBar();
                                    loadBatteryTemperatureBar();
                                } catch (Exception e) {
                                }
                            } else {
                                storageBar.setCirclePaintColor(getStorageColor(storagePercent));
                                storageBar.setProgress(storagePercent);
                                try {
                                    storagePercentText.setText(String.format(getString(R.string.percent_sign), storagePercent));
                                } catch (Exception e) {
                                    storagePercentText.setText(storagePercent + "%");
                                }
                                ramBar.setCirclePaintColor(getRamColor(ramPercent));
                                ramBar.setProgress(ramPercent);
                                try {
                                    ramPercentText.setText(String.format(getString(R.string.percent_sign), ramPercent));
                                } catch (Exception e) {
                                    ramPercentText.setText(ramPercent + "%");
                                }
                            }
                            // The RAM detail is built from fresh UserTypeHelper readings, not from
                            // the usedMemory and totalMemory fields filled by the worker.
                            String string = getString(R.string.tv_main_storage_detail,
                                    storageInfo.getSizeString((UserTypeHelper.getTotalMemory(app) - UserTypeHelper.getAvailMemory(getActivity().getApplicationContext()))), storageInfo.getSizeString(UserTypeHelper.getTotalMemory(app)));

                            memoryDetailText.setText(Html.fromHtml(string));

                            // Unboxes the Boolean that MemoryRefreshTask puts in obj of every
                            // msgUpdateUi; true selects the battery label and false the CPU label.
                            boolean isSource = (boolean) msg.obj;
                            int tempSrc = isSource ? R.string.battery : R.string.cpu;
                            sourceLabel.setText(tempSrc);
                            // Uses the temperature field set by the worker before it sent the
                            // message; the gauge progress is the raw Celsius value.
                            batteryBar.setCirclePaintColor(getTemperatureColor(temperature));
                            batteryBar.setProgress(temperature);
                            if (temperature == 0) {
                                batteryPercentText.setText("N/A");
                            } else if (app.isCelsius()) {
                                batteryPercentText.setText(temperature + "℃");
                            } else {

                                batteryPercentText.setText(BatteryHelper.temperatureConvert2Fahrenheit(temperature) + "℉");
                            }

                        } catch (Exception e) {
                        }
                        break;


                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
