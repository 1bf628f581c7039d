package com.sytenia.powerclean2020.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import java.util.Locale;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

import unnamed.StorageInfo;
import unnamed.DeviceInfo;
import unnamed.FlurryEventLogger;
import unnamed.LanguageManager;
import unnamed.ShareUtil;
import unnamed.GooglePlayUtil;
import unnamed.SpUtil;
import unnamed.HideToastEvent;
import unnamed.RatingDoneEvent;
import unnamed.AgreementPrefs;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionTextView;
    /**
     * Created in onCreate. The email branch reads totalSize and formats it, so onClick depends on
     * onCreate having run first.
     */
    StorageInfo memoryInfo;
    /**
     * Formatted version line from onCreate. It stays null if the package lookup fails, and the
     * email footer then uses a fixed source text.
     */
    private String copyrightText;
    /**
     * Stays 0 when the package lookup in onCreate fails.
     */
    private int versionCode;
    /**
     * Non-null only after onCreate registers it, and onDestroy unregisters it only when it is set.
     */
    private HomeKeyReceiver homeKeyReceiver = null;

    /**
     * Reads modelName from a JSON device-info string. A missing key gives "", while text that is
     * not valid JSON leaves the result null. The email branch treats both as no model and falls
     * back to Build.MODEL.
     */
    private String parseModelName(String deviceInfoStr) {
        String modelName = null;
        try {
            JSONObject jo = new JSONObject(deviceInfoStr);
            try {
                modelName = jo.optString("modelName", "");
            } catch (Exception e1) {
                modelName = "";
            }
        } catch (Exception e) {
        }
        return modelName;
    }

    /**
     * The same broadcast arrives for several causes, so only the "homekey" reason posts
     * HideToastEvent on the default EventBus.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                EventBus.getDefault().post(new HideToastEvent());
            }
        }
    }

    // Logs the activity label, or the class name when the label is the app name
    private void logPageView() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo ai = pm.getActivityInfo(getComponentName(),
                    0);
            String activityLabel = ai.loadLabel(pm).toString();
            String string = getResources().getString(R.string.app_name);
            if (activityLabel != null && !"".equals(activityLabel) && !string.equals(activityLabel)) {
                FlurryEventLogger.logEvent(activityLabel);
            } else {
                String name = ai.name;
                // Keeps the text after the last dot, e.g.
                // com.sytenia.powerclean2020.activity.AboutUsActivity is logged as
                // AboutUsActivity.
                FlurryEventLogger.logEvent(name.substring(name.lastIndexOf(".") + 1));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hands url and title to AppGoogleSearchActivity as the extras fromAboutUsURL and
     * fromAboutUsTitle. A failed launch is only printed.
     */
    private void openWebPage(String url, String title) {
        try {
            Intent intent = new Intent(this, AppGoogleSearchActivity.class);
            intent.putExtra("fromAboutUsURL", url);
            intent.putExtra("fromAboutUsTitle", title);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareApp() {
        FlurryEventLogger.logEvent("Share(about)");
        String shareTextTitle = getString(R.string.app_name);
        String shareTemplate = getString(R.string.share_text);
        // share_text has one format slot, which is filled with the app name.
        String shareText = String.format(shareTemplate, shareTextTitle);
        ShareUtil.sharePowerClean(shareText, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the close area finishes the activity.
            case R.id.image_view_click_range:
                finish();
                break;
            case R.id.ll_about_us_rate_the_app:
                try {
                    String packName = getApplicationContext()
                            .getPackageName();
                    // First targets the store app's AssetBrowserActivity by class name. If that
                    // start throws, the catch sends a plain VIEW intent for the same store address
                    // so the system picks a handler.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            GooglePlayUtil.getGooglePlay(packName));
                    intent.setClassName("com.android.vending",
                            "com.android.vending.AssetBrowserActivity");
                    startActivity(intent);
                } catch (Exception e) {
                    String packName = getApplicationContext()
                            .getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            GooglePlayUtil.getGooglePlay(packName)));
                }
                // Whichever launch path was taken, a background thread waits 2500 ms and then
                // posts RatingDoneEvent, unless this activity is already finishing.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(2500);
                            if (!AboutUsActivity.this.isFinishing()) {
                                EventBus.getDefault().post(new RatingDoneEvent());
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                // Once the rate row is tapped, the agreement dialog flag is set to false.
                AgreementPrefs.setAgreeShowDialog(this, false);
                break;

            case R.id.follow_on_facebook:
                FlurryEventLogger.logEvent("FollowFacebook");
                goFaceBook();
                break;
            case R.id.follow_on_google_plus:
                Uri uri = Uri.parse("https://plus.google.com/communities/000000000000000000000");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    FlurryEventLogger.logEvent("GooglePlus");
                    // getPackageInfo throws when that package is not installed. Control then drops
                    // to the catch, which opens the link with any handler and ignores a failure
                    // there too.
                    getPackageManager().getPackageInfo("com.google.android.apps.plus", 0);
                    intent.setPackage("com.google.android.apps.plus");
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception ce) {
                    }
                }
                break;
            case R.id.share_on_facebook:
                shareApp();
                break;
            case R.id.share_file:
                FlurryEventLogger.logEvent("ShareApkFromAboutUs");
                // The site string fills the format slot in share_text_memery_boosted.
                String shareTemplate = getString(R.string.share_text_memery_boosted);
                String site = getString(R.string.share_text_our_website);
                String shareText = String.format(shareTemplate, site);
                ShareUtil.shareInfo2Friends(shareText, this);
                break;
            case R.id.ll_privacy_policy:
                FlurryEventLogger.logEvent("goPrivacyPolicy");
                String privacyUrl = "https://sites.google.com/view/example-privacy/home";
                openWebPage(privacyUrl, getString(R.string.about_privacy));
                break;
            case R.id.ll_term_use:
                FlurryEventLogger.logEvent("goTermOfUse");
                String termUrl = "https://sites.google.com/view/example-terms/home";
                openWebPage(termUrl, getString(R.string.about_term));
                break;
            case R.id.ll_email_us:
                // ACTION_SEND with type message/rfc822 goes through a chooser so the user picks
                // the mail app. The body is the device report built below, or empty if building it
                // throws.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, "contact@cleaner.example");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_CC, new String[]{"contact@cleaner.example"});
                // This uses the same key as the line above, so this array replaces the earlier
                // String value.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@cleaner.example"});
                String messageInfo = "";
                try {
                    String deviceInfoStr = (String) SpUtil.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "deviceInfoStr", "");
                    String modelName = "";
                    if (deviceInfoStr != null && !"".equals(deviceInfoStr)) {
                        modelName = parseModelName(deviceInfoStr);
                    }

                    // Covers both an empty result and the null that parseModelName returns for
                    // invalid JSON.
                    if (modelName == null || modelName.equals("")) {
                        modelName = Build.MODEL;
                    }
                    String manufacturer = Build.MANUFACTURER;
                    String androidVersion = Build.VERSION.RELEASE;
                    String cpuinfo = DeviceInfo.getNumCores() + " " + getString(R.string.cores) + "  " + DeviceInfo.getCPUFreq();
                    // With exactly one core the singular string is used, e.g. "1 core" rather than
                    // "4 cores", followed by the CPU frequency.
                    if (DeviceInfo.getNumCores() == 1) {
                        cpuinfo = DeviceInfo.getNumCores() + " " + getString(R.string.core) + "  " + DeviceInfo.getCPUFreq();
                    }
                    String ramStr = "";
                    if (DeviceInfo.getRAMSize() != null) {
                        ramStr = DeviceInfo.getRAMSize();
                    }
                    String storageStr = "";
                    // When totalSize is zero, setTotalAndUsedSize runs before the size is
                    // formatted, so the storage line is not built from zero.
                    if (memoryInfo.totalSize == 0) {
                        memoryInfo.setTotalAndUsedSize();
                    }
                    storageStr = memoryInfo.getSizeStringMainPage(memoryInfo.totalSize);

                    String screenResloution = new DeviceInfo(this)
                            .getScreenResolution();
                    String source = "";
                    if (copyrightText != null && !"".equals(copyrightText)) {
                        source = "From " + copyrightText + "(" + versionCode + ")";
                    } else {
                        source = "From Sample Cleaner";
                    }

                    // Stored tag to Locale: "DEFAULT" means the system locale, "zh" maps to zh_TW
                    // and "zh_CN" to zh_CN. Any other tag is taken as a language code, and
                    // null gives English.
                    String currentLangTag = getSharedPreferences("com.sytenia.powerclean2020_preferences", Context.MODE_PRIVATE).getString("lion_language", "DEFAULT");
                    Locale currentLocale;
                    if (currentLangTag != null) {
                        if (currentLangTag.equals("DEFAULT")) {
                            currentLocale = Locale.getDefault();
                        } else {
                            if (currentLangTag.equals("zh")) {
                                currentLocale = new Locale("zh", "TW");
                            } else if (currentLangTag.equals("zh_CN")) {
                                currentLocale = new Locale("zh", "CN");
                            } else {
                                currentLocale = new Locale(currentLangTag);
                            }
                        }
                    } else {
                        currentLocale = Locale.ENGLISH;
                    }

                    messageInfo = "\n\n\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n" +
                            "For fixing problem, please keep info below:\n" +
                            "Manufacturer:  " + manufacturer + "\n" +
                            "CPU:  " + cpuinfo + "\n" +
                            "RAM:  " + ramStr + "\n" +
                            "STORAGE:  " + storageStr + "\n" +
                            "Model:  " + modelName + "\n" +
                            "Resolution:  " + screenResloution + "\n" +
                            "System Language:  " + LanguageManager.getLanguage(new Locale(Locale.getDefault().getLanguage())) + "\n" +
                            "App Language:  " + LanguageManager.getLanguage(currentLocale) + "\n" +
                            "Android Version:  " + androidVersion + "\n" +
                            source;
                } catch (Exception e) {
                }

                // Any failure while gathering device data leaves messageInfo empty, so the email
                // still opens without a report.
                emailIntent.putExtra(Intent.EXTRA_TEXT, messageInfo);
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.chose_the_software_to_send_email)));
                break;
            default:
                break;
        }
    }

    /**
     * Stores isGoFB=true in the gofblike preferences with a synchronous commit, then opens the
     * page with ACTION_VIEW. The package lookup only picks between two branches that start the
     * same intent.
     */
    public void goFaceBook() {
        ApplicationEx application = ApplicationEx.getInstance();
        try {
            SharedPreferences preferences = application
                    .getSharedPreferences("gofblike", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("isGoFB", true);
            edit.commit();
        } catch (Exception e) {
        }
        try {
            PackageInfo r = getPackageManager().getPackageInfo("com.facebook.katana", 0);
            int versionCode = r.versionCode;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage/"));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage/"));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // AQuery sets the handler for the close area, and the other views are wired to onClick
        // directly. Each id here needs a case in onClick to do anything.
        AQuery viewQuery = new AQuery(this);
        viewQuery.id(R.id.image_view_click_range).clicked(this);
        versionTextView = (TextView) findViewById(R.id.tv_about_us_version);
        findViewById(R.id.follow_on_facebook).setOnClickListener(this);
        findViewById(R.id.follow_on_google_plus).setOnClickListener(this);
        findViewById(R.id.share_on_facebook).setOnClickListener(this);
        findViewById(R.id.share_file).setOnClickListener(this);
        findViewById(R.id.ll_about_us_rate_the_app).setOnClickListener(this);
        findViewById(R.id.ll_email_us).setOnClickListener(this);
        findViewById(R.id.ll_privacy_policy).setOnClickListener(this);
        findViewById(R.id.ll_term_use).setOnClickListener(this);

        memoryInfo = new StorageInfo(this);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            String version = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            String copyright = getString(R.string.copyright_version);
            copyrightText = String.format(copyright, version);
            versionTextView.setText(copyrightText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        homeKeyReceiver = new HomeKeyReceiver();
        // HomeKeyReceiver receives this broadcast and filters it by its reason extra.
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view on every resume, not only the first one.
        logPageView();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This guard matches the registration in onCreate, because unregistering a receiver that
        // was never registered throws.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

}
