/*
 * Serializable record of one file. The thumbnail Bitmap is transient, so serialization drops it
 * and it comes back null.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.Serializable;

public class FileItem2 implements Serializable {
    public String name = "";
    public String path = "";
    public long size;
    public boolean hidden = false;
    public FileType type;
    public transient Bitmap thumbnail = null;
    public boolean checked = false;
    public long modifiedTime;
}
