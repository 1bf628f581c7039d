/*
 * Abstract contract for a batch of fragment operations. Add, remove, attach and detach return the
 * transaction for chaining, and the commit variants finish it, some of them tolerating state loss.
 */
package unnamed;

import android.support.v4.app.Fragment;

public abstract class FragmentTransaction {

	public abstract FragmentTransaction add(int containerViewId, Fragment fragment, String tag);

	public abstract FragmentTransaction add(Fragment fragment, String tag);

	public abstract int commitAllowingStateLoss();

	public abstract FragmentTransaction remove(Fragment fragment);

	public abstract FragmentTransaction detach(Fragment fragment);

	public abstract int commit();

	public abstract FragmentTransaction attach(Fragment fragment);

	public abstract void commitNowAllowingStateLoss();

}
