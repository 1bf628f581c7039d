package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

/**
 * The stored lock credential and its display options, read once from LockPrefs. lockType is 1
 * for a PIN and 2 for a pattern (the default); password and pattern are null when not set.
 */
public class LockConfig {
    public String password;
    public String pattern;
    public int lockType = 2;
    /** Grid size of the pattern (3 = 3x3). */
    public int patternSize = 3;
    public boolean tactileFeedback = false;
    public boolean switchButtons = false;
    /** Draws no path while the pattern is entered ("hide pattern path"). */
    public boolean stealthMode;
    public boolean errorStealthMode = false;
    public boolean toastOnWrongPattern = false;

    public LockConfig(Context context) {
        LockPrefs prefs = new LockPrefs(context);
        password = prefs.getString(R.string.pref_key_password);
        pattern = prefs.getString(R.string.pref_key_pattern);
        if (context.getString(R.string.pref_val_lock_type_password).equals(prefs.getString(R.string.pref_key_lock_type))) {
            lockType = 1;
        }
        try {
            patternSize = Integer.parseInt(prefs.getString(R.string.pref_key_pattern_size));
        } catch (Exception e) {
            // not stored yet: 3x3
        }
        stealthMode = !prefs.getDrawPathBoo();
    }

    public static boolean hasLockEmail(Context context) {
        return !TextUtils.isEmpty(ApplicationEx.getInstance().getGlobalSettingPreference()
                .getString("lock_safe_email", null));
    }
}
