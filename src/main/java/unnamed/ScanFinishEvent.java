package unnamed;

public class ScanFinishEvent {
}
