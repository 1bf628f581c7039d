/*
 * Keeps the external cache folders of a fixed package list from being emptied while the package
 * manager is asked to free storage, by renaming each folder from "cache" to "cache1" before the
 * request and back afterwards. systemCleanAsync drives that sequence on a background thread.
 * changeGoogleMap and reductionGoogleMap do the two renames over the list from
 * getUndeleteSystemCache. Separate static helpers decide whether a package name is on a keep list
 * or matches a prefix pattern, test whether one path lies under another, and delete files or whole
 * directory trees.
 */
package unnamed;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheCleaner {

    /**
     * Runs on a new minimum-priority thread and returns at once. The order is: rename "cache" to
     * "cache1" for protected packages, ask the system to free storage, then rename them back
     * inside the completion callback, or at once if the request fails. This keeps the folders
     * hidden for the whole clear.
     */
    public static void systemCleanAsync(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The rename must happen before the request so the protected folders are already
                // out of the way when storage is freed.
                changeGoogleMap();

                PackageManager packageManager = context.getPackageManager();
                Method method = null;
                try {
                    // These are the parameter types for the lookup, a primitive long and an
                    // observer. getMethod needs the exact primitive type, so this uses Long.TYPE
                    // rather than Long.class.
                    Class[] arrayOfClass = new Class[2];
                    arrayOfClass[0] = Long.TYPE;
                    arrayOfClass[1] = IPackageDataObserver.class;
                    // Long.MAX_VALUE asks the system to free as much cache as it can.
                    Long freeStorageSize = Long.MAX_VALUE;
                    Object[] arrayOfObject = new Object[2];
                    arrayOfObject[0] = freeStorageSize;
                    // freeStorageAndNotify(long, IPackageDataObserver) is not public API and is
                    // looked up by reflection. If the lookup or the invoke throws, the callback
                    // never runs. The protected folders are then renamed back by the catch below.
                    method = packageManager.getClass().getMethod("freeStorageAndNotify", arrayOfClass);
                    if (method != null) {
                        method.invoke(packageManager, freeStorageSize, new IPackageDataObserver.Stub() {
                            @Override
                            public void onRemoveCompleted(String packageName, boolean succeeded) {
                                try {
                                    String sDCardStatus = Environment.getExternalStorageState();
                                    boolean presence = sDCardStatus.equals(Environment.MEDIA_MOUNTED);
                                    if (presence) {
                                        final File externalStorage = Environment.getExternalStorageDirectory();
                                        List<String> list = getUndeleteSystemCache();
                                        int list_size = list.size();
                                        // For each listed package, <external
                                        // storage>/Android/data/<package>/cache1 is renamed back
                                        // to cache when it exists as a directory.
                                        for (int n_usedmodule = list_size - 1; n_usedmodule >= 0; n_usedmodule--) {
                                            String param_str = externalStorage.getAbsolutePath() + File.separator + "Android/data" + File.separator + list.get(n_usedmodule) + "/cache1";
                                            File param_file = new File(param_str);
                                            if (param_file != null && param_file.exists() && param_file.isDirectory()) {
                                                param_file.renameTo(new File(externalStorage.getAbsolutePath() + File.separator + "Android/data" + File.separator + list.get(n_usedmodule) + "/cache"));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } catch (Exception localException) {
                    localException.printStackTrace();
                    reductionGoogleMap();
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Renames each listed package's external "cache" directory to "cache1", and only while
     * external storage is mounted. The renameTo result is not checked and every exception is
     * swallowed, so callers get no signal of partial work.
     */
    public static void changeGoogleMap() {
        try {
            String sDCardStatus = Environment.getExternalStorageState();
            boolean presence = sDCardStatus.equals(Environment.MEDIA_MOUNTED);
            if (presence) {
                final File externalStorage = Environment.getExternalStorageDirectory();
                List<String> list = getUndeleteSystemCache();
                int list_size = list.size();
                for (int n_usedmodule = list_size - 1; n_usedmodule >= 0; n_usedmodule--) {
                    String param_str = externalStorage.getAbsolutePath() + File.separator + "Android/data" + File.separator + list.get(n_usedmodule) + "/cache";
                    File param_file = new File(param_str);
                    if (param_file != null && param_file.exists() && param_file.isDirectory()) {
                        param_file.renameTo(new File(externalStorage.getAbsolutePath() + File.separator + "Android/data" + File.separator + list.get(n_usedmodule) + "/cache1"));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inverse of changeGoogleMap: it turns "cache1" back into "cache" under the same conditions,
     * also without reporting failures.
     */
    public static void reductionGoogleMap() {
        try {
            String sDCardStatus = Environment.getExternalStorageState();
            boolean presence = sDCardStatus.equals(Environment.MEDIA_MOUNTED);
            if (presence) {
                final File externalStorage = Environment.getExternalStorageDirectory();
                List<String> list = getUndeleteSystemCache();
                int list_size = list.size();
                for (int n_usedmodule = list_size - 1; n_usedmodule >= 0; n_usedmodule--) {
                    String param_str = externalStorage.getAbsolutePath() + File.separator + "Android/data" + File.separator + list.get(n_usedmodule) + "/cache1";
                    File param_file = new File(param_str);
                    if (param_file != null && param_file.exists() && param_file.isDirectory()) {
                        param_file.renameTo(new File(externalStorage.getAbsolutePath() + File.separator + "Android/data" + File.separator + list.get(n_usedmodule) + "/cache"));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * When the list is not expired, a name containing "backup" in any letter case passes at once
     * and an empty list rejects. Otherwise, and always when expired, the result is an exact,
     * case-sensitive match against the list. Example: "com.x.Backup" gives true when
     * install_list_expired is false, but when it is true it passes only if listed.
     */
    public static boolean isWhiteListforApk(Context context, String packageName, List<String> installed_packages, boolean install_list_expired) {
        if(!install_list_expired)
        {
            if (packageName.toLowerCase().contains("backup")) return true;
            if (installed_packages.size() == 0) return false;
        }

        boolean flag = false;
        for (String item: installed_packages)
        {
            if (packageName.equals(item)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * The pattern is compiled on each call, and find() accepts a match anywhere in input, so an
     * unanchored pattern works as a substring test. An invalid pattern throws
     * PatternSyntaxException.
     */
    public static boolean isCommonPattern(String patternStr, String input) {
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(input);
        if(matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each prefix plus "(.*)" is a regular expression, so its dots match any character and the
     * prefix may appear anywhere in the name, not just at its start.
     */
    public static boolean isMobiCommonCachePattern(String package_name) {
        List<String> pattern_list = new ArrayList();
        pattern_list.add("com.mobisystems" + "(.*)");
        pattern_list.add("com.tp.android" + "(.*)");
        pattern_list.add("com.g6677.android" + "(.*)");
        pattern_list.add("com.degoo.android" + "(.*)");
        pattern_list.add("com.tabtale" + "(.*)");
        pattern_list.add("com.libiitech" + "(.*)");
        pattern_list.add("com.doodlejoy.studio" + "(.*)");

        for (String item : pattern_list) {
            if (isCommonPattern(item, package_name)) return true;
        }

        return false;
    }

    /**
     * The name is lowercased but the list entries are not, so only entries written in lower case
     * can match. A match is any substring containment.
     */
    public static boolean isDefaultWhilteListforApk(String package_name) {
        List<String> whilterlist = ApkWhiteList.getWhiteListforApk();
        for(String item : whilterlist) {
            if (package_name.toLowerCase().contains(item)) return true;
        }

        return false;
    }

    /**
     * Builds a new list on every call, so callers may change the result without affecting later
     * calls. Both rename passes read it.
     */
    public static List<String> getUndeleteSystemCache() {
        List<String> myWhiteList = new ArrayList();
        myWhiteList.add("com.google.android.apps.maps");
        myWhiteList.add("com.here.app.maps");
        myWhiteList.add("com.ea.game.simcitymobile_row");
        myWhiteList.add("org.videolan.vlc.betav7neon");
        myWhiteList.add("com.disney.frozensaga_goo");
        myWhiteList.add("com.callapp.contacts");
        myWhiteList.add("com.com2us.acefishing.normal.freefull.google.global.android.common");
        myWhiteList.add("com.fitstar.pt");
        myWhiteList.add("com.linecorp.LGTOYS");
        myWhiteList.add("jp.naver.linecamera.android");
        myWhiteList.add("jp.colopl.wcatkr");
        myWhiteList.add("air.com.ea.game.monopolyslots_na");
        myWhiteList.add("air.com.ea.game.monopolyslots_row");
        myWhiteList.add("com.ea.game.dungeonkeeper_row");
        myWhiteList.add("com.ea.game.dungeonkeeper_na");
        myWhiteList.add("jp.colopl.slingshot");
        myWhiteList.add("com.hotheadgames.google.free.bigwinstockcar");
        myWhiteList.add("com.kabam.kocmobile");
        myWhiteList.add("es.socialpoint.DragonCity");
        myWhiteList.add("com.ss.android.article.news");
        myWhiteList.add("com.netease.newsreader.activity");
        myWhiteList.add("com.sina.news");
        myWhiteList.add("another.music.player");
        myWhiteList.add("com.simplecity.amp_pro");
        myWhiteList.add("com.actoz.mb");
        myWhiteList.add("com.newsdog.pro");
        myWhiteList.add("com.newsdog");
        myWhiteList.add("com.newsdog.lite");

        return myWhiteList;
    }

    /**
     * True only when t_path has more non-empty segments than s_path and begins with all of
     * s_path's trimmed segments. Example: "/a/b" and "/a/b/c" give true, and equal paths give
     * false. "/a/b" and "/a/bc/d" also give false because whole segments are compared, not
     * characters.
     */
    public static boolean isChildDir(String s_path, String t_path) {
        String[] s_dirs = t_path.split("/"); //child_dir
        String[] t_dirs = s_path.split("/"); //parent_dir
        if (s_dirs == null || t_dirs == null || s_dirs.length == 0 || t_dirs.length == 0 )
            return false;

        List<String> child_dir_list = new ArrayList<String>();
        for (String dir : s_dirs) {
            if (!TextUtils.isEmpty(dir)) {
                child_dir_list.add(dir.trim());
            }
        }

        List<String> parent_dir_list = new ArrayList<String>();
        for (String dir : t_dirs) {
            if (!TextUtils.isEmpty(dir)) {
                parent_dir_list.add(dir.trim());
            }
        }

        // A candidate with no more segments than the parent cannot lie under it.
        if (child_dir_list.size() <= parent_dir_list.size())
            return false;

        for (int i = 0; i < parent_dir_list.size(); i ++) {
            // Here child_dir holds the s_path segment and parent_dir the t_path segment, and only
            // their equality matters.
            String child_dir = parent_dir_list.get(i);
            String parent_dir = child_dir_list.get(i);
            if (!child_dir.equals(parent_dir))
                return false;
        }

        return true;
    }

    /**
     * A null array is ignored. Each existing path is removed, recursing into directories.
     */
    public static void deleteFileAndDir(String[] strs) {
        if (strs == null) {
            return;
        }
        for (String path : strs) {
            File file = new File(path);
            if (file != null && file.exists()) {
                deleteFile(file);
            }
        }
    }

    /**
     * A plain file whose delete fails falls through and gets a second try at the final delete. A
     * directory is emptied depth-first before it is removed. If listing it runs out of memory, the
     * method returns and leaves the directory in place.
     */
    public static void deleteFile(File dir) {
        if (dir.exists()) {
            if (dir.isFile()) {
                if (dir.delete()) {
                    return;
                }
            }
            if (dir.isDirectory()) {
                File[] childFiles = null;
                try {
                    childFiles = dir.listFiles();
                }catch (OutOfMemoryError e){
                    return;
                }

                // A null listing, as from an unreadable directory, or an empty one skips straight
                // to deleting the directory itself.
                if (childFiles == null || childFiles.length == 0) {
                    dir.delete();
                    return;
                }

                for (int i = 0; i < childFiles.length; i++) {
                    deleteFile(childFiles[i]);
                }
            }
            // Removes the directory after its children, which succeeds only if all of them were
            // deleted.
            dir.delete();
        }
    }

}
