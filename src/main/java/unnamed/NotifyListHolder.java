package unnamed;

import java.util.List;

/**
 * @ClassName: NotifyListHolder
 * @Description: 通知のリストを保持
 */
public class NotifyListHolder {

	public List<NotificationItem> mpNotiList;
	/**
	 * Keeps the caller's list reference; it is not copied.
	 */
	public NotifyListHolder(List<NotificationItem> NotiList) {
		this.mpNotiList = NotiList;
	}
	
}
