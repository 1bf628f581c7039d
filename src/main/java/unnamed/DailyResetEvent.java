package unnamed;

public class DailyResetEvent {
}
