/*
 * Holds an int result that is 0 until setResult is called.
 */
package unnamed;

public class ResultHolder {
    private AppInfo4 app = null;
    private int result;//结果

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
