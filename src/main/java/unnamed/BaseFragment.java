package unnamed;

import android.support.v4.app.Fragment;

/**
 * A pager page: the host tells the page when it becomes the current one (addTouchViews) and when
 * it is left (removeTouchViews).
 */
public abstract class BaseFragment extends Fragment {

    public abstract void addTouchViews();

    public abstract void removeTouchViews();
}
