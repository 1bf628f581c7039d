package unnamed;

public class SmartLockEvent {
}
