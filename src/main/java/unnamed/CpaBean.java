/*
 * Plain holder for one ad entry's id, dimension, type and maximum show count, all kept as strings.
 */
package unnamed;

public class CpaBean {
    private String id;
    private String adDimension;
    private String type;
    /**
     * Held as a String, so a caller must parse it before comparing counts and must handle text
     * that is not a number.
     */
    private String maxShowTimes;//广告最大展示数

    public String getAdDimension() {
        return adDimension;
    }

    public String getId() {
        return id;
    }

    public String getMaxShowTimes() {
        return maxShowTimes;
    }

    public String getType() {
        return type;
    }

    public void setAdDimension(String adDimension) {
        this.adDimension = adDimension;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxShowTimes(String maxShowTimes) {
        this.maxShowTimes = maxShowTimes;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The output omits adDimension and is labelled CPABean.
        return "CPABean{" + "type='" + type + '\'' + ", maxShowTimes=" + maxShowTimes + ", id=" + id + '}';
    }
}
