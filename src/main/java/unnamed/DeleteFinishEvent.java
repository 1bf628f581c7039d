package unnamed;

public class DeleteFinishEvent {
}
