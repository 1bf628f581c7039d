package unnamed;

public class ScanPathEvent {
    public String path;

    public ScanPathEvent(String path) {
        this.path = path;
    }
}
