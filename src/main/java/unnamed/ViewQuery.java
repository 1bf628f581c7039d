package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

/** The app's name for android-query's AQuery. */
public class ViewQuery extends AQuery {

    public ViewQuery(Activity activity) {
        super(activity);
    }

    public ViewQuery(View root) {
        super(root);
    }

    public ViewQuery(Context context) {
        super(context);
    }
}
