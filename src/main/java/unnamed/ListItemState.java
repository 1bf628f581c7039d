/*
 * Mutable holder for one row's label, progress, check state and position.
 */
package unnamed;

public class ListItemState {
	public String label = "";
	public int progress = 0;
	public boolean checked = false;
	public int position = 0;
}
