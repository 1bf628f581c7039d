package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytenia.powerclean2020.ApplicationEx;

/**
 * Hands out the item DAOs, all backed by one SQLite database: 1 NotificationDao (quiet
 * notifications), 2 TypedContentDao, 4 ScanItemDao (antivirus scan cache).
 */
public class DaoFactory {
    private static DaoFactory instance;
    private final ItemDbHelper dbHelper;

    private DaoFactory(Context context) {
        dbHelper = new ItemDbHelper(context);
    }

    public static synchronized DaoFactory getInstance() {
        if (instance == null) {
            instance = new DaoFactory(ApplicationEx.getInstance().getApplicationContext());
        }
        return instance;
    }

    public Object createItemDao(int type) {
        switch (type) {
            case 1:
                return new NotificationDao(dbHelper);
            case 2:
                return new TypedContentDao(dbHelper);
            case 4:
                return new ScanItemDao(dbHelper);
            default:
                return null;
        }
    }

    static class ItemDbHelper extends SQLiteOpenHelper {
        ItemDbHelper(Context context) {
            super(context, "powerclean_items.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS notification_items (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " package_name TEXT, notification_id INTEGER, tag TEXT, notification_key TEXT,"
                    + " title TEXT, content TEXT, post_time INTEGER, clearable INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS typed_contents (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " type INTEGER, content TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS scan_items (pkg_name TEXT PRIMARY KEY, app_name TEXT,"
                    + " md5 TEXT, score INTEGER, virus_name TEXT, scan_time INTEGER, last_update_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
