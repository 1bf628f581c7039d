package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytenia.powerclean2020.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * App-lock preferences. The statics reach the locked-apps file (package -> true, plus the
 * "applock_open" marker); an instance reads and writes the settings file, with keys given as
 * R.string ids and defaults as R.bool ids. Writes are buffered until apply().
 */
public class LockPrefs {
    private final Context context;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public LockPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(AppLockUtils.LOCK_PREFS, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static SharedPreferences appsPrefs(Context context) {
        return context.getSharedPreferences(AppLockUtils.LOCKED_APPS_PREFS, Context.MODE_PRIVATE);
    }

    /** Every key stored as true in the locked-apps file, the "applock_open" marker included. */
    public static Set<String> getLockedApps(Context context) {
        Set<String> locked = new HashSet<String>();
        for (Map.Entry<String, ?> entry : appsPrefs(context).getAll().entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                locked.add(entry.getKey());
            }
        }
        return locked;
    }

    public static void setAppLockOpen(Context context) {
        appsPrefs(context).edit().putBoolean(AppLockUtils.KEY_APPLOCK_OPEN, true).commit();
    }

    public static boolean isShowRepeatPermissonDialog(Context context) {
        return new LockPrefs(context).getBoolean(R.string.pref_key_show_repeat_permission,
                R.bool.pref_def_show_repeat_permission);
    }

    public static void setShowRepeatPermissonDialog(Context context) {
        LockPrefs prefs = new LockPrefs(context);
        prefs.putBoolean(prefs.key(R.string.pref_key_show_repeat_permission), false);
        prefs.apply();
    }

    private String key(int keyRes) {
        return context.getString(keyRes);
    }

    public boolean getBoolean(int keyRes, int defRes) {
        return prefs.getBoolean(key(keyRes), context.getResources().getBoolean(defRes));
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public String getString(int keyRes) {
        return prefs.getString(key(keyRes), null);
    }

    public void put(int keyRes, long value) {
        editor.putLong(key(keyRes), value);
    }

    public void put(int keyRes, String value) {
        editor.putString(key(keyRes), value);
    }

    public void putString(int keyRes, int valueRes) {
        editor.putString(key(keyRes), context.getString(valueRes));
    }

    public void putString(int keyRes, String value) {
        editor.putString(key(keyRes), value);
    }

    public void putBoolean(int keyRes, int valueRes) {
        editor.putBoolean(key(keyRes), context.getResources().getBoolean(valueRes));
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void apply() {
        editor.apply();
    }

    /** JSON object of package name -> unlock time in ms, or null. */
    public String getUnlockTimeJsonInfo() {
        return getString(R.string.pref_key_unlock_time_json);
    }

    public void putUnlockTimeJsonInfo(String json) {
        putString(R.string.pref_key_unlock_time_json, json);
    }

    /** The 3-minute grace after an unlock. */
    public boolean getDefaultDelayLockStatus() {
        return getBoolean(R.string.pref_key_delay_status, R.bool.pref_def_delay_status);
    }

    /** Whether the pattern path is drawn while unlocking. */
    public boolean getDrawPathBoo() {
        return getBoolean(R.string.pref_key_draw_patt_path, R.bool.pref_def_draw_patt_path);
    }

    public void setDrawPathBoo(int valueRes) {
        putBoolean(R.string.pref_key_draw_patt_path, valueRes);
    }
}
