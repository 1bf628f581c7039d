/*
 * Runs on its own thread and walks storage to collect files by type. Each configured path set is
 * scanned under each storage root, and one group event is posted per pair. For each root and
 * config, the config's relative paths are joined to the root and searched recursively. Files whose
 * extension fits the config's type are gathered into a list with a running byte total. Each list
 * is posted on the default event bus, and a completion event follows once every pair is done.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathScanner extends Thread {
    List<String> searchPaths;
    List<PathFilter> pathConfigs;
    private Context context;

    public PathScanner(Context context, List<PathFilter> pathConfigs) {
        // The storage roots are resolved once, at construction, so roots that appear later are not
        // scanned by this instance.
        this.searchPaths = new StorageInfo(context).getSearchPathList();
        this.pathConfigs = pathConfigs;
        this.context = context;
    }

    /**
     * Walks the tree under file recursively and returns the updated running total. A null or
     * missing file returns the total unchanged. If listFiles returns null, or anything else
     * throws, the catch keeps the files already added and returns the total so far.
     */
    private long scanFile(FileType f, ArrayList<FileItem2> itemList, long group_size, File file) {
        try {
            if (file == null || !file.exists()) {
                return group_size;
            }
            if (file.isDirectory()) {
                boolean hidden = false;
                // Only files directly inside a directory named "Sent" are marked hidden.
                // Subdirectories are scanned again and judged by their own names.
                if (file.getName().equals("Sent")) {
                    hidden = true;
                }
                File[] files = file.listFiles();
                for (File f2 : files) {
                    if (f2.isFile() && matchesType(f2.getPath(), f)) {
                        group_size = addFileItem(f, itemList, group_size, hidden, f2);

                    } else if (f2.isDirectory()) {
                        group_size = scanFile(f, itemList, group_size, f2);
                    }
                }
            } else {
                group_size = addFileItem(f, itemList, group_size, false, file);
            }
        } catch (Exception e) {
        }

        return group_size;
    }

    private long addFileItem(FileType fileType, ArrayList<FileItem2> itemList, long group_size,
                             boolean hidden, File f) {
        FileItem2 fileItem = new FileItem2();
        fileItem.modifiedTime = f.lastModified();
        fileItem.type = fileType;
        fileItem.name = f.getName();
        fileItem.path = f.getPath();
        fileItem.size = f.length();
        fileItem.hidden = hidden;
        itemList.add(fileItem);
        group_size += fileItem.size;
        return group_size;
    }

    /**
     * Each root and config pair gets a fresh list and total, and is published even when nothing is
     * found. For example, 2 roots and 3 configs give 6 group events.
     */
    private void scanAll() {
        for (String basePath : searchPaths) {
            for (int i = 0; i < pathConfigs.size(); i++) {
                ArrayList<String> paths = pathConfigs.get(i).getPaths();
                ArrayList<FileItem2> itemList = new ArrayList<FileItem2>();
                long group_size = 0;
                FileType fileType = pathConfigs.get(i).getPathType();
                for (int j = 0; j < paths.size(); j++) {
                    String path = paths.get(j);
                    // The paths are joined by plain string concatenation, so the separator must
                    // already be part of the root or the config path.
                    File f = new File(basePath + path);
                    group_size = scanFile(fileType, itemList, group_size, f);
                }
                publishGroup(fileType, group_size, itemList);
            }
        }
    }

    private void publishGroup(FileType fileType, long group_size, ArrayList<FileItem2> itemList) {
        FileGroupInfo groupInfo = new FileGroupInfo();
        groupInfo.type = fileType;
        groupInfo.files = itemList;
        groupInfo.totalSize = group_size;

        postScanResult(groupInfo);
    }

    private void postScanResult(FileGroupInfo groupInfo) {
        FileInfoHolder fileInfoHolder = new FileInfoHolder();
        fileInfoHolder.info = groupInfo;

        EventBus.getDefault().post(fileInfoHolder);
    }

    /**
     * Checks the lowercased path's suffix, so "Clip.MP4" matches VIDEO. CACHE accepts every file
     * and any type without a case is rejected. ".opus" appears under both AUDIO and VOICE, so such
     * a file matches either one.
     */
    private boolean matchesType(String path, FileType fileType) {
        boolean result = true;
        switch (fileType) {

            case IMAGE: {
                if (!(path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".png")
                        || path.toLowerCase().endsWith(".jpeg") || path.toLowerCase()
                        .endsWith(".bmp"))) {
                    result = false;
                }
                break;
            }
            case VIDEO: {
                if (!(path.toLowerCase().endsWith(".rm") || path.toLowerCase().endsWith(".3gp")
                        || path.toLowerCase().endsWith(".rmvb") || path.toLowerCase().endsWith(".m4v")
                        || path.toLowerCase().endsWith(".mkv") || path.toLowerCase().endsWith(".avi")
                        || path.toLowerCase().endsWith(".dat") || path.toLowerCase().endsWith(".mp4")
                        || path.toLowerCase().endsWith(".wmv") || path.toLowerCase()
                        .endsWith(".divx"))) {
                    result = false;
                }
                break;
            }
            case AUDIO: {
                if (!(path.toLowerCase().endsWith(".opus") || path.toLowerCase().endsWith(".amr")
                        || path.toLowerCase().endsWith(".mp3") || path.toLowerCase().endsWith(".au")
                        || path.toLowerCase().endsWith(".ogg") || path.toLowerCase().endsWith(".wma")
                        || path.toLowerCase().endsWith(".wav") || path.toLowerCase().endsWith(".aac"))) {
                    result = false;
                }
                break;
            }
            case VOICE: {
                if (!(path.toLowerCase().endsWith(".opus"))) {
                    result = false;
                }
                break;
            }
            case CACHE: {
                break;
            }
            case DOCUMENT: {
                if (!(path.toLowerCase().endsWith(".doc") || path.toLowerCase().endsWith(".docx")
                        || path.toLowerCase().endsWith(".xls") || path.toLowerCase().endsWith(".xlsx")
                        || path.toLowerCase().endsWith(".ppt") || path.toLowerCase().endsWith(".pptx")
                        || path.toLowerCase().endsWith(".txt") || path.toLowerCase().endsWith(".rtf")
                        || path.toLowerCase().endsWith(".chm") || path.toLowerCase().endsWith(".epub")
                        || path.toLowerCase().endsWith(".pdf") || path.toLowerCase().endsWith(".csv"))) {
                    result = false;
                }
                break;
            }
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void run() {
        scanAll();
        // Posted after every group, on this scanner thread.
        ScanCompleteEvent event = new ScanCompleteEvent();
        EventBus.getDefault().post(event);
    }

}
