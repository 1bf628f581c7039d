package unnamed;

public class BoostStopEvent {
}
