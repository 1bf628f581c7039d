/*
 * Dialog-styled activity that shows three device cards (CPU or battery temperature, RAM, and
 * internal storage), each with a text value and a colored progress bar, and sends the user to a
 * cleaning screen when a card is tapped. onCreate sets the theme and layout; setUpViews then
 * registers with EventBus and fills the cards, and bindClickListeners wires the RAM and storage
 * cards. The temperature card is wired inside showCpuTemperature. While registered, refresh events
 * rerun the RAM card and, when a CPU reading exists, the temperature card; onDestroy unregisters.
 * Every tap that launches another screen also finishes this one.
 */
package com.sytenia.powerclean2020.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.activity.CPUBoostActivity;
import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.activity.TaskActivity;
import com.sytenia.powerclean2020.view.BatteryProgressBar;

import unnamed.BatteryHelper;
import de.greenrobot.event.EventBus;
import unnamed.FlurryEventLogger;
import unnamed.PageRefreshEvent;
import unnamed.StorageInfo;
import unnamed.TemperatureEvent;
import unnamed.UserTypeHelper;

public class OpenBoostWidgetDialogActivity extends BaseActivity {
    /**
     * AQuery helper built in setUpViews; every card lookup goes through it, so no card method may
     * run before setUpViews.
     */
    private AQuery helper;
    private ApplicationEx app;

    /**
     * Sets up the view helper, event registration and the info cards.
     */
    private void setUpViews() {
        helper = new AQuery(this);
        app = ApplicationEx.getInstance();

        // The check avoids a second registration. EventBus delivers PageRefreshEvent and
        // TemperatureEvent to the onEventMainThread methods below.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showCpuTemperature();
        showRamUsage();
        showStorageUsage();

    }

    /**
     * PerferTemp picks the reading: 0 means the CPU temperature and any other value the battery
     * temperature; it also sets the click extra to 1 or 2. The reading is compared with the
     * temp_value setting parsed as an integer, with defaultTemperatureThreshold as the fallback.
     */
    private void launchCpuBoost(int PerferTemp) {

        int currentTemp = PerferTemp == 0 ? ApplicationEx.cpuTemperature : ApplicationEx.batteryTemperature;
        int warnTemp = Integer.valueOf(
                app.getGlobalSettingPreference().getString(
                        "temp_value",
                        String.valueOf(ApplicationEx.defaultTemperatureThreshold)))
                .intValue();

        // At or above the threshold, the activity starts with from=1; below it, with from=2. The
        // other extras and the flags match. Example: with a threshold of 60, a reading of 60 gives
        // from=1 and a reading of 59 gives from=2.
        if (currentTemp >= warnTemp) {
            Intent intent = new Intent(this, CPUBoostActivity.class);
            intent.putExtra("from", 1);
            intent.putExtra("fromWidget", true);
            intent.putExtra("fromWarning", 1);
            // NEW_TASK with CLEAR_TASK starts CPUBoostActivity in a fresh task, clearing whatever
            // that task held.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (PerferTemp == 0)
                intent.putExtra("click", 1);
            else
                intent.putExtra("click", 2);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, CPUBoostActivity.class);
            intent.putExtra("from", 2);
            intent.putExtra("fromWidget", true);
            intent.putExtra("fromWarning", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (PerferTemp == 0)
                intent.putExtra("click", 1);
            else
                intent.putExtra("click", 2);
            startActivity(intent);
            finish();
        }
    }

    /**
     * There are only two colors: green below temp_value and red at or above it, and here the
     * fallback threshold is the string 60. Example: with no setting, 59 is green and 60 is red.
     */
    private int getTempColor(int currentValue) {
        int warnTemp = Integer.valueOf(
                app.getGlobalSettingPreference().getString("temp_value", "60"))
                .intValue();
        return currentValue < warnTemp ? getResources().getColor(R.color.safe_green_color) : getResources().getColor(R.color.danger_red_color);
    }

