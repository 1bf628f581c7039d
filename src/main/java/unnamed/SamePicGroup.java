/*
 * Holds one group of PicItem entries under a time-name string. setSamePics stores the caller's
 * list itself, so later edits to that list show through getSamePics.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * 相似图片分组
 */

public class SamePicGroup implements Serializable{
    private String timeName;
    private boolean expanded = false;// 是否展开
    private List<PicItem> samePics;

    public List<PicItem> getSamePics() {
        return samePics;
    }

    public String getTimeName() {
        return timeName;
    }

    public void setSamePics(List<PicItem> samePics) {
        this.samePics = samePics;
    }

    public void setTimeName(String timeName) {
        this.timeName = timeName;
    }

}
