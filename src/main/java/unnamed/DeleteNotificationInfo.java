package unnamed;

import java.io.Serializable;

/**
 * Names one status bar notification to cancel; sent as the "delete_notification" extra of
 * ACTION_DELETE_NOTIFICATION. key is set separately, from API 21 on.
 */
public class DeleteNotificationInfo implements Serializable {
    public String packageName;
    public String tag;
    public int id;
    public String key;

    public DeleteNotificationInfo(String packageName, String tag, int id) {
        this.packageName = packageName;
        this.tag = tag;
        this.id = id;
    }
}
