package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.sytenia.powerclean2020.ApplicationEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Fetches the server config (parsed by ServerConfig) with an HTTP POST of form fields "data"
 * (JSON) and "sig" (its MD5).
 */
public class UpdateRequester {
    static final String SERVER_URL = "http://parameter.backend.example/api.php";

    public interface UpdateCallback {
        void onDataUpdated(boolean urlRequestError, String responseString);
    }

    /**
     * Blocks until the request ends; the callback gets urlRequestError true when the server
     * could not be reached or did not answer 200 with a body.
     */
    public static void sendUpdateRequestPost(UpdateCallback callback) {
        String response = null;
        try {
            Context context = ApplicationEx.getInstance().getApplicationContext();
            JSONObject json = new JSONObject();
            json.put("action", "get_config");
            json.put("aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("pkg_name", context.getPackageName());
            json.put("ver", UpdateUtils.getApkVersion(context));
            json.put("os_ver", DeviceInfo.getOSVersion());
            json.put("model", DeviceInfo.getDeviceModel());
            json.put("lang", Locale.getDefault().getLanguage());
            json.put("timezone", TimeZone.getDefault().getID());
            response = post(SERVER_URL, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onDataUpdated(response == null, response);
    }

    /**
     * POSTs data and its sig to url; returns the body of a 200 answer, else null.
     */
    static String post(String url, String data) {
        HttpURLConnection connection = null;
        try {
            String body = "data=" + URLEncoder.encode(data, "UTF-8")
                    + "&sig=" + URLEncoder.encode(DisplayUtils.MD5Encode(data), "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            String result = buffer.toString("UTF-8");
            return result.length() == 0 ? null : result;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
