package unnamed;

import android.view.View;

/**
 * rows and sub are passed through as the caller supplies them.
 */
public interface AdvanceClickListener {
    /**
     * Process action
     * @param item clicked view.
     */
    void advanceClick(View item, int rows, int sub);

}
