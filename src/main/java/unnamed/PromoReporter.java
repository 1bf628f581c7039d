/*
 * Reports result-card shows and clicks to a promo server and fetches ad-position settings into the
 * app's global preferences. Each request carries the same device and build fields: package name,
 * Android ID, version code, OS version, channel and API level. The two card reports post
 * synchronously with Apache DefaultHttpClient on the calling thread and discard the reply.
 * getSwitchFromServer posts through AQuery and stores the answer when it arrives. getAuthorityList
 * and getRecommendList return fixed lists of feature keys. Failures are swallowed, so callers get
 * no signal.
 */
package unnamed;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PromoReporter {
    private StorageInfo channelHelper;
    private AQuery ajaxClient;
    private Activity activity;
    private ApplicationEx app;
    /**
     * The Context must be an Activity because it is cast to one; any other Context throws
     * ClassCastException here.
     */
    public PromoReporter(Context context){
        this.activity = (Activity)context;
        this.app = (ApplicationEx)activity.getApplication();
        this.channelHelper = new StorageInfo(activity);
        this.ajaxClient = new AQuery(activity);
    }

    /**
     * Returns the installed version code, or 0 if the package lookup fails.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pkgInfo = activity.getPackageManager().
                    getPackageInfo(activity.getApplication().getPackageName(), 0);
            versionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionCode;
    }

    // Reports a click on a result card to the server
    public void clickResultCard(String pos, String fc) {
        // The event is logged locally first, so it is recorded even when the post below fails.
        FlurryEventLogger.clickResultCard(pos, fc);
        JSONObject json = new JSONObject();
        String reportUrl = "http://promo-service.example/api.php";
        try {
            json.put("action", "clean_result_promote_click");
            json.put("pkg_name", activity.getPackageName());
            json.put("android_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("ver", getVersionCode());
            json.put("os_ver", DeviceInfo.getOSVersion());
            json.put("ch", StorageInfo.getChannel(ApplicationEx.getInstance().getApplicationContext()));
            json.put("api_level", android.os.Build.VERSION.SDK_INT);
            json.put("position", pos);
            json.put("feature_clicked", fc);
            // The JSON is sent as a single form field named data, URL-encoded as UTF-8.
            HttpPost request = new HttpPost(reportUrl);
            List <NameValuePair> params = new ArrayList <>();
            params.add(new BasicNameValuePair("data", json.toString()));

            DefaultHttpClient client = new DefaultHttpClient();
            try {
                request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                // execute blocks the calling thread until the server answers or the connection
                // fails.
                HttpResponse serverResponse = client.execute(request);
                if (serverResponse.getStatusLine().getStatusCode() == 200) {
                    String data = EntityUtils.toString(serverResponse.getEntity());
                    JSONObject res = new JSONObject(data);
                    int code = res.getInt("code");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                // Shutting down the connection manager in finally releases connections whether or
                // not the post worked; each call builds its own client.
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
        }
    }

    public List<String> getAuthorityList() {
        List<String> authList = new ArrayList<String>();
        authList.add("accessibility_card1");
        authList.add("usage_status1");
        authList.add("smart_lock");

        // accessibility_card2 is added only below Android 8.0 (API 26), so the list holds five
        // keys there and four from 8.0 on, with usage_status2 always last.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            authList.add("accessibility_card2");

        authList.add("usage_status2");

        return authList;
    }

    /**
     * Returns the same seven feature keys in a fixed order on every call.
     */
    public List<String> getRecommendList(int pos, boolean randFlag) {
        List<String> recList = new ArrayList<String>();
        recList.add("notification_cleaner");
        recList.add("internal_applock");
        recList.add("antivirus");
        recList.add("power_boost");
        recList.add("similar_pictures");
        recList.add("game_boost");
        recList.add("app_manager");

        return recList;
    }

    public void getSwitchFromServer() {
        String reportUrl = "http://promo-service.example/api.php";

        Map<String, String> params = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("action", "ad_display");
            json.put("pkg_name", activity.getPackageName());
            json.put("android_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("ver", getVersionCode());
            json.put("os_ver", DeviceInfo.getOSVersion());
            json.put("ch", StorageInfo.getChannel(ApplicationEx.getInstance().getApplicationContext()));
            json.put("api_level", android.os.Build.VERSION.SDK_INT);
            params.put("data", json.toString());

            // The request is asynchronous, so this method returns before the answer arrives.
            ajaxClient.ajax(reportUrl, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try {
                            int code = json.getInt("code");
                            // Only code 0 stores anything; a null reply, another code or a parse
                            // error keeps the previous preferences.
                            if (code == 0) {
                                JSONObject data = json.getJSONObject("data");
                                JSONArray poslist = data.getJSONArray("adPositionList");
                                SharedPreferences preferences = app.getGlobalSettingPreference();
                                // The whole array is stored under adPositionList, and each entry
                                // is also stored as a JSON string under its own position value.
                                // For example, an entry whose position is home lands under the key
                                // home. Each put is applied on its own.
                                preferences.edit().putString("adPositionList", poslist.toString()).apply();
                                for (int i = 0; i < poslist.length(); i++) {
                                    JSONObject obj = poslist.getJSONObject(i);
                                    preferences.edit().putString(obj.optString("position"), obj.toString()).apply();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    // Reports that a result card was shown
    public void showResultCard(String pos, String fs) {
        // Builds the same request as clickResultCard, but with the show action and a feature_shown
        // field, and without the local event log.
        JSONObject json = new JSONObject();
        String reportUrl = "http://promo-service.example/api.php";
        try {
            json.put("action", "clean_result_promote_show");
            json.put("pkg_name", activity.getPackageName());
            json.put("android_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("ver", getVersionCode());
            json.put("os_ver", DeviceInfo.getOSVersion());
            json.put("ch", StorageInfo.getChannel(ApplicationEx.getInstance().getApplicationContext()));
            json.put("api_level", android.os.Build.VERSION.SDK_INT);
            json.put("position", pos);
            json.put("feature_shown", fs);
            HttpPost request = new HttpPost(reportUrl);
            List <NameValuePair> params = new ArrayList <>();
            params.add(new BasicNameValuePair("data", json.toString()));

            DefaultHttpClient client = new DefaultHttpClient();
            try {
                request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse serverResponse = client.execute(request);
                if (serverResponse.getStatusLine().getStatusCode() == 200) {
                    String data = EntityUtils.toString(serverResponse.getEntity());
                    JSONObject res = new JSONObject(data);
                    int code = res.getInt("code");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                // Released in finally, as in clickResultCard.
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
        }
    }
}
