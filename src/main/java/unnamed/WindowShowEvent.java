package unnamed;

public class WindowShowEvent {
}
