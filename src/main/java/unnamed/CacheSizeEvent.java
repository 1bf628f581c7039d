package unnamed;

public class CacheSizeEvent {
    public int mode;
    public long size;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
