package unnamed;

import java.util.List;

public class UninstallResultEvent {
    private final int type;
    private final List<AppInfo4> list;
    private final int listSize;
    private final boolean finish;

    public UninstallResultEvent(int type, List<AppInfo4> list, int listSize, boolean finish) {
        this.type = type;
        this.list = list;
        this.listSize = listSize;
        this.finish = finish;
    }

    public int getType() {
        return type;
    }

    public List<AppInfo4> getList() {
        return list;
    }

    public int getListSize() {
        return listSize;
    }

    public boolean isFinish() {
        return finish;
    }
}
