/*
 * Pairs one FileType with the FileItem2 entries belonging to it. Both are fixed at construction
 * and exposed only through getters.
 */
package unnamed;

import java.util.List;

public class FileTypeGroup {

    private FileType itemType;

    private List<FileItem2> list;

    public FileTypeGroup(FileType item_type, List<FileItem2> list) {
        this.itemType = item_type;
        this.list = list;
    }

    public FileType getItem_type() {
        return itemType;
    }

    public List<FileItem2> getList() {
        return list;
    }

}
