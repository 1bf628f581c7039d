package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ApkWhiteList {

    /** Lowercase folder names that hold backup copies of APKs. */
    public static List<String> getWhiteListforApk() {
        List<String> folders = new ArrayList<String>();
        folders.add("lionbackup");
        folders.add("appbackup");
        folders.add("cleanmaster/backup");
        folders.add("cleanmaster_cn/backup");
        return folders;
    }
}
