package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.sytenia.powerclean2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AppConstants;
import unnamed.DateUtils;
import unnamed.FileItem;
import unnamed.RecycleStore;
import unnamed.PicItem;
import unnamed.SamePicGroup;
import unnamed.SimilarImageAdapter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecycleTest {

    /** 200x200 picture: four gray quadrants plus an 8 px checker texture of the given strength. */
    private static File writePicture(String name, int[] quadrants, int texture, long time) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        return writePicture(new File(dir, name), quadrants, texture, time);
    }

    /** The pictures MediaStore holds for this run (_data, _size, _id); deletes by "_id = N". */
    public static class MediaRows extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { "_data", "_size", "_id" });
            for (Object[] r : rows) c.addRow(r);
            return c;
        }
        @Override public int delete(Uri uri, String sel, String[] args) {
            long id = Long.parseLong(sel.substring(sel.indexOf('=') + 1).trim());
            int before = rows.size();
            rows.removeIf(r -> ((Long) r[2]) == id);
            return before - rows.size();
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static File writePicture(File f, int[] quadrants, int texture, long time) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                int g = quadrants[(y / 100) * 2 + x / 100] + (((x / 8 + y / 8) % 2 == 0) ? texture : -texture);
                bmp.setPixel(x, y, Color.rgb(g, g, g));
            }
        }
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(time)));
        exif.saveAttributes();
        return f;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void similarPictures_groupsThreeChecksTwo_deleteKeepsBestAndDifferent() throws Exception {
        long t0 = 1700000000000L;
        int[] scene = { 64, 141, 192, 215 };
        File sharp = writePicture("a.jpg", scene, 40, t0);
        File soft = writePicture("b.jpg", scene, 20, t0 + 10000);
        File flat = writePicture("c.jpg", scene, 0, t0 + 20000);
        File other = writePicture("d.jpg", new int[] { 215, 64, 141, 192 }, 40, t0 + 30000);
        MediaRows.rows.clear();
        long id = 1;
        for (File f : new File[] { sharp, soft, flat, other }) {
            MediaRows.rows.add(new Object[] { f.getPath(), f.length(), id++ });
        }
        Robolectric.setupContentProvider(MediaRows.class, "media");
        ActivityController<PicSimilarActivity> controller = Robolectric.buildActivity(PicSimilarActivity.class);
        final Activity screen = controller.get();
        controller.setup();
        waitFor(() -> screen.findViewById(R.id.bottom_button).getVisibility() == android.view.View.VISIBLE
                || screen.findViewById(R.id.no_picture_layout).getVisibility() == android.view.View.VISIBLE);

        ListView list = (ListView) screen.findViewById(R.id.similar_list);
        SimilarImageAdapter adapter = (SimilarImageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(1, adapter.getCount());
        List<PicItem> pics = adapter.getItem(0).getSamePics();
        assertEquals(3, pics.size());
        int checked = 0;
        for (PicItem p : pics) {
            if (p.isChecked()) checked++;
            assertEquals(p.getFilePath().equals(sharp.getPath()), p.isBestPicture());
        }
        assertEquals(2, checked);

        screen.findViewById(R.id.bottom_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.ok_button).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullScreenResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(5, result.getIntExtra("result_mode", 0));
        assertTrue(sharp.exists());
        assertTrue(other.exists());
        assertFalse(soft.exists());
        assertFalse(flat.exists());
        assertEquals(2, MediaRows.rows.size());
    }

    @Test
    public void recycleBin_recoverPutsFileBackAndDeleteRemovesIt() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        File dir0 = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir0.mkdirs();
        File keep = new File(dir0, "keep.jpg");
        File drop = new File(dir0, "drop.jpg");
        for (File f : new File[] { keep, drop }) {
            FileOutputStream out = new FileOutputStream(f);
            out.write(f.getName().getBytes());
            out.close();
        }
        List<FileItem> stored = new ArrayList<>();
        for (File f : new File[] { keep, drop }) {
            assertTrue(RecycleStore.storeFile(context, f.getPath()));
            assertTrue(f.delete());
        }
        String today = DateUtils.getDateStringForToday();
        File dir = new File(AppConstants.lionBackupDir + "Recycle", today);
        for (int i = 0; i < 2; i++) {
            FileItem item = new FileItem();
            item.setFilePath(new File(dir, "dat_" + i).getPath());
            item.setDateString(today);
            stored.add(item);
        }
        assertEquals(keep.getPath(), RecycleStore.getStorePath(context, today, "0", 0));
        RecycleStore.recoverFiles(context, stored.subList(0, 1), 0);
        assertTrue(keep.exists());
        assertFalse(new File(dir, "dat_0").exists());
        RecycleStore.deleteFiles(context, stored.subList(1, 2), 0);
        assertFalse(new File(dir, "dat_1").exists());
        assertFalse(drop.exists());
    }
}
