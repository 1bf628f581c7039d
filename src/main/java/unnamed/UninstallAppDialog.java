/*
 * Shows details of one installed app and offers uninstall, backup, share, open-settings and expand
 * actions. onCreate fills in the icon, name, idle days, package, version, update date and several
 * size figures from the AppInfo4. On Android O and later it hides the external storage rows. OK
 * logs a click event to both loggers. When a BackupListener is set, OK then builds an
 * UninstallDialog for this single app, starts the uninstall, and after 500 ms shows that dialog
 * and dismisses this one. With no BackupListener, OK only logs and dismisses. The other actions
 * behave as follows: backup hands the app to the listener, share sends a Google Play link, and
 * open shows the system app-details screen.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UninstallAppDialog extends Dialog implements View.OnClickListener {

    public interface BackupListener {
        public void onBackupApp(AppInfo4 appInfo);
    }

    /**
     * Passed through to the UninstallDialog built on OK. This dialog never calls it directly.
     */
    private UninstallDialog.UninstallListener uninstallListener;
    private UninstallCacheListener cacheListener;

    private BackupListener listener;
    /**
     * Kept in a field so that the delayed runnable can show the instance created in onClick.
     */
    private UninstallDialog uninstallDialog;

    private Activity activity;
    private AppInfo4 app;
    /**
     * Wraps the same app object. The share action reads package names through this holder.
     */
    private SelectableItem<AppInfo4> appHolder;
    private ImageView expandIcon;
    /**
     * Tracks whether detail_size_layout is visible. It starts collapsed, matching the font_icon55
     * set on expandIcon in onCreate.
     */
    private boolean expanded = false;
    /**
     * Read in onCreate to hide the expand label, and in onClick where it is passed to
     * UninstallDialog.
     */
    private boolean androidOAndNoPermission;
    public UninstallAppDialog(Activity activity, AppInfo4 app,
                              UninstallDialog.UninstallListener uninstallListener,
                              UninstallCacheListener cacheListener) {
        super(activity, R.style.ProcessCleanDialog);
        this.activity = activity;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.app = app;
        appHolder = new SelectableItem<>();
        appHolder.setContent(this.app);
        this.uninstallListener = uninstallListener;
        this.cacheListener = cacheListener;
    }

    /**
     * Returns null instead of throwing when the package is not found or its icon fails to load.
     * onCreate then falls back to the system default icon.
     */
    protected Drawable getPackageIcon(String packageName) {
        Drawable packageAppIcon = null;
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);


            packageAppIcon = info.loadIcon(pm);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageAppIcon;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("number of uninstall apps", "1");
                FlurryEventLogger.logEvent("强力卸载按钮点击", eventMap);
                Bundle bundle = new Bundle();
                bundle.putString("number of uninstall apps", "1");
                AnalyticsLogger.getInstance().logEvent("强力卸载按钮点击", bundle);
                // The uninstall flow depends on the BackupListener, not on uninstallListener.
                // Without a BackupListener, the tap only logs and dismisses.
                if (listener != null) {
                    List<AppInfo4> apps = new ArrayList<>();
                    apps.add(app);
                    this.uninstallDialog = new UninstallDialog(activity, apps,androidOAndNoPermission);
                    uninstallDialog.setListener(uninstallListener);
                    uninstallDialog.setCacheListener(cacheListener);
                    // The uninstall starts at once. The Handler is created in a click callback, so
                    // the runnable runs on that thread 500 ms later, showing the UninstallDialog
                    // and closing this one.
                    uninstallDialog.startUninstall();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uninstallDialog.show();
                            UninstallAppDialog.this.dismiss();
                        }
                    }, 500);


                } else {
                    dismiss();
                }
                break;
            case R.id.operation_text:
                if (listener != null) listener.onBackupApp(app);
                dismiss();
                break;
            case R.id.share_text:
                Uri extraUri;
                // Tries getPackageName first and falls back to getPkgName when no Play URI is
                // returned. If both give null, the Play store home link is shared instead. The
                // dialog stays open after sharing.
                extraUri = GooglePlayUtil.getGooglePlay(appHolder.getContent().getPackageName());

                if (extraUri == null) {
                    extraUri = GooglePlayUtil.getGooglePlay(appHolder.getContent().getPkgName());
                }

                if (extraUri != null) {
                    ShareUtil.shareInfo2Friends(extraUri.toString(), activity);
                } else {
                    ShareUtil.shareInfo2Friends("https://play.google.com/", activity);
                }
                break;
            case R.id.open_text:
                // Any exception while opening the app-details screen is swallowed, and the dialog
                // still dismisses.
                try {
                        ApplicationEx.showInstalledAppDetails(activity, app.pkgName, 0);
                } catch (Exception e) {
                }
                dismiss();
                break;
            case R.id.expand_label:
                // Toggles the detail block and swaps the icon between font_icon55 for collapsed
                // and font_icon56 for expanded, keeping the expanded flag in step.
                View detailLayout = findViewById(R.id.detail_size_layout);
                if (expanded) {
                    expandIcon.setImageDrawable(FontIconDrawable.inflate(activity, R.xml.font_icon55));
                    detailLayout.setVisibility(View.GONE);
                    expanded = false;
                } else {
                    expandIcon.setImageDrawable(FontIconDrawable.inflate(activity, R.xml.font_icon56));
                    detailLayout.setVisibility(View.VISIBLE);
                    expanded = true;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_uninstall_app);
        ImageView image = (ImageView) findViewById(R.id.package_icon);
        AQuery q = new AQuery(image);
        // A null app gets the default icon here, but the lines below read app directly, so
        // onCreate needs a non-null app.
        if (app == null) {
            q.image(android.R.drawable.sym_def_app_icon);
        } else {
            Drawable drawable = getPackageIcon(app.getPkgName());
            if (drawable != null) {
                q.image(drawable);
            } else {
                q.image(android.R.drawable.sym_def_app_icon);
            }
        }

        TextView appName = (TextView) findViewById(R.id.apk_name);
        appName.setText(app.getName());

        TextView appLastUseTime = (TextView) findViewById(R.id.apk_last_usetime);
        // A last-launch time of 0 hides the idle row.
        if (app.getLastLaunchTime() == 0) {
            appLastUseTime.setVisibility(View.GONE);
        } else {
            long idle = 0;
            // Counts whole days since the last launch using integer division. For example, 36
            // hours elapsed is 129,600,000 / 86,400,000 = 1 day, while anything under 24 hours
            // gives 0 and hides the row.
            idle = (System.currentTimeMillis() - app.getLastLaunchTime())
                    / (24 * 60 * 60 * 1000);
            if (idle == 0) {
                appLastUseTime.setVisibility(View.GONE);
            } else {
                appLastUseTime.setText(getContext().getString(R.string.uninstall_detail_idle,idle));
            }

        }
        TextView packageName = (TextView) findViewById(R.id.package_text);
        packageName.setText(getContext().getString(R.string.uninstall_detail_package,app.getPackageName()));
        TextView versionName = (TextView) findViewById(R.id.version_text);
        versionName.setText(getContext().getString(R.string.uninstall_detail_version,app.getCurrentVerName()));
        TextView dateText = (TextView) findViewById(R.id.date_text);
        dateText.setText(getContext().getString(R.string.uninstall_detail_date,DateUtils.getDateStringFromLong(app.getLastUpdateTime(), activity)));

        // Each size label takes a differently named field. The total label takes cacheSize,
        // package takes trashSize, data takes totalSize, and cache takes codeSize.
        TextView totalSizeText = (TextView) findViewById(R.id.total_size_text);
        totalSizeText.setText(getContext().getString(R.string.uninstall_detail_totalsize,FileSizeFormatter.valueToDiskSize(app.cacheSize)));

        TextView pkgSizeText = (TextView) findViewById(R.id.pkg_size_text);
        pkgSizeText.setText(getContext().getString(R.string.uninstall_detail_pkgsize,FileSizeFormatter.valueToDiskSize(app.trashSize)));

        TextView dataText = (TextView) findViewById(R.id.data_size_text);
        dataText.setText(getContext().getString(R.string.uninstall_detail_datasize,FileSizeFormatter.valueToDiskSize(app.totalSize)));

        TextView cacheText = (TextView) findViewById(R.id.cache_size_text);
        cacheText.setText(getContext().getString(R.string.uninstall_detail_cachesize,FileSizeFormatter.valueToDiskSize(app.codeSize)));

        // On Android O and later, the external and internal headers and all five external size
        // rows are hidden. Before O, those five rows are filled from the app's external size
        // fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((TextView)findViewById(R.id.external)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.internal)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.external_pkg_size_text)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.external_cache_size_text)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.external_data_size_text)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.external_media_size_text)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.external_obb_size_text)).setVisibility(View.GONE);
        }else {
            ((TextView) findViewById(R.id.external_pkg_size_text)).setText(getContext().getString(R.string.uninstall_detail_pkgsize, FileSizeFormatter.valueToDiskSize(app.externalCodeSize)));

            ((TextView) findViewById(R.id.external_cache_size_text)).setText(getContext().getString(R.string.uninstall_detail_cachesize, FileSizeFormatter.valueToDiskSize(app.externalCacheSize)));
            ((TextView) findViewById(R.id.external_data_size_text)).setText(getContext().getString(R.string.uninstall_detail_datasize, FileSizeFormatter.valueToDiskSize(app.externalDataSize)));
            ((TextView) findViewById(R.id.external_media_size_text)).setText(getContext().getString(R.string.uninstall_detail_mediasize, FileSizeFormatter.valueToDiskSize(app.externalMediaSize)));
            ((TextView) findViewById(R.id.external_obb_size_text)).setText(getContext().getString(R.string.uninstall_detail_obbsize, FileSizeFormatter.valueToDiskSize(app.externalObbSize)));
        }

        TextView operationText = (TextView) findViewById(R.id.operation_text);
        operationText.setOnClickListener(this);
        ImageView operationIcon = (ImageView) findViewById(R.id.img_operation);
        // An icon inflation failure is ignored so that the rest of the dialog still builds.
        try {
            operationIcon.setBackgroundDrawable(FontIconDrawable.inflate(activity, R.xml.font_icon58));
        } catch (Exception e) {
        }

        View expandLabel = findViewById(R.id.expand_label);
        // The label gets a click listener in every branch. It is visible only when
        // androidOAndNoPermission is false and cacheSize is non-zero.
        if (androidOAndNoPermission){
            expandLabel.setVisibility(View.GONE);
            expandLabel.setOnClickListener(this);
        }else{
            if(app.cacheSize == 0) {
                expandLabel.setVisibility(View.GONE);
                expandLabel.setOnClickListener(this);
            } else {
                expandLabel.setVisibility(View.VISIBLE);
                expandLabel.setOnClickListener(this);
            }
        }
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        ImageView share = (ImageView) findViewById(R.id.share_button);

        // open start
        findViewById(R.id.open_text).setOnClickListener(this);
        ImageView openImg = (ImageView) findViewById(R.id.img_open);
        openImg.setBackgroundDrawable(FontIconDrawable.inflate(activity, R.xml.font_icon61));


        findViewById(R.id.share_text).setOnClickListener(this);
        ImageView shareImg = (ImageView) findViewById(R.id.img_share);

        try {
            shareImg.setBackgroundDrawable(FontIconDrawable.inflate(activity, R.xml.font_icon62));
        } catch (Exception e) {
        }

        // Must be assigned here, before any expand_label tap, because onClick uses expandIcon
        // without a null check.
        expandIcon = (ImageView) findViewById(R.id.expand_text);
        expandIcon.setImageDrawable(FontIconDrawable.inflate(activity, R.xml.font_icon55));

    }

    /**
     * Must be called before the dialog is first shown for onCreate to use it. Later calls affect
     * only the UninstallDialog created on OK.
     */
    public void setAndroidOAndNoPermission(boolean androidOAndNoPermission) {
        this.androidOAndNoPermission = androidOAndNoPermission;
    }

    /**
     * Setting this listener also enables the full uninstall flow on OK, in addition to the backup
     * action.
     */
    public void setListener(BackupListener listener) {
        this.listener = listener;
    }

}
