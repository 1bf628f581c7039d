package unnamed;

/**
 * A file kept in the recycle bin. type: 0 image, 1 video, 2 voice, 3 audio, 4 document. rotate is
 * the picture's rotation in degrees, from its EXIF orientation.
 */
public class FileItem {
    private boolean checked;
    private String filePath;
    private String dateString;
    private int orientation;
    private int rotate;
    private int type;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
