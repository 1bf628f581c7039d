package unnamed;

public class NoBoostEvent {
}
