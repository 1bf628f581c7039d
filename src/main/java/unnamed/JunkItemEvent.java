package unnamed;

public class JunkItemEvent {
    public JunkContent junk;

    public JunkItemEvent(JunkContent junk) {
        this.junk = junk;
    }
}
