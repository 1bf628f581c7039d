package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Asks the update server about the newest version (action "check_update") and keeps the last
 * answer in prefs "update_info", so it is still known when the server can't be reached.
 */
public class UpdateUtils {
    private static final String PREFS = "update_info";
    private static final String KEY_INFO = "update_info_json";

    /**
     * Blocks for the request; call it off the main thread.
     */
    public static UpdateInfo getUpdateInfo(Context context, Locale locale) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "check_update");
            json.put("pkg_name", context.getPackageName());
            json.put("ver", getApkVersion(context));
            json.put("lang", locale.getLanguage());
            json.put("country", locale.getCountry());
            String response = UpdateRequester.post(UpdateRequester.SERVER_URL, json.toString());
            if (response != null) {
                JSONObject root = new JSONObject(response);
                if (root.getJSONObject("status").getInt("code") == 0) {
                    String data = root.getJSONObject("data").toString();
                    getPrefs(context).edit().putString(KEY_INFO, data).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getCachedUpdateInfo(context);
    }

    /**
     * The last stored answer; with none, an info that offers no update.
     */
    public static UpdateInfo getCachedUpdateInfo(Context context) {
        JSONObject data;
        try {
            data = new JSONObject(getPrefs(context).getString(KEY_INFO, "{}"));
        } catch (Exception e) {
            data = new JSONObject();
        }
        return new UpdateInfo(data.optInt("newest_version", 0), getApkVersion(context),
                data.optString("url", ""), data.optString("title", null), data.optString("description", null),
                data.optBoolean("force_update", false), data.optBoolean("daily_prompt", false),
                data.optBoolean("google_play", false));
    }

    public static int getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
