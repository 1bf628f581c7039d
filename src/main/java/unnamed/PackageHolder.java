/*
 * Holds a package name fixed at construction; a null argument replaces the empty default.
 */
package unnamed;

public class PackageHolder {
    private String packageName = "";

    public PackageHolder(final String packageName) {
        super();
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
