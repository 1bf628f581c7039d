package unnamed;

import java.util.List;

public class AppListEvent {
    private final List<AppInfo4> list;

    public AppListEvent(List<AppInfo4> list) {
        this.list = list;
    }

    public List<AppInfo4> getList() {
        return list;
    }
}
