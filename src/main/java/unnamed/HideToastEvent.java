package unnamed;

public class HideToastEvent {
}
