/*
 * Mutable record for one app or process entry, covering identity, icon, version strings, storage
 * and memory sizes, times, and many UI and state flags. Fields can be set directly, since many are
 * public or package-private, or through the getter and setter pairs. Those pairs read and write
 * the same fields with no checks and no derived values. clone gives a field-by-field copy of the
 * whole record.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Map;

public class AppInfo4 implements Cloneable {

    /**
     * Sorts an entry into user or system. The type field stays null until setType is called, and
     * it is not linked to the systemApp boolean.
     */
    public enum AppType {
        USER,
        SYSTEM
    }

    public int id;
    public String name;
    public Drawable proIcon;
    /**
     * Starts as an empty string and is separate from packageName, which starts null. Setting one
     * does not change the other, and isApp looks only at packageName.
     */
    public String pkgName = "";
    /**
     * checked, selected and chosen are three separate selection flags, and setChecked touches only
     * checked.
     */
    public boolean checked = false;
    boolean backuped = false;
    /**
     * Raw memory amount. setMem does not update memString, which stays null until setMemString, so
     * code that shows memory as text must set both.
     */
    long mem;

    private long appConsumption;

    private int uid;
    boolean stopped = false;

    public String apkPath;
    /**
     * Version fields are strings that default to "0" rather than numbers, and this class never
     * parses or compares them.
     */
    String currentVerName = "0";
    String currentVerCode = "0";
    String latestVerCode = "0";
    long size = 0;
    String memString;
    long apkSize = 0;
    long lastUpdateTime;
    long firstInstallTime;
    boolean installed = false;
    int priority = 0;
    long lastLaunchTime = 0;
    long usageTime = 0;
    long appDataSize = 0;
    String installLocation;
    boolean ifCanBeMoved = false;
    public String description = "";
    boolean onSdcard = false;
    boolean running = false;
    boolean systemApp = false;
    public boolean selected = false;
    private float cpuUsage;

    /**
     * Each size component is an independent field. totalSize is not computed from the others here,
     * so whoever fills them must keep it consistent.
     */
    public long cacheSize = 0;
    public long codeSize = 0;
    public long totalSize = 0;
    public long trashSize = 0;
    public long otherSize = 0;
    public long externalCodeSize = 0;
    public long externalCacheSize = 0;
    public long externalDataSize = 0;
    public long externalMediaSize = 0;
    public long externalObbSize = 0;
    public long memTotal = 0;
    public long lastCheckTime = 0;
    public long installTime = 0;
    public long updateTime = 0;

    public String packageName;
    public boolean hidden = false;
    public boolean ignored = false;
    public String tag = null;
    public int sortIndex = 0;

    private int textColor;

    public String label;

    /**
     * Starts at 0 and is a separate int from the running boolean; neither one updates the other.
     */
    public int running_type = 0;


    /**
     * Null until assigned, like labels. clone does not copy this map or the labels list, so an
     * original and its copy share them.
     */
    public Map<String, List<String>> headers = null;
    public int count = 0;

    public List<String> labels;
    public AppType type;
    public boolean chosen = false;
    // A memory-boost row for the clipboard text rather than a process.
    public boolean isClipboard = false;
    public String clipboardText;
    // Whether the app's autostart receivers (headers) are enabled.
    public boolean autoStart = false;
    public String remark = "";
    public int rank = 0;

    /**
     * super.clone copies every field value, so primitive fields become independent while object
     * fields such as proIcon, headers and labels point to the same objects; sharing strings is
     * harmless because they are immutable. The class implements Cloneable, so the catch branch is
     * not reached and the method does not return null.
     */
    @Override
    public AppInfo4 clone() {
        AppInfo4 o = null;
        try {
            o = (AppInfo4) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }


    public String getApkPath() {
        return apkPath;
    }

    public long getApkSize() {
        return apkSize;
    }

    public long getAppConsumption() {
        return appConsumption;

    }

    public String getCurrentVerName() {
        return currentVerName;
    }

    public int getId() {
        return id;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getMem() {
        return mem;
    }

    public String getMemString() {
        return memString;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPkgName() {
        return pkgName;
    }


    public Drawable getPro_icon() {
        return proIcon;
    }

    public long getSize() {
        return size;
    }

    public int getTextColor() {
        return textColor;
    }

    public AppType getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public long getUsageTime() {
        return usageTime;
    }

    public boolean isBackuped() {
        return backuped;
    }

    public boolean isChecked() {
        return checked;
    }

    /** True for an app-lock list row that stands for an installed package (AppListLoader sets packageName). */
    public boolean isApp() {
        return packageName != null;
    }

    public boolean isIfCanBeMoved() {
        return ifCanBeMoved;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isOnSdcard() {
        return onSdcard;
    }

    public boolean isRunning() {
        return running;
    }

    public void setApkPath(String s) {
        this.apkPath = s;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setAppConsumption(long appConsumption) {
        this.appConsumption = appConsumption;

    }

    public void setAppDataSize(long appDataSize) {
        this.appDataSize = appDataSize;
    }

    public void setBackuped(boolean backup) {
        this.backuped = backup;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCpuUsage(float cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public void setCurrentVerCode(String currentVerCode) {
        this.currentVerCode = currentVerCode;
    }

    public void setCurrentVerName(String currentVerName) {
        this.currentVerName = currentVerName;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setIfCanBeMoved(boolean ifCanBeMoved) {
        this.ifCanBeMoved = ifCanBeMoved;
    }

    public void setInstallLocation(String installLocation) {
        this.installLocation = installLocation;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setLastLaunchTime(long lastLaunchTime) {
        this.lastLaunchTime = lastLaunchTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLatestVerCode(String latestVerCode) {
        this.latestVerCode = latestVerCode;
    }

    public void setMem(long mem) {
        this.mem = mem;
    }

    public void setMemString(String memString) {
        this.memString = memString;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnSdcard(boolean onSdcard) {
        this.onSdcard = onSdcard;
    }

    /**
     * Writes packageName, which isApp tests; setPkgName writes the other package field.
     */
    public void setPackageName(String s) {
        this.packageName = s;
    }

    public void setPkgName(String s) {
        this.pkgName = s;
    }

    public void setPro_icon(Drawable pro_icon) {
        this.proIcon = pro_icon;

    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * The int is stored as given, and nothing here resolves it to a color resource or checks its
     * value.
     */
    public void setTextColor(int color) {
        textColor = color;
    }

    public void setType(AppType t) {
        this.type = t;
    }

    public void setUid(int iud) {
        this.uid = iud;
    }

    public void setUsageTime(long usageTime) {
        this.usageTime = usageTime;
    }
}
