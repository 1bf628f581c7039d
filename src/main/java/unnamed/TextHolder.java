/*
 * Public text slot, null until assigned.
 */
package unnamed;

public class TextHolder {
    public TextHolder() {
        super();
    }

    public String text;
}
