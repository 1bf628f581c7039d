package unnamed;

public class ScanStopEvent {
}
