/*
 * Holds one int count with a getter and setter; it starts at 0.
 */
package unnamed;

/**
 * 数
 */

public class CounterHolder {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
