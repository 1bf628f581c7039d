package unnamed;

/** BackgroundExecutor under another name. */
public class TaskRunner extends BackgroundExecutor {
}
