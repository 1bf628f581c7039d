package unnamed;

public class ProgressMessage {
    private final int position;
    private final int listSize;
    private final String appName;

    public ProgressMessage(int position, int listSize, String appName) {
        this.position = position;
        this.listSize = listSize;
        this.appName = appName;
    }

    public int getPosition() {
        return position;
    }

    public int getListSize() {
        return listSize;
    }

    public String getAppName() {
        return appName;
    }
}
