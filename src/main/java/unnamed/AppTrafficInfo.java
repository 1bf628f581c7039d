/*
 * Carries one app's network traffic figures with its uid, package, name, type and enable flag,
 * through plain accessors only.
 */
package unnamed;

public class AppTrafficInfo {
    private int appType;
    private String packageName;
    /**
     * rx and tx are kept apart from upLoad, downLoad and all. No accessor derives one from
     * another, so each must be set on its own, and nothing keeps all equal to the sum of the
     * others.
     */
    private long rx;
    private long tx;
    private String name;
    /**
     * uid defaults to 0 and enable to false until they are set.
     */
    private int uid;
    private long upLoad;
    private long downLoad;
    private long all;
    private boolean enable;

    public long getAll() {
        return all;
    }

    public int getAppType() {
        return appType;
    }

    public long getDownLoad() {
        return downLoad;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getRx() {
        return rx;
    }

    public long getTx() {
        return tx;
    }

    public int getUid() {
        return uid;
    }

    public long getUpLoad() {
        return upLoad;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setAll(long all) {
        this.all = all;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setDownLoad(long downLoad) {
        this.downLoad = downLoad;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRx(long rx) {
        this.rx = rx;
    }

    public void setTx(long tx) {
        this.tx = tx;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpLoad(long upLoad) {
        this.upLoad = upLoad;
    }
}
