/*
 * A single no-argument callback for reacting to an item being checked.
 */
package unnamed;

public interface CheckListener {
	public void checkItem();
}
