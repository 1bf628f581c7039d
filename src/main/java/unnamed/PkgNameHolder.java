/*
 * Mutable package-name string, null until setPkgName is called.
 */
package unnamed;

public class PkgNameHolder {
	String pkgName = null;
	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
