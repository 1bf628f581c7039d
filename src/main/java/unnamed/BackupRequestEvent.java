package unnamed;

import java.util.List;

public class BackupRequestEvent {
    private final List<AppInfo4> message;

    public BackupRequestEvent(List<AppInfo4> message) {
        this.message = message;
    }

    public List<AppInfo4> getMessage() {
        return message;
    }
}
