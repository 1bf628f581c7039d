/*
 * Holds a package name set through setPkgName.
 */
package unnamed;

public class PackageNameRecord {
    private String pkgName;

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

}
