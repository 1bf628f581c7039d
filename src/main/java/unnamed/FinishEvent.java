package unnamed;

public class FinishEvent {
}
