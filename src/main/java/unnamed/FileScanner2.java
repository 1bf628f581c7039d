/*
 * Scans two dated backup trees on a background thread and hands the grouped results to the rest of
 * the app over EventBus. Each root holds one folder per day, and that folder's name is parsed as a
 * date. scanFiles turns each day folder into a DateGroup of FileItems. Each item's display type
 * comes from getFileType on the path that RecycleStore resolves for it. scanOfFile runs both scans
 * and then posts a BusBeanHolder with the recycle section (0) first and the cache section (1)
 * second, so listeners get the data asynchronously rather than as a return value.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.Application;
import android.content.Context;
import android.media.ExifInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * FileScanner2扫描回收与缓存目录，按日期生成分组的扫描列表
 */

public class FileScanner2 {

    /**
     * Single shared instance; it is created lazily by initInstance and never reset.
     */
    private static FileScanner2 instance;
    private Context context;
    /**
     * Replaced by fresh lists on every scanOfFile call; the worker thread fills these same lists,
     * so until the EventBus post arrives they may be partial.
     */
    private List<DateGroup> cacheItems;
    private List<DateGroup> recycleItems;

    /**
     * Classifies a name by its lower-cased extension: 0 images, 1 .apk, 2 documents, 3 audio, 4
     * video, 5 archives and .dat. Any other extension also returns 1, so it is treated exactly
     * like an .apk. For example "Photo.JPG" gives 0 and "notes.xyz" gives 1.
     */
    private int getFileType(String s){
        if(s.toLowerCase().endsWith(".apk")){
            return 1;
        }else if(s.toLowerCase().endsWith(".jpg")||s.toLowerCase().endsWith(".png")
                ||s.toLowerCase().endsWith(".jpeg")||s.toLowerCase().endsWith(".bmp")){
            return 0;
        }else if(s.toLowerCase().endsWith(".doc")||s.toLowerCase().endsWith(".docx")
                ||s.toLowerCase().endsWith(".xls")||s.toLowerCase().endsWith(".xlsx")
                ||s.toLowerCase().endsWith(".ppt")||s.toLowerCase().endsWith(".pptx")
                ||s.toLowerCase().endsWith(".txt")||s.toLowerCase().endsWith(".rtf")
                ||s.toLowerCase().endsWith(".chm")||s.toLowerCase().endsWith(".epub")
                ||s.toLowerCase().endsWith(".pdf")||s.toLowerCase().endsWith(".csv")){
            return 2;
        }else if(s.toLowerCase().endsWith(".ogg")||s.toLowerCase().endsWith(".amr")
                ||s.toLowerCase().endsWith(".wma")||s.toLowerCase().endsWith(".opus")
                ||s.toLowerCase().endsWith(".wav")||s.toLowerCase().endsWith(".aac")||s.toLowerCase().endsWith(".mp3")
                ||s.toLowerCase().endsWith(".au")){
            return 3;
        }else if(s.toLowerCase().endsWith(".3gp")||s.toLowerCase().endsWith(".rm")
                ||s.toLowerCase().endsWith(".rmvb")||s.toLowerCase().endsWith(".m4v")
                ||s.toLowerCase().endsWith(".avi")||s.toLowerCase().endsWith(".mp4")
                ||s.toLowerCase().endsWith(".mkv")||s.toLowerCase().endsWith(".wmv")
                ||s.toLowerCase().endsWith(".divx")){
            return 4;
        }else if(s.toLowerCase().endsWith(".dat")||s.toLowerCase().endsWith(".zip")||s.toLowerCase().endsWith(".7z")){
            return 5;
        }else {
            return 1;
        }
    }

