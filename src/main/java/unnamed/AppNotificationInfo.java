/*
 * Carries one installed app's label, package name, checked flag and sort rank. The whitelist
 * loader fills it, then saves checked packages to the white list and unchecked ones to the black
 * list.
 */
package unnamed;

/**
 * @ClassName: AppNotificationInfo
 * @Description: アプリケーションの通知に関する情報
 */
public class AppNotificationInfo {
	private String appName;
	private String packageName;
	private boolean cherk;
	
	private int sorting;
	
	public String getName() {
		return this.appName ;
	}
	
	public String getPackageName() {
		return this.packageName ;
	}
	
	public boolean isCherk() {
		return this.cherk ;
	}
	
	public void setIsCherk(boolean cherk) {
		this.cherk = cherk; ;
	}
	
	public void setName(String appname) {
        this.appName = appname ;
    }
	
	public void setPackageName(String packageName) {
        this.packageName = packageName ;
    }
	
	public void setSorting(int sorting) {
	    this.sorting = sorting;
	}
}
