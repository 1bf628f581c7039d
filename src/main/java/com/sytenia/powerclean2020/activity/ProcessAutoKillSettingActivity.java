/*
 * Settings screen for automatic process killing, built from a preference XML inside a themed
 * layout with a back button. The theme is picked from the global "theme" setting before any view
 * is inflated. Turning the "autokill" preference off unchecks the dependent "autokillreults"
 * checkbox and swaps it to a disabled-looking layout; turning it on restores the normal layout. A
 * static flag on ApplicationEx is true while the screen is resumed, and each onStop posts an
 * AutoKillSettingChangedEvent on the EventBus.
 */
package com.sytenia.powerclean2020.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import unnamed.AutoKillSettingChangedEvent;
import de.greenrobot.event.EventBus;
import unnamed.FlurryEventLogger;

public class ProcessAutoKillSettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    Preference enablePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationEx app = (ApplicationEx) this.getApplication();
        // The setting is stored as a string. Values 0 to 4 pick their own style and any other
        // number falls to the purple theme. setTheme has to come before setContentView so the
        // inflated views use it.
        int theme = Integer.parseInt(app.getGlobalSettingPreference().getString(
                "theme", "0"));
        if (theme == 0) {
            setTheme(R.style.AppTheme_RoyalBlue);
        } else if (theme == 1) {
            setTheme(R.style.AppTheme_SteelBlue);
        } else if (theme == 2) {
            setTheme(R.style.AppTheme_Blue);
        } else if (theme == 3) {
            setTheme(R.style.AppTheme_Gray);
        } else if (theme == 4) {
            setTheme(R.style.AppTheme_Pink);
        } else {
            setTheme(R.style.AppTheme_Purple);
        }

        this.setContentView(R.layout.activity_process_autokill_setting);

        AQuery q = new AQuery(this);
        q.id(R.id.tv_title_back).text(R.string.AutoKill_txtTitle);

        q.id(R.id.font_icon_back).image(
                FontIconDrawable.inflate(this, R.xml.font_icon40));
        q.id(R.id.font_icon_back_click_range).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ProcessAutoKillSettingActivity.this.finish();
            }
        });

        // The preferences must be loaded before findPreference, or "autokill" cannot be found.
        addPreferencesFromResource(R.xml.autokill_setting_preference);
        enablePreference = findPreference("autokill");
        enablePreference.setOnPreferenceChangeListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and set again at the end of onResume, so it is true only while this
        // screen is in the foreground.
        ApplicationEx.autoKillSettingShowing = false;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {
        // Only the enable switch is handled; changes to other preferences pass through unchanged.
        if (pref.getKey().equals(enablePreference.getKey())) {
            boolean enable = (Boolean) value;
            if (!enable) {
                CheckBoxPreference results = (CheckBoxPreference) this.findPreference("autokillreults");
                // Disabling the feature forces the dependent option off as well as greying its
                // layout; enabling does not re-check it.
                results.setChecked(false);
                results.setLayoutResource(R.layout.customized_preference_disable_layout);
            } else {
                CheckBoxPreference results = (CheckBoxPreference) this.findPreference("autokillreults");
                results.setLayoutResource(R.layout.customized_preference_layout);
            }
        }
        // Returning true lets the new value be saved in every case.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same label-or-class-name analytics event as the other activities, and lookup errors are
        // swallowed.
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo actInfo = pm.getActivityInfo(getComponentName(), 0);
            String showActivityName = actInfo.loadLabel(pm).toString();
            String actName = getResources().getString(R.string.app_name);
            if (showActivityName == null ||
                    "".equals(showActivityName) ||
                    actName.equals(showActivityName)) {
                String fullActName = actInfo.name;
                int index = fullActName.lastIndexOf(".");
                FlurryEventLogger.logEvent(fullActName.substring(index + 1));
            } else {
                FlurryEventLogger.logEvent(showActivityName);
            }
        } catch (Exception e) {
        }

        ApplicationEx.autoKillSettingShowing = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryEventLogger.setLogEnabled(false);
        FlurryEventLogger.setLogLevel(Log.VERBOSE);
        FlurryEventLogger.setLogEvents(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posted on every stop, whether or not anything changed, so subscribers see the latest
        // saved values after the user leaves.
        EventBus.getDefault().post(new AutoKillSettingChangedEvent());
    }
}
