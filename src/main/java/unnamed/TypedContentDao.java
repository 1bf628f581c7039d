package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the typed texts of table typed_contents.
 */
public class TypedContentDao {
    private final SQLiteOpenHelper dbHelper;

    TypedContentDao(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public List<TypedContent> findAllItems() {
        List<TypedContent> items = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query("typed_contents",
                new String[]{"type", "content"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                TypedContent item = new TypedContent();
                item.setType(cursor.getInt(0));
                item.setContent(cursor.getString(1));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
