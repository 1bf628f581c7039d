package unnamed;

import android.app.Notification;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the quiet (held back) notifications in table notification_items.
 */
public class NotificationDao {
    private static final String TABLE = "notification_items";
    private final SQLiteOpenHelper dbHelper;

    NotificationDao(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Copies the fields of a status bar notification into a NotificationItem; null when the
     * notification has no Notification object.
     */
    public static NotificationItem encloseNotificationforDB(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        if (notification == null) {
            return null;
        }
        NotificationItem item = new NotificationItem();
        Bundle extras = notification.extras;
        if (extras != null) {
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            item.setNotificationTitle(title == null ? null : title.toString());
            item.setNotificationContent(text == null ? null : text.toString());
        }
        item.setPackageName(sbn.getPackageName());
        item.setId(sbn.getId());
        item.setTag(sbn.getTag());
        item.setKey(sbn.getKey());
        item.setPostTime(sbn.getPostTime());
        item.setIsClearable(sbn.isClearable());
        item.setPendingIntent(notification.contentIntent);
        item.setNotification(sbn);
        return item;
    }

    public List<NotificationItem> findAllItems() {
        List<NotificationItem> items = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{"package_name",
                "notification_id", "tag", "notification_key", "title", "content", "post_time", "clearable"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                NotificationItem item = new NotificationItem();
                item.setPackageName(cursor.getString(0));
                item.setId(cursor.getInt(1));
                item.setTag(cursor.getString(2));
                item.setKey(cursor.getString(3));
                item.setNotificationTitle(cursor.getString(4));
                item.setNotificationContent(cursor.getString(5));
                item.setPostTime(cursor.getLong(6));
                item.setIsClearable(cursor.getInt(7) != 0);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public void saveItem(NotificationItem item) {
        ContentValues values = new ContentValues();
        values.put("package_name", item.getPackageName());
        values.put("notification_id", item.getId());
        values.put("tag", item.getTag());
        values.put("notification_key", item.getKey());
        values.put("title", item.getNotificationTitle());
        values.put("content", item.getNotificationContent());
        values.put("post_time", item.getPostTime());
        values.put("clearable", item.isClearable() ? 1 : 0);
        dbHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Removes the rows of the same package and notification id, the match lionmobiService uses
     * for its in-memory list. Rows are only saved with a package name, so an item without one
     * matches none.
     */
    public void deleteItem(NotificationItem item) {
        if (item.getPackageName() == null) {
            return;
        }
        dbHelper.getWritableDatabase().delete(TABLE, "package_name=? AND notification_id=?",
                new String[]{item.getPackageName(), String.valueOf(item.getId())});
    }

    public void deleteAll() {
        dbHelper.getWritableDatabase().delete(TABLE, null, null);
    }
}
