/*
 * Wraps activity permission and start-for-result calls so they work across Android releases.
 * Framework methods are called where the SDK level supports them. Below Marshmallow, a permission
 * request is answered locally from the current grant state. Below Jelly Bean, the options bundle
 * is dropped.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class CompatActivityHelper extends android.support.v4.content.ContextCompat {

    /**
     * Receives results when they are produced locally on pre-Marshmallow devices.
     */
    public interface PermissionResultCallback {
        void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                final int[] grantResults);
    }

    /**
     * Lets the activity check a request code before the framework request is made.
     */
    public interface RequestCodeValidator {
        void validateRequestPermissionsRequestCode(int requestCode);
    }

    /**
     * On Marshmallow and later, this delegates to the framework. Earlier, it only answers if the
     * activity implements PermissionResultCallback, and otherwise does nothing. The local answer
     * is posted to the main looper so the callback arrives asynchronously, as it does from the
     * framework.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions,
            final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Delegate to the framework implementation, first passing the request code our client
            // provided to the validator if the client implements the interface.
            if (activity instanceof RequestCodeValidator) {
                ((RequestCodeValidator) activity).validateRequestPermissionsRequestCode(
                        requestCode);
            }
            activity.requestPermissions(permissions, requestCode);
        } else if (activity instanceof PermissionResultCallback) {
            // Act just like the client requested, then pass the results back on a handler.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Each entry holds the checkPermission result for the permission at the same
                    // index.
                    int[] result = new int[permissions.length];
                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();

                    final int permissionCount = permissions.length;
                    for (int i = 0; i < permissionCount; i++) {
                        result[i] = packageManager.checkPermission(permissions[i], packageName);
                    }

                    ((PermissionResultCallback) activity).onRequestPermissionsResult(requestCode, permissions, result);
                }
            });
        }
    }

    public static boolean shouldShowRequestPermissionRationale(
            final Activity activity, final String permission) {
        // Earlier releases have no runtime prompt, so no rationale is ever needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    public static void startActivityForResult(Activity activity, Intent intent,
                                       int requestCode,
                                       Bundle options) {
        // The options bundle is accepted only from Jelly Bean onward; before that it is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivityForResult(intent, requestCode, options);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startIntentSenderForResult(Activity activity, IntentSender intent, int requestCode,
                                                  Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags,Bundle options)
            throws IntentSender.SendIntentException{
        // As above, the options bundle is passed only from Jelly Bean onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startIntentSenderForResult(intent, requestCode,
                    fillInIntent, flagsMask, flagsValues, extraFlags, options);
        } else {
            activity.startIntentSenderForResult(intent, requestCode,
                    fillInIntent, flagsMask, flagsValues, extraFlags);
        }
    }

}
