/*
 * Holds an app's label, package name and version name, and orders instances by label.
 */
package unnamed;

public class AppInfo3 implements Comparable<AppInfo3> {

	private String appLabel;
	private String pkgName;
	private String versionName;

	/**
	 * Uses case-sensitive String.compareTo, so "Apple" sorts before "banana" because 'A' (65) is
	 * below 'b' (98). A null label on either side, or a null other, yields 0.
	 */
	@Override
	public int compareTo(AppInfo3 other) {
		if (appLabel != null && other != null && other.getAppLable() != null)
			return appLabel.compareTo(other.getAppLable());
		else
			return 0;
	}

	public String getAppLable() {
		return appLabel;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setAppLable(String lable) {
		this.appLabel = lable;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
