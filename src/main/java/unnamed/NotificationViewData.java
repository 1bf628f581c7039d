/*
 * Holds the text, layout and app identity that one warning notification is drawn from.
 */
package unnamed;

public class NotificationViewData {
	
	public CharSequence title;
	public CharSequence text;
	public CharSequence buttonText;
	
	public int priority;
	public int layoutId;
	
	public String packageName;
	public String appName;
	
	
}
