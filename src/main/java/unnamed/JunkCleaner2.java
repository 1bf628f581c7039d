/*
 * Deletes junk that was chosen for cleaning and controls the background JunkCleaner scan task. The
 * single instance listens on EventBus. For a clean request it picks the path list that matches the
 * item's type, then removes each path. Directories are walked breadth-first: files are deleted,
 * then directories deepest-first, and then a shell rm -rf runs as a second pass. In clear mode 1
 * it posts a PathInfo per removed path, paced by a 20 ms pause every tenth item, and a
 * CleanDoneEvent at the end. Other events start, reset or stop the scan task, which is built only
 * after installed apps and the rule database are loaded.
 */
package unnamed;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.model.bean.JunkItemNode;
import com.sytenia.powerclean2020.service.lionmobiService;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class JunkCleaner2 {
    private static JunkCleaner2 instance = null;
    public static long cleanedSize = 0;
    JunkItemNode junkNode = new JunkItemNode();
    boolean recycleBin = false;
    /**
     * Volatile because one event thread sets it while the wait loop in startCleanTask reads it on
     * another.
     */
    private volatile boolean cancelled = false;
    /**
     * Counts items passed through computeDelay and drives the pacing there. It is reset at the
     * start of each ClearModeHolder request.
     */
    private int fileCounter = 0;
    private int sleepInterval = 10;
    private int sizeLimit = 1048576;
    private lionmobiService service;
    List<String> searchPaths;
    StorageInfo searchPathHelper = null;
    JunkCleaner cleanTask = null;

    /**
     * Posts a JunkCleanDueEvent when no last-clean date is stored, or when more than 259200000 ms
     * (72 hours) have passed since that stored epoch-millis string.
     */
    private JunkCleaner2(lionmobiService service) {
        this.service = service;
        this.searchPathHelper = new StorageInfo(this.service);
        this.searchPaths = this.searchPathHelper.getSearchPathList();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        ApplicationEx application = (ApplicationEx) service.getApplication();
        if (!application.getGlobalSettingPreference().contains("last_junkclean_date")) {
            EventBus.getDefault().post(new JunkCleanDueEvent());
        } else if (System.currentTimeMillis() - Long.parseLong(application.getGlobalSettingPreference().getString("last_junkclean_date", "0")) > 259200000) {
            EventBus.getDefault().post(new JunkCleanDueEvent());
        }
    }

    // 每处理sleepInterval个文件返回20毫秒的延时，其余为0
    private long computeDelay(File file) {
        long delay = 0;
        try {
            this.fileCounter++;
            if (this.fileCounter % this.sleepInterval == 0)
                delay = 0 + 20;
            if (delay >= 1)
                return delay;
            else
                return delay;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Synchronized so only one caller can create the task at a time, and only when none exists.
     * Resetting cancelled first keeps an earlier stop from aborting this start. It polls every 20
     * ms until the service reports both the installed-app list and the database as loaded. A
     * ScreenRefreshEvent during the wait makes it return without a task. The task is built from
     * the cache database's maps while that database's lock is held.
     */
    private synchronized void startCleanTask() {
        this.cancelled = false;
        if (cleanTask == null) {
            ApplicationEx app = (ApplicationEx) this.service.getApplicationContext();
            Set<String> apks = app == null ? new HashSet() : app.getObserverApkList();
            while (!(this.service.isInstallAppLoadFinish() && this.service.isDBLoadingFinished())) {
                if (this.cancelled) {
                    return;
                }
                SystemClock.sleep(20);
            }
            synchronized (CacheDatabase.getInstance().getmDbLock()) {
                this.cleanTask = new JunkCleaner(this.service, this.searchPaths, this.service.getCacheDatabase().initCustomFolder(), apks, this.service.getIgnoreSet(), this.service.getInstallAppMap(), this.service.getCacheDatabase().getCachesMap(), this.service.getCacheDatabase().getResidualMap());
                this.cleanTask.start();
            }
        }
    }

    /**
     * First deletes through Java, recursively. Then, on API 14 or later with the recycle bin off,
     * it runs a shell rm -rf on the same path to remove anything left over. Errors from either
     * step are swallowed.
     */
    private void cleanFile(File file, boolean notify) {
        try {
            if (file != null && file.exists())
                cleanDirectory(file, notify);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !this.recycleBin) {
            try {
                deletePath(file.getAbsolutePath(), notify);
            } catch (OutOfMemoryError | Exception e2) {
            }
        }
    }

    /**
     * Synchronized so event posts from concurrent cleaning threads do not interleave.
     */
    private synchronized void postPathDeleted(String path) {
        PathInfo pathInfo = new PathInfo();
        pathInfo.setPath(path);
        EventBus.getDefault().post(pathInfo);
    }

    /**
     * Refuses empty paths and the root "/". The delay is counted before the command runs, but the
     * sleep and the PathInfo post happen only when notify is true.
     */
    private final void deletePath(String path, boolean notify) {
        try {
            if (!TextUtils.isEmpty(path) && !path.trim().equals("/")) {
                File file = new File(path);
                if (file != null && file.exists()) {
                    long delay = computeDelay(file);
                    ShellUtils.execDeleteJunkWithProcess("rm -rf " + shellQuote(path));
                    if (notify) {
                        SystemClock.sleep(delay);
                        postPathDeleted(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close the quote,
     * add an escaped quote, reopen). Example: it's becomes 'it'\''s', so spaces and shell symbols
     * stay literal.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * dirList works as a FIFO queue for a breadth-first walk, and deletedDir records
     * subdirectories in the order they are visited. Deleting deletedDir in reverse removes
     * children before parents, because a directory can only be removed once it is empty. Example:
     * for dir with b and b/c, deletedDir is [b, c]; c is deleted, then b, then dir. If listing
     * returns null, as for a plain file, the path is cleaned as a single file. An OutOfMemoryError
     * while listing skips that directory.
     */
    private void cleanDirectory(File dir, boolean notify) { // 清理指定目录
        int i;
        List<File> dirList = new LinkedList();
        File[] files;
        try {
            files = dir.listFiles(); // 列出该目录下的文件列表-files
        } catch (OutOfMemoryError e) {
            return;
        }
        if (files != null) {
            for (i = 0; i < files.length; i++) {    // 遍历该文件目录
                if (files[i].isDirectory())    // 如果当前file对象为一个子目录文件，将当前目录文件添加到该目录文件列表dirList
                    dirList.add(files[i]);
                else {
                    cleanSingleFile(files[i], notify); // 清理目录A的子文件
                }
            }
            List<File> deletedDir = new LinkedList();
            while (!dirList.isEmpty()) { // 判断dirList是否为空,若不为空，继续删除其他的子目录文件
                File tempFile = dirList.remove(0);
                if (tempFile.isDirectory()) {
                    deletedDir.add(tempFile);
                    try {
                        files = tempFile.listFiles();
                        if (files == null) {
                            continue;
                        }
                    } catch (OutOfMemoryError e2) {
                        continue;
                    }
                    for (i = 0; i < files.length; i++) {    // 遍历该文件目录
                        if (files[i].isDirectory()) // 如果当前file对象为一个子目录文件，将当前目录文件添加到该目录文件列表dirList
                            dirList.add(files[i]);
                        else {
                            cleanSingleFile(files[i], notify); // 清理子目录的文件
                        }
                    }
                } else {
                    cleanSingleFile(tempFile, notify);
                }
            }

            for (int num = deletedDir.size(); num > 0; --num) {
                File tempFile = deletedDir.get(num - 1);
                long delay = computeDelay(tempFile);
                tempFile.delete();
                if (notify) {
                    SystemClock.sleep(delay); // notify为true时延时后发送删除事件
                    postPathDeleted(tempFile.getPath());
                }
            }

            dirList.clear();
            deletedDir.clear();
            dir.delete();
        } else {
            cleanSingleFile(dir, notify);
        }
    }

    /**
     * With the recycle bin on, a file over 512000 bytes (500 KB) whose path does not contain
     * "thumbnails" is copied to the recycle store if RecycleStore accepts it. The file is deleted
     * in every case afterwards.
     */
    private void cleanSingleFile(File file, boolean notify) {
        if (this.recycleBin && file.length() > 512000 && !file.getPath().contains("thumbnails")) {
            if (RecycleStore.isRecycleFile(file.getPath())) {
                RecycleStore.storeFile(this.service, file.getPath());
                FlurryEventLogger.logEvent("大于500kb图片垃圾进入回收站", "More than 500kb image garbage into the trash");
            }
        }
        long delay = computeDelay(file);
        file.delete();
        if (notify) {
            SystemClock.sleep(delay);
            postPathDeleted(file.getPath());
        }
    }

    /**
     * Not synchronized. The service from the first call is kept.
     */
    public static JunkCleaner2 initInstance(lionmobiService service) {
        if (instance != null)
            return instance;
        else {
            instance = new JunkCleaner2(service);
            return instance;
        }
    }

    /**
     * Runs on an EventBus background thread. It reads the recycle-bin setting fresh and resets the
     * pacing counter. Branches are tried in order and only the first match runs. Path-list details
     * in a JunkGroup never notify. In the per-type lists, mode 1 posts each path before deleting
     * it and cleans with notify on.
     */
    public void onEventAsync(ClearModeHolder clearModeHolder) {
        this.recycleBin = ((ApplicationEx) this.service.getApplication()).getGlobalSettingPreference().getBoolean("recycle_bin", false);
        int clearMode = clearModeHolder.getMode();
        this.fileCounter = 0;
        SelectableItem<JunkContent> item = clearModeHolder.getClearModel();
        long receivedSize = item.getContent().size;
        // On API 22 or lower, detailType 1 is handled by the system cache cleaner instead of
        // deleting files.
        if (item.getContent().detailType == 1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CacheCleaner.systemCleanAsync(this.service);
            if (clearMode == 1)
                postPathDeleted(item.getContent().systemCachePath);
        } else if (item instanceof JunkGroup) {
            for (JunkContent.CacheDetail detail : ((JunkGroup) item).getExpandableContent()) {
                if (detail != null)
                    if (detail.hasPathList) {
                        for (String path : detail.paths) {
                            cleanFile(new File(path), false);
                        }
                    } else if (detail.path != null) {
                        File file = new File(detail.path);
                        if (clearMode == 1) {
                            cleanFile(file, true);
                        } else {
                            cleanFile(file, false);
                        }
                    }
            }
        } else if (item.getContent().type == 5) {
            for (String trashPath : ((JunkPathItem) item).getPathList()) {
                if (!"".equals(trashPath)) {
                    File fileToCleanPath = new File(trashPath);
                    if (clearMode == 1) {
                        postPathDeleted(trashPath);
                        cleanFile(fileToCleanPath, true);
                    } else
                        cleanFile(fileToCleanPath, false);
                }
            }
        } else if (item.getContent().detailType == 2 && item.getContent().folderPaths != null) {
            for (String trashPath : item.getContent().folderPaths) {
                File fileToCleanPath = new File(trashPath);
                if (clearMode == 1) {
                    postPathDeleted(trashPath);
                    cleanFile(fileToCleanPath, true);
                } else
                    cleanFile(fileToCleanPath, false);
            }
        } else if (item.getContent().detailType == 4 && item.getContent().customPaths != null) {
            for (String trashPath : item.getContent().customPaths) {
                File fileToCleanPath = new File(trashPath);
                if (clearMode == 1) {
                    postPathDeleted(trashPath);
                    cleanFile(fileToCleanPath, true);
                } else
                    cleanFile(fileToCleanPath, false);
            }
        } else if (item.getContent().detailType == 41 && item.getContent().customPaths != null) {
            for (String trashPath : item.getContent().customPaths) {
                File fileToCleanPath = new File(trashPath);
                if (clearMode == 1) {
                    postPathDeleted(trashPath);
                    cleanFile(fileToCleanPath, true);
                } else
                    cleanFile(fileToCleanPath, false);
            }
        } else if (item.getContent().detailType == 5 && item.getContent().logPaths != null) {
            for (String trashPath : item.getContent().logPaths) {
                File fileToCleanPath = new File(trashPath);
                if (clearMode == 1) {
                    postPathDeleted(trashPath);
                    cleanFile(fileToCleanPath, true);
                } else
                    cleanFile(fileToCleanPath, false);
            }
        } else if (item.getContent().detailType == 7 && item.getContent().type7Paths != null) {
            for (String trashPath : item.getContent().type7Paths) {
                File fileToCleanPath = new File(trashPath);
                if (clearMode == 1) {
                    postPathDeleted(trashPath);
                    cleanFile(fileToCleanPath, true);
                } else
                    cleanFile(fileToCleanPath, false);
            }
        } else if (item.getContent().detailType == 6 && item.getContent().tempPaths != null) {
            for (String trashPath : item.getContent().tempPaths) {
                File fileToCleanPath = new File(trashPath);
                if (clearMode == 1) {
                    postPathDeleted(trashPath);
                    cleanFile(fileToCleanPath, true);
                } else
                    cleanFile(fileToCleanPath, false);
            }
        } else if (!(item == null || item.getContent() == null || item.getContent().path == null)) {
            String path = item.getContent().path;
            // Type 1 is one file removed directly, without directory recursion. If File.delete
            // fails, deletion falls back to the content provider.
            if (item.getContent().type == 1) {
                if (clearMode == 1)
                    postPathDeleted(path);
                File tempFile = new File(path);
                if (tempFile.exists()) {
                    long delay = computeDelay(tempFile);
                    if (!tempFile.delete())
                        StorageInfo.deleteFileContentProvider(this.service, path);
                    SystemClock.sleep(delay);
                }
            } else {
                cleanFile(new File(path), true);
            }
        }
        // On API above 22, a detailType 1 item only reports its size through CleanFinishedEvent.
        // The size is zeroed so the size-based sleep below is skipped.
        if (item.getContent().detailType == 1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            EventBus.getDefault().post(new CleanFinishedEvent(receivedSize));
            receivedSize = 0;
        }
        // Above 150 KB, this sleeps one millisecond per 150 KB using integer division. Example:
        // 15360000 bytes is 15000 KB, so the sleep is 100 ms.
        if (receivedSize > 150 * 1024) {
            SystemClock.sleep((receivedSize / 1024) / 150);
        }
        // Mode 1 ends with a CleanDoneEvent, except for content type 4.
        if (clearMode == 1 && !(item.getContent().type == 4)) {
            EventBus.getDefault().post(new CleanDoneEvent());
        }
    }

    /**
     * Cleans every detail of the group without notifications. It does not reset the pacing
     * counter.
     */
    public void onEventAsync(ClearModelStore modelStore) {
        JunkGroup expandableParent = modelStore.getClearModel();
        this.recycleBin = ((ApplicationEx) this.service.getApplication()).getGlobalSettingPreference().getBoolean("recycle_bin", false);
        for (JunkContent.CacheDetail detail : expandableParent.getExpandableContent()) {
            if (detail != null)
                if (detail.hasPathList) {
                    for (String path : detail.paths) {
                        cleanFile(new File(path), false);
                    }
                } else if (detail.path != null) {
                    cleanFile(new File(detail.path), false);
                }
        }
    }

    public void onEventAsync(ResultRequestEvent request) {
        EventBus.getDefault().post(new ScanResultEvent());
    }

    /**
     * Clearing the reference lets the next ReloadCacheEvent build a new task.
     */
    public void onEventAsync(CleanTaskResetEvent cleanTaskResetEvent) {
        this.cleanTask = null;
    }

    public void onEventAsync(ReloadCacheEvent reloadCacheDbEvent) {
        startCleanTask();
    }

    /**
     * Stops the running task if there is one. If there is none, it posts the set of completion
     * messages itself so listeners still leave the scanning state. The reference is cleared in
     * both cases.
     */
    public void onEventAsync(ScreenRefreshEvent screenRefreshEvent) {
        this.cancelled = true;
        if (this.cleanTask != null) {
            this.cleanTask.stopAndRelease();
        } else {
            EventBus.getDefault().post(new MessageCode(5));
            EventBus.getDefault().post(new MessageCode(3));
            EventBus.getDefault().post(new MessageCode(4));
            EventBus.getDefault().post(new MessageCode(2));
            EventBus.getDefault().post(new ScanFinishEvent());
            EventBus.getDefault().post(new ClearStateEvent(2));
        }
        this.cleanTask = null;
    }

    public void unregister() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
