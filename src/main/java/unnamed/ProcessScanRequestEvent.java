package unnamed;

public class ProcessScanRequestEvent {
}
