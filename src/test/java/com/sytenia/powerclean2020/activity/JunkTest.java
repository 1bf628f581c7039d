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
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.FromStart;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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

/** One test per job of the junk area, each reached from the app's start or the component the host starts. */
@RunWith(RobolectricTestRunner.class)
public class JunkTest {
    private final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    private ServiceController<lionmobiService> service;

    @After
    public void stopService() {
        FromStart.closeAll();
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
        PackageInfo info = FromStart.packageInfo(pkg, label);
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

    /** Main page's Junk button, then the scan until Clean is offered. */
    private static JunkClearActivity scan(MainActivity main) throws Exception {
        final JunkClearActivity activity = (JunkClearActivity) FromStart.open(main.findViewById(R.id.bt_JunkFiles));
        waitFor(() -> activity.findViewById(R.id.junk_clean_button).isEnabled());
        return activity;
    }

    /** The drawer's Settings entry, then a tap on the preference row with this key. */
    private static Intent settingsRow(MainActivity main, String key) {
        main.findViewById(R.id.layout_drawer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        MainSettingActivity settings = (MainSettingActivity) FromStart.open(main.findViewById(R.id.drawer_settings));
        PreferenceScreen screen = settings.getPreferenceScreen();
        Preference row = settings.findPreference(key);
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == row) {
                screen.onItemClick(null, null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

        JunkClearActivity activity = scan(FromStart.main());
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
        Activity page = FromStart.start(result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(unnamed.FileSizeFormatter.valueToDiskSize(listed), shown(page, R.id.current_clean_size));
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

        // The tools list offers System cache on API 23-25 only: the main page is built as on such a device.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        MainActivity main;
        try {
            main = FromStart.main();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        RecyclerView tools = (RecyclerView) main.findViewById(R.id.recycler);
        View entry = null;
        for (int i = 0; entry == null && i < tools.getAdapter().getItemCount(); i++) {
            tools.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = tools.findViewHolderForAdapterPosition(i);
            TextView title = row == null ? null : (TextView) row.itemView.findViewById(R.id.tv_title);
            if (title != null && app.getString(R.string.system_cache).equals(title.getText().toString())) {
                entry = row.itemView.findViewById(R.id.more_layout);
            }
        }
        final CleanSysCacheActivity activity = (CleanSysCacheActivity) FromStart.open(entry);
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
        assertEquals(unnamed.FileSizeFormatter.valueToDiskSize(6000), shown(FromStart.start(result), R.id.current_clean_size));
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

        Activity dialog = FromStart.start(dialogIntent[0]);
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

        MainActivity main = FromStart.main();
        Activity folders = FromStart.start(settingsRow(main, "custom_folders"));
        Activity browse = FromStart.open(folders.findViewById(R.id.add_customlist));
        shadowOf(Looper.getMainLooper()).idle();
        ListView files = (ListView) browse.findViewById(R.id.lv_customlist);
        View folder = null;
        for (int i = 0; folder == null && i < files.getAdapter().getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            folder = "MyJunk".equals(((TextView) row.findViewById(R.id.textview_title)).getText().toString()) ? row : null;
        }
        Activity add = FromStart.open(folder.findViewById(R.id.removeBtn));
        add.findViewById(R.id.ctv_alltypes).performClick();
        add.findViewById(R.id.ctv_includefiles).performClick();
        add.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        shadowOf(app).clearNextStartedActivities(); // the editor goes back to the folder browser

        JunkClearActivity first = scan(main);
        assertTrue(row(rows(first, 0), 41, null).getContent().customPaths.contains(custom.getAbsolutePath()));
        // Ignore the app cache from its detail dialog
        JunkGroup group = (JunkGroup) row(rows(first, 0), 0, null);
        ListView list = (ListView) first.findViewById(R.id.junk_list);
        list.performItemClick(null, 1 + rows(first, 0).indexOf(group), 0);
        list.performItemClick(null, 2 + rows(first, 0).indexOf(group), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.junk_ignore_text).performClick();
        waitFor(() -> WhiteListManager.getInstance(app).getJunkPatchWhiteList().contains(cache.getParent()));
        first.findViewById(R.id.junk_ignore_list).performClick();
        Intent ignoreList = nextStarted(first);
        first.finish();

        assertEquals(null, row(rows(scan(main), 0), 0, null));
        assertTrue(cache.exists());

        Activity whiteList = FromStart.start(ignoreList);
        ListView ignored = (ListView) whiteList.findViewById(R.id.list);
        View entry = ignored.getAdapter().getView(1, null, ignored);
        assertEquals(app.getString(R.string.cache_name), ((TextView) entry.findViewById(R.id.textview_title)).getText().toString());
        entry.findViewById(R.id.removeBtn).performClick();
        assertFalse(WhiteListManager.getInstance(app).getJunkPatchWhiteList().contains(cache.getParent()));
    }

    @Test
    public void residualFolderScreenDeletesTheCheckedFoldersAndShowsTheResidualResult() throws Exception {
        // Nothing in the app starts ResidualCleanActivity; it takes the residue dialog's extras.
        File leftover = write("herocraft/level1.dat", 700);
        Activity screen = FromStart.start(new Intent(app, ResidualCleanActivity.class).putExtra("pkgName", "com.herocraft.game")
                .putExtra("appName", "Hero game").putExtra("foldSize", 700L).putExtra("dirList", new String[]{leftover.getParent()}));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        screen.findViewById(R.id.bottom_button).performClick();
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(10, result.getIntExtra("result_mode", -1));
        waitFor(() -> !leftover.getParentFile().exists());
        Activity page = FromStart.start(result);
        assertEquals(unnamed.FileSizeFormatter.valueToDiskSize(700), shown(page, R.id.current_clean_size));
        assertTrue(shown(page, R.id.current_description).contains("Hero game"));
    }

    @Test
    public void boostWhitelistTogglesAnAppAndTheShortcutBoostsOutsideIt() throws Exception {
        install("com.example.game", "Game");
        install("com.example.chat", "Chat");
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd("com.example.chat");
        MainActivity main = FromStart.main();
        // Advanced tools: the second shortcut row's middle tile is Game boost, whose ignore-list button opens the whitelist.
        RecyclerView tools = (RecyclerView) main.findViewById(R.id.recycler);
        Activity gameBoost = FromStart.open(tools.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.layout_2));
        Activity whiteList = FromStart.open(gameBoost.findViewById(R.id.btnIgnoreList));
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
        // Settings' Boost shortcut row pins the shortcut; the launcher starts its intent.
        settingsRow(main, "boost_shortcut");
        Intent launch = null;
        for (android.content.pm.ShortcutInfo pinned : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            launch = "memory_boost".equals(pinned.getId()) ? pinned.getIntent() : launch;
        }
        Activity shortcut = FromStart.start(launch);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        Intent result = shadowOf(shortcut).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("result_mode", -1));
        assertTrue(result.getBooleanExtra("isShortCut", false));
        assertTrue(shortcut.isFinishing());
    }
}
