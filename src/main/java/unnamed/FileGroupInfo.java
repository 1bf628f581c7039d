/*
 * Per-type file group holding its files, total and selected sizes, and expanded state.
 */
package unnamed;

import java.util.ArrayList;

public class FileGroupInfo {
    public FileType type;
    public long totalSize;
    public ArrayList<FileItem2> files;
    public boolean expanded = false;
    public long selectedSize = 0;
}
