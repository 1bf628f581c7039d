/*
 * Public text box set at construction.
 */
package unnamed;

public class TextValue {
    public String text;

    public TextValue(final String text) {
        super();
        this.text = text;
    }
}
