/*
 * Mutable boolean switch, false until setSwitcher is called.
 */
package unnamed;

public class SwitchState {
    private boolean switcher;

    public boolean isSwitcher() {
        return switcher;
    }

    public void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }
}
