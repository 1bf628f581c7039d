package unnamed;

import android.support.v4.app.Fragment;

/**
 * A card on the main pager. The page asks whether the card's feature is already on, and gives the
 * card a listener to remove itself.
 */
public abstract class BaseMainPagerCardFragment extends Fragment {

    public abstract boolean determineMainPagerCardFunctionOpen();

    public abstract void setMainPagerChangerListener(CardRemovalListener listener);
}
