package unnamed;

import android.content.Context;
import android.provider.Settings;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends one statistics record (the caller's fields plus app and device basics) to the stats
 * server. Blocks for the request; a failed post is dropped.
 */
public class DataReporter {
    private static final String STATS_URL = "https://stats.devinfo.example/api.php";

    public static void postData(Context context, Map<String, String> fields, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("client", 1);
            json.put("ver", UpdateUtils.getApkVersion(context));
            json.put("model", DeviceInfo.getDeviceModel());
            json.put("osver", DeviceInfo.getOSVersion());
            for (Map.Entry<String, String> field : fields.entrySet()) {
                json.put(field.getKey(), field.getValue());
            }
            UpdateRequester.post(STATS_URL, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
