/*
 * Samples device-wide and per-UID byte counters on a background thread and publishes a ranked list
 * of network-using apps to EventBus subscribers once per refresh interval. setRefresh starts the
 * thread. Each tick reads the total rx/tx deltas, then updateTrafficStats works out each tracked
 * app's per-tick delta, rebuilds the list through refreshProcessList and scanInstalledApps, sorts
 * it, and adds unattributed bytes to the top entry. The monitor thread changes the lists, maps and
 * counters without locking. Each tick also handles scan triggers on non-Wi-Fi networks and clears
 * a notification after four hours.
 */
package unnamed;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;

import com.sytenia.powerclean2020.ApplicationEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * One instance per process, obtained through getInstance; the Context from the first call is kept
 * for its lifetime.
 */
public class NetTrafficMonitor
{
    /**
     * Used by setRefresh to start the monitor thread.
     */
    private Context context;
    /**
     * Volatile so double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile NetTrafficMonitor instance;

    /**
     * 缓存运行的程序数量
     */
    private int lastProcessCount = 0;
    /**
     * 操作系统是否支持TrafficStats类
     */
    private boolean trafficStatsSupported = false;

    /**
     * 记录应用程序的网络使用情况
     */
    private List<AppTrafficInfo> appBeans = new ArrayList<>();
    /**
     * Replaced on each publish rather than mutated, while appBeans keeps being cleared and
     * refilled by the monitor thread.
     */
    private List<AppTrafficInfo> appBeansForUi = new ArrayList<>(); // 用于发送到UI线程的副本

    /**
     * Maps a UID to whether an entry was already built for it in the current scan; false means
     * eligible but not yet recorded, and only UIDs present as keys get entries.
     */
    private HashMap<Integer, Boolean> uidRecorded = new HashMap<>();

    /**
     * Last tick's byte delta per UID, written by updateTrafficStats and copied into rebuilt
     * entries by scanInstalledApps; clearCaches leaves these maps intact.
     */
    private Map<Integer, Long> downloadByUid = new HashMap<>();
    private Map<Integer, Long> uploadByUid = new HashMap<>();

    /**
     * 每次刷新UI的间隔
     */
    private long refreshIntervalMs = 4000;
    /**
     * Volatile so setRefresh(false) from another thread is seen at the loop's next check, after
     * the current tick and sleep.
     */
    private volatile boolean refreshEnabled = true;
    /**
     * Never set back to true, so a restarted thread sends no second first-run event.
     */
    private boolean firstRun = true; // 用于标记第一次运行，以便立即刷新
    /**
     * Byte deltas between two reads, not divided by time; at the 4000 ms interval a value of 8000
     * means 8000 bytes over roughly four seconds.
     */
    private long totalDownSpeed = 0L;
    private long totalUpSpeed = 0L;

    /**
     * 上次读取的总下载字节数
     */
    private long lastTotalRx;

    /**
     * 上次读取的总上传字节数
     */
    private long lastTotalTx;

    /**
     * Package name to the newest entry built for it in the current scan; its values become
     * appBeans.
     */
    private HashMap<String, AppTrafficInfo> appsByPackage = new HashMap<>();
    /**
     * Every entry built by the last scan, one per recorded UID; its rx/tx are the baselines that
     * updateTrafficStats diffs against.
     */
    private ArrayList<AppTrafficInfo> apps = new ArrayList<>();
    /**
     * Scratch lists used only inside updateTrafficStats and emptied at the end of each call.
     */
    private List<AppTrafficInfo> activeApps = new ArrayList<>();
    private List<AppTrafficInfo> inactiveApps = new ArrayList<>();
    
