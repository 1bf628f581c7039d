package com.sytenia.powerclean2020.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shamanland.fonticon.FontIconDrawable;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.AdPrefs;
import unnamed.AntivirusScanner;
import unnamed.AppCheckList;
import unnamed.AppInfo;
import unnamed.DateUtils;
import unnamed.ListItemState;
import unnamed.NotificationReporter;
import unnamed.SelectableItem;
import unnamed.SharedPrefsHelper;
import unnamed.VirusDbUpdateDialog;

/**
 * Antivirus scan. AntivirusScanner checks the installed non-system apps; the threats it reports go
 * into ApplicationEx's antivirus section nodes for AntivirusListActivity, and a clean phone opens
 * AntivirusResultActivity (result_mode 11, virusSize -1). The virus definitions are dated
 * (yyyyMMdd; assumption, as the code names no source of the latest version): older than today,
 * VirusDbUpdateDialog comes first, and "Update" opens the result page in mode 12, whose Back
 * returns here with from 5.
 */
public class AntivirusActivity extends BaseActivity implements AntivirusScanner.ScanCallback {
    private AntivirusScanner scanner;
    private TextView scanText;
    private final Map<String, AppInfo> scannedApps = new HashMap<String, AppInfo>();
    private int fromWarning;

    // Packages the user trusts: the scanner drops their threats. No code of the app names or writes
    // this list; the pref key "virus_white_list" is this class's own (assumption).
    public static List<String> getVirusWhiteList() {
        return new ArrayList<String>(ApplicationEx.getInstance().getGlobalSettingPreference()
                .getStringSet("virus_white_list", new HashSet<String>()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus);
        fromWarning = getIntent().getIntExtra("fromWarning", 0);
        if (fromWarning != 0 && getIntent().hasExtra("fromAntivirusCheck")) {
            NotificationReporter.postClickNotify(this, 8);
        }
        ((ImageView) findViewById(R.id.font_icon_back)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        findViewById(R.id.font_icon_back_click_range).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        scanText = (TextView) findViewById(R.id.antivirus_scan_text);

        String latest = DateUtils.getDateStringForToday();
        String current = (String) AdPrefs.get(this, "old_virus_code", installDate());
        if (getIntent().getIntExtra("from", 0) != 5 && !latest.equals(current)) {
            VirusDbUpdateDialog dialog = new VirusDbUpdateDialog(this, current, latest);
            dialog.setListener(new VirusDbUpdateDialog.UpdateDialogListener() {
                @Override
                public void onOKClick() {
                    openResult(12);
                }

                @Override
                public void onCancelClick() {
                    startScan();
                }
            });
            dialog.show();
        } else {
            startScan();
        }
    }

    // The definitions that came with the app are dated by its install.
    private String installDate() {
        try {
            return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime));
        } catch (Exception e) {
            return "";
        }
    }

    private void startScan() {
        scanner = new AntivirusScanner(this);
        scanner.scanAntivirus(this);
    }

    private void openResult(int mode) {
        Intent intent = new Intent(this, AntivirusResultActivity.class);
        intent.putExtra("result_mode", mode);
        intent.putExtra("virusSize", -1);
        intent.putExtra("fromWarning", fromWarning);
        startActivity(intent);
        finish();
    }

    @Override
    public void scanFinish(List<AppInfo> all, Set<String> newPackages) {
        for (AppInfo info : all) {
            scannedApps.put(info.getPkgName(), info);
        }
        scanText.setText(getString(R.string.antivirus_scanning_apps, all.size()));
    }

    // Called on the scan thread.
    @Override
    public void obtainMD5Finish(Map<String, String> md5ToPackage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanText.setText(R.string.antivirus_checking);
            }
        });
    }

    @Override
    public void callback(List<AppInfo> scoredItems, int virusCount, int suspiciousCount) {
        if (isFinishing()) {
            return;
        }
        SharedPrefsHelper.put(this, "last_use_antivirus_time", System.currentTimeMillis());
        if (scoredItems.isEmpty()) {
            openResult(11);
            return;
        }
        AppCheckList viruses = newSection(R.string.antivirus_section_virus);
        AppCheckList suspicious = newSection(R.string.antivirus_section_suspicious);
        for (AppInfo info : scoredItems) {
            AppInfo app = scannedApps.get(info.getPkgName());
            info.setAppName(app != null ? app.getAppName() : info.getPkgName());
            info.setChecked(true);
            SelectableItem<AppInfo> node = new SelectableItem<AppInfo>();
            node.setContent(info);
            (info.getScore() == 7 ? suspicious : viruses).add(node);
        }
        List<AppCheckList> nodes = ApplicationEx.getInstance().getAntivirusSectionItemNodes();
        nodes.clear();
        for (AppCheckList section : new AppCheckList[]{viruses, suspicious}) {
            if (!section.items.isEmpty()) {
                nodes.add(section);
            }
        }
        Intent intent = new Intent(this, AntivirusListActivity.class);
        if (fromWarning == 1) {
            intent.putExtra("from", 1);
        }
        startActivity(intent);
        finish();
    }

    // A section with every app ticked.
    private AppCheckList newSection(int labelRes) {
        ListItemState state = new ListItemState();
        state.label = getString(labelRes);
        state.position = 2;
        AppCheckList section = new AppCheckList();
        section.setContent(state);
        section.checkState = 2;
        return section;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.stopThread();
        }
    }
}
