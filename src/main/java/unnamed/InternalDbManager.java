/*
 * Keeps one shared instance that, when constructed, opens or creates a single SQLite database and
 * caches its handle by name in a map that getdb reads. initdb opens an existing file directly in
 * read-write mode and uses the helper only to create a missing one, so only a new file gets its
 * two tables from onCreate. The helper's constructor sets the static directory path that
 * fileExists and openDataBase both read, so a helper must be built before either is called.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class InternalDbManager {
    private static String TAG = InternalDbManager.class.getSimpleName();
    private static InternalDbManager instance = null;
    private static String dbDir = "";
    private Context context = null;

    private Map<String, SQLiteDatabase> databases = new HashMap<>();

    public InternalDbManager(Context context) {
        this.context = context;
        initdb(this.context, "lionigoredb", 1);
    }

    /**
     * Lazy singleton: only the context from the first call is kept, and contexts passed later are
     * ignored.
     */
    public static synchronized InternalDbManager getInstance(Context context) {
        if (null == instance) {
            instance = new InternalDbManager(context);
        }
        return instance;
    }

    /**
     * Returns null for any name that initdb did not open successfully.
     */
    public SQLiteDatabase getdb(String name) {
        if(null != databases.get(name)) {
            return databases.get(name);
        }

        return null;
    }

    public void initdb(Context context, String dbName, int version) {
        DbHelper dbHelper = new DbHelper(context, dbName, version);

        SQLiteDatabase db = null;
        try {
            // An existing file is opened without going through the helper, so onCreate and
            // onUpgrade never run for it, whatever its stored version.
            if(dbHelper.fileExists(dbName)) {
                db = dbHelper.openDataBase(dbName);
            } else {
                db = dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            // On failure nothing is cached, so getdb returns null for this name.
            Log.e(TAG, "Failed to open or create database " + dbName, e);
        }

        if(null != db) {
            databases.put(dbName, db);
        }
    }

    public class DbHelper extends SQLiteOpenHelper {
        public int version = -1;

        public DbHelper(Context context, String dbName, int newVersion) {
            super(context, dbName, null, newVersion);
            // Stored in the outer class's static field, which every helper instance shares and
            // overwrites.
            dbDir = context.getApplicationInfo().dataDir + "/databases/";
        }

        private boolean fileExists(String dbName) {
            File dbFile = new File(dbDir + dbName);
            return dbFile.exists();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS userigorelist (id INTEGER PRIMARY KEY autoincrement, pkgname varchar NOT NULL, state INTEGER NOT NULL, UNIQUE (pkgname) ON CONFLICT REPLACE);");
            db.execSQL("CREATE TABLE IF NOT EXISTS junkwhitelist ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name VARCHAR( 255 ),  package  VARCHAR( 255 ),  descript VARCHAR( 255 ),   patch  VARCHAR( 255 ), type  INTEGER );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("CREATE TABLE IF NOT EXISTS userigorelist (id INTEGER PRIMARY KEY autoincrement, pkgname varchar NOT NULL, state INTEGER NOT NULL, UNIQUE (pkgname) ON CONFLICT REPLACE);");
            db.execSQL("CREATE TABLE IF NOT EXISTS junkwhitelist ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name VARCHAR( 255 ),  package  VARCHAR( 255 ),  descript VARCHAR( 255 ),   patch  VARCHAR( 255 ), type  INTEGER );");
            db.execSQL("DROP TABLE IF EXISTS Pwhitelist;");
        }

        public synchronized SQLiteDatabase openDataBase(String dbName) {
            return SQLiteDatabase.openDatabase(dbDir + dbName, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

}
