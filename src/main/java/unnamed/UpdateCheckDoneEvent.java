package unnamed;

public class UpdateCheckDoneEvent {
}
