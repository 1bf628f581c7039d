package unnamed;

public class ScreenStateEvent {
    public boolean screenOff;

    public ScreenStateEvent(boolean screenOff) {
        this.screenOff = screenOff;
    }
}
