/*
 * Pairs an array of directory paths with an uninstall flag. getDirList returns the stored array
 * itself, so edits to it change this object.
 */
package unnamed;

public class DirUninstallInfo {
    String[] dirList;
    private boolean uninstall = false;

    public DirUninstallInfo(String[] dirList, boolean uninstall) {
        this.dirList = dirList;
        this.uninstall = uninstall;
    }

    public String[] getDirList() {
        return dirList;
    }

    public boolean isUninstall() {
        return uninstall;
    }
}
