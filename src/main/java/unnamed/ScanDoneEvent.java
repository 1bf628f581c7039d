package unnamed;

/**
 * Posted by AppInfoManager when an app scan ends. It is also the uninstall page's
 * SdAppsChangedEvent: needsRefresh (the sizes were already scanned) is its isiScanSizeFinsh().
 */
public class ScanDoneEvent extends SdAppsChangedEvent {

    public ScanDoneEvent(boolean needsRefresh) {
        super(needsRefresh);
    }
}
