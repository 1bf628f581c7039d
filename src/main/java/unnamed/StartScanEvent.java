package unnamed;

public class StartScanEvent {
}
