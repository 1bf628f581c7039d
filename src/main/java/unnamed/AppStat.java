/*
 * Public-field tally of a label with a size, count, status and selection flag.
 */
package unnamed;

public class AppStat {
	public String label = "";
	public long size = 0;
	public boolean selected = false;
	public int count = 0;
	public int status = 0;
}