    private void bindClickListeners() {
        // Tapping the RAM card opens TaskActivity in a fresh task with fromWarning=1.
        helper.id(R.id.layout_ram_information).clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FlurryEventLogger.widgetClick(OpenBoostWidgetDialogActivity.this, "DeviceInfo-RAM", "DeviceInfo-RAM");
                        Intent intent = new Intent();
                        intent.setClass(OpenBoostWidgetDialogActivity.this,
                                TaskActivity.class);
                        intent.putExtra("fromWarning", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
        // Tapping the storage card opens JunkClearActivity with tomain=true.
        helper.id(R.id.layout_storage).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryEventLogger.widgetClick(OpenBoostWidgetDialogActivity.this, "DeviceInfo-Storage", "DeviceInfo-Storage");

                Intent intent = new Intent(OpenBoostWidgetDialogActivity.this, JunkClearActivity.class);
                intent.putExtra("tomain", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Returns the battery reading when it is positive, else 0; the caller treats 0 as no reading.
     */
    private int getFallbackTemp() {
        if (ApplicationEx.batteryTemperature > 0)
            return ApplicationEx.batteryTemperature;
        return 0;
    }

    /**
     * 获取RAM条的颜色
     */
    private int getRamColor(int ramUsage) {

        // Bands: below 60 is green, 60 to 79 orange, and 80 and up red, so 79 is orange and 80
        // red.
        if (ramUsage < 60) {
            return getResources().getColor(R.color.safe_green_color);
        } else if (ramUsage < 80) {
            return getResources().getColor(R.color.warning_orange_color);
        } else {
            return getResources().getColor(R.color.danger_red_color);
        }
    }

    /**
     * 获取storage颜色
     */
    private int getStorageColor(int storageUsage) {
        // Storage bands sit higher: below 80 is green, 80 to 89 orange, and 90 and up red.
        if (storageUsage < 80) {
            return getResources().getColor(R.color.safe_green_color);
        } else if (storageUsage < 90) {
            return getResources().getColor(R.color.warning_orange_color);
        } else {
            return getResources().getColor(R.color.danger_red_color);
        }
    }

    /**
     * 展现cpu温度
     */
    private void showCpuTemperature() {

        if (ApplicationEx.cpuTemperature > 0) { // If cpu temperature chip exist.
            // Visibility is set explicitly because the battery branch below can hide this card.
            helper.id(R.id.cpu_temperature_layout).visibility(View.VISIBLE)
                    .clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FlurryEventLogger.widgetClick(OpenBoostWidgetDialogActivity.this, "DeviceInfo-CPU", "DeviceInfo-CPU");
                            launchCpuBoost(0);
                        }
                    });

            // 显示cpu 温度
            helper.id(R.id.txt_progress_cpu_temp).text(formatTemperature(ApplicationEx.cpuTemperature));
            // The color and progress updates sit in a try whose exceptions are dropped, so a
            // failure there leaves the card's text in place.
            try {
                int TempColor = getTempColor(ApplicationEx.cpuTemperature);
                BatteryProgressBar batteryProgressBar = (BatteryProgressBar) findViewById(R.id.cputemperature_progress);
                batteryProgressBar.setProgressColor(TempColor);
                batteryProgressBar.setProgress(ApplicationEx.cpuTemperature);
            } catch (Exception e) {

            }
        } else { // cpu temperature read error.
            // show battery temperature instead.
            int temperature = getFallbackTemp();
            // Neither sensor gave a positive reading, so the whole temperature card is hidden.
            if (temperature == 0) {
                helper.id(R.id.cpu_temperature_layout).visibility(View.GONE);
            } else {
                // The card is relabelled as battery, and its tap passes 1 so that launchCpuBoost
                // compares the battery reading.
                helper.id(R.id.widget_cpu_card_name).text(getResources().getString(R.string.battery));
                helper.id(R.id.txt_progress_cpu_temp).text(formatTemperature(temperature));

                helper.id(R.id.cpu_temperature_layout).clicked(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FlurryEventLogger.widgetClick(OpenBoostWidgetDialogActivity.this, "DeviceInfo-CPU", "DeviceInfo-CPU");

                                launchCpuBoost(1);
                            }
                        });
                try {
                    int TempColor = getTempColor(temperature);
                    BatteryProgressBar batteryProgressBar = (BatteryProgressBar) findViewById(R.id.cputemperature_progress);
                    batteryProgressBar.setProgressColor(TempColor);
                    batteryProgressBar.setProgress(temperature);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 格式化温度
     */
    private String formatTemperature(int value) {
        // Values are shown as-is in Celsius mode; otherwise BatteryHelper converts them before the
        // Fahrenheit suffix is added.
        if (app.isCelsius()) {
            return value + "℃";

        } else {
            return BatteryHelper.temperatureConvert2Fahrenheit(value) + "℉";
        }

    }

    /**
     * 展现RAM使用情况
     */
    private void showRamUsage() {
        StringBuffer ramValue = new StringBuffer();
        StorageInfo storageInfo = new StorageInfo(
                getApplicationContext());

        long totalRam = UserTypeHelper.getTotalMemory(app);
        // Used RAM is total minus available.
        long usedRam = totalRam - UserTypeHelper.getAvailMemory(getApplicationContext());

        // The int cast truncates the percentage toward zero. Example: 3 of 4 units used gives 75,
        // and 2.99 of 4 gives 74.
        int ramUsage = (int) ((usedRam * 1.0 / totalRam) * 100.0);
        // Only the size strings are guarded: if formatting throws, the text becomes N/A while the
        // bar still shows ramUsage.
        try {
            ramValue.append(storageInfo.getSizeString(usedRam));
            ramValue.append(" / ").append(
                    storageInfo.getSizeString(totalRam));
        } catch (Exception e) {
            ramValue = new StringBuffer();
            ramValue.append("N/A");
        }

        helper.id(R.id.txt_ram_information).text(ramValue.toString());
        // UI更新，进度条
        BatteryProgressBar batteryProgressBar = (BatteryProgressBar) findViewById(R.id.ramused_progress);
        batteryProgressBar.setProgress(ramUsage);
        batteryProgressBar.setProgressColor(getRamColor(ramUsage));
    }

    /**
     * 展现存储使用情况
     */
    private void showStorageUsage() {
        StringBuffer internalStorage = new StringBuffer();

        StorageInfo storageInfo = new StorageInfo(
                OpenBoostWidgetDialogActivity.this);
        storageInfo.setTotalAndUsedSize();

        long usedSize = storageInfo.usedSize;

        long totalSize = storageInfo.totalSize;
        storageInfo.getExternalStorageString();
        try {
            // Internal figures are the combined totals minus the external ones, and used is
            // clamped to total so used never exceeds it. Example: with a total of 32, no external
            // storage and a computed used of 33, the card shows 32 of 32 and 100.
            long internalUsed = usedSize - storageInfo.getExternalStorageUsedSize();
            long internalTotal = totalSize - storageInfo.getExternalStorage();
            long storageUsed;
            if (internalUsed <= internalTotal)
                storageUsed = internalUsed;
            else
                storageUsed = internalTotal;
            long totalSpace = internalTotal;
            int storageUsage = (int) ((storageUsed * 1.0 / totalSpace) * 100.0);
            internalStorage.append(storageInfo.getSizeString(storageUsed));
            internalStorage.append(" / ").append(
                    storageInfo.getSizeString(totalSpace));
            BatteryProgressBar batteryProgressBar = (BatteryProgressBar) findViewById(R.id.internal_storage_progress);
            batteryProgressBar.setProgress(storageUsage);
            batteryProgressBar.setProgressColor(getStorageColor(storageUsage));

        } catch (Exception e) {
            internalStorage = new StringBuffer();
            internalStorage.append("N/A");
        }
        helper.id(R.id.txt_internal_storage).text(internalStorage.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // setTheme runs before setContentView, so the layout is inflated with the dialog style.
        setTheme(R.style.ProcessCleanDialog);
        setContentView(R.layout.dialog_boost_function_widget);
        setUpViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // 更新界面数据
    @SuppressWarnings("unused")
    public void onEventMainThread(PageRefreshEvent event) {
        // Only the RAM card is refreshed on this event; storage stays as first drawn.
        showRamUsage();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TemperatureEvent event) {
        // Refreshes only when a CPU reading exists, so this event never re-enters the battery
        // fallback.
        if (ApplicationEx.cpuTemperature > 0)
            showCpuTemperature();
    }
}
