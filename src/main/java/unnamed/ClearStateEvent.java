package unnamed;

public class ClearStateEvent {
    private final int message;

    public ClearStateEvent(int message) {
        this.message = message;
    }

    public int getMessage() {
        return message;
    }
}
