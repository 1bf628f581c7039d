package unnamed;

public class ServiceReadyEvent {
}
