package unnamed;

public class ScreenOffEvent {
}
