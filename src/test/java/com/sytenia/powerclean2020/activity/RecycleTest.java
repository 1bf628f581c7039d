package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.DateUtils;
import unnamed.FileItem;
import unnamed.RecycleStore;

@RunWith(RobolectricTestRunner.class)
public class RecycleTest {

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
