/*
 * Counts ad clicks and ad shows in persistent PreferenceStore entries, keeping a lifetime total, a
 * last-event time and a per-day count for each, and gathers named values in an in-memory map
 * through one shared instance. The two collection methods update the stored counters. sendEvent
 * copies those counters into the map as events, but only for the kinds whose last event fell
 * today.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AdStatistics {
    private static AdStatistics instance = null;
    
    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls still
     * share one object.
     */
    public static synchronized AdStatistics getInstance() {
        if ( instance == null ) {
            instance = new AdStatistics();
        }
        return instance;
    }
    
    
    private Map<String, Object> events = new HashMap<String, Object>();
    
    private AdStatistics() {}
    
    public void collectionAdClick() {
        int total = (Integer) PreferenceStore.get("ad_click_times", 0);
        total = total + 1;
        PreferenceStore.put("ad_click_times", total);
        
        // The previous time must be read before it is overwritten with now. Its default of now
        // makes the very first click count as today.
        long lastTime = (Long) PreferenceStore.get("ad_last_click_time", System.currentTimeMillis());
        PreferenceStore.put("ad_last_click_time", System.currentTimeMillis());
        
        // Example: a stored today count of 7 with the last click yesterday gives 1, and with the
        // last click earlier today gives 8.
        int todayTotal = (Integer) PreferenceStore.get("ad_click_today_times", 0);
        if (DateUtils.isToday(lastTime)) {
            todayTotal = todayTotal + 1;
        } else {
            todayTotal = 1;
        }
        PreferenceStore.put("ad_click_today_times", todayTotal);
    }
    
    public void collectionAdShow() {
        int total = (Integer) PreferenceStore.get("ad_show_times", 0);
        total = total + 1;
        PreferenceStore.put("ad_show_times", total);
        
        long lastTime = (Long) PreferenceStore.get("ad_last_show_time", System.currentTimeMillis());
        PreferenceStore.put("ad_last_show_time", System.currentTimeMillis());
        
        int todayTotal = (Integer) PreferenceStore.get("ad_show_today_times", 0);
        if (DateUtils.isToday(lastTime)) {
            todayTotal = todayTotal + 1;
        } else {
            todayTotal = 1;
        }
        PreferenceStore.put("ad_show_today_times", todayTotal);
    }
    
    public void logEvent(String key, Object value) {
        if ( events == null ) {
            throw( new java.lang.NullPointerException("You haven't initialized!!!") );
        }
        // Spaces become underscores, so "ad total click times" is stored as
        // "ad_total_click_times". A repeated key replaces the earlier value.
        String eventName = key.replace(" ", "_");
        events.put(eventName, value);
    }
    
    public void sendEvent() {
        // Nothing is added unless the map already holds at least one event.
        if ( events != null && events.size() > 0 ) {
            long lastClickTime = (Long) PreferenceStore.get("ad_last_click_time", System.currentTimeMillis());
            long lastShowTime = (Long) PreferenceStore.get("ad_last_show_time", System.currentTimeMillis());
            if (DateUtils.isToday(lastClickTime)) {
                logEvent("ad total click times", (Integer) PreferenceStore.get("ad_click_times", 0));
                logEvent("ad today click times", (Integer) PreferenceStore.get("ad_click_today_times", 0));
            }
            if (DateUtils.isToday(lastShowTime)) {
                logEvent("ad total show times", (Integer) PreferenceStore.get("ad_show_times", 0));
                logEvent("ad today show times", (Integer) PreferenceStore.get("ad_show_today_times", 0));
            }
        }
    }
}
