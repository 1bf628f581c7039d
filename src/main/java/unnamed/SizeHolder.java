/*
 * Mutable long size, 0 until setSize is called.
 */
package unnamed;

public class SizeHolder {
    private long size;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

}
