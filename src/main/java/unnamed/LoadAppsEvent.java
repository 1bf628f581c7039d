package unnamed;

public class LoadAppsEvent {
}
