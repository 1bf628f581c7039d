/*
 * Abstract activity base adding a protected enabled flag, false until a subclass sets it.
 */
package unnamed;

public abstract class BaseEntry extends BaseCompatActivity {

    protected boolean enabled;

    protected BaseEntry() {
    }
}
