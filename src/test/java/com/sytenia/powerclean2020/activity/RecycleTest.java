package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.FromStart;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.savespace.whatsapp.SpecialCleanListViewActivity;
import com.sytenia.powerclean2020.savespace.whatsapp.SpecialCleanSentActivity;
import com.sytenia.powerclean2020.service.lionmobiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import unnamed.AppConstants;
import unnamed.AppStat;
import unnamed.DateUtils;
import unnamed.FileGroupInfo;
import unnamed.FileItem;
import unnamed.FileItem2;
import unnamed.FileListPagerAdapter;
import unnamed.FileScanner2;
import unnamed.FileType;
import unnamed.ImageSimilarityUtil;
import unnamed.OldFileCleaner;
import unnamed.PicItem;
import unnamed.RecycleStore;
import unnamed.SelectableItem;
import unnamed.SessionManager;
import unnamed.SimilarImageAdapter;

/**
 * Recycle bin, similar pictures and the WhatsApp cleaner, each reached from the launcher. No test
 * picture holds pixel data: the similar-pictures scan reads the gray hashes and sharpness that its
 * own cache ("image_grayArray_list") keeps from an earlier scan, so no bitmap is decoded off the
 * main thread for the comparison.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final File root = Environment.getExternalStorageDirectory();
    private ServiceController<lionmobiService> service;

    @Before
    public void setUp() throws Exception {
        // Singletons that earlier test classes left behind: a fresh bus and fresh holders.
        reset(EventBus.class, "defaultInstance");
        reset(FileScanner2.class, "instance");
        reset(OldFileCleaner.class, "instance");
        reset(SessionManager.class, "instance");
        delete(new File(AppConstants.lionBackupDir));
        MediaRows.rows.clear();
    }

    @After
    public void tearDown() {
        FromStart.closeAll();
        FromStart.stopService(service);
    }

    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        f.delete();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("timed out", done.call());
    }

    private File write(String path, int bytes) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        return f;
    }

    /** The views under root with the given id, in layout order. */
    private static List<View> views(View root, int id, List<View> found) {
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), id, found);
            }
        }
        return found;
    }

    private static View cell(Activity screen, String pathEnd) {
        for (View check : views(screen.getWindow().getDecorView(), R.id.check, new ArrayList<View>())) {
            Object[] tag = (Object[]) check.getTag();
            if (tag != null && ((FileItem) tag[0]).getFilePath().endsWith(pathEnd)) {
                return check;
            }
        }
        throw new AssertionError("no cell for " + pathEnd);
    }

    /** Opens the advanced-tools entry that shows the given title. */
    private static Activity openTool(MainActivity main, int title) {
        RecyclerView tools = (RecyclerView) main.findViewById(R.id.recycler);
        for (int i = 0; i < tools.getAdapter().getItemCount(); i++) {
            tools.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder row = tools.findViewHolderForAdapterPosition(i);
            TextView name = row == null ? null : (TextView) row.itemView.findViewById(R.id.tv_title);
            if (name != null && main.getString(title).contentEquals(name.getText())) {
                return FromStart.open(row.itemView.findViewById(R.id.more_layout));
            }
        }
        throw new AssertionError("no tool " + main.getString(title));
    }

    @Test
    public void recycleBin_listsDeletedPictures_recoverPutsOneBack_deleteRemovesTheOther() throws Exception {
        File keep = write("DCIM/Camera/keep.jpg", 10);
        File drop = write("DCIM/Camera/drop.jpg", 20);
        for (File f : new File[] { keep, drop }) { // what a delete with the recycle bin on does
            assertTrue(RecycleStore.storeFile(RuntimeEnvironment.getApplication(), f.getPath()));
            assertTrue(f.delete());
        }
        final Activity bin = openTool(FromStart.main(), R.string.recycle_bin);
        assertTrue(bin instanceof FileRecycleNewActivity);
        waitFor(() -> bin.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals("7 days", ((TextView) bin.findViewById(R.id.day_text)).getText().toString());

        File dir = new File(AppConstants.lionBackupDir + "Recycle", DateUtils.getDateStringForToday());
        cell(bin, "dat_0").performClick();
        bin.findViewById(R.id.recover_all).performClick();
        waitFor(() -> keep.exists() && bin.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE);
        assertFalse(new File(dir, "dat_0").exists());

        cell(bin, "dat_1").performClick();
        bin.findViewById(R.id.delete_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.check_layout).performClick(); // "I understand"
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        waitFor(() -> !new File(dir, "dat_1").exists()
                && RecycleStore.getStorePath(bin, DateUtils.getDateStringForToday(), "1", 0).isEmpty());
        assertFalse(drop.exists());
    }

    @Test
    public void recycleBin_dailyCheckPurgesEntriesOlderThanAWeek() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        File recycle = new File(AppConstants.lionBackupDir + "Recycle");
        File old = new File(recycle, day.format(new Date(System.currentTimeMillis() - 8 * DAY)));
        File week = new File(recycle, day.format(new Date(System.currentTimeMillis() - 7 * DAY)));
        File oldChat = new File(AppConstants.whatsAppRecycleDir, old.getName());
        for (File f : new File[] { old, week, oldChat }) {
            f.mkdirs();
            new FileOutputStream(new File(f, "dat_0")).close();
        }
        service = Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);
        Field manager = lionmobiService.class.getDeclaredField("sessionManager");
        manager.setAccessible(true);
        waitFor(() -> manager.get(service.get()) != null); // the service's monitors are made on a worker

        // A new day: the service's session monitor posts DailyResetEvent, the service DailyUsedEvent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        waitFor(() -> !old.exists() && !oldChat.exists());
        assertTrue(new File(week, "dat_0").exists());
    }

    /** The pictures MediaStore holds for the run (_data, _size, _id); deletes by "_id = N". */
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

    /** A JPEG header with the Exif DateTime the scan reads, and the hash a previous scan cached. */
    private File picture(String name, long time, String gray, double definition) throws Exception {
        File f = new File(root, "DCIM/Camera/" + name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
        out.close();
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(time)));
        exif.saveAttributes();
        RuntimeEnvironment.getApplication().getSharedPreferences("image_grayArray_list", 0).edit()
                .putString(f.getPath(), gray).putString(f.getPath() + "definition", "" + definition).commit();
        MediaRows.rows.add(new Object[] { f.getPath(), f.length(), (long) MediaRows.rows.size() + 1 });
        return f;
    }

    @Test
    public void similarPictures_groupsThreeChecksTwo_deleteKeepsBestAndDifferent() throws Exception {
        StringBuilder scene = new StringBuilder(), other = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            scene.append(i % 8 + 1);
            other.append(8 - i % 8);
        }
        String moved = "33" + scene.substring(2); // a slightly moved copy: still similar
        long t0 = 1700000000000L;
        File sharp = picture("a.jpg", t0, scene.toString(), 120.5);
        File soft = picture("b.jpg", t0 + 10000, moved, 80);
        File flat = picture("c.jpg", t0 + 20000, scene.toString(), 40);
        File different = picture("d.jpg", t0 + 30000, other.toString(), 120);
        Robolectric.setupContentProvider(MediaRows.class, "media");

        final Activity screen = openTool(FromStart.main(), R.string.similar_manager);
        waitFor(() -> screen.findViewById(R.id.bottom_button).getVisibility() == View.VISIBLE);
        ListView list = (ListView) screen.findViewById(R.id.similar_list);
        SimilarImageAdapter adapter = (SimilarImageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(1, adapter.getCount());
        List<PicItem> pics = adapter.getItem(0).getSamePics();
        assertEquals(3, pics.size());
        for (PicItem p : pics) {
            boolean best = p.getFilePath().equals(sharp.getPath());
            assertEquals(best, p.isBestPicture());
            assertEquals(!best, p.isChecked());
        }
        // Tapping a picture opens the pager over its group; its check toggle reaches the list.
        list.setSelection(list.getHeaderViewsCount()); // scroll the group's row into view
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity detail = FromStart.open(views(list, R.id.image, new ArrayList<View>()).get(0));
        assertEquals("1/3", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString().replaceAll(".* ", ""));
        detail.findViewById(R.id.detail_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pics.get(0).isChecked());
        detail.findViewById(R.id.detail_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pics.get(0).isChecked());

        screen.findViewById(R.id.bottom_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullScreenResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(5, result.getIntExtra("result_mode", 0));
        assertTrue(sharp.exists() && different.exists());
        assertFalse(soft.exists() || flat.exists());
        assertEquals(2, MediaRows.rows.size());
        // The delete kept copies in the recycle bin (the dialog's default).
        assertEquals(2, new File(AppConstants.lionBackupDir + "Recycle", DateUtils.getDateStringForToday()).list().length);
    }

    /** 64 x 64 pixels: a gray ramp across, plus a checker texture of the given strength. */
    private static Bitmap scene(boolean mirrored, int texture) {
        int[] pixels = new int[64 * 64];
        for (int i = 0; i < pixels.length; i++) {
            int x = mirrored ? 63 - i % 64 : i % 64;
            int g = 40 + x * 3 + ((x / 4 + i / 256) % 2 == 0 ? texture : -texture);
            pixels[i] = Color.rgb(g, g, g);
        }
        return Bitmap.createBitmap(pixels, 64, 64, Bitmap.Config.ARGB_8888);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void similarPictures_grayHashMatchesTheSameSceneAndSharpnessPicksTheTexturedOne() {
        ImageSimilarityUtil util = new ImageSimilarityUtil();
        Bitmap sharp = util.compressBitmap(scene(false, 20));
        int[] a = util.getGrayArry(sharp);
        int[] b = util.getGrayArry(util.compressBitmap(scene(false, 0)));
        int[] mirrored = util.getGrayArry(util.compressBitmap(scene(true, 20)));
        assertEquals(64, a.length);
        assertTrue(a[7] > a[0] && a[0] >= 0 && a[7] <= 9);
        assertTrue(util.isSimilar(a, b, 10000));
        assertFalse(util.isSimilar(a, mirrored, 10000));
        assertTrue(util.getDefinition(sharp) > util.getDefinition(util.compressBitmap(scene(false, 0))));

        int[] sixOff = a.clone();
        for (int i = 0; i < 6; i++) {
            sixOff[i] = a[i] > 4 ? a[i] - 3 : a[i] + 3;
        }
        assertTrue(util.isSimilar(a, sixOff, 20000)); // up to 8 cells off within 30 s
        assertFalse(util.isSimilar(a, sixOff, 60000)); // up to 5 beyond
    }

    @SuppressWarnings("unchecked")
    private static FileGroupInfo row(ListView rows, FileType type) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            FileGroupInfo info = ((SelectableItem<FileGroupInfo>) rows.getAdapter().getItem(i)).getContent();
            if (info.type == type) {
                return info;
            }
        }
        throw new AssertionError("no row " + type);
    }

    @SuppressWarnings("unchecked")
    private static int indexOf(ListView rows, FileType type) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((SelectableItem<FileGroupInfo>) rows.getAdapter().getItem(i)).getContent().type == type) {
                return i;
            }
        }
        return -1;
    }

    /** The sizes that a file list's day headers show. */
    private static long listedSize(View list) {
        long size = 0;
        for (View check : views(list, R.id.check_layout, new ArrayList<View>())) {
            Object owner = ((Object[]) check.getTag())[0];
            size += owner instanceof AppStat ? ((AppStat) owner).size : 0;
        }
        return size;
    }

    @Test
    public void whatsApp_aacFileCountsAsAudio() throws Exception {
        write("WhatsApp/Media/WhatsApp Audio/x.aac", 50);
        // The audio row shows the AAC file that WhatsApp saved.
        final Activity cleaner = openWhatsAppCleaner();
        FileGroupInfo audio = row((ListView) cleaner.findViewById(R.id.junk_list), FileType.AUDIO);
        assertEquals(1, audio.files.size());
        assertEquals(50, audio.totalSize);
    }

    /** With WhatsApp installed, opens its cleaner from the main screen's tools and waits for the rows. */
    private Activity openWhatsAppCleaner() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        final Activity cleaner = openTool(FromStart.main(), R.string.clean_whatsapp);
        waitFor(() -> cleaner.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return cleaner;
    }

    @Test
    public void whatsApp_countsEachFolder_junkGoesAtOnce_deletedVoiceNotesLandInTheRecycleBin() throws Exception {
        String media = "WhatsApp/Media/";
        write(media + "WhatsApp Images/a.jpg", 100);
        write(media + "WhatsApp Video/v.mp4", 200);
        File note1 = write(media + "WhatsApp Voice Notes/n1.opus", 30);
        File note2 = write(media + "WhatsApp Voice Notes/n2.opus", 40);
        write(media + "WhatsApp Audio/s.mp3", 50);
        write(media + "WhatsApp Documents/r.pdf", 60);
        write(media + "WhatsApp Documents/Sent/s.pdf", 70);
        File trash = write("WhatsApp/.trash/t.tmp", 80);
        File wallpaper = write(media + "wallpaper/w.jpg", 90);

        final Activity cleaner = openWhatsAppCleaner();
        final ListView rows = (ListView) cleaner.findViewById(R.id.junk_list);
        long[][] expected = { { 1, 100 }, { 1, 200 }, { 2, 70 }, { 1, 50 }, { 2, 130 }, { 2, 170 } };
        FileType[] types = { FileType.IMAGE, FileType.VIDEO, FileType.VOICE, FileType.AUDIO, FileType.DOCUMENT, FileType.CACHE };
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i].name(), expected[i][0], row(rows, types[i]).files.size());
            assertEquals(types[i].name(), expected[i][1], row(rows, types[i]).totalSize);
        }

        rows.getChildAt(indexOf(rows, FileType.CACHE)).performClick(); // the junk row cleans at once
        waitFor(() -> !trash.exists() && !wallpaper.exists());

        // Documents open on two tabs: received, and sent (the files under Sent/).
        Activity documents = FromStart.open(rows.getChildAt(indexOf(rows, FileType.DOCUMENT)));
        FileListPagerAdapter tabs = (FileListPagerAdapter) ((ViewPager) documents.findViewById(R.id.pager)).getAdapter();
        assertEquals(60, listedSize(tabs.getItem(0).getView()));
        assertEquals(70, listedSize(tabs.getItem(1).getView()));

        Activity notes = FromStart.open(rows.getChildAt(indexOf(rows, FileType.VOICE)));
        assertTrue(notes instanceof SpecialCleanListViewActivity);
        for (View check : views(notes.getWindow().getDecorView(), R.id.check_layout, new ArrayList<View>())) {
            if (((Object[]) check.getTag())[0] instanceof AppStat) {
                check.performClick(); // the day's header ticks all its notes
                break;
            }
        }
        notes.findViewById(R.id.bottom_button).performClick();
        final View ok = ShadowDialog.getLatestDialog().findViewById(R.id.ok_button);
        waitFor(() -> ok.hasOnClickListeners()); // a three-second countdown first
        ok.performClick();
        waitFor(() -> !note1.exists() && !note2.exists());
        String today = DateUtils.getDateStringForToday();
        waitFor(() -> new File(AppConstants.whatsAppRecycleDir, today).list().length == 2);
        List<String> origins = new ArrayList<>();
        for (String tail : new String[] { "0", "1" }) {
            origins.add(RecycleStore.getStorePath(notes, today, tail, 1));
        }
        assertTrue(origins.contains(note1.getPath()) && origins.contains(note2.getPath()));
        assertEquals(0, row(rows, FileType.VOICE).files.size());
    }

    /** Turning the phone on WhatsApp's documents screen and then leaving it does not crash the app. */
    @Test
    public void whatsAppDocumentsScreenTurnedAndLeftDoesNotCrash() throws Exception {
        write("WhatsApp/Media/WhatsApp Documents/r.pdf", 60);
        final Activity cleaner = openWhatsAppCleaner();
        ListView rows = (ListView) cleaner.findViewById(R.id.junk_list);
        rows.getChildAt(indexOf(rows, FileType.DOCUMENT)).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SpecialCleanSentActivity> documents = Robolectric.buildActivity(SpecialCleanSentActivity.class, next).setup();
        RuntimeEnvironment.setQualifiers("+land"); // the phone is turned: the screen is built again
        documents.configurationChange();
        documents.pause().stop().destroy(); // back
    }
}
