/*
 * Public label and count pair; label starts empty rather than null, and count starts at 0.
 */
package unnamed;

public class LabelCount {
	public String label = "";
	public int count;
}
