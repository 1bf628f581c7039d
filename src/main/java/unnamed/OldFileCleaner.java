/*
 * Deletes aged entries from two recycle directories each time a DailyUsedEvent is posted on the
 * default EventBus. The constructor registers the single instance as a subscriber, onEventAsync
 * sweeps both directories, and deleteFile removes each chosen entry, recursing into directories.
 * unregister clears the singleton and unsubscribes, so a later initInstance builds and registers a
 * new one.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.service.lionmobiService;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class OldFileCleaner {
    private static OldFileCleaner instance;
    private ApplicationEx app;
    private lionmobiService service;

    static {
        instance = null;
    }

    private OldFileCleaner(lionmobiService service) {
        this.service = service;
        this.app = (ApplicationEx) service.getApplication();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only the directory's direct entries are checked; listFiles gives null when the path cannot
     * be listed, and the sweep then stops.
     */
    private void cleanDirectory(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] files;
            try {
                files = file.listFiles();
            } catch (OutOfMemoryError e) {
                return;
            }
            if (files == null) {
                return;
            }
            for (File clearFile : files) {
                boolean needDelete = false;
                String name = clearFile.getName();
                // An entry whose name parses to null is deleted at once, with no age check and no
                // prefs file removal.
                Date fileDate = DateUtils.getDateFromFormatString(name);
                if (fileDate == null) {
                    deleteFile(clearFile);
                } else {
                    Calendar fileCalendar = Calendar.getInstance();
                    fileCalendar.setTime(fileDate);
                    int fileDayInYear = fileCalendar.get(6);
                    int todayDayInYear = DateUtils.getTodayDayInYear();
                    // Entries older than a week, allowing for the day-of-year wrapping at new year
                    if (fileDayInYear > todayDayInYear && fileDayInYear - todayDayInYear < 358) {
                        needDelete = true;
                    }
                    // Examples: today 3 and entry 360 differ by 357, under 358, so the entry is
                    // deleted, while entry 364 differs by 361 and is kept; today 20 and entry 12
                    // differ by 8, so it is deleted, while entry 13 is kept.
                    if (fileDayInYear < todayDayInYear && todayDayInYear - fileDayInYear > 7) {
                        needDelete = true;
                    }
                    if (needDelete) {
                        deleteFile(clearFile);
                        // A deleted dated entry also takes the shared-preferences file of the same
                        // name in the package's data directory.
                        new File("/data/data/" + this.service.getPackageName().toString() + "/shared_prefs", name + ".xml").delete();
                    }
                }
            }
        }
    }

    public static OldFileCleaner initInstance(lionmobiService service) {
        if (instance == null) {
            instance = new OldFileCleaner(service);
        }
        return instance;
    }

    /**
     * A plain file is deleted directly; if that fails or the entry is a directory, an empty
     * directory is deleted alone, otherwise its children go depth first and the last delete
     * removes the emptied directory.
     */
    public void deleteFile(File file) {
        if (file.exists() && (!file.isFile() || !file.delete())) {
            if (file.isDirectory()) {
                File[] files;
                try {
                    files = file.listFiles();
                } catch (OutOfMemoryError e) {
                    return;
                }
                if ((files == null || files.length == 0) && file.delete()) {
                    return;
                }
                if (files != null) {
                    for (File f : files) {
                        deleteFile(f);
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * EventBus delivers onEventAsync methods on a background thread, so the directory sweep does
     * not run on the posting thread.
     */
    public void onEventAsync(DailyUsedEvent event) {
        cleanDirectory(AppConstants.lionBackupDir + "Recycle");
        cleanDirectory(AppConstants.whatsAppRecycleDir);
    }

    public void unregister() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
