/*
 * Scans storage for removable files and reports each finding as an event instead of returning a
 * result. The constructor snapshots the installed apps, APK candidates, exclusions and the cache
 * and residual rule maps. start() launches the workers, and every emit method builds a JunkContent
 * and passes it to postJunkItem. A static generation counter, raised by each construction, lets
 * only the newest instance publish, and the cancelled flag set by stopAndRelease ends loops early
 * and blocks posts. The package-size worker polls counters that binder callbacks update under
 * sizeLock, while two workers swap selectedPaths under the instance monitor.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.lionmobi.util.DB_PW_Assistant;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Scans storage for junk on four worker threads. Each finding is posted as a JunkItemEvent through
 * EventBus.getDefault(). Each worker posts its own MessageCode when it is done: 2 for rule-based app
 * caches, 3 for residuals and empty folders, 4 for APKs and custom folders, 5 for package cache
 * sizes. The workers are Thread fields, and a Java Thread can be started only once, so an instance
 * supports a single start().
 */
public class JunkCleaner {

    /**
     * Used for resources, the package manager, app labels and the application object. The
     * constructor dereferences it at once, so it must not be null.
     */
    Context context = null;
    /**
     * Created from context in the constructor. It supplies the installed-app map when the caller
     * passes none. Its getAppRootDirFromFullPath turns a full path into the app root string that
     * placeholder rules are matched against.
     */
    StorageInfo installedAppHelper = null;
    /*扫描的system root*/
    List<String> scanRoots;
    /*已经安装的app*/
    Map<String, String> installedAppMap;
    /**
     * Label read once from resources. emitThumbnailsJunk uses it both in the package-name slot and
     * as the displayed name of the thumbnails item.
     */
    private String thumbnailsFolderName;
    /**
     * Receiver of the reflective package-size calls in getPacakgeCacheSize. The hidden methods are
     * looked up on its runtime class.
     */
    private PackageManager packageManager;

    /**
     * Kept by reference, not copied. Each key is appended straight to every scan root, so keys
     * need a leading separator. The OptionItem's hidden flag selects database-only collection, and
     * its enabled flag sets the select status of the posted item.
     */
    Map<String, OptionItem> customFolderRules;
    /**
     * Copied from the constructor argument. isInExcludedPaths tests exact string membership, so
     * only the precise path is excluded, not its children. isPathInRules also runs rule patterns
     * against these entries.
     */
    Set<String> excludedPaths = null;
    /*与数据库里的junkRule和residualRule相关*/
    Map<String, List<CacheDatabase.CacheRule>> junkRules = null;
    /**
     * A new map, though the entry lists inside are shared with the caller. Keys are relative paths
     * that may carry a ">>>" pair or a "<<<" segment, and scanUninstalledAppJunk resolves these
     * against the folders it finds on disk.
     */
    Map<String, List<CacheDatabase.ResidualEntry>> residualRules = null;

