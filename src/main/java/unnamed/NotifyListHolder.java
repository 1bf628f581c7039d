/*
 * Wraps a notification list by reference in a public field; the list is not copied.
 */
package unnamed;

import java.util.List;

/**
 * @ClassName: NotifyListHolder
 * @Description: 通知のリストを保持
 */
public class NotifyListHolder {

	public List<NotificationItem> notifications;
	public NotifyListHolder(List<NotificationItem> NotiList) {
		this.notifications = NotiList;
	}
	
}
