/*
 * Lets the user pick the app's display language from a list and applies the choice at once. On
 * create, the current resource locale is turned into a display name and matched against the
 * `countries` string array to preselect a row. Tapping a row does four things in order: it saves a
 * language tag to two preference stores, rewrites the locale in the shared resource configuration,
 * clears cached scan data, and posts two EventBus events. It then brings `MainSettingActivity` to
 * the front with `FLAG_ACTIVITY_CLEAR_TOP` and finishes. Each resume logs the screen under its
 * manifest label.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.Locale;

import de.greenrobot.event.EventBus;
import unnamed.FlurryEventLogger;
import unnamed.LanguageAdapter;
import unnamed.LanguageChangedEvent;
import unnamed.LocaleRefreshEvent;
import unnamed.SpUtil;

public class LanguageSettingActivity extends BaseActivity {

    /**
     * Set in onCreate and read by saveLangusge for the global settings store; it stays null if the
     * cast fails.
     */
    private ApplicationEx app;
    private TextView titleView;

    /**
     * Returns the index in `countries` whose display name matches the current resource locale, or
     * 0 when nothing matches. That index becomes the adapter's preselected row.
     */
    private int findCurrentLanguageIndex(String[] countries) {
        Configuration configuration = getResources().getConfiguration();
        Locale locale = configuration.locale;
        // Only the language code decides the name, except for Chinese, where the country picks the
        // script. zh_CN gives "简体中文", and zh_TW or zh_HK gives "繁體中文". Any code not listed falls
        // back to "English".
        String languageName = locale.getLanguage().equals("en") ? "English"
                : locale.getLanguage().equals("de") ? "Deutsch" : locale.getLanguage().equals("it") ? "Italiano"
                        : locale.getLanguage().equals("es") ? "Español"
                                : locale.getLanguage().equals("ja") ? "日本語"
                                        : locale.getLanguage().equals("fr") ? "Français"
                                                : locale.getLanguage().equals("pt") ? "Português"
                                                        : locale.getLanguage().equals("ru") ? "Pусский"
                                                                : locale.getLanguage().equals("ar") ? "العربية"
                                                                        : locale.getLanguage().equals("tr") ? "Türkçe" :
                                                                                locale.getLanguage().equals("in") ? "Indonesia"
                                                                                        : locale.getLanguage().equals(
                                                                                                "zh")
                                                                                                ? (locale.getCountry()
                                                                                                        .equals("CN")
                                                                                                                ? "简体中文"
                                                                                                                : "繁體中文")
                                                                                                : locale.getLanguage()
                                                                                                        .equals("vi")
                                                                                                                ? "Tiếng Việt"
                                                                                                                : locale.getLanguage()
                                                                                                                        .equals("hi")
                                                                                                                                ? "हिन्दी"
                                                                                                                                : locale.getLanguage()
                                                                                                                                        .equals("th")
                                                                                                                                                ? "ไทย"
                                                                                                                                                : locale.getLanguage()
                                                                                                                                                        .equals("ko")
                                                                                                                                                                ? "한국어"
                                                                                                                                                                : "English";
        int result = 0;
        // The loop does not stop at the first hit, so a name listed twice resolves to its last
        // position.
        for (int i = 0; i < countries.length; i++) {
            if (languageName.equals(countries[i])) {
                result = i;
            }
        }
        return result;
    }

    private LanguageAdapter languageAdapter;
    private ListView languageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        titleView = (TextView) findViewById(R.id.tv_title_back);
        titleView.setText(R.string.setting_language_summary);
        // A failed cast is only printed, and onCreate carries on with `app` still null.
        try {
            app = (ApplicationEx) getApplication();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView backArrowLeftView = (ImageView) findViewById(R.id.font_icon_back);
        backArrowLeftView.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        RelativeLayout back = (RelativeLayout) findViewById(R.id.font_icon_back_click_range);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        languageList = (ListView) findViewById(R.id.language_list);
        String[] countries = getResources().getStringArray(R.array.countries);
        // This index is computed from the live configuration, so after a language switch a new
        // instance of this screen highlights the new choice.
        int index = findCurrentLanguageIndex(countries);

        languageAdapter = new LanguageAdapter(getBaseContext(), countries, index);

        languageList.setAdapter(languageAdapter);
        languageList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View list, int index, long arg3) {
                // The selection is drawn before the locale changes, although the activity finishes
                // right afterwards.
                languageAdapter.setSelectIndex(index);
                languageAdapter.notifyDataSetChanged();

                // The position is relative to the same `countries` array the adapter was built
                // from, so a tap maps to that array's name.
                changeLanguage(index);

                // Scan results and device info were built under the old locale, so they are
                // cleared before listeners react to the events below.
                clearCachedResults();
                EventBus.getDefault().post(new LanguageChangedEvent());
                EventBus.getDefault().post(new LocaleRefreshEvent());
                // With CLEAR_TOP, an existing settings screen in the task is brought back and
                // everything above it is dropped, this activity included. Its views are then
                // rebuilt under the new configuration.
                Intent intent = new Intent(LanguageSettingActivity.this, MainSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Sets the application's junk list to null and empties the stored device info list, so both
     * are produced again after the language change.
     */
    private void clearCachedResults() {
        ApplicationEx.getInstance().setJunks(null);
        clearDeviceInfoList();
    }

    /**
     * Looks up the tapped name and, if it is a known one, saves its tag and applies its Locale. An
     * unknown name changes nothing. In most branches the tag is just the language code, for
     * example "Deutsch" saves "de".
     */
    private void changeLanguage(int index) {
        String[] countries = getResources().getStringArray(R.array.countries);
        String languageName = countries[index];
        if (languageName.equals("English")) {
            Locale locale = Locale.ENGLISH;
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("Português")) {
            Locale locale = new Locale("pt");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("Deutsch")) {
            Locale locale = Locale.GERMAN;
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("Italiano")) {
            Locale locale = new Locale("it");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("Español")) {
            Locale locale = new Locale("es");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("日本語")) {
            Locale locale = new Locale("ja");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("Français")) {
            Locale locale = new Locale("fr");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("Português")) {
            Locale locale = new Locale("pt");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("Pусский")) {
            Locale locale = new Locale("ru");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("العربية")) {
            Locale locale = new Locale("ar");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("Türkçe")) {
            Locale locale = new Locale("tr");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        }
        else if (languageName.equals("Indonesia")) {
            // "in" is the code findCurrentLanguageIndex matches for "Indonesia", so the saved
            // locale and the preselection agree.
            Locale locale = new Locale("in");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("简体中文")) {
            Locale locale = new Locale("zh", "CN");
            // Simplified Chinese is the only choice that saves a tag with a country part. The
            // locale applied is zh-CN.
            String tag = "zh_CN";
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("繁體中文")) {
            Locale locale = new Locale("zh", "TW");
            // Traditional Chinese applies zh-TW but saves only "zh". The saved tag therefore
            // differs from the Simplified one by its missing country part.
            String tag = "zh";
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("हिन्दी")) {
            Locale locale = new Locale("hi");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("Tiếng Việt")) {
            Locale locale = new Locale("vi");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("ไทย")) {
            Locale locale = new Locale("th");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        } else if (languageName.equals("한국어")) {
            Locale locale = new Locale("ko");
            String tag = locale.getLanguage();
            saveLangusge(tag);
            switchLanguage(locale);
        }
    }

    /**
     * Overwrites the "generalDeviceInfoList" entry through SpUtil with an empty value. Any failure
     * is ignored, so the language switch still goes ahead.
     */
    private void clearDeviceInfoList() {
        try {
            SpUtil.putToNew(ApplicationEx.getInstance().getApplicationContext(), "generalDeviceInfoList", "");
        } catch (Exception e) {
        }
    }

    /**
     * Logs the screen under its manifest label. When the label is empty or equals the app name, it
     * logs the simple class name instead. Example:
     * "com.sytenia.powerclean2020.activity.LanguageSettingActivity" is logged as
     * "LanguageSettingActivity". Lookup failures are swallowed.
     */
    private void logActivityLabel() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(this.getComponentName(), 0);
            String name = activityInfo.loadLabel(pm).toString();
            String appName = getResources().getString(R.string.app_name);
            if (name == null || "".equals(name) || appName.equals(name)) { // no
                                                                           // label
                                                                           // configured
                                                                           // in
                                                                           // manifest
                String className = activityInfo.name;
                // If the class name has no dot, lastIndexOf returns -1 and the substring starts at
                // 0, so the whole name is kept.
                className = className.substring(className.lastIndexOf(".") + 1);

                FlurryEventLogger.logEvent(className);
            } else {
                FlurryEventLogger.logEvent(name);
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen logs it again.
        this.logActivityLabel();
    }

    /**
     * Persists the chosen tag under two keys in two stores. commit() writes each one synchronously
     * before returning.
     */
    public void saveLangusge(String tag) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // This write happens first, so it is kept even if the next line throws, for example
            // when `app` is null.
            sp.edit().putString("language", tag).commit();
            // Stored under "lion_language" in the application's global settings preferences.
            app.getGlobalSettingPreference().edit().putString("lion_language", tag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public void switchLanguage(Locale locale) {
        Configuration config = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        // Both updateConfiguration and the `locale` field are deprecated, which the annotation
        // suppresses.
        resources.updateConfiguration(config, dm);
    }
}
