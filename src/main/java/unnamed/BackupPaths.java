package unnamed;

import android.os.Environment;

import java.io.File;

/** The backup folders of AppConstants, plus the "appbackup" folder on external storage. */
public class BackupPaths extends AppConstants {
    public static final String appBackupDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "appbackup" + File.separator;
}
