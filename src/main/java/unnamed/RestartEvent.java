package unnamed;

public class RestartEvent {
}
