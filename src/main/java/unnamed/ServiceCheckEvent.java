package unnamed;

public class ServiceCheckEvent {
}
