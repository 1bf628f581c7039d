/*
 * Holds one public name string passed to the constructor.
 */
package unnamed;

public class NameValue {
    public String name;

    public NameValue(final String name) {
        super();
        this.name = name;
    }
}
