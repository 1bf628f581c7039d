/*
 * Pairs an int code with a message. The one-argument constructor leaves the message as an empty
 * string, not null.
 */
package unnamed;

public class CodeMessage {
    public int code = 0;
    public String message = "";

    public CodeMessage(int code) {
        this.code = code;
    }

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
