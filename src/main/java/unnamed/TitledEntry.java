/*
 * Public-field holder for a title, a summary and an enabled flag that is false by default.
 */
package unnamed;

public class TitledEntry {
    public String title;
    public String summary;
    public boolean enabled;
}
