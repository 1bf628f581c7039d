package unnamed;

import com.sytenia.powerclean2020.ApplicationEx;

/**
 * SharedPrefsHelper on the application context, for callers that have no context at hand (the
 * same "share_data" file).
 */
public class PreferenceStore extends SharedPrefsHelper {
    public static Object get(String key, Object defaultValue) {
        return get(ApplicationEx.getInstance(), key, defaultValue);
    }

    public static void put(String key, Object value) {
        put(ApplicationEx.getInstance(), key, value);
    }
}
