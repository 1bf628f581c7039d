/*
 * Shows details of a leftover folder: its path, size, advice text, app name and an icon loaded
 * from a cached file, plus a single button that closes the dialog. The values come from the
 * five-argument constructor; the one-argument form leaves them null.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.io.File;

public class ResidualFolderDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String folderName;
    private String path;
    private String size;
    private String appName;

    public ResidualFolderDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    public ResidualFolderDialog(Context context,String appName, String packageName,String path ,String size) {
        this(context);
        this.appName = appName;
        // The package name is used as the icon's file name under the app icon directory.
        this.folderName = packageName;
        this.path = path;
        this.size = size;

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                dismiss();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_residual_folders);
        ((TextView)findViewById(R.id.path_text)).setText(this.getContext().getString(R.string.Path, path));
        ((TextView)findViewById(R.id.size_text)).setText(this.getContext().getString(R.string.size_content, size));

        ((TextView)findViewById(R.id.advice_text)).setText(this.getContext().getString(R.string.advice) + this.getContext().getString(R.string.clean));
        ((TextView) findViewById(R.id.app_name)).setText(appName);
        ImageView package_icon = (ImageView) findViewById(R.id.package_icon);
        // Loads the icon from files dir + separator + icon dir + package name at 40 dp, falling
        // back to the system default app icon.
        AppIconLoader.getInstance().loadFileImage(context.getFilesDir() + File.separator + AppConstants.appIconDir + folderName,
                DisplayUtils.dpToPx(context, 40), android.R.drawable.sym_def_app_icon, package_icon);
        findViewById(R.id.bt_ok).setOnClickListener(this);
    }

}
