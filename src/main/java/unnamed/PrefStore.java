package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rate-dialog state that AppRater checks, in the prefs file AgreementPrefs.FILE.
 */
public class PrefStore {
    private final SharedPreferences prefs;

    public PrefStore(Context context) {
        prefs = context.getSharedPreferences(AgreementPrefs.FILE, Context.MODE_PRIVATE);
    }

    public boolean getPrefBoolean(boolean defaultValue) {
        return prefs.getBoolean("pref_boolean", defaultValue);
    }

    public int getPrefIntNumber() {
        return prefs.getInt("pref_int_number", 0);
    }
}
