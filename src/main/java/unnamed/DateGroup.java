package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The recycle-bin files stored on one day. list holds every file; fileContent holds the files on
 * display, which is all of them while the group is open and none while it is closed. checked is
 * the header's tri-state (0 none, 1 some, 2 all).
 */
public class DateGroup {
    private final List<FileItem> list = new ArrayList<FileItem>();
    private final List<FileItem> fileContent = new ArrayList<FileItem>();
    private Calendar storeDate;
    private int checked = 0;
    private boolean expanded = true;
    private boolean open = true;

    public List<FileItem> getList() {
        return list;
    }

    public List<FileItem> getFileContent() {
        return fileContent;
    }

    public void addContent(List<FileItem> items) {
        list.addAll(items);
        if (open) {
            fileContent.addAll(items);
        }
    }

    public Calendar getStoreDate() {
        return storeDate;
    }

    public void setStoreDate(Calendar storeDate) {
        this.storeDate = storeDate;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked ? 2 : 0;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void open() {
        open = true;
        fileContent.clear();
        fileContent.addAll(list);
    }

    public void close() {
        open = false;
        fileContent.clear();
    }
}
