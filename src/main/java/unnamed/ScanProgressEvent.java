package unnamed;

public class ScanProgressEvent {
}
