package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values kept in SharedPreferences. put/get use the file "share_data". putToNew writes the
 * file "share_data_new"; getByTransfer reads that file first and falls back to "share_data" for a
 * key that was only written with put. SpUtil, ExtraDataStore, PrefUtils, AdPrefs and AdShowPrefs
 * are this class under other names, so a key lands in the same file whichever name writes it.
 */
public class SharedPrefsHelper {
    public static final String FILE = "share_data";
    public static final String NEW_FILE = "share_data_new";

    public static void put(Context context, String key, Object value) {
        write(context.getSharedPreferences(FILE, Context.MODE_PRIVATE), key, value);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return read(context.getSharedPreferences(FILE, Context.MODE_PRIVATE), key, defaultValue);
    }

    public static void putToNew(Context context, String key, Object value) {
        write(context.getSharedPreferences(NEW_FILE, Context.MODE_PRIVATE), key, value);
    }

    public static Object getByTransfer(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(NEW_FILE, Context.MODE_PRIVATE);
        if (!prefs.contains(key)) {
            prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }
        return read(prefs, key, defaultValue);
    }

    private static void write(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    private static Object read(SharedPreferences prefs, String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        }
        Object value = prefs.getAll().get(key);
        return value != null ? value : defaultValue;
    }
}
