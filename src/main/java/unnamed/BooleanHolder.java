/*
 * Mutable box for one boolean, set at construction and writable through the public field.
 */
package unnamed;

public class BooleanHolder {
    public boolean value = false;

    public BooleanHolder(final boolean v) {
        super();
        value = v;
    }
}
