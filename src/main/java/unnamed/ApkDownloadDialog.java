/*
 * Shows the details of one APK file (icon, package name, size, version, date, path) and, when OK
 * is tapped, hands the file's path to an optional install listener before closing. The caller
 * builds it with the selected item, may register a listener through setListener, then shows it.
 * onCreate fills every view once from the item's content.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

public class ApkDownloadDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Stays null unless setListener is called; with no listener, OK just closes the dialog.
     */
    private ApkInstallListener listener = null;
    private SelectableItem<AppDetail> apkInfo = null;
    private int index = 0;

    public ApkDownloadDialog(Context context, int index, SelectableItem<AppDetail> apkInfo) {
        super(context, R.style.ProcessCleanDialog);

        // Clears the window background so that only the shape drawn by the layout shows around the
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.apkInfo = apkInfo;
        this.index = index;
        this.context = context;
    }

    public interface ApkInstallListener {
        void installApk(String apkPath);
    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss the dialog. Only OK also forwards the path, and it calls the
        // listener before dismiss.
        switch (view.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                if (listener != null) {
                    // apkInfo must be non-null here. The path passed on is the same string that
                    // onCreate shows in path_text.
                    listener.installApk(apkInfo.getContent().path);
                }

                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_apk);

        ImageView iconView = (ImageView) findViewById(R.id.package_icon);
        // The icon and the version are read from the APK file at the content path through
        // DisplayUtils, not from fields of the item.
        iconView.setImageDrawable(DisplayUtils.getApkIcon(context, apkInfo.getContent().path));

        TextView mTextView = (TextView) findViewById(R.id.header_text);
        mTextView.setText(apkInfo.getContent().pkgName);

        mTextView = (TextView) findViewById(R.id.size_text);
        // The size line formats the content's cacheSize as a disk-size string and puts it into the
        // size_content template.
        mTextView.setText(context.getString(R.string.size_content, FileSizeFormatter.valueToDiskSize(apkInfo.getContent().cacheSize)));

        mTextView = (TextView) findViewById(R.id.version_text);
        mTextView.setText(context.getString(R.string.uninstall_detail_version, DisplayUtils.getApkVersion(context, apkInfo.getContent().path)));

        mTextView = (TextView) findViewById(R.id.date_text);
        // The date line turns the content's dataSize value into a date string through DateUtils.
        mTextView.setText(context.getString(R.string.Date, DateUtils.getDateStringFromLong(apkInfo.getContent().dataSize, context)));

        mTextView = (TextView) findViewById(R.id.path_text);
        mTextView.setText(context.getString(R.string.Path, apkInfo.getContent().path));

        findViewById(R.id.cancel_button).setOnClickListener(this);

        // The OK button's label is set to apk_install here, whatever text the layout gives it.
        ButtonFillet mBtn = (ButtonFillet) findViewById(R.id.ok_button);
        mBtn.setOnClickListener(this);
        mBtn.setText(context.getString(R.string.apk_install));
    }

    public void setListener(ApkDownloadDialog.ApkInstallListener listener) {
        this.listener = listener;
    }
}
