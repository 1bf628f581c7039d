package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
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
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.ImageSimilarityUtil;
import unnamed.PicItem;
import unnamed.SamePicGroup;
import unnamed.SimilarImageAdapter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecycleTest {

    /** MediaStore rows as PicSimilarActivity reads them (_data, _size, _id). */
    static class MediaCursor extends BaseCursor {
        final MatrixCursor rows = new MatrixCursor(new String[] { "_data", "_size", "_id" });
        @Override public boolean moveToNext() { return rows.moveToNext(); }
        @Override public int getCount() { return rows.getCount(); }
        @Override public int getColumnIndex(String name) { return rows.getColumnIndex(name); }
        @Override public String getString(int i) { return rows.getString(i); }
        @Override public int getInt(int i) { return rows.getInt(i); }
        @Override public long getLong(int i) { return rows.getLong(i); }
        @Override public void close() { rows.close(); }
    }

    /** 200x200 picture: four gray quadrants plus an 8 px checker texture of the given strength. */
    private static File writePicture(String name, int[] quadrants, int texture, long time) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                int g = quadrants[(y / 100) * 2 + x / 100] + (((x / 8 + y / 8) % 2 == 0) ? texture : -texture);
                bmp.setPixel(x, y, Color.rgb(g, g, g));
            }
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name);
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
        int[] scene = { 64, 141, 192, 218 };
        File sharp = writePicture("a.jpg", scene, 40, t0);
        File soft = writePicture("b.jpg", scene, 20, t0 + 10000);
        File flat = writePicture("c.jpg", scene, 0, t0 + 20000);
        File other = writePicture("d.jpg", new int[] { 218, 64, 141, 192 }, 40, t0 + 30000);
        MediaCursor cursor = new MediaCursor();
        File[] all = { sharp, soft, flat, other };
        for (int i = 0; i < all.length; i++) {
            cursor.rows.addRow(new Object[] { all[i].getPath(), all[i].length(), i + 1 });
        }
        ActivityController<PicSimilarActivity> controller = Robolectric.buildActivity(PicSimilarActivity.class);
        final Activity screen = controller.get();
        shadowOf(screen.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor);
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
        assertEquals(2, shadowOf(screen.getContentResolver()).getDeletedUris().size());
    }

    @Test
    public void similarity_differentSceneIsNotSimilar_andUndecodableFileGivesNoThumb() throws Exception {
        ImageSimilarityUtil util = new ImageSimilarityUtil();
        File a = writePicture("x.jpg", new int[] { 64, 141, 192, 218 }, 0, 0);
        File b = writePicture("y.jpg", new int[] { 218, 64, 141, 192 }, 0, 0);
        int[] ha = util.getGrayArry(util.compressBitmap(util.decodeThumbBitmapForFile(a.getPath())));
        int[] hb = util.getGrayArry(util.compressBitmap(util.decodeThumbBitmapForFile(b.getPath())));
        assertEquals(64, ha.length);
        assertTrue(util.isSimilar(ha, ha.clone(), 10000));
        assertFalse(util.isSimilar(ha, hb, 10000));
        File junk = new File(Environment.getExternalStorageDirectory(), "junk.jpg");
        new FileOutputStream(junk).close();
        assertEquals(null, util.decodeThumbBitmapForFile(junk.getPath()));
    }
}
