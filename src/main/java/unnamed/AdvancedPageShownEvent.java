package unnamed;

public class AdvancedPageShownEvent {
}
