package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One junk finding posted by JunkCleaner. type: 1 APK, 2 cache, 5 residual, 10 other. detailType:
 * 0 app cache, 1 system cache, 2 folders, 3 thumbnails, 4 custom folder, 41 custom list, 5 log
 * files, 6 temp files.
 */
public class JunkContent {
    public int type;
    public int detailType;
    public Bitmap icon;
    public long size;
    public String packageName;
    public int adviceType;
    public boolean checked;
    public int selectStatus;
    public String label;
    public String name;
    public String path;
    public String text;
    public String title;
    /** Same-named items of a section are one row; see JunkItemList.add. */
    public String defaultTitle;
    /** Residual finds of one app share it and become one row with a path list. */
    public String identity;
    public boolean grouped;
    public String groupKey;
    public String systemCachePath;
    public boolean clipboard;
    public List<AppInfo4> appCacheList;
    public Set<String> folderPaths;
    public Set<String> customPaths;
    public Set<String> logPaths;
    public Set<String> tempPaths;
    public Set<String> type7Paths;

    public JunkContent(int type, Bitmap icon, long size, String packageName, int adviceType,
                       boolean checked, String label, String name, String path, String text) {
        this.type = type;
        this.icon = icon;
        this.size = size;
        this.packageName = packageName;
        this.adviceType = adviceType;
        this.checked = checked;
        this.label = label;
        this.name = name;
        this.path = path;
        this.text = text;
        this.defaultTitle = name;
        if (type == 5) {
            this.identity = packageName;
        }
    }

    /** Cache finds of the same app and kind belong to one group. */
    public boolean match(JunkContent other) {
        return other != null && type == other.type && detailType == other.detailType
                && TextUtils.equals(packageName, other.packageName);
    }

    /** 2 means safe to clean, anything else means clean with care. */
    public String getAdvice(Context context, int adviceType) {
        return context.getString(adviceType == 2 ? R.string.junk_advice_clean : R.string.junk_advice_careful);
    }

    public static class CacheDetail {
        public String label;
        public String title;
        public String name;
        public String description;
        public String packageName;
        public boolean checked;
        public long size;
        public String path;
        public List<String> paths;
        public boolean grouped;
        public String groupKey;
        public boolean hasPathList;

        public void initList() {
            paths = new ArrayList<String>();
            hasPathList = true;
        }
    }
}
