package unnamed;

public class CleanFinishedEvent {
    public long size;

    public CleanFinishedEvent(long size) {
        this.size = size;
    }
}
