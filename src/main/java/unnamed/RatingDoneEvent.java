package unnamed;

public class RatingDoneEvent {
}
