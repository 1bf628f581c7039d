package unnamed;

public class SelectionChangedEvent {
}
