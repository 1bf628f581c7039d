package unnamed;

import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * The Facebook SDK's init calls under the name the code uses; hands on to FacebookSdk.
 */
public class AppHolder {

    public static void sdkInitialize(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    public static boolean isInitialized() {
        return FacebookSdk.isInitialized();
    }

    public static Context getApplicationContext() {
        return FacebookSdk.getApplicationContext();
    }
}
