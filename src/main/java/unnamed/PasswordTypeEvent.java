package unnamed;

public class PasswordTypeEvent {
}
