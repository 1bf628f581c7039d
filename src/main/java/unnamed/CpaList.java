/*
 * Wraps a list of CpaBean entries and a total; the total can be set but has no getter here.
 */
package unnamed;

import java.util.List;

public class CpaList {
    private int total;
    private List<CpaBean> cpmList;

    public List<CpaBean> getCpmlist() {
        return cpmList;
    }

    public void setCpmlist(List<CpaBean> cpmList) {
        this.cpmList = cpmList;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
