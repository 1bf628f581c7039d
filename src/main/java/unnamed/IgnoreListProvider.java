package unnamed;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListProvider {

    /** Packages whose caches are never offered as junk: those CacheCleaner keeps aside. */
    public static List<String> getInstalledCacheIgnoreList() {
        return CacheCleaner.getUndeleteSystemCache();
    }

    /** Folders whose empty subfolders are not offered as junk: the standard public folders. */
    public static List<String> getIgnoreFolderList() {
        List<String> folders = new ArrayList<String>();
        folders.add(Environment.DIRECTORY_ALARMS);
        folders.add(Environment.DIRECTORY_DCIM);
        folders.add(Environment.DIRECTORY_DOCUMENTS);
        folders.add(Environment.DIRECTORY_DOWNLOADS);
        folders.add(Environment.DIRECTORY_MOVIES);
        folders.add(Environment.DIRECTORY_MUSIC);
        folders.add(Environment.DIRECTORY_NOTIFICATIONS);
        folders.add(Environment.DIRECTORY_PICTURES);
        folders.add(Environment.DIRECTORY_PODCASTS);
        folders.add(Environment.DIRECTORY_RINGTONES);
        folders.add("lionbackup");
        return folders;
    }
}