    private NetTrafficMonitor( Context context)
    {
        this.context = context;
        // Loaded once; scanInstalledApps checks it for every non-system app.
        noShowPackages= LauncherUtil.getPowerBoostNoShowList(this.context);
        // Below API 23 the flag stays false; it is passed to every per-UID counter read.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
            // 判断当前系统是否支持读取网络状态信息
            trafficStatsSupported = TrafficMonitor.isSupportTrafficStats(context);
        }
    }

    /**
     * 获取监控类实例
     * @return 单例实例
     */
    public static NetTrafficMonitor getInstance( Context context)
    {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two racing threads from both constructing one.
        if (instance == null)
        {
            synchronized (NetTrafficMonitor.class)
            {
                if (instance == null)
                {
                    instance = new NetTrafficMonitor(context);
                }
            }
        }
        return instance;
    }

    /**
     * 清理所有缓存的设备与流量状况数据
     */
    private void clearCaches()
    {
        // downloadByUid and uploadByUid are not touched, so the last tick's deltas survive a
        // rescan.
        if (appBeans.size() > 0)
        {
            appBeans.clear();
        }
        if (apps.size() > 0)
        {
            apps.clear();
        }
        appsByPackage.clear(); // 清空 map 而不是重新创建
        uidRecorded.clear(); // 清空列表而不是重新创建
    }

    /**
     * 判断给定的设备是否有网络连接
     *
     * @param context    上下文
     * @return  boolean  存在网络设备返回 true 否则返回 false
     */
    public static boolean isNetWork(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network or it reports unavailable.
        return ((connectivityManager != null) && (connectivityManager.
                getActiveNetworkInfo() != null) && (connectivityManager.
                getActiveNetworkInfo().isAvailable()));
    }

    /**
     * 判断当前活动网络是否为 wifi
     * @param context          上下文
     * @return  boolean  wifi 可以返回 true 否则返回 false
     */
    public static boolean isWifi(Context context)
    {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Mobile, Ethernet or no active network all give false.
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return true;
        }
        return false;
    }

    private  Set<String> noShowPackages;
    /**
     * 更新总耗流量应用
     *
     * @param rxTotal      总下载流量
     * @param txTotal      总上传流量
     * @param context      上下文
     */
    private void updateTrafficStats( long rxTotal, long txTotal, Context context)
    {
        /* 遍历已统计的应用程序 */
        for (int i = 0; i < apps.size(); i++)
        {
            // Each entry's rx/tx still hold the cumulative counters read on the previous tick or
            // scan.
            int uid = apps.get(i).getUid();

            long rx = TrafficMonitor.getRxBytesManual(uid, trafficStatsSupported);
            long tx = TrafficMonitor.getTxBytesManual(uid, trafficStatsSupported);

            // Example: stored rx 10,000 and current 12,500 give _rx = 2,500 bytes this tick.
            long _rx = rx - apps.get(i).getRx();
            long _tx = tx - apps.get(i).getTx();

            /* 如果应用程序的流量与下载速度小于零则归零，因为异常值不参加刷新 */
            if ((rx < 0) || (tx < 0) || (_rx < 0) || (_tx < 0))
            {
                // Both directions are zeroed together when any reading is negative or a counter
                // went down, so one bad value never leaves a half-updated entry.
                _rx = 0;
                _tx = 0;
            }

            apps.get(i).setDownLoad(_rx);
            apps.get(i).setUpLoad(_tx);

            // Keyed by UID so scanInstalledApps, which builds new entries, can copy this tick's
            // delta into them.
            downloadByUid.put(apps.get(i).getUid(), _rx);
            uploadByUid.put(apps.get(i).getUid(), _tx);

            /* 本次刷新前的流量数值等于目前最新的流量数值 */
            apps.get(i).setRx(rx);
            apps.get(i).setTx(tx);

            // The sum is the ranking key, e.g. 2,500 down + 500 up = 3,000.
            apps.get(i).setAll(apps.get(i).getDownLoad() + apps.get(i).getUpLoad());
        }

        // Runs after the deltas are stored because rebuilt entries read downloadByUid and
        // uploadByUid.
        refreshProcessList(context);

        // Splits entries into those with traffic this tick and those with none.
        for (AppTrafficInfo appBean : appBeans) {
            if (appBean.getAll() != 0) {
                activeApps.add(appBean);
            } else {
                inactiveApps.add(appBean);
            }
        }

        // 按流量降序排序
        Collections.sort(activeApps, new Comparator<AppTrafficInfo>() {
            @Override
            public int compare(AppTrafficInfo o1, AppTrafficInfo o2) {

                // 按流量降序排列
                return (o1.getAll() > o2.getAll() ? -1 :
                        (o1.getAll() == o2.getAll() ? 0 : 1));
            }
        });
        // Orders idle entries by appType descending, so type 1 (non-system) precedes type 0;
        // Collections.sort is stable, so ties keep their earlier order.
        Collections.sort(inactiveApps, new Comparator<AppTrafficInfo>() {
            @Override
            public int compare(AppTrafficInfo o1, AppTrafficInfo o2) {

                // 非系统应用优先，系统应用靠后
                return (o1.getAppType() > o2.getAppType() ? -1 :
                        (o1.getAppType() == o2.getAppType() ? 0 : 1));
            }
        });

        // Final order: active entries by traffic, then idle non-system, then idle system.
        appBeans.clear();
        appBeans.addAll(activeApps);
        appBeans.addAll(inactiveApps);

        // 清空临时列表以备下次使用
        activeApps.clear();
        inactiveApps.clear();

        if (appBeans != null)
        {
            if (appBeans.size() > 0)
            {
                // 未归属到前 8 个应用的流量计入排名第一的应用
                for (int i = 0; i < 8; i++)
                {
                    // Subtracts what at most the first eight entries account for. Example: device
                    // total 10,000 and top eight summing 7,000 leave 3,000 added to the first
                    // entry; a negative remainder is ignored.
                    if (i < appBeans.size())
                    {
                        rxTotal = rxTotal - appBeans.get(i).getDownLoad();
                        txTotal = txTotal - appBeans.get(i).getUpLoad();
                    } else break;
                }
                if (txTotal > 0)
                {
                    appBeans.get(0).setUpLoad(appBeans.get(0).getUpLoad() + txTotal);
                }
                if (rxTotal > 0)
                {
                    appBeans.get(0).setDownLoad(appBeans.get(0).getDownLoad() + rxTotal);
                }
                // Set to the first entry's name even when its traffic is zero.
                maxNetAppName = appBeans.get(0).getName();
                //处理网络浪费提醒
                // 只有在非Wifi连接下才执行扫描

                if (!isWifi(context))
                {
                    // Counts only non-Wi-Fi ticks; on Wi-Fi the counter neither grows nor resets.
                    idleCycleCount++;
                    // 每两个刷新周期扫描一次

                    if (idleCycleCount % 2 == 0 && !scanInProgress)
                    {
                        scanInProgress = true;

                        // The stored time defaults to 0, so a never-set value passes the 60-second
                        // check.
                        long lastNotificationTime = ApplicationEx.getInstance().getGlobalSettingPreference()
                                .getLong("take_up_net_notification", 0);
                        int times = ApplicationEx.getInstance().getGlobalSettingPreference()
                                .getInt("take_up_net_notification_times", 0);

                        // 检查是否在60秒内发送过通知
                        boolean canSendNotificationByTime =
                                (System.currentTimeMillis() - lastNotificationTime > 60000); // 60秒

                        // Example: times = 2 and the stored time falls earlier today, so no scan
                        // runs until a later day; with times of 0 or 1 only the 60-second gap
                        // applies.
                        if (canSendNotificationByTime)
                        {
                            // 已发送过多次时，今天发送过则不再扫描
                            if (times > 1)
                            {
                                if (!DateUtils.isToday(lastNotificationTime))
                                {
                                    TrafficMonitor.getInstance(context).ScanNetApp(appBeans);
                                }
                            }
                            else
                            {
                                TrafficMonitor.getInstance(context).ScanNetApp(appBeans);
                            }
                        }

                        // 标记扫描完成
                        scanInProgress = false;

                        // 重置空闲计数
                        idleCycleCount = 0;
                    }
                }
            }
        }
        // 1800 ticks at the 4000 ms interval is about two hours between checks.
        tickCount += 1;
        if (tickCount >= 1800) { // 每 1800 个刷新周期检查一次
            SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference() ;

            boolean mShowNetWorkNotification = pref.getBoolean("isShowNetWorkNotification", false);
            tickCount = 0;

            if (mShowNetWorkNotification) { // 检查状态
                // The first check after the flag is set only loads the stored time (defaulting to
                // now); cancelling happens on a later check once more than 14,400,000 ms have
                // passed.
                if (notificationShownTime == 0) {
                    notificationShownTime = pref.getLong("ShowNetWorkNotificationTime", System.currentTimeMillis());
                } else if (System.currentTimeMillis() - notificationShownTime > 14400000L) { // 超过4小时
                    // Clears the flag as well, so later checks skip this branch until it is set
                    // again.
                    cancelNetTypeToast(context); // 调用取消函数
                    pref.edit().putBoolean("isShowNetWorkNotification", false).apply(); // 更新状态
                    notificationShownTime = 0; // 重置时间戳
                }
            }
        }
    }

    /**
     * Counts updateTrafficStats calls, reset to 0 every 1800.
     */
    private long tickCount;
    /**
     * 0 means not yet loaded from preferences; held only in memory.
     */
    private long notificationShownTime = 0;

    private void cancelNetTypeToast(Context context) {
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(206);
    }
    private int idleCycleCount;
    private boolean scanInProgress;

    /**
     * Static, so it is shared across the class; null until a tick with a non-empty list.
     */
    private static String maxNetAppName;

    /**
     * Returns the top entry's name from the latest tick, or null before one.
     */
    public CharSequence getMaxNetApp() {
        return maxNetAppName;
    }
    private Thread monitorThread;
    /**
     * 启动监控线程，开始监控应用程序流量
     * @param context 上下文
     */
    private void startMonitorThread(Context context)
    {
        // Starts a new thread only when none is alive. If setRefresh(false) then setRefresh(true)
        // arrive while the old loop sleeps, that thread sees the flag true again and keeps
        // running.
        if (monitorThread == null || !monitorThread.isAlive())
        {
            monitorThread =  new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        // Sets the baselines, so the first delta covers only time since the thread
                        // started.
                        lastTotalRx = TrafficStats.getTotalRxBytes();
                        lastTotalTx = TrafficStats.getTotalTxBytes();
                        // 如果是第一次运行，立即刷新并发送一次事件
                        if (firstRun) {
                            // Builds the list before any delta is taken, so the first event
                            // carries stored per-UID deltas but no totals.
                            firstRun = false;
                            // 立即执行一次流量统计和UI更新

                            refreshProcessList(context); // 确保appBeans是最新的
                            if (appBeans != null && appBeans.size() > 0) {
                                TrafficUpdateEvent curevent = new TrafficUpdateEvent(true); // true 表示是首次
                                // appBeansForUi is a fresh copy each time, so subscribers keep
                                // the list they received while the next tick builds a new one.
                                appBeansForUi = new ArrayList<>(appBeans); // 填充UI用的副本
                                curevent.setAppBeans(appBeansForUi);
                                EventBus.getDefault().post(curevent);
                            }
                        }

                        while (refreshEnabled)
                        {
                            long startTime = System.currentTimeMillis();

                            // Each read also moves the baseline forward for the next tick.
                            totalDownSpeed = readRxDelta();                             // 计算当前下载速度
                            totalUpSpeed = readTxDelta();                               // 计算当前上传速度

                            // Receives the deltas by value, so its leftover arithmetic does not
                            // change the totals put in the event.
                            updateTrafficStats(totalDownSpeed, totalUpSpeed, context);  // 获取流量排行
                            TrafficUpdateEvent event = new TrafficUpdateEvent(false); // false 表示非首次
                            // 将数据复制到UI用的副本，然后发送
                            appBeansForUi = new ArrayList<>(appBeans);
                            event.setTotalDown(totalDownSpeed);
                            event.setTotalUp(totalUpSpeed);
                            event.setAppBeans(appBeansForUi); // 发送副本

                            EventBus.getDefault().post(event);

                            long endTime = System.currentTimeMillis();
                            // Subtracts the work time: 600 ms of work gives a 3,400 ms sleep and a
                            // tick about every 4000 ms; work longer than the interval skips the
                            // sleep.
                            long waitTime = refreshIntervalMs - (endTime - startTime);
                            if (waitTime > 0){
                                try {
                                    Thread.sleep(waitTime);
                                } catch (InterruptedException e) {
                                    // The interrupt is only printed; the loop continues, and only
                                    // refreshEnabled being false ends it.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    catch (Exception e)
                    {
                        // An exception here ends the thread; a later setRefresh(true) starts a
                        // fresh one because isAlive is then false.
                        e.printStackTrace();
                    }
                }
            });
            monitorThread .start();
        }
    }
    /**
     * 配置是否启动流量监控
     *
     * @param enable true 表示启动 否则表示关闭
     */
    public void setRefresh(boolean enable)
    {
        // Disabling only clears the flag; the running thread finishes its current tick and sleep
        // before exiting.
        refreshEnabled = enable;
        if (refreshEnabled){
            startMonitorThread(context);
        }
    }

    /**
     * 合并同名应用程序的流量信息
     *
     * @param container 保存合并同名应用程序的容器
     * @param pkgName   程序包名
     * @param appBean   单个程序的流量信息
     */
    private void mergeTraffic(HashMap<String, AppTrafficInfo> container,
                              String pkgName,
                              AppTrafficInfo appBean)
    {
        /**
         * 如果要获取的程序信息已经在容器中
         */
        if (container.keySet().contains(pkgName))
        {
            // Adds the earlier entry's cumulative counters for the same package to the new one.
            // Example: earlier rx 1,000 and new rx 500 give 1,500.
            AppTrafficInfo container_bean = appsByPackage.get(pkgName);

            /* 合并下载流量 */
            appBean.setRx(appBean.getRx() + container_bean.getRx());

            /* 合并上传流量 */
            appBean.setTx(container_bean.getTx() + appBean.getTx());
        }
    }

    // 辅助方法：将 Map 的值填充到 List
    private void collectMapValues(HashMap<String, AppTrafficInfo> map, List<AppTrafficInfo> list) {
        // HashMap iteration order is unspecified, so the list order stays arbitrary until
        // updateTrafficStats sorts it.
        list.clear(); // 清空目标列表
        for (String key : map.keySet()) {
            list.add(map.get(key));
        }
    }

    /**
     * 读取网络下载速度
     * @return 下载速度
     */
    private long readRxDelta() {
        // Example: baseline 5,000,000 and current 5,040,000 return 40,000.
        long now = TrafficStats.getTotalRxBytes();
        long delta = now - lastTotalRx;
        lastTotalRx = now;
        return delta / 1;
    }

    /**
     * On API 26 and above it always rescans. Below that, it reuses the current entries when the
     * combined count of running processes and services is unchanged and a rescan otherwise.
     */
    private void refreshProcessList(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 重新扫描应用
                clearCaches();
                
                scanInstalledApps(context);
            } else {
                ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
                List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(Integer.MAX_VALUE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

                // 处理运行中应用列表没有变化的情况
                if ((serviceInfos.size() + runningAppProcesses.size()) == lastProcessCount && appBeans.size() != 0) {
                    // 用临时 Map 按包名合并流量
                    HashMap<String, AppTrafficInfo> tempMap = new HashMap<>();
                    // The first entry per package serves as the accumulator and is mutated in
                    // place inside apps. The next updateTrafficStats call overwrites its download,
                    // upload and all values.
                    for (AppTrafficInfo app : apps) {
                        if (tempMap.keySet().contains(app.getPackageName())) {
                            AppTrafficInfo cache = tempMap.get(app.getPackageName());
                            cache.setDownLoad(cache.getDownLoad() + app.getDownLoad());
                            cache.setUpLoad(cache.getUpLoad() + app.getUpLoad());
                            cache.setAll(cache.getAll() + app.getAll());
                            tempMap.put(app.getPackageName(), cache);
                        } else {
                            tempMap.put(app.getPackageName(), app);
                        }
                    }

                    collectMapValues(tempMap, appBeans);

                } else {
                    // 应用列表发生变化，执行全面清理和重新扫描
                    clearCaches(); // 清理所有集合



                    // Only the total count signals change, so a different set of processes with
                    // the same total counts as unchanged.
                    lastProcessCount = serviceInfos.size() + runningAppProcesses.size();

                    // 填充 uidRecorded
                    for (ActivityManager.RunningAppProcessInfo pro : runningAppProcesses) {
                        // Running UIDs become eligible; scanInstalledApps sets each to true once
                        // recorded.
                        if (!uidRecorded.containsKey(pro.uid)) {
                            uidRecorded.put(pro.uid, false);
                        }
                    }
                    for (ActivityManager.RunningServiceInfo si : serviceInfos) {
                        if (!uidRecorded.containsKey(si.uid)) {
                            uidRecorded.put(si.uid, false);
                        }
                    }

                    // 扫描已安装应用
                    scanInstalledApps(context);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 读取网络上传速度
     * @return 上传速度
     */
    private long readTxDelta() {
        long now = TrafficStats.getTotalTxBytes();
        long delta = now - lastTotalTx;
        lastTotalTx = now;
        return delta / 1;
    }

    /**
     * Builds entries only for packages that request INTERNET and whose UID is eligible. The first
     * such package per UID wins; later packages sharing that UID are skipped.
     */
    private void scanInstalledApps(Context context) {

        PackageManager pm = context.getPackageManager();
        // The flags add requested permissions and include packages uninstalled with their data
        // kept.
        List<PackageInfo> packageinfos = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
        for(PackageInfo packageinfo : packageinfos) {
            // 检查应用是否申请了互联网权限
            String[] permissions = packageinfo.requestedPermissions;
            if (permissions == null || permissions.length <= 0) {
                // 如果没有申请任何权限，跳过此应用
                continue;
            }
            boolean hasInternetPermission = false;
            for (String str : permissions) {
                if (Manifest.permission.INTERNET.equals(str)) {
                    hasInternetPermission = true;
                    break; // 找到后立即退出循环
                }
            }

            // 如果不是网络应用，跳过
            if (!hasInternetPermission) {
                continue;
            }

            int uid = packageinfo.applicationInfo.uid;
            long rx = TrafficMonitor.getRxBytesManual(uid, trafficStatsSupported);
            long tx = TrafficMonitor.getTxBytesManual(uid, trafficStatsSupported);

            if ((rx<0) || (tx < 0))
            {
                rx = 0;
                tx = 0;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // On API 26 and above clearCaches has just emptied uidRecorded, so eligibility
                // comes only from this running check.
                boolean appRunning = AdHelper.isAppRunning(packageinfo.packageName);

                if (appRunning)
                {
                    uidRecorded.put(uid, false);
                }
            }
            if (uidRecorded.containsKey(uid)){
                if (!uidRecorded.get(uid)){
                    // Skipped UIDs stay false, so the next package sharing the UID is checked
                    // again.
                    if (ApplicationEx.publisherPackageNames.contains(pm.getNameForUid(uid))){
                        continue;
                    }
                    uidRecorded.put(uid, true);// 标记已经统计过的，避免重复统计
                    // 以包名作为键值统计流量

                    String pkgName = packageinfo.packageName;

                    AppTrafficInfo appBean = new AppTrafficInfo();
                    appBean.setUid(uid);
                    appBean.setPackageName(pkgName);
                    appBean.setName(packageinfo.applicationInfo.loadLabel(pm).toString());
                    // Carries the last tick's delta into the rebuilt entry so ranking survives the
                    // rescan; 0 for a UID not yet diffed.
                    long download = downloadByUid.get(uid) != null ? downloadByUid.get(uid) : 0;
                    long upload = uploadByUid.get(uid) != null ? uploadByUid.get(uid) : 0;
                    appBean.setDownLoad(download);
                    appBean.setUpLoad(upload);
                    // These cumulative counters become the baselines for the next
                    // updateTrafficStats diff.
                    appBean.setRx(rx);
                    appBean.setTx(tx);
                    appBean.setAll(download + upload);
                    // 判断应用程序是否为系统程序

                    if (((packageinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) &&
                            ((packageinfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0))
                    {
                        // Type 1 means neither a system app nor an updated system app; it is
                        // enabled unless listed in noShowPackages.
                        appBean.setAppType(1);

                        boolean isInNoShowPackages = noShowPackages.contains(appBean.getPackageName());
                        appBean.setEnable(!isInNoShowPackages);
                    }
                    else
                    {
                        appBean.setAppType(0); /** 系统程序 */

                        // System apps get type 0 and are never enabled.
                        appBean.setEnable(false);
                    }
                    /* 记录当前应用程序的流量信息 */
                    apps.add(appBean);

                    // Merges before put, so the map keeps only the newest entry per package while
                    // apps keeps every entry.
                    mergeTraffic(appsByPackage, pkgName, appBean);
                    appsByPackage.put(pkgName, appBean);
                }
            }

        }

        // appBeans ends with one entry per package.
        collectMapValues(appsByPackage, appBeans);
    }
}
