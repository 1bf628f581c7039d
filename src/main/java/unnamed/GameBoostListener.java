package unnamed;

import java.util.List;

/**
 * Reports whether the game boost card shows, along with its applications.
 */
public interface GameBoostListener {
    /**
     * To set game boost card's visibility
     *
     * @param isVisible if game boost is visible
     * @param applications to been acceleration app List
     */
    void shouldShowGameBoost(boolean isVisible, List<String> applications);
}
