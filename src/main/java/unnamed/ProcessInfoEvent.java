package unnamed;

public class ProcessInfoEvent {
    private final ProcessInfo message;

    public ProcessInfoEvent(ProcessInfo message) {
        this.message = message;
    }

    public ProcessInfo getMessage() {
        return message;
    }
}
