/*
 * Holds a string given at construction in a private field.
 */
package unnamed;

public class SimpleValue {
    private String value;

    public SimpleValue(String s) {
        this.value = s;
    }

}
