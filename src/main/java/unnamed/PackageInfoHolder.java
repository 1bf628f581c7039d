/*
 * Pairs an Android PackageInfo, null until setPkgInfo, with a public label string.
 */
package unnamed;

import android.content.pm.PackageInfo;

public class PackageInfoHolder {
	private PackageInfo pkgInfo;
	public String label;

	public PackageInfo getPkgInfo() {
		return pkgInfo;
	}

	public void setPkgInfo(PackageInfo info) {
		pkgInfo = info;
	}

}
