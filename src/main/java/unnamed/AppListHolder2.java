/*
 * Holds one list of AppInfo4 entries, set and read through its two accessors.
 */
package unnamed;

import java.util.ArrayList;

public class AppListHolder2 {

	private ArrayList<AppInfo4> applist;

	public ArrayList<AppInfo4> getApplist() {
		return applist;
	}

	public void setApplist(ArrayList<AppInfo4> applist) {
		this.applist = applist;
	}
	
}
