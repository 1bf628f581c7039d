/*
 * Serializable pair of a file path and a check flag. The path is fixed at construction, and only
 * the flag can change later through setIsCheck.
 */
package unnamed;

import java.io.Serializable;

public class CheckedPath implements Serializable {
    private String path;
    private boolean check;

    public CheckedPath(String path, boolean check) {
        this.path = path;
        this.check = check;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setIsCheck(boolean check) {
        this.check = check;
    }
}
