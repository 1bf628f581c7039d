package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ShareUtil {

    /** Shares the text followed by this app's Google Play link. */
    public static void sharePowerClean(String text, Context context) {
        shareInfo2Friends(text + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName(), context);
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
