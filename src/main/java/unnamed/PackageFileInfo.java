/*
 * Serializable description of a package file entry with type, size, name, label, path, version,
 * package name, file time, flags, icon and lists. String fields start empty rather than null,
 * while the icon and the lists start null. Readers can use the strings directly but must
 * null-check the others.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class PackageFileInfo implements Serializable {
    public int type = 0;
    public long size = 0;
    public boolean selected = false;
    public String name = "";
    public String label = "";
    public boolean installed = false;
    public String path = "";
    public String version = "";
    public String pkgName = "";
    public long fileTime = 0;
    public boolean hidden = false;
    public String desc = "";
    public boolean checked = false;
    public String summary = "";
    /**
     * Icon resource id, 0 when none is set, kept separate from the icon Drawable field.
     */
    public int iconRes = 0;
    public Drawable icon = null;
    private List<Object> listA = null;
    private List<Object> listB = null;
    public List<String> paths = null;
    public int rank = 0;
    public int count = 0;
    public List<File> files = null;

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
