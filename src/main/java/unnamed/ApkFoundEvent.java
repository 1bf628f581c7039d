package unnamed;

public class ApkFoundEvent {
    private final AppInfo4 message;

    public ApkFoundEvent(AppInfo4 message) {
        this.message = message;
    }

    public AppInfo4 getMessage() {
        return message;
    }
}
