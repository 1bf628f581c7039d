/*
 * Pairs an int temp with a boxed Long time that is null by default; neither field has a setter.
 */
package unnamed;

public class TempTime {
    private int temp;
    private Long time;

    public int getTemp() {
        return temp;
    }

    public Long getTime() {
        return time;
    }
}
