/*
 * Public mutable int counter that starts at 0.
 */
package unnamed;

public class CountHolder {
    public int count = 0;

}
