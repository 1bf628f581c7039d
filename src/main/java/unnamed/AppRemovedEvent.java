package unnamed;

public class AppRemovedEvent {
    public AppInfo4 message;

    public void setMessage(AppInfo4 message) {
        this.message = message;
    }
}
