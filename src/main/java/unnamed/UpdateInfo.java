package unnamed;

/**
 * What the update server says about the newest app version, against the installed version.
 */
public class UpdateInfo {
    private final int newestVersion;
    private final int installedVersion;
    private final String url;
    private final String title;
    private final String description;
    private final boolean forceUpdate;
    private final boolean dailyPrompt;
    private final boolean googlePlay;

    public UpdateInfo(int newestVersion, int installedVersion, String url, String title, String description,
                      boolean forceUpdate, boolean dailyPrompt, boolean googlePlay) {
        this.newestVersion = newestVersion;
        this.installedVersion = installedVersion;
        this.url = url;
        this.title = title;
        this.description = description;
        this.forceUpdate = forceUpdate;
        this.dailyPrompt = dailyPrompt;
        this.googlePlay = googlePlay;
    }

    public int getNewestVersion() {
        return newestVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * True when a newer version than the installed one exists and there is a link to it.
     */
    public boolean isUpdatable() {
        return newestVersion > installedVersion && url != null && url.length() > 0;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isDailyPrompt() {
        return dailyPrompt;
    }

    public boolean isGooglePlay() {
        return googlePlay;
    }
}
