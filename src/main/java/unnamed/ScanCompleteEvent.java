package unnamed;

public class ScanCompleteEvent {
}
