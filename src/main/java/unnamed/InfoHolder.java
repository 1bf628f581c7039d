/*
 * Public slot for one AppDetail, null until assigned.
 */
package unnamed;

public class InfoHolder {
	public AppDetail info = null;
}
