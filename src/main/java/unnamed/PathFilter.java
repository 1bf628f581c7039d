/*
 * Mutable holder that ties a FileType to a list of path strings. Both fields stay null until their
 * setters are called.
 */
package unnamed;

import java.util.ArrayList;

public class PathFilter {
    private FileType pathType;
    private ArrayList<String> paths;

    public FileType getPathType() {
        return pathType;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setPathType(FileType pathType) {
        this.pathType = pathType;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }
}
