package unnamed;

public class SdAppsChangedEvent {
    private final boolean iScanSizeFinsh;

    public SdAppsChangedEvent(boolean iScanSizeFinsh) {
        this.iScanSizeFinsh = iScanSizeFinsh;
    }

    public boolean isiScanSizeFinsh() {
        return iScanSizeFinsh;
    }
}
