package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sytenia.powerclean2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** The shared rules the jobs rest on: the notification store, day spans, sizes and the prefs files. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The guide dialogs are built on the context given them, show, and close from their buttons. */
    @Test
    public void guideDialogsShowOnTheirActivityAndClose() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DetectionDialog detection = new DetectionDialog(activity);
        detection.show();
        detection.findViewById(R.id.clear_now).performClick();
        assertFalse(detection.isShowing());
        SettingGuideDialog guide = new SettingGuideDialog(activity);
        guide.show();
        guide.findViewById(R.id.cancel_button).performClick();
        assertFalse(guide.isShowing());
    }

    @Test
    public void notificationStoreKeepsTextAsGivenAndDeletesByPackageAndId() throws Exception {
        Field instance = DaoFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        NotificationDao dao = (NotificationDao) DaoFactory.getInstance().createItemDao(1);
        dao.saveItem(item("com.chat", 1, "It's 5 o'clock; DROP TABLE x"));
        dao.saveItem(item("com.mail", 2, "Inbox"));

        dao.deleteItem(item("com.chat", 1, null));

        List<NotificationItem> left = dao.findAllItems();
        assertEquals(1, left.size());
        assertEquals("com.mail", left.get(0).getPackageName());
        dao.saveItem(item("com.chat", 3, "It's 5 o'clock; DROP TABLE x"));
        assertEquals(2, dao.findAllItems().size());
        assertTrue(dao.findAllItems().toString(), containsTitle(dao.findAllItems(), "It's 5 o'clock; DROP TABLE x"));
    }

    @Test
    public void daySpansAndDurationsSplitAtTheirBounds() {
        assertTrue(DateUtils.isIntervalDay(0, 3 * DAY, 3));
        assertFalse(DateUtils.isIntervalDay(0, 3 * DAY - 1, 3));
        long[] hm = DateUtils.getHMStringByTime(125 * 60000L + 59999);
        assertEquals(2, hm[0]);
        assertEquals(5, hm[1]);
        assertEquals(22, DateUtils.getHourFromString("22:30", "HH:mm"));
        assertEquals(30, DateUtils.getMinuteFromString("22:30", "HH:mm"));
    }

    @Test
    public void sizesShowTheirUnit() {
        assertEquals("0KB", FileSizeFormatter.valueToDiskSize(0));
        assertTrue(FileSizeFormatter.valueToDiskSize(3L * 1024 * 1024).endsWith("MB"));
    }

    @Test
    public void newPrefsFileWinsAndFallsBackToTheOldOne() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsHelper.put(context, "boost_games", "a");
        assertEquals("a", SharedPrefsHelper.getByTransfer(context, "boost_games", ""));
        SpUtil.putToNew(context, "boost_games", "b");
        assertEquals("b", ExtraDataStore.getByTransfer(context, "boost_games", ""));
        assertEquals("a", SharedPrefsHelper.get(context, "boost_games", ""));
    }

    private static NotificationItem item(String pkg, int id, String title) {
        NotificationItem item = new NotificationItem();
        item.setPackageName(pkg);
        item.setId(id);
        item.setNotificationTitle(title);
        return item;
    }

    private static boolean containsTitle(List<NotificationItem> items, String title) {
        for (NotificationItem item : items) {
            if (title.equals(item.getNotificationTitle())) {
                return true;
            }
        }
        return false;
    }
}
