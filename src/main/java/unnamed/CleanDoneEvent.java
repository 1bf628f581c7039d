package unnamed;

public class CleanDoneEvent {
}
