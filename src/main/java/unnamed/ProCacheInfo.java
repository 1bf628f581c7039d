/*
 * Pairs a list of AppInfo4 with a total cache size; the total is taken as given and not summed
 * from the list.
 */
package unnamed;

import java.util.List;

public class ProCacheInfo {
    private List<AppInfo4> proList;
    private long totalCacheSize = 0;

    public ProCacheInfo(List<AppInfo4> list, long totalSize) {
        this.proList = list;
        this.totalCacheSize = totalSize;
    }

    public List<AppInfo4> getProListForSysCache() {
        return proList;
    }

    public long getTotalCacheSize() {
        return totalCacheSize;
    }
}
