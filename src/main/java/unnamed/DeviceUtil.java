package unnamed;

import android.os.Build;

/** AppInfoUtil under another name, plus the Samsung check. */
public class DeviceUtil extends AppInfoUtil {
    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
