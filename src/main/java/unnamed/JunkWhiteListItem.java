package unnamed;

/** One row of the junk ignore list (table junkwhitelist). */
public class JunkWhiteListItem {
    public String path;
    public String title;
    public String packageName;
}
