/*
 * Carries a stop-lock flag fixed at construction, with no setter.
 */
package unnamed;

public class LockState {
    private boolean stopLock;

    public LockState(boolean stopLock) {
        this.stopLock = stopLock;
    }

    public boolean isStopLock() {
        return stopLock;
    }
}
