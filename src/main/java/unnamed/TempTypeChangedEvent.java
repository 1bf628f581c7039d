package unnamed;

public class TempTypeChangedEvent {
}
