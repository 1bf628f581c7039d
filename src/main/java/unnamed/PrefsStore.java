package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one preferences file with a single Editor kept for the object's lifetime.
 */
public class PrefsStore {

    private SharedPreferences p;
    private SharedPreferences.Editor e;

    public PrefsStore(Context context, String prefsfilename) {
        p = context.getSharedPreferences(prefsfilename, Context.MODE_PRIVATE);
        e = p.edit();
    }

    public String getPrefString(String pref, String def) {
       return p.getString(pref, def);
    }

    public void setPrefString(String pref, String value) {
        e.putString(pref, value);
        // commit writes synchronously before returning.
        e.commit();
    }
}
