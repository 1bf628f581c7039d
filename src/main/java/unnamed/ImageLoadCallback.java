package unnamed;

import com.androidquery.callback.BitmapAjaxCallback;

/** The app's name for android-query's BitmapAjaxCallback. */
public class ImageLoadCallback extends BitmapAjaxCallback {
}
