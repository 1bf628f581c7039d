package unnamed;

public class StartMemoryScanEvent {
}
