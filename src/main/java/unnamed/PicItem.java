package unnamed;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A picture read from MediaStore for the similar-pictures scan.
 */
public class PicItem implements Serializable {
    private String filePath;
    private long size;
    private long time;
    private long id;
    private boolean checked;
    private boolean bestPicture;
    private int[] grayArry;
    private double definition;
    private int orientation;
    private transient Bitmap bitmap;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isBestPicture() {
        return bestPicture;
    }

    public void setIsBestPicture(boolean bestPicture) {
        this.bestPicture = bestPicture;
    }

    public int[] getGrayArry() {
        return grayArry;
    }

    public void setGrayArry(int[] grayArry) {
        this.grayArry = grayArry;
    }

    public double getDefinition() {
        return definition;
    }

    public void setDefinition(double definition) {
        this.definition = definition;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
