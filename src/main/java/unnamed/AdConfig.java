/*
 * Holds one serializable ad configuration record: display text, rating and review count, a
 * drawable resource id, package names and a nested list of AdData entries. Every member is a plain
 * getter or setter with no logic between them. The static AD_TYPE_ values are the type codes that
 * callers compare against.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class AdConfig implements Serializable {

    /**
     * Type codes run from 1 to 18 with no 5. They are public static but not final, so any code can
     * reassign them at run time.
     */
    public static int AD_TYPE_1 = 1;
    public static int AD_TYPE_2 = 2;
    public static int AD_TYPE_3 = 3;
    public static int AD_TYPE_4 = 4;
    public static int AD_TYPE_6 = 6;
    public static int AD_TYPE_7 = 7;
    public static int AD_TYPE_8 = 8;
    public static int AD_TYPE_9 = 9;
    public static int AD_TYPE_10 = 10;
    public static int AD_TYPE_11 = 11;
    public static int AD_TYPE_12 = 12;
    public static int AD_TYPE_13 = 13;
    public static int AD_TYPE_14 = 14;
    public static int AD_TYPE_15 = 15;
    public static int AD_TYPE_16 = 16;
    public static int AD_TYPE_17 = 17;
    public static int AD_TYPE_18 = 18;

    private int id;
    private String title;
    private String description;
    private String logo;
    private String btnTxt;
    private String spantext;
    /**
     * apkRate and reviewCount have getters but no setters in this class, so they hold 0 unless
     * something other than these accessors fills them, such as deserialization.
     */
    private float apkRate;
    private long reviewCount;
    private String packageName;
    private int drawableId;
    /**
     * pkgList and adDataList are stored and returned by reference, so a change a caller makes to
     * either list is seen by every holder of this config.
     */
    private List<String> pkgList;
    private List<AdData> adDataList;

    public List<AdData>  getAdDataList() {
        return adDataList;
    }

    public float getApkRate() {
        return apkRate;
    }

    public String getBtnTxt() {
        return btnTxt;
    }

    public String getDescription() {
        return description;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getId() {
        return id;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLogo() {
        return logo;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getPkgList() {
        return pkgList;
    }

    public long getReviewCount() {
        return reviewCount;
    }

    public String getSpantext() {
        return spantext;
    }

    public String getTitle() {
        return title;
    }

    public void setAdDataList(List<AdData>  adDataList) {
        this.adDataList = adDataList;
    }

    public void setBtnTxt(String btnTxt) {
        this.btnTxt = btnTxt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPkgList(List<String> pkgList) {
        this.pkgList = pkgList;
    }

    public void setSpantext(String spantext) {
        this.spantext = spantext;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Declared after the accessors but read by getLinkUrl. Like logo and packageName, it has no
     * setter here and stays null unless something else fills it.
     */
    private String linkUrl;
}
