/*
 * Plain mutable holder for one app's data: names, PackageInfo, a hash string, a score, a virus
 * name, two timestamps and a selection flag. Accessors read and write fields with no checks or
 * copies, so fields that were never set read as null, 0 or false.
 */
package unnamed;

import android.content.pm.PackageInfo;

public class AppInfo {

    private String appName;
    private String pkgName;
    private PackageInfo packageInfo;
    private String md5;
    private int score;
    private String virus_name;
    private long time;
    private boolean checked;// when an item is selected
    private long lastUpDataTime;// last update time

    public String getAppName() {
        return appName;
    }

    public long getLastUpDataTime() {
        return lastUpDataTime;
    }

    public String getMd5() {
        return md5;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getScore() {
        return score;
    }

    public long getTime() {
        return time;
    }

    public String getVirus_name() {
        return virus_name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLastUpDataTime(long lastUpDataTime) {
        this.lastUpDataTime = lastUpDataTime;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Holds the reference passed in, so later changes to that PackageInfo show through.
     */
    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Any int is accepted; no range is enforced.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVirus_name(String virus_name) {
        this.virus_name = virus_name;
    }

}
