package unnamed;

import java.util.List;

/**
 * @ClassName: NotifyCheckState
 * @Description: チェック状態と通知リストを保持する
 */

public class NotifyCheckState extends ModelsEvent { // the summary and charging lists read it as ModelsEvent

	public boolean state = false;

	public List<NotificationItem> items;

	/**
	 * Keeps the given list reference, not a copy, with its state.
	 */
	public NotifyCheckState(boolean b, List<NotificationItem> items) {
		super(b, items);

		this.state = b;

		this.items = items;

	}
}
