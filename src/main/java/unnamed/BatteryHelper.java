/*
 * Reads temperatures from sysfs text files and holds the app's battery, home-screen and setting
 * helpers. To find the CPU temperature, getTempBySys first tries the path cached in the global
 * preferences, then scans the thermal and hwmon class directories, then a fixed list of candidate
 * files. Whichever file first gives a usable value is stored both in ApplicationEx.cpuTempFilePath
 * and under "global_temp_path", so later calls read it directly. Any path listed as a value in the
 * blacklist preferences file is skipped by all the probes.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.sytenia.powerclean2020.ApplicationEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BatteryHelper {

    /**
     * Returns the whole file with every line ending in "\n", or "" when the file is missing or an
     * IOException occurs, so callers check for empty text rather than null and must trim before
     * parsing.
     */
    public static String ReadInfo(String filePath) {
        StringBuffer sb = new StringBuffer();
        File file = new File(filePath);
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(new File(filePath)));
                String temp;
                while ((temp = reader.readLine()) != null) {
                    sb.append(temp + "\n");
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Walks the subdirectories of basePath in name order, skipping any not starting with
     * dirPrefix, and returns the first positive reading, scaled to two digits, from a zone whose
     * type file is not excluded. It returns 0 when nothing qualifies or when anything throws,
     * including a parse overflow on a very long digit string. Unlike the other readers it does not
     * double small values.
     */
    private static int scanThermalDirectories(String basePath, String dirPrefix, String typeFileName,
            String tempFileName, Context context) {
        int temp = 0;
        try {
            File dir = new File(basePath);
            if (dir.exists()) {
                File[] listFiles = dir.listFiles();
                Arrays.sort(listFiles);
                for (File file : listFiles) {
                    if (file.isDirectory() && file.getName().startsWith(dirPrefix)) {
                        File typeFile = new File(file.getAbsolutePath() + File.separator + typeFileName);
                        if (typeFile.exists()) {
                            // The type text still carries the trailing "\n" from ReadInfo, which
                            // is why the exact matches below end in "\n", while the startsWith and
                            // contains checks work without it.
                            String type = ReadInfo(typeFile.getAbsolutePath());
                            // Skip battery, charger, PMIC and board sensors
                            if (!type.equalsIgnoreCase("battery\n") && !type.equalsIgnoreCase("bms\n")
                                    && !type.equalsIgnoreCase("ti-charger\n")
                                    && !type.equalsIgnoreCase("ti-bms\n") && !type.equalsIgnoreCase("mtktswmt\n")
                                    && !type.equalsIgnoreCase("mtktspmic\n") && !type.equalsIgnoreCase("mtktsabb\n")
                                    && !type.equalsIgnoreCase("mtktsbattery\n")
                                    && !type.equalsIgnoreCase("mtktsbuck\n") && !type.equalsIgnoreCase("mtktsAP\n")
                                    && !type.equalsIgnoreCase("GPU-therm\n") && !type.equalsIgnoreCase("MEM-therm\n")
                                    && !type.equalsIgnoreCase("PLL-therm\n") && !type.equalsIgnoreCase("Tboard-therm\n")
                                    && !type.equalsIgnoreCase("Tboard_tegra\n")
                                    && !type.equalsIgnoreCase("Tdiode_tegra\n") && !type.contains("mpp2_div1")
                                    && !type.equalsIgnoreCase("therm_est\n") && !type.equalsIgnoreCase("emmc_therm\n")
                                    && !type.startsWith("pm8") && !type.equalsIgnoreCase("pa_therm\n")
                                    && !type.equalsIgnoreCase("chg_therm\n") && !type.equalsIgnoreCase("wchg_therm\n")
                                    && !type.contains("battery") && !type.contains("max77854-fuelgauge")) {
                                File tempFile = new File(file.getAbsolutePath() + File.separator + tempFileName);
                                if (tempFile.exists() && !isInTempBlackList(tempFile.getAbsolutePath(), context)) {
                                    String tempAbs = ReadInfo(tempFile.getAbsolutePath());
                                    // isNumeric accepts only digits, so a negative or signed
                                    // reading is passed over and the next zone is tried.
                                    if (isNumeric(tempAbs.trim()) && Integer.parseInt(tempAbs.trim()) > 0) {
                                        temp = Integer.parseInt(tempAbs.trim());
                                        // Divides by ten until the value is at most 100, for
                                        // example 45000 becomes 4500, then 450, then 45, while 100
                                        // itself is kept.
                                        while (temp > 100) {
                                            temp /= 10;
                                        }
                                        // Caches the winning file so the next getTempBySys call
                                        // reads it first instead of scanning again.
                                        ApplicationEx.cpuTempFilePath = tempFile.getAbsolutePath();
                                        getGlobalSharePreference(context).edit()
                                                .putString("global_temp_path", ApplicationEx.cpuTempFilePath).commit();
                                        return temp;
                                    }
                                }
                            }
                        }
                    }
                }
                return temp;
            }
            return temp;
        } catch (Exception e) {
            return temp;
        }
    }

    /**
     * Tries each path in list order and returns the first positive, non-blacklisted reading after
     * scaling, caching that path; it returns 0 once the list runs out.
     */
    private static int probeTempPaths(ArrayList<String> paths, Context context) {
        int temp;
        Iterator<String> it = paths.iterator();
        while (true) {
            if (!it.hasNext()) {
                temp = 0;
                break;
            }
            String path = it.next();
            if (!isInTempBlackList(path, context)) {
                String tempAbs = ReadInfo(path);
                if (isNumeric(tempAbs.trim()) && Integer.parseInt(tempAbs.trim()) > 0) {
                    temp = Integer.parseInt(tempAbs.trim());
                    while (temp > 100) {
                        temp /= 10;
                    }
                    // The value is already positive here, so doubling always ends; for example 9
                    // becomes 18, then 36.
                    while (temp <= 20) {
                        temp *= 2;
                    }
                    ApplicationEx.cpuTempFilePath = path;
                    getGlobalSharePreference(context).edit().putString("global_temp_path", ApplicationEx.cpuTempFilePath).commit();
                    break;
                }
            }
        }
        return temp;
    }

    /**
     * Matches against the stored values, not the keys, so the key names used when blacklisting a
     * path do not matter.
     */
    private static boolean isInTempBlackList(String temperatureFilePath, Context context) {
        Map<String, ?> all = getTempBlackListSharePrefer(context).getAll();
        return all != null && all.containsValue(temperatureFilePath);
    }

    public static boolean getAutoCleanStatusValue() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("auto_clean", false);
    }

    /**
     * Gets the capacity through reflection on the hidden PowerProfile class. If the constructor
     * fails, the instance is null and the invoke below throws, so the method returns 0.0.
     */
    public static double getBatteryCapacity(Context ctx) {
        double batterCapacity;
        Object mPowerProfile = null;
        try {
            mPowerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            batterCapacity = ((Double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class).invoke(mPowerProfile, "battery.capacity")).doubleValue();
        } catch (Exception e2) {
            e2.printStackTrace();
            batterCapacity = 0.0d;
        }
        return batterCapacity;
    }

    /**
     * Spreads a full-charge duration evenly over 100 percent: 7200000 / 100 gives 72000 for fast
     * charging and 10800000 / 100 gives 108000 otherwise.
     */
    public static long getChargingTimeForOnePercent(boolean fastCharge) {
        return (fastCharge ? 7200000L : 10800000L) / 100;
    }

    /**
     * Picks a full-discharge total from the capacity band and divides it by 100. For example, a
     * capacity of 4000 falls in the middle band and gives 1296000. A failed capacity lookup
     * returns 0.0, which lands in the lowest band.
     */
    public static long getDisChargingTimeForOnePercent(Context ctx) {
        long total;
        double batterCapacity = getBatteryCapacity(ctx);
        if (batterCapacity < 3000.0d) {
            total = 93600000L;
        } else if (batterCapacity < 4500.0d) {
            total = 129600000L;
        } else {
            total = 216000000L;
        }
        return total / 100;
    }

    public static SharedPreferences getGlobalSharePreference(Context context) {
        return context.getSharedPreferences("com.sytenia.powerclean2020_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Collects the package name of every activity that handles MAIN with category HOME. A package
     * with several such activities appears more than once, and the method returns null if the
     * query throws.
     */
    public static List<String> getHomes(Context ctx) {
        try {
            List<String> names = new ArrayList<>();
            PackageManager packageManager = ctx.getPackageManager();
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 65536);
            for (ResolveInfo resolveInfo2 : resolveInfo) {
                names.add(resolveInfo2.activityInfo.packageName);
            }
            return names;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getSmartLockStatusValue() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("boost_charging", false);
    }

    public static SharedPreferences getTempBlackListSharePrefer(Context context) {
        return context.getSharedPreferences("temp_black_list_file", Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when no reading is found or when the result falls outside 0 to 124.
     */
    public static int getTempBySys(Context context) {
        int temp = 0;
        ApplicationEx.cpuTempFilePath = getGlobalSharePreference(context).getString("global_temp_path", null);
        if (!TextUtils.isEmpty(ApplicationEx.cpuTempFilePath)) {
            try {
                String tempAbs = ReadInfo(ApplicationEx.cpuTempFilePath);
                // A cached file that is missing gives "", which isNumeric rejects, so temp stays 0
                // and the scans below run.
                if (isNumeric(tempAbs.trim())) {
                    temp = Integer.parseInt(tempAbs.trim());
                    while (temp > 100) {
                        temp /= 10;
                    }
                    // The temp > 0 guard is needed because doubling 0 never leaves the loop; for
                    // example 12 becomes 24.
                    while (temp > 0 && temp <= 20) {
                        temp *= 2;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Each scan runs only if the earlier step gave no positive value, so the hwmon scan is
        // reached only after the thermal zone scan returns 0.
        if (temp <= 0 && (temp = scanThermalDirectories("/sys/class/thermal/", "thermal_zone", "type", "temp",
                context)) <= 0 && (temp = scanThermalDirectories("/sys/class/hwmon/", "hwmon", "name", "temp1_input",
                context)) <= 0) {
            ArrayList<String> candidatePaths = new ArrayList<>();
            candidatePaths.add("/sys/class/i2c-adapter/i2c-4/4-004c/temperature");
            candidatePaths.add("/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp");
            candidatePaths.add("/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp");
            candidatePaths.add("/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature");
            candidatePaths.add("/sys/devices/platform/omap/omap_temp_sensor.0/temperature");
            candidatePaths.add("/sys/devices/platform/tegra_tmon/temp1_input");
            candidatePaths.add("/sys/devices/platform/s5p-tmu/temperature");
            candidatePaths.add("/sys/kernel/debug/tegra_thermal/temp_tj");
            candidatePaths.add("/sys/class/hwmon/hwmon1/device/soc_temp_input");
            candidatePaths.add("/sys/class/hwmon/hwmon2/device/soc_temp_input");
            candidatePaths.add("/sys/devices/platform/s5p-tmu/curr_temp");
            try {
                // If no path was ever cached, the fixed list is probed directly. Otherwise the
                // cached path is read once more, and the list is probed only when that text is
                // numeric but does not scale to a positive value.
                if (TextUtils.isEmpty(ApplicationEx.cpuTempFilePath)) {
                    temp = probeTempPaths(candidatePaths, context);
                } else {
                    String tempAbs2 = ReadInfo(ApplicationEx.cpuTempFilePath);
                    if (isNumeric(tempAbs2.trim())) {
                        int temp2 = Integer.parseInt(tempAbs2.trim());
                        while (temp2 > 100) {
                            temp2 /= 10;
                        }
                        while (temp2 > 0 && temp2 <= 20) {
                            temp2 *= 2;
                        }
                        if (temp2 <= 0) {
                            temp2 = probeTempPaths(candidatePaths, context);
                        }
                        temp = temp2;
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Rejects implausible results such as 125 or more, so callers can treat 0 as having no
        // reading.
        if (temp < 0 || temp >= 125) {
            return 0;
        }
        return temp;
    }

    /**
     * Tries five files in fixed order and parses the first one with non-blank text. ReadInfo
     * returns "" rather than null for a missing file, so the emptiness checks are what move on to
     * the next path. Text that does not parse, such as a minus sign alone, makes the method return
     * 0. Values above 100 are cut by tens, so 350 becomes 35, but no doubling is done.
     */
    public static int getTemperatureSensor() {
        int temperature = 0;
        try {
            String tempAbs = ReadInfo("/sys/class/hwmon/hwmon0/device/temp1_input");
            if (tempAbs == null || tempAbs.trim().equals("")) {
                tempAbs = ReadInfo("/sys/class/power_supply/battery/temp");
            }
            if (tempAbs == null || tempAbs.trim().equals("")) {
                tempAbs = ReadInfo("/sys/class/power_supply/Battery/temp");
            }
            if (tempAbs == null || tempAbs.trim().equals("")) {
                tempAbs = ReadInfo("/sys/class/power_supply/battery/batt_temp");
            }
            if (tempAbs == null || tempAbs.trim().equals("")) {
                tempAbs = ReadInfo(
                        "/sys/devices/platform/tegra11-i2c.0/i2c-0/0-0036/power_supply/max170xx_battery/temp");
            }
            if (tempAbs == null || tempAbs.trim().equals("")) {
                return 0;
            }
            temperature = Integer.parseInt(tempAbs.trim());
            while (temperature > 100) {
                temperature /= 10;
            }
            return temperature;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Chooses how to find the foreground app by SDK level. Above KITKAT_WATCH it uses the first
     * running process when AppLockUtils reports blocking, and otherwise the package from
     * UserTypeHelper. On older levels it uses the top activity of the first running task. In each
     * case the result is true only when that name is in homes.
     */
    public static boolean isHome(Context mContext, List<String> homes) {
        if (mContext == null || homes == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (AppLockUtils.UsagetatsPermissionIsBlocking(mContext.getApplicationContext()))  {
                List<ActivityManager.RunningAppProcessInfo> currentProcesses = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                if (currentProcesses != null) {
                    return homes.contains(currentProcesses.get(0).processName);
                }
                return false;
            }
            String topActivityPkg = UserTypeHelper.getTopPackageName(mContext.getApplicationContext());
            if (topActivityPkg != null) {
                return homes.contains(topActivityPkg);
            }
            return false;
        }
        List<ActivityManager.RunningTaskInfo> taskList = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (taskList == null || taskList.size() == 0) {
            return false;
        }
        return homes.contains(taskList.get(0).topActivity.getPackageName());
    }

    /**
     * The empty check matters because the pattern's "*" would otherwise accept "". Signs, spaces
     * and decimals all fail, so callers trim first.
     */
    public static final boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.matches("^[0-9]*$");
    }

    /**
     * Passes the install time, the server-supplied monitorDate and the format pattern to
     * DateUtils.isAfterTheday, and returns its answer unchanged.
     */
    public static boolean isOpenHomeKeyMonitor() {
        return DateUtils.isAfterTheday(ApplicationEx.getInstance().getAppInstallTime(),
                ServerConfig.getInstance().monitorDate, "yyyy-MM-dd");
    }

    public static void setAutoCleanStatusValue(boolean value) {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("auto_clean", value).apply();
    }

    public static void setChargeMonitorValue(boolean value) {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("open_charge_monitor", value)
                .apply();
    }

    /**
     * When the feature is turned on, the closed time resets to 0. When it is turned off, the
     * method records LAST_SERVER_TIME, or the current time if none is stored. It then saves that
     * the user closed it as the inverse of value and writes "boost_charging", the same key
     * getSmartLockStatusValue reads. Finally it broadcasts the new state, swallowing any error
     * from sending.
     */
    public static void setSmartLockStatusValue(boolean value) {
        if (value) {
            ExtraDataStore.put(ApplicationEx.getInstance().getApplicationContext(), "SMART_LOCK_CLOSED_TIME",
                    Long.valueOf(0));
        } else {
            ExtraDataStore.put(ApplicationEx.getInstance().getApplicationContext(), "SMART_LOCK_CLOSED_TIME",
                    Long.valueOf(((Long) ExtraDataStore.get(ApplicationEx.getInstance().getApplicationContext(),
                            "LAST_SERVER_TIME", Long.valueOf(System.currentTimeMillis()))).longValue()));
        }
        ExtraDataStore.put(ApplicationEx.getInstance().getApplicationContext(), "SMART_LOCK_CLOSED_BY_USER",
                Boolean.valueOf(!value));
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("boost_charging", value).apply();
        try {
            Intent intent = new Intent("com.sytenia.powerclean2020.boost_chargine_status");
            intent.putExtra("boostChargingOpen", value);
            ApplicationEx.getInstance().sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Uses F = C × 1.8 + 32 in float and rounds to the nearest whole degree, for example 37 gives
     * 98.6, which rounds to 99.
     */
    public static int temperatureConvert2Fahrenheit(int temper) {
        return Math.round((((float) temper) * 1.8f) + 32.0f);
    }
}
