/*
 * Chooses which card, if any, the main pager shows, and records the choice in the global setting
 * preferences. getFragment and getGuideAdvanceFragment offer a card only while isResultPageDue
 * holds. They try a notification-cleaner card first, then an app-lock card, and in getFragment
 * last a power-boost card. Each card is gated by a preference flag that showing it sets. A
 * returned card stamps the card time, clears needJudge and sets ApplicationEx.hasMainPagerCard.
 * The instance field showGuideAdvance links the two methods: once it is cleared, the guide path
 * returns null. getAddPowerBoostPackageName reads a stored JSON list of package names.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPagerCardManager {

    private Context context;
    private static volatile MainPagerCardManager instance;
    private SharedPreferences preferences;
    /**
     * Cleared when getFragment picks a notification-cleaner or app-lock card, or when
     * getGuideAdvanceFragment returns any card. Nothing here sets it back, so the guide path stays
     * closed for the rest of this instance.
     */
    private boolean showGuideAdvance = true;
    /**
     * Read by isNeedToJudgeAgainPowerBoost. It is reset to false whenever a card is returned or
     * resetJudge runs.
     */
    public static boolean needJudge = false;

    private MainPagerCardManager(Context context) {
        this.context = context;
        this.preferences = ApplicationEx.getInstance().getGlobalSettingPreference();
    }

    /**
     * Parses the stored string as a JSON array of objects and collects the "packageName" of at
     * most the first three; five objects yield three names. It returns null, not an empty list,
     * when the key is absent (the "null" default) or any parse step throws. That is because the
     * list is assigned only after the loop finishes.
     */
    public static List<String> getAddPowerBoostPackageName(){
        List<String> packageNames = null;
        String packageName = ApplicationEx.getInstance().getGlobalSettingPreference().getString("main_pager_add_power_boost_packagename", "null");
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().remove("main_pager_add_power_boost_packagename");

        if(!packageName.equals("null")){
            try{
                List<String> parsedNames = new ArrayList<>();
                JSONArray jarray = new JSONArray(packageName);
                for(int i=0; i<jarray.length();i++){
                    if(i >= 3){
                        break;
                    }
                    JSONObject object = jarray.getJSONObject(i);
                    parsedNames.add(object.getString("packageName"));
                }
                packageNames = parsedNames;
            }catch (Exception e){}
        }

        return packageNames;
    }

    /**
     * Double-checked locking on the volatile field creates one manager, and any context passed
     * after the first call is ignored.
     */
    public static MainPagerCardManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MainPagerCardManager.class) {
                if (instance == null) {
                    instance = new MainPagerCardManager(context);
                }
            }
        }
        return instance;
    }

    public static int getPowerBoostAppSize(){
        return ApplicationEx.getInstance().getGlobalSettingPreference().getInt("main_pager_power_boost_app_size", 0);
    }

    public static void resetJudge() {
        needJudge = false;
    }

    /**
     * Codes are 0 for notification cleaner, 1 for power boost and 2 for app lock. Any other code
     * logs nothing.
     */
    private void reportCardShown(int type) {
        switch (type) {
            case 0: {
                FlurryEventLogger.countMainPagePromptFlurry(context, 0, "Notification Cleaner");
                break;
            }
            case 1: {
                FlurryEventLogger.countMainPagePromptFlurry(context, 0, "PowerBoost Cleaner");
                break;
            }
            case 2: {
                FlurryEventLogger.countMainPagePromptFlurry(context, 0, "AppLock");
                break;
            }
            default:
                break;
        }
    }

    /**
     * 设置是否添加了卡片
     */
    private void setCardAdded(boolean flag) {
        this.preferences.edit().putBoolean("main_pager_add_card", flag).apply();
    }

    /**
     * Due only when "open_result_page" is true and more than 7,200,000 ms (two hours) have passed
     * since the saved card time. With no saved time, the stored 0 makes the gap huge, so the first
     * check passes as soon as the flag is set.
     */
    private boolean isResultPageDue() {
        long resultTime = getCardTime();
        return ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_result_page", false)
                && (System.currentTimeMillis() - resultTime) > 7200000;
    }

    /**
     * One-shot gate. It is true only when "lastpowerboosttime" is unset, the app has launched at
     * least five times, "is_show_main_pager_power_boost" is still true and
     * PowerBoostActivity.isSupport() holds. A true result clears that flag, so every later call
     * returns false.
     */
    private boolean shouldShowPowerBoostCard() {
        boolean flag = false;
        long lastShowMainPagerPowerBoostCardTime = this.preferences.getLong("lastpowerboosttime", 0l);
        boolean isShowMainPagerPowerBoostCard = this.preferences.getBoolean("is_show_main_pager_power_boost", true);
        long launchNumber = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0);

        if(lastShowMainPagerPowerBoostCardTime == 0l && launchNumber >= 5 && isShowMainPagerPowerBoostCard && PowerBoostActivity.isSupport()){
            flag = true;
            preferences.edit().putBoolean("is_show_main_pager_power_boost", false).apply();
        }

        return flag;
    }

    private void saveCardTime() {
        this.preferences.edit().putLong("main_pager_add_card_time", System.currentTimeMillis()).apply();
    }

    private long getCardTime() {
        return this.preferences.getLong("main_pager_add_card_time", 0);
    }

    /**
     * 获取Fragment
     */
    public Fragment getFragment() {
        BaseMainPagerCardFragment fragment = null;
        if (this.isResultPageDue()) {
            // The notification-cleaner card needs API 18+, neither "is_show_tab" nor
            // "is_show_notification_guide_advance" set, and no "quiet_notifications_switch" key in
            // QuietPrefs. Writing "is_show_tab" makes this card one-shot and also closes the
            // app-lock branch, which needs that flag false. After this card shows once, the next
            // due call can only reach the power-boost branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && !this.preferences.getBoolean("is_show_tab", false)
                    && !this.preferences.getBoolean("is_show_notification_guide_advance", false)
                    && !QuietPrefs.getPreference(context).contains("quiet_notifications_switch")
                    ) {
                this.preferences.edit().putBoolean("is_show_tab", true).apply();
                fragment = new NotificationCleanerCard();
                this.showGuideAdvance = false;
                this.setCardAdded(true);
                this.reportCardShown(0);
            } else if (!this.preferences.getBoolean("is_show_tab", false)
                    && !this.preferences.getBoolean("is_show_tab_app_lock", false)
                    && !this.preferences.getBoolean("is_show_applock_guide_advance", false)
                    && !AppLockUtils.isApplockOpen()) {
                this.preferences.edit().putBoolean("is_show_tab_app_lock", true).apply();
                fragment = new AppLockCard();
                this.showGuideAdvance = false;
                this.setCardAdded(true);
                this.reportCardShown(2);
            } else if (this.shouldShowPowerBoostCard() && getPowerBoostAppSize() > 0){
                fragment = new PowerBoostPagerCard();
                this.setCardAdded(true);
                this.reportCardShown(1);
                needJudge = false;
            }
        }
        // With no card, clear the added flag and the app-wide marker. With a card, stamp the card
        // time, which restarts the two-hour wait in isResultPageDue.
        if (fragment == null) {
            this.setCardAdded(false);
            ApplicationEx.hasMainPagerCard = false;
        } else {
            this.saveCardTime();
            needJudge = false;
            ApplicationEx.hasMainPagerCard = true;
        }

        return fragment;
    }

    /**
     * All three must hold: needJudge set, at least five launches, and a positive stored app size.
     */
    public boolean isNeedToJudgeAgainPowerBoost(){
        long launchNumber = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0);
        return needJudge && launchNumber >= 5 && getPowerBoostAppSize() > 0;
    }

    /**
     * Only index 1 yields a card, a power-boost card that is logged as shown; any other index
     * returns null. Unlike getFragment, it writes no preferences, card time or markers.
     */
    public Fragment getFragment(int fragmentIndex){
        Fragment fragment = null;
        switch (fragmentIndex){
            case 1:{
                this.reportCardShown(1);
                fragment = new PowerBoostPagerCard();
                break;
            }
        }
        return fragment;
    }

    /**
     * 获取引导提醒的Fragment
     */
    public Fragment getGuideAdvanceFragment() {
        BaseMainPagerCardFragment fragment = null;
        // Same first two branches as getFragment, but only while showGuideAdvance is true, and it
        // never offers the power-boost card.
        if (this.isResultPageDue() && this.showGuideAdvance) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && !this.preferences.getBoolean("is_show_tab", false)
                    && !this.preferences.getBoolean("is_show_notification_guide_advance", false)
                    && !QuietPrefs.getPreference(context).contains("quiet_notifications_switch")
                    ) {
                this.preferences.edit().putBoolean("is_show_tab", true).apply();
                fragment = new NotificationCleanerCard();
                this.setCardAdded(true);
                this.reportCardShown(0);
            } else if (!this.preferences.getBoolean("is_show_tab", false)
                    && !this.preferences.getBoolean("is_show_tab_app_lock", false)
                    && !this.preferences.getBoolean("is_show_applock_guide_advance", false)
                    && !AppLockUtils.isApplockOpen()) {
                this.preferences.edit().putBoolean("is_show_tab_app_lock", true).apply();
                fragment = new AppLockCard();
                this.setCardAdded(true);
                this.reportCardShown(2);
            }
        }
        if (fragment == null) {
            this.setCardAdded(false);
            ApplicationEx.hasMainPagerCard = false;
        } else {
            this.saveCardTime();
            needJudge = false;
            // Clearing showGuideAdvance means this path returns a card at most once per manager
            // instance.
            this.showGuideAdvance = false;
            ApplicationEx.hasMainPagerCard = true;
        }

        return fragment;
    }
}
