/*
 * Public string value box set at construction.
 */
package unnamed;

public class ValueHolder {
    public String value;

    public ValueHolder(final String value) {
        super();
        this.value = value;
    }
}
