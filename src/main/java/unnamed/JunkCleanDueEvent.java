package unnamed;

public class JunkCleanDueEvent {
}
