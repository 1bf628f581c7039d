/*
 * Gathers per-app network byte counts and watches for one app that keeps leading the traffic list.
 * Byte counts come from TrafficStats or, when the caller passes true, from per-uid files under
 * /proc/uid_stat. readAllTrafficStatsInfo parses the xt_qtaguid stats table. detectTrafficSupport
 * uses that table to decide whether it holds only rows for uid 0 and this app, and
 * isSupportTrafficStats caches the verdict under "Traffic_Support". ScanNetApp keeps a streak
 * count for the same leading app and, once the streak is long enough, posts an AppNameInfo event
 * at most every two hours. showProtectNotification toasts at most once per 30 minutes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

public class TrafficMonitor {
    /**
     * One parsed row of the stats table, with fields in column order. uidTagInt stays -1 when the
     * uid column does not fit an int.
     */
    public static class TrafficStatsInfo {

        public int uidTagInt = -1;
        public long idx;
        public String iface;
        public long acctTagHex;
        public long cntSet;
        public long rxBytes;
        public long rxPackets;
        public long txBytes;
        public long txPackets;
        public long rxTcpBytes;
        public long rxTcpPackets;
        public long rxUdpBytes;
        public long rxUdpPackets;
        public long rxOtherBytes;
        public long rxOtherPackets;
        public long txTcpBytes;
        public long txTcpPackets;
        public long txUdpBytes;
        public long txUdpPackets;
        public long txOtherBytes;
        public long txOtherPackets;

        /**
         * Two rows are equal when interface, uid, counter set and total rx/tx bytes match; packet
         * and per-protocol counts are ignored. iface is dereferenced, so it must be non-null, as
         * it is in parsed rows.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TrafficStatsInfo that = (TrafficStatsInfo) o;

            if (uidTagInt != that.uidTagInt) return false;
            if (cntSet != that.cntSet) return false;
            if (rxBytes != that.rxBytes) return false;
            if (txBytes != that.txBytes) return false;
            return iface.equals(that.iface);

        }

        /**
         * Built from the same fields as equals, with each long folded by XOR of its high and low
         * halves, so equal rows hash alike.
         */
        @Override
        public int hashCode() {
            int result = iface.hashCode();
            result = 31 * result + uidTagInt;
            result = 31 * result + (int) (cntSet ^ (cntSet >>> 32));
            result = 31 * result + (int) (rxBytes ^ (rxBytes >>> 32));
            result = 31 * result + (int) (txBytes ^ (txBytes >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "TrafficStatsInfo{" +
                    "idx=" + idx +
                    ", iface='" + iface + '\'' +
                    ", acct_tag_hex='" + acctTagHex + '\'' +
                    ", uid_tag_int=" + uidTagInt +
                    ", cnt_set=" + cntSet +
                    ", rx_bytes=" + rxBytes +
                    ", rx_packets=" + rxPackets +
                    ", tx_bytes=" + txBytes +
                    ", tx_packets=" + txPackets +
                    ", rx_tcp_bytes=" + rxTcpBytes +
                    ", rx_tcp_packets=" + rxTcpPackets +
                    ", rx_udp_bytes=" + rxUdpBytes +
                    ", rx_udp_packets=" + rxUdpPackets +
                    ", rx_other_bytes=" + rxOtherBytes +
                    ", rx_other_packets=" + rxOtherPackets +
                    ", tx_tcp_bytes=" + txTcpBytes +
                    ", tx_tcp_packets=" + txTcpPackets +
                    ", tx_udp_bytes=" + txUdpBytes +
                    ", tx_udp_packets=" + txUdpPackets +
                    ", tx_other_bytes=" + txOtherBytes +
                    ", tx_other_packets=" + txOtherPackets +
                    '}';
        }
    }

    private volatile static TrafficMonitor instance;

    /**
     * whether traffic statistics read from '/proc/net/xt_qtaguid/stats' can be relied on
     */
    private boolean trafficSupported = false;

    private Context context;
    private List<Object> cachedItems = new ArrayList<Object>();

    private TrafficMonitor(Context context) {
        this.context = context;
        // Detection runs only above API 22 (LOLLIPOP_MR1); on older versions trafficSupported
        // stays false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            trafficSupported = isSupportTrafficStats(this.context);
        }
    }
    
    /**
     * Returns 1 when every parsed row has uid 0 or this app's uid. It returns 0 at the first row
     * with any other uid, or on any exception such as an unreadable file. With no rows the loop
     * never runs and the stored "Traffic_Support" value comes back (-1 when unset), so detection
     * repeats on the next check. Rows with uids 0, the app's uid and 10200 set 1, 1, then 0 and
     * stop.
     */
    private static int detectTrafficSupport(Context context) {
    	int support = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("Traffic_Support", -1);
    	PackageManager pm = context.getPackageManager();
    	ApplicationInfo appInfo;
    	try {
    		appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
    		int appUid = appInfo.uid;
    		List<TrafficStatsInfo> all = readAllTrafficStatsInfo("/proc/net/xt_qtaguid/stats");
    		for(TrafficStatsInfo info : all){
    			if (info.uidTagInt == 0 || info.uidTagInt == appUid) {
    				support = 1;
    			} else {
    				support = 0;
    				break;
    			}
    		}
    		return support;
    	} catch (Exception e) {
    		return 0;
    	}
    }
    
    /**
     * Starts a new streak by recording this package as the leader and resetting its count to 0.
     */
    private void saveTakeUpNetPkg(String packageName){
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putString("take_up_net_max_pkgname", packageName).apply();
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putInt("take_up_net_max_times", 0)
                .apply();
    }

    /**
     * The timestamp is written first, so ScanNetApp's two-hour wait runs from this call even if
     * the label lookup fails. A failed lookup falls back to the package name. The event goes to
     * the default EventBus.
     */
    private void sendTakeUpNetNotification(String packageName){
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("take_up_net_notification", System.currentTimeMillis()).apply();
        String name;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            name = pm.getApplicationLabel(appInfo).toString();
        } catch (Exception e) {
            name = packageName;
        }

        AppNameInfo sinfo = new AppNameInfo();
        sinfo.setAppName(name);
        sinfo.setPkgName(packageName);
        EventBus.getDefault().post(sinfo);
    }

    /**
     * Double-checked locking creates one monitor, and contexts passed after the first call are
     * ignored.
     */
    public static TrafficMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (TrafficMonitor.class) {
                if (instance == null) {
                    instance = new TrafficMonitor(context);
                }
            }
        }
        return instance;
    }

    /**
     * With supported false, it delegates to TrafficStats.getUidRxBytes. Otherwise it reads the
     * first line of /proc/uid_stat/<uid>/tcp_rcv and returns 0 when the uid has no directory
     * there. An exception while listing or reading is swallowed, so the "0" default is summed.
     * rx_others never changes, so the sum equals the tcp value.
     */
    public static long getRxBytesManual(int uid, Boolean supported) {
    	long value = 0;
    	String rx_tcp = "0";
    	String rx_others = "0";
    	if (!supported) {
    		return TrafficStats.getUidRxBytes(uid);
    	} else {
    		File file_uid = null;
    		try {
    			if (Arrays.asList(new File("/proc/uid_stat/").list()).contains(String.valueOf(uid))) {
    				File dir = new File("/proc/uid_stat/" + String.valueOf(uid));
    				file_uid = new File(dir, "tcp_rcv");
    			} else {
    				return value;
    			}
    			
    			Reader reader = null;
    			BufferedReader bufferedReader = null;
    			reader = new FileReader(file_uid);
    			bufferedReader = new BufferedReader(reader);
    			String str = null;
    			if ((str = bufferedReader.readLine()) != null) {
    				rx_tcp = str;
    				bufferedReader.close();
    			}
    		} catch (Exception ex) {
    			
    		}
    		value = Long.valueOf(rx_tcp) + Long.valueOf(rx_others);
    	}

        return value;
    }

    /**
     * Mirror of getRxBytesManual using tcp_snd, with an explicit check for a null directory
     * listing before the lookup.
     */
    public static long getTxBytesManual(int uid, Boolean supported) {
    	long value = 0;
    	String tx_tcp = "0";
        String tx_others = "0";
        if (!supported) {
            return TrafficStats.getUidTxBytes(uid);
        } else {
        	File file_uid = null;
        	try {
        		String[] autolist = new File("/proc/uid_stat/").list();
        		if (autolist != null && Arrays.asList(autolist).contains(String.valueOf(uid))) {
        			File dir = new File("/proc/uid_stat/" + String.valueOf(uid));
        			file_uid = new File(dir, "tcp_snd");
        		} else {
        			return value;
        		}
        		
        		Reader reader = null;
        		BufferedReader bufferedReader = null;
        		reader = new FileReader(file_uid);
        		bufferedReader = new BufferedReader(reader);
        		String str = null;
        		if ((str = bufferedReader.readLine()) != null) {
        			tx_tcp = str;
        			bufferedReader.close();
        		}
        	} catch (Exception ex) {
        		
        	}
        	value = Long.valueOf(tx_tcp) + Long.valueOf(tx_others);
        }
        return value;
    }

    /**
     * Detection runs only while the cached value is -1 (unknown). Its result (0, 1 or -1) is
     * stored, and only 1 counts as supported.
     */
    public static boolean isSupportTrafficStats(Context context) {
        SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
        int support = sp.getInt("Traffic_Support", -1);
        if (-1 == support) {
        	support = detectTrafficSupport(context);
        	sp.edit().putInt("Traffic_Support", support).apply();
        }

        return 1 == support;
    }

    /**
     * Matched as substrings of the interface name, so names such as "p2p0" or "tun0" are dropped.
     */
    public static final List<String> ignoredInterfaces = Arrays.asList("lo", "p2p", "bluetooth", "tun");

    /**
     * Reads the whole file with FileSizeUtil.readFile, decodes it with the platform default
     * charset and scans it line by line. Lines that do not fit the pattern are skipped, as are
     * rows on ignored interfaces. Kept rows come back in file order.
     */
    public static List<TrafficStatsInfo> readAllTrafficStatsInfo(String path) throws IOException {
    	List<TrafficStatsInfo> result = new ArrayList<TrafficStatsInfo>();
    	byte[] data = FileSizeUtil.readFile(path);
    	Scanner scanner = new Scanner(new String(data));
        try {
        	// Groups: 1 is the row index and 2 the interface; the hex tag is matched but not
        	// captured. 3 is the uid and 4 the counter set. 5 to 8 are total rx/tx bytes and
        	// packets; 9 to 20 are rx then tx bytes and packets for tcp, udp and other. Columns
        	// must be separated by single spaces, and find() lets the match start anywhere in the
        	// line.
        	Pattern p = Pattern.compile("([\\d]+) ([\\w]+) 0x[\\da-fA-F]+ ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+)");
        	while ((scanner.hasNextLine())) {
        		Matcher m = p.matcher(scanner.nextLine());
        		if (m.find()) {
        			TrafficStatsInfo info = new TrafficStatsInfo();
        			info.idx = Long.parseLong(m.group(1));
        			info.iface = m.group(2);
        			
        			// skip lines of ignored interfaces
        			boolean isSkip = false;
        			for (String iface : ignoredInterfaces) {
        				if (info.iface.contains(iface)) {
        					isSkip = true;
        					break;
        				}
        			}
        			if (!isSkip) {
        				// A uid too large for int is logged and left at -1, while the row itself
        				// is still kept.
        				try {
        					info.uidTagInt = Integer.parseInt(m.group(3));
        				} catch (Exception exc) {
        					exc.printStackTrace();
        				}
        				
        				info.cntSet = Long.parseLong(m.group(4));
        				info.rxBytes = Long.parseLong(m.group(5));
        				info.rxPackets = Long.parseLong(m.group(6));
        				info.txBytes = Long.parseLong(m.group(7));
        				info.txPackets = Long.parseLong(m.group(8));
        				info.rxTcpBytes = Long.parseLong(m.group(9));
        				info.rxTcpPackets = Long.parseLong(m.group(10));
        				info.rxUdpBytes = Long.parseLong(m.group(11));
        				info.rxUdpPackets = Long.parseLong(m.group(12));
        				info.rxOtherBytes = Long.parseLong(m.group(13));
        				info.rxOtherPackets = Long.parseLong(m.group(14));
        				info.txTcpBytes = Long.parseLong(m.group(15));
        				info.txTcpPackets = Long.parseLong(m.group(16));
        				info.txUdpBytes = Long.parseLong(m.group(17));
        				info.txUdpPackets = Long.parseLong(m.group(18));
        				info.txOtherBytes = Long.parseLong(m.group(19));
        				info.txOtherPackets = Long.parseLong(m.group(20));
        				result.add(info);
        			}
                }
            }
        } finally {
        	scanner.close();
        }
        return result;
    }

    /**
     * 
     * Scan network traffic app
     */
    public void ScanNetApp(List<AppTrafficInfo> list){
        if(list == null || list.size()<1){
            return;
        }

        Set<String> allOptimizeList = LauncherUtil.getMemoryBoostWhiteList(context);
        allOptimizeList.addAll(LauncherUtil.getNoShowList(context));

        // first app that is not in the white lists
        AppTrafficInfo protectInfo = null;
        for(AppTrafficInfo item:list){
            if(!allOptimizeList.contains(item.getPackageName())){
                protectInfo = item;
                break;
            }
        }

        if(protectInfo != null){
            String packageName = protectInfo.getPackageName();
            String lastAppName = ApplicationEx.getInstance().getGlobalSettingPreference().getString("take_up_net_max_pkgname", "null");
            if(lastAppName.equals("null")) {
                ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                        .putString("take_up_net_max_pkgname", packageName)
                        .apply();
            } else {
                if (lastAppName.equals(packageName)) {
                   if(protectInfo.getAll() > 200 * 1024){
                       int lastTimes = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("take_up_net_max_times", 0);
                       if(lastTimes > 3){
                           long lastNotification = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("take_up_net_notification", 0);
                           if(System.currentTimeMillis() - lastNotification > 2 * 60 * 60 * 1000) {
                               sendTakeUpNetNotification(packageName);
                           }
                       } else {
                           ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                                   .putInt("take_up_net_max_times", lastTimes + 1)
                                   .apply();
                       }
                   } else {
                       saveTakeUpNetPkg(packageName);
                   }
                } else {
                    saveTakeUpNetPkg(packageName);
                }
            }
        }
    }

    /**
     * Returns early for an empty name and, on API 21+, when usage access is missing. A toast shows
     * only if none was recorded or more than 30 minutes have passed, so a call 20 minutes after
     * the last toast shows nothing. The new time is committed before the toast, and any exception
     * is swallowed.
     */
    public void showProtectNotification(String pkgName) {
        if(TextUtils.isEmpty(pkgName)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppLockUtils.hasUsageAccessSetting(context)) {
            // has not usage permission, no need show
            return;
        }
        
        try {
            long old = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("last_block_notification", 0);
            long current = (new Date()).getTime();
            // 30 minutes
            long one_interval = 30 * 60 * 1000;
            if (old == 0
                    || (old != 0 && current - old > one_interval)) {
                long value = (new Date()).getTime();
                ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                        .putLong("last_block_notification", value).commit();
                Toast.makeText(context, String.format(context.getString(R.string.toast_block_app_content), pkgName),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {

        }
    }
}