    /**
     * Set by the package-size thread before it emits, so the aggregate package-cache item is
     * posted at most once per start(). start() clears it.
     */
    boolean scanFinished = false;
    /**
     * Working set that is reassigned before each folder collection and then handed to a
     * JunkContent, so a posted item keeps its own set. customScanThread and emptyFolderThread both
     * reassign it, each inside a block synchronized on this instance, so neither can swap it out
     * while the other is walking.
     */
    Set<String> selectedPaths;
    /*生成器*/
    private long startGeneration = 0;
    /**
     * Static, so every instance in the process shares it. Each constructor increments it and then
     * takes its snapshot.
     */
    private static long generationCounter = 0;
    /**
     * Extra directories taken from the application object in scanApkFiles. Each one is listed one
     * level deep for APK files, after the fixed scan folders.
     */
    private Set<String> leftScanPaths;
    /**
     * Volatile because stopAndRelease writes it on the caller's thread while all four workers and
     * the size callbacks read it. Once it is true, loops return and postJunkItem drops items.
     */
    private volatile boolean cancelled = false;
    /*包的大小*/
    long totalPackageCacheSize = 0;
    /**
     * Incremented once per finished size callback, success or failure. The wait loop in
     * packageSizeThread compares it with installedAppMap.size().
     */
    int packageSizeCallbacks = 0;
    /** Guards totalPackageCacheSize and packageSizeCallbacks, apart from the custom-folder walk. */
    private final Object sizeLock = new Object();
    /**
     * Starts true, so no callback records entries before a scan begins. startPackageSizeScan sets
     * it false. A reflection failure, a callback exception, the wait loop's exit or stopAndRelease
     * sets it back to true, which also stops callbacks from appending to cacheEntries.
     */
    volatile boolean sizeScanStopped = true;
    /**
     * Time the size requests were issued. The wait loop gives up 15000 ms after it.
     */
    long sizeScanStartTime = 0;
    /**
     * Per-app cache entries filled by callbacks. packageSizeThread creates the list before sending
     * any request, so every observer receives this same synchronized list.
     */
    List<AppInfo4> cacheEntries;
    /**
     * Sum of the whole sizes of the existing entries of the stored custom list.
     * scanCustomPathsFromDb resets it, and it becomes the size of the combined custom item.
     */
    long customTotalSize = 0;
    /**
     * Start of the empty-folder walk. scanInfoFolderForEmpty stops descending once 30000 ms have
     * passed since this time.
     */
    long scanStartTime = 0;
    /**
     * emptyFolders, emptyLogFiles and emptyTempFiles stay null until emptyFolderThread creates
     * them just before scanForEmptyFolder. That method clears and fills them, and each non-empty
     * set becomes one aggregate item.
     */
    Set<String> emptyFolders;
    Set<String> emptyLogFiles;
    Set<String> emptyTempFiles;
    /**
     * Candidate APK paths copied from the caller's set. Only entries that exist and end in ".apk"
     * are reported.
     */
    Set<String> apkPaths = null;
    //清理的规则主要集合在这里面
    private Thread customScanThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Runs the APK, custom-folder, common-rule and thumbnail scans in that order, then
            // posts code 4. If the scan is cancelled midway, the current step returns and the
            // remaining steps still run, but their posts are dropped and customScanFinish posts
            // nothing.
            scanApkFiles();
            // Locks this instance because scanCustomFolders reassigns selectedPaths.
            // scanCommonRuleCache on emptyFolderThread also reassigns it, inside a block on the
            // same monitor.
            synchronized (JunkCleaner.this) {
                scanCustomFolders();
            }
            // The roots, installed apps and context are passed in explicitly, although the method
            // could read the same fields.
            scanCommonRuleFolders(scanRoots, installedAppMap, context);
            scanThumbnailsFolder();
            customScanFinish();
        }
    });
    private Thread packageSizeThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Created before startPackageSizeScan because each PackageSizeObserver stores the list
            // reference it is given at construction. Creating the list later would leave the
            // observers holding null.
            cacheEntries = Collections.synchronizedList(new ArrayList<AppInfo4>());
            startPackageSizeScan();
            // Polls instead of blocking on callbacks. It checks every 50 ms and leaves when every
            // installed package has answered, when sizeScanStopped is set, or after 15 seconds.
            // For example, with 120 packages the loop exits once the 120th callback raises
            // packageSizeCallbacks to 120. If one package never answers, the timeout ends the wait
            // and the total gathered so far is used.
            while (true) {
                // A null package name sends no request and therefore produces no callback, so in
                // that case only the stop flag or the timeout can end the loop.
                if (packageSizeCallbacks >= installedAppMap.size() || sizeScanStopped) {
                    break;
                }
                // The timeout is measured from when the requests were issued, not from when this
                // loop started.
                if (System.currentTimeMillis() - sizeScanStartTime > 15000) {
                    break;
                }
                try {
                    // The short sleep keeps polling cheap. An interrupt is printed and the loop
                    // continues.
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Marks the scan finished and stops new entries before emitting. Callbacks that arrive
            // late then no longer append to cacheEntries while it is sorted, although they still
            // add to the total under sizeLock.
            if (!scanFinished) {
                scanFinished = true;
                sizeScanStopped = true;
                // A zero total posts nothing, but code 5 below is still sent, so listeners learn
                // that this step has ended.
                emitPackageCacheJunk(totalPackageCacheSize);
                // Posted directly rather than through postJunkItem, so the generation and cancel
                // checks are repeated here.
                if (startGeneration == generationCounter && !cancelled) {
                    EventBus.getDefault().post(new MessageCode(5));
                }
            }
        }
    });
    private Thread cacheJunkThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Finds caches of installed apps through junkRules, then posts code 2 unless the
            // instance was superseded or cancelled.
            scanForCacheJunk();
            junkCacheFinish();
        }
    });
    private Thread emptyFolderThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Residual rules for uninstalled apps run first, then the fixed Android/data cache
            // folders, then the empty-folder walk.
            scanUninstalledAppJunk();
            scanCommonRuleCache();
            // The three sets are created here, before the walk that fills them. Any exception from
            // the walk is caught, so emptyFolderScanFinish still posts code 3.
            try {
                emptyFolders = new HashSet<>();
                emptyLogFiles = new HashSet<>();
                emptyTempFiles = new HashSet<>();
                scanForEmptyFolder();
            } catch (Exception e) {
                e.printStackTrace();
            }
            emptyFolderScanFinish();
        }
    });

    /**
     * Copies the APK paths, exclusions and both rule maps, but keeps the roots and custom-folder
     * rules by reference. Every collection argument except itemMap is dereferenced, so each must
     * be non-null. A null or empty itemMap makes StorageInfo supply the installed apps.
     */
    public JunkCleaner(Context context,
                       List<String> roots,
                       Map<String, OptionItem> map,
                       Set<String> fileScanPaths,
                       Set<String> paths,
                       Map<String, String> itemMap,
                       Map<String, List<CacheDatabase.CacheRule>> ruleMap,
                       Map<String, List<CacheDatabase.ResidualEntry>> residualRuleMap) {
        // Raising the static counter here silences every earlier instance, because their
        // startGeneration no longer equals it.
        ++generationCounter;
        startGeneration = generationCounter;
        this.context = context;
        // Created before installedAppMap is chosen, because it provides that map when the caller
        // passes none.
        installedAppHelper = new StorageInfo(this.context);
        thumbnailsFolderName = this.context.getResources().getString(R.string.thumbnails_folder);
        if (itemMap == null || itemMap.size() == 0) {
            installedAppMap = installedAppHelper.getInstalledAppMap();
        } else {
            // Copied, so later changes to the caller's map do not change what this scan treats as
            // installed.
            installedAppMap = new HashMap<>(itemMap);
        }
        // Locks the caller's set while copying. A caller that changes the set under the same
        // monitor therefore cannot alter it mid-copy.
        synchronized (fileScanPaths) {
            this.apkPaths = new HashSet<>(fileScanPaths);
        }
        scanRoots = roots;
        customFolderRules = map;
        excludedPaths = new HashSet<>(paths);
        // Shallow copies: the maps are new, but the rule lists inside them are still the caller's.
        junkRules = new HashMap<>(ruleMap);
        residualRules = new HashMap<>(residualRuleMap);
        packageManager = this.context.getPackageManager();

    }

    /**
     * Builds one aggregate package-cache item that carries the per-app list, sorted largest first.
     * For example, entries of 3 MB and 5 MB give a total of 8 MB and the list order 5 MB, 3 MB.
     * Nothing is posted for a total of zero or less.
     */
    private void emitPackageCacheJunk(long totalSize) {
        if (totalSize > 0) {
            JunkContent junkContent = new JunkContent(2, null, totalSize, "", 2, true, "", "", "", null);
            junkContent.detailType = 1;
            // CacheSizeComparator orders by the codeSize field, which the observers fill with
            // cache bytes, and the shared list is sorted in place.
            Collections.sort(cacheEntries, new CacheSizeComparator());
            junkContent.appCacheList = cacheEntries;
            junkContent.size = totalSize;
            postJunkItem(junkContent);
        }
    }

    /**
     * Posts the thumbnails folder as one junk item.
     */
    private void emitThumbnailsJunk(final File file) {

        // The constructor receives the folder entry's own length, but size is overwritten below
        // with the folder total from sizeOf.
        JunkContent junk = new JunkContent(10, null, file.length(), thumbnailsFolderName, 2, true,
                file.getPath(),
                thumbnailsFolderName,
                file.getAbsolutePath(),
                null);
        junk.detailType = 3;
        junk.size = sizeOf(file);
        junk.selectStatus = 2;
        postJunkItem(junk);

    }

    /**
     * Posts a single path with a size the caller has already computed, and appName fills both name
     * slots. postJunkItem checks whatever is passed as packageName against the ignore list, and
     * several callers pass a display label in that slot.
     */
    private void emitFileJunk(final File file, String packageName, String appName, long size) {
        JunkContent junk = new JunkContent(5, null, size, packageName, 2, true,
                appName,
                appName,
                file.getPath(),
                null);
        postJunkItem(junk);
    }

    /**
     * Posts a cache folder or file of an installed app, labelled with the app name and the junk
     * suffix, and records the regex rule it came from in groupKey.
     */
    private void emitAppJunk(File file,
                             String appName,
                             String packageName,
                             String packageRootDir,
                             String residualRule,
                             boolean selectable,
                             long size) {
        // Uses the given name if there is one, then the label looked up by package, then the
        // literal "Application".
        if (TextUtils.isEmpty(appName)) {
            String nameByPackage = DisplayUtils.getNameByPackage(context, packageName);
            if (!TextUtils.isEmpty(nameByPackage)) {
                appName = nameByPackage;
            } else {
                appName = "Application";
            }
        }
        // All whitespace is removed before formatting, so a name "My App" goes into the
        // junk_suffix format as "MyApp".
        String nameWithJunk = String.format(context.getResources().getString(R.string.junk_suffix),
                DisplayUtils.filter(appName).replaceAll("\\s*", ""));

        // The size argument is only a placeholder, because the real size is measured below.
        // Selectable items start with status 2, others with 1.
        JunkContent junk = new JunkContent(2, null, size, packageName,
                selectable ? 2 : 1,
                selectable,
                packageRootDir,
                nameWithJunk,
                file.getAbsolutePath(),
                null);
        junk.detailType = 0;
        // Callers pass the full placeholder rule path, so every folder resolved from one rule
        // shares this key.
        junk.groupKey = residualRule;
        junk.grouped = true;
        // Measured once and used both as the stored size and in the file-posting test below.
        long junkSize = sizeOf(file);
        junk.size = junkSize;
        // A directory is posted only when its listing is non-empty, and a file only when its size
        // is above zero. An OutOfMemoryError while listing means nothing is posted.
        if (file.isDirectory()) {
            try {
                File[] list = file.listFiles();
                if (list != null && list.length > 0) {
                    postJunkItem(junk);
                }
            } catch (OutOfMemoryError e) {
            }
        } else if (junkSize > 0) {
            postJunkItem(junk);
        }
    }

    /**
     * Works like the overload above but leaves groupKey unset and the item ungrouped. Callers
     * reach this overload by passing a boolean in the fifth slot.
     */
    private void emitAppJunk(File file,
                             String appName,
                             String packageName,
                             String packageRootDir,
                             boolean regexRule,
                             boolean selectable,
                             long size) {
        if (TextUtils.isEmpty(appName)) {
            String nameByPackage = DisplayUtils.getNameByPackage(context, packageName);
            if (!TextUtils.isEmpty(nameByPackage)) {
                appName = nameByPackage;
            } else {
                appName = "Application";
            }
        }
        String nameWithJunk = String.format(context.getResources().getString(R.string.junk_suffix),
                DisplayUtils.filter(appName).replaceAll("\\s*", ""));

        JunkContent junk = new JunkContent(2, null, size, packageName,
                selectable ? 2 : 1,
                selectable,
                packageRootDir, nameWithJunk,
                file.getAbsolutePath(),
                null);
        junk.detailType = 0;
        long junkSize = sizeOf(file);
        junk.size = junkSize;
        if (file.isDirectory()) {
            try {
                File[] list = file.listFiles();
                if (list != null && list.length > 0) {
                    postJunkItem(junk);
                }
            } catch (OutOfMemoryError e) {
            }
        } else if (junkSize > 0) {
            postJunkItem(junk);
        }
    }

    /**
     * Names the item by the APK's label from DisplayUtils and sizes it with File.length. The
     * selected flag becomes the item's initial selection.
     */
    private void emitApkJunk(final File file, boolean selected) {
        String apkName = DisplayUtils.getApkName(context, file.getAbsolutePath());
        JunkContent junk = new JunkContent(1, null, file.length(), apkName, 2, selected,
                file.getPath(),
                apkName,
                file.getAbsolutePath(),
                null);
        postJunkItem(junk);
    }

    /**
     * Checks only cancellation, not the generation, so a superseded instance still reports
     * progress paths.
     */
    private void postScanProgress(String scanPath) {
        if (!cancelled) {
            EventBus.getDefault().post(new ScanPathEvent(scanPath));
        }
    }

    /**
     * Single gate for every item. The instance must be the newest one and not cancelled, and the
     * item's package name must not contain any ignore-list entry. For example, after instances
     * with generations 3 and 4 have been built, every item from generation 3 is dropped here.
     */
    private void postJunkItem(JunkContent junk) {
        if (startGeneration == generationCounter && !cancelled && !isInstalledCacheIgnored(junk.packageName)) {
            EventBus.getDefault().post(new JunkItemEvent(junk));
        }
    }

    /**
     * Collects files under path into selectedPaths. With expanded false, subdirectories are added
     * and walked; with expanded true, only files directly inside path are considered. A file is
     * taken when the node is clickable, or when its extension is in the node's items. With items
     * ["jpg"], for example, a.jpg is taken and a.txt is skipped.
     */
    private void collectCustomPaths(String path,
                                    FeatureFlags nodeInfo,
                                    boolean expanded) {

        if (cancelled) {
            return;
        }

        File file = new File(path);
        if (file != null && file.exists() && file.isDirectory()) {

            File[] childFiles = null;
            // An OutOfMemoryError or StackOverflowError while listing abandons only this
            // directory, and the caller's loop carries on.
            try {
                childFiles = file.listFiles();
            } catch (OutOfMemoryError e) {
                return;
            } catch (StackOverflowError e) {
                return;
            }

            if (childFiles != null && childFiles.length > 0) {

                for (File child : childFiles) {
                    // Checked between children, so a long listing stops soon after cancellation.
                    if (cancelled) {
                        return;
                    }

                    if (child != null && child.exists()) {
                        if (child.isDirectory()) {
                            if (!expanded) {
                                // The subdirectory is recorded before its contents are walked.
                                selectedPaths.add(child.getAbsolutePath());
                                collectCustomPaths(child.getAbsolutePath(),
                                        nodeInfo,
                                        expanded);
                            }
                        } else {

                            if (nodeInfo.clickable) {
                                selectedPaths.add(child.getAbsolutePath());
                            } else if (nodeInfo.items != null && nodeInfo.items.size() > 0) {
                                // getFileExtension returns the text after the last dot, without
                                // the dot. contains compares case-sensitively, so "JPG" does not
                                // match "jpg".
                                if (nodeInfo.items.contains(getFileExtension(child))) {
                                    selectedPaths.add(child.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the stored custom list into one combined item. Each node's title is a path. An
     * existing directory is walked by collectCustomPaths and is also added itself when the node is
     * dismissed. An existing file is added directly. Missing or untitled entries are skipped, and
     * an empty result posts nothing.
     */
    private void scanCustomPathList(ArrayList<FeatureFlags> customList) {

        selectedPaths = new HashSet<>();
        for (FeatureFlags nodeInfo : customList) {

            if (cancelled) {
                return;
            }

            if (nodeInfo != null && !TextUtils.isEmpty(nodeInfo.title)) {

                File file = new File(nodeInfo.title);
                if (file != null && file.exists()) {
                    // The whole entry is sized up front, whatever files inside it are selected
                    // later. The sum accumulates into customTotalSize, which the caller resets.
                    customTotalSize += sizeOf(file);
                    if (file.isDirectory()) {
                        collectCustomPaths(nodeInfo.title,
                                nodeInfo,
                                nodeInfo.expanded);
                        if (nodeInfo.dismissed) {
                            selectedPaths.add(nodeInfo.title);
                        }
                        continue;
                    }
                    selectedPaths.add(nodeInfo.title);
                }
            }
        }

        if (selectedPaths.size() > 0) {
            emitSelectedPathsJunk(selectedPaths,
                    customTotalSize
            );
        }
    }

    /**
     * Reports third-party folders whose owner app is gone. For each folder key and root, an
     * existing, non-empty, non-excluded directory is posted unless some installed package matches
     * one of its patterns. For example, if the root plus "/flashcards" holds files and no
     * installed package matches its single pattern, the folder is posted with that pattern's
     * label. Any exception silently ends the whole scan.
     */
    private void scanCommonRuleFolders(List<String> rootDirs,
                                       Map<String, String> itemMap,
                                       Context context) {
        try {
            // Rebuilt on every call, with labels read from resources. Its insertion order fixes
            // the scan order.
            Map<String, Map<String, String>> map = getCommonRuleMap(context);

            for (String pathKey : map.keySet()) {

                for (String rootDir : rootDirs) {

                    File file = new File(rootDir + pathKey);
                    // The directory must exist, have entries and not be an exact excluded path
                    // before any package matching is done.
                    if (file != null && file.isDirectory() && !isEmptyDir(file.getAbsolutePath())) {
                        if (!isInExcludedPaths(file.getAbsolutePath())) {
                            boolean find = false;
                            // When nothing matches, itemName holds the label of the last pattern
                            // checked, and that label names the item.
                            String itemName = null;
                            Map<String, String> itemNameMap = map.get(pathKey);

                            // The inner break stops at the first matching package, and the outer
                            // break then skips this folder's remaining patterns.
                            for (String itemKey : itemNameMap.keySet()) {
                                itemName = itemNameMap.get(itemKey);
                                for (String pkgName : itemMap.keySet()) {
                                    if (CacheCleaner.isCommonPattern(itemKey, pkgName)) {
                                        find = true;
                                        break;
                                    }
                                }
                                if (find) {
                                    break;
                                }
                            }

                            if (!find) {
                                // Reported as a path before the item is built. The label fills
                                // both the package slot and the name slots.
                                postScanProgress(file.getAbsolutePath());
                                emitFileJunk(file,
                                        itemName,
                                        itemName,
                                        sizeOf(file));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Posts all empty folders as one item with their total size, even when that total is zero.
     */
    private void emitEmptyFolderJunk(Set<String> paths) {

        long size = 0;
        JunkContent junk = new JunkContent(10, null,
                0, null,
                2, true,
                null, null, null, null);
        junk.detailType = 2;
        junk.folderPaths = paths;
        junk.title = context.getResources().getString(R.string.empty_folder);

        // Paths that no longer exist add nothing. Existing ones are sized by sizeOf, so a folder
        // that has since gained files counts their size.
        for (String p : paths) {
            File file = new File(p);
            if (file.exists()) {
                size += sizeOf(file);
            }
        }
        junk.size = size;
        junk.selectStatus = 2;
        postJunkItem(junk);
    }

    /**
     * Combined item for the stored custom list. Its size is the caller's precomputed total, not a
     * sum over the paths.
     */
    private void emitSelectedPathsJunk(Set<String> paths, long size) {
        JunkContent junk = new JunkContent(2, null,
                0, null,
                2, true,
                null, "", "", null);
        junk.detailType = 41;
        junk.customPaths = paths;
        junk.size = size;
        junk.selectStatus = 2;
        postJunkItem(junk);
    }

    /**
     * The option's value becomes the label, and its enabled flag picks select status 2 or 1. The
     * size is the whole folder from sizeOf, not the sum of the collected paths.
     */
    private void emitCustomFolderJunk(Set<String> paths, File file, OptionItem option) {

        JunkContent junk = new JunkContent(10, null,
                0, null,
                option.enabled ? 2 : 1, true,
                null, option.value, file.getAbsolutePath(), null);
        junk.detailType = 4;
        junk.customPaths = paths;
        junk.size = sizeOf(file);
        junk.selectStatus = option.enabled ? 2 : 1;
        postJunkItem(junk);
    }

    /**
     * Unlike emitEmptyFolderJunk, this posts only when the existing paths sum to more than zero. A
     * null or empty set posts nothing.
     */
    private void emitUnityFolderJunk(Set<String> paths) {
        if (paths != null && paths.size() != 0) {
            JunkContent junk = new JunkContent(10, null,
                    0, null,
                    2, true,
                    null, null, null, null);
            junk.detailType = 2;
            junk.folderPaths = paths;
            junk.title = context.getResources().getString(R.string.unity_3d_folder);
            long size = 0;
            for (String p : paths) {
                File file = new File(p);
                if (file.exists()) {
                    size += sizeOf(file);
                }
            }
            junk.size = size;
            junk.selectStatus = 2;
            if (size > 0) {
                postJunkItem(junk);
            }
        }
    }

    /**
     * Exact-match test only. With /sdcard/DCIM excluded, /sdcard/DCIM/a is not excluded by this
     * check.
     */
    private boolean isInExcludedPaths(String path) {
        return isPathInRules(path, (List<CacheDatabase.CacheRule>) null);
    }

    /**
     * Without rules, checks the excluded paths directly; with rules, checks whether a
     * regex rule matching the path's app root also matches an excluded path.
     */
    private boolean isPathInRules(String path, List<CacheDatabase.CacheRule> rules) {
        try {
            if (rules == null) {
                if (excludedPaths != null && excludedPaths.contains(path)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(path)) {
                // Computed once per call and then matched against every placeholder rule in the
                // list.
                String appRootDir = installedAppHelper.getAppRootDirFromFullPath(scanRoots, path);
                for (CacheDatabase.CacheRule rule : rules) {
                    // A rule with a non-empty path that lacks the "<<<" marker is skipped, so only
                    // placeholder rules take part.
                    if (!TextUtils.isEmpty(rule.path) && rule.path.indexOf("<<<") < 0) {
                        continue;
                    }
                    // The marker is removed and the rest is used as a regular expression, and
                    // find() accepts a match anywhere in the string.
                    Pattern pattern = Pattern.compile(rule.path.replace("<<<", ""));
                    // For example, rule "/data/<<<p.*" becomes pattern /data/p.*. If that pattern
                    // is found in this path's app root and also in an excluded entry such as
                    // /sdcard/data/pb, the answer is true.
                    if (pattern.matcher(appRootDir).find()) {
                        for (String excludedPath : excludedPaths) {
                            if (pattern.matcher(excludedPath).find()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A bad pattern or another error is printed, and the method then returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 0 for null and File.length for regular files. Anything else, including a path that
     * does not exist, goes to the helper's folder size.
     */
    private long sizeOf(File file) {
        if (file == null) {
            return 0;
        }

        return file.isFile() ? file.length()
                : DB_PW_Assistant.getInstance().mgetpathsize(file.getPath());
    }

    /**
     * Resets the counters, then issues one asynchronous size request per installed package.
     * Results arrive through PackageSizeObserver callbacks on other threads. Cancellation returns
     * early, and an exception sets sizeScanStopped so that the wait loop ends.
     */
    private void startPackageSizeScan() {

        try {

            // All four values are reset before the first request, so callbacks count from zero and
            // the timeout starts now.
            sizeScanStopped = false;
            totalPackageCacheSize = 0;
            packageSizeCallbacks = 0;
            sizeScanStartTime = System.currentTimeMillis();
            for (String pkg : installedAppMap.keySet()) {

                if (cancelled) {
                    return;
                }

                getPacakgeCacheSize(pkg);
            }

        } catch (Exception e) {
            sizeScanStopped = true;
            e.printStackTrace();
        }
    }

    /**
     * Sorts in descending order of codeSize, which the observers fill with cache bytes. For
     * example, 5 MB sorts before 3 MB, and equal sizes compare as 0.
     */
    class CacheSizeComparator implements Comparator<AppInfo4> {

        private CacheSizeComparator() {
        }

        @Override
        public int compare(AppInfo4 lhs, AppInfo4 rhs) {
            if (lhs.codeSize > rhs.codeSize) {
                return -1;
            } else if (lhs.codeSize < rhs.codeSize) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Binder callback for one package's size request. It records the package's cache in the shared
     * list and the total, and counts itself as answered in every case.
     */
    class PackageSizeObserver extends IPackageStatsObserver.Stub {

        long cacheTotal = 0;
        String packageName;
        private List<AppInfo4> entries;

        /**
         * Holds the list it is given, so the list must exist before the observer is built.
         */
        public PackageSizeObserver(String pkgName, List<AppInfo4> cacheList) {
            packageName = pkgName;
            entries = cacheList;
        }

        @Override
        @SuppressLint("NewApi")
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {

            try {
                // From API 14 the recorded cache includes the external cache, while below that
                // only the internal cache is counted. For example, 2 MB internal plus 1 MB
                // external records 3 MB.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (stats.cacheSize + stats.externalCacheSize > 0) {
                        AppInfo4 info = new AppInfo4();
                        // The label is looked up on the callback thread for every package that has
                        // a cache.
                        info.name = DisplayUtils.getNameByPackage(context, packageName);
                        info.pkgName = packageName;
                        info.codeSize = stats.cacheSize + stats.externalCacheSize;
                        // Packages with no cache add no entry but are still counted. Once the scan
                        // is stopped, entries are dropped.
                        if (!sizeScanStopped) {
                            entries.add(info);
                            postScanProgress(info.name);
                        }
                    }

                    // The total still grows after the scan stops, although the emitted total has
                    // already been read by then.
                    synchronized (sizeLock) {
                        totalPackageCacheSize += stats.cacheSize + stats.externalCacheSize;
                    }

                } else {
                    if (stats.cacheSize > 0) {
                        AppInfo4 info = new AppInfo4();
                        info.name = DisplayUtils.getNameByPackage(context, packageName);
                        info.pkgName = packageName;
                        info.codeSize = stats.cacheSize;
                        if (!sizeScanStopped) {
                            entries.add(info);
                            postScanProgress(context.getString(R.string.system_cache)
                                    + File.separator
                                    + info.name);
                        }
                    }
                    synchronized (sizeLock) {
                        totalPackageCacheSize += stats.cacheSize;
                    }
                }

            } catch (Exception e) {
                // A failing callback stops the whole size scan, so no further entries are added.
                e.printStackTrace();
                sizeScanStopped = true;
            } finally {
                // Counted in finally, so even a failing callback moves the wait loop toward its
                // exit condition.
                synchronized (sizeLock) {
                    packageSizeCallbacks++;
                }
            }

        }

    }

    /**
     * Scans for leftover APK files.
     */

    private void scanApkFiles() {

        // Holds the database lock for the whole scan. APKs come from three sources in turn: the
        // caller's candidate paths, the fixed scan folders under every root, and the application's
        // extra paths. An excluded parent folder skips an APK, and a whitelisted parent folder
        // makes it start unselected.
        synchronized (CacheDatabase.getInstance().getmDbLock()) {

            // A null application object leaves leftScanPaths unchanged, and the last section then
            // uses whatever it held before.
            ApplicationEx application = (ApplicationEx) context.getApplicationContext();
            if (application != null) {
                leftScanPaths = application.getLeftScanPathList();
            }
            // Fetched once and reused for every whitelist check below.
            List<String> whiteListforApk = WhiteListManager.getInstance(context).getJunkApkWhiteList();

            for (String p : apkPaths) {
                File file = new File(p);
                try {
                    if (cancelled) {
                        return;
                    }
                    // Per-file exceptions are swallowed, so one bad path does not stop the others.
                    if (file != null && file.exists() && p.endsWith(".apk")) {
                        // Exclusion is tested on the APK's parent folder, not on the file itself.
                        if (!isInExcludedPaths(file.getParentFile().getAbsolutePath())) {
                            postScanProgress(file.getPath());
                            // The whitelist check is negated, so a whitelisted parent produces an
                            // unselected item.
                            emitApkJunk(file, !CacheCleaner.isWhiteListforApk(
                                    context,
                                    file.getParentFile().getAbsolutePath(),
                                    whiteListforApk,
                                    false));
                        }
                    }
                } catch (Exception ex) {
                }
            }
            // Merges the database's constant folders with the static whitelist folders into a set,
            // so a folder that appears in both is listed once per root.
            Set<String> set = new HashSet<>(CacheDatabase.getInstance().getApkScanPathConstantList());
            set.addAll(WhiteList.getWhiteListforApk());
            Iterator<String> iterator = set.iterator();

            File[] apkFiles;
            boolean whiteList;
            while (iterator.hasNext()) {
                String str = iterator.next();

                for (String scanRoot : scanRoots) {
                    // Each folder is joined to every root and listed only one level deep;
                    // subdirectories are not entered.
                    File rootDir = new File(scanRoot + str);
                    try {
                        // An OutOfMemoryError while listing skips only this folder on this root.
                        apkFiles = rootDir.listFiles();
                    } catch (OutOfMemoryError e) {
                        continue;
                    }

                    if (apkFiles != null && apkFiles.length > 0) {
                        for (int i = 0; i < apkFiles.length; i++) {
                            try {
                                if (cancelled) {
                                    return;
                                }
                                // Only existing regular entries whose absolute path ends in ".apk"
                                // qualify.
                                if (apkFiles[i] != null
                                        && apkFiles[i].exists()
                                        && apkFiles[i].getAbsolutePath().endsWith(".apk")
                                        && !apkFiles[i].isDirectory()) {
                                    if (!isInExcludedPaths(apkFiles[i].getParentFile().getAbsolutePath())) {
                                        postScanProgress(apkFiles[i].getPath());
                                        // Folders on the default whitelist always give
                                        // selected=false. Other folders use the whitelist check,
                                        // with true as its last argument.
                                        if (CacheCleaner.isDefaultWhilteListforApk(apkFiles[i].getParentFile().getAbsolutePath())) {
                                            whiteList = false;
                                        } else {
                                            whiteList = !CacheCleaner.isWhiteListforApk(context,
                                                    apkFiles[i].getParentFile().getAbsolutePath(),
                                                    whiteListforApk,
                                                    true);
                                        }

                                        emitApkJunk(apkFiles[i], whiteList);
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }

            // The extra paths are absolute, not joined to a root, and use the same whitelist check
            // as the candidate paths.
            if (leftScanPaths != null && leftScanPaths.size() > 0) {
                Iterator<String> pathIterator = leftScanPaths.iterator();

                while (pathIterator.hasNext()) {
                    String path = pathIterator.next();

                    File file2 = new File(path);

                    try {
                        apkFiles = file2.listFiles();
                    } catch (OutOfMemoryError e) {
                        continue;
                    }

                    if (apkFiles != null && apkFiles.length > 0) {
                        for (int i = 0; i < apkFiles.length; i++) {
                            try {
                                if (cancelled) {
                                    return;
                                }
                                if (apkFiles[i] != null
                                        && apkFiles[i].exists()
                                        && apkFiles[i].getAbsolutePath().endsWith(".apk")
                                        && !apkFiles[i].isDirectory()) {
                                    if (!isInExcludedPaths(apkFiles[i].getParentFile().getAbsolutePath())) {
                                        postScanProgress(apkFiles[i].getPath());

                                        emitApkJunk(apkFiles[i], !CacheCleaner.isWhiteListforApk(
                                                context,
                                                apkFiles[i].getParentFile().getAbsolutePath(),
                                                whiteListforApk,
                                                false));
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        }
    }

    /*Minecraft world logs are not treated as junk*/
    private boolean isInMinecraftWorld(String path) {
        // A substring test, so a path that contains the fixed world fragment at any depth or under
        // any root counts as inside it.
        for (String worldPath : getMinecraftWorldPaths()) {
            if (path.contains(worldPath)) {
                return true;
            }
        }

        return false;
    }

    /*Maps common folder paths to package patterns and the names shown for them*/
    public static Map<String, Map<String, String>> getCommonRuleMap(Context context) {
        // Builds a fresh ordered map from relative folder key to an ordered map of package pattern
        // to display label, reading the labels from resources on every call. Keys are appended
        // directly to a scan root, so each starts with a separator. Insertion order fixes both the
        // folder scan order and the label that scanCommonRuleFolders uses when no pattern matches.
        Map<String, Map<String, String>> commonRuleMap = new LinkedHashMap<>();
        Map<String, String> itemMap;
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.greenleaf.android.*", context.getResources().getString(R.string.greenlife_apps));
        commonRuleMap.put("/offlineDict", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.greenleaf.android.*", context.getResources().getString(R.string.greenlife_apps));
        commonRuleMap.put("/flashcards", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("jp.mbga.*", context.getResources().getString(R.string.dena_co_ltd));
        commonRuleMap.put("/.dena/mobage", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.herocraft.*", context.getResources().getString(R.string.hero_craft));
        commonRuleMap.put("/herocraft", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("mominis.Generic_Android.*", context.getResources().getString(R.string.play_scape));
        commonRuleMap.put("/.mominis_playscape", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.zoiper.android.*", context.getResources().getString(R.string.securax_ltd));
        commonRuleMap.put("/zoiper", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.acer.*", context.getResources().getString(R.string.acer_inc));
        commonRuleMap.put("/AOP/acer", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.xunlei.*", context.getResources().getString(R.string.xun_lei));
        commonRuleMap.put("/CLOUDPLAY", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.xunlei.*", context.getResources().getString(R.string.xun_lei));
        commonRuleMap.put("/.thunder_backup", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.netease.*", context.getResources().getString(R.string.netease_game));
        commonRuleMap.put("/netease/mpay/preference", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.pk51.snk.*", context.getResources().getString(R.string.kof97));
        commonRuleMap.put("/51PK", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("org.cocos2d.*", context.getResources().getString(R.string.fishingjoy3));
        commonRuleMap.put("/Android/data/com.cocospay", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.ubisoft.*", context.getResources().getString(R.string.ubisoft_entertainment));
        commonRuleMap.put("/ubisoft", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.KodGames.QinMoon.*", context.getResources().getString(R.string.cyou));
        commonRuleMap.put("/QinMoonMBI", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.dreambrother.*", context.getResources().getString(R.string.superdream_info_company));
        commonRuleMap.put("/com.dreambrother", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.kongregate.mobile.*", context.getResources().getString(R.string.kongregate));
        commonRuleMap.put("/.kongregate", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.pocketgems.android.secretpassages.*", context.getResources().getString(R.string.pocketgems));
        commonRuleMap.put("/pocketgems", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.scoompa.*", context.getResources().getString(R.string.scoompa));
        commonRuleMap.put("/scoompa_backup_id", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.netease.*", context.getResources().getString(R.string.netease_game));
        commonRuleMap.put("/netease/mcount/logs", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.runtastic.android.*", context.getResources().getString(R.string.runtastic));
        commonRuleMap.put("/runtastic", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("eu.livesport.*", context.getResources().getString(R.string.mismarcadores));
        commonRuleMap.put("/flashscore", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.bf.*", context.getResources().getString(R.string.bf_game));
        commonRuleMap.put("/bianfeng", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("jp.colopl.*", context.getResources().getString(R.string.colopl));
        commonRuleMap.put("/Colopl", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.YouXin.Sunny*", context.getResources().getString(R.string.hi_kitties));
        commonRuleMap.put("/Sunnykitty", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.YouXin.Sunny*", context.getResources().getString(R.string.hi_dogs));
        commonRuleMap.put("/SunnyPuppies", itemMap);
        itemMap = new LinkedHashMap<>();
        // A folder with several patterns is kept whenever any one of them matches an installed
        // package.
        itemMap.put("com.palmple.*", context.getResources().getString(R.string.smilegate_megaport));
        itemMap.put("com.stove.gsptt.googlelive", context.getResources().getString(R.string.smilegate_megaport));
        itemMap.put("com.jingdong.*", context.getResources().getString(R.string.smilegate_megaport));
        itemMap.put("com.jd.*", context.getResources().getString(R.string.smilegate_megaport));
        commonRuleMap.put("/.Palmple", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.zeptolab.*", context.getResources().getString(R.string.zeptolab));
        itemMap.put("com.tencent.tmgp.CTRO", context.getResources().getString(R.string.zeptolab));
        itemMap.put("com.yodo1*", context.getResources().getString(R.string.zeptolab));
        commonRuleMap.put("/ZeptoLab", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.snailgame.*", context.getResources().getString(R.string.tjxm_game));
        itemMap.put("com.tencent.tmgp.tjxm", context.getResources().getString(R.string.tjxm_game));
        itemMap.put("com.snailgameusa.tp", context.getResources().getString(R.string.tjxm_game));
        itemMap.put("com.kimi.linetw.tjxm", context.getResources().getString(R.string.tjxm_game));
        itemMap.put("com.kimi.ggplay.tjxmtw", context.getResources().getString(R.string.tjxm_game));
        commonRuleMap.put("/SnailGame", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.catstudio.*", context.getResources().getString(R.string.cat_studio_hk_game));
        itemMap.put("com.dreamstudio.epicdefense0", context.getResources().getString(R.string.cat_studio_hk_game));
        commonRuleMap.put("/catstudio", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.mantano.reader.*", context.getResources().getString(R.string.mantano_sas));
        itemMap.put("com.digibooks4all.tradebit2", context.getResources().getString(R.string.mantano_sas));
        itemMap.put("com.android.aldiko", context.getResources().getString(R.string.mantano_sas));
        itemMap.put("com.txtr.android.lenovo", context.getResources().getString(R.string.mantano_sas));
        itemMap.put("com.aldiko.android", context.getResources().getString(R.string.mantano_sas));
        itemMap.put("com.txtr.android", context.getResources().getString(R.string.mantano_sas));
        commonRuleMap.put("/.adobe-digital-editions", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.catstudio.*", context.getResources().getString(R.string.cat_studio_hk_game));
        itemMap.put("com.dreamstudio.epicdefense", context.getResources().getString(R.string.mantano_sas));
        itemMap.put("com.dreamstudio.epicdefense2", context.getResources().getString(R.string.mantano_sas));
        itemMap.put("com.dreamstudio.bubblebear", context.getResources().getString(R.string.mantano_sas));
        itemMap.put("com.dreamstudio.ageofwar", context.getResources().getString(R.string.mantano_sas));
        itemMap.put("com.dreamstudio.magicdefender1", context.getResources().getString(R.string.mantano_sas));
        itemMap.put("com.dreamstudio.epicdefense0", context.getResources().getString(R.string.mantano_sas));
        commonRuleMap.put("/Android/data/com.catstudio.promo", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.zdworks.*", context.getResources().getString(R.string.residual_zdworks));
        commonRuleMap.put("/.zdworks", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.zdworks.*", context.getResources().getString(R.string.residual_zdworks));
        commonRuleMap.put("/.zdclock", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.ulmon.android.*", context.getResources().getString(R.string.city_maps_togo));
        commonRuleMap.put("/Android/data/com.ulmon.android", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.camelgames.*", context.getResources().getString(R.string.camel_games));
        commonRuleMap.put("/.camelgames", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.mfw.*", context.getResources().getString(R.string.mafengwo_mobile));
        commonRuleMap.put("/mfw/traveldiary", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.mfw.*", context.getResources().getString(R.string.mafengwo_mobile));
        commonRuleMap.put("/mfo", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.mfw.*", context.getResources().getString(R.string.mafengwo_mobile));
        commonRuleMap.put("/.mfw", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.telltalegames.*", context.getResources().getString(R.string.telltale_games));
        commonRuleMap.put("/Telltale", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.pokercity.bydrqp.*", context.getResources().getString(R.string.fishing_joy));
        commonRuleMap.put("/pokercity_bydrqp", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("org.cocos2dx.*", context.getResources().getString(R.string.fishing_joy_2));
        commonRuleMap.put("/fishingJoy2Backup", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.boyaa.*", context.getResources().getString(R.string.boyaa_game));
        commonRuleMap.put("/.boyaa_private", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.qqgame.*", context.getResources().getString(R.string.qq_game_residual));
        commonRuleMap.put("/happyGame", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.pape.nuannew.*", context.getResources().getString(R.string.nuan_new));
        commonRuleMap.put("/NuanNuanNew", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.douguo.*", context.getResources().getString(R.string.dou_guo));
        commonRuleMap.put("/douguo", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.moqikaka.*", context.getResources().getString(R.string.moqikaka));
        itemMap.put("com.heitao.*", context.getResources().getString(R.string.moqikaka));
        commonRuleMap.put("/.moqikaka", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.vxinyou.mof.*", context.getResources().getString(R.string.mof_game));
        itemMap.put("com.tencent.tmgp.mof", context.getResources().getString(R.string.mof_game));
        commonRuleMap.put("/com.vxinyou.mof", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.qihoo.*", context.getResources().getString(R.string.qihoo_software));
        commonRuleMap.put("/360/sdk", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("lsh.*", context.getResources().getString(R.string.fc_nes_game));
        itemMap.put("com.androidemu.*", context.getResources().getString(R.string.fc_nes_game));
        commonRuleMap.put("/lsh", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.androidemu.*", context.getResources().getString(R.string.fc_nes_game));
        commonRuleMap.put("/lshpsrom", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.locojoy.*", context.getResources().getString(R.string.locojoy_game));
        commonRuleMap.put("/JoyUCResource", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("main.org_alone*", context.getResources().getString(R.string.orange_game));
        itemMap.put("main.opalyer", context.getResources().getString(R.string.orange_game));
        commonRuleMap.put("/AvgOrange", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.king2.*", context.getResources().getString(R.string.king2_game));
        commonRuleMap.put("/KingII", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.cutt.*", context.getResources().getString(R.string.cutt_company));
        commonRuleMap.put("/cutt", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.hytc.*", context.getResources().getString(R.string.onenineeight_game));
        commonRuleMap.put("/lwsgdata", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.dianxinos.*", context.getResources().getString(R.string.daxin_residual));
        itemMap.put("cn.opda.a.phonoalbumshoushou", context.getResources().getString(R.string.daxin_residual));
        itemMap.put("com.ljmobile.yjb.root.uninstall", context.getResources().getString(R.string.daxin_residual));
        commonRuleMap.put("/dianxin", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.playrix.township.chukong.*", context.getResources().getString(R.string.township_residual));
        commonRuleMap.put("/Android/data/township_chukong", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.shinian.wineleven.*", context.getResources().getString(R.string.fifa_residual));
        commonRuleMap.put("/shinian", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.hjwl.newox.*", context.getResources().getString(R.string.royal_game_residual));
        commonRuleMap.put("/NiuPic", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.lop.*", context.getResources().getString(R.string.yiya_education_residual));
        commonRuleMap.put("/MOGO_AUDIANCE", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.hsh.rxgx.*", context.getResources().getString(R.string.hot_school_game_residual));
        commonRuleMap.put("/com.hsh.rxgx", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.hilink.*", context.getResources().getString(R.string.hilik_game_residual));
        itemMap.put("cc.hilink.*", context.getResources().getString(R.string.hilik_game_residual));
        commonRuleMap.put("/hilink", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.lechao.ball.*", context.getResources().getString(R.string.hot_school_game_residual));
        commonRuleMap.put("/.com.lechao.ball", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.yiyouworld.*", context.getResources().getString(R.string.hot_school_game_residual));
        commonRuleMap.put("/Youybs", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("db.sevenq.*", context.getResources().getString(R.string.qixiong_game_residual));
        commonRuleMap.put("/DB7Q", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.playcrab.crius.*", context.getResources().getString(R.string.play_crab_game_residual));
        commonRuleMap.put("/.com.playcrab.crius", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.lakoo.mozu.*", context.getResources().getString(R.string.lakoo_game_residual));
        commonRuleMap.put("/mozu", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.joypiegame.msg*", context.getResources().getString(R.string.joyce_game_residual));
        commonRuleMap.put("/joypiegame", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.sporemiracle.dmw.*", context.getResources().getString(R.string.spore_miracle_game_residual));
        commonRuleMap.put("/.com.sporemiracle.dmw", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.iugame.g2.*", context.getResources().getString(R.string.iu_game_residual));
        commonRuleMap.put("/com.iugame.g2", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.weckj.shenhua.*", context.getResources().getString(R.string.weckj_game_residual));
        commonRuleMap.put("/com.weckj.myth217", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("ru.yandex.*", context.getResources().getString(R.string.yandex_navigator_residual));
        commonRuleMap.put("/yandexmaps", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.spilgames.*", context.getResources().getString(R.string.spil_games_residual));
        itemMap.put("air.com.spilgames.*", context.getResources().getString(R.string.spil_games_residual));
        commonRuleMap.put("/spilgames", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.appxy.*", context.getResources().getString(R.string.tiny_scanner_residual));
        commonRuleMap.put("/MyTinyScan", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.touchtao.*", context.getResources().getString(R.string.touchtao_game_residual));
        commonRuleMap.put("/touchtao", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("us.kick9.*", context.getResources().getString(R.string.soul_hunters_residual));
        commonRuleMap.put("/com.kick9.platform", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.rcplatform.*", context.getResources().getString(R.string.venus_photo_editor));
        commonRuleMap.put("/FontStudio", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("cn.skyone.*", context.getResources().getString(R.string.one_dict));
        commonRuleMap.put("/SkyOneDict", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.g5e.*", context.getResources().getString(R.string.g5e_games));
        commonRuleMap.put("/Android/data/lastuser@pgp.g5e.com", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.magmic.*", context.getResources().getString(R.string.magmic_game));
        commonRuleMap.put("/Android/data/com.magmic.magic", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("uk.co.aifactory.*", context.getResources().getString(R.string.ai_factory_games));
        commonRuleMap.put("/AI Factory Games", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("uk.co.aifactory.*", context.getResources().getString(R.string.ai_factory_games));
        commonRuleMap.put("/AI Factory Stats", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.tencent.*", context.getResources().getString(R.string.tencent_game));
        commonRuleMap.put("/tencent/shouyoubao", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("net.peakgames.*", context.getResources().getString(R.string.peak_games));
        commonRuleMap.put("/net.peakgames.images", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("ru.kuchaknig.android.freebooks.*", context.getResources().getString(R.string.ru_kuchaknig));
        commonRuleMap.put("/Litres/Love", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("ru.kuchaknig.android.freebooks.*", context.getResources().getString(R.string.ru_kuchaknig));
        commonRuleMap.put("/Litres/.nomedia", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("ru.kuchaknig.android.freebooks.*", context.getResources().getString(R.string.ru_kuchaknig));
        commonRuleMap.put("/Litres/.ajuste", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.ggee.vividruntime.gg_*", context.getResources().getString(R.string.g_gee_games));
        commonRuleMap.put("/.ggee", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.rocketmind.*", context.getResources().getString(R.string.rocketmind_games));
        commonRuleMap.put("/rocketmind", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("lia.recipes.*", context.getResources().getString(R.string.liaapps));
        commonRuleMap.put("/liaRecipes", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.intsig.*", context.getResources().getString(R.string.camCard));
        commonRuleMap.put("/bcr/noaccount@default", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.intsig.*", context.getResources().getString(R.string.camCard));
        commonRuleMap.put("/bcr/Intsig_card_cate_thumb", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.intsig.*", context.getResources().getString(R.string.camCard));
        commonRuleMap.put("/bcr/.tmp", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.intsig.*", context.getResources().getString(R.string.camCard));
        commonRuleMap.put("/bcr/imgs/thumbnail", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.intsig.*", context.getResources().getString(R.string.camCard));
        commonRuleMap.put("/bcr/hypercards", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.intsig.*", context.getResources().getString(R.string.camCard));
        commonRuleMap.put("/bcr/note_res", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.intsig.*", context.getResources().getString(R.string.camCard));
        commonRuleMap.put("/bcr/templates", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.intsig.*", context.getResources().getString(R.string.camCard));
        commonRuleMap.put("/Intsig/CamScanner/.log", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.catdaddy.*", context.getResources().getString(R.string.cat_Daddy_Games));
        commonRuleMap.put("/download/cdinfo", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.starvision.*", context.getResources().getString(R.string.starvision_cache));
        commonRuleMap.put("/Android/data/com.starvision.bannersdk", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.dotools.*", context.getResources().getString(R.string.iDOTOOLS));
        commonRuleMap.put("/iDOWeather", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.dotools.*", context.getResources().getString(R.string.iDOTOOLS));
        itemMap.put("com.dotool.flashlockscreen.theme.mateosjiu", context.getResources().getString(R.string.iDOTOOLS));
        commonRuleMap.put("/iDoLockscreen", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.antiy.*", context.getResources().getString(R.string.avl));
        commonRuleMap.put("/avl", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.northpark.*", context.getResources().getString(R.string.northPark));
        commonRuleMap.put("/com.northpark.drinkwater", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("kr.co.smartstudy.*", context.getResources().getString(R.string.smartstudy_Pinkfong));
        commonRuleMap.put("/smartstudy", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.joym.*", context.getResources().getString(R.string.bear_infested));
        commonRuleMap.put("/.joym", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.handmark.*", context.getResources().getString(R.string.TweetCaster));
        commonRuleMap.put("/Handmark", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("jp.co.recruit.mtl.*", context.getResources().getString(R.string.recruit_holdings));
        commonRuleMap.put("/recruitmtl", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.mynet.*", context.getResources().getString(R.string.mynet_haber));
        commonRuleMap.put("/.Mynet", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.lchr.*", context.getResources().getString(R.string.fishing_people));
        commonRuleMap.put("/.lchr", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.autonavi.*", context.getResources().getString(R.string.gaode_map));
        commonRuleMap.put("/autonavi", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.felink.*", context.getResources().getString(R.string.felink));
        commonRuleMap.put("/felink", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.catstudio.*", context.getResources().getString(R.string.cat_studio_hk_game));
        commonRuleMap.put("/Android/data/com.catstudio.passport", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.roidapp.*", context.getResources().getString(R.string.photo_grid));
        commonRuleMap.put("/roidapp", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.oupeng.*", context.getResources().getString(R.string.opera_browser));
        commonRuleMap.put("/.com.oupeng.browser,com.oupeng.mini.android,com.oupeng.browser.beta,com.oupeng.mini.android.beta", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.estrongs.*", context.getResources().getString(R.string.es_file_explorer));
        commonRuleMap.put("/.estrongs", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.baoruan.*", context.getResources().getString(R.string.soft_desktop));
        commonRuleMap.put("/baoruan_download/3GNavigate", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.baoruan.*", context.getResources().getString(R.string.soft_desktop));
        commonRuleMap.put("/baoruan_download/zhuomian", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.julanling.*", context.getResources().getString(R.string.record_overtime));
        commonRuleMap.put("/data/user/0/com.julanling.dgq", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.julanling.*", context.getResources().getString(R.string.record_overtime));
        commonRuleMap.put("/data/user/0/com.julanling.app", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.julanling.*", context.getResources().getString(R.string.record_overtime));
        commonRuleMap.put("/Android/data/com.julanling.dgq/image", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.julanling.*", context.getResources().getString(R.string.record_overtime));
        commonRuleMap.put("/Android/data/com.julanling.app/image", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.lk.*", context.getResources().getString(R.string.heroIron));
        itemMap.put("com.linekong.*", context.getResources().getString(R.string.heroIron));
        commonRuleMap.put("/lk", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.mapbar.*", context.getResources().getString(R.string.mapbarMap));
        commonRuleMap.put("/mapbarcom", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.mapbar.*", context.getResources().getString(R.string.mapbarMap));
        commonRuleMap.put("/mapbarnavi", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.mapbar.*", context.getResources().getString(R.string.mapbarMap));
        commonRuleMap.put("/mapbarmapdata", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.trendmicro.*", context.getResources().getString(R.string.trendmicro));
        commonRuleMap.put("/.tmms_files", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.cleanmaster.*", context.getResources().getString(R.string.cleanmaster));
        commonRuleMap.put("/Android/data/com.cmcm.applock/files", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.neutroncode.*", context.getResources().getString(R.string.neutroncode));
        commonRuleMap.put("/Android/data/com.neutroncode.mp", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.ss.*", context.getResources().getString(R.string.ssSDK));
        itemMap.put("com.apalon.weatherradar.free", context.getResources().getString(R.string.ssSDK));
        commonRuleMap.put("/Android/data/com.snssdk.api", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.gamestar.*", context.getResources().getString(R.string.GameStar));
        commonRuleMap.put("/PerfectPiano", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.youai.*", context.getResources().getString(R.string.Youai));
        itemMap.put("com.game.sanguojindutiao.platform.mi", context.getResources().getString(R.string.Youai));
        itemMap.put("com.nuclear.qmwow.platform.huawei ", context.getResources().getString(R.string.Youai));
        commonRuleMap.put("/youai", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.cootek.*", context.getResources().getString(R.string.Cootek));
        itemMap.put("com.emoji.keyboard.touchpal", context.getResources().getString(R.string.Cootek));
        commonRuleMap.put("/ndownloads", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.sohu.*", context.getResources().getString(R.string.sohunews));
        commonRuleMap.put("/.SHDevice", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.hsgame.*", context.getResources().getString(R.string.Cootek));
        commonRuleMap.put("/hsgame", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.zhuoyi*", context.getResources().getString(R.string.zhuoyigame));
        commonRuleMap.put("/com.zhuoyi", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.zhuoyi*", context.getResources().getString(R.string.zhuoyigame));
        commonRuleMap.put("/com.zhuoyigame", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.crossfield.*", context.getResources().getString(R.string.crossField));
        commonRuleMap.put("/CrossField", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.grandsons.*", context.getResources().getString(R.string.xung_Le));
        commonRuleMap.put("/dictboxdata", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.budgestudios.*", context.getResources().getString(R.string.budge_Studios));
        commonRuleMap.put("/.BudgeGameFiles", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.popcap.*", context.getResources().getString(R.string.popcap));
        itemMap.put("com.tencent.tmgp.pvz2hdtxyyb", context.getResources().getString(R.string.plant_vs_zombies));
        commonRuleMap.put("/.pzir", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.joym.*", context.getResources().getString(R.string.joym_game));
        commonRuleMap.put("/Android/data/com.joym.bearfarm.backup", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.iflytek.*", context.getResources().getString(R.string.xunfeishuru));
        commonRuleMap.put("/iFlyIME", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.iflytek.*", context.getResources().getString(R.string.xunfeishuru));
        commonRuleMap.put("/.iFlyIME", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.jb.*", context.getResources().getString(R.string.go_sms));
        itemMap.put("com.jiubang.gosms.*", context.getResources().getString(R.string.go_sms));
        itemMap.put("com.gosms.*", context.getResources().getString(R.string.go_sms));
        itemMap.put("com.themesfordroid.*", context.getResources().getString(R.string.go_sms));
        itemMap.put("rasta.gosms.*", context.getResources().getString(R.string.go_sms));
        itemMap.put("gosms.*", context.getResources().getString(R.string.go_sms));
        itemMap.put("com.packofthemes.*", context.getResources().getString(R.string.go_sms));
        itemMap.put("go.sms.*", context.getResources().getString(R.string.go_sms));
        itemMap.put("com.ddai.gosms.*", context.getResources().getString(R.string.go_sms));
        commonRuleMap.put("/GOSMS", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.happyelements.*", context.getResources().getString(R.string.happyelements));
        commonRuleMap.put("/HappyElements", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.eastmoney.android.*", context.getResources().getString(R.string.eastmoney));
        commonRuleMap.put("/eastmoneyjj", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.domobile.*", context.getResources().getString(R.string.joym_game));
        commonRuleMap.put("/domobile", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.popcap.pvz2*", context.getResources().getString(R.string.plant_vs_zombies));
        itemMap.put("com.tencent.tmgp.pvz2hdtxyyb", context.getResources().getString(R.string.plant_vs_zombies));
        commonRuleMap.put("/Android/data/.zp2ir", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.linekong.*", context.getResources().getString(R.string.linekong_game));
        commonRuleMap.put("/linekong", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("cn.mobage.*", context.getResources().getString(R.string.mobage_game));
        commonRuleMap.put("/.mobage-cn", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.onemore.*", context.getResources().getString(R.string.onemore_game));
        commonRuleMap.put("/om", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.g2us.armedwarriors.*", context.getResources().getString(R.string.seeker_ggame));
        itemMap.put("com.tencent.tmgp.zhqq", context.getResources().getString(R.string.seeker_ggame));
        commonRuleMap.put("/seeker", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.g6677.android.*", context.getResources().getString(R.string.game6677));
        itemMap.put("com.tp.android.*", context.getResources().getString(R.string.game6677));
        itemMap.put("com.degoo.android.*", context.getResources().getString(R.string.game6677));
        commonRuleMap.put("/.6677g", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.droidstudio.*", context.getResources().getString(R.string.Droid_Studio_Game));
        commonRuleMap.put("/.droidstudio", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.droidhen.*", context.getResources().getString(R.string.Droidhen_Game));
        commonRuleMap.put("/droidhen", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.vg.*", context.getResources().getString(R.string.Vital_Games));
        commonRuleMap.put("/Android/data/com.leversystems.appitup", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.catstudio.*", context.getResources().getString(R.string.Cat_Studio));
        commonRuleMap.put("/sdcard/catsudio", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("factory.widgets.*", context.getResources().getString(R.string.factory_widgets));
        commonRuleMap.put("/factory.widgets.skins", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.cyou.cma.clauncher.theme.*", context.getResources().getString(R.string.clauncher_theme));
        commonRuleMap.put("/clauncher.cyou.inc", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.pinger.*", context.getResources().getString(R.string.com_pinger_textfree));
        commonRuleMap.put("/data/pinger", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.kobobooks.android", context.getResources().getString(R.string.kobobooks));
        itemMap.put("com.kobobooks.android.*", context.getResources().getString(R.string.kobobooks));
        commonRuleMap.put("/Android/data/com.kobobooks.android/files/images", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.kobobooks.android", context.getResources().getString(R.string.kobobooks));
        itemMap.put("com.kobobooks.android.*", context.getResources().getString(R.string.kobobooks));
        commonRuleMap.put("/Android/data/com.kobobooks.android/files/log", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.cubicsparrow.*", context.getResources().getString(R.string.cubicsparrow));
        commonRuleMap.put("/cubicsparrow", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.perm.kate.*", context.getResources().getString(R.string.Kate));
        commonRuleMap.put("/.Kate", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.pokercity.*", context.getResources().getString(R.string.Pokercity));
        commonRuleMap.put("/pokercity", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.playflock.*", context.getResources().getString(R.string.PlayFlock_game));
        commonRuleMap.put("/playflock", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.xvideostudio.*", context.getResources().getString(R.string.Video_Show));
        commonRuleMap.put("/1Videoshow", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.xvideostudio.*", context.getResources().getString(R.string.Video_Show));
        commonRuleMap.put("/.1Videoshow", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.uc108.*", context.getResources().getString(R.string.UC_game));
        commonRuleMap.put("/UC108", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.jiubang.*", context.getResources().getString(R.string.GOMO_Go));
        commonRuleMap.put("/Android/data/com.jiubang.GoLocker", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.bigfans.*", context.getResources().getString(R.string.BigFans_Studio));
        commonRuleMap.put("/BigFansStudio", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.handcent.*", context.getResources().getString(R.string.Handcent));
        commonRuleMap.put("/handcent", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.xvideostudio.*", context.getResources().getString(R.string.Video_Show_thumbnails));
        commonRuleMap.put("/xvideo/imgcache", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.jb.*", context.getResources().getString(R.string.go_Keyboard_Dev_Team));
        commonRuleMap.put("/gokeyboard", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.qihoo360.*", context.getResources().getString(R.string.residual_360));
        commonRuleMap.put("/com.qihoo360.mobilesafe", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.qihoo360.*", context.getResources().getString(R.string.residual_360));
        commonRuleMap.put("/.dir_com.qihoo.secstore", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.qihoo360.*", context.getResources().getString(R.string.residual_360));
        commonRuleMap.put("/360freewifi", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.qihoo360.*", context.getResources().getString(R.string.residual_360));
        commonRuleMap.put("/.360explorer", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.qihoo360.*", context.getResources().getString(R.string.residual_360));
        commonRuleMap.put("/360contacts", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.sdg.*", context.getResources().getString(R.string.sdg_game));
        commonRuleMap.put("/SDGDdataSubmit.dat", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.sdg.*", context.getResources().getString(R.string.sdg_game));
        commonRuleMap.put("/com.sdg.sdgpushnotificationservice", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.nd.android.*", context.getResources().getString(R.string.launcher_91));
        itemMap.put("com.felink.android.*", context.getResources().getString(R.string.launcher_91));
        commonRuleMap.put("/PandaHome2", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("mobi.infolife.ezweather.widget.*", context.getResources().getString(R.string.ezweather_widget));
        commonRuleMap.put("/amber widgets", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.tap4fun.*", context.getResources().getString(R.string.tap4fun_games));
        commonRuleMap.put("/tap4fun", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.mobage.*", context.getResources().getString(R.string.mobage_game));
        commonRuleMap.put("/.ngmoco", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.estrongs.android.pop.*", context.getResources().getString(R.string.es_file_explorer));
        commonRuleMap.put("/Android/data/com.estrongs.android.pop", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.g6677.android.*", context.getResources().getString(R.string.sixseven_game_cache));
        itemMap.put("com.tp.android.*", context.getResources().getString(R.string.sixseven_game_cache));
        commonRuleMap.put("/6677Game", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.sinyee.*", context.getResources().getString(R.string.sinyee_residual));
        commonRuleMap.put("/com.sinyee.babybus", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.gameloft.*", context.getResources().getString(R.string.gameloft_game_cache));
        commonRuleMap.put("/gameloft/games", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.glu.*", context.getResources().getString(R.string.glu_gwallet_residual));
        commonRuleMap.put("/Android/data/com.glu.android.gwallet", itemMap);
        // Fetches the inner map just stored and adds a second pattern to it. Putting it back keeps
        // its original position in the outer map.
        itemMap = commonRuleMap.get("/Android/data/com.glu.android.gwallet");
        itemMap.put("com.tuyoo.*", context.getResources().getString(R.string.tuyoo_game_residual));
        commonRuleMap.put("/Android/data/com.glu.android.gwallet", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.mobisystems.*", context.getResources().getString(R.string.mobisystems_residual_files));
        commonRuleMap.put("/.Mobile Systems", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.yodawnla.*", context.getResources().getString(R.string.yodawnla_game_cache));
        commonRuleMap.put("/Android/data/com.yodawnla", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.boyaa.*", context.getResources().getString(R.string.boyaa_game));
        commonRuleMap.put("/.com.boyaa.capsasusun", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.mapbar.*", context.getResources().getString(R.string.mapbarMap));
        commonRuleMap.put("/mapbar", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.qianxun.*", context.getResources().getString(R.string.qianxun));
        commonRuleMap.put("/qianxun", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.stove.*.google", context.getResources().getString(R.string.stove_platform_cache));
        commonRuleMap.put("/.StovePlatform", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.g5e.*", context.getResources().getString(R.string.g5e_games));
        commonRuleMap.put("/Android/data/user.com.g5e.supermarketmaniapg.android@pgp.g5e.com", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.g5e.*", context.getResources().getString(R.string.g5e_games));
        commonRuleMap.put("/Android/data/player.com.g5e.supermarketmaniapg.android@pgp.g5e.com", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.OJSAR.*", context.getResources().getString(R.string.ojsar));
        commonRuleMap.put("/game/com.OJSAR", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.atlogis.*", context.getResources().getString(R.string.atlogis_map));
        commonRuleMap.put("/atlogis", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.g5e.*", context.getResources().getString(R.string.g5e_games));
        commonRuleMap.put("/Android/data/lastplayer@pgp.g5e.com", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("vn.weplay.*", context.getResources().getString(R.string.weplay_game_cache));
        commonRuleMap.put("/Weplay", itemMap);
        itemMap = new LinkedHashMap<>();
        itemMap.put("com.hitcents.*", context.getResources().getString(R.string.draw_a_stickman));
        commonRuleMap.put("/Android/data/com.hitcents.epic2", itemMap);
        return commonRuleMap;
    }

    /**
     * Returns a new list on every call, holding one relative fragment.
     */
    private List<String> getMinecraftWorldPaths() {
        List<String> result = new ArrayList<>();
        result.add("games/com.mojang/minecraftWorlds/");
        return result;
    }

    /**
     * Returns true for a directory with no entries, and also for a missing path, a regular file or
     * an unreadable folder, because listFiles then yields null. An OutOfMemoryError also counts as
     * empty.
     */
    private boolean isEmptyDir(String path) {
        boolean bool = true;
        try {
            File[] childFiles = new File(path).listFiles();
            if (childFiles != null && childFiles.length != 0) {
                bool = false;
            }
        } catch (OutOfMemoryError e) {
        }
        return bool;
    }

    /**
     * Code 3 marks the end of residual and empty-folder scanning for this instance.
     */
    private void emptyFolderScanFinish() {
        if (startGeneration == generationCounter && !cancelled) {
            EventBus.getDefault().post(new MessageCode(3));
        }
    }

    /**
     * Only the second argument is lowercased, so the first must already be lowercase. For example,
     * ("android/data", "/x/Android/data/y") is true.
     */
    private boolean containsIgnoreCase(String currentGame, String installedGame) {
        return installedGame.toLowerCase().indexOf(currentGame) != -1;
    }

    /**
     * Answers whether the generic cache folder may be reported. It returns true when there are no
     * junk rules at all, or when this package has no rule whose path contains subPath and names an
     * existing directory that the helper sizes above 4096. It returns false for one fixed package
     * name.
     */
    private boolean isExcludedByJunkRule(String currPkgName, String subPath, String rootDir) {
        if (junkRules.size() != 0) {
            if (currPkgName.toLowerCase().equals("com.ea.game.simcitymobile_row")) {
                return false;
            }
            // Packages without any rule fall through to true.
            if (junkRules.containsKey(currPkgName)) {
                List<CacheDatabase.CacheRule> lstRule = junkRules.get(currPkgName);
                for (CacheDatabase.CacheRule rule : lstRule) {
                    String path = rule.path;
                    if (path.toLowerCase().contains(subPath.toLowerCase())) {
                        File file = new File(rootDir + path);
                        // Containment ignores case. For example, a rule path
                        // "/Android/data/p/cache/img" contains the subPath "Android/data/p/cache".
                        if (file.exists() && file.isDirectory() && DB_PW_Assistant.getInstance().mgetpathsize(file.getAbsolutePath()) > 4096) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Code 4 ends the APK and custom-folder step.
     */
    private void customScanFinish() {
        if (startGeneration == generationCounter && !cancelled) {
            EventBus.getDefault().post(new MessageCode(4));
        }
    }

    /**
     * Tests for "com." followed by 32 hex digits, as CacheCleaner.isCommonPattern interprets the
     * pattern.
     */
    private boolean isHashedPackageName(String name) {
        return CacheCleaner.isCommonPattern("com.[0-9a-f]{32}", name);
    }

    /**
     * Returns true once a matching, existing, non-empty and non-excluded folder is found, whether
     * or not an item is then posted. An excluded match returns false, so the caller goes on with
     * its other checks. Any exception also yields false.
     */
    private boolean scanCommonPatternFolder(String fileName, String parentPath, String commonPattern, String cacheName, String residualName) {

        boolean boolResult = false;
        try {

            if (CacheCleaner.isCommonPattern(commonPattern, fileName)) {
                File file = new File(parentPath + File.separator + fileName);
                if (file != null &&
                        file.exists() &&
                        file.isDirectory() &&
                        !isEmptyDir(file.getAbsolutePath())) {
                    if (!isInExcludedPaths(file.getAbsolutePath())) {
                        boolResult = true;
                        // strip the "-ext" suffix
                        String pkgName = fileName.substring(0, fileName.length() - 4);

                        // The package is the folder name without its last four characters, so
                        // "com.a.b-ext" becomes "com.a.b". An installed package gets a per-app
                        // cache item; otherwise the folder is posted as residual.
                        if (installedAppMap.containsKey(pkgName)) {
                            emitAppJunk(file,
                                    "",
                                    pkgName,
                                    cacheName,
                                    false,
                                    true,
                                    0);
                        } else {
                            // Residual folders are sized here, while per-app items are sized
                            // inside emitAppJunk.
                            postScanProgress(file.getAbsolutePath());
                            emitFileJunk(file,
                                    residualName,
                                    residualName,
                                    sizeOf(file));
                        }

                    }
                }
            }
        } catch (Exception e) {
            // A name shorter than four characters throws while cutting, and ends up here.
            boolResult = false;
        }

        return boolResult;
    }

    /**
     * Walks every package without stopping early, and returns true when any of them matches the
     * prefix pattern.
     */
    private boolean hasLibiitechPackage() {
        boolean boolResult = false;
        String pkgName;
        Iterator<String> iterator = installedAppMap.keySet().iterator();
        while (iterator.hasNext()) {
            pkgName = iterator.next();
            if (isLibiitechPackage(pkgName)) {
                boolResult = true;
            }
        }

        return boolResult;
    }

    private boolean isLibiitechPackage(String pkgName) {
        return CacheCleaner.isCommonPattern("com.libiitech(.*)", pkgName);
    }

    /**
     * Uses the installed packages to decide which fixed folders are orphaned. The tuo3 folder
     * under each root is posted when no package matches either of its two patterns. When neither
     * the fixed package held in aideronrobotics nor any match for isSygic is installed, both the
     * sygicPath and auraPath folders are posted. When only the fixed package is installed, only
     * the sygicPath folder is posted, and when isSygic is true, neither is.
     */
    private void scanTuomiSygicAura() {

        boolean aideronrobotics = installedAppMap.containsKey("com.aideronrobotics.android.aura");

        boolean isTuomi = false;
        boolean isSygic = false;

        for (String str : installedAppMap.keySet()) {
            // OR-ing with the previous value makes each flag true once any package matches,
            // whatever the iteration order.
            isSygic = CacheCleaner.isCommonPattern("com.sygic.*", str) || isSygic;
            isTuomi = CacheCleaner.isCommonPattern("com.tuomi(.*)", str) || isTuomi;
            isTuomi = CacheCleaner.isCommonPattern("com.tencent.tmgp(.*)", str) || isTuomi;
        }


        if (!isTuomi) {

            Iterator<String> iterator = scanRoots.iterator();
            while (iterator.hasNext()) {

                String gamePath = iterator.next() + "/tuo3";
                File file = new File(gamePath);
                if (file != null &&
                        file.exists() &&
                        file.isDirectory() &&
                        !isEmptyDir(file.getAbsolutePath())
                ) {
                    if (!isInExcludedPaths(file.getAbsolutePath())) {
                        postScanProgress(file.getAbsolutePath());
                        emitFileJunk(file,
                                context.getResources().getString(R.string.tuomi_game),
                                context.getResources().getString(R.string.tuomi_game),
                                sizeOf(file)
                        );
                    }
                }
            }
        }

        // Every path in this method must also exist, be a non-empty directory and not be excluded
        // before it is posted.
        if (!aideronrobotics && !isSygic) {

            Iterator<String> iterator = scanRoots.iterator();
            while (iterator.hasNext()) {


                String replace = iterator.next();
                String sygicPath = replace + "/Sygic";
                String auraPath = replace + "/Aura";

                File file = new File(sygicPath);
                if (file != null &&
                        file.exists() &&
                        file.isDirectory() &&
                        !isEmptyDir(file.getAbsolutePath())
                ) {
                    if (!isInExcludedPaths(file.getAbsolutePath())) {
                        postScanProgress(file.getAbsolutePath());
                        emitFileJunk(file,
                                context.getResources().getString(R.string.aura_game_cache),
                                context.getResources().getString(R.string.aura_game_cache),
                                sizeOf(file)
                        );
                    }
                }

                file = new File(auraPath);
                if (file != null &&
                        file.exists() &&
                        file.isDirectory() &&
                        !isEmptyDir(file.getAbsolutePath())
                ) {
                    if (!isInExcludedPaths(file.getAbsolutePath())) {
                        postScanProgress(file.getAbsolutePath());
                        emitFileJunk(file,
                                context.getResources().getString(R.string.aura_game_cache),
                                context.getResources().getString(R.string.aura_game_cache),
                                sizeOf(file)
                        );
                    }
                }
            }
        } else {

            if (aideronrobotics && !isSygic) {
                Iterator<String> iterator = scanRoots.iterator();
                while (iterator.hasNext()) {

                    String replace = iterator.next() + "/Sygic";
                    File file = new File(replace);
                    if (file != null &&
                            file.exists() &&
                            file.isDirectory() &&
                            !isEmptyDir(file.getAbsolutePath())
                    ) {
                        if (!isInExcludedPaths(file.getAbsolutePath())) {
                            postScanProgress(file.getAbsolutePath());
                            emitFileJunk(file,
                                    context.getResources().getString(R.string.aura_game_cache),
                                    context.getResources().getString(R.string.aura_game_cache),
                                    sizeOf(file)
                            );
                        }
                    }
                }
            }
        }
    }

    private boolean isDegooPackage(String pkgName) {
        return CacheCleaner.isCommonPattern("com.degoo.android(.*)", pkgName);
    }

    private boolean isTabtalePackage(String pkgName) {
        return CacheCleaner.isCommonPattern("com.tabtale(.*)", pkgName);
    }

    /**
     * Does anything only when no installed package matches either pattern. Then, for each root, it
     * posts the hidden folder if it is non-empty and not excluded. It also posts every non-empty,
     * non-excluded subfolder of the nested folder whose derived package name, a fixed prefix plus
     * the subfolder name, is not installed. Any exception silently ends the scan.
     */
    private void scanQqGameResidual() {

        try {

            int count = 0;
            Iterator<String> iterator = installedAppMap.keySet().iterator();

            while (iterator.hasNext()) {

                String str = iterator.next();
                // Counts matching packages, but only a count of zero matters below.
                count = CacheCleaner.isCommonPattern("com.tencent.qqgame(.*)", str) ||
                        CacheCleaner.isCommonPattern("com.qqgame(.*)", str) ? count + 1 : count;
            }


            if (count == 0) {
                for (String rootPath : scanRoots) {

                    String qqgamePath = rootPath + File.separator + ".QQGame";

                    File qqgameFolder = new File(qqgamePath);
                    if (qqgameFolder.exists() &&
                            qqgameFolder.isDirectory() &&
                            !isEmptyDir(qqgameFolder.getAbsolutePath()) &&
                            !isInExcludedPaths(qqgameFolder.getAbsolutePath())) {
                        postScanProgress(qqgameFolder.getAbsolutePath());
                        emitFileJunk(qqgameFolder,
                                context.getResources().getString(R.string.qq_game_residual),
                                context.getResources().getString(R.string.qq_game_residual),
                                sizeOf(qqgameFolder));
                    }

                    // Joining a separator to a path that already starts with one gives a doubled
                    // separator, which java.io.File normalizes.
                    String qqgameResidualFolderPath = rootPath + File.separator + "/tencent/QQGame";

                    File qqGameResidualFolder = new File(qqgameResidualFolderPath);
                    if (qqGameResidualFolder.exists() && qqGameResidualFolder.isDirectory()) {

                        File[] qqGameSubFolders = qqGameResidualFolder.listFiles();
                        for (File sub : qqGameSubFolders) {
                            if (sub != null && sub.isDirectory()) {
                                String packgeName = "com.qqgame." + sub.getName();
                                // For example, a subfolder "abc" is checked as the fixed prefix
                                // followed by "abc".
                                if (!installedAppMap.keySet().contains(packgeName)) {
                                    if (!isEmptyDir(sub.getAbsolutePath()) && !isInExcludedPaths(sub.getAbsolutePath())) {
                                        postScanProgress(sub.getAbsolutePath());
                                        emitFileJunk(sub,
                                                context.getResources().getString(R.string.qq_game_residual),
                                                context.getResources().getString(R.string.qq_game_residual),
                                                sizeOf(sub));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests sizes through hidden PackageManager methods found by reflection: a user-aware
     * variant from API 24, a variant with a user id from API 17, and a two-argument one below
     * that. The result arrives later through the observer. Any failure, such as a missing method,
     * sets sizeScanStopped, and the wait loop ends at its next check.
     */
    protected void getPacakgeCacheSize(String packageName) {
        if (packageName != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Method getPackageSizeInfoAsUser = packageManager.getClass().getDeclaredMethod("getPackageSizeInfoAsUser",
                            String.class, int.class, IPackageStatsObserver.class);
                    // Dividing the uid by 100000, Android's per-user uid range, gives the user id.
                    // For example, uid 1010123 gives user 10.
                    getPackageSizeInfoAsUser.invoke(packageManager,
                            packageName,
                            Process.myUid() / 100000,
                            new PackageSizeObserver(packageName, cacheEntries));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Method getPackageSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo",
                            String.class, int.class, IPackageStatsObserver.class);
                    getPackageSizeInfo.invoke(packageManager,
                            packageName,
                            Process.myUid() / 100000,
                            new PackageSizeObserver(packageName, cacheEntries));

                } else {

                    Method getPackageSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo",
                            String.class, IPackageStatsObserver.class);
                    getPackageSizeInfo.invoke(packageManager,
                            packageName,
                            new PackageSizeObserver(packageName, cacheEntries));
                }

            } catch (Exception e) {
                // startPackageSizeScan keeps looping over the remaining packages, but entries are
                // no longer recorded once the flag is set.
                sizeScanStopped = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Measures how deep a path lies below its scan root. The first root found anywhere in the path
     * is cut off by its length, and the rest is split on the separator. For root /sdcard and path
     * /sdcard/a/b, "/a/b" splits into "", "a" and "b", giving 3. A missing file, a path that
     * reduces to separators alone, or an exception gives 0. A path with no matching root is
     * counted whole.
     */
    protected int getScanEmptyFolderLayer(File file) {
        int len = 0;
        try {

            if (file == null || !file.exists()) {
                return 0;
            }

            String path = file.getAbsolutePath();
            if (scanRoots != null) {
                for (String str : scanRoots) {
                    if (path.indexOf(str) != -1) {
                        path = path.substring(str.length());
                        break;
                    }
                }
            }

            String[] arr = path.split(File.separator);
            if (arr != null) {
                len = arr.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return len;
    }

    /**
     * Public, and called by cacheJunkThread at the end of its run. Code 2 ends the rule-based
     * cache step.
     */
    public void junkCacheFinish() {
        if (startGeneration == generationCounter && !cancelled) {
            EventBus.getDefault().post(new MessageCode(2));
        }
    }

    /**
     * Checks fixed cache locations under each root's Android/data. For each package folder it
     * tries, in order: the -ext patterns, hashed names with no installed owner, a set of cache
     * subfolders, the generic cache folder when those were empty, two folders for isTabtalePackage
     * matches, files/al, files/cache for a pattern, two nested folders, and a long list of log and
     * temp folders. Installed packages get per-app items; other packages' paths gather in
     * emptyFolderList and are posted together at the end.
     */
    protected void scanCommonRuleCache() {

        Set<String> emptyFolderList = new HashSet<>();
        Set<String> cacheList = new HashSet<>();

        for (String rootPath : scanRoots) {

            File file;
            // The folder is joined to each root, and roots without it are skipped.
            String filePath = rootPath + File.separator + "Android/data";
            file = new File(filePath);

            if (file == null || !file.exists()) {
                continue;
            }
            File[] fileList;

            try {
                // An OutOfMemoryError while listing skips this root.
                fileList = file.listFiles();
            } catch (OutOfMemoryError ex) {
                continue;
            }

            if (fileList == null || fileList.length == 0) {
                continue;
            }

            // Inside the single-path branches below, an excluded path continues this loop and so
            // skips every later check for the package. Inside the two map loops it skips only that
            // entry.
            for (File current : fileList) {
                if (cancelled) {
                    return;
                }
                if (current == null || !current.exists()) {
                    continue;
                }
                String fileName = current.getName();
                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }

                // The second pattern is tried only when the first did not claim the folder, and a
                // claimed folder skips every later check.
                if (scanCommonPatternFolder(fileName,
                        filePath,
                        "^com.tencent(.*)-ext",
                        context.getString(R.string.tencent_game_cache),
                        context.getString(R.string.tencent_game_residual))
                        ||
                        scanCommonPatternFolder(fileName,
                                filePath,
                                "com.qqgame(.*)-ext",
                                context.getString(R.string.tencent_game_cache),
                                context.getString(R.string.qq_game_residual))) {
                    continue;
                }

                // A folder named like a hashed package that no installed package claims is posted
                // whole, with every file and directory in it collected into selectedPaths.
                if (isHashedPackageName(fileName) && !isInstalledPackage(fileName)) {
                    File f = new File(filePath + File.separator + fileName);
                    if (f != null && f.exists()) {
                        if (isInExcludedPaths(f.getAbsolutePath())) {
                            continue;
                        }

                        if (!isEmptyDir(f.getAbsolutePath())) {
                            // Uses the same monitor as customScanThread's custom-folder scan,
                            // because both reassign selectedPaths.
                            synchronized (this) {
                                selectedPaths = new HashSet<>();
                                postScanProgress(fileName);
                                collectAllFiles(f);
                                emitCustomFolderJunk(selectedPaths,
                                        f,
                                        new OptionItem(f.getAbsolutePath(), context.getString(R.string.useless_game_cache)));
                            }
                        }
                    }
                }

                // Stays true unless some existing, non-excluded entry below has content. Missing
                // entries leave it true.
                boolean emptyFolder = true;
                Map<String, String> cacheMap = new LinkedHashMap<>();

                // Fixed suffixes under the package folder, each with its label, rebuilt per
                // package in a fixed order.
                cacheMap.put("/cache/UnityShaderCache", context.getString(R.string.cache_name));
                cacheMap.put("/cache/__chartboost/CBImagesDirectory", context.getString(R.string.image_cache_name));
                cacheMap.put("/cache/__chartboost/CBVideoDirectory", context.getString(R.string.video_cache_name));
                cacheMap.put("/cache/uil-images", context.getString(R.string.image_cache_name));
                cacheMap.put("/cache/qmi-plugins", context.getString(R.string.cache_name));
                cacheMap.put("/cache/.vungle", context.getString(R.string.cache_name));
                cacheMap.put("/cache/.VungleCacheDir", context.getString(R.string.cache_name));

                Iterator<Map.Entry<String, String>> iterator = cacheMap.entrySet().iterator();
                while (iterator.hasNext()) {

                    Map.Entry<String, String> entry = iterator.next();
                    String currFilePath = filePath + File.separator + fileName + entry.getKey();

                    File currFile = new File(currFilePath);
                    if (currFile != null && currFile.exists()) {
                        if (isInExcludedPaths(currFile.getAbsolutePath())) {
                            continue;
                        }

                        if (!isEmptyDir(currFile.getAbsolutePath())) {
                            emptyFolder = false;
                        }

                        // For uninstalled packages, these subfolders are collected whether or not
                        // they hold files.
                        if (isInstalledPackage(fileName)) {
                            emitAppJunk(currFile,
                                    "",
                                    fileName,
                                    entry.getValue(),
                                    false,
                                    true,
                                    0);
                        } else {

                            emptyFolderList.add(currFile.getAbsolutePath());
                        }
                    }
                }

                // The generic cache folder is considered only when none of the fixed entries had
                // content and isExcludedByJunkRule allows it.
                if (emptyFolder) {
                    // The relative subPath has no leading separator, while the rule paths it is
                    // compared with are matched by containment.
                    if (isExcludedByJunkRule(fileName,
                            "Android/data"
                                    + File.separator
                                    + fileName
                                    + "/cache",
                            rootPath)) {
                        File cacheFileFoler = new File(filePath
                                + File.separator
                                + fileName
                                + "/cache");
                        if (cacheFileFoler != null && cacheFileFoler.exists()) {
                            if (isInExcludedPaths(cacheFileFoler.getAbsolutePath())) {
                                continue;
                            }
                            // Above API 22, an installed package's cache is posted unless the
                            // package is on the undeletable system list, and an uninstalled one is
                            // collected. At API 22 and below, only uninstalled packages' cache
                            // folders are collected.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                                if (isInstalledPackage(fileName)) {

                                    if (!CacheCleaner.getUndeleteSystemCache().contains(fileName)) {
                                        emitAppJunk(cacheFileFoler, "", fileName, context.getString(R.string.cache_name), false, true, 0);
                                    }
                                } else {
                                    emptyFolderList.add(cacheFileFoler.getAbsolutePath());
                                }
                            } else {
                                if (!isInstalledPackage(fileName)) {
                                    emptyFolderList.add(cacheFileFoler.getAbsolutePath());
                                }
                            }
                        }
                    }
                }

                // Only for packages matching isTabtalePackage. Their files/repository and
                // files/bundle folders are handled like the other fixed folders.
                if (isTabtalePackage(fileName)) {
                    File currFile = new File(filePath + File.separator + fileName + "/files/repository");
                    if (currFile != null && currFile.exists()) {
                        if (isInExcludedPaths(currFile.getAbsolutePath())) {
                            continue;
                        }

                        if (isInstalledPackage(fileName)) {
                            emitAppJunk(currFile,
                                    "",
                                    fileName,
                                    context.getString(R.string.cache_name),
                                    false,
                                    true,
                                    0);
                        } else {
                            emptyFolderList.add(currFile.getAbsolutePath());
                        }
                    }

                    currFile = new File(filePath + File.separator + fileName + "/files/bundle");
                    if (currFile != null && currFile.exists()) {
                        if (isInExcludedPaths(currFile.getAbsolutePath())) {
                            continue;
                        }

                        if (isInstalledPackage(fileName)) {
                            emitAppJunk(currFile,
                                    "",
                                    fileName,
                                    context.getString(R.string.cache_name),
                                    false,
                                    true,
                                    0);
                        } else {
                            emptyFolderList.add(currFile.getAbsolutePath());
                        }
                    }
                }

                // files/al is handled the same way for every package except this app's own.
                File imageCache = new File(filePath + File.separator + fileName + "/files/al");
                if (imageCache != null && imageCache.exists()) {
                    if (fileName != null) {
                        try {
                            // never report this app's own folder
                            if (fileName.equalsIgnoreCase(context.getPackageName())) {
                                continue;
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (isInExcludedPaths(imageCache.getAbsolutePath())) {
                        continue;
                    }

                    if (isInstalledPackage(fileName)) {
                        emitAppJunk(imageCache,
                                "",
                                fileName,
                                context.getString(R.string.image_cache_name),
                                false,
                                true,
                                0);
                    } else {
                        emptyFolderList.add(imageCache.getAbsolutePath());
                    }
                }

                // Stays true unless the package matches the pattern and its files/cache has
                // content. The two nested cache folders below are checked only while it is true.
                boolean isEmpty = true;
                if (CacheCleaner.isMobiCommonCachePattern(fileName)) {
                    File cacheFileFoler = new File(filePath
                            + File.separator
                            + fileName
                            + "/files/cache");
                    if (cacheFileFoler != null && cacheFileFoler.exists()) {
                        if (isInExcludedPaths(cacheFileFoler.getAbsolutePath())) {
                            continue;
                        }

                        if (!isEmptyDir(cacheFileFoler.getAbsolutePath())) {
                            isEmpty = false;
                        }

                        if (isInstalledPackage(fileName)) {
                            emitAppJunk(cacheFileFoler,
                                    "",
                                    fileName,
                                    context.getString(R.string.cache_name),
                                    false,
                                    true,
                                    0);
                        } else {
                            emptyFolderList.add(cacheFileFoler.getAbsolutePath());
                        }
                    }
                }

                // Checked for every package whose files/cache was not found non-empty above.
                imageCache = new File(filePath + File.separator + fileName + "/files/cache/.fcaches");
                if (imageCache != null && imageCache.exists() && isEmpty) {
                    if (isInExcludedPaths(imageCache.getAbsolutePath())) {
                        continue;
                    }

                    if (isInstalledPackage(fileName)) {
                        emitAppJunk(imageCache,
                                "",
                                fileName,
                                context.getString(R.string.cache_name),
                                false,
                                true,
                                0);
                    } else {
                        emptyFolderList.add(imageCache.getAbsolutePath());
                    }
                }

                imageCache = new File(filePath + File.separator + fileName + "/files/cache/__chartboost/images");
                if (imageCache != null && imageCache.exists() && isEmpty) {
                    if (isInExcludedPaths(imageCache.getAbsolutePath())) {
                        continue;
                    }

                    if (isInstalledPackage(fileName)) {
                        emitAppJunk(imageCache,
                                "",
                                fileName,
                                context.getString(R.string.image_cache_name),
                                false,
                                true,
                                0);
                    } else {
                        emptyFolderList.add(imageCache.getAbsolutePath());
                    }
                }

                // Fixed suffixes relative to the package folder, each with its label. The map is
                // rebuilt for every package folder, and a key put twice keeps its first position.
                Map<String, String> folderMap = new LinkedHashMap<>();
                folderMap.put("/files/shader", context.getString(R.string.game_cache));
                folderMap.put("/files/yume_android_sdk", context.getString(R.string.cache_name));
                folderMap.put("/files/baidu/tempdata", context.getString(R.string.cache_name));
                folderMap.put("/files/tnetlogs", context.getString(R.string.cache_name));
                folderMap.put("/files/tbslog", context.getString(R.string.cache_name));
                folderMap.put("/files/yunva_audio", context.getString(R.string.cache_name));
                folderMap.put("/files/awcn_strategy", context.getString(R.string.cache_name));
                folderMap.put("/files/yunva_sql", context.getString(R.string.cache_name));
                folderMap.put("/files/temp", context.getString(R.string.cache_name));
                folderMap.put("/files/ads", context.getString(R.string.cache_name));
                folderMap.put("/files/imageCache", context.getString(R.string.image_cache_name));
                folderMap.put("/files/logs", context.getString(R.string.cache_name));
                folderMap.put("/files/.vungle", context.getString(R.string.cache_name));
                folderMap.put("/files/ad", context.getString(R.string.cache_name));
                folderMap.put("/files/log", context.getString(R.string.cache_name));
                folderMap.put("/files/crashLog", context.getString(R.string.cache_name));

                folderMap.put("/files/crashLogs", context.getString(R.string.cache_name));
                folderMap.put("/files/unitycache/temp", context.getString(R.string.cache_name));
                folderMap.put("/files/dcsdk", context.getString(R.string.cache_name));
                folderMap.put("/files/.fcaches", context.getString(R.string.cache_name));
                folderMap.put("/files/MiPushLog", context.getString(R.string.mi_log_cache));
                folderMap.put("/files/debug", context.getString(R.string.debug_cache));
                folderMap.put("/files/.temp", context.getString(R.string.cache_name));
                folderMap.put("/files/KsdkTemp", context.getString(R.string.cache_name));
                folderMap.put("/files/HouseAds", context.getString(R.string.cache_name));
                folderMap.put("/files/baidu/tempdata", context.getString(R.string.cache_name));
                folderMap.put("/files/LoopMeAds", context.getString(R.string.ad_cache));
                folderMap.put("/temp", context.getString(R.string.cache_name));
                folderMap.put("/testdata", context.getString(R.string.test_data_cache));
                folderMap.put("/debug", context.getString(R.string.debug_cache));
                folderMap.put("/BaiduMapSDKNew/Cache", context.getString(R.string.cache_name));
                folderMap.put("/lilith_sdk/log", context.getString(R.string.cache_name));
                folderMap.put("/files/Movies/.Mobvista.VC", context.getString(R.string.ad_cache));
                folderMap.put("/files/.mobvista700", context.getString(R.string.ad_cache));
                folderMap.put("/files/Trust", context.getString(R.string.cache_name));
                folderMap.put("/files/.mono", context.getString(R.string.cache_name));
                folderMap.put("/files/CA", context.getString(R.string.cache_name));
                folderMap.put("/files/xlog", context.getString(R.string.cache_name));
                folderMap.put("/logs", context.getString(R.string.cache_name));

                // Reuses the iterator variable for the second map. An excluded entry skips only
                // itself.
                iterator = folderMap.entrySet().iterator();
                while (iterator.hasNext()) {

                    Map.Entry<String, String> entry = iterator.next();
                    String filePathItem = filePath + File.separator + fileName + entry.getKey();
                    File file2 = new File(filePathItem);

                    if (file2 != null && file2.exists()) {
                        if (isInExcludedPaths(file2.getAbsolutePath())) {
                            continue;
                        }

                        if (isInstalledPackage(fileName)) {
                            emitAppJunk(file2,
                                    "",
                                    fileName,
                                    entry.getValue(),
                                    false,
                                    true,
                                    0);
                        } else {
                            // Collected without an emptiness check, so an existing folder of an
                            // uninstalled package is included even when it holds nothing.
                            emptyFolderList.add(file2.getAbsolutePath());
                        }
                    }
                }
            }
        }

        // All collected paths of uninstalled packages become one item, posted only if their sizes
        // sum to more than zero.
        if (emptyFolderList.size() > 0) {
            emitUnityFolderJunk(emptyFolderList);
        }
    }

    /**
     * Runs under the instance monitor from customScanThread. The order is: configured custom
     * folders per root, the stored custom list, a fixed folder tied to hasLibiitechPackage, three
     * package-specific scans, then per root the known residual caches and hashed folders under
     * data/build and system/data. Each later group has its own try block, so a failure in one does
     * not stop the next, although an exception in the last group ends it for the remaining roots.
     */
    protected void scanCustomFolders() {

        for (String path : customFolderRules.keySet()) {
            if (cancelled) {
                return;
            }

            for (String rootPath : scanRoots) {

                String filePath = rootPath + path;

                // Exclusion is tested on the joined path string before the path is known to exist.
                if (isInExcludedPaths(filePath)) {
                    continue;
                }

                File f = new File(filePath);
                if (f != null && f.exists()) {
                    // A fresh set per folder, so each posted item keeps its own paths.
                    selectedPaths = new HashSet<>();
                    postScanProgress(filePath);

                    // Hidden rules keep only database-like files and empty directories, while the
                    // others take every file and directory.
                    if (!customFolderRules.get(path).hidden) {
                        collectAllFiles(f);
                    } else {
                        collectDatabaseFiles(f);
                    }

                    // Posted even when nothing was collected, because the folder itself exists.
                    emitCustomFolderJunk(selectedPaths, f, customFolderRules.get(path));
                }
            }
        }

        try {
            // Failures in the stored custom list are swallowed, so the later groups still run.
            scanCustomPathsFromDb();
        } catch (Exception e) {
        }

        // The folder is treated as orphaned only when no installed package matches the prefix
        // pattern.
        if (!hasLibiitechPackage()) {
            for (String rootPath : scanRoots) {

                File f = new File(rootPath + File.separator + "icloudzone");
                if (f != null &&
                        f.exists() &&
                        !isEmptyDir(f.getAbsolutePath()) &&
                        !isInExcludedPaths(f.getAbsolutePath())) {
                    postScanProgress(f.getAbsolutePath());
                    emitFileJunk(f,
                            context.getResources().getString(R.string.icloud_zone_cache),
                            context.getResources().getString(R.string.icloud_zone_cache),
                            sizeOf(f));
                }
            }
        }

        try {
            scanDegooGameCache();

            scanTuomiSygicAura();

            scanQqGameResidual();
        } catch (Exception ex) {
        }

        try {
            for (String rootPath : scanRoots) {
                // Runs before the data/build check, so it happens for every root, including roots
                // that lack that folder.
                scanKnownResidualCaches(rootPath);

                String path = rootPath + File.separator + "data/build";

                File file = new File(path);

                // A missing or empty data/build folder skips this root entirely, including the
                // system/data check below.
                if (file == null || !file.exists()) {
                    continue;
                }
                File[] files;

                try {
                    files = file.listFiles();
                } catch (OutOfMemoryError ex) {
                    continue;
                }

                if (files == null || files.length == 0) {
                    continue;
                }

                for (File current : files) {
                    if (cancelled) {
                        return;
                    }
                    if (current == null || !current.exists()) {
                        continue;
                    }
                    String fileName = current.getName();

                    if (TextUtils.isEmpty(fileName)) {
                        continue;
                    }
                    // Only hashed names that are not installed packages are considered.
                    if (!isHashedPackageName(fileName) || isInstalledPackage(fileName)) {
                        continue;
                    }

                    File f = new File(path + File.separator + fileName);
                    if (f != null && f.exists() &&
                            !isInExcludedPaths(f.getAbsolutePath())
                            && !isEmptyDir(f.getAbsolutePath())) {
                        selectedPaths = new HashSet<>();
                        postScanProgress(fileName);
                        collectAllFiles(f);
                        emitCustomFolderJunk(selectedPaths,
                                f, new OptionItem(f.getAbsolutePath(),
                                        context.getString(R.string.useless_game_cache)));
                    }
                }

                path = rootPath + File.separator + "system/data";
                file = new File(path);

                if (file == null || !file.exists()) {
                    continue;
                }
                try {
                    files = file.listFiles();
                } catch (OutOfMemoryError ex) {
                    continue;
                }

                if (files == null || files.length == 0) {
                    continue;
                }

                for (File current : files) {
                    if (cancelled) {
                        return;
                    }
                    if (current == null || !current.exists()) {
                        continue;
                    }
                    String fileName = current.getName();

                    if (TextUtils.isEmpty(fileName)) {
                        continue;
                    }

                    if (!isHashedPackageName(fileName) || isInstalledPackage(fileName)) {
                        continue;
                    }

                    File f = new File(path + File.separator + fileName);
                    if (f == null || !f.exists() ||
                            isInExcludedPaths(f.getAbsolutePath())
                            || isEmptyDir(f.getAbsolutePath())) {
                        continue;
                    }

                    // Same handling as the data/build entries: the whole folder is collected and
                    // posted as one custom item.
                    selectedPaths = new HashSet<>();

                    postScanProgress(fileName);

                    collectAllFiles(f);

                    emitCustomFolderJunk(selectedPaths,
                            f,
                            new OptionItem(f.getAbsolutePath(),
                                    context.getString(R.string.useless_game_cache)));
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Adds entries in post-order: files first, then each directory after its children. A folder d
     * holding f, for example, yields d/f and then d. Empty directories are added too, and an
     * OutOfMemoryError leaves the directory itself out.
     */
    private void collectAllFiles(File f) {

        if (cancelled) {
            return;
        }

        if (f.exists()) {
            if (f.isFile()) {

                selectedPaths.add(f.getAbsolutePath());

            } else {
                File[] files = null;
                try {

                    files = f.listFiles();
                    if (files != null &&
                            files.length > 0) {
                        for (int i = 0; i < files.length; ++i) {

                            collectAllFiles(files[i]);
                        }
                    }
                    selectedPaths.add(f.getAbsolutePath());
                } catch (OutOfMemoryError ex) {
                    return;
                }
            }
        }
    }

    /**
     * Adds files whose path ends in "db", which also matches names such as "xdb" that have no dot.
     * A directory is added itself only when its listing is empty or null; non-empty directories
     * are only walked.
     */
    private void collectDatabaseFiles(File file) {

        if (cancelled) {
            return;
        }

        if (file.exists()) {
            if (file.isFile()) {

                if (!TextUtils.isEmpty(file.getAbsolutePath()) &&
                        file.getAbsolutePath().endsWith("db")) {
                    selectedPaths.add(file.getAbsolutePath());
                }
            } else {

                File[] files = null;
                try {

                    files = file.listFiles();
                    if (files != null &&
                            files.length > 0) {
                        for (int i = 0; i < files.length; ++i) {
                            collectDatabaseFiles(files[i]);
                        }
                    } else {
                        selectedPaths.add(file.getAbsolutePath());
                    }
                } catch (OutOfMemoryError ex) {
                    return;
                }
            }
        }

    }

    /**
     * Resets the running total first, so a repeated call does not add to the previous sum. An
     * empty list posts nothing.
     */
    private void scanCustomPathsFromDb() {
        customTotalSize = 0;
        ArrayList<FeatureFlags> customList = CustomFolderStore.getAllCustomList(context);
        if (customList.size() > 0) {
            scanCustomPathList(customList);
        }

    }

    /**
     * Matches case-insensitively, by substring, against every entry of the ignore list, and a null
     * name is never ignored. For example, an entry "com.a" ignores "com.a.b".
     */
    private boolean isInstalledCacheIgnored(String name) {
        if (name != null) {
            List<String> ignoreList = IgnoreListProvider.getInstalledCacheIgnoreList();
            for (String pkgName : ignoreList) {
                if (name.toLowerCase().contains(pkgName.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks a package name, or several joined by '+', against the installed apps.
     */
    private boolean isInstalledPackage(String pkgName) {
        boolean installed = false;
        // Names joined by '+' are split and trimmed, and any installed part makes the whole answer
        // true. For example, "a.b + c.d" counts as installed when c.d is.
        if (!TextUtils.isEmpty(pkgName) && pkgName.indexOf("+") != -1) {
            String[] names = pkgName.split("\\+");
            if (names != null) {
                for (String name : names) {
                    if (!TextUtils.isEmpty(name) && installedAppMap.containsKey(name.trim())) {
                        return true;
                    }
                }
                return installed;
            }
        } else if (!TextUtils.isEmpty(pkgName) && installedAppMap.containsKey(pkgName)) {
            installed = true;
        }
        return installed;
    }

    /**
     * Returns the text after the last dot. A name with no dot, or whose only dot is the first
     * character, gives "", so ".nomedia" has no extension and "a.tar.gz" gives "gz".
     */
    private String getFileExtension(File file) {
        String name = file.getName();
        return name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0
                ? name.substring(name.lastIndexOf(".") + 1)
                : "";
    }

    /**
     * True when path relates, by CacheCleaner.isChildDir, to a residual key that has any entry
     * naming an installed package. Errors are printed and give false.
     */
    private boolean isResidualOfInstalledApp(String path) {
        try {
            for (String residualPath : residualRules.keySet()) {
                if (CacheCleaner.isChildDir(path, residualPath)) {
                    for (CacheDatabase.ResidualEntry entry : residualRules.get(residualPath)) {
                        if (isInstalledPackage(entry.packageName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Works in two phases. First it rebuilds the list of apps seen earlier from the stored JSON
     * and keeps those the application no longer lists as installed. Their junk rules are applied
     * like cache rules: literal paths are reported per root, and placeholder rules are resolved by
     * scanForResidualByReg. Then every residual key whose apps are not installed is resolved in
     * one of three modes: a ">>>" pair, a "<<<" segment, or a literal path.
     */
    private void scanUninstalledAppJunk() {
        Map<String, String> uninstalledApps = new HashMap<>();
        if (cancelled) {
            return;
        }

        try {
            SharedPreferences globalSettingPreference = ApplicationEx.getInstance().getGlobalSettingPreference();
            // "initial" is the default when nothing was stored, so a first run finds no
            // uninstalled apps.
            String appListJson = globalSettingPreference.getString(ApplicationEx.KEY_STORAGE_APP_LIST, "initial");
            if (!TextUtils.isEmpty(appListJson) && !appListJson.equals("initial")) {
                JSONArray array = new JSONArray(appListJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String packageName = jsonObject.getString("packageName");
                    String appName = jsonObject.getString("appName");
                    // Uses the application's own install map here, while the rest of the class
                    // uses installedAppMap.
                    if (!ApplicationEx.getInstance().getInstallAppMap().containsKey(packageName)) {
                        uninstalledApps.put(packageName, appName);
                    }
                }
            }

            for (String key : uninstalledApps.keySet()) {
                if (cancelled) {
                    return;
                }
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String pkg = key.trim();
                // The key is trimmed before lookup, so a key stored with surrounding spaces is not
                // found and is skipped.
                if (uninstalledApps.get(pkg) == null) {
                    continue;
                }
                String appName = uninstalledApps.get(pkg);
                // Only uninstalled apps that still have junk rules produce anything in this phase.
                if (!junkRules.containsKey(pkg)) {
                    continue;
                }

                for (CacheDatabase.CacheRule rule : junkRules.get(pkg)) {
                    boolean isMatchedUnderRootPaths = false;
                    for (String rootPath : scanRoots) {
                        // If the joined literal path is excluded under any root, the whole rule is
                        // dropped for all roots.
                        if (isInExcludedPaths(rootPath + rule.path)) {
                            isMatchedUnderRootPaths = true;
                            break;
                        }
                    }

                    if (isMatchedUnderRootPaths) {
                        continue;
                    }

                    // Kind 0 rules name a literal path under each root, while other kinds carry a
                    // placeholder segment.
                    if (rule.kind == 0) {
                        postScanProgress(rule.path);
                        for (String rootPath : scanRoots) {
                            File file = new File(rootPath + rule.path);
                            // Sized before the existence check, but posted only when the path
                            // exists.
                            long size = sizeOf(file);
                            if (file.exists()) {
                                emitFileJunk(file, pkg, appName, size);
                            }
                        }
                    } else {
                        boolean alreadyScanned = false;
                        for (String rootPath : scanRoots) {
                            // Skips the regex scan when the rule's pattern also matches an
                            // excluded path.
                            if (isPathInRules(rootPath + rule.path, junkRules.get(pkg))) {
                                alreadyScanned = true;
                                break;
                            }
                        }

                        if (!alreadyScanned) {
                            try {
                                scanForResidualByReg(rule, pkg, appName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Second phase, which runs even when the first phase failed, since that failure is caught
        // above.
        for (String key : residualRules.keySet()) {
            if (cancelled) {
                return;
            }
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String residualPath = key.trim();
            if (residualRules.get(residualPath) == null) {
                continue;
            }

            boolean isMatchedUnderRootPaths = false;
            for (String rootPath : scanRoots) {
                if (isInExcludedPaths(rootPath + residualPath)) {
                    isMatchedUnderRootPaths = true;
                    break;
                }
            }
            if (isMatchedUnderRootPaths) {
                continue;
            }

            // a path with two ">>>" marks is resolved per folder below
            boolean installed = false;
            for (CacheDatabase.ResidualEntry entry : residualRules.get(residualPath)) {
                // Keys with two ">>>" marks leave installed false here; for them, ownership is
                // checked per matched folder name below instead.
                if (residualPath.indexOf(">>>") != -1 && residualPath.lastIndexOf(">>>") != residualPath.indexOf(">>>")) {
                    break;
                }
                if (isInstalledPackage(entry.packageName)) {
                    installed = true;
                    break;
                }
                // App names are compared lowercased and trimmed, by exact equality, against
                // installedAppMap's values.
                if (!TextUtils.isEmpty(entry.appName) && isAppNameInstalled(entry.appName.trim().toLowerCase())) {
                    installed = true;
                    break;
                }
            }
            if (installed) {
                continue;
            }

            try {
                for (String rootPath : scanRoots) {
                    String fullPath = rootPath + File.separator + residualPath;
                    List<String> matchedPaths = new ArrayList<>();

                    // ">>>" mode, where the part between the marks is a pattern for sibling folder
                    // names. Each child of the prefix's folder is posted when its absolute path
                    // matches the key with the marks removed and its name after the prefix is not
                    // an installed package. For example, root /sdcard and key "tmp/>>>cache>>>"
                    // give prefix /sdcard/tmp/ and pattern /sdcard/tmp/cache, so child
                    // /sdcard/tmp/cache1 is posted with "cache1" as its package name.
                    if (fullPath.indexOf(">>>") != -1
                            && residualPath.lastIndexOf(">>>") != residualPath.indexOf(">>>")) {
                        String matchedName = fullPath.substring(fullPath.indexOf(">>>")).replace(">>>", "");
                        String prefix = fullPath.substring(0, fullPath.indexOf(">>>"));
                        String regex = fullPath.replace(">>>", "");
                        if ((File.separator + residualPath).split("/") != null) {
                            // The parent is the prefix cut after its last separator, so the
                            // listing covers the folder that holds the candidates.
                            File parent = new File(prefix.substring(0, prefix.lastIndexOf(File.separator) + 1));
                            try {
                                File[] files = parent.listFiles();
                                if (files == null || files.length == 0) {
                                    continue;
                                }
                                for (File child : files) {
                                    if (cancelled) {
                                        return;
                                    }
                                    if (child != null && child.exists()) {
                                        Pattern pattern = Pattern.compile(regex);
                                        installedAppHelper.getAppRootDirFromFullPath(scanRoots, child.getAbsolutePath());
                                        if (pattern.matcher(child.getAbsolutePath()).find()) {
                                            // The package name is the child's path after the
                                            // prefix, which for a direct child is its folder name.
                                            matchedName = child.getAbsolutePath().substring(prefix.length());
                                            if (!isInstalledPackage(matchedName)) {
                                                matchedPaths.add(child.getAbsolutePath());
                                            }
                                        }
                                    }
                                }
                            } catch (OutOfMemoryError e) {
                                continue;
                            }
                            if (matchedPaths.size() > 0) {
                                for (String matchedPath : matchedPaths) {
                                    File matchedFile = new File(matchedPath);
                                    if (matchedFile != null && matchedFile.exists()) {
                                        postScanProgress(fullPath);
                                        long size = sizeOf(matchedFile);
                                        // The matched name fills the package slot, and a fixed
                                        // resource string is the label.
                                        emitFileJunk(matchedFile, matchedPath.substring(prefix.length()),
                                                context.getResources().getString(R.string.mobisystems_residual_files),
                                                size);
                                    }
                                }
                            }
                        }
                        // Marked keys never fall through to the literal path check.
                        continue;
                    }

                    if (fullPath.indexOf("<<<") != -1) {
                        String parentPath = fullPath.substring(0, fullPath.indexOf("/<<<"));
                        // Splitting the separator-prefixed key yields a leading empty segment,
                        // which the empty checks below skip.
                        String[] segments = (File.separator + residualPath).split("/");
                        if (segments == null) {
                            continue;
                        }
                        File parent = new File(parentPath);
                        try {
                            File[] files = parent.listFiles();
                            if (files == null || files.length == 0) {
                                continue;
                            }
                            for (File child : files) {
                                if (cancelled) {
                                    return;
                                }
                                if (child != null && child.exists()) {
                                    String appRootDir = installedAppHelper.getAppRootDirFromFullPath(scanRoots,
                                            child.getAbsolutePath());
                                    StringBuilder builder = new StringBuilder();
                                    for (int i = 0; i < segments.length; i++) {
                                        if (cancelled) {
                                            return;
                                        }
                                        if (!TextUtils.isEmpty(segments[i])) {
                                            builder.append("/" + segments[i]);
                                        }
                                        if (segments[i].startsWith("<<<")) {
                                            break;
                                        }
                                    }
                                    if (Pattern.compile(builder.toString().replace("<<<", ""))
                                            .matcher(appRootDir).find()) {
                                        StringBuilder resolved = new StringBuilder();
                                        String[] resolvedSegments = new String[segments.length];
                                        for (int i = 0; i < segments.length; i++) {
                                            if (cancelled) {
                                                return;
                                            }
                                            if (!TextUtils.isEmpty(segments[i]) && segments[i].startsWith("<<<")) {
                                                resolvedSegments[i] = child.getName();
                                            } else {
                                                resolvedSegments[i] = segments[i];
                                            }
                                        }
                                        for (String segment : resolvedSegments) {
                                            if (!TextUtils.isEmpty(segment)) {
                                                resolved.append("/" + segment);
                                            }
                                        }
                                        // Candidates are only gathered here; existence and
                                        // ownership are checked afterwards.
                                        matchedPaths.add(rootPath + resolved.toString());
                                    }
                                }
                            }
                        } catch (OutOfMemoryError e) {
                            continue;
                        }
                    }

                    // Matched paths are labelled with the key's first non-null entry, and are
                    // skipped when isResidualOfInstalledApp ties the key to an installed app.
                    if (matchedPaths.size() > 0) {
                        for (String matchedPath : matchedPaths) {
                            File file = new File(matchedPath);
                            if (file != null && file.exists()) {
                                postScanProgress(fullPath);
                                long size = sizeOf(file);
                                CacheDatabase.ResidualEntry firstEntry = null;
                                for (CacheDatabase.ResidualEntry entry : residualRules.get(residualPath)) {
                                    if (entry != null) {
                                        firstEntry = entry;
                                        break;
                                    }
                                }
                                if (firstEntry != null && !isResidualOfInstalledApp(residualPath)) {
                                    emitFileJunk(file, firstEntry.packageName, firstEntry.appName, size);
                                }
                            }
                        }
                        continue;
                    }

                    // Reached by plain keys and by "<<<" keys that matched nothing. The latter
                    // test the literal path with the marker still in it.
                    File file = new File(fullPath);
                    if (file != null && file.exists()) {
                        postScanProgress(fullPath);
                        long size = sizeOf(file);
                        CacheDatabase.ResidualEntry firstEntry = null;
                        for (CacheDatabase.ResidualEntry entry : residualRules.get(residualPath)) {
                            if (entry != null) {
                                firstEntry = entry;
                                break;
                            }
                        }
                        if (firstEntry != null && !isResidualOfInstalledApp(residualPath)) {
                            emitFileJunk(file, firstEntry.packageName, firstEntry.appName, size);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If a matching package is installed, only the hidden temp subfolder is posted, as a cache
     * item for each matching package. Otherwise the whole folder under each root is posted as
     * residual.
     */
    private void scanDegooGameCache() {
        List<String> degooPkgNames = new ArrayList<>();
        for (String pkg : installedAppMap.keySet()) {
            if (isDegooPackage(pkg)) {
                degooPkgNames.add(pkg);
            }
        }

        if (degooPkgNames.size() > 0) {
            for (String rootPath : scanRoots) {
                File degooFolder = new File(rootPath + File.separator + "DegooGame/.tmp");
                if (degooFolder != null &&
                        degooFolder.exists() &&
                        degooFolder.isDirectory() &&
                        !isEmptyDir(degooFolder.getAbsolutePath()) &&
                        !isInExcludedPaths(degooFolder.getAbsolutePath())) {
                    for (String pkg : degooPkgNames) {
                        emitAppJunk(degooFolder,
                                "",
                                pkg,
                                context.getString(R.string.degoo_game_cache),
                                false,
                                true,
                                0);
                    }
                }
            }
        } else {
            for (String rootPath : scanRoots) {
                File degooFolder = new File(rootPath + File.separator + "DegooGame");
                if (degooFolder != null &&
                        degooFolder.exists() &&
                        degooFolder.isDirectory() &&
                        !isEmptyDir(degooFolder.getAbsolutePath()) &&
                        !isInExcludedPaths(degooFolder.getAbsolutePath())) {
                    postScanProgress(degooFolder.getAbsolutePath());
                    emitFileJunk(degooFolder,
                            context.getResources().getString(R.string.degoo_game_residual),
                            context.getResources().getString(R.string.degoo_game_residual),
                            sizeOf(degooFolder));
                }
            }
        }

    }

    /**
     * Exact match against the stored label values; empty names always give false.
     */
    private boolean isAppNameInstalled(String appName) {
        if (!TextUtils.isEmpty(appName)) {
            return installedAppMap.containsValue(appName);
        }

        return false;
    }

    /**
     * Checks only the hidden thumbnails folder under the public DCIM directory, and posts it when
     * its listing is non-empty.
     */
    private void scanThumbnailsFolder() {
        Set<String> thumbnailsSet = new HashSet<>();
        thumbnailsSet.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + ".thumbnails");

        for (String path : thumbnailsSet) {
            if (cancelled) {
                return;
            }
            File thumbnailsFolder = new File(path);
            if (thumbnailsFolder != null &&
                    thumbnailsFolder.exists() &&
                    thumbnailsFolder.isDirectory()) {

                File[] list = null;
                try {
                    list = thumbnailsFolder.listFiles();
                } catch (OutOfMemoryError e) {
                }
                // An OutOfMemoryError leaves the listing null, so nothing is posted.
                if (list != null && list.length > 0) {
                    postScanProgress(path);
                    emitThumbnailsJunk(thumbnailsFolder);
                }
            }
        }
    }

    /**
     * Holds two rule tables for one root. In the first, each key is a parent folder and each value
     * a suffix: every child named like an installed package yields parent, child and suffix
     * joined, posted when it exists, is not excluded and is not empty. For example, "Mob/" with
     * installed child com.a.b checks root/Mob/com.a.b/cache, while the empty key checks entries
     * directly under the root. Suffixes are literal path text. An OutOfMemoryError while listing
     * ends the whole method and skips the second table.
     */
    private void scanKnownResidualCaches(String rootPath) {

        Map<String, String> cacheFolderNameMap = new LinkedHashMap<>();
        cacheFolderNameMap.put("secpay/data/", "/apks");
        cacheFolderNameMap.put("com.qihoo360.mobilesafe/", "");
        cacheFolderNameMap.put("hiidosdk/hdstatis/", "/hdstatis_/d{8}/.log");
        cacheFolderNameMap.put("Mob/", "/cache");
        cacheFolderNameMap.put("", "/__FOX_XUNIQ__");

        for (Map.Entry<String, String> e : cacheFolderNameMap.entrySet()) {

            String parentFolderPath = rootPath + File.separator + e.getKey();

            File parentFolder = new File(parentFolderPath);
            if (parentFolder == null ||
                    !parentFolder.exists()) {
                continue;
            }

            File[] children = null;

            try {
                children = parentFolder.listFiles();
            } catch (OutOfMemoryError ex) {
                return;
            }

            if (children == null || children.length == 0) {
                continue;
            }

            for (File child : children) {

                if (cancelled) {
                    return;
                }

                if (child != null && child.exists()) {

                    String pkg = child.getName();

                    if (!TextUtils.isEmpty(pkg) && isInstalledPackage(pkg)) {
                        // The keys end with a separator, so the child name is appended directly.
                        File subChild = new File(parentFolderPath + pkg + e.getValue());
                        if (subChild != null &&
                                subChild.exists() &&
                                !isInExcludedPaths(subChild.getAbsolutePath()) &&
                                !isEmptyDir(subChild.getAbsolutePath())) {
                            emitAppJunk(subChild,
                                    "",
                                    pkg,
                                    context.getString(R.string.cache_name),
                                    false,
                                    true,
                                    0);
                        }
                    }
                }
            }
        }

        // Second table: folders owned by a package pattern. If any installed package matches any
        // of a folder's patterns, the folder or file is posted under the first such package, with
        // that pattern's label.
        Map<String, Map<String, String>> subFolderMap = new LinkedHashMap<>();

        Map<String, String> subMap = new LinkedHashMap<>();
        subMap.put("com.gau.go.launcherex.theme.*", context.getString(R.string.cache_name));
        subMap.put("com.jb.gosms.pctheme.*", context.getString(R.string.cache_name));

        subFolderMap.put("/ThemePageShare/sms.config", subMap);

        subMap = new LinkedHashMap<>();
        subMap.put("com.szipcs.*privacylock", context.getString(R.string.cache_name));

        subFolderMap.put("/.privacyguard_cache", subMap);

        subMap = new LinkedHashMap<>();
        subMap.put("com.wow.*.lock.screen", context.getString(R.string.cache_name));

        subFolderMap.put("/.sysstudio", subMap);

        subMap = new LinkedHashMap<>();
        subMap.put("vn.weplay.*", context.getString(R.string.cache_name));

        subFolderMap.put("/WePlay/AdvCached", subMap);


        for (String currFolderPath : subFolderMap.keySet()) {

            String simpleCacheFolderPath = rootPath + currFolderPath;
            File simpleCacheFolder = new File(simpleCacheFolderPath);
            if (simpleCacheFolder != null &&
                    simpleCacheFolder.exists()) {
                boolean isThemePagePattern = false;

                String foundPkgInRootPath = "";
                String foundResidualRuleInRootPath = context.getString(R.string.cache_name);

                Map<String, String> patternsInRootPath = subFolderMap.get(currFolderPath);

                Iterator<String> iterator = patternsInRootPath.keySet().iterator();
                while (iterator.hasNext()) {

                    String currentPattern = iterator.next();
                    //match every thirdpart package

                    Iterator<String> pkgIterator = installedAppMap.keySet().iterator();

                    while (pkgIterator.hasNext()) {
                        String pkg = pkgIterator.next();
                        // Patterns are tried in insertion order against every installed package,
                        // and the first hit ends both loops.
                        if (CacheCleaner.isCommonPattern(currentPattern, pkg)) {
                            foundPkgInRootPath = pkg;
                            foundResidualRuleInRootPath = patternsInRootPath.get(currentPattern);
                            isThemePagePattern = true;
                            break;
                        }
                    }

                    if (isThemePagePattern) {
                        break;
                    }
                }

                if (isThemePagePattern) {
                    // A regular file is posted as it is, and a directory only when it is
                    // non-empty.
                    if (!isInExcludedPaths(simpleCacheFolder.getAbsolutePath()) &&
                            (!simpleCacheFolder.isDirectory() || !isEmptyDir(simpleCacheFolder.getAbsolutePath()))) {
                        emitAppJunk(simpleCacheFolder,
                                "",
                                foundPkgInRootPath,
                                foundResidualRuleInRootPath,
                                false,
                                true,
                                0);
                    }
                }
            }
        }
    }

    protected void scanForCacheByReg(CacheDatabase.CacheRule rule) {
        if (cancelled || rule.path.indexOf("/<<<") == -1) {
            return;
        }
        // Rule paths start with a separator because they are appended straight to a root.
        String relativeDir = rule.path.substring(0, rule.path.indexOf("/<<<"));
        String[] segments = rule.path.split("/");
        if (segments == null) {
            return;
        }
        for (String rootPath : scanRoots) {
            if (cancelled) {
                return;
            }
            String dirPath = rootPath + relativeDir;
            File dir = new File(dirPath);
            if (dir != null) {
                if (!dir.exists()) {
                    continue;
                }
                File[] files;
                try {
                    files = dir.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                if (files == null || files.length == 0) {
                    continue;
                }
                for (File child : files) {
                    if (cancelled) {
                        return;
                    }
                    if (child != null && child.exists()) {
                        String appRootDir = installedAppHelper.getAppRootDirFromFullPath(scanRoots,
                                child.getAbsolutePath());
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < segments.length; i++) {
                            if (cancelled) {
                                return;
                            }
                            if (!TextUtils.isEmpty(segments[i])) {
                                builder.append("/" + segments[i]);
                            }
                            if (segments[i].startsWith("<<<")) {
                                break;
                            }
                        }
                        if (Pattern.compile(builder.toString().replace("<<<", ""))
                                .matcher(appRootDir).find()) {
                            StringBuilder resolved = new StringBuilder();
                            String[] resolvedSegments = new String[segments.length];
                            for (int i = 0; i < segments.length; i++) {
                                if (cancelled) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(segments[i]) && segments[i].startsWith("<<<")) {
                                    resolvedSegments[i] = child.getName();
                                } else {
                                    resolvedSegments[i] = segments[i];
                                }
                            }
                            for (String segment : resolvedSegments) {
                                if (!TextUtils.isEmpty(segment)) {
                                    resolved.append("/" + segment);
                                }
                            }
                            File target = new File(rootPath + resolved.toString());
                            if (target != null && target.exists()) {
                                // A null app name makes emitAppJunk look up the label. Level 1
                                // rules start selected, and the rule path becomes the group key.
                                emitAppJunk(target, null, rule.packageKey, rule.label, rule.path,
                                        1 == rule.level, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the installed packages that have junk rules. A rule whose literal path is excluded
     * under any root is dropped. Kind 0 rules post the literal path under each root where it
     * exists; other rules go to scanForCacheByReg, unless isPathInRules ties them to an excluded
     * path.
     */
    protected void scanForCacheJunk() {

        Iterator<String> installedAppMapIterator = installedAppMap.keySet().iterator();
        while (installedAppMapIterator.hasNext()) {

            if (cancelled) {
                return;
            }

            String pkg = installedAppMapIterator.next();
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }

            pkg = pkg.trim();
            // Trimmed names must still be keys with a non-null label, so packages stored with
            // surrounding spaces are skipped.
            if (installedAppMap.get(pkg) == null) {
                continue;
            }

            if (junkRules.containsKey(pkg)) {

                List<CacheDatabase.CacheRule> rules = junkRules.get(pkg);
                for (CacheDatabase.CacheRule rule : rules) {

                    boolean isMatchedUnderRootPaths = false;
                    for (String rootPath : scanRoots) {
                        if (isInExcludedPaths(rootPath + rule.path)) {
                            isMatchedUnderRootPaths = true;
                            break;
                        }
                    }

                    if (isMatchedUnderRootPaths) {
                        continue;
                    }

                    if (rule.kind == 0) {
                        postScanProgress(rule.path);

                        for (String rootPath : scanRoots) {
                            File cacheFile = new File(rootPath + rule.path);
                            if (cacheFile.exists()) {
                                // The label is looked up by package before the call. Level 1 rules
                                // start selected.
                                emitAppJunk(cacheFile,
                                        DisplayUtils.getNameByPackage(context, rule.packageKey),
                                        rule.packageKey,
                                        rule.label,
                                        1 == rule.kind,
                                        1 == rule.level,
                                        0);
                            }
                        }

                    } else {
                        // regex rule with a "<<<" placeholder
                        boolean alreadyScanned = false;

                        // One matching root is enough to skip the rule everywhere.
                        for (String rootPath : scanRoots) {
                            if (isPathInRules(rootPath + rule.path, junkRules.get(pkg))) {
                                alreadyScanned = true;
                                break;
                            }
                        }

                        if (!alreadyScanned) {
                            try {

                                scanForCacheByReg(rule);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the 30-second budget and walks the primary external storage plus every root, merged
     * in a set so that duplicates run once. Roots that are excluded, lie under Android/data in any
     * letter case, or contain the fixed backup folder name are skipped. An empty root is recorded
     * directly, without the ignore list; the others are walked by scanInfoFolderForEmpty. Each
     * non-empty result set then becomes one item.
     */
    protected void scanForEmptyFolder() {

        scanStartTime = System.currentTimeMillis();
        emptyFolders.clear();
        emptyLogFiles.clear();
        emptyTempFiles.clear();

        Set<String> folderList = new HashSet<>();
        folderList.add(Environment.getExternalStorageDirectory().getPath());

        if (scanRoots != null) {
            for (String rootPath : scanRoots) {
                folderList.add(rootPath);
            }
        }

        for (String path : folderList) {
            if (cancelled) {
                return;
            }
            if (TextUtils.isEmpty(path) || isInExcludedPaths(path) || path.toLowerCase().indexOf("android/data") != -1) {
                continue;
            }

            File file = new File(path);
            if (file == null || !file.exists() || !file.isDirectory() || file.getPath().contains("lionbackup")) {
                continue;
            }

            try {
                File[] files = file.listFiles();
                // An empty top-level root is recorded without the ignore-list and Android/data
                // checks that nested folders get.
                if (files == null || files.length == 0) {
                    postScanProgress(path);
                    emptyFolders.add(path);
                    continue;
                } else {
                    scanInfoFolderForEmpty(file);
                }
            } catch (OutOfMemoryError ex) {
                continue;
            }
        }

        if (emptyFolders.size() > 0) {
            emitEmptyFolderJunk(emptyFolders);
        }

        if (emptyLogFiles.size() > 0) {
            emitLogFilesJunk(emptyLogFiles);
        }

        if (emptyTempFiles.size() > 0) {
            emitTempFilesJunk(emptyTempFiles);
        }
    }

    /**
     * Resolves paths the same way as scanForCacheByReg, but posts each resolved path as residual
     * with the given package and app names and its measured size.
     */
    protected void scanForResidualByReg(CacheDatabase.CacheRule rule, String packageName, String appName) {
        if (cancelled || rule.path.indexOf("/<<<") == -1) {
            return;
        }
        String relativeDir = rule.path.substring(0, rule.path.indexOf("/<<<"));
        String[] segments = rule.path.split("/");
        if (segments == null) {
            return;
        }
        for (String rootPath : scanRoots) {
            if (cancelled) {
                return;
            }
            String dirPath = rootPath + relativeDir;
            File dir = new File(dirPath);
            if (dir != null) {
                if (!dir.exists()) {
                    continue;
                }
                File[] files;
                try {
                    files = dir.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                if (files == null || files.length == 0) {
                    continue;
                }
                for (File child : files) {
                    if (cancelled) {
                        return;
                    }
                    if (child != null && child.exists()) {
                        String appRootDir = installedAppHelper.getAppRootDirFromFullPath(scanRoots,
                                child.getAbsolutePath());
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < segments.length; i++) {
                            if (cancelled) {
                                return;
                            }
                            if (!TextUtils.isEmpty(segments[i])) {
                                builder.append("/" + segments[i]);
                            }
                            if (segments[i].startsWith("<<<")) {
                                break;
                            }
                        }
                        if (Pattern.compile(builder.toString().replace("<<<", ""))
                                .matcher(appRootDir).find()) {
                            StringBuilder resolved = new StringBuilder();
                            String[] resolvedSegments = new String[segments.length];
                            for (int i = 0; i < segments.length; i++) {
                                if (cancelled) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(segments[i]) && segments[i].startsWith("<<<")) {
                                    resolvedSegments[i] = child.getName();
                                } else {
                                    resolvedSegments[i] = segments[i];
                                }
                            }
                            for (String segment : resolvedSegments) {
                                if (!TextUtils.isEmpty(segment)) {
                                    resolved.append("/" + segment);
                                }
                            }
                            File target = new File(rootPath + resolved.toString());
                            if (target != null && target.exists()) {
                                emitFileJunk(target, packageName, appName, sizeOf(target));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursive walk that feeds three sets. Files ending in .log outside the fixed world fragment
     * go to emptyLogFiles. Files ending in .temp or .tmp, except one fixed path, go to
     * emptyTempFiles. Directories whose path contains the backup folder name are skipped; those at
     * depth 6 or less are listed, and deeper ones are not. For root /sdcard, /sdcard/a/b/c/d/e has
     * depth 6 and is listed, so its files are classified but its subfolders stop there. The walk
     * stops 30 seconds after scanStartTime.
     */
    protected void scanInfoFolderForEmpty(File file) {
        if (cancelled) {
            return;
        }

        if (System.currentTimeMillis() - scanStartTime > 30000) {
            return;
        }

        if (file == null || !file.exists()) {
            return;
        }

        if (!file.isDirectory()) {
            if (file.getAbsolutePath().endsWith(".log")) {
                if (!isInMinecraftWorld(file.getAbsolutePath())) {
                    emptyLogFiles.add(file.getAbsolutePath());
                }
            } else if (file.getAbsolutePath().endsWith(".temp") || file.getAbsolutePath().endsWith(".tmp")) {
                if (!file.getAbsolutePath().contains("Android/data/com.disney.maleficent_goo/files/Local.tmp")) {
                    emptyTempFiles.add(file.getAbsolutePath());
                }
            }
        } else {
            if (file.getPath().contains("lionbackup")) {
                return;
            }

            // Depth 0 means the depth could not be measured, so the folder is left alone.
            if (getScanEmptyFolderLayer(file) == 0) {
                return;
            }
            if (getScanEmptyFolderLayer(file) <= 6) {
                File[] files = null;
                boolean isScanError = false;

                try {
                    files = file.listFiles();
                } catch (OutOfMemoryError ex) {
                    isScanError = true;
                }

                if (isScanError) {
                    return;
                }

                try {
                    // An empty folder is recorded unless its path contains an ignore-list entry,
                    // it is excluded, or it lies under android/data in any letter case.
                    if (files == null || files.length == 0) {
                        boolean bool = false;

                        for (String ignoreFolder : IgnoreListProvider.getIgnoreFolderList()) {
                            if (file.getAbsolutePath().toLowerCase().contains(ignoreFolder.toLowerCase())) {
                                bool = true;
                                break;
                            }
                        }

                        if (!bool &&
                                !isInExcludedPaths(file.getAbsolutePath()) &&
                                !containsIgnoreCase("android/data", file.getAbsolutePath())) {
                            postScanProgress(file.getAbsolutePath());
                            emptyFolders.add(file.getAbsolutePath());
                        }

                    } else {
                        for (File currFile : files) {
                            if (cancelled) {
                                return;
                            }

                            // Also checked before each child, so a large folder stops partway
                            // through its listing when the budget runs out.
                            if (System.currentTimeMillis() - scanStartTime > 30000) {
                                return;
                            }
                            try {
                                if (currFile != null && currFile.exists()) {
                                    if (!currFile.getName().equals(".") && !currFile.getName().equals("..")) {
                                        scanInfoFolderForEmpty(currFile);
                                    }
                                }
                            } catch (Exception ex) {
                                // An exception on one child ends the walk of its remaining
                                // siblings in this folder.
                                ex.printStackTrace();
                                return;
                            }
                        }
                    }
                } catch (OutOfMemoryError ex) {
                }
            }
        }
    }

    /**
     * Sums File.length over the files that still exist, and posts the item even when that sum is
     * zero.
     */
    private void emitTempFilesJunk(Set<String> tempFiles) {

        long size = 0;
        JunkContent junk = new JunkContent(10, null,
                0, null,
                2, true,
                null, null, null, null);
        junk.detailType = 6;
        junk.tempPaths = tempFiles;
        junk.title = context.getResources().getString(R.string.tempFiles);
        for (String p : tempFiles) {
            File f = new File(p);
            if (f.exists()) {
                size += f.length();
            }
        }
        junk.size = size;
        junk.selectStatus = 2;
        postJunkItem(junk);
    }

    /**
     * Does the same as emitTempFilesJunk, with the log set, detail type and title.
     */
    private void emitLogFilesJunk(Set<String> logFiles) {
        long size = 0;
        JunkContent junk = new JunkContent(10, null,
                0, null,
                2, true,
                null, null, null, null);
        junk.detailType = 5;
        junk.logPaths = logFiles;
        junk.title = context.getResources().getString(R.string.logFiles);
        for (String p : logFiles) {
            File f = new File(p);
            if (f.exists()) {
                size += f.length();
            }
        }
        junk.size = size;
        junk.selectStatus = 2;
        postJunkItem(junk);
    }

    /**
     * Clears both flags, then starts the four workers. They run concurrently, finish in any order
     * and each posts its own completion code.
     */
    public void start() {
        cancelled = false;
        scanFinished = false;
        packageSizeThread.start();
        cacheJunkThread.start();
        customScanThread.start();
        emptyFolderThread.start();
    }

    public void stopAndRelease() {

        // Both flags are set first, so loops return and the size wait loop exits before the helper
        // is shut down.
        cancelled = true;
        sizeScanStopped = true;
        try {
            // Calls mkillme on the shared DB_PW_Assistant. Exceptions are printed and ignored.
            DB_PW_Assistant db = DB_PW_Assistant.getInstance();
            db.mkillme();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // All four completion codes are posted here unconditionally, without the generation check,
        // because the workers' own finish posts are blocked once cancelled is set. A scan-finished
        // event and a ClearStateEvent follow.
        EventBus.getDefault().post(new MessageCode(5));
        EventBus.getDefault().post(new MessageCode(3));
        EventBus.getDefault().post(new MessageCode(4));
        EventBus.getDefault().post(new MessageCode(2));

        EventBus.getDefault().post(new ScanFinishEvent());
        EventBus.getDefault().post(new ClearStateEvent(2));
    }

}
