/*
 * Wraps one private SharedPreferences file for string reads and writes. The single Editor made in
 * the constructor is reused, and each write commits synchronously before returning.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefsStore(Context context, String prefsfilename) {
        prefs = context.getSharedPreferences(prefsfilename, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getPrefString(String pref, String def) {
       return prefs.getString(pref, def);
    }

    public void setPrefString(String pref, String value) {
        editor.putString(pref, value);
        editor.commit();
    }
}
