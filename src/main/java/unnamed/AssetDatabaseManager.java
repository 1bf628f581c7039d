/*
 * Copies SQLite database files out of the app's assets into a database folder under the files
 * directory and opens them, caching each open handle by name in the instance. getDatabase first
 * runs odbuptonewdb, then creates the folder, overwrites the local copy from the asset and opens
 * it. A later call with the same name returns the cached handle. The folder path sits in a static
 * field that each constructor resets, so all instances share the last one set.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理从Assets中导出来的数据库
 */
public class AssetDatabaseManager {

    private static String tag = "AssetsDatabase";

    /**
     * Stays empty, or keeps an earlier instance's value, when getFilesDir returns null.
     */
    private static String databaseDir = "";

    private static AssetDatabaseManager instance = null;

    private Map<String, SQLiteDatabase> openDatabases = new HashMap<String, SQLiteDatabase>();

    private Context context = null;

    public AssetDatabaseManager(Context ctx) {
        this.context = ctx;
        File fileDir = context.getFilesDir();

        if (fileDir != null) {
            databaseDir = fileDir.getAbsolutePath().toString() + "/database";
        }
    }

    private String getDatabaseDir() {
        // databaseDir is the format pattern and the package name is its only argument, which is
        // used only if the pattern holds a format specifier.
        return String.format(databaseDir, context.getApplicationInfo().packageName);
    }

    private String getDatabasePath(String databasename) {
        return getDatabaseDir() + "/" + databasename; // 数据库名字
    }

    private boolean copyAssetToFile(String assetsName, String fileName) {
        boolean ret = false;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = context.getAssets().open(assetsName);
            os = new FileOutputStream(fileName);
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream; for example, a 2500-byte asset is written as 1024,
            // 1024 and 452 bytes.
            while (true) {
                len = is.read(buffer);
                if (len <= 0) {
                    break;
                }
                os.write(buffer, 0, len);
            }
            // Reached only after a full copy; on an exception a partial file may be left behind
            // and false is returned.
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public SQLiteDatabase getDatabase(String dbName) {
        SQLiteDatabase database = null;
        if (context == null) {
            return database;
        }
        if (openDatabases.get(dbName) != null) {
            return openDatabases.get(dbName);
        }
        // Runs before the asset copy, so it sees a processwhite.db left by an earlier open rather
        // than the fresh copy.
        odbuptonewdb();

        String dbDir = getDatabaseDir();
        String dbPath = getDatabasePath(dbName);
        File dbFile = new File(dbPath);
        File dirFile = new File(dbDir);

        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                return null;
            }
        }
        // FileOutputStream truncates any existing file, so each first open per instance replaces
        // the local database with the asset's contents.
        if (!copyAssetToFile(dbName, dbPath)) { // 将rawDb 拷贝到这个位置
            return null;
        }

        database = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // Only a non-null handle is cached, so a failed open is tried again on the next call.
        if (database != null) {
            openDatabases.put(dbName, database);
        }
        return database;
    }

    /**
     * 从老得数据库切到新得数据库
     */
    public void odbuptonewdb() {
        String pkgName = context.getPackageName();
        String oldDbPath = "/data/data/" + pkgName + "/databases/lionigoredb";
        // A relative path, resolved against the process working directory, not the files
        // directory.
        String isNewDb = "indbstrpatch";

        File issnew = new File(isNewDb);
        File nwdb = new File(databaseDir + "/processwhite.db");
        if (!issnew.exists() && nwdb.exists()) {
            InputStream inStream = null;
            FileOutputStream fs = null;
            try {
                inStream = new FileInputStream(nwdb.getAbsolutePath());
                fs = new FileOutputStream(oldDbPath);
                byte[] buffer = new byte[1444];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }
                inStream.close();
                fs.close();
                // The source is deleted only after a complete copy; on an IOException it stays and
                // the move is tried again next time.
                nwdb.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (fs != null) {
                        fs.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
