/*
 * Builds JSON reports of device and app details and POSTs them as form fields to backend
 * endpoints. Notification show and click events go from postClickNotify through postNofityTask to
 * reportNotification on a new thread, which signs the JSON with an MD5 and records the post time
 * on a 200 reply. A package-list request runs on BackgroundExecutor, decrypts the reply and merges
 * it, or a built-in fallback, into a shared static set on the main thread. postBlockPackageName
 * sends an encrypted lookup, checkUpdate builds an updater on a worker thread and returns it
 * through a Handler message, and pkgVersion supplies the app's version code.
 */
package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sytenia.powerclean2020.ApplicationEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReporter {

    /**
     * Blocking network call, so it is only started from a worker thread by postNofityTask; any
     * exception inside is swallowed.
     */
    private static void reportNotification(Context context, ItemInfo itemInfo) {

        JSONObject jsonObj = new JSONObject();

        SharedPreferences pref = null;
        try{
            // The preference store depends on the context type: an Activity goes through the
            // application object, and a Service opens the named preference file directly.
            if (context instanceof Activity) {
                pref = ((ApplicationEx) ((Activity) context).getApplication()).getGlobalSettingPreference();
            }else if (context instanceof Service) {
                int mode = Context.MODE_PRIVATE;
                pref = context.getSharedPreferences("com.sytenia.powerclean2020_preferences", mode);
            }
            String  aid;
            aid = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            int versionCode = pkgVersion(context);

            jsonObj.put("action", "notification_static");
            jsonObj.put("android",  aid);
            jsonObj.put("pkg_name", ApplicationEx.getInstance().getPackageName());
            jsonObj.put("ver", versionCode);
            jsonObj.put("osver", DeviceInfo.getOSVersion());
            jsonObj.put("api_level", android.os.Build.VERSION.SDK_INT);
            jsonObj.put("client", 1);
            jsonObj.put("model",DeviceInfo.getDeviceModel());
            // Only an extra of exactly "notification_show" counts as a show; for subtitle "cpu"
            // that gives "show_cpu" with action_type 1, and any other extra is reported as
            // "click_cpu" with action_type 2.
            if (itemInfo.extra.equals("notification_show")) {
                jsonObj.put("notification_type", "show_" + itemInfo.subtitle);
                jsonObj.put("action_type", 1);

            }else{
                jsonObj.put("notification_type", "click_" + itemInfo.subtitle);
                jsonObj.put("action_type", 2);
            }

            HttpPost request = new HttpPost("http://notification.backend.example/view/portal/api.php");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("data", jsonObj.toString()));
            // The signature is the MD5 of the exact JSON text with a fixed suffix appended, so
            // "data" and "v" must come from the same toString() output.
            String md5Str = DisplayUtils.MD5Encode(
                    jsonObj.toString()
                            + "_SIGN_SALT_PLACEHOLDER");

            params.add(new BasicNameValuePair("v",
                    md5Str));



            try {
                request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                HttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse response = client.execute(request);

                    // Only a 200 reply records when and what was posted. The body is read and
                    // discarded.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        EntityUtils.toString(response.getEntity());
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putLong("notify_post_time", System.currentTimeMillis());
                        editor.putString("notify_post_type", itemInfo.extra);
                        editor.commit();
                    }
                } finally {
                    // Runs whether execute succeeds or throws, releasing the client's connections
                    // each time.
                    client.getConnectionManager().shutdown();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }



        }catch(Exception e){

        }
    }

    /**
     * Sends message what 123 to handler with the AppUpdater as obj. If building the updater
     * throws, the message is still sent with obj left null, so the receiver must check obj.
     */
    public synchronized static void checkUpdate(final Context context, final SharedPreferences pref, final Handler handler,final AppUpdater.DialogProvider callback){

        Thread thread = new Thread() {
            public void run() {
                AppUpdater updater = null;
                Message msg = new Message();
                try {
                    msg.what = 123;
                    Configuration cfg = context.getResources().getConfiguration();
                    Locale locale = cfg.locale;
                    updater = new AppUpdater(context, pref, handler, callback, locale);
                    msg.obj = updater;
                } catch (Exception e) {
                }
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Fetches a list of package names and merges it into ApplicationEx.publisherPackageNames on
     * the main thread. A non-200 reply, a nonzero status code or an exception instead adds the
     * built-in list from AppConstants.
     */
    public static void getLionMobiPkgName() {

        BackgroundExecutor.run(new Runnable() {
            @Override
            public void run() {
                // request service
                JSONObject jsonObj = new JSONObject();
                final ApplicationEx app = ApplicationEx.getInstance();
                try {
                    // Sends the device's current time-zone ID as "timezone".
                    TimeZone tz = Calendar.getInstance().getTimeZone();

                    SharedPreferences pref = app.getGlobalSettingPreference();
                    jsonObj.put("app_type", "android");
                    jsonObj.put("action", "get_package");
                    jsonObj.put("tag", "auto_opt");

                    jsonObj.put("cid", 1);
                    jsonObj.put("aid", android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                    jsonObj.put("ver", pkgVersion(app));
                    jsonObj.put("timezone", tz.getID());
                    jsonObj.put("pkg_name", ApplicationEx.getInstance().getPackageName());
                    jsonObj.put("os_ver", DeviceInfo.getOSVersion());
                    jsonObj.put("model_code", DeviceInfo.getDeviceModel());
                    jsonObj.put("ch", StorageInfo.getChannel(app));
                    // Falls back to an empty string when no sub-channel has been stored.
                    jsonObj.put("sub_ch",pref.getString("sub_ch", ""));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HttpPost request = new HttpPost("http://parameter.backend.example/api.php");
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // Same MD5-with-suffix scheme as reportNotification, but sent under the field name
                // "sig".
                String md5Str = DisplayUtils.MD5Encode(jsonObj.toString() + "_SIGN_SALT_PLACEHOLDER");

                params.add(new BasicNameValuePair("data", jsonObj.toString()));
                params.add(new BasicNameValuePair("sig", md5Str));
                try {
                    request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                    HttpClient client = new DefaultHttpClient();
                    try {
                        HttpResponse response = client.execute(request);

                        if(response.getStatusLine().getStatusCode() == 200)
                        {
                            String strResult = EntityUtils.toString(response.getEntity());
                            JSONObject jsonObject = new JSONObject(strResult);
                            JSONObject statusObject = jsonObject.getJSONObject("status");
                            int code = statusObject.getInt("code");
                            // A code of 0 means success. The "data" field is decrypted and
                            // stripped of brackets and quotes, so array text like ["a.b","c.d"]
                            // becomes "a.b,c.d".
                            if(code == 0)
                            {
                                final String decrypted = AesCipher.decrypt(jsonObject.getString("data"))
                                        .replace("[","").replace("]","").replace("\"","");

                                // Stores the comma-joined list and the fetch time in milliseconds
                                // in preferences.
                                SpUtil.put(app, "lionmobi_list", decrypted);
                                SpUtil.put(app, "request_lion_list", System.currentTimeMillis());

                                // The shared set is changed only on the main looper, never on this
                                // worker thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // An empty result would split into one empty name, so the
                                        // built-in list is added instead.
                                        if(!"".equals(decrypted) && decrypted != null) {
                                            String [] pkgNames = decrypted.split(",");
                                            ApplicationEx.publisherPackageNames.addAll(Arrays.asList(pkgNames));
                                        } else {
                                            ApplicationEx.publisherPackageNames.addAll(AppConstants.getLionmobiList());
                                        }
                                    }
                                });
                            }else{
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ApplicationEx.publisherPackageNames.addAll(AppConstants.getLionmobiList());
                                    }
                                });

                            }

                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    ApplicationEx.publisherPackageNames.addAll(AppConstants.getLionmobiList());
                                }
                            });
                        }
                    } finally {
                        client.getConnectionManager().shutdown();
                    }

                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            ApplicationEx.publisherPackageNames.addAll(AppConstants.getLionmobiList());
                        }
                    });
                }
            }
        });

    }

    /**
     * Returns this app's versionCode, or 0 when the package lookup fails.
     */
    public static int pkgVersion(Context context) {

        PackageManager mng = context.getPackageManager();
        PackageInfo info;
        int version = 0;

        try {
            info = mng.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }


    /**
     * Posts pkgName as a "check_info" request on BackgroundExecutor. The whole JSON is encrypted
     * with AesCipher instead of signed, the reply body is read and ignored, and failures are only
     * printed or dropped.
     */
    public static void postBlockPackageName(final String pkgName, final Context context){

        BackgroundExecutor.run(new Runnable() {
            @Override
            public void run() {

                // request service
                JSONObject jsonObj = new JSONObject();
                try {

                    jsonObj.put("aid", android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                    jsonObj.put("client_id",1);
                    try {
                        // If the lookup fails, "ver" is omitted and the rest of the request still
                        // goes out.
                        jsonObj.put("ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    jsonObj.put("model", DeviceInfo.getDeviceModel());
                    jsonObj.put("osver", DeviceInfo.getOSVersion());

                    jsonObj.put("action", "check_info");
                    jsonObj.put("txt", pkgName);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("data", AesCipher.encrypt(jsonObj.toString())));


                    HttpPost request = new HttpPost("http://block_pkg.backend.example/entry.php");

                    try {
                        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                        HttpClient client = new DefaultHttpClient();
                        try {
                            HttpResponse response = client.execute(request);

                            if(response.getStatusLine().getStatusCode() == 200){
                                EntityUtils.toString(response.getEntity());
                            }
                        } finally {
                            client.getConnectionManager().shutdown();
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }
                } catch(Exception e){

                }
            }
        });
    }

    /**
     * Maps a notification type to the preference keys its show time and description were saved
     * under, clears that type's extra key, and reports a click only when both values are present.
     * For example, type 2 reads the cpu keys and type 1 reads the mem keys.
     */
    public synchronized static void postClickNotify(Activity activity,int nType){

        try {
            SharedPreferences pref = ((ApplicationEx)activity.getApplication()).getGlobalSettingPreference();

            SharedPreferences.Editor editor = pref.edit();

            ItemInfo info = new ItemInfo();
            info.extra = "notification_click";
            if (nType == 2) {
                // endTime below is in seconds, so elapsedTime is a real duration only when this
                // stored show time is also in seconds.
                info.startTime = pref.getLong("notify_cpu_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_cpu_desc_toserver", "");

                editor.putString("notify_cpu_extra_toserver", "");
                editor.commit();

            } else if (nType == 5) {
                info.startTime = pref.getLong("notify_temp_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_temp_desc_toserver", "");

                editor.putString("notify_temp_extra_toserver", "");
                editor.commit();

            } else if(nType == 3 ){
                info.startTime = pref.getLong("notify_app_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_app_desc_toserver", "");

                editor.putString("notify_app_extra_toserver", "");
                editor.commit();
                
            } else if (nType == 7) {
                info.startTime = pref.getLong("notify_auto_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_auto_desc_toserver", "");

                editor.putString("notify_auto_extra_toserver", "");
                editor.commit();

            } else if (nType == 1) {
                info.startTime = pref.getLong("notify_mem_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_mem_desc_toserver", "");

                editor.putString("notify_mem_extra_toserver", "");
                editor.commit();
            }else if (nType == 8) {
                info.startTime = pref.getLong("notify_antivirus_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_antivirus_desc_toserver", "");

                editor.putString("notify_antivirus_extra_toserver", "");
                editor.commit();
            }else if(nType == 4) {
                info.startTime = pref.getLong("notify_junkfeq_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_junkfeq_desc_toserver", "");

                editor.putString("notify_junkfeq_extra_toserver", "");
                editor.commit();
            }else if(nType == 6){
                info.startTime = pref.getLong("notify_junksize_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_junksize_desc_toserver", "");

                editor.putString("notify_junksize_extra_toserver", "");
                editor.commit();
            }else if(nType == 9){
                info.startTime = pref.getLong("notify_network_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_network_desc_toserver", "");

                // This branch and those for types 10, 18 and 12 only stage their put; the single
                // commit after the chain writes it.
                editor.putString("notify_network_extra_toserver", "");
            }else if(nType == 8) {
                info.startTime = pref.getLong("notify_addgame_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_addgame_desc_toserver", "");

                editor.putString("notify_addgame_extra_toserver", "");
            }else if(nType == 10){
                info.startTime = pref.getLong("notify_openlock_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_openlock_desc_toserver", "");

                editor.putString("notify_openlock_extra_toserver", "");
            }else if(nType == 18){
                info.startTime = pref.getLong("notify_batteryalert_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_batteryalert_desc_toserver", "");

                editor.putString("notify_batteryalert_extra_toserver", "");
            }else if(nType == 12){
                // Type 12 reuses type 9's network keys, so the two types share one show time and
                // one description.
                info.startTime = pref.getLong("notify_network_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_network_desc_toserver", "");

                editor.putString("notify_network_extra_toserver", "");
            }else if(nType == 13){
                // Type 13 reads its keys but clears no extra key.
                info.startTime = pref.getLong("notify_applock_access_showtime_toserver", 0);
                info.subtitle = pref.getString("notify_applock_access_desc_toserver", "");
            }else{
                // An unknown type leaves startTime at 0, so the check below returns without
                // posting.
                info.startTime = 0;
                info.subtitle = "";
            }
            editor.commit();

            // Stops when the show time or description was never stored, because the reads default
            // to 0 and an empty string.
            if(info.startTime == 0 || TextUtils.isEmpty(info.subtitle))
                return ;

            // For example, a stored show time of 1000 and a current time of 1060 seconds give an
            // elapsedTime of 60.
            info.endTime = System.currentTimeMillis()/1000;
            info.elapsedTime = info.endTime - info.startTime;

            NotificationReporter.postNofityTask(activity, info);

        } catch (Exception e) {}
    }
    
    /**
     * Starts a plain new thread for each report, because reportNotification does blocking HTTP
     * that Android does not allow on the main thread.
     */
    public static void postNofityTask(final Context context, final ItemInfo info) {
        new Thread(new Runnable() {
            public void run() {
                NotificationReporter.reportNotification(context, info);
            }
        }).start();
    }

}
