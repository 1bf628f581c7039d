/*
 * Declares one no-argument callback, sendFlurry, that implementing classes provide.
 */
package unnamed;

public interface FlurryReporter {
    public void sendFlurry();
}
