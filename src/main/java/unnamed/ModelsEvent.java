package unnamed;

import java.util.List;

public class ModelsEvent {
    public boolean show;
    public List<NotificationItem> notifications;

    public ModelsEvent(boolean show, List<NotificationItem> notifications) {
        this.show = show;
        this.notifications = notifications;
    }
}
