/*
 * Keeps a per-day recycle bin for files. storeFile moves (category 1) or copies (other categories)
 * a file to dat_<index> in a dated directory, and records the original path under that index in a
 * SharedPreferences file named by the date, with "whatsapp" appended for category 1. recoverFiles
 * takes the index after the last underscore of the stored path, looks up the original path, puts
 * the file back and drops the record; deleteFiles removes the stored file and its record. Each
 * method keys the preferences by the item's date string and category, so callers must pass the
 * category used when storing.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.FileUtils;

import java.io.File;
import java.util.List;

public class RecycleStore {
    /**
     * Category 1 maps to AppConstants.whatsAppRecycleDir; 0 and every other value share the
     * Recycle folder under the backup directory.
     */
    private static String getRecycleDir(int category){
        String ret = "";
        switch (category){
            case 0:
                ret = AppConstants.lionBackupDir +"Recycle";
                break;
            case 1:
                ret = AppConstants.whatsAppRecycleDir;
                break;
            default:
                ret = AppConstants.lionBackupDir +"Recycle";
                break;
        }
        return ret;
    }

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
     * sees one literal word; for example, a'b becomes 'a'\''b'.
     */
    private static String quoteShellArg(String arg){
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    private static void removeStorePath(Context context,String dateString,String tail,int category){
        String name = 1==category?dateString+"whatsapp":dateString;
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        sp.edit().remove(tail).commit();
    }
    /**
     * Each item is removed twice, by File.delete and then by a shell rm -r, before its record is
     * dropped; any exception skips the remaining steps for that item only.
     */
    public static void deleteFiles(Context context, List<FileItem> list,int category){
        for (FileItem item :list){
            try{
                File file = new File(item.getFilePath());
                file.delete();
                ShellUtils.execDeleteJunkWithProcess("rm -r -- "+ quoteShellArg(item.getFilePath()));
                // The key is the text after the last underscore, so dat_7 yields 7, matching the
                // "" + index key written by storeFile.
                String[] s = item.getFilePath().split("_");
                String tail = s[s.length-1];
                removeStorePath(context, item.getDateString(), tail, category);
            }catch(Exception e){
                continue;
            }

        }
    }

    /**
     * Hands out per-day sequence numbers: it returns the stored index (0 on the first call for
     * that date and category) and saves it plus one, so successive calls yield 0, 1, 2 and so on.
     */
    public static int getStoreIndex(Context context,String dateString,int category){
        int curIndex = 0;
        int nextIndex = 1;
        if(1==category){
            SharedPreferences sp = context.getSharedPreferences(dateString+"whatsapp", Context.MODE_MULTI_PROCESS);
            curIndex = sp.getInt("index", 0);
            sp.edit().putInt("index",curIndex + nextIndex).commit();
        }else{
            SharedPreferences sp = context.getSharedPreferences(dateString, Context.MODE_MULTI_PROCESS);
            curIndex = sp.getInt("index", 0);
            sp.edit().putInt("index",curIndex + nextIndex).commit();
        }
        return curIndex;
    }

    public static String getStorePath(Context context,String dateString,String tail,int category){
        String path = "";
        String name = 1==category?dateString+"whatsapp":dateString;
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        path = sp.getString(tail, "");
        return path;
    }

    public static boolean isRecycleFile(String file){
        return (file.toLowerCase().endsWith(".jpg")||file.toLowerCase().endsWith(".jpeg")||file.toLowerCase().endsWith(".png")||file.toLowerCase().endsWith(".bmp"));
    }

    /**
     * 从回收站恢复文件
     */
    public static void recoverFiles(Context context,List<FileItem> list,int category){

        // Advances only after a file is restored, so progress counts restored items against the
        // full list size.
        int index = 1;
        for (FileItem item : list){
            File recycleFile = new File(item.getFilePath());
            String[] s = item.getFilePath().split("_");
            String tail = s[s.length-1];
            String originPath = getStorePath(context, item.getDateString(), tail, category);
            File originFile = new File(originPath);
            File parentFile = originFile.getParentFile();
            if(!parentFile.exists()){
                parentFile.mkdirs();
            }
            try {
                // Category 1 items are moved back with rename; others are copied back, and the
                // stored copy is deleted after the media-scan broadcast. If the move or copy
                // fails, the item is skipped and its record kept.
                if(1 == category){
                    if(!recycleFile.renameTo(originFile)){
                        continue;
                    }
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + originFile.getPath())));
                }else{
                    if(!FileUtils.copyFile(recycleFile, originFile)){
                        continue;
                    }
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + originFile.getPath())));
                    recycleFile.delete();
                }

                removeStorePath(context, item.getDateString(), tail, category);

                ProgressInfo progressInfo = new ProgressInfo();
                progressInfo.setCurrent(index);
                progressInfo.setTotal(list.size());
                EventBus.getDefault().post(progressInfo);

                index ++;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posted once after the loop, whether or not any item was restored.
        EventBus.getDefault().post(new FinishEvent());
    }

    public static boolean storeFile(Context context,String path){
        return storeFile(context, path, 0);
    }
    /**
     * 缓存文件
     * @param path 文件全路径
     */
    public static boolean storeFile(Context context,String path,int category){
        boolean status = false;
        File file = new File(path);
        String dateString = DateUtils.getDateStringForToday();
        // The index is taken before the move or copy, so a failed store still uses up a number.
        int index = getStoreIndex(context,dateString,category);
        String storeDir = getRecycleDir(category) +File.separator +dateString;
        String storePath = storeDir + File.separator +"dat_"+index;
        File storeDirFile = new File(storeDir);
        if(!storeDirFile.exists()){
            storeDirFile.mkdirs();
        }
        File destFile = new File(storePath);

        // Category 1 moves the file away, while other categories copy it and leave the original in
        // place. The record is written only when the move or copy succeeds, and the return value
        // is the commit result.
        if(1==category){
            boolean succ = file.renameTo(destFile);
            if(succ){
                SharedPreferences sp = context.getSharedPreferences(dateString+"whatsapp", Context.MODE_MULTI_PROCESS);
                status = sp.edit().putString(""+index, path).commit();
            }
        }else{
            boolean succ = FileUtils.copyFile(file, destFile);
            if(succ){
                SharedPreferences sp = context.getSharedPreferences(dateString, Context.MODE_MULTI_PROCESS);
                status = sp.edit().putString(""+index, path).commit();
            }
        }
        return status;
    }
}
