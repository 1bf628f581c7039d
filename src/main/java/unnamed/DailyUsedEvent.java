package unnamed;

public class DailyUsedEvent {
}
