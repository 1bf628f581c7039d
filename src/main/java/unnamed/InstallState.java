/*
 * Two independent flags, install and uninstall, both false at first. Nothing stops both from being
 * true at once.
 */
package unnamed;

public class InstallState {
    private boolean install = false;
    private boolean uninstall = false;

    public boolean isInstall() {
        return install;
    }

    public boolean isUninstall() {
        return uninstall;
    }

    public void setIsInstall(boolean install) {
        this.install = install;
    }

    public void setIsUninstall(boolean uninstall) {
        this.uninstall = uninstall;
    }
}
