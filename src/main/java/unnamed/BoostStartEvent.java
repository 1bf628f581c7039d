package unnamed;

public class BoostStartEvent {
}
