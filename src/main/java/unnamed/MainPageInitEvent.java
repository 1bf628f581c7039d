package unnamed;

public class MainPageInitEvent {
}
