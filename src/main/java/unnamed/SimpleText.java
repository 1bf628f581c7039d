/*
 * Public text box set at construction.
 */
package unnamed;

public class SimpleText {
    public String text;

    public SimpleText(final String text) {
        super();
        this.text = text;
    }
}
