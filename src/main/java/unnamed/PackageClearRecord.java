/*
 * Records a package name with a clear time long. Both are set separately, and the time's unit is
 * not fixed here.
 */
package unnamed;

public class PackageClearRecord {
    private String pkgName;
    private long clearTime;

	public long getClearTime() {
		return clearTime;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setClearTime(long clearTime) {
		this.clearTime = clearTime;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
