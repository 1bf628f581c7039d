package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sytenia.powerclean2020.ApplicationEx;

public class GooglePlayUtil {

    /**
     * The store page of a package: market:// when an app on the device opens it, otherwise the
     * https page of Google Play. Null for an empty package name.
     */
    public static Uri getGooglePlay(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Uri market = Uri.parse("market://details?id=" + packageName);
        if (new Intent(Intent.ACTION_VIEW, market).resolveActivity(ApplicationEx.getInstance().getPackageManager()) != null) {
            return market;
        }
        return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }
}
