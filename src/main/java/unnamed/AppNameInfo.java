/*
 * Both names start null and are set and read independently, so one may be present without the
 * other.
 */
package unnamed;

/**
 * 包名和app名字
 */

public class AppNameInfo {
    private String appName;
    private String pkgName;

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
