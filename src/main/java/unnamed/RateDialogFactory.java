package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * Builds a RatingDialog from the context and the log flag.
 */
final class RateDialogFactory {
    static Dialog createDialog(Context context, boolean enableNeutralButton, RateClickListener listener, boolean sendLogLog) {
        return new RatingDialog(context, sendLogLog);
    }
}
