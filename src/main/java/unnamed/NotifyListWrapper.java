/*
 * A mutable holder for a notification list. It is created empty, filled through the setter, and
 * keeps the list by reference.
 */
package unnamed;

import java.util.List;

public class NotifyListWrapper {
    private List<NotificationItem> notifylist;

    public NotifyListWrapper(){

    }

    public List<NotificationItem> getNotifylist() {
        return notifylist;
    }

    public void setNotifylist(List<NotificationItem> notifylist) {
        this.notifylist = notifylist;
    }
}
