package unnamed;

public class StopScanEvent {
}
