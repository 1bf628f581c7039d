package unnamed;

import com.androidquery.callback.AjaxCallback;

/** The app's name for android-query's AjaxCallback. */
public class dw<T> extends AjaxCallback<T> {
}
