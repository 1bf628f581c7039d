package unnamed;

public class ApkRemovedEvent {
    private final AppInfo4 message;

    public ApkRemovedEvent(AppInfo4 message) {
        this.message = message;
    }

    public AppInfo4 getMessage() {
        return message;
    }
}
