package unnamed;

public class ScanResultEvent {
}
