package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;
import com.sytenia.powerclean2020.service.lionmobiService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.JunkContent;
import unnamed.JunkGroup;
import unnamed.JunkListAdapter;
import unnamed.JunkPathItem;
import unnamed.SelectableItem;
import unnamed.WhiteListManager;

/** One test per job of the junk area, each started the way the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class JunkTest {
    private final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    private ServiceController<lionmobiService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private File write(String path, int bytes) throws IOException {
        return write(new File(root, path), bytes);
    }

    private static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    private PackageInfo install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private lionmobiService startService() throws Exception {
        service = Robolectric.buildService(lionmobiService.class).create();
        final lionmobiService s = service.get();
        waitFor(() -> s.isDBLoadingFinished() && s.isInstallAppLoadFinish());
        return s;
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static List<SelectableItem<JunkContent>> rows(JunkClearActivity activity, int section) {
        JunkListAdapter adapter = (JunkListAdapter) ((ListView) activity.findViewById(R.id.junk_list)).getAdapter();
        List<SelectableItem<JunkContent>> rows = new ArrayList<SelectableItem<JunkContent>>();
        for (int i = 0; i < adapter.getCountForSection(section); i++) {
            rows.add((SelectableItem<JunkContent>) adapter.getItem(section, i, -1));
        }
        return rows;
    }

    private static SelectableItem<JunkContent> row(List<SelectableItem<JunkContent>> rows, int detailType, String path) {
        for (SelectableItem<JunkContent> row : rows) {
            JunkContent junk = row.getContent();
            if (junk.detailType == detailType && (path == null || path.equals(junk.path)
                    || (row instanceof JunkPathItem && ((JunkPathItem) row).getPathList().contains(path)))) {
                return row;
            }
        }
        return null;
    }

    private JunkClearActivity scan() throws Exception {
        final JunkClearActivity activity = Robolectric.buildActivity(JunkClearActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.junk_clean_button).isEnabled());
        return activity;
    }

    @Test
    public void junkScanListsEachFindWithItsSizeAndCleanFreesThem() throws Exception {
        install("com.example.cachy", "Cachy");
        File cache = write("Android/data/com.example.cachy/cache/img.bin", 3000);
        final File apk = write("Download/old.apk", 2000);
        File empty = new File(root, "EmptyDir");
        empty.mkdirs();
        File log = write("Notes/run.log", 500);
        File tmp = write("Notes/x.tmp", 400);
        File thumbs = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails/t1.jpg"), 800);
        File residual = write("herocraft/save.dat", 1200);
        startService();
        waitFor(() -> app.getObserverApkList().contains(apk.getAbsolutePath()));

        JunkClearActivity activity = scan();
        SelectableItem<JunkContent> cacheRow = row(rows(activity, 0), 0, null);
        assertTrue(cacheRow instanceof JunkGroup);
        assertEquals("com.example.cachy", cacheRow.getContent().packageName);
        assertEquals(3000, cacheRow.getContent().size);
        assertEquals(800, row(rows(activity, 0), 3, thumbs.getParent()).getContent().size);
        assertEquals(500, row(rows(activity, 0), 5, null).getContent().size);
        assertEquals(400, row(rows(activity, 0), 6, null).getContent().size);
        assertTrue(row(rows(activity, 0), 2, null).getContent().folderPaths.contains(empty.getAbsolutePath()));
        assertEquals(2000, row(rows(activity, 1), 0, apk.getAbsolutePath()).getContent().size);
        assertEquals(1200, row(rows(activity, 2), 0, residual.getParent()).getContent().size);

        long listed = ((JunkListAdapter) ((ListView) activity.findViewById(R.id.junk_list)).getAdapter()).getSelectedJunkSize();
        assertEquals(7900, listed);
        activity.findViewById(R.id.junk_clean_button).performClick();
        Intent result = nextStarted(activity);
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("result_mode", -1));
        assertEquals(listed, result.getLongExtra("results", -1));
        for (File f : new File[]{cache, apk, empty, log, tmp, thumbs, residual}) {
            assertFalse(f.getPath(), f.exists());
        }
        assertTrue(app.getGlobalSettingPreference().contains("last_junkclean_date"));
    }

    @Test
    public void systemCacheListsAppCachesAndOpensTheFullScreenResult() throws Exception {
        PackageInfo info = install("com.example.big", "Big");
        PackageStats stats = new PackageStats("com.example.big");
        stats.cacheSize = 5000;
        stats.externalCacheSize = 1000;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        // every installed package answers the size request, this app with no cache
        shadowOf(app.getPackageManager()).addPackage(app.getPackageManager().getPackageInfo(app.getPackageName(), 0),
                new PackageStats(app.getPackageName()));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + PowerAccessibilityService.class.getName());

        final CleanSysCacheActivity activity = Robolectric.buildActivity(CleanSysCacheActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.btn_clean).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ListView) activity.findViewById(R.id.system_cahche_list)).getAdapter().getCount());
        activity.findViewById(R.id.btn_clean).performClick();
        // the accessibility service reports the storage screen's cache cleared
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.sytenia.powerclean2020.ACCESSIBILITY_DONE"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(7, result.getIntExtra("result_mode", -1));
        assertEquals(6000, result.getLongExtra("results", -1));
    }

    @Test
    public void residualDialogAfterUninstallDeletesTheLeftoverFolder() throws Exception {
        install("com.herocraft.game", "Hero game");
        File leftover = write("herocraft/level1.dat", 700);
        startService();
        shadowOf(app.getPackageManager()).removePackage("com.herocraft.game");
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.herocraft.game"));
        app.sendBroadcast(removed);
        final Intent[] dialogIntent = new Intent[1];
        waitFor(() -> (dialogIntent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ResidualCleanDialogActivity.class.getName(), dialogIntent[0].getComponent().getClassName());
        assertEquals(leftover.getParent(), dialogIntent[0].getStringArrayExtra("dirList")[0]);

        ResidualCleanDialogActivity dialog = Robolectric.buildActivity(ResidualCleanDialogActivity.class, dialogIntent[0]).setup().get();
        dialog.findViewById(R.id.bt_residual_un_dg_ok).performClick();
        waitFor(() -> !leftover.getParentFile().exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(app.getString(R.string.dialog_residual_uninstall_delete_finish),
                ((TextView) dialog.findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void ignoredCacheAndCustomFolderChangeTheNextScanAndTheIgnoreListUndoesIt() throws Exception {
        install("com.example.cachy", "Cachy");
        File cache = write("Android/data/com.example.cachy/cache/img.bin", 3000);
        File custom = write("MyJunk/big.bin", 900);
        startService();

        CustomListAddTypesActivity add = Robolectric.buildActivity(CustomListAddTypesActivity.class,
                new Intent(app, CustomListAddTypesActivity.class).putExtra("customPath", custom.getParent())).setup().get();
        add.findViewById(R.id.ctv_alltypes).performClick();
        add.findViewById(R.id.ctv_includefiles).performClick();
        add.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();

        JunkClearActivity first = scan();
        assertTrue(row(rows(first, 0), 41, null).getContent().customPaths.contains(custom.getAbsolutePath()));
        // Ignore the app cache from its detail dialog
        JunkGroup group = (JunkGroup) row(rows(first, 0), 0, null);
        ListView list = (ListView) first.findViewById(R.id.junk_list);
        list.performItemClick(null, 1 + rows(first, 0).indexOf(group), 0);
        list.performItemClick(null, 2 + rows(first, 0).indexOf(group), 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.junk_ignore_text).performClick();
        waitFor(() -> WhiteListManager.getInstance(app).getJunkPatchWhiteList().contains(cache.getParent()));
        first.findViewById(R.id.junk_ignore_list).performClick();
        Intent ignoreList = nextStarted(first);
        first.finish();

        assertEquals(null, row(rows(scan(), 0), 0, null));
        assertTrue(cache.exists());

        JunksWhiteListActivity whiteList = Robolectric.buildActivity(JunksWhiteListActivity.class, ignoreList).setup().get();
        ListView ignored = (ListView) whiteList.findViewById(R.id.list);
        View entry = ignored.getAdapter().getView(1, null, ignored);
        assertEquals(app.getString(R.string.cache_name), ((TextView) entry.findViewById(R.id.textview_title)).getText().toString());
        entry.findViewById(R.id.removeBtn).performClick();
        assertFalse(WhiteListManager.getInstance(app).getJunkPatchWhiteList().contains(cache.getParent()));
    }

    @Test
    public void resultPagesShowTheFreedAmount() throws Exception {
        Activity junkResult = Robolectric.buildActivity(CleanResultActivity.class, new Intent(app, CleanResultActivity.class)
                .putExtra("result_mode", 0).putExtra("results", 7900L)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(unnamed.FileSizeFormatter.valueToDiskSize(7900),
                ((TextView) junkResult.findViewById(R.id.current_clean_size)).getText().toString());

        Activity residualResult = Robolectric.buildActivity(FullScreenResultActivity.class, new Intent(app, FullScreenResultActivity.class)
                .putExtra("result_mode", 10).putExtra("results", 700L).putExtra("appName", "Hero game")).setup().get();
        assertEquals(unnamed.FileSizeFormatter.valueToDiskSize(700),
                ((TextView) residualResult.findViewById(R.id.current_clean_size)).getText().toString());
        assertTrue(((TextView) residualResult.findViewById(R.id.current_description)).getText().toString().contains("Hero game"));
    }

    @Test
    public void boostWhitelistTogglesAnAppAndTheShortcutBoostsOutsideIt() throws Exception {
        install("com.example.game", "Game");
        install("com.example.chat", "Chat");
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd("com.example.chat");
        final WhiteListViewActivity whiteList = Robolectric.buildActivity(WhiteListViewActivity.class,
                new Intent(app, WhiteListViewActivity.class).putExtra("showTips", true)).setup().get();
        final ListView list = (ListView) whiteList.findViewById(R.id.whitelist_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, whiteList.findViewById(R.id.whitelist_tips).getVisibility());
        int game = ((ApplicationInfo) list.getAdapter().getItem(0)).packageName.equals("com.example.game") ? 0 : 1;
        list.performItemClick(null, game, game);
        waitFor(() -> WhiteListManager.getInstance(app).getIgnoreUserPkgList().contains("com.example.game"));
        list.performItemClick(null, game, game);
        waitFor(() -> !WhiteListManager.getInstance(app).getIgnoreUserPkgList().contains("com.example.game"));

        ActivityManager.RunningAppProcessInfo chat = new ActivityManager.RunningAppProcessInfo("com.example.chat", 11, null);
        ActivityManager.RunningAppProcessInfo gameProcess = new ActivityManager.RunningAppProcessInfo("com.example.game", 12, null);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(java.util.Arrays.asList(chat, gameProcess));
        Activity shortcut = Robolectric.buildActivity(CleanShortcutActivity.class).setup().get();
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        Intent result = shadowOf(shortcut).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("result_mode", -1));
        assertTrue(result.getBooleanExtra("isShortCut", false));
        assertTrue(shortcut.isFinishing());
    }
}
