package unnamed;

public class WarningShownEvent {
}
