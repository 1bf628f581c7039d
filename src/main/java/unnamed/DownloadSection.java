package unnamed;

/**
 * A date section of the download list: an AppStat header over AppDetail rows. status is the
 * header's tri-state check (0 none, 1 some, 2 all); expanded follows the section's open state.
 */
public class DownloadSection extends ExpandableList<AppStat, AppDetail> {
    public int status = 0;
    public boolean expanded = true;
}
