/*
 * Wraps a list of app notification entries by reference in a public field.
 */
package unnamed;

import java.util.List;

/**
 * @ClassName: PackageListHolder
 * @Description: アプリ通知情報のリストを保持する
 */
public class PackageListHolder {

	public List<AppNotificationInfo> packages;
	public PackageListHolder(List<AppNotificationInfo> list) {
		this.packages = list;
	}
}
