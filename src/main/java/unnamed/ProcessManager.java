package unnamed;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sytenia.powerclean2020.ApplicationEx;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import de.greenrobot.event.EventBus;

/**
 * The service's process scanner and killer, created by lionmobiService with its other monitors.
 * ServiceCheckEvent is answered with ServiceReadyEvent. ProcessScanRequestEvent gets one
 * ProcessInfoEvent per running process, then ClearStateEvent(2); StartMemoryScanEvent gets one
 * ProcessCleanEvent per process off the boost whitelist, then ClearStateEvent(2). TaskList type 0
 * kills the package of a scanned pid, type 1 the listed apps; PkgNameHolder kills one package.
 */
public class ProcessManager {
    private static ProcessManager instance;

    private final Context context;
    private final ActivityManager activityManager;
    // pid -> package of the last scan, for TaskList type 0.
    private final Map<Integer, String> scannedPids = new ConcurrentHashMap<Integer, String>();

    private ProcessManager(Context context) {
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static synchronized ProcessManager initInstance(Context context) {
        if (instance == null) {
            instance = new ProcessManager(context);
        }
        return instance;
    }

    public void unregister() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * One entry per pid of the running app processes and service processes, with its package, app
     * label (as the process name), memory in bytes, system flag and whether the package is on the boost whitelist. This app and
     * processes whose package is not installed are left out.
     */
    public List<ProcessInfo> scanProcesses() {
        PackageManager pm = context.getPackageManager();
        Set<String> whiteList = new HashSet<String>(WhiteListManager.getInstance(context).getCurwhiteList());
        whiteList.addAll(LauncherUtil.getMemoryBoostWhiteList(context));
        Map<Integer, ProcessInfo> found = new LinkedHashMap<Integer, ProcessInfo>();
        List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (RunningAppProcessInfo process : processes) {
                String pkg = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
                addProcess(found, pm, whiteList, process.pid, pkg);
            }
        }
        List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (RunningServiceInfo service : services) {
                addProcess(found, pm, whiteList, service.pid, service.service.getPackageName());
            }
        }
        return new ArrayList<ProcessInfo>(found.values());
    }

    private void addProcess(Map<Integer, ProcessInfo> found, PackageManager pm, Set<String> whiteList,
                            int pid, String packageName) {
        if (pid <= 0 || found.containsKey(pid) || packageName == null) {
            return;
        }
        packageName = packageName.split(":")[0];
        if (packageName.equals(context.getPackageName())) {
            return;
        }
        ApplicationInfo app;
        try {
            app = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        ProcessInfo info = new ProcessInfo();
        info.setProcess_id(pid);
        info.setProcess_Name(String.valueOf(app.loadLabel(pm)));
        info.setProcess_PackgeName(packageName);
        info.setIsSystemProcess((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        info.setIsWhiteProcess(whiteList.contains(packageName));
        info.setProcess_Mem(UserTypeHelper.getMemorySizebyPid(context, pid));
        found.put(pid, info);
    }

    private void kill(String packageName) {
        if (packageName == null || packageName.length() == 0 || packageName.equals(context.getPackageName())) {
            return;
        }
        try {
            activityManager.killBackgroundProcesses(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(ServiceCheckEvent event) {
        EventBus.getDefault().post(new ServiceReadyEvent());
    }

    public void onEventAsync(ProcessScanRequestEvent event) {
        scannedPids.clear();
        for (ProcessInfo info : scanProcesses()) {
            scannedPids.put(info.getProcess_id(), info.getProcess_PackgeName());
            EventBus.getDefault().post(new ProcessInfoEvent(info));
        }
        EventBus.getDefault().post(new ClearStateEvent(2));
    }

    public void onEventAsync(StartMemoryScanEvent event) {
        for (ProcessInfo info : scanProcesses()) {
            if (!info.getIsWhiteProcess()) {
                EventBus.getDefault().post(new ProcessCleanEvent(info));
            }
        }
        EventBus.getDefault().post(new ClearStateEvent(2));
    }

    public void onEventAsync(TaskList taskList) {
        if (taskList.getType() == 0) {
            kill(scannedPids.remove(taskList.getpid()));
        } else if (taskList.getType() == 1 && taskList.getTasklist() != null) {
            for (AppInfo4 app : taskList.getTasklist()) {
                kill(app.getPackageName());
            }
            ApplicationEx.killProcessTime = System.currentTimeMillis();
            long total = UserTypeHelper.getTotalMemory(context);
            EventBus.getDefault().post(new MemoryUsage(total - UserTypeHelper.getAvailMemory(context), total));
        }
    }

    public void onEventAsync(PkgNameHolder holder) {
        kill(holder.getPkgName());
    }

    // FlagHolder(1|2) from the CPU cooler: the scanned processes that used CPU over a 1 s sample, with their share in %.
    public void onEventAsync(FlagHolder event) {
        List<ProcessInfo> processes = scanProcesses();
        for (ProcessInfo info : processes) {
            info.setAppCpuTime(cpuTime(info.getProcess_id()));
        }
        long total = cpuTime(-1);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
        total = cpuTime(-1) - total;
        List<ProcessInfo> busy = new ArrayList<ProcessInfo>();
        for (ProcessInfo info : processes) {
            long used = cpuTime(info.getProcess_id()) - info.appCpuTime;
            if (used > 0 && total > 0) {
                info.setTotalCpuTime(total);
                info.setProcess_Cpu(100f * used / total);
                busy.add(info);
            }
        }
        EventBus.getDefault().post(new ContentHolder(busy));
    }

    // Clock ticks used by a process (utime + stime of /proc/<pid>/stat), or by all CPUs for pid -1 (/proc/stat); 0 if unreadable.
    private static long cpuTime(int pid) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(pid < 0 ? "/proc/stat" : "/proc/" + pid + "/stat"));
            String line = reader.readLine();
            reader.close();
            String[] fields = (pid < 0 ? line.substring(3) : line.substring(line.lastIndexOf(')') + 1)).trim().split("\\s+");
            long sum = 0;
            for (int i = pid < 0 ? 0 : 11; i < (pid < 0 ? fields.length : 13); i++) {
                sum += Long.parseLong(fields[i]);
            }
            return sum;
        } catch (Exception e) {
            return 0;
        }
    }
}
