/*
 * Public name and count pair; name starts null and count starts at 0.
 */
package unnamed;

public class NameCount {
	public String name;
	public int count;
}
