/*
 * Called after a notification is removed; the flag is true once the list is empty.
 */
package unnamed;

public interface RefreshListener {
	public void refresh(boolean isShowGuide);

}
