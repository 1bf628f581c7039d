package unnamed;

public class UninstallEvent {
}