    /**
     * Builds one DateGroup per day folder that parses as a date and yields at least one item. The
     * recyleOrCache flag is only passed on to RecycleStore.getStorePath, which resolves the stored
     * path differently for the two trees (0 for recycle, 1 for cache).
     */
    private List<DateGroup> scanFiles(File[] files,int recyleOrCache){
        List<DateGroup> result = new ArrayList<>();
        for (File f : files) {
            String dateStr = f.getName();
            // Folders whose names DateUtils cannot parse come back null and are skipped silently,
            // so stray files or folders in the root never become groups.
            Date date = DateUtils.getDateFromFormatString(dateStr);
            if (date == null) {
                continue;
            }
            DateGroup dateGroup = new DateGroup();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dateGroup.setStoreDate(calendar);
            try {
                // listFiles returns null for a plain file or an unreadable folder; both cases,
                // like an empty folder, add no group.
                File[] subFiles = f.listFiles();
                if (subFiles != null && subFiles.length > 0) {
                    List<FileItem> items = new ArrayList<>();
                    for (File sub : subFiles) {
                        // The stored file name is cut at its last underscore, and only the final
                        // segment is passed as the lookup key; for example, a path ending in
                        // "a_b_c" gives "c". A path with no underscore passes its whole path.
                        String[] tmp = sub.getPath().split("_");
                        String removeName = tmp[tmp.length-1];
                        // An empty string from getStorePath means no stored path is known for this
                        // entry, and the entry is dropped.
                        String fullName = RecycleStore.getStorePath(context, dateStr, removeName,recyleOrCache);
                        if (fullName.equals("")) {
                            continue;
                        }
                        FileItem fileItem = new FileItem();
                        fileItem.setChecked(false);
                        fileItem.setFilePath(sub.getPath());
                        fileItem.setDateString(dateStr);
                        //设置图片的旋转角度
                        switch (getFileType(fullName)) {
                            case 0:
                                try {
                                    ExifInterface exif = new ExifInterface(sub.getPath());
                                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                            ExifInterface.ORIENTATION_UNDEFINED);
                                    // These are the standard EXIF orientation codes for images
                                    // stored rotated by 90, 180 and 270 degrees. The raw code is
                                    // saved only when a rotation is needed; every other value gets
                                    // a rotation of 0.
                                    if (orientation == 6) {
                                        fileItem.setOrientation(orientation);
                                        fileItem.setRotate(90);
                                    } else if (orientation == 3) {
                                        fileItem.setOrientation(orientation);
                                        fileItem.setRotate(180);
                                    } else if (orientation == 8) {
                                        fileItem.setOrientation(orientation);
                                        fileItem.setRotate(270);
                                    } else {
                                        fileItem.setRotate(0);
                                    }
                                    // The image type is set only after the EXIF read succeeds. If
                                    // ExifInterface throws, the item is still added, but with no
                                    // type and no rotation set.
                                    fileItem.setType(0);
                                } catch (Exception e) {
                                }
                                break;
                            case 2:
                                fileItem.setType(4);
                                break;
                            case 3:
                                // Audio whose stored path contains the voice-notes folder is
                                // marked as type 2, and all other audio as type 3.
                                if (fullName.contains("/WhatsApp/Media/WhatsApp Voice Notes")) {
                                    fileItem.setType(2);
                                } else {
                                    fileItem.setType(3);
                                }
                                break;
                            case 4:
                                try {
                                    fileItem.setType(1);
                                } catch (Exception e) {
                                }
                                break;
                        }
                        items.add(fileItem);
                    }
                    // Folders where every entry was skipped produce no empty group in the result.
                    if (items.size() > 0) {
                        dateGroup.addContent(items);
                        result.add(dateGroup);
                    }
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory while listing or building one day folder abandons only
                // that folder; the groups already collected are kept.
                continue;
            }
        }
        return result;
    }

    private FileScanner2(Application application){
        this.context = application;
    }

    /**
     * Returns the existing instance if there is one, so an Application passed on later calls is
     * ignored.
     */
    public static FileScanner2 initInstance(Application application){
        if (instance == null){
            instance = new FileScanner2(application);
        }
        return instance;
    }

    /**
     * Returns at once; the scan runs on a new thread, and its only result is the BusBeanHolder
     * posted at the end.
     */
    public void scanOfFile(){
        final List<DateGroup> cacheList = new ArrayList<>();
        final List<DateGroup> recycleList = new ArrayList<>();
        // The fields are pointed at the new lists before the thread starts, so a second call
        // replaces them even while an earlier scan is still filling its own lists.
        cacheItems = cacheList;
        recycleItems = recycleList;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A root that is missing or cannot be listed just leaves its list empty; the event
                // is still posted with both sections.
                File rootFile = new File(AppConstants.whatsAppRecycleDir);
                if (rootFile.exists()) {
                    File[] cacheRootFiles = rootFile.listFiles();
                    if (cacheRootFiles != null) {
                        cacheList.addAll(scanFiles(cacheRootFiles,1));
                    }
                }
                rootFile = new File(AppConstants.lionBackupDir + "Recycle");
                if (rootFile.exists()) {
                    File[] recycleRootFiles = rootFile.listFiles();
                    if (recycleRootFiles != null) {
                        recycleList.addAll(scanFiles(recycleRootFiles,0));
                    }
                }
                // The section order is fixed: recycle (id 0) first, then cache (id 1). Subscribers
                // that index into allData depend on this.
                List<DataSection> allData = new ArrayList<>();
                DataSection recycleSection = new DataSection(0);
                recycleSection.setaDataList(recycleList);
                DataSection cacheSection = new DataSection(1);
                cacheSection.setaDataList(cacheList);
                allData.add(recycleSection);
                allData.add(cacheSection);
                BusBeanHolder dataBusHolder = new BusBeanHolder(allData);
                // Posted from the worker thread, so subscribers get it on whatever thread their
                // EventBus handler method declares.
                EventBus.getDefault().post(dataBusHolder);
            }
        }).start();

    }
}
