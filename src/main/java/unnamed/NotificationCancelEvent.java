package unnamed;

public class NotificationCancelEvent {
}
