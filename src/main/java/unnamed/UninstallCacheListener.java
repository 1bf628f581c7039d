/*
 * Declares one callback that receives the boolean flag isScaningCache from its caller.
 */
package unnamed;

public interface UninstallCacheListener {
    void scanUnistallCache(boolean isScaningCache);
}
