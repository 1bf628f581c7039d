/*
 * Mutable string slot, null until setMessage is called.
 */
package unnamed;

public class MessageHolder {
    private String message = null;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
