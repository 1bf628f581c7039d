/*
 * Builds the list of cards shown on a cleaning result screen and hands it to a registered
 * listener. Each public entry method resets the list and then works on a background executor. It
 * appends at most one permission or shortcut card, chosen by rotating through the authority list,
 * and puts a family-app card at the front when some of its packages are not installed. It then
 * picks one recommendation card from a rotating list, inserts it at the front and passes the live
 * list to the listener. Rotation positions live in global preferences, and pending flags let
 * refreshAsyncCard stand in generic cards for slow or asynchronous checks.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.CleanShortcutActivity;
import com.sytenia.powerclean2020.activity.GameBoostActivity;
import com.sytenia.powerclean2020.activity.GameBoostShortcutActivity;
import com.sytenia.powerclean2020.activity.LionFamilyActivity;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ResultCardBuilder {
    private Context context;
    /**
     * Shared card list, replaced on each getResultCard or getFullScreenResultCard call and then
     * filled from the background task and the game boost callback; the listener receives this same
     * object, not a copy.
     */
    List<AdConfig> cards;
    private AdData adData;

    private String adPlacement;
    private CardListener listener;
    private AdManager adClickManager;
    private StorageInfo appInstallChecker;
    private PromoReporter cardProvider;
    /**
     * Package names of apps found by the autostart check; stays null until a power boost path in
     * addRecommendCards fills it, so clickPowerBoostCard passes null before that.
     */
    private String[] autostartPackages = null;
    /**
     * Scene code of the result screen; reportResultCard maps it to an event name, and it hides the
     * recommendation that would point back at the same scene (5 similar pictures, 6 app manager, 9
     * notification cleaner, 11 antivirus).
     */
    private int cardScene;
    public boolean hasGameBoostCard = false;
    public boolean hasPowerBoostCard = false;
    public boolean hasApplockCard = false;
    public boolean gameBoostPending = false;
    public boolean powerBoostPending = false;
    public boolean applockPending = false;
    private ArrayList<AppInfo4> importantApps;
    private List<PowerBoostActivity.AppInfo> autostartApps;
    /**
     * In scene 1 this chooses between the power and memory boost report names, and it suppresses
     * both the boost shortcut card and the power boost recommendation.
     */
    private boolean isPowerMode;

    /**
     * The ad manager is taken as a singleton built from the application context; the reporter and
     * install checker keep the given context.
     */
    public ResultCardBuilder(Context context, int cardScene, boolean isPowerMode) {
        this.context = context;
        this.cardScene = cardScene;
        this.isPowerMode = isPowerMode;
        cardProvider = new PromoReporter(context);
        adClickManager = AdManager.getInstance(context.getApplicationContext());
        appInstallChecker = new StorageInfo(context);
    }

    /**
     * Returns a card holding only those family-app ad entries whose package is not installed, or
     * null when the app has been launched at most once, when no entries exist, or when every
     * listed package is already installed.
     */
    private AdConfig createLionFamilyCard() {
        AdConfig adConfig = null;

        // With launch_number 0 or 1 the card is never offered; from the second launch onward the
        // installed-package filter decides.
        long l = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0);

        if (l > 1) {
            List<AdData> adList = AdDataManager.getInstance(context.getApplicationContext()).getAllAdDataWithSourceType("LION_FAMILY");
            if (adList != null && adList.size() > 0) {
                List<AdData> showLionFamilyList = new ArrayList<AdData>();
                for (AdData ad : adList) {
                    // Installed packages are dropped, so the card lists only apps the user could
                    // still install.
                    if (!StorageInfo.isAppInstalled(context.getApplicationContext(), ad.packageName)) {
                        showLionFamilyList.add(ad);
                    }
                }

                if (showLionFamilyList.size() > 0) {
                    adConfig = new AdConfig();
                    adConfig.setAdDataList(showLionFamilyList);
                    adConfig.setId(AdConfig.AD_TYPE_17);
                }
            }
        }
        return adConfig;
    }

    /**
     * Always returns a card; the stored total size of similar photos is formatted into its
     * highlighted span text.
     */
    private AdConfig createSimilarPicturesCard(long photoTotalSize) {
        AdConfig adConfig = new AdConfig();
        adConfig.setTitle(context.getResources().getString(R.string.similar_manager));
        adConfig.setDescription(context.getResources().getString(R.string.similar_card_des));
        adConfig.setBtnTxt(context.getResources().getString(R.string.clean_now));
        adConfig.setDrawableId(R.drawable.ico_dp);
        adConfig.setSpantext(FileSizeFormatter.valueToDiskSize(photoTotalSize));
        adConfig.setId(AdConfig.AD_TYPE_9);
        return adConfig;
    }

    /**
     * Sends a card-shown event on a new thread so preference and reporting work never blocks the
     * caller; both thread start and reporting failures are swallowed, so a lost event never
     * affects the card list.
     */
    private void reportResultCard(final String subScene) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Scene codes without a branch here, such as 3, 4 and 8, report nothing;
                        // 11 and 12 share one event name.
                        if (cardScene == 0) {
                            cardProvider.showResultCard("JUNK_CLEAN", subScene);
                        } else if (cardScene == 1) {
                            if (isPowerMode) {
                                cardProvider.showResultCard("POWER_BOOST", subScene);
                            } else {
                                cardProvider.showResultCard("MEMORY_BOOST", subScene);
                            }
                        } else if (cardScene == 2) {
                            cardProvider.showResultCard("DEVICE_COOLER", subScene);
                        } else if (cardScene == 5) {
                            cardProvider.showResultCard("SIMILAR_PIC_RESULT", subScene);
                        } else if (cardScene == 6) {
                            cardProvider.showResultCard("APP_UNINSTALL_RESULT", subScene);
                        } else if (cardScene == 7) {
                            cardProvider.showResultCard("SYSTEM_CACHE_RESULT", subScene);
                        } else if (cardScene == 9) {
                            cardProvider.showResultCard("QUIETNOTIFICATION_CLEAN", subScene);
                        } else if (cardScene == 10) {
                            cardProvider.showResultCard("UNINSTALL_RESIDUAL_CLEAN", subScene);
                        } else if (cardScene == 11 || cardScene == 12) {
                            cardProvider.showResultCard("ANTIVIRUS_RESULT", subScene);
                        }

                    } catch (Exception e) {

                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Adds at most one permission or shortcut card. In scene 1 outside power mode, a boost
     * shortcut card takes the slot when no boost shortcut exists and the last such card is over
     * three days old (259,200,000 ms); otherwise the authority list is walked from a rotated start
     * with wrap-around and the first entry whose builder returns a card is appended. Entries with
     * unknown names are skipped.
     */
    private void addAuthorityCards(List<String> authorityList) {
        boolean syncShortCutCard = false;

        // A shortcut lookup failure is only printed, so the method falls through to the authority
        // rotation as if no shortcut card were due.
        if (cardScene == 1 && !isPowerMode) {
            long shortCutTimestamp = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("result_card_shortcut", 0);
            try {
                if (!ShortcutUtils.isShortCutExist(context, context.getResources().getString(R.string.boost),
                        ShortcutUtils.getShortCutIntent(context, CleanShortcutActivity.class.getName()))) {
                    //判断上次创建boost快捷方式的时间，必须大于3天才能创建
                    if (System.currentTimeMillis() - shortCutTimestamp > 3 * 24 * 3600 * 1000) {
                        createShortcutCard();
                        syncShortCutCard = true;
                        reportResultCard("one_tap_boost");
                    }
                }
            } catch (ShortcutUtils.ShortcutException e) {
                e.printStackTrace();
            }
        }
        // Also reached when a boost shortcut already exists or the three-day gate has not passed.
        if (!syncShortCutCard) {
            long timestamp = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("authority_card_index", 0);
            // The stored value is the fixed kind number of the last shown card plus one, not its
            // list position. Example: usage_status1 last shown saves 1, stored as 2; with five
            // entries the scan starts at position 2 % 5 = 2. The caller must pass a non-empty
            // list, since size zero would divide by zero here.
            int start = (int) (timestamp % authorityList.size());
            int len = authorityList.size();
            boolean addCard = false;
            AdConfig adConfig = null;

            // First pass covers start to the end; the second loop below covers 0 to start - 1, so
            // every entry is tried exactly once.
            for (int i = start; i < len; i++) {
                String authority_cmd = authorityList.get(i);
                if (authority_cmd.equals("accessibility_card1")) {
                    adConfig = createAccessibilityCard1();
                    if (adConfig != null) {
                        cards.add(adConfig);
                        addCard = true;
                        saveAuthorityCardIndex(0);
                        reportResultCard("stop_auto_restart");
                        break;
                    }
                } else if (authority_cmd.equals("usage_status1")) {
                    adConfig = createUsageStatsCard1();
                    if (adConfig != null) {
                        cards.add(adConfig);
                        addCard = true;
                        saveAuthorityCardIndex(1);
                        reportResultCard("improve_network_analysis");
                        break;
                    }
                } else if (authority_cmd.equals("smart_lock")) {
                    adConfig = createSmartLockCard();
                    if (adConfig != null) {
                        cards.add(adConfig);
                        addCard = true;
                        saveAuthorityCardIndex(2);
                        reportResultCard("smart_lock");
                        break;
                    }
                } else if (authority_cmd.equals("accessibility_card2")) {
                    adConfig = createAccessibilityCard2();
                    if (adConfig != null) {
                        cards.add(adConfig);
                        addCard = true;
                        saveAuthorityCardIndex(3);
                        reportResultCard("completely_clean");
                        break;
                    }
                } else if (authority_cmd.equals("usage_status2")) {
                    adConfig = createUsageStatsCard2();
                    if (adConfig != null) {
                        cards.add(adConfig);
                        addCard = true;
                        saveAuthorityCardIndex(4);
                        reportResultCard("avoid_ram_overuse");
                        break;
                    }
                }
            }

            // Only runs when the first pass found nothing, completing the wrap-around; a builder
            // returning null, for example because the permission is already granted, moves on to
            // the next entry.
            if (!addCard) {
                for (int j = 0; j < start; j++) {
                    String authority_cmd = authorityList.get(j);
                    if (authority_cmd.equals("accessibility_card1")) {
                        adConfig = createAccessibilityCard1();
                        if (adConfig != null) {
                            cards.add(adConfig);
                            saveAuthorityCardIndex(0);
                            reportResultCard("stop_auto_restart");
                            break;
                        }
                    } else if (authority_cmd.equals("usage_status1")) {
                        adConfig = createUsageStatsCard1();
                        if (adConfig != null) {
                            cards.add(adConfig);
                            saveAuthorityCardIndex(1);
                            reportResultCard("improve_network_analysis");
                            break;
                        }
                    } else if (authority_cmd.equals("smart_lock")) {
                        adConfig = createSmartLockCard();
                        if (adConfig != null) {
                            cards.add(adConfig);
                            saveAuthorityCardIndex(2);
                            reportResultCard("smart_lock");
                            break;
                        }
                    } else if (authority_cmd.equals("accessibility_card2")) {
                        adConfig = createAccessibilityCard2();
                        if (adConfig != null) {
                            cards.add(adConfig);
                            saveAuthorityCardIndex(3);
                            reportResultCard("completely_clean");
                            break;
                        }
                    } else if (authority_cmd.equals("usage_status2")) {
                        adConfig = createUsageStatsCard2();
                        if (adConfig != null) {
                            cards.add(adConfig);
                            saveAuthorityCardIndex(4);
                            reportResultCard("avoid_ram_overuse");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every accessibility card of type 12 and re-runs authority selection for each one,
     * from the rotation index already advanced when that card was chosen, so a different
     * permission card can take its place.
     */
    private void refreshAuthorityCards() {
        // Iterates over a copy because removing from cards while looping over it directly would
        // throw ConcurrentModificationException.
        for (AdConfig ad : new ArrayList<AdConfig>(cards)) {
            if (ad.getId() == (AdConfig.AD_TYPE_12)) {
                cards.remove(ad);
                List<String> authortityList = cardProvider.getAuthorityList();
                addAuthorityCards(authortityList);
            }
        }
    }

    /**
     * Stores the kind number plus one, so addRecommendCards starts the next rotation one past it;
     * commit writes synchronously and any failure is ignored.
     */
    private void saveResultCardIndex(long index) {
        try {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("result_card_index", index + 1).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Chooses one recommendation card, inserts it at position 0 and notifies the listener, then
     * returns. The listener is only called from here and from refreshAsyncCard, so setListener
     * must run before cards are built. A special power boost path on the second launch is tried
     * first; otherwise entries are tried from a rotated start until one yields a card. Game boost
     * returns before its card exists, leaving insertion to the callback.
     */
    private void addRecommendCards(List<String> recommendList) {
        SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();

        // On exactly the second launch, in memory-boost scene 1 on supported devices, power boost
        // jumps ahead of the rotation without advancing the stored index.
        if (prefs.getLong("launch_number", 0) == 2 && cardScene == 1 && !isPowerMode && context != null && PowerBoostActivity.isSupport()) {
            Date now = new Date();
            Long lastTimestamp = prefs.getLong("lastpowerboosttime", 0);
            // Allowed when power boost never ran or last ran more than one hour (3,600,000 ms)
            // ago.
            if (lastTimestamp == 0 || now.getTime() - lastTimestamp > 60 * 60 * 1000) {
                powerBoostPending = true;
                try {
                    autostartApps = PowerBoostActivity.willAutostartAppInfosOfCheck(context.getApplicationContext(), 1);

                    autostartPackages = new String[autostartApps.size()];
                    for (int i = 0; i < autostartApps.size(); i++) {
                        autostartPackages[i] = autostartApps.get(i).packageName;
                    }
                    AdConfig adConfig = createPowerBoostCard();
                    if (adConfig != null) {
                        hasPowerBoostCard = true;
                        // The flag can only be false here if refreshAsyncCard(1) ran meanwhile and
                        // already inserted the generic power boost card; the method still returns
                        // so no second recommendation is added.
                        if (powerBoostPending) {
                            refreshAuthorityCards();
                            cards.add(0, adConfig);
                            listener.getCardList(cards);
                            reportResultCard("power_boost");
                        }
                        // If the card is null or the autostart check throws, control falls through
                        // to the normal rotation below.
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }

        // Same index scheme as the authority rotation. Example: seven entries and antivirus last
        // shown saves 2, stored as 3, so the scan starts at position 3 and wraps via (start + k) %
        // len through all seven.
        long timestamp = prefs.getLong("result_card_index", 0);
        int start = (int) (timestamp % recommendList.size());
        int len = recommendList.size();
        for (int k = 0; k < len; k++) {
            String card = recommendList.get((start + k) % len);
            if ("internal_applock".equals(card)) {
                // Skipped when app lock is already open; otherwise the important-app list is read
                // before building the card, and any exception moves on to the next entry.
                if (AppLockUtils.isApplockOpen()) {
                    continue;
                }
                try {
                    applockPending = true;
                    AppImportanceReader importancesReader = new AppImportanceReader(context.getApplicationContext());
                    importantApps = importancesReader.getImportanceApp();
                    AdConfig adConfig = createApplockCard();
                    if (adConfig != null) {
                        hasApplockCard = true;
                        // Still true unless refreshAsyncCard(3) has already inserted the generic
                        // app lock card, in which case this path neither inserts nor returns.
                        if (applockPending) {
                            cards.add(0, adConfig);
                            listener.getCardList(cards);
                            saveResultCardIndex(1);
                            reportResultCard("internal_applock");
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            } else if ("app_manager".equals(card)) {
                // Hidden on the app uninstall scene; elsewhere the app manager card is always
                // built, so it ends the rotation unless cards is null.
                if (6 == cardScene) {
                    continue;
                }
                AdConfig adConfig = createAppManagerCard();
                if (adConfig != null && cards != null) {
                    cards.add(0, adConfig);
                    listener.getCardList(cards);
                    saveResultCardIndex(6);
                    reportResultCard("app_manager");
                    return;
                }
                continue;
            } else if ("power_boost".equals(card)) {
                // Same gates as the early path: device support, not power mode, and at least an
                // hour since the last power boost; if the builder returns null or throws, the
                // rotation continues.
                if (context == null || !PowerBoostActivity.isSupport() || isPowerMode) {
                    continue;
                }
                Date now = new Date();
                Long lastTimestamp = prefs.getLong("lastpowerboosttime", 0);
                if (lastTimestamp != 0 && now.getTime() - lastTimestamp <= 60 * 60 * 1000) {
                    continue;
                }
                powerBoostPending = true;
                try {
                    autostartApps = PowerBoostActivity.willAutostartAppInfosOfCheck(context.getApplicationContext(), 1);
                    autostartPackages = new String[autostartApps.size()];
                    for (int j = 0; j < autostartApps.size(); j++) {
                        autostartPackages[j] = autostartApps.get(j).packageName;
                    }
                    AdConfig adConfig = createPowerBoostCard();
                    if (adConfig != null) {
                        hasPowerBoostCard = true;
                        if (powerBoostPending) {
                            refreshAuthorityCards();
                            cards.add(0, adConfig);
                            listener.getCardList(cards);
                            saveResultCardIndex(3);
                            reportResultCard("power_boost");
                        }
                        return;
                    }
                } catch (Exception e2) {
                }
            } else if ("game_boost".equals(card)) {
                // Only when no games shortcut exists; if the shortcut is present or the lookup
                // throws, the next entry is tried.
                try {
                    if (!ShortcutUtils.isShortCutExist(context, context.getResources().getString(R.string.games),
                            ShortcutUtils.getShortCutIntent(context, GameBoostShortcutActivity.class.getName()))) {
                        gameBoostPending = true;
                        // The decision arrives later through this callback; when showGameBoost is
                        // false nothing is added and no other recommendation is tried, because the
                        // method has already returned.
                        GameBoostActivity.checkGameBoost(context, new GameBoostListener() {
                            @Override
                            public void shouldShowGameBoost(boolean showGameBoost, List<String> pkgList) {
                                if (showGameBoost) {
                                    AdConfig adConfig = createGameBoostCard(pkgList);
                                    // Cleared by refreshAsyncCard(2), which inserts the app
                                    // manager card instead, so a late positive result is dropped
                                    // rather than added twice.
                                    if (gameBoostPending) {
                                        hasGameBoostCard = true;
                                        cards.add(0, adConfig);
                                        listener.getCardList(cards);
                                        saveResultCardIndex(5);
                                        reportResultCard("game_boost");
                                    }
                                }
                            }
                        });
                        // Returns right after starting the check, regardless of its eventual
                        // result.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("similar_pictures".equals(card)) {
                long photoTotalSize = prefs.getLong("similar_picture_total_size", 0);
                boolean showSimilarPictureCard = prefs.getBoolean("isShouldShowSimilarPictureCard", true);
                // Needs a positive stored photo size, the show flag (true when never set) and a
                // scene other than 5; a zero size skips to the next entry.
                if (photoTotalSize > 0 && showSimilarPictureCard &&
                        5 != cardScene) {
                    AdConfig adConfig = createSimilarPicturesCard(photoTotalSize);
                    if (adConfig != null && cards != null) {
                        cards.add(0, adConfig);
                        listener.getCardList(cards);
                        saveResultCardIndex(4);
                        reportResultCard("similar_pictures");
                        return;
                    }
                } else {
                    continue;
                }
            } else if ("notification_cleaner".equals(card)) {
                // The card needs API 18 or higher, is hidden on scene 9, and is offered only while
                // the quiet-notification switch preference has never been written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (9 == cardScene) {
                        continue;
                    }
                    if (!(QuietPrefs.getPreference(context).contains("quiet_notifications_switch"))) {
                        AdConfig adConfig = createNotificationCleanerCard();
                        if (adConfig != null && cards != null) {
                            cards.add(0, adConfig);
                            listener.getCardList(cards);
                            saveResultCardIndex(0);
                            reportResultCard("notification_cleaner");
                            return;
                        }
                    }
                } else {
                    continue;
                }
            } else if ("antivirus".equals(card)) {
                // Hidden on scene 11; on other scenes the card is null when antivirus ran within
                // the last three days, so the rotation then continues.
                if (11 == cardScene) {
                    continue;
                }
                AdConfig adConfig = createAntivirusCard();
                if (adConfig != null && cards != null) {
                    cards.add(0, adConfig);
                    listener.getCardList(cards);
                    saveResultCardIndex(2);
                    reportResultCard("antivirus");
                    return;
                }
            }
        }
    }

    /**
     * Always returns a card.
     */
    private AdConfig createAppManagerCard() {
        AdConfig adConfig = new AdConfig();
        adConfig.setTitle(context.getResources().getString(R.string.bt_main_AppManager));
        adConfig.setDescription(context.getResources().getString(R.string.app_manager_des));
        adConfig.setDrawableId(R.drawable.apk_type);
        adConfig.setBtnTxt(context.getResources().getString(R.string.btn_manage_uc));
        adConfig.setId(AdConfig.AD_TYPE_3);
        return adConfig;
    }

    /**
     * Only the first detected game package is attached; an empty list leaves the package list
     * unset.
     */
    private AdConfig createGameBoostCard(List<String> pkgList) {
        AdConfig adConfig = new AdConfig();
        adConfig.setTitle(context.getResources().getString(R.string.game_card_title));
        adConfig.setDescription(context.getResources().getString(R.string.game_card_description));
        adConfig.setBtnTxt(context.getResources().getString(R.string.bt_task_boost));
        adConfig.setId(AdConfig.AD_TYPE_6);
        if (pkgList.size() > 0) {
            List<String> pkgNames = new ArrayList<String>();
            pkgNames.add(pkgList.get(0));
            adConfig.setPkgList(pkgNames);
        }
        return adConfig;
    }

    /**
     * Same plus-one scheme as saveResultCardIndex, but for the authority rotation read at the
     * start of addAuthorityCards.
     */
    private void saveAuthorityCardIndex(long index) {
        try {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("authority_card_index", index + 1).commit();
        } catch (Exception e) {
        }
    }

    private AdConfig createNotificationCleanerCard() {
        AdConfig adConfig = new AdConfig();
        adConfig.setTitle(context.getResources().getString(R.string.clean_notification_title));
        adConfig.setDescription(context.getResources().getString(R.string.mainpage_recommend_text));
        adConfig.setBtnTxt(context.getResources().getString(R.string.clean_now));
        adConfig.setDrawableId(R.drawable.ico_notification);
        adConfig.setId(AdConfig.AD_TYPE_11);
        return adConfig;
    }

    /**
     * Chooses text from the last antivirus use time: never used gives the guide text, used more
     * than three days (259,200,000 ms) ago gives the warning text, and more recent use returns
     * null so no card is shown.
     */
    private AdConfig createAntivirusCard() {
        AdConfig adConfig = new AdConfig();
        long timeStamp = (Long) SharedPrefsHelper.get(ApplicationEx.getInstance().getApplicationContext(), "last_use_antivirus_time", 0L);

        if (timeStamp == 0) {
            adConfig.setTitle(context.getResources().getString(R.string.antivirus_title));
            adConfig.setDescription(context.getResources().getString(R.string.antivirus_guide_content));
        } else if (System.currentTimeMillis() - timeStamp > 3 * 24 * 3600 * 1000) {
            adConfig.setTitle(context.getResources().getString(R.string.antivirus_warning_message_title));
            adConfig.setDescription(context.getResources().getString(R.string.antivirus_warning_message_content));
        } else {
            return null;
        }
        adConfig.setBtnTxt(context.getResources().getString(R.string.scan_capital));
        adConfig.setDrawableId(R.drawable.ico_antivirus);
        adConfig.setId(AdConfig.AD_TYPE_18);
        return adConfig;
    }

    /**
     * With autostart apps found, the card shows their count as span text and carries every package
     * name; with none it falls back to the generic description and check button. Any exception
     * yields null, which callers treat as no card.
     */
    private AdConfig createPowerBoostCard() {
        AdConfig adConfig = new AdConfig();
        adConfig.setDrawableId(R.drawable.ico_battery_saver);
        adConfig.setId(AdConfig.AD_TYPE_4);
        adConfig.setTitle(context.getResources().getString(R.string.power_boost));
        try {
            if (autostartApps != null && autostartApps.size() > 0) {
                adConfig.setDescription(context.getResources().getString(R.string.autostart_note_with_cleanresult));
                adConfig.setBtnTxt(context.getResources().getString(R.string.bt_task_boost));
                adConfig.setSpantext(String.valueOf(autostartApps.size()));
                List<String> pkgNames = new ArrayList<String>();

                for (int i = 0; i < autostartApps.size(); i++) {
                    pkgNames.add(autostartApps.get(i).packageName);
                }
                adConfig.setPkgList(pkgNames);
            } else {
                adConfig.setDescription(context.getResources().getString(R.string.card_normal_power_boost_desc));
                adConfig.setBtnTxt(context.getResources().getString(R.string.btn_check_uc));
            }
        } catch (Exception e) {
            adConfig = null;
        }
        return adConfig;
    }

    /**
     * Removes the first package installer entry from the shared important-app list, then shows the
     * remaining count. Example: three apps including the installer give span text "2" and a
     * two-package list; a single remaining app gets a count but no package list.
     */
    private AdConfig createApplockCard() {
        AdConfig adConfig = new AdConfig();
        adConfig.setTitle(context.getResources().getString(R.string.applock));
        adConfig.setDrawableId(R.drawable.ico_applock);
        adConfig.setBtnTxt(context.getResources().getString(R.string.btn_protect_uc));
        adConfig.setId(AdConfig.AD_TYPE_7);
        if (importantApps != null && importantApps.size() > 0) {
            int count = 0;
            Iterator<AppInfo4> iterator = importantApps.iterator();
            try {
                while (iterator.hasNext()) {
                    AppInfo4 appInfo = iterator.next();
                    if (appInfo != null && appInfo.packageName != null) {
                        // Only the first match is removed, and the removal changes importantApps
                        // itself, not a copy.
                        if (appInfo.packageName.equals("com.android.packageinstaller")) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                count = importantApps.size();
                adConfig.setDescription(context.getResources().getString(R.string.app_lock_des));
                adConfig.setSpantext(count + "");
                // Package names are attached only when more than one app remains.
                if (importantApps.size() > 1) {
                    List<String> pkgNames = new ArrayList<String>();
                    for (AppInfo4 app : importantApps) {
                        pkgNames.add(app.packageName);
                    }
                    adConfig.setPkgList(pkgNames);
                }
            } catch (Exception e) {
            }
        } else
        {
            adConfig.setDescription(context.getResources().getString(R.string.card_normal_applock_desc));
        }
        return adConfig;
    }

    /**
     * Appends the boost shortcut card directly to cards and records the current time, which the
     * three-day gate in addAuthorityCards reads on later runs; apply writes in the background.
     */
    private void createShortcutCard() {
        AdConfig adConfig = new AdConfig();
        adConfig.setTitle(context.getResources().getString(R.string.card_shortcut_title));
        adConfig.setDescription(context.getResources().getString(R.string.card_shortcut_desc));
        adConfig.setDrawableId(R.drawable.ico_boost);
        adConfig.setId(AdConfig.AD_TYPE_16);
        adConfig.setBtnTxt(context.getResources().getString(R.string.btn_create_uc));
        cards.add(adConfig);
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("result_card_shortcut", System.currentTimeMillis()).apply();
    }

    /**
     * Returns null below API 21 or when usage stats permission is already granted, letting the
     * authority rotation move to its next entry.
     */
    private AdConfig createUsageStatsCard1() {
        AdConfig adConfig = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppLockUtils.isUsageStatsPermissionGranted(context)) {
            adConfig = new AdConfig();
            adConfig.setTitle(context.getResources().getString(R.string.card_usage1_title));
            adConfig.setDescription(context.getResources().getString(R.string.card_usage1_desc));
            adConfig.setBtnTxt(context.getResources().getString(R.string.btn_grant_now_uc));
            adConfig.setDrawableId(R.drawable.ico_network);
            adConfig.setId(AdConfig.AD_TYPE_14);
        }
        return adConfig;
    }

    /**
     * Same conditions as createUsageStatsCard1, with different text and type.
     */
    private AdConfig createUsageStatsCard2() {
        AdConfig adConfig = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppLockUtils.isUsageStatsPermissionGranted(context)) {
            adConfig = new AdConfig();
            adConfig.setTitle(context.getResources().getString(R.string.card_usage2_title));
            adConfig.setDescription(context.getResources().getString(R.string.card_usage2_desc));
            adConfig.setBtnTxt(context.getResources().getString(R.string.btn_grant_now_uc));
            adConfig.setDrawableId(R.drawable.ico_ram);
            adConfig.setId(AdConfig.AD_TYPE_15);
        }
        return adConfig;
    }

    /**
     * Returns null below API 16 or when the accessibility service is already enabled.
     */
    private AdConfig createAccessibilityCard1() {
        AdConfig adConfig = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !PowerAccessibilityService.isEnabled(context.getApplicationContext())) {
            adConfig = new AdConfig();
            adConfig.setTitle(context.getResources().getString(R.string.card_accessibility1_title));
            adConfig.setDescription(context.getResources().getString(R.string.card_accessibility1_desc));
            adConfig.setBtnTxt(context.getResources().getString(R.string.btn_enable_uc));
            adConfig.setDrawableId(R.drawable.ico_autostart);
            adConfig.setId(AdConfig.AD_TYPE_12);
        }
        return adConfig;
    }

    /**
     * Needs API 23 or higher, unlike the first accessibility card, and returns null once the
     * service is enabled.
     */
    private AdConfig createAccessibilityCard2() {
        AdConfig adConfig = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PowerAccessibilityService.isEnabled(context.getApplicationContext())) {
            adConfig = new AdConfig();
            adConfig.setTitle(context.getResources().getString(R.string.card_accessibility2_title));
            adConfig.setDescription(context.getResources().getString(R.string.card_accessibility2_desc));
            adConfig.setBtnTxt(context.getResources().getString(R.string.btn_enable_uc));
            adConfig.setDrawableId(R.drawable.ico_systemcache);
            adConfig.setId(AdConfig.AD_TYPE_13);
        }
        return adConfig;
    }

    /**
     * Returns a card only while smart lock is reported disabled; an exception reading that status
     * yields null.
     */
    private AdConfig createSmartLockCard() {
        AdConfig adConfig = null;
        try {
            boolean isSmartLockEnabled = BatteryHelper.getSmartLockStatusValue();
            if (!isSmartLockEnabled) {
                adConfig = new AdConfig();
                adConfig.setTitle(context.getResources().getString(R.string.dialog_smart_charge_title));
                adConfig.setDescription(context.getResources().getString(R.string.smart_charge_no_ad));
                adConfig.setBtnTxt(context.getResources().getString(R.string.btn_enable_uc));
                adConfig.setDrawableId(R.drawable.ico_sl);
                adConfig.setId(AdConfig.AD_TYPE_8);
            }
        } catch (Exception e) {
        }
        return adConfig;
    }

    /**
     * Handles a click on the card at the given position. When both the ad manager and ad data
     * exist, a non-empty link is opened and then either the family-app screen starts or the ad
     * click is recorded. Otherwise the card's package is opened when installed, or its link is
     * opened instead. Every exception, including a bad position, is swallowed.
     */
    public void clickCpaCard(int position) {
        AdConfig card = cards.get(position);
        String linkUrl = card.getLinkUrl();
        try {
            if (adClickManager != null && adData != null) {
                if (linkUrl != null && !linkUrl.equals("")) {
                    UserTypeHelper.clickShuffleAds(context, linkUrl);
                    // Links with the family-app scheme prefix open the in-app list screen instead
                    // of recording an ad click.
                    if (linkUrl.startsWith("powerclean://lion_family")) {
                        Intent intent = new Intent(context, LionFamilyActivity.class);
                        context.startActivity(intent);
                    } else {
                        adClickManager.onClickAd(adPlacement, adData);
                    }
                }
            } else {
                // An empty or null package name does nothing at all.
                String pkgName = card.getPackageName();
                if (pkgName != null && !pkgName.equals("")) {
                    if (appInstallChecker != null && StorageInfo.isAppInstalled(context.getApplicationContext(), pkgName)) {
                        appInstallChecker.openApp(pkgName);
                    } else {
                        UserTypeHelper.clickShuffleAds(context.getApplicationContext(), linkUrl);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing without a context; the package array may still be null if no power boost card
     * path has run.
     */
    public void clickPowerBoostCard() {
        if (context != null) {
            PowerBoostActivity.start(context, autostartPackages);
        }
    }

    /**
     * Resets cards and builds them in the background in the same order as getResultCard, so the
     * final list holds the recommendation first, then the family card, then the authority or
     * shortcut card.
     */
    public void getFullScreenResultCard() {
        cards = new ArrayList<AdConfig>();

        BackgroundExecutor.run(new Runnable() {
            @Override
            public void run() {
                List<String> authortityList = cardProvider.getAuthorityList();
                if (authortityList != null && authortityList.size() > 0) {
                    addAuthorityCards(authortityList);
                }
                AdConfig adConfig = createLionFamilyCard();
                if (adConfig != null) {
                    cards.add(0, adConfig);
                }
                List<String> recommendList = cardProvider.getRecommendList(cardScene, isPowerMode);
                if (recommendList != null && recommendList.size() > 0) {
                    addRecommendCards(recommendList);
                }
            }
        });
    }

    public void getResultCard() {
        cards = new ArrayList<AdConfig>();

        BackgroundExecutor.run(new Runnable() {
            @Override
            public void run() {
                List<String> authortityList = cardProvider.getAuthorityList();
                if (authortityList != null && authortityList.size() > 0) {
                    addAuthorityCards(authortityList);
                }
                AdConfig adConfig = createLionFamilyCard();
                if (adConfig != null) {
                    cards.add(0, adConfig);
                }
                List<String> recommendList = cardProvider.getRecommendList(cardScene, isPowerMode);
                if (recommendList != null && recommendList.size() > 0) {
                    addRecommendCards(recommendList);
                }
            }
        });
    }

    /**
     * Replaces a pending asynchronous card with a generic one: 1 for power boost, 2 for game
     * boost, 3 for app lock; other values do nothing. Clearing the pending flag first stops the
     * late result from adding its own card, and each case notifies the listener and advances the
     * recommendation rotation.
     */
    public void refreshAsyncCard(int cardType) {
        switch (cardType) {
            case 1:
                powerBoostPending = false;
                refreshAuthorityCards();
                AdConfig adConfig = new AdConfig();
                adConfig.setTitle(context.getResources().getString(R.string.power_boost));
                adConfig.setDescription(context.getResources().getString(R.string.card_normal_power_boost_desc));
                adConfig.setDrawableId(R.drawable.ico_battery_saver);
                adConfig.setBtnTxt(context.getResources().getString(R.string.btn_check_uc));
                adConfig.setId(AdConfig.AD_TYPE_4);
                cards.add(0, adConfig);
                listener.getCardList(cards);
                saveResultCardIndex(3);
                reportResultCard("power_boost");
                break;
            // The app manager card stands in for game boost, but index 5 is the game boost number,
            // so the next rotation starts after game boost rather than after app manager.
            case 2:
                gameBoostPending = false;
                adConfig = createAppManagerCard();
                cards.add(0, adConfig);
                listener.getCardList(cards);
                saveResultCardIndex(5);
                reportResultCard("app_manager");
                break;
            case 3:
                applockPending = false;
                adConfig = new AdConfig();
                adConfig.setTitle(context.getResources().getString(R.string.applock));
                adConfig.setDescription(context.getResources().getString(R.string.card_normal_applock_desc));
                adConfig.setDrawableId(R.drawable.ico_applock);
                adConfig.setBtnTxt(context.getResources().getString(R.string.btn_manage_uc));
                adConfig.setId(AdConfig.AD_TYPE_7);
                cards.add(0, adConfig);
                listener.getCardList(cards);
                saveResultCardIndex(1);
                reportResultCard("internal_applock");
                break;
        }
    }

    public static interface CardListener {
        void getCardList(List<AdConfig> list);
    }

    /**
     * Must be called before getResultCard or getFullScreenResultCard, because card insertion calls
     * the listener without a null check.
     */
    public void setListener(CardListener listener) {
        this.listener = listener;
    }
}
