/*
 * Pairs a package name fixed at construction with a public int id that starts at 0.
 */
package unnamed;

public class PackageIdHolder {
    public int id = 0;
    private String packageName = "";

    public PackageIdHolder(String packageName) {
        super();
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
