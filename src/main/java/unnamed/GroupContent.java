package unnamed;

/** Header of one section of the junk list. */
public class GroupContent {
    public String title;
    public long totalSize;
    public long checkedSize;
}
