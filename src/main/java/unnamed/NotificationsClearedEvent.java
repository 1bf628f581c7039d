package unnamed;

public class NotificationsClearedEvent {
}
