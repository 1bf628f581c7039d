/*
 * Holds an icon resource id and a display name for one app; the id stays 0 until it is set.
 */
package unnamed;

public class AppIconInfo {
	private int icon_res = 0;
	private String name;
	private boolean cherk = false;

	public int getIcon_res() {
		return icon_res;
	}

	public String getName() {
		return name;
	}

	public void setIcon_res(int iconRes) {
		icon_res = iconRes;
	}

	public void setName(String appname) {
		name = appname;
	}

}
