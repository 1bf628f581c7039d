package unnamed;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * A group of APK files (rows of AppInfo4 under a GroupInfo header) in the app manager, plus the
 * name normaliser filter() used before names are compared.
 */
public class TextFilter extends ExpandableList<GroupInfo, AppInfo4> {

    /**
     * Full-width letters, digits, signs and spaces become their ASCII forms, and 【】 become [].
     * Null gives "".
     */
    public static String filter(String text) {
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            } else if (chars[i] == '\u3010') {
                chars[i] = '[';
            } else if (chars[i] == '\u3011') {
                chars[i] = ']';
            }
        }
        return new String(chars);
    }

    public void addItem(SelectableItem<AppInfo4> item) {
        add(item);
        count(item, 1);
    }

    @Override
    public boolean remove(SelectableItem<AppInfo4> item) {
        boolean removed = super.remove(item);
        if (removed) {
            count(item, -1);
        }
        return removed;
    }

    /** Removes the files that lie in the folder path. */
    public void removeByPath(String path) {
        Iterator<SelectableItem<AppInfo4>> it = items.iterator();
        while (it.hasNext()) {
            SelectableItem<AppInfo4> item = it.next();
            String apkPath = item.getContent().getApkPath();
            if (apkPath != null && apkPath.startsWith(path) && (path.endsWith("/")
                    || apkPath.length() == path.length() || apkPath.charAt(path.length()) == '/')) {
                it.remove();
                displayItems.remove(item);
                count(item, -1);
            }
        }
    }

    /** Total size of the checked files. */
    public long getSelectedSize() {
        long size = 0;
        for (SelectableItem<AppInfo4> item : items) {
            if (item.isCheckStatus()) {
                size += item.getContent().getApkSize();
            }
        }
        return size;
    }

    public void sortAsName() {
        final Collator collator = Collator.getInstance();
        sort(new Comparator<SelectableItem<AppInfo4>>() {
            @Override
            public int compare(SelectableItem<AppInfo4> a, SelectableItem<AppInfo4> b) {
                return collator.compare(filter(a.getContent().getName()).replaceAll("\\s*", ""),
                        filter(b.getContent().getName()).replaceAll("\\s*", ""));
            }
        });
    }

    /** Largest first. */
    public void sortAsSize() {
        sort(new Comparator<SelectableItem<AppInfo4>>() {
            @Override
            public int compare(SelectableItem<AppInfo4> a, SelectableItem<AppInfo4> b) {
                return Long.compare(b.getContent().getApkSize(), a.getContent().getApkSize());
            }
        });
    }

    /** Newest first. */
    public void sortAsDate() {
        sort(new Comparator<SelectableItem<AppInfo4>>() {
            @Override
            public int compare(SelectableItem<AppInfo4> a, SelectableItem<AppInfo4> b) {
                return Long.compare(b.getContent().getLastUpdateTime(), a.getContent().getLastUpdateTime());
            }
        });
    }

    private void sort(Comparator<SelectableItem<AppInfo4>> comparator) {
        Collections.sort(items, comparator);
        if (isOpenStatus()) {
            displayItems.clear();
            displayItems.addAll(items);
        }
    }

    private void count(SelectableItem<AppInfo4> item, int sign) {
        GroupInfo info = getContent();
        if (info != null) {
            long size = item.getContent().getApkSize();
            info.count += sign;
            info.size += sign * size;
        }
    }
}
