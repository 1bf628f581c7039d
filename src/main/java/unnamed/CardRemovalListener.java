/*
 * Declares one no-argument callback, removeCard, for implementers to handle.
 */
package unnamed;

public interface CardRemovalListener {
    void removeCard();
}
