package unnamed;

public class GameRemovedEvent {
    public String packageName;

    public GameRemovedEvent(String packageName) {
        this.packageName = packageName;
    }
}
