/*
 * Carries a removed notification and a copy of the list made at construction, so later changes to
 * the adapter's list do not change what subscribers see.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NotificationRemovedEvent
 * @Description: 削除された通知のイベント
 */
public class NotificationRemovedEvent {

	private final List<NotificationItem> mpNotiList;
	private NotificationItem item;

	public NotificationRemovedEvent(NotificationItem item,
                                    List<NotificationItem> NotiList) {
		this.item = item;
		this.mpNotiList = new ArrayList<NotificationItem>(NotiList);
	}

	public NotificationItem getItem() {
		return this.item;
	}

	public List<NotificationItem> getQuietNotisList() {
		return mpNotiList;
	}
}
