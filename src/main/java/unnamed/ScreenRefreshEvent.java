package unnamed;

public class ScreenRefreshEvent {
}
