package unnamed;

public class ScanDoneEvent {
    public boolean needsRefresh;

    public ScanDoneEvent(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }
}
