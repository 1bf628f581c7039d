/*
 * Mutable path string, null until setPath is called.
 */
package unnamed;

public class PathInfo {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
