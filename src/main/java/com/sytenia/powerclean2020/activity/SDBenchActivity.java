/*
 * Entry screen for optimising the storage type named by the "sdType" extra. onCreate builds a
 * title from that type, wires the back control and the optimise button, and logs a creation event.
 * onResume logs a page view named after the activity label. The button forwards sdType and the
 * has_external_storage flag to SDOptimizeActivity.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.Locale;

import unnamed.FlurryEventLogger;
import unnamed.UserTypeHelper;

public class SDBenchActivity extends BaseActivity {
    private AQuery viewQuery;

    private TextView titleView;

    private String sdType;

    // logs the activity label, or the activity class name when the label is the app name
    private void logPageView() {
        try {
            PackageManager packageManager = this.getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(this.getComponentName(), 0);
            String app_name = activityInfo.loadLabel(packageManager).toString();
            String pre = getResources().getString(R.string.app_name);
            // A label equal to the app name means the activity has no label of its own, so the
            // simple class name is logged instead; for example, "a.b.SDBenchActivity" becomes
            // "SDBenchActivity". Any lookup exception is swallowed and nothing is logged.
            if (app_name == null || "".equals(app_name) || pre.equals(app_name)) {
                app_name = activityInfo.name;
                FlurryEventLogger.logEvent(app_name.substring(app_name.lastIndexOf(".") + 1));
            } else {
                FlurryEventLogger.logEvent(app_name);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdbench);

        sdType = getIntent().getStringExtra("sdType");
        // finish does not return early, so the rest of onCreate still runs when sdType is null or
        // empty.
        if (TextUtils.isEmpty(sdType)) {
            this.finish();
        }

        viewQuery = new AQuery(this);
        // AQuery binds this click by method name through reflection, so onSDOptimize must stay
        // public, keep that name and take a View.
        viewQuery.id(R.id.bt_sdoptimize).clicked(this, "onSDOptimize");

        ApplicationEx app = (ApplicationEx) getApplication();
        app.getGlobalSettingPreference();

        String text = this.getString(R.string.btn_bench).toUpperCase(Locale.ENGLISH);
        Button optimizeBtn = (Button) findViewById(R.id.bt_sdoptimize);
        optimizeBtn.setText(text);
        viewQuery.id(R.id.txt_bench_title).text(getString(R.string.btn_bench));
        titleView = (TextView) findViewById(R.id.tv_title_back);
        String str = UserTypeHelper.getCurrentLanguage(SDBenchActivity.this);
        // For the Chinese language values, the type and label are joined without a space; other
        // languages get a space, for example "SD" becomes "SD " followed by the label.
        if ("zh".equalsIgnoreCase(str) || "简体中文".equalsIgnoreCase(str) || "zh_CN".equalsIgnoreCase(str)
                || "繁體中文".equalsIgnoreCase(str)) {
            titleView.setText(sdType + getResources().getString(R.string.btn_bench));
        } else {
            titleView.setText(sdType + " " + getResources().getString(R.string.btn_bench));
        }

        viewQuery.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40));
        viewQuery.id(R.id.font_icon_back_click_range).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FlurryEventLogger.logEvent("SDBenchActivityCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from SDOptimizeActivity logs the page again.
        logPageView();
    }

    public void onSDOptimize(View v) {
        Intent intent = new Intent(SDBenchActivity.this, SDOptimizeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("sdType", sdType);
        // The flag is copied from this activity's own intent, defaulting to false when that intent
        // lacks it.
        intent.putExtra("has_external_storage",
                getIntent().getBooleanExtra("has_external_storage", false));
        startActivity(intent);
        FlurryEventLogger.logEvent("onSDOptimize");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
