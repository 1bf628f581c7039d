package unnamed;

public class KillResultEvent {
    public int type;
}
