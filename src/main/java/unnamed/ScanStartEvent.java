package unnamed;

public class ScanStartEvent {
}
