/*
 * Public path string set at construction.
 */
package unnamed;

public class PathHolder {
    public String path;
    public PathHolder(String path) {
        super();
        this.path = path;
    }
}
