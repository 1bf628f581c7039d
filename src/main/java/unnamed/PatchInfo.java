/*
 * Describes a patch string with an int type and, optionally, a package name and note. The
 * two-argument constructor leaves both pkgName and note null.
 */
package unnamed;

public class PatchInfo {
    /**
     * Public non-final statics, so their values can be reassigned at run time.
     */
    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;
    private String patch;
    private String pkgName;
    private String note;
    private int type;


    public PatchInfo(String patch, int type) {
        this.patch = patch;
        this.type = type;
    }

    public PatchInfo(String patch, String pkgName, String note, int type) {
        this.patch = patch;
        this.pkgName = pkgName;
        this.note = note;
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getType() {
        return type;
    }

    public String getpatch() {
        return this.patch;
    }
}
