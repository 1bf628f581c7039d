package unnamed;

public class CleanTaskResetEvent {
}
