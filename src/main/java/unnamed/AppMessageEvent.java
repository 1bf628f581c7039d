package unnamed;

/**
 * An app entry sent to the app-manager pages. It is an AppHolder2, so the subscribers of
 * AppHolder2 (the uninstall and move-to-SD pages) receive it as well.
 */
public class AppMessageEvent extends AppHolder2 {

    public AppMessageEvent(AppInfo4 message) {
        super(message);
    }
}
