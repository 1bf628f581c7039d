/*
 * Abstract hook for code that needs view lookup and a has-view check from its host. instantiate
 * passes fragment creation by class name and arguments to the support library's
 * Fragment.instantiate.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class FragmentHost {

	public abstract View onFindViewById(int id);

	public abstract boolean onHasView();

	public Fragment instantiate(Context context, String fname, Bundle args) {
		return Fragment.instantiate(context, fname, args);
	}

}
