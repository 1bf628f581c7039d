/*
 * Keeps a local gamepackages table of packages known to be games, plus a preference-stored JSON
 * list of games added for boosting. Work arrives through EventBus CodeMessage events. Code 0
 * gathers installed non-system apps not yet in the table and asks a remote service about all of
 * them in one signed request. Code 1 asks about a single package and, when the server reports any
 * match, also appends it to the boost list. Server answers are written to the table that
 * isGameLocal reads. IntValue(0) and IntValue(1) mark the start and end of the bulk check.
 */
package unnamed;

import com.androidquery.callback.AjaxStatus;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.sytenia.powerclean2020.ApplicationEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class GameChecker {
    private static GameChecker instance = null;
    private Context context;
    private AQuery httpClient;

    /**
     * Registers once per instance so the onEventAsync handler below receives CodeMessage events on
     * an EventBus background thread.
     */
    private GameChecker(Context context) {
        this.context = context;
        this.httpClient = new AQuery(context);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Sends the whole list in one request. An empty list skips the network and posts the
     * completion event right away, so listeners waiting for IntValue(1) still get it.
     */
    private void queryGameStatus(List<String> list) {
        if (list.isEmpty()) {
            EventBus.getDefault().post(new IntValue(1));
            return;
        }
        List<String> arrayList = new ArrayList();
        String temp = "";
        // Each name is prefixed with a comma and then substring(1) drops the leading one. Example:
        // [a, b] gives ",a,b" and then "a,b". The list is known to be non-empty here.
        for (Object obj : list) {
            temp = temp + "," + obj;
        }
        String package_list = temp.substring(1, temp.length());
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("action", "is_game");
            requestJson.put("pkg_list", package_list);
            requestJson.put("aid", Settings.Secure.getString(this.context.getContentResolver(), "android_id"));
            requestJson.put("client", 1);
            // If the version lookup fails, the "ver" key is simply left out and the request is
            // still sent.
            try {
                requestJson.put("ver", this.context.getPackageManager().getPackageInfo(ApplicationEx.getInstance().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            requestJson.put("ch", StorageInfo.getChannel(ApplicationEx.getInstance().getApplicationContext()));
            requestJson.put("sub_ch", ApplicationEx.getInstance().getGlobalSettingPreference().getString("sub_ch", ""));
            requestJson.put("model", DeviceInfo.getDeviceModel());
            requestJson.put("osver", DeviceInfo.getOSVersion());
            // The MD5 digest covers exactly the string sent as "data", because the object is not
            // changed between the two toString calls.
            String sign = DisplayUtils.MD5Encode(requestJson.toString() + "_API_SIGN_SECRET");
            Map map = new HashMap();
            map.put("data", requestJson.toString());
            map.put("v", sign);
            this.httpClient.ajax("https://gamebooster.example/view/portal/api.php", map, JSONObject.class, new AjaxCallback<JSONObject>() {
                public void callback(String str, JSONObject jSONObject, AjaxStatus ajaxStatus) {
                    try {
                        // Results are saved only for HTTP 200 with status code 0. A null body or a
                        // missing key throws, and that is caught below.
                        if (ajaxStatus.getCode() == 200 && jSONObject.getJSONObject("status").optInt("code") == 0) {
                            JSONArray jSONArray = jSONObject.getJSONArray("data");
                            if (jSONArray != null) {
                                List<String> arrayList = new ArrayList();
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    arrayList.add(jSONArray.getString(i));
                                }
                                GameChecker.this.saveGamePackages(arrayList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted after every callback, successful or not, so the bulk check always
                    // reports its end once a response or error comes back.
                    EventBus.getDefault().post(new IntValue(1));
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Not synchronized. The context from the first call is kept for every later call.
     */
    public static GameChecker initInstance(Context context) {
        if (instance != null)
            return instance;
        else {
            instance = new GameChecker(context);
            return instance;
        }
    }

    /**
     * True if either check matches. Because isGameWithPrefix returns false for every input, the
     * answer comes only from the local table.
     */
    public static boolean isGame(Context context, String packageName) {
        if (!isGameWithPrefix(packageName) && !isGameLocal(context, packageName)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A parameterized query on the "info" database returns true when at least one row has this
     * package. Any exception, such as a missing table, gives false. The cursor, database and
     * helper are closed on every path.
     */
    public static boolean isGameLocal(Context context, String packageName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        StatsDatabaseHelper statsDatabaseHelper = new StatsDatabaseHelper(context, "info");
        try {
            db = statsDatabaseHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from gamepackages where package = ?", new String[]{packageName});
            return cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
            statsDatabaseHelper.close();
        }
    }

    public static boolean isGameWithPrefix(String str) {
        return false;
    }

    /**
     * Reads the "boost_games" JSON array, appends {package, time} with the current epoch millis,
     * and writes the whole array back. Duplicates are not checked here; getGamePackage calls
     * isBoostGame first. Malformed stored JSON makes the add fail and only prints the stack trace.
     */
    public void addGame(String str) {
        try {
            String stored = (String) SpUtil.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "boost_games", "");
            JSONArray jSONArray = TextUtils.isEmpty(stored) ? new JSONArray() : new JSONArray(stored);
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("package", str);
            jSONObject.put("time", System.currentTimeMillis());
            jSONArray.put(jSONObject);
            String jSONArray2 = jSONArray.toString();
            SpUtil.putToNew(ApplicationEx.getInstance().getApplicationContext(), "boost_games", jSONArray2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same signed request as the bulk check, but with the given string as the package
     * list. No IntValue event is posted for this path.
     */
    public void getGamePackage(final String str) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("action", "is_game");
            requestJson.put("pkg_list", str);
            requestJson.put("aid", Settings.Secure.getString(this.context.getContentResolver(), "android_id"));
            requestJson.put("client", 1);
            try {
                requestJson.put("ver", this.context.getPackageManager().getPackageInfo(ApplicationEx.getInstance().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            requestJson.put("ch", StorageInfo.getChannel(ApplicationEx.getInstance().getApplicationContext()));
            requestJson.put("sub_ch", ApplicationEx.getInstance().getGlobalSettingPreference().getString("sub_ch", ""));
            requestJson.put("model", DeviceInfo.getDeviceModel());
            requestJson.put("osver", DeviceInfo.getOSVersion());
            String sign = DisplayUtils.MD5Encode(requestJson.toString() + "_API_SIGN_SECRET");
            Map map = new HashMap();
            map.put("data", requestJson.toString());
            map.put("v", sign);
            this.httpClient.ajax("https://gamebooster.example/view/portal/api.php", map, JSONObject.class, new AjaxCallback<JSONObject>() {
                public void callback(String url, JSONObject jSONObject, AjaxStatus ajaxStatus) {
                    try {
                        if (ajaxStatus.getCode() == 200 && jSONObject.getJSONObject("status").optInt("code") == 0) {
                            JSONArray jSONArray = jSONObject.getJSONArray("data");
                            if (jSONArray != null) {
                                List<String> arrayList = new ArrayList();
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    arrayList.add(jSONArray.getString(i));
                                }
                                GameChecker.this.saveGamePackages(arrayList);
                                // The requested name is added only if the server returned at least
                                // one entry and it is not already in the boost list. This keeps
                                // the list free of repeats from this path.
                                if (jSONArray.length() > 0 && !GameChecker.this.isBoostGame(str)) {
                                    GameChecker.this.addGame(str);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the stored array linearly for an entry whose "package" equals the argument. An empty
     * preference, or any parse error during the scan, gives false.
     */
    public boolean isBoostGame(String str) {
        String str2 = (String) SpUtil.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "boost_games", "");
        if (!TextUtils.isEmpty(str2)) {
            try {
                JSONArray jSONArray = new JSONArray(str2);
                for (int i = 0; i < jSONArray.length(); i++) {
                    if (jSONArray.getJSONObject(i).getString("package").equals(str)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Runs on an EventBus background thread. Code 0 starts the bulk check, code 1 treats the
     * message as one package name, and other codes are ignored.
     */
    public void onEventAsync(CodeMessage messageStatus) {
        switch (messageStatus.code) {
            case 0:
                requestGamePackages();
                break;
            case 1:
                getGamePackage(messageStatus.message);
                break;
        }
    }

    /**
     * Collects installed packages that are neither already in the table nor flagged as system
     * apps; bit 1 is ApplicationInfo.FLAG_SYSTEM. Packages that the PackageManager cannot find are
     * skipped silently. IntValue(0) is posted before the request, and queryGameStatus later posts
     * IntValue(1).
     */
    public void requestGamePackages() {
        List arrayList = new ArrayList();
        PackageManager packageManager = this.context.getPackageManager();
        for (Object obj : ApplicationEx.getInstance().getInstallAppMap().keySet()) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo((String) obj, 0);
                if (!isGameLocal(this.context, (String) obj) && (applicationInfo.flags & 1) == 0) {
                    arrayList.add(obj);
                }
            } catch (Exception e) {
            }
        }
        EventBus.getDefault().post(new IntValue(0));
        queryGameStatus(arrayList);
    }

    /**
     * Writes each name with "insert or replace", so a row that conflicts with a table constraint
     * is replaced instead of failing the loop. An exception stops the remaining inserts. The
     * helper is closed either way.
     */
    public void saveGamePackages(List<String> list) {
        StatsDatabaseHelper statsDatabaseHelper = new StatsDatabaseHelper(this.context, "info");
        try {
            SQLiteDatabase writableDatabase = statsDatabaseHelper.getWritableDatabase();
            for (String str : list) {
                writableDatabase.execSQL("insert or replace into gamepackages (package) values (?)", new Object[]{str});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            statsDatabaseHelper.close();
        }
    }
}
