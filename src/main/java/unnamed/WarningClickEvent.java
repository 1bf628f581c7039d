package unnamed;

public class WarningClickEvent {
}
