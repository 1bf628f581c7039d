/*
 * SQLite open helper for app usage, service and game-package tables. getInstance gives one shared
 * helper for "lionsystoolsdb" at schema version 6, while the public constructors open any named
 * database. onCreate builds four tables. onUpgrade, whatever the old version, rebuilds only the
 * service table and adds the high-version usage table if it is absent. SQL errors in both
 * callbacks are caught and ignored.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static StatsDatabaseHelper instance = null;
    /**
     * This table has no unique constraint, so the same package can be stored more than once.
     */
    private String gamePackagesTableSql = "CREATE TABLE IF NOT EXISTS gamepackages (package  varchar);";

    private StatsDatabaseHelper(Context context) {
        super(context, "lionsystoolsdb", null, 6);
    }

    public StatsDatabaseHelper(Context context, String name) {
        // Without an explicit version the database opens at version 1.
        this(context, name, 1);
    }

    public StatsDatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public StatsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * synchronized so that concurrent first calls build only one helper; the context passed on
     * later calls is ignored.
     */
    public static synchronized StatsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StatsDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // ON CONFLICT REPLACE deletes an existing row with the same pkgname before inserting,
            // so each package keeps one row and gets a new id.
            db.execSQL("CREATE TABLE IF NOT EXISTS lion_prostats (id INTEGER PRIMARY KEY autoincrement, pkgname varchar, usagetime long, lastlaunchtime long, UNIQUE (pkgname) ON CONFLICT REPLACE);");
            db.execSQL("CREATE TABLE IF NOT EXISTS lion_servicestats (id INTEGER PRIMARY KEY autoincrement, pkgname varchar, appname varchar, servicepid int DEFAULT 0, restartcount int DEFAULT 0, UNIQUE (pkgname) ON CONFLICT REPLACE);");
            db.execSQL(this.gamePackagesTableSql);
            db.execSQL("CREATE TABLE IF NOT EXISTS lion_prostats_high_version (id INTEGER PRIMARY KEY autoincrement, pkgname varchar, usagetime long, lastlaunchtime long, UNIQUE (pkgname) ON CONFLICT REPLACE);");
        } catch (SQLException e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping the table erases all stored service counts on every version change.
            db.execSQL("DROP TABLE IF EXISTS lion_servicestats");
            db.execSQL("CREATE TABLE IF NOT EXISTS lion_servicestats (id INTEGER PRIMARY KEY autoincrement, pkgname varchar, appname varchar, servicepid int DEFAULT 0, restartcount int DEFAULT 0, UNIQUE (pkgname) ON CONFLICT REPLACE);");
            // IF NOT EXISTS leaves the table and its rows untouched when it already exists.
            db.execSQL("CREATE TABLE IF NOT EXISTS lion_prostats_high_version (id INTEGER PRIMARY KEY autoincrement, pkgname varchar, usagetime long, lastlaunchtime long, UNIQUE (pkgname) ON CONFLICT REPLACE);");
        } catch (Exception e) {
        }
    }
}
