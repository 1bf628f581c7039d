package unnamed;

public class SizeEvent {
    private final long size;

    public SizeEvent(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
