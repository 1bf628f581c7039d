/*
 * Wraps a list of DataSection objects given at construction and returns that same list reference.
 */
package unnamed;

import java.util.List;

public class BusBeanHolder {
    private List<DataSection> busBeans;

    public BusBeanHolder(List<DataSection> busBeans){
        this.busBeans = busBeans;
    }

    public List<DataSection> getBusBean(){
        return busBeans;
    }

}
