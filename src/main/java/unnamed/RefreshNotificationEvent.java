package unnamed;

public class RefreshNotificationEvent {
}
