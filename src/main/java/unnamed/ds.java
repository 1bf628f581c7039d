package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

/** A second name for android-query's AQuery. */
public class ds extends AQuery {

    public ds(Activity activity) {
        super(activity);
    }

    public ds(View root) {
        super(root);
    }

    public ds(Context context) {
        super(context);
    }
}
