/*
 * Holds an int flag set through the constructor and read with getflag.
 */
package unnamed;

public class FlagHolder {
    int flag = 1;

    public FlagHolder(int flag) {
        this.flag = flag;
    }
    public int getflag() {
        return flag;
    }

}
