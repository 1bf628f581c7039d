package unnamed;

public class ResultRequestEvent {
}
