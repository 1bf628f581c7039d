package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds app processes and their OOM scores through /proc, the fallback for telling the front app
 * when usage access is missing. Android 7 hides other apps' /proc entries.
 */
public class OomScoreUtils {

    public static boolean isMayUseOOMScore() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /** True when the OOM score of some process other than this one can be read. */
    public static boolean isReadOomScore(Context context) {
        int myPid = Process.myPid();
        for (int pid : listPids()) {
            if (pid != myPid && readOOMScore(pid) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Pid of each running process whose name is one of the packages. */
    public static Map<String, Integer> getBulkPids(List<String> packages) {
        Map<String, Integer> pids = new HashMap<String, Integer>();
        for (int pid : listPids()) {
            String name = readLine("/proc/" + pid + "/cmdline");
            if (name != null) {
                int end = name.indexOf('\0');
                if (end >= 0) {
                    name = name.substring(0, end);
                }
                if (packages.contains(name)) {
                    pids.put(name, pid);
                }
            }
        }
        return pids;
    }

    /** /proc/pid/oom_score, or -1 when it cannot be read. */
    public static int readOOMScore(int pid) {
        try {
            return Integer.parseInt(readLine("/proc/" + pid + "/oom_score").trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static int[] listPids() {
        String[] names = new File("/proc").list();
        if (names == null) {
            return new int[0];
        }
        int[] pids = new int[names.length];
        int count = 0;
        for (String name : names) {
            try {
                pids[count] = Integer.parseInt(name);
                count++;
            } catch (NumberFormatException e) {
                // not a process directory
            }
        }
        int[] result = new int[count];
        System.arraycopy(pids, 0, result, 0, count);
        return result;
    }

    private static String readLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
