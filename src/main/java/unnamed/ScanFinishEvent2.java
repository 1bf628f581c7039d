package unnamed;

public class ScanFinishEvent2 {
}
