/*
 * Detail dialog for one APK entry, filled in onCreate from its AppInfo4: icon, name, last update
 * time and file path. Four clickable views are routed through onClick. Cancel closes, OK hands the
 * entry to an OnCleanApkListener and closes, the operation text opens the APK file with the system
 * installer, and the share text sends a store link. The Activity is kept for date formatting, icon
 * inflation and the share call.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;

public class ApkDetailDialog extends Dialog implements View.OnClickListener {
    private OnCleanApkListener listener;
    private SelectableItem<AppInfo4> apkItem;
    private Activity activity;
    public void setListener(OnCleanApkListener listener) {
        this.listener = listener;
    }



    public ApkDetailDialog(Activity activity, SelectableItem<AppInfo4> dataInfo) {
        super(activity, R.style.ProcessCleanDialog);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        apkItem=dataInfo;
        this.activity=activity;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel_button:
                this.dismiss();
                break;
            // The listener is optional; without one, OK only closes the dialog.
            case R.id.ok_button:
                if (listener!=null){
                    listener.onCleanApk(apkItem);
                }
                this.dismiss();
                break;
            // Opens the APK with ACTION_VIEW and the package-archive MIME type. The URI comes from
            // ShareUtil.uriForOtherApp, and the read grant flag lets the receiving app open it.
            case R.id.operation_text:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(ShareUtil.uriForOtherApp(getContext(), new File(apkItem.getContent().getApkPath())), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().startActivity(intent);
                this.dismiss();
                break;
            // Looks up a store URI by getPackageName first, and by getPkgName only when that gives
            // null. If both are null, the generic Play Store address is shared instead. The dialog
            // stays open after sharing.
            case R.id.share_apk_text:
                FlurryEventLogger.logEvent("Share(apk)");
                Uri storeUri = GooglePlayUtil.getGooglePlay(apkItem.getContent().getPackageName());
                if (storeUri == null)
                    storeUri = GooglePlayUtil.getGooglePlay(apkItem.getContent().getPkgName());

                if (storeUri != null) {
                    ShareUtil.shareInfo2Friends(storeUri.toString(), activity);
                } else {
                    ShareUtil.shareInfo2Friends("https://play.google.com/", activity);
                }

                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apk_detail);

        ((ImageView)this.findViewById(R.id.package_icon)).setImageDrawable(DisplayUtils.getApkIcon(getContext(),apkItem.getContent().getApkPath()));
        ((TextView)this.findViewById(R.id.time_text)).
                setText(getContext().getString(R.string.apk_detail_time, DateUtils.getDateStringFromLong(apkItem.getContent().getLastUpdateTime(),activity)));

        ((TextView)this.findViewById(R.id.apk_name)).setText(apkItem.getContent().getName());
        ((TextView)this.findViewById(R.id.path_text)).
                setText(getContext().getString(R.string.apk_detail_path, apkItem.getContent().getApkPath()));
        TextView operationTextView=(TextView)this.findViewById(R.id.operation_text);

        // Any exception from inflating the font icon is dropped, so a missing icon does not stop
        // the rest of the dialog from being set up.
        try {
            ((ImageView)findViewById(R.id.img_operation)).setBackgroundDrawable(FontIconDrawable.inflate(activity,R.xml.font_icon61));
        }catch (Exception ex){}
        // Installed packages are offered a replace action and others an install action; both
        // labels lead to the same install intent in onClick.
        if (apkItem.getContent().isInstalled()){
            operationTextView.setText(R.string.apk_replace);
        }else{
            operationTextView.setText(R.string.apk_install);
        }
        operationTextView.setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.share_apk_text).setOnClickListener(this);

        try {
            ((ImageView)findViewById(R.id.img_share)).setBackgroundDrawable(FontIconDrawable.inflate(activity,R.xml.font_icon62));
        }catch (Exception ex){}
    }

    public interface OnCleanApkListener {
        void onCleanApk(SelectableItem<AppInfo4> selectApks);
    }
}
