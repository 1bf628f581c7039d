/*
 * Public name box set at construction.
 */
package unnamed;

public class NameHolder {
    public String name;

    public NameHolder(final String name) {
        super();
        this.name = name;
    }
}
