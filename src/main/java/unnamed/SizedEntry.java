/*
 * Public-field pair of a name and a size, with no behaviour.
 */
package unnamed;

public class SizedEntry {
    public String name;
    public long size;
}
