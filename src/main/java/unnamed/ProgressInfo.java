/*
 * Tracks current and total counts, both starting at 0. The setters accept any ints without
 * checking that current stays within total.
 */
package unnamed;

public class ProgressInfo {
    private int total = 0;
    private int current = 0;

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
