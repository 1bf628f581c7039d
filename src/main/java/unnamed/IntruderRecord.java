package unnamed;

import android.graphics.drawable.Drawable;

public class IntruderRecord {

	private String date;
	private String time;
	private String app;
	private Drawable appIcon;
	private boolean checked;
	private boolean dismissed;
	private boolean handled;
	private boolean enabled;
	private String imagePath;
	private String note;

	public IntruderRecord(String date_, String time_, String packageName,
			String path, Drawable icon, boolean enabled_, String note_) {

		date = date_;
		time = time_;
		app = packageName;
		imagePath = path;
		enabled = enabled_;
		appIcon = icon;
		note = note_;
		checked = false;
		dismissed = false;
		handled = false;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getmApp() {
		return app;
	}

	public String getmDate() {
		return date;
	}

	public String getmTime() {
		return time;
	}
}
