package unnamed;

import android.support.v4.app.Fragment;

/**
 * A page of scan results; the host asks it to refresh after an action on the given tab.
 */
public abstract class ScanResultFragment extends Fragment {

    public abstract void refreshData(int refreshType);
}
