package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's ad-priority store, kept in SharedPreferences: the first-launch time, the install
 * channel and sub-channel, and the priority data (a JSON object of slot name to a list of ad
 * sources). This build has no ad server, so the data is whatever was stored; with none stored,
 * getPriorityList answers an empty list and the caller's fallback runs.
 */
public class AdPriorityManager {
    private static final String PREFS_NAME = "ad_priority";
    private static final String KEY_DATA = "priority_data";
    private static AdPriorityManager instance;
    private final SharedPreferences prefs;

    private AdPriorityManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AdPriorityManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdPriorityManager(context);
        }
        return instance;
    }

    public void setFirstLaunch(long firstLaunchTime) {
        prefs.edit().putLong("first_launch", firstLaunchTime).apply();
    }

    public void setChannel(String channel) {
        prefs.edit().putString("channel", channel).apply();
    }

    public void setSubChannel(String subChannel) {
        prefs.edit().putString("sub_channel", subChannel).apply();
    }

    /**
     * The stored priority data; an empty object when none is stored or it does not parse.
     */
    public JSONObject getAdPriorityData() {
        try {
            return new JSONObject(prefs.getString(KEY_DATA, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The ad sources stored for the slot, in order; empty when the slot has none.
     */
    public List<String> getPriorityList(String slot) {
        List<String> list = new ArrayList<>();
        JSONArray sources = getAdPriorityData().optJSONArray(slot);
        if (sources != null) {
            for (int i = 0; i < sources.length(); i++) {
                String source = sources.optString(i, null);
                if (source != null) {
                    list.add(source);
                }
            }
        }
        return list;
    }
}
