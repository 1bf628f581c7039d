/*
 * Public pair of ints set from the constructor's first and second arguments.
 */
package unnamed;

public class IntPair {
    public int first = 0;
    public int second = 0;

    public IntPair(final int first, final int second) {
        super();
        this.second = second;
        this.first = first;
    }
}
