package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The antivirus scan cache in table scan_items: one row per package with its hash, score and
 * the times the score was fetched and the package last updated.
 */
public class ScanItemDao {
    private static final String TABLE = "scan_items";
    private final SQLiteOpenHelper dbHelper;

    ScanItemDao(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public List<AppInfo> findAllItems() {
        List<AppInfo> items = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{"pkg_name", "app_name",
                "md5", "score", "virus_name", "scan_time", "last_update_time"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                AppInfo item = new AppInfo();
                item.setPkgName(cursor.getString(0));
                item.setAppName(cursor.getString(1));
                item.setMd5(cursor.getString(2));
                item.setScore(cursor.getInt(3));
                item.setVirus_name(cursor.getString(4));
                item.setTime(cursor.getLong(5));
                item.setLastUpDataTime(cursor.getLong(6));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Inserts or replaces the package's row. An item without a package name is not stored.
     */
    public void saveItem(AppInfo item) {
        if (item.getPkgName() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("pkg_name", item.getPkgName());
        values.put("app_name", item.getAppName());
        values.put("md5", item.getMd5());
        values.put("score", item.getScore());
        values.put("virus_name", item.getVirus_name());
        values.put("scan_time", item.getTime());
        values.put("last_update_time", item.getLastUpDataTime());
        dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteItem(AppInfo item) {
        dbHelper.getWritableDatabase().delete(TABLE, "pkg_name=?", new String[]{item.getPkgName()});
    }
}
