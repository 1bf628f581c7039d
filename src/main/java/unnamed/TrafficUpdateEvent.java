package unnamed;

import java.util.List;

public class TrafficUpdateEvent {
    public boolean first;
    public List<AppTrafficInfo> appBeans;
    public long totalDown;
    public long totalUp;

    public TrafficUpdateEvent(boolean first) {
        this.first = first;
    }

    public void setAppBeans(List<AppTrafficInfo> appBeans) {
        this.appBeans = appBeans;
    }

    public void setTotalDown(long totalDown) {
        this.totalDown = totalDown;
    }

    public void setTotalUp(long totalUp) {
        this.totalUp = totalUp;
    }
}
