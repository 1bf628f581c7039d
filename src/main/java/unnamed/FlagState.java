/*
 * Mutable int flag with a getter and setter, starting at 0.
 */
package unnamed;

public class FlagState {
    int flag=0;
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}
