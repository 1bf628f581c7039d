/*
 * Mutable slot for one AppInfo4, null until setMessage is called.
 */
package unnamed;

public class AppMessage {
    private AppInfo4 message = null;

    public AppInfo4 getMessage() {
        return message;
    }

    public void setMessage(AppInfo4 message) {
        this.message = message;
    }
}
