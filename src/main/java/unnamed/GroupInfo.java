package unnamed;

/**
 * Header data of one TextFilter group of APK files: type 0 installed, 1 not installed; count and
 * size cover the group's files.
 */
public class GroupInfo {
    public int type;
    public int titleRes;
    public int count;
    public int iconRes;
    public int hideCheck;
    public long size;
}
