/*
 * Mutable int box set at construction and writable through the public field.
 */
package unnamed;

public class IntHolder {
    public int value;

    public IntHolder(final int value) {
        super();
        this.value = value;
    }
}
