/*
 * Decides whether an ad request of the mopub kind should go out, and keeps small on-device markers
 * that feed that decision. isShouldRequestMopub refuses when an available VPN network is found,
 * when the marker file pc_data already exists in a hidden public-storage folder named after the
 * device's Android ID, or when country, time zone or language match the special set; in that last
 * case it also creates the marker on a background thread so later calls stop at the file check.
 * isShouldMopub and storeAdmobShowCount share the persisted counter sl_admob_show_count. Other
 * helpers report whether another package is running.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sytenia.powerclean2020.ApplicationEx;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AdHelper {
    private Context context;
    /**
     * Entries must be upper case, because getCountry upper-cases its result before
     * isSpecialCountry looks it up here.
     */
    private static final List<String> specialCountries = new ArrayList<String>(Arrays.asList("CN"));

    public AdHelper(Context context) {
        this.context = context;
    }

    private static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return (tz.getID());
    }

    /**
     * Falls back to the JVM default locale if reading the application's configuration throws.
     */
    private static Locale getAppLocale() {
        Locale locale = null;
        try {
            locale = ApplicationEx.getInstance().getResources().getConfiguration().locale;
        } catch (Exception e) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * The folder name includes the Android ID, so each device gets its own path; if external
     * storage is not mounted the base path is empty and the result is just "/".
     */
    private static String getPrivacyDirectoryPath() {
        String androidId = Settings.Secure.getString(ApplicationEx.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return getExternalStoragePublicDirectoryPath(".pc_privacy_root_" + androidId) + "/";
    }

    public static void createAdFile() {
        File destDir = new File(getPrivacyDirectoryPath());
        // The result of mkdirs is ignored; if it fails, opening the stream below throws and the
        // exception is only printed.
        if (!destDir.exists() || !destDir.isDirectory()) {
            destDir.mkdirs();
        }
        File destFile = new File(getPrivacyDirectoryPath() + "pc_data");
        // An existing marker is left untouched; only its presence matters to isAdFileExist, so an
        // empty file is enough.
        if (!destFile.exists()) {
            try {
                FileOutputStream outStream = new FileOutputStream(destFile);
                outStream.write("".getBytes());
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 不包含null的相等比较
     */
    public static boolean equalsWithoutNull(String lhs, String rhs) {
        if (lhs != null && rhs != null) {
            return lhs.equals(rhs);
        }
        return false;
    }

    /**
     * Uses the SIM country when the SIM is ready, falling back to the network country when the SIM
     * value is empty or shorter than two characters, and uses the app locale when no SIM is ready;
     * any exception is swallowed and the value assigned so far is returned.
     */
    public static String getCountry() {
        String mCountry = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ApplicationEx.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                mCountry = telephonyManager.getSimCountryIso();
                if (TextUtils.isEmpty(mCountry) || mCountry.length() < 2) {
                    mCountry = telephonyManager.getNetworkCountryIso();
                }
            } else {
                Locale locale = getAppLocale();
                if (locale != null) {
                    mCountry = locale.getCountry();
                }
            }
            // Upper-casing lets a SIM value such as "cn" match the "CN" entry in specialCountries.
            mCountry = mCountry.toUpperCase();
        } catch (Exception e) {
        }
        return mCountry;
    }

    /**
     * Returns null when storage is not mounted or the platform call throws anything, errors
     * included, so callers must handle null.
     */
    public static File getExternalStoragePublicDirectory(String type) {
        File file = null;
        try {
            if (equalsWithoutNull(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
                file = Environment.getExternalStoragePublicDirectory(type);
            }
        } catch (Exception e) {

        } catch (Throwable e) {

        }
        return file;
    }

    /**
     * Maps a null directory to an empty string, so callers can concatenate without null checks.
     */
    public static String getExternalStoragePublicDirectoryPath(String type) {
        String path = "";
        File file = getExternalStoragePublicDirectory(type);
        if (file != null) {
            path = file.getAbsolutePath();
            if (path == null) {
                path = "";
            }
        }
        return path;
    }

    /**
     * Looks the id up in ServerConfig under the fixed group sl_mopub_small and the caller's
     * position.
     */
    public static String getMopubId(Context context, String position) {
        String mopubId = ServerConfig.getInstance().getAdIDByPostion("sl_mopub_small", position);
        return mopubId;
    }

    /**
     * Runs the shell ps command, waits for it to exit, then reads its output and keeps lines that
     * end with the package name or contain the name followed by a colon, so both the main process
     * and named sub-processes like pkg:remote match. Every failure is swallowed; the returned list
     * is then empty or partial, never null.
     */
    public static List<Integer> getPidFuzzy(String pkgName) {
        List<Integer> pids = new ArrayList<Integer>();
        List<String> processes = new ArrayList<String>();
        Process p = null;
        DataOutputStream os = null;
        BufferedReader br = null;
        String line = "";
        try {
            p = Runtime.getRuntime().exec("ps");

            os = new DataOutputStream(p.getOutputStream());
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            os.flush();
            p.waitFor();
        } catch (Exception e1) {

        } catch (Throwable t1) {

        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                while (true) {
                    line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    if (line.endsWith(pkgName) || line.contains(pkgName + ":")) {
                        processes.add(line);
                    }
                }
                p.destroy();
            } catch (Exception e1) {
            } catch (Throwable t1) {
            } finally {
                try {
                    // the second column of a "ps" line is the pid
                    for (String process : processes) {
                        // Collapsing whitespace runs makes split put the pid at index 1, e.g.
                        // "u0_a12   1234  567 ..." becomes ["u0_a12", "1234", "567", ...].
                        process = process.replaceAll("\\s+", " ");
                        String[] ps = process.split(" ");
                        // A line whose second field is not a number throws, and since the catch
                        // sits outside the loop, the remaining lines are not collected.
                        pids.add(Integer.valueOf(ps[1]));
                    }
                } catch (Exception e) {
                }
            }
        }
        return pids;
    }

    public static boolean isAdFileExist() {
        // Checks the same path createAdFile writes, so the answer depends on the Android ID and
        // storage state at call time.
        File destFile = new File(getPrivacyDirectoryPath() + "pc_data");
        if (destFile != null) {
            return destFile.exists();
        }
        return false;
    }

    /**
     * From Android N on, not being in the stopped state counts as running; on older versions a
     * matching process found by getPidFuzzy does.
     */
    public static boolean isAppRunning(String pkgName) {
        boolean isAppRunning = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0以上
            if (isPackageStopped(pkgName)) {
                isAppRunning = false;
            } else {
                isAppRunning = true;
            }
        } else {
            List<Integer> pids = getPidFuzzy(pkgName);
            if (pids.size() > 0) {
                isAppRunning = true;
            } else {
                isAppRunning = false;
            }
        }
        return isAppRunning;
    }

    public static boolean isInChina() {
        // Any one condition suffices: the country code is in specialCountries, the default time
        // zone ID contains "shanghai" in any case, or the default language is "zh".
        return isSpecialCountry() || getTimeZoneId().toLowerCase().contains("shanghai") || Locale.getDefault().getLanguage().equals("zh");
    }

    public static boolean isPackageStopped(String pkgName) {
        // Starts at true, so an unknown package or any failure in the lookup reports stopped; only
        // a found package whose flags lack the 0x200000 bit reports not stopped.
        boolean isStop = true;
        try {
            PackageManager pm = ApplicationEx.getInstance().getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (app != null) {
                int FLAG_STOPPED = 0x200000;
                if ((app.flags & FLAG_STOPPED) > 0) {
                    isStop = true;
                } else {
                    isStop = false;
                }
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return isStop;
    }

    /**
     * Checks run in this order and the first match returns false: available VPN, existing marker
     * file, special region. Only the region branch writes the marker, and asynchronously, so a
     * call right after may still find no file and run the region checks again.
     */
    public static boolean isShouldRequestMopub() {
        if (isVpnConnected(ApplicationEx.getInstance().getApplicationContext())) {
            return false;
        } else {
            if (isAdFileExist()) {
                return false;
            } else {
                if (isInChina()) {
                    BackgroundExecutor.run(new Runnable() {
                        @Override
                        public void run() {
                            createAdFile();
                        }
                    });
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    public static boolean isSpecialCountry() {
        String country = getCountry();
        if (!TextUtils.isEmpty(country)) {
            return specialCountries.contains(country);
        }
        return false;
    }

    public static boolean isVpnConnected(Context context) {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {

            // Below Lollipop the loop is skipped and the result stays false; a VPN network that is
            // not available is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network network : networks) {
                    if (null == network) {
                        continue;
                    }
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_VPN && networkInfo.isAvailable()) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public boolean isShouldMopub() {
        // True only when priority display is on and the stored counter equals the interval
        // exactly, e.g. with interval 3 only a count of 3 qualifies.
        if (ServerConfig.getInstance().mopubPriorityShow.get()) {
            int showCount = (int) AdPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "sl_admob_show_count", new Integer(0));
            if (showCount == ServerConfig.getInstance().mopubIntervalCount.get()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Increments the counter on a background thread and resets it to 0 once it has reached the
     * interval: with interval 3 the stored values go 1, 2, 3, 0, 1, so isShouldMopub sees a match
     * once every four calls. Does nothing while priority display is off.
     */
    public void storeAdmobShowCount() {
        if (ServerConfig.getInstance().mopubPriorityShow.get()) {
            BackgroundExecutor.run(new Runnable() {
                @Override
                public void run() {
                    int showCount = (int) AdPrefs.get(ApplicationEx.getInstance().getApplicationContext(), "sl_admob_show_count", new Integer(0));
                    // Using >= instead of == also resets a stored count that is above a smaller
                    // interval, instead of letting it climb without end.
                    if (showCount >= ServerConfig.getInstance().mopubIntervalCount.get()) {
                        AdPrefs.put(ApplicationEx.getInstance().getApplicationContext(), "sl_admob_show_count", new Integer(0));
                    } else {
                        showCount = showCount + 1;
                        AdPrefs.put(ApplicationEx.getInstance().getApplicationContext(), "sl_admob_show_count", new Integer(showCount));
                    }
                }
            });
        }
    }
}
