/*
 * Read-only holder for a battery charge int, which defaults to 0.
 */
package unnamed;

public class BatteryInfo {


    private int electricity;//电量

    public int getElectricity() {
        return electricity;
    }
}
