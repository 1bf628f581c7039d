/*
 * Public int box set at construction.
 */
package unnamed;

public class IntValue {
    public int value = 0;

    public IntValue(final int value) {
        super();
        this.value = value;
    }
}
