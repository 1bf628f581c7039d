/*
 * Serializable record of display text fields, a level, two flags and start, end, elapsed and last
 * times. elapsedTime is stored, not computed from start and end.
 */
package unnamed;

import java.io.Serializable;

public class ItemInfo implements Serializable {
    public int id;
    public String title;
    public String subtitle;
    public String summary;
    public String extra;
    public int level;
    public long startTime = 0;
    public long endTime = 0;
    public long elapsedTime = 0;
    public int flagA = 0;
    public int flagB = 0;
    public long lastTime = 0;
}
