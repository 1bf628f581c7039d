package unnamed;

public class AppMessageEvent {
    private final AppInfo4 message;

    public AppMessageEvent(AppInfo4 message) {
        this.message = message;
    }

    public AppInfo4 getMessage() {
        return message;
    }
}
