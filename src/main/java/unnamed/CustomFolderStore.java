/*
 * Persists the user's custom clean locations as one JSON array string under the key
 * jsonCustomfolders in the application's global settings preferences. Each entry mirrors a
 * FeatureFlags: subtitle as desc, title as path, checked as isDir, the five other flags as the is*
 * keys, and items as typeslist. The add, remove and update methods rewrite the whole string with a
 * synchronous commit, then clear the application's junk list and set its last scan time to 0.
 * getAllCustomList reads the string back into FeatureFlags objects.
 */
package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sytenia.powerclean2020.ApplicationEx;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFolderStore {

    /**
     * Appends one entry built from cleanFeature. str is only checked for existence; the stored
     * path comes from cleanFeature.title. An empty or missing path returns true with nothing
     * written, and a JSON error returns false before anything is written. Paths are not compared,
     * so adding the same folder twice stores two entries.
     */
    public static boolean addUserCustomFolder(Activity activity, String str,
                                              FeatureFlags cleanFeature) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        File file = new File(str);
        if (file == null || !file.exists()) {
            return true;
        }
        ApplicationEx application = (ApplicationEx) activity.getApplication();
        SharedPreferences globalSettingPreference = application.getGlobalSettingPreference();
        try {
            String string = globalSettingPreference.getString("jsonCustomfolders", "[]");
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("desc", cleanFeature.subtitle);
            jSONObject.put("path", cleanFeature.title);
            jSONObject.put("isDir", cleanFeature.checked);
            jSONObject.put("isAllFiletypes", cleanFeature.clickable);
            jSONObject.put("isCustomtypes", cleanFeature.highlighted);
            JSONArray jSONArray = null;
            // typeslist is written only when custom types are on and the list is non-null.
            // Otherwise the key is absent and reads back as no types.
            if (cleanFeature.highlighted && cleanFeature.items != null) {
                jSONArray = new JSONArray();
                for (String type : cleanFeature.items) {
                    jSONArray.put(type);
                }
            }
            if (jSONArray != null) {
                jSONObject.put("typeslist", jSONArray);
            }
            jSONObject.put("isFilesonly", cleanFeature.expanded);
            jSONObject.put("isFilesAndSubs", cleanFeature.locked);
            jSONObject.put("isFilesAndSubsAll", cleanFeature.dismissed);
            // With nothing stored yet (the default "[]"), a fresh array is built instead of
            // parsing. Otherwise a malformed stored string throws here and the method returns
            // false.
            if (string.equals("[]")) {
                JSONArray jSONArray2 = new JSONArray();
                jSONArray2.put(jSONObject);
                string = jSONArray2.toString();
            } else {
                JSONArray jSONArray3 = new JSONArray(string);
                jSONArray3.put(jSONObject);
                string = jSONArray3.toString();
            }
            SharedPreferences.Editor edit = globalSettingPreference.edit();
            edit.putString("jsonCustomfolders", string);
            edit.commit();
            application.setJunks(null);
            application.setLastScanTime(0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Adds a single file entry: desc is the file name, path is its absolute path and isDir is
     * false. No flags or typeslist are written, so getAllCustomList reads the flags back as false
     * with no items. An empty or missing path returns true without writing, and exceptions return
     * false without printing.
     */
    public static boolean addUserCustomFile(Activity activity, String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        File file = new File(str);
        if (file == null || !file.exists()) {
            return true;
        }
        ApplicationEx application = (ApplicationEx) activity.getApplication();
        SharedPreferences globalSettingPreference = application.getGlobalSettingPreference();
        try {
            String string =
                    globalSettingPreference.getString("jsonCustomfolders", "[]");
            FeatureFlags cleanFeature = new FeatureFlags();
            cleanFeature.subtitle = file.getName();
            cleanFeature.title = file.getAbsolutePath();
            cleanFeature.checked = false;
            JSONArray jSONArray = null;
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("desc", cleanFeature.subtitle);
            jSONObject.put("path", cleanFeature.title);
            jSONObject.put("isDir", cleanFeature.checked);
            if (string.equals("[]")) {
                jSONArray = new JSONArray();
                jSONArray.put(jSONObject);
                string = jSONArray.toString();
            } else {
                jSONArray = new JSONArray(string);
                jSONArray.put(jSONObject);
                string = jSONArray.toString();
            }
            SharedPreferences.Editor edit = globalSettingPreference.edit();
            edit.putString("jsonCustomfolders", string);
            edit.commit();
            application.setJunks(null);
            application.setLastScanTime(0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes list[index], then rebuilds the stored array from the remaining list rather than from
     * the stored string, so the list must hold every stored entry or the others are lost. A bad
     * index throws before anything is written. Unlike add, typeslist is written whenever items is
     * non-empty, whether or not custom types are on.
     */
    public static boolean removeUserCustom(Activity activity, ArrayList<FeatureFlags> list,
                                           int index) {
        ApplicationEx application = (ApplicationEx) activity.getApplication();
        SharedPreferences globalSettingPreference = application.getGlobalSettingPreference();
        list.remove(index);
        boolean success = true;
        JSONArray jSONArray = new JSONArray();
        for (FeatureFlags cleanFeature : list) {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("desc", cleanFeature.subtitle);
                jSONObject.put("path", cleanFeature.title);
                jSONObject.put("isDir", cleanFeature.checked);
                jSONObject.put("isAllFiletypes", cleanFeature.clickable);
                jSONObject.put("isCustomtypes", cleanFeature.highlighted);
                jSONObject.put("isFilesonly", cleanFeature.expanded);
                jSONObject.put("isFilesAndSubs", cleanFeature.locked);
                jSONObject.put("isFilesAndSubsAll", cleanFeature.dismissed);
                if (cleanFeature.items != null && cleanFeature.items.size() > 0) {
                    JSONArray typesArray = new JSONArray();
                    for (String type : cleanFeature.items) {
                        typesArray.put(type);
                    }
                    jSONObject.put("typeslist", typesArray);
                }
                jSONArray.put(jSONObject);
            } catch (Exception e) {
                success = false;
            }
        }
        SharedPreferences.Editor edit = globalSettingPreference.edit();
        edit.putString("jsonCustomfolders", jSONArray.toString());
        edit.commit();
        application.setJunks(null);
        application.setLastScanTime(0L);
        return success;
    }

    /**
     * Finds stored entries whose path equals jSONObject's path and overwrites their five flags and
     * typeslist from cleanFeature; desc, path and isDir are kept. Every matching entry is updated,
     * and entries with an empty path never match. With no match the array is rewritten unchanged
     * and the cache is still reset.
     */
    public static boolean updateUserCustom(Activity activity, JSONObject jSONObject,
                                           FeatureFlags cleanFeature) {
        ApplicationEx application = (ApplicationEx) activity.getApplication();
        SharedPreferences globalSettingPreference = application.getGlobalSettingPreference();
        try {
            String path = jSONObject.optString("path");
            String string = globalSettingPreference.getString("jsonCustomfolders", "[]");
            JSONArray jSONArray = new JSONArray(string);
            if (jSONObject != null) {
                // Declared outside the loop, so once built it is reused for later matches; since
                // it comes from the same items, its contents are the same.
                JSONArray jSONArray2 = null;
                for (int i = 0; i < jSONArray.length(); i++) {
                    String entryPath = jSONArray.getJSONObject(i).optString("path");
                    if (!TextUtils.isEmpty(entryPath) && entryPath.equals(path)) {
                        jSONArray.getJSONObject(i).put("isAllFiletypes", cleanFeature.clickable);
                        jSONArray.getJSONObject(i).put("isCustomtypes", cleanFeature.highlighted);
                        jSONArray.getJSONObject(i).put("isFilesonly", cleanFeature.expanded);
                        jSONArray.getJSONObject(i).put("isFilesAndSubs", cleanFeature.locked);
                        jSONArray.getJSONObject(i).put("isFilesAndSubsAll", cleanFeature.dismissed);
                        if (cleanFeature.highlighted && cleanFeature.items != null) {
                            jSONArray2 = new JSONArray();
                            for (String type : cleanFeature.items) {
                                jSONArray2.put(type);
                            }
                        }
                        if (jSONArray2 != null) {
                            jSONArray.getJSONObject(i).put("typeslist", jSONArray2);
                        } else {
                            // org.json removes the key when put is given null, so turning custom
                            // types off deletes typeslist rather than storing an empty list.
                            jSONArray.getJSONObject(i).put("typeslist", null);
                        }
                    }
                }
            }
            SharedPreferences.Editor edit = globalSettingPreference.edit();
            edit.putString("jsonCustomfolders", jSONArray.toString());
            edit.commit();
            application.setJunks(null);
            application.setLastScanTime(0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads every stored entry back into FeatureFlags, in stored order. The context must be an
     * Activity or a Service; the Service branch opens the preferences file by name rather than
     * through the application. Missing booleans read as false and missing strings as empty. If
     * parsing fails partway, the entries read so far are returned; with nothing stored the list is
     * empty.
     */
    public static ArrayList<FeatureFlags> getAllCustomList(Context context) {
        ArrayList<FeatureFlags> arrayList = new ArrayList<FeatureFlags>();
        SharedPreferences sharedPreferences = null;
        if (context instanceof Activity) {
            sharedPreferences = ((ApplicationEx) ((Activity) context).getApplication())
                    .getGlobalSettingPreference();
        } else if (context instanceof Service) {
            sharedPreferences = context.getSharedPreferences("com.sytenia.powerclean2020_preferences",
                    Context.MODE_PRIVATE);
        }
        String string = sharedPreferences.getString("jsonCustomfolders", "[]");
        if (!string.equals("[]")) {
            try {
                JSONArray jSONArray = new JSONArray(string);
                for (int i = 0; i < jSONArray.length(); i++) {
                    FeatureFlags cleanFeature = new FeatureFlags();
                    cleanFeature.subtitle = jSONArray.getJSONObject(i).optString("desc");
                    cleanFeature.title = jSONArray.getJSONObject(i).optString("path");
                    cleanFeature.checked = jSONArray.getJSONObject(i).optBoolean("isDir");
                    cleanFeature.clickable = jSONArray.getJSONObject(i).optBoolean("isAllFiletypes");
                    cleanFeature.highlighted =
                            jSONArray.getJSONObject(i).optBoolean("isCustomtypes");
                    cleanFeature.expanded = jSONArray.getJSONObject(i).optBoolean("isFilesonly");
                    cleanFeature.locked = jSONArray.getJSONObject(i).optBoolean("isFilesAndSubs");
                    cleanFeature.dismissed =
                            jSONArray.getJSONObject(i).optBoolean("isFilesAndSubsAll");
                    // Only a present typeslist fills items, and empty strings in it are dropped.
                    // Without one, items is left unset here.
                    if (jSONArray.getJSONObject(i).opt("typeslist") != null) {
                        JSONArray jSONArray2 =
                                (JSONArray) jSONArray.getJSONObject(i).get("typeslist");
                        ArrayList<String> arrayList2 = new ArrayList<String>();
                        for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                            String type = jSONArray2.optString(i2);
                            if (!TextUtils.isEmpty(type)) {
                                arrayList2.add(type);
                            }
                        }
                        cleanFeature.items = arrayList2;
                    }
                    arrayList.add(cleanFeature);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }
}
