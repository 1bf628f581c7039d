package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareUtil {

    /** Shares the text followed by this app's Google Play link. */
    public static void sharePowerClean(String text, Context context) {
        shareInfo2Friends(text + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName(), context);
    }

    /**
     * A Uri another app may read the file through: from Android 7, where a file Uri handed to
     * another app throws, the app's file provider (the intent needs FLAG_GRANT_READ_URI_PERMISSION);
     * before that a file Uri, as the installer there takes no content Uri.
     */
    public static Uri uriForOtherApp(Context context, File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "com.sytenia.powerclean2020.lockfiles", file) : Uri.fromFile(file);
    }

    /** Offers the text to the apps that take ACTION_SEND of plain text. */
    public static void shareInfo2Friends(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
