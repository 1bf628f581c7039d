package unnamed;

public class ProcessCleanEvent {
    private final ProcessInfo message;

    public ProcessCleanEvent(ProcessInfo message) {
        this.message = message;
    }

    public ProcessInfo getMessage() {
        return message;
    }
}
