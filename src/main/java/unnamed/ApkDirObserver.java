/*
 * Watches one or more root directories for created and deleted entries and keeps an
 * application-wide set of .apk paths current. startWatching walks every root through
 * scanDirectory, which records each .apk file and attaches a SubDirObserver to each directory
 * fewer than four levels below its root, up to a cap of roughly 800. Past that cap, only
 * directories whose path contains "lionbackup" get an observer, and the rest are recorded as
 * left-over paths for the application. Each SubDirObserver forwards its events, with the full
 * path, to onEvent, which watches new directories and adds or drops .apk entries. The observer
 * list and count are guarded by this object's monitor, and the shared .apk set by its own lock.
 */
package unnamed;

import android.content.Context;
import android.os.FileObserver;
import android.text.TextUtils;

import com.sytenia.powerclean2020.ApplicationEx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class ApkDirObserver extends FileObserver
{
    public static int defaultPort = 4040;
    /**
     * Directories reached after the observer cap that got no observer of their own; it is created
     * fresh by each startWatching and handed to the application when the scan ends.
     */
    private Set<String> leftScanPaths;
    /**
     * Null until startWatching and again after stopWatching; onEvent checks it, so no observer is
     * added while watching is off.
     */
    List<SubDirObserver> subObservers;
    List<String> scanPaths;
    private Context context;
    /**
     * The same mask is given to every SubDirObserver, so nested directories report the same event
     * kinds as the root.
     */
    int eventMask;
    /**
     * This set is owned by the application object, so paths found here stay visible to other code
     * and survive stopWatching; every access synchronizes on the set itself.
     */
    Set<String> apkFiles;
    private ApplicationEx app;

    /**
     * Number of counted SubDirObservers created since the last startWatching; it drives the 800
     * cap in both scanDirectory and onEvent.
     */
    int dirCount = 0;

    public ApkDirObserver(List<String> paths, Context pContext)
    {
        this(paths, pContext, FileObserver.CREATE | FileObserver.DELETE);
    }

    public ApkDirObserver(List<String> paths, Context pContext, int mask)
    {
        // The base observer is bound to the first path, so the list must hold at least one entry.
        super(paths.get(0), mask);

        scanPaths = paths;

        eventMask = mask;

        dirCount = 0;

        context = pContext;
        app = (ApplicationEx)context.getApplicationContext();
        apkFiles = app.getObserverApkList();
    }

    /**
     * Counts path components after the first scan path that is a string prefix of path. For
     * example, scan path /sdcard and path /sdcard/a/b leave /a/b, giving 2. A path under no scan
     * path, a null or empty path, or any exception gives 0.
     */
    private int countPathDepth(Context pContext, String path)
    {
        int splitCount = 0;

        try
        {
            if ((path != null) && (TextUtils.isEmpty(path) == false))
            {
                String out = "";

                boolean hasFound = false;

                for (String scanPath: scanPaths)
                {
                    if (path.indexOf(scanPath) == 0)
                    {
                        hasFound = true;

                        out = path.substring(scanPath.length());

                        break;
                    }
                }

                if (hasFound == false)
                {
                    out = "";
                }

                // Empty tokens are dropped, so a trailing or doubled separator does not change the
                // count.
                StringTokenizer stringTokenizer =
                        new StringTokenizer(out, File.separator, false);

                splitCount = stringTokenizer.countTokens();

            }
        }
        catch (Exception e)
        {
        }

        return splitCount;
    }

    /**
     * Recursive depth-first walk: it skips missing and whitelisted entries, records .apk files,
     * and for directories applies the depth limit before the count cap.
     */
    private void scanDirectory(File file)
    {
        if (file.exists() == false)
        {
            return;
        }

        if (isWhiteListed(file.getAbsolutePath()))
        {
            return;
        }

        if (file.isDirectory() == true)
        {
            // Depth 4 or more stops the walk, so neither an observer nor the .apk files below that
            // level are picked up during the scan.
            if (countPathDepth(context, file.getAbsolutePath()) >= 4)
            {
                return;
            }

            // The check is > 800 while the else branch increments, so the scan creates up to 801
            // counted observers before switching here; lionbackup observers added in this branch
            // are not counted.
            if (dirCount > 800)
            {
                if (file.getAbsolutePath().toLowerCase().contains("lionbackup"))
                {
                    SubDirObserver subObserver =
                            new SubDirObserver(file.getAbsolutePath(), eventMask);
                    subObserver.startWatching();
                    synchronized (this)
                    {
                        subObservers.add(subObserver);
                    }
                }
                else
                {
                    // Directories past the cap are still walked for .apk files, only without an
                    // observer.
                    leftScanPaths.add(file.getAbsolutePath());

                    try
                    {
                        File[] files = file.listFiles();

                        if (files != null)
                        {
                            for (File subFile : files)
                            {
                                scanDirectory(subFile);
                            }
                        }
                    }
                    catch (OutOfMemoryError ee)
                    {

                    }
                }
            }
            else
            {
                // Locks the same monitor as onEvent and stopWatching, since observers already
                // started can deliver events while the scan is still running.
                synchronized (this)
                {
                    dirCount++;

                    SubDirObserver subObserver =
                            new SubDirObserver(file.getAbsolutePath(), eventMask);
                    subObserver.startWatching();
                    subObservers.add(subObserver);
                }

                try
                {
                    File[] files = file.listFiles();

                    if (files != null)
                    {
                        for (File subFile : files)
                        {
                            scanDirectory(subFile);
                        }
                    }
                }
                catch (OutOfMemoryError ee)
                {

                }
            }
        }
        else
        {
            // Any non-directory whose absolute path ends with .apk is recorded; the match is
            // case-sensitive.
            if (file.getAbsolutePath().endsWith(".apk"))
            {
                synchronized (apkFiles) {
                    apkFiles.add(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Strips the scan path from path and compares the remainder, ignoring case, first with the
     * database's constant list and then with the apk white list. With scan path /sdcard, the path
     * /sdcard/Foo yields /Foo, which matches an entry /foo. Every scan path found anywhere in path
     * is applied, and the last one wins because the loop does not break.
     */
    private boolean isWhiteListed(String path)
    {
        List<String> whiteList = null;
        List<String> constantList = null;

        synchronized (CacheDatabase.getInstance().getmDbLock()) {
            constantList = CacheDatabase.getInstance().getApkScanPathConstantList();

            String out = null;

            for (String scanPath : scanPaths) {
                if (path.indexOf(scanPath) != -1) {
                    out = path.substring(scanPath.length());
                }
            }

            for (String constantPath : constantList) {
                if (out.toLowerCase().equals(constantPath.toLowerCase())) {
                    return true;
                }
            }

            whiteList = WhiteList.getWhiteListforApk();
            for (String whiteApk : whiteList) {
                if (out.toLowerCase().equals(whiteApk.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void scanPath(String path)
    {
        File file = new File(path);
        scanDirectory(file);
    }

    @Override
    public void onEvent(int event, String path)
    {
        // Clears the high flag bits of the event so the switch compares only the event type.
        switch(event & 0xFFF)
        {
            case FileObserver.CREATE:
            {
                try
                {
                    File file = new File(path);

                    if ((file != null) &&
                        (file.exists()) && (file.isDirectory()))
                    {
                        // Depth is measured from the scan roots; 0 means the path is a root itself
                        // or lies under none, and such directories get no observer.
                        int depth = countPathDepth(context, file.getAbsolutePath());

                        synchronized (this)
                        {
                            // A new directory is watched only while watching is on, fewer than 800
                            // observers exist, and it is one to three levels deep; its existing
                            // contents are not scanned.
                            if (
                                    (subObservers != null) &&
                                    (dirCount < 800) &&
                                    (depth != 0) &&
                                    (depth < 4)
                                )
                            {
                                dirCount++;
                                SubDirObserver subObserver = new SubDirObserver(path, eventMask);
                                subObserver.startWatching();
                                subObservers.add(subObserver);
                            }
                        }
                    }
                    else
                    {
                        // The file is checked again because it may already be gone by the time the
                        // event is handled.
                        if ((path.endsWith(".apk") == true) &&
                                (apkFiles != null))
                        {
                            if ((file != null) &&
                                (file.exists()) &&
                                (file.isFile()))
                            {
                                synchronized (apkFiles)
                                {
                                    apkFiles.add(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {

                }
            }

            break;

            case FileObserver.DELETE:
            {
                try
                {
                    File file = new File(path);

                    if (file != null)
                    {
                        // the file is already gone when the delete event arrives
                        if (!file.exists())
                        {
                            // Removal uses the exact string, which matches because SubDirObserver
                            // builds directory + "/" + name from the absolute directory path the
                            // scan used.
                            if (path.endsWith(".apk"))
                            {
                                synchronized (apkFiles)
                                {
                                    if (apkFiles.contains(path))
                                    {
                                        apkFiles.remove(path);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {

                }
            }

            break;
        }

        return;
    }

    /**
     * Watches one directory and hands every event to the outer observer, with the directory path
     * joined in front of the reported name.
     */
    class SubDirObserver extends FileObserver
    {
        private String path;

        public SubDirObserver(String path, int mask)
        {
            super(path, mask);

            this.path = path;
        }

        @Override
        public void onEvent(int event, String pathString)
        {
            String temp = path + "/" + pathString;
            ApkDirObserver.this.onEvent(event, temp);
        }
    }

    /**
     * Runs the full scan only when no observer list exists, so a second call does nothing until
     * stopWatching resets the list; the base observer's own watch is not started here.
     */
    @Override
    public void startWatching()
    {
        if (subObservers == null)
        {
            subObservers = new ArrayList<ApkDirObserver.SubDirObserver>();

            leftScanPaths = new HashSet<String>();

            dirCount = 0;

            for(String path: scanPaths)
            {
                scanPath(path);
            }

            // Publishes the set of directories that were walked without an observer.
            app.setLeftScanPathList(leftScanPaths);
        }
    }

    /**
     * Stops and drops every SubDirObserver and sets the list to null, which makes onEvent stop
     * adding observers and lets the next startWatching rescan; the .apk set is kept.
     */
    @Override
    public void stopWatching()
    {
        synchronized (this)
        {
            if (subObservers != null)
            {
                for(int i=0; i<subObservers.size(); i++)
                {
                    subObservers.get(i).stopWatching();
                }

                subObservers.clear();
                subObservers = null;
            }
        }
    }
}
