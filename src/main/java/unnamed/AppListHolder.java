/*
 * Holds a list of AppInfo4 that setMessage stores by reference, not copied.
 */
package unnamed;

import java.util.List;

public class AppListHolder {
    List<AppInfo4> apps;

    public void setMessage(List<AppInfo4> environ) {
        this.apps = environ;
    }
}
