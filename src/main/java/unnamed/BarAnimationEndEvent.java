package unnamed;

public class BarAnimationEndEvent {
}
