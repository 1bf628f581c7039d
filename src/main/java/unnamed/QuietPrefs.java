/*
 * Static helpers over one private preferences file that holds the quiet white and black lists as
 * strings, along with boolean flags.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class QuietPrefs {

	public static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences("quiet_notifications_shared", Context.MODE_PRIVATE);
	}

	/**
	 * Returns %%%% when no white list was ever saved, which the loader reads as a cue to use the
	 * built-in whitelist.
	 */
	public static String getWhiteList(Context context) {
		return getPreference(context).getString(
				"quiet_notifications_white_list", "%%%%");
	}
	
	public static void setWhiteList(Context context, String whiteList) {
		SharedPreferences preferences = getPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("quiet_notifications_white_list", whiteList);
		// commit writes synchronously and blocks the caller until the write is done.
		editor.commit();
	}
	
	public static String getBlackList(Context context){
	    return getPreference(context).getString("quiet_notifications_back_list", "%%%%");
	}
	
	
	public static void setBlackList(Context context, String blackList) {
		SharedPreferences preferences = getPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("quiet_notifications_back_list", blackList);
		editor.commit();
	}
	
	/**
	 * Returns false for a missing key, and also when the read fails, as with a non-boolean value
	 * under that key.
	 */
	public static boolean getBooleanforName(Context context, String key){
	    boolean isType = false;
	    try {
	        isType = getPreference(context).getBoolean(key, false);
        } catch (Exception e) {}
	    return isType;
	}
	
}
