/*
 * Shows a web page in a WebView with a progress bar and chooses the address from the intent. That
 * address is an http or https about-us address with its own title, an announcement page when no
 * package name is passed, or a search page whose query comes from buildSearchParams.
 * LinkWebViewClient keeps links inside the view, except mailto links, which become a send intent.
 * Back presses walk the web history before closing, and a page view is logged on every resume.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.DeviceInfo;
import unnamed.FlurryEventLogger;

public class AppGoogleSearchActivity extends BaseActivity {

    ProgressBar progressBar;

    private WebView webView = null;

    /**
     * Builds the query from keyword, client, channel, version code and OS version. The channel
     * comes from the "channel" preference, then the manifest meta-data, then "googleplay", and is
     * stored under "from" only while that preference is empty. Only the keyword is URL-encoded, so
     * "clean master" becomes "clean+master". If the version lookup fails, ver stays empty.
     */
    private String buildSearchParams(String search_words) {
        SharedPreferences globalSetting = ((ApplicationEx) getApplication()).getGlobalSettingPreference();
        String channel = globalSetting.getString("channel", "");
        if ("".equals(channel)) {
            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                channel = info.metaData.getString("channel");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (channel.equals("")) {
            channel = "googleplay";
        }
        if (TextUtils.isEmpty(globalSetting.getString("from", ""))) {
            if (TextUtils.isEmpty(channel)) {
                channel = "googleplay";
            }
            globalSetting.edit().putString("from", channel).commit();
        }
        String appVersion = "";
        try {
            // Appending the int versionCode to an empty string makes it text, so 42 becomes "42".
            appVersion += getPackageManager().getPackageInfo(
                    getApplication().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String params = "";
        try {
            params = "keyword=" + URLEncoder.encode(search_words, "UTF-8") + "&client=1&ch=" + channel + "&ver=" + appVersion + "&osver=" + DeviceInfo.getOSVersion();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void logPageView() {
        try {
            PackageManager manager = this.getPackageManager();
            ActivityInfo info = manager.getActivityInfo(this.getComponentName(), 0);
            String label = info.loadLabel(manager).toString();
            String appName = getResources().getString(R.string.app_name);
            // Uses the simple class name when the label is empty or equals the app name.
            if (null == label || "".equals(label) || appName.equals(label)) {
                String activityName = info.name;
                label = activityName.substring(activityName.lastIndexOf(".") + 1);
            }
            FlurryEventLogger.logEvent(label);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through WebView history first, and closes the activity only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_search_webview);
        Intent intent = getIntent();
        String pkgString = intent.getStringExtra("pkgName");
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setMax(100);
        LinkWebViewClient webViewClient = new LinkWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressChromeClient());
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
        }

        TextView title = (TextView) findViewById(R.id.txt_title);
        String strUrl;
        // The about-us address is used only when it is http or https. Otherwise the choice depends
        // on whether a package name was passed.
        if (getIntent().hasExtra("fromAboutUsURL") && isWebUrl(getIntent().getStringExtra("fromAboutUsURL"))) {
            strUrl = getIntent().getStringExtra("fromAboutUsURL");
            title.setText(getIntent().getStringExtra("fromAboutUsTitle"));
        } else if (pkgString == null) {
            title.setText(getResources().getString(R.string.txt_announcement));
            strUrl = "https://www.cleaner-notice.example/home";
        } else {
            strUrl = "http://www.cleaner-search.example/search/search.php?" + buildSearchParams(pkgString);
            title.setText(getResources().getString(R.string.search_result));
        }

        webView.loadUrl(strUrl);
        View backButton = findViewById(R.id.tv_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        FlurryEventLogger.logEvent("ProcessSearchResult");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, and the field is cleared so the
        // destroyed view is no longer referenced.
        try {
            webView.destroy();
            webView = null;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logPageView();
    }

    class LinkWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Returning true marks the link as handled here. mailto links become an ACTION_SEND intent
         * carrying recipient, subject, cc and body, then the page reloads. http and https links
         * load in the same view. Any other scheme returns false and is left to the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setProgress(0);
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                startActivity(i);
                view.reload();
            } else if (isWebUrl(url)) {
                view.loadUrl(url);
            } else {
                return false;
            }
            return true;
        }
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // Once loading reaches 100, the bar is set back to 0.
            if (newProgress == 100) {
                progressBar.setProgress(0);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
