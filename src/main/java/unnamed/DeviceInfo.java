/*
 * Collects hardware and system facts for display: network type, screen size, CPU name, core count
 * and clock speeds, GPU clock, RAM size, temperatures, camera megapixels, sensors and multitouch
 * support. Most values come from kernel files under /proc and /sys, read through readFirstLine and
 * its int and long parsers; these return null or -1 instead of throwing, so callers test for those
 * markers. Screen size is read through reflection on Display, with the method picked by API level.
 * Core count and the clock range are computed once and cached in static fields, and the instance
 * methods use the Context given to the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {
    /**
     * Cached result of getNumCores; -1 means it has not been computed yet.
     */
    private static int coreCount = -1;
    /**
     * Cached {min, max} from getCpuClockSpeedRange; null until the first call fills it.
     */
    private static long[] clockSpeedRange = null;
    private Context context;
    private static Class<?> windowManagerClass;

    static {
        // Resolves the window manager class by API level once, at class load. A missing class is
        // rethrown as RuntimeException, so loading DeviceInfo itself fails, while a
        // SecurityException only leaves the field null.
        String className;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            className = "android.view.WindowManagerGlobal";
        } else {
            className = "android.view.WindowManagerImpl";
        }

        try {
            windowManagerClass = Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Type 0 is ConnectivityManager.TYPE_MOBILE; no active network, or any exception, gives false.
     */
    public static boolean IsMobile(Context activity) {
        boolean isMobile;
        try {
            NetworkInfo networkInfo = ((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.getType() == 0) {
                isMobile = true;
            } else {
                isMobile = false;
            }
        } catch (Exception e) {
            isMobile = false;
        }

        return isMobile;
    }

    /**
     * Type 1 is ConnectivityManager.TYPE_WIFI; no active network, or any exception, gives false.
     */
    public static boolean IsNetworkWIFI(Context activity) {
        boolean isWifi;
        try {
            NetworkInfo networkInfo = ((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.getType() == 1) {
                isWifi = true;
            } else {
                isWifi = false;
            }
        } catch (Exception e) {
            isWifi = false;
        }

        return isWifi;
    }

    /**
     * Builds "heightxwidth" in passes, each overriding the last. It starts from the level-specific
     * size helpers and falls back to the default display size when either helper returned 0 or
     * less. On API 17 and up it then takes the real size from Display.getRealSize through
     * reflection, keeping the display's own x and y order.
     */
    private String getResolutionString() {
        int width = this.getDisplayWidth();
        int height = this.getDisplayHeight();
        if(width <= 0 || height <= 0) {
            WindowManager windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
            width = windowManager.getDefaultDisplay().getWidth();
            height = windowManager.getDefaultDisplay().getHeight();
        }

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Method method = null;

            try {
                method = Display.class.getDeclaredMethod("getRealSize", new Class[]{Point.class});
            } catch (SecurityException e) {
                ;
            } catch (NoSuchMethodException e) {
                ;
            }

            if(method != null) {
                Point point = new Point();

                try {
                    method.invoke(((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(),
                            new Object[]{point});
                    width = point.x;
                    height = point.y;
                } catch (IllegalArgumentException ignored) {
                } catch (IllegalAccessException ignored) {
                } catch (InvocationTargetException ignored) {
                }
            }
        }

        // For one manufacturer and two model prefixes, the size is forced to 1440x2560 unless the
        // width is already 1440 or the height is already 2560; the result then reads "2560x1440".
        try {
            String model = android.os.Build.MODEL;
            String manufacturer = android.os.Build.MANUFACTURER;
            if (manufacturer.toLowerCase().contains("samsung") && width != 1440 && height != 2560) {
                if (model.contains("SM-N92") || model.contains("SM-G92")) {
                    width = 1440;
                    height = 2560;
                }
            }
        } catch (Exception ignored) {
        }

        return height + "x" + width;
    }

    /**
     * Returns the text between "key:" and the first "kB" before a line end, trimmed. It returns ""
     * when the file can't be read or the key is absent. The key is matched ignoring case, and
     * "MemTotal: 3801000 kB" gives "3801000".
     */
    private static String readMemInfoValue(String keyName) {
        String result = "";

        try {
            String content = BatteryHelper.ReadInfo("/proc/meminfo");
            String regex = keyName + "\\s*:\\s*(.*?)kB(\\n|\\r\\n)";
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher m = pattern.matcher(content);
            if(m.find()) {
                result = m.group(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.trim();
    }
    /**
     * Read an integer from file and divide it by divisor, put the result into map result by key
     * @param result map to write out
     * @param fsPath System file to read from
     * @param key key to write out
     * @param divisor value divisor
     */
    private static void putScaledReading(Map<String, Integer> result, String fsPath, String key, int divisor) {
        // A failed read returns -1 and leaves the map untouched; for example, 350 with divisor 10
        // is stored as 35.
        int reading = readIntFromFile(fsPath);
        if (reading != -1) {
            result.put(key, reading / divisor);
        }
    }

    /**
     * Read thermal data from directories and put it into map.
     * @param result Map to put thermal key&value
     * @param dirPath Directory to scan for source files
     * @param pattern source filename pattern
     * @param nameFromFile name file in each matched entry, the temperature file name is used if null
     * @param tempFile temperature file in each matched entry, the entry itself is read if null
     * @param divisor divides the value until it is at most 100, 10 is used if null
     */
    private static void readThermalDir(final Map<String, Integer> result, final String dirPath,
                                       final String pattern,
                                       final String nameFromFile,
                                       final String tempFile,
                                       final Integer divisor) {
        File dir = new File(dirPath);

        // Only direct children whose whole name matches the regex are taken. listFiles returns
        // null when the directory is missing or unreadable, and the null check turns that into no
        // entries.
        File[] matches = dir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.matches(pattern);
            }

        });

        if (matches != null) {
            for(File fi : matches) {
                File tempDir = null;
                if (tempFile == null)
                {
                    tempDir = fi;
                }
                else
                {
                    tempDir = new File(fi, tempFile);
                }
                int val = readIntFromFile(tempDir.getAbsolutePath());

                String name = null;
                // The key is either the first line of the name file, such as a zone's type, or the
                // temperature file's own name.
                if (nameFromFile == null) {
                    name = tempDir.getName();
                } else {
                    name = readFirstLine(new File(fi, nameFromFile).getAbsolutePath());
                }

                // if failed to load values from directory, continue to read from next one
                if (name == null || val < 0) {
                    continue;
                }

                // convert to Centigrade
                if (divisor != null) {
                    // Repeated division brings the reading down to at most 100 whatever its scale:
                    // 45000 with divisor 10 becomes 4500, then 450, then 45, while a plain 45 is
                    // kept as it is.
                    while (val > 100) {
                        val /= divisor;
                    }
                } else {
                    while (val > 100) {
                        val /= 10;
                    }
                }

                // Duplicate keys overwrite one another, so the last matching entry with a given
                // name wins.
                result.put(name, val);
            }
        }
    }

    /**
     * Returns a height in pixels chosen by API level. Below 13 it uses DisplayMetrics, 13 calls
     * getRealHeight, 14 to 16 call getRawHeight, and 17 and up take the larger of getRealSize's x
     * and y, which is the long side in any orientation. Any failure leaves 0, which
     * getResolutionString treats as unknown.
     */
    private int getDisplayHeight() {
        int lines = 0;

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);
            int sdk_int = android.os.Build.VERSION.SDK_INT;
            if(sdk_int < 13){
                lines = metrics.heightPixels;
            }
            else if(sdk_int == 13){
                try{
                    Method mGetRawH = display.getClass().getMethod("getRealHeight");
                    lines = (Integer)  mGetRawH.invoke(display);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            else if(sdk_int > 13 && sdk_int < 17){
                try{
                    Method mGetRawH = display.getClass().getMethod("getRawHeight");
                    lines = (Integer) mGetRawH.invoke(display);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            else if(sdk_int >= 17){
                try{
                    Class[] argsClass = new Class[] { Point.class };

                    Method method = null;
                    try {
                        method = Display.class.getDeclaredMethod("getRealSize", argsClass);
                    } catch (SecurityException e2) {
                    } catch (NoSuchMethodException e2) {
                    }
                    if(method != null)
                    {
                        Point point = new Point();
                        try
                        {
                            method.invoke(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), new Object[] { point });
                            int x=point.x;
                            int y=point.y;
                            lines = (x >y) ?x:y;
                        }
                        catch (IllegalArgumentException e)
                        {
                        }
                        catch (IllegalAccessException e)
                        {
                        }
                        catch (InvocationTargetException e)
                        {
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return lines;
    }

    /**
     * Returns null when the file is absent or cannot be read. The finally block closes the reader
     * and ignores any error from closing.
     */
    private static String readFirstLine(String filePath) {
        RandomAccessFile reader = null;
        String firstLine = null;

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return firstLine;
            }

            reader = new RandomAccessFile(file, "r");
            firstLine = reader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception ignored) {

            }
        }

        return firstLine;
    }

    /**
     * Mirrors getDisplayHeight with the width calls. From API 17 it takes the smaller of x and y,
     * so it returns the short side in any orientation.
     */
    private int getDisplayWidth() {
        int pixelWidth = 0;

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);
            int sdk_int = android.os.Build.VERSION.SDK_INT;
            if(sdk_int < 13){
                pixelWidth = metrics.widthPixels;
            }
            else if(sdk_int == 13){
                try{
                    Method mGetRawW = display.getClass().getMethod("getRealWidth");
                    pixelWidth = (Integer) mGetRawW.invoke(display);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            else if(sdk_int > 13 && sdk_int < 17){
                try{
                    Method mGetRawW = display.getClass().getMethod("getRawWidth");
                    pixelWidth = (Integer) mGetRawW.invoke(display);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            else if(sdk_int >= 17){
                try{
                    Class[] argsClass = new Class[] { Point.class };

                    Method method = null;
                    try {
                        method = Display.class.getDeclaredMethod("getRealSize", argsClass);
                    } catch (SecurityException e2) {
                    } catch (NoSuchMethodException e2) {
                    }
                    if(method != null)
                    {
                        Point point = new Point();
                        try
                        {
                            method.invoke(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), new Object[] { point });
                            int x=point.x;
                            int y=point.y;
                            pixelWidth = (x <y)?x:y;
                        }
                        catch (IllegalArgumentException e)
                        {
                        }
                        catch (IllegalAccessException e)
                        {
                        }
                        catch (InvocationTargetException e)
                        {
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return pixelWidth;
    }

    /**
     * Parses the first line as a long. -1 means missing, unreadable or not a number, so a file
     * that holds -1 looks the same as a failure.
     */
    private static long readLongFromFile(String filePath) {
        long ret = -1L;
        String strValue = readFirstLine(filePath);

        if (strValue != null) {
            try {
                ret = Long.parseLong(strValue);
            } catch (NumberFormatException ex) {
            }
        }

        return ret;
    }

    /**
     * Same contract as readLongFromFile, for int values; callers treat -1 as no reading.
     */
    private static int readIntFromFile(String filePath) {
        int ret = -1;
        String strValue = readFirstLine(filePath);

        if (strValue != null) {
            try {
                ret = Integer.parseInt(strValue);
            } catch (NumberFormatException ex) {
            }
        }

        return ret;
    }

    /**
     * Runs cat on cpu0's cpuinfo_max_freq and formats the number as MHz or GHz, or returns "N/A".
     */
    public static String getCPUFreq()
    {
        String result = "";

        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            };
            ProcessBuilder pb = new ProcessBuilder(args);
            Process process = pb.start();
            InputStream inputStream = process.getInputStream();
            // The process output is read in 24-byte chunks and appended to the result.
            byte[] bytes = new byte[24];
            while (inputStream.read(bytes) != -1){
                result = result + new String(bytes);
            }
            inputStream.close();

            // The value is taken as kHz. 998400 gives 998.4, which is under 1000, so "998MHz";
            // 1804800 gives 1804.8, so 1.8048 is printed as "1.8GHz". isNumeric accepts "", which
            // makes Float.valueOf throw, and the catch then returns "N/A".
            result = result.trim();
            if (isNumeric(result)) {
                float f = Float.valueOf(result);
                if ((f / 1000.0) < 1000) {
                    result = (int)(f / 1000.0) + "MHz";
                } else {
                    result = String.format("%.1f", f / 1000.0f / 1000.0f) + "GHz";
                }
            }
            // Output that was not turned into MHz or GHz becomes "N/A" unless it already contains
            // "hz" in any case.
            if (!result.toLowerCase().contains("hz")) {
                result = "N/A";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "N/A";
        }

        return result.trim();
    }

    /**
     * One entry per core, read from scaling_cur_freq in the file's units; -1 marks a core whose
     * file is missing or unreadable.
     */
    public static long[] getCpuClockSpeed() {
        long[] ret = new long[getNumCores()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = readLongFromFile(String.format("/sys/devices/system/cpu/cpu%s/cpufreq/scaling_cur_freq", i));
        }

        return ret;
    }

    /**
     * Computed once; after that, the same cached array is returned, so a caller that modifies it
     * changes later results.
     */
    public static long[] getCpuClockSpeedRange() {
        long[] ret;
        if (clockSpeedRange != null) {
            ret = clockSpeedRange;
        } else {
            clockSpeedRange = new long[2];
            // Failed min reads are skipped, so min stays Long.MAX_VALUE if none succeed; a failed
            // max read gives -1, which never beats the starting 0.
            long min = Long.MAX_VALUE;
            long max = 0;

            for (int i = 0; i < getNumCores(); i++) {
                long curMinLong = readLongFromFile("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_min_freq");
                long curMaxLong = readLongFromFile("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
                if(curMinLong != -1) {
                    min = Math.min(min, curMinLong);
                }
                max = Math.max(max, curMaxLong);
            }

            clockSpeedRange[0] = min;
            clockSpeedRange[1] = max;
            ret = clockSpeedRange;
        }
        return ret;
    }

    /**
     * Uses the first "Hardware\t:" line in /proc/cpuinfo, or returns "" when there is none. The
     * text is cut after the first digit that is followed by a space, so " ABC1 X2" gives "ABC1".
     */
    public static String getCpuName() {
        String ret;
        Scanner s = null;
        try {
            s = new Scanner(new File("/proc/cpuinfo"));
            while (s.hasNextLine())
            {
                String line = s.nextLine();
                if (line != null && line.startsWith("Hardware\t:"))
                {
                    String hardware = line.substring(line.indexOf(":") + 1);
                    // The lazy group ends at the first digit followed by a space; without such a
                    // digit, the whole text after the colon is kept.
                    String regex = "(.*?[0-9] ).*?";
                    Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
                    Matcher m = pattern.matcher(hardware);
                    if(m.find()) {
                        hardware = m.group(1);
                    }

                    // Removes that phrase with either case of T and I, then collapses runs of
                    // spaces and trims.
                    hardware = hardware.replaceAll("[tT]echnologies, [iI]nc", "");
                    hardware = hardware.replaceAll(" {2,}", " ").trim();

                    ret = hardware;
                    return ret;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (s != null)
            {
                try { s.close(); } catch (Exception ignored) {}
            }
        }

        // Reached when no Hardware line exists or reading the file fails.
        ret = "";
        return ret;
    }

    /**
     * Puts the upper-cased maker in front of the model and drops a leading copy of the maker name
     * plus one following space, underscore or hyphen. For maker "abc", model "Abc-X1" and model
     * "abcX1" both give "ABC X1". An empty maker falls back to the brand, then to "UNKNOWN".
     */
    public static String getDeviceModel() {
        String model = android.os.Build.MODEL;

        String brand = android.os.Build.MANUFACTURER;
        if (brand != null && brand.isEmpty()) {
            brand = android.os.Build.BRAND;
            if (brand != null && brand.isEmpty()) {
                brand = "UNKNOWN";
            }
        }

        if (model.toLowerCase().startsWith(brand.toLowerCase() + " ")
                || model.toLowerCase().startsWith(brand.toLowerCase() + "_")
                || model.toLowerCase().startsWith(brand.toLowerCase() + "-")) {
            model = model.substring(brand.length() + 1);
        } else if (model.toLowerCase().startsWith(brand.toLowerCase())) {
            model = model.substring(brand.length());
        }

        return brand.toUpperCase() + " " + model;
    }

    /**
     * Reads the current clock from the kgsl-3d0 node; -1 when the file is absent or unreadable.
     */
    public static long getGpuClockSpeed() {
        return readLongFromFile("/sys/class/kgsl/kgsl-3d0/gpuclk");
    }

    /**
     * Reads the maximum clock from the same node; -1 when the file is absent or unreadable.
     */
    public static long getGpuFreq() {
        return readLongFromFile("/sys/class/kgsl/kgsl-3d0/max_gpuclk");
    }

    /**
     * Counts the entries in /sys/devices/system/cpu named cpu plus exactly one digit and caches
     * the count. An empty or missing listing, an exception or an OutOfMemoryError all yield 1, so
     * the result is never below 1.
     */
    public static int getNumCores() {
        if (coreCount != -1) {
            return coreCount;
        } else {
            try {
                File dir = new File("/sys/devices/system/cpu/");
                FileFilter filter = new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        return Pattern.matches("cpu[0-9]", pathname.getName());
                    }
                };

                File[] coreFiles = dir.listFiles(filter);
                if (coreFiles == null || coreFiles.length == 0) {
                    coreCount = 1;
                } else {
                    coreCount = coreFiles.length;
                }
            } catch (Exception e) {
                e.printStackTrace();
                coreCount = 1;
            } catch (OutOfMemoryError e) {
                coreCount = 1;
            }
        }

        return coreCount;
    }

    public static String getOSVersion() {
        String osversion = android.os.Build.VERSION.RELEASE;

        return osversion;
    }

    /**
     * MemTotal in kB divided by 1024 gives MB, which is rounded up to a size step: 3801000 kB
     * gives 3711 MB, which is under 4096, so "4GB". Under 768 MB the exact value is shown, such as
     * "512MB". A failed read leaves 0 and gives "0MB", and 8192 MB or more gives "".
     */
    public static String getRAMSize() {
        int memTotal = 0;

        try {
            String totalValue = readMemInfoValue("MemTotal");
            memTotal = Integer.parseInt(totalValue) / 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (memTotal < 768) {
            return Integer.toString(memTotal) + "MB";
        } else if (memTotal < 1024) {
            return "1GB";
        } else if (memTotal < 1536) {
            return "1.5GB";
        } else if (memTotal < 2048) {
            return "2GB";
        } else if (memTotal < 2560) {
            return "2.5GB";
        } else if (memTotal < 3072) {
            return "3GB";
        } else if (memTotal < 4096) {
            return "4GB";
        } else if (memTotal < 6144) {
            return "6GB";
        } else if (memTotal < 8192) {
            return "8GB";
        }

        return "";
    }

    /**
     * Try to get thermal data from system files.
     * This function searches thermal data in several places.
     * It iterates over the thermal zones in '/sys/class/thermal/' and the hwmon entries in '/sys/class/hwmon/'
     * and records name->temperature map, then reads the temperature files of the Samsung battery directory.
     * It also reads single battery and cpu temperature files and records them as "battery" and "cpu".
     * @return thermal map.
     */
    public static Map<String, Integer> getThermal() {
        // Final result.
        final Map<String, Integer> result = new HashMap<>();



        /*
         * /sys/class/thermal/thermal_zoneN
         */
        readThermalDir(result, "/sys/class/thermal/", "thermal_zone[0-9]{1,2}", "type", "temp", null);

        /*
         * /sys/class/hwmon/hwmonN
         */
        readThermalDir(result, "/sys/class/hwmon/", "hwmon[0-9]{1,2}", "name", "temp1_input", null);

        /*
         * temperature files in /sys/devices/platform/samsung-battery/power_supply/battery/
         */
        readThermalDir(result, "/sys/devices/platform/samsung-battery/power_supply/battery/", ".+temp.*", null, null, 10);


        // These single files are read after the directory scans, so "battery" and "cpu" replace
        // any scan keys with the same name. When both battery files are readable, the second one
        // wins.
        putScaledReading(result, "/sys/class/power_supply/battery/batt_temp", "battery", 10);
        putScaledReading(result, "/sys/devices/platform/s5p-tmu/curr_temp", "cpu", 10);
        putScaledReading(result, "/sys/devices/platform/samsung-battery/power_supply/battery/temp", "battery",10 );

        return result;
    }

    /**
     * Leaves the flags untouched when IMMERSIVE_STICKY is already set. Otherwise it ORs in the
     * low-profile, stable-layout, hide-navigation-layout, fullscreen-layout and immersive flags,
     * plus the hide-navigation, fullscreen and sticky flags on the API levels that define them,
     * keeping every flag already present.
     */
    public static void hideSystemUiBarFromView(View decorView){
        int uiOptions = decorView.getSystemUiVisibility();
        boolean isImmersiveModeEnabled = false;
        int newUiOptions = uiOptions;
        // ORing in the flag leaves the value unchanged only when that bit is already set.
        isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);


        if (!isImmersiveModeEnabled) {

            newUiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }


            decorView.setSystemUiVisibility(newUiOptions);
        }
    }

    /**
     * The pattern allows zero digits, so "" counts as numeric; signs, decimal points and spaces do
     * not.
     */
    public static boolean isNumeric(String str) {
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    // Briefly acquires a wake lock that turns the screen on.
    public static void wakeUpScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "Tag");
        // Released right after acquire: the ACQUIRE_CAUSES_WAKEUP flag acts at acquire time, so
        // the screen is turned on without the lock being held.
        wakeLock.acquire();
        wakeLock.release();
    }

    public boolean checkCameraHardware() {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera

            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Finds the largest picture size, in pixels, for the back and front camera ids. It returns
     * {front, back} when both are found, {back} when only the back one is, and null otherwise,
     * including on devices with only a front camera. Both opens share one try, so a failure
     * opening the back camera also skips the front one.
     */
    public String[] getCameraMaxSize() {
        String rearCameraInfo = null;

        int frontMax = 0;
        int backMax = 0;

        try {
            Camera rearCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (rearCamera != null) {
                List<Camera.Size> sizes = rearCamera.getParameters().getSupportedPictureSizes();
                for(Camera.Size size : sizes) {
                    int cameraSize = size.height * size.width;
                    if (cameraSize > backMax) {
                        backMax = cameraSize;
                    }
                }
                rearCamera.release();
            }

            Camera frontCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            if (frontCamera != null) {
                List<Camera.Size> sizes = frontCamera.getParameters().getSupportedPictureSizes();
                for(Camera.Size size : sizes) {
                    int cameraSize = size.height * size.width;
                    if (cameraSize > frontMax){
                        frontMax = cameraSize;
                    }
                }
                frontCamera.release();
            }

        } catch(RuntimeException e) {
            e.printStackTrace();
        }

        if (frontMax > 0){
            rearCameraInfo = " " + convertCameraSizeToString(context, frontMax);
        }

        if (frontMax > 0 && backMax > 0) {
            return new String[]{convertCameraSizeToString(context, frontMax), convertCameraSizeToString(context, backMax)};
        }

        if (backMax > 0) {
            return new String[]{convertCameraSizeToString(context, backMax)};
        }

        return null;
    }

    /**
     * Turns a pixel count into megapixel text with one decimal; size/10000 is the count in
     * hundredths of a megapixel, which the table entries also use.
     */
    public static String convertCameraSizeToString(Context context, Integer size) {
        String returnSize = "";

        int[] megaPixelsArray = new int[] {
                30, 100, 120, 130, 170, 190, 200, 300, 320, 500, 800, 810, 960, 1200, 1300, 1600, 2000, 2100
        };
        // Values from 26 to 29 give "0.3", 16 to 25 give "0.2", 6 to 15 give "0.1", and 5 or less
        // leave "".
        if (((Integer)(size/10000)) < megaPixelsArray[0]) {
            if (((Integer)(size/10000)) > 25) {
                returnSize = "0.3";
            }
            else if (((Integer)(size/10000)) > 15) {
                returnSize = "0.2";
            }
            else if (((Integer)(size/10000)) > 5) {
                returnSize = "0.1";
            }
        }
        else if (((Integer)(size/10000)) < megaPixelsArray[megaPixelsArray.length - 1]) {
            // Scans adjacent table pairs and snaps to the nearer bound, with ties going up.
            // 12,000,000 pixels gives 1200, the upper bound of the 960–1200 pair, so "12.0";
            // 8,294,400 gives 829, which is nearer 810 than 960, so "8.1".
            for(int i = 1; i < megaPixelsArray.length; i++) {
                int lowerLimit = megaPixelsArray[i - 1];
                int upperLimit = megaPixelsArray[i];
                if(((Integer)(size/10000)) >= lowerLimit && ((Integer)(size/10000)) <= upperLimit) {
                    if (upperLimit - ((Integer)(size/10000)) > ((Integer)(size/10000)) - lowerLimit) {
                        return String.format("%.1f", lowerLimit / 100.0);
                    }
                    else {
                        return String.format("%.1f", upperLimit / 100.0);
                    }
                }
            }
            return "";
        }
        else {
            // At 2100 and above, the value is printed directly: 48,000,000 gives 4800, so "48.0".
            returnSize = String.format("%.1f", ((Integer)(size/10000)) / 100.0);
        }
        return returnSize;
    }


    public String getScreenResolution() {
        return this.getResolutionString();
    }
    /**
     * Asks SensorManager for a default sensor of the given type. For one specific brand and model
     * pair, the light sensor counts as present even when none is found. Any Exception or Error
     * gives false.
     */
    public boolean isSensorPresent(int sensorConstant)
    {
        Boolean sensorExists = false;
        try {
            SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(sensorConstant);
            sensorExists = sensor != null;

            String phoneBrand = android.os.Build.BRAND;
            String phoneModel = android.os.Build.MODEL;

            if (!sensorExists && sensorConstant == Sensor.TYPE_LIGHT && (phoneBrand.equalsIgnoreCase("semc") || phoneBrand.equalsIgnoreCase("sony ericsson")) && phoneModel.equalsIgnoreCase("lt26i")) {
                sensorExists = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sensorExists = false;
        } catch (Error err) {
            err.printStackTrace();
            sensorExists = false;
        }


        return sensorExists;
    }

    /**
     * False when the feature is absent or the lookup throws.
     */
    public boolean isSupportMultiTouch() {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
