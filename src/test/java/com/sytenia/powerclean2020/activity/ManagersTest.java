package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.FromStart;
import com.sytenia.powerclean2020.R;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import unnamed.ApkCleanDialog;
import unnamed.ApkDetailDialog;
import unnamed.ApkDownloadDialog;
import unnamed.ApkFilesFragment;
import unnamed.ApkListAdapter;
import unnamed.AppConstants;
import unnamed.AppDetail;
import unnamed.AppInfo4;
import unnamed.AppUninstallFragment;
import unnamed.AutoStartDialog;
import unnamed.DownloadListFragment;
import unnamed.DownloadSection;
import unnamed.DownloadSectionAdapter;
import unnamed.FileSizeFormatter;
import unnamed.GroupInfo;
import unnamed.ItemPagerAdapter;
import unnamed.Move2SdFragment;
import unnamed.MoveToSdDialog;
import unnamed.SaveSpaceResultDialog;
import unnamed.SelectableItem;
import unnamed.SpaceSaveCheckDialog;
import unnamed.TextFilter;
import unnamed.UninstallAppDialog;
import unnamed.UninstallDialog;

/** One test per job of the app manager and the download manager, plus the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagersTest.StatsShadow.class)
public class ManagersTest {
    private static final long MB = 1024 * 1024;
    private final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    private ServiceController<lionmobiService> service;

    /** The storage sizes the platform reports per uid (StorageStatsManager.queryStatsForUid). */
    @Implements(StorageStatsManager.class)
    public static class StatsShadow extends ShadowStorageStatsManager {
        static final Map<Integer, StorageStats> STATS = new HashMap<Integer, StorageStats>();

        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) {
            StorageStats stats = STATS.get(uid);
            return stats != null ? stats : new StorageStats();
        }
    }

    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // A fresh bus, so dialogs that earlier tests left registered don't get this test's events.
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void tearDown() {
        StatsShadow.STATS.clear();
        // the screens close, then the service stops
        FromStart.closeAll();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(0, screen);
        return screen;
    }

    private File write(String path, int bytes, long modified) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    private PackageInfo packageInfo(String pkg, String label, int uid, long updated) {
        PackageInfo info = FromStart.packageInfo(pkg, label);
        info.versionName = "1.0";
        info.versionCode = 1;
        info.lastUpdateTime = updated;
        info.applicationInfo.uid = uid;
        info.applicationInfo.enabled = true;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        return info;
    }

    /** A user app with the storage sizes the platform reports for it: code, data and cache bytes. */
    private PackageInfo install(String pkg, String label, int uid, long updated, long code, long data, long cache) {
        return install(packageInfo(pkg, label, uid, updated), code, data, cache);
    }

    private PackageInfo install(PackageInfo info, long code, long data, long cache) {
        int uid = info.applicationInfo.uid;
        StorageStats stats = new StorageStats();
        stats.codeBytes = code;
        stats.dataBytes = data;
        stats.cacheBytes = cache;
        StatsShadow.STATS.put(uid, stats);
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    private void grantUsageAccess() {
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // the main looper's clock follows the wall clock, so delayed messages come due
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void startService() throws Exception {
        service = Robolectric.buildService(lionmobiService.class).create();
        final lionmobiService s = service.get();
        waitFor(() -> s.isDBLoadingFinished() && s.isInstallAppLoadFinish());
    }

    /** Rows of MainActivity's advanced tools list: the first shortcut row (app manager third) and the download manager. */
    private static final int SHORTCUTS = 2, DOWNLOADS = 8;

    /** From the launcher to the entry of the advanced tools list, and the screen it opens. */
    private static Activity fromTools(int row, int entry) {
        RecyclerView tools = (RecyclerView) FromStart.main().findViewById(R.id.recycler);
        tools.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return FromStart.open(tools.findViewHolderForAdapterPosition(row).itemView.findViewById(entry));
    }

    /** The activity goes behind a system screen it started... */
    private static void away(Activity activity) {
        ReflectionHelpers.callInstanceMethod(activity, "performPause");
    }

    /** ...and comes back to the front. */
    private static void back(Activity activity) {
        ReflectionHelpers.callInstanceMethod(activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
    }

    /** Waits for the next start of target; the components started on the way are added to started. */
    private static Intent nextStarted(Activity activity, Class<?> target, final List<String> started) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                started.add(i.getComponent().getClassName());
                if (i.getComponent().getClassName().equals(target.getName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(ApkManagerActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AppInfo4) {
                names.add(((AppInfo4) item).getName());
            }
        }
        return names;
    }

    private static Dialog latestDialog(final Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private AppUninstallFragment openUninstallPage(ApkManagerActivity activity) throws Exception {
        AppUninstallFragment page = page(activity, AppUninstallFragment.class);
        final ListView list = (ListView) page.getView().findViewById(R.id.uninstall_list);
        waitFor(() -> {
            List<String> names = names(list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof AppInfo4 && ((AppInfo4) item).getSize() == 0) {
                    return false;
                }
            }
            return names.size() == 4;
        });
        return page;
    }

    private static void check(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.layout_apk_check).performClick();
    }

    @Test
    public void uninstallPageSortsSearchesBacksUpAndUninstallsTwoApps() throws Exception {
        grantUsageAccess();
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        File alphaApk = new File(app.getFilesDir(), "alpha.apk");
        FileOutputStream out = new FileOutputStream(alphaApk);
        out.write(new byte[4000]);
        out.close();
        PackageInfo alpha = packageInfo("com.example.alpha", "Alpha", 10101, now - 4 * day);
        alpha.applicationInfo.sourceDir = alphaApk.getAbsolutePath();
        install(alpha, 20 * MB, 8 * MB, 2 * MB);
        install("com.example.bravo", "Bravo", 10102, now - day, 6 * MB, 3 * MB, MB);
        install("com.example.charlie", "Charlie", 10103, now - 3 * day, 40 * MB, 10 * MB, 0);
        install("com.greenleaf.android.delta", "Delta", 10104, now - 2 * day, 15 * MB, 4 * MB, MB);
        write("offlineDict/words.db", 900, now);
        startService();

        ApkManagerActivity activity = (ApkManagerActivity) fromTools(SHORTCUTS, R.id.layout_3);
        AppUninstallFragment page = openUninstallPage(activity);
        ListView list = (ListView) page.getView().findViewById(R.id.uninstall_list);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Delta"), names(list));
        page.onItemClick(0);
        assertEquals(Arrays.asList("Charlie", "Alpha", "Delta", "Bravo"), names(list));
        assertEquals(30 * MB, ((AppInfo4) list.getAdapter().getItem(1)).getSize());
        page.onItemClick(2);
        assertEquals(Arrays.asList("Bravo", "Delta", "Charlie", "Alpha"), names(list));
        EditText search = (EditText) page.getView().findViewById(R.id.search_edit);
        search.setText("ha");
        assertEquals(Arrays.asList("Charlie", "Alpha"), names(list));
        search.setText("");
        assertEquals(4, names(list).size());

        // back up Alpha's APK to lionbackup, on a card with 1 GB free
        ShadowStatFs.registerStats(new File(AppConstants.lionBackupDir), 512 * 1024, 256 * 1024, 256 * 1024);
        check(list, 3);
        page.getView().findViewById(R.id.backup_button).performClick();
        final File backup = new File(AppConstants.lionBackupDir, "Alpha_1.0.apk");
        waitFor(() -> backup.length() == 4000);
        check(list, 3);

        // uninstall Bravo and Delta through the system uninstall screen
        check(list, 0);
        check(list, 1);
        page.getView().findViewById(R.id.uninstall_button).performClick();
        Dialog confirm = latestDialog(UninstallDialog.class);
        confirm.findViewById(R.id.ok_button).performClick();
        List<String> asked = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_DELETE, delete.getAction());
            asked.add(delete.getDataString());
        }
        Collections.sort(asked);
        assertEquals(Arrays.asList("package:com.example.bravo", "package:com.greenleaf.android.delta"), asked);
        away(activity);
        for (String pkg : new String[]{"com.example.bravo", "com.greenleaf.android.delta"}) {
            shadowOf(app.getPackageManager()).removePackage(pkg);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        back(activity);

        final List<String> started = new ArrayList<String>();
        Intent result = nextStarted(activity, FullScreenResultActivity.class, started);
        // Delta's leftover folder gets no residual prompt while the app manager uninstalls
        assertFalse(started.contains(ResidualCleanDialogActivity.class.getName()));
        assertEquals(6, result.getIntExtra("result_mode", -1));
        assertEquals(30 * MB, result.getLongExtra("results", -1));
        assertEquals(Arrays.asList("Charlie", "Alpha"), names(list));
    }

    @Test
    public void detailDialogShowsTheSizesAndACancelledUninstallReportsFailure() throws Exception {
        grantUsageAccess();
        long now = System.currentTimeMillis();
        install("com.example.app0", "App 0", 10200, now, 5 * MB, 2 * MB, MB);
        for (int i = 1; i < 4; i++) {
            install("com.example.app" + i, "App " + i, 10200 + i, now, i * MB, 0, 0);
        }
        startService();
        ActivityController<ApkManagerActivity> controller = open(ApkManagerActivity.class, null);
        AppUninstallFragment page = openUninstallPage(controller.get());
        ListView list = (ListView) page.getView().findViewById(R.id.uninstall_list);
        list.performItemClick(null, 0, 0);
        Dialog detail = latestDialog(UninstallAppDialog.class);
        assertEquals(app.getString(R.string.uninstall_detail_totalsize, FileSizeFormatter.valueToDiskSize(8 * MB)),
                ((TextView) detail.findViewById(R.id.total_size_text)).getText().toString());
        assertEquals(app.getString(R.string.uninstall_detail_cachesize, FileSizeFormatter.valueToDiskSize(MB)),
                ((TextView) detail.findViewById(R.id.cache_size_text)).getText().toString());
        detail.findViewById(R.id.ok_button).performClick();
        assertEquals("package:com.example.app0",
                shadowOf(controller.get()).getNextStartedActivityForResult().intent.getDataString());
        final Dialog progress = latestDialog(UninstallDialog.class);
        // the user backs out of the system screen: nothing is removed
        controller.pause().resume();
        final TextView status = (TextView) progress.findViewById(R.id.standard_content);
        waitFor(() -> app.getString(R.string.uninstall_failed).equals(status.getText().toString()));
        assertEquals(4, names(list).size());
        for (Intent i; (i = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains(FullScreenResultActivity.class.getName()));
        }
    }

    @Test
    public void sortChoiceIsKeptForTheNextVisit() throws Exception {
        app.getGlobalSettingPreference().edit().putInt("uninstall_def_sort_size", 0).commit();
        ActivityController<ApkManagerActivity> controller = open(ApkManagerActivity.class, null);
        AppUninstallFragment page = page(controller.get(), AppUninstallFragment.class);
        assertEquals(app.getString(R.string.sort_size_uninstall),
                ((TextView) page.getView().findViewById(R.id.tv_value)).getText().toString());
        page.onItemClick(2);
        assertEquals(2, app.getGlobalSettingPreference().getInt("uninstall_def_sort_size", -1));
    }

    @Test
    public void appUsageWarningTapOpensTheAppManagerByUsageAndBackGoesHome() {
        app.getGlobalSettingPreference().edit().putLong("launch_number", 1).putInt("uninstall_def_sort_size", 0).commit();
        // the warning's tap, as the host hands it to Splash
        Intent tap = new Intent(app, SplashActivity.class).putExtra("goto_activity", 10).putExtra("fromWarning", 1)
                .putExtra("notification2activity", 1).putExtra("fromAppUsageCheck", "app usage");
        ApkManagerActivity activity = (ApkManagerActivity) FromStart.splash(tap);
        AppUninstallFragment page = page(activity, AppUninstallFragment.class);
        assertEquals(app.getString(R.string.sort_freq_uninstall),
                ((TextView) page.getView().findViewById(R.id.tv_value)).getText().toString());
        assertEquals(1, app.getGlobalSettingPreference().getInt("uninstall_def_sort_size", -1));
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private ApkListAdapter apkAdapter(ApkFilesFragment page) {
        return (ApkListAdapter) ((ListView) page.getView().findViewById(R.id.apkfiles_list)).getAdapter();
    }

    @Test
    public void apkFilesAreGroupedByInstalledAndCleanedFromStorage() throws Exception {
        long now = System.currentTimeMillis();
        install("com.example.kept", "Kept", 10301, now, MB, 0, 0);
        File kept = write("Download/kept.apk", 3000, now);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(kept.getAbsolutePath(),
                packageInfo("com.example.kept", "Kept", 0, now));
        startService();
        // an APK saved after start is seen by the directory observer
        final File other = write("Download/other.apk", 5000, now);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(other.getAbsolutePath(),
                packageInfo("com.example.other", "Other", 0, now));
        waitFor(() -> app.getObserverApkList().contains(other.getAbsolutePath()));

        ApkManagerActivity activity = (ApkManagerActivity) fromTools(SHORTCUTS, R.id.layout_3);
        final ApkFilesFragment page = page(activity, ApkFilesFragment.class);
        waitFor(() -> apkAdapter(page).getSectionCount() == 2
                && page.getView().findViewById(R.id.apkfiles_list).getVisibility() == View.VISIBLE);
        ApkListAdapter adapter = apkAdapter(page);
        GroupInfo installed = ((TextFilter) adapter.getItem(0, -1)).getContent();
        GroupInfo notInstalled = ((TextFilter) adapter.getItem(1, -1)).getContent();
        assertEquals(R.string.installed, installed.titleRes);
        assertEquals(3000, installed.size);
        assertEquals("Kept", ((SelectableItem<AppInfo4>) adapter.getItem(0, 0)).getContent().getName());
        assertEquals(R.string.notinstalled, notInstalled.titleRes);
        assertEquals("Other", ((SelectableItem<AppInfo4>) adapter.getItem(1, 0)).getContent().getName());
        View header = adapter.getSectionHeaderView(0, null, (ListView) page.getView().findViewById(R.id.apkfiles_list));
        assertEquals(app.getString(R.string.installed), ((TextView) header.findViewById(R.id.header_name)).getText().toString());

        // Replace hands the installer the file through the app's provider, with leave to read it.
        adapter.getItemView(0, 0, null, (ListView) page.getView().findViewById(R.id.apkfiles_list)).performClick();
        latestDialog(ApkDetailDialog.class).findViewById(R.id.operation_text).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(3000, app.getContentResolver().openInputStream(install.getData()).readAllBytes().length);

        for (int section = 0; section < 2; section++) {
            adapter.getSectionHeaderView(section, null, (ListView) page.getView().findViewById(R.id.apkfiles_list))
                    .findViewById(R.id.all_check).performClick();
        }
        page.getView().findViewById(R.id.bottom_button).performClick();
        latestDialog(ApkCleanDialog.class).findViewById(R.id.ok_button).performClick();
        assertFalse(kept.exists());
        assertFalse(other.exists());
        assertEquals(8000, app.getGlobalSettingPreference().getLong("history_cleaned_size", 0));
        assertTrue(adapter.isNull());
    }

    /** With no apk found the button reads Rescan; tapping it finds an apk saved since. */
    @Test
    public void rescanFindsAnApkSavedAfterTheFirstScan() throws Exception {
        new File(root, "Download").mkdirs(); // the device's (empty) download folder
        startService();
        ApkManagerActivity activity = (ApkManagerActivity) fromTools(SHORTCUTS, R.id.layout_3);
        final ApkFilesFragment page = page(activity, ApkFilesFragment.class);
        final TextView button = (TextView) page.getView().findViewById(R.id.bottom_button);
        waitFor(() -> app.getString(R.string.rescan).contentEquals(button.getText()));
        final File added = write("Download/added.apk", 2000, System.currentTimeMillis());
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(added.getAbsolutePath(),
                packageInfo("com.example.added", "Added", 0, System.currentTimeMillis()));
        waitFor(() -> app.getObserverApkList().contains(added.getAbsolutePath()));
        button.performClick();
        waitFor(() -> page.getView().findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.apkfiles_list).getVisibility());
        assertEquals("Added", ((SelectableItem<AppInfo4>) apkAdapter(page).getItem(0, 0)).getContent().getName());
    }

    @Test
    public void moveToSdGoesThroughAppDetailsAndMovedAppsCanBeRestored() throws Exception {
        app.getGlobalSettingPreference().edit().putBoolean("support_app2sd", true).commit();
        // the app's storage volume is a mounted removable card
        File card = app.getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        long now = System.currentTimeMillis();
        PackageInfo movable = packageInfo("com.example.movable", "Movable", 10401, now);
        movable.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
        shadowOf(app.getPackageManager()).installPackage(movable);
        install("com.example.fixed", "Fixed", 10402, now, MB, 0, 0);
        startService();

        ApkManagerActivity activity = (ApkManagerActivity) fromTools(SHORTCUTS, R.id.layout_3);
        final Move2SdFragment page = page(activity, Move2SdFragment.class);
        final ListView list = (ListView) page.getView().findViewById(R.id.move2sd_list);
        waitFor(() -> names(list).size() == 1);
        assertEquals(Arrays.asList("Movable"), names(list));
        list.performItemClick(null, 0, 0);
        latestDialog(MoveToSdDialog.class).findViewById(R.id.ok_button).performClick();
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.movable", details.getDataString());

        // the system moves the app to the card
        away(activity);
        movable.applicationInfo.sourceDir = "/mnt/asec/com.example.movable-1/base.apk";
        shadowOf(app.getPackageManager()).installPackage(movable);
        back(activity);
        assertEquals(0, names(list).size());
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(app.getString(R.string.moved_app, 1), ((TextView) footer.findViewById(R.id.header_name)).getText().toString());
        MovedAppActivity moved = (MovedAppActivity) FromStart.open(footer);
        ListView movedList = (ListView) moved.findViewById(R.id.movedapp_list);
        assertEquals(Arrays.asList("Movable"), names(movedList));
        movedList.getAdapter().getView(0, null, movedList).findViewById(R.id.restore_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent restore = shadowOf(moved).getNextStartedActivityForResult().intent;
        assertEquals("package:com.example.movable", restore.getDataString());
        away(moved);
        movable.applicationInfo.sourceDir = "/data/app/com.example.movable-2/base.apk";
        shadowOf(app.getPackageManager()).installPackage(movable);
        back(moved);
        assertEquals(0, names(movedList).size());
        waitFor(() -> names(list).size() == 1);
    }

    @Test
    public void preinstalledAppsAreListedAndDisabledThroughAppDetails() throws Exception {
        grantUsageAccess();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            install("com.example.user" + i, "User " + i, 10500 + i, now, MB, 0, 0);
        }
        PackageInfo preloaded = packageInfo("com.vendor.weather", "Weather", 10510, now);
        preloaded.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(preloaded);
        PackageInfo media = packageInfo("android.process.media", "Media storage", 10511, now);
        media.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(media);
        startService();
        AppUninstallFragment page = openUninstallPage((ApkManagerActivity) fromTools(SHORTCUTS, R.id.layout_3));
        ListView list = (ListView) page.getView().findViewById(R.id.uninstall_list);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        PreinstallActivity preinstall = (PreinstallActivity) FromStart.open(footer.findViewById(R.id.preinstall_layout));
        final ListView apps = (ListView) preinstall.findViewById(R.id.preinstall_list);
        waitFor(() -> apps.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Weather"), names(apps));
        apps.getAdapter().getView(1, null, apps).findViewById(R.id.disable_button).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.disable), ((TextView) detail.findViewById(R.id.ok_button)).getText().toString());
        detail.findViewById(R.id.ok_button).performClick();
        Intent details = shadowOf(preinstall).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.vendor.weather", details.getDataString());

        // the user disables it on the details screen
        away(preinstall);
        preloaded.applicationInfo.enabled = false;
        shadowOf(app.getPackageManager()).installPackage(preloaded);
        back(preinstall);
        apps.getAdapter().getView(1, null, apps).findViewById(R.id.disable_button).performClick();
        assertEquals(app.getString(R.string.enable),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ok_button)).getText().toString());

        // the apps that cannot be disabled only open their details
        PreinstallUnDisabledActivity undisabled = (PreinstallUnDisabledActivity)
                FromStart.open(apps.getAdapter().getView(apps.getAdapter().getCount() - 1, null, apps));
        ListView kept = (ListView) undisabled.findViewById(R.id.preinstall_list);
        assertEquals(Arrays.asList("Media storage"), names(kept));
        kept.performItemClick(null, 1, 0);
        latestDialog(AutoStartDialog.class).findViewById(R.id.ok_button).performClick();
        assertEquals("package:android.process.media",
                shadowOf(undisabled).getNextStartedActivityForResult().intent.getDataString());
    }

    private static long daysAgo(int days) {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.add(Calendar.DAY_OF_YEAR, -days);
        return noon.getTimeInMillis();
    }

    private static List<String> sections(DownloadSectionAdapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int s = 0; s < adapter.getSectionCount(); s++) {
            DownloadSection section = (DownloadSection) adapter.getItem(s, -1);
            StringBuilder text = new StringBuilder(section.getContent().label).append(":");
            for (SelectableItem<AppDetail> item : section.getItems()) {
                text.append(" ").append(item.getContent().label);
            }
            out.add(text.toString());
        }
        return out;
    }

    @Test
    public void downloadsAreSortedIntoTabsAndDateSectionsAndDeleted() throws Exception {
        long now = System.currentTimeMillis();
        File photo = write("Download/photo.jpg", 1000, now - 60000);
        File zip = write("Download/pack.zip", 700, now - 60000);
        write("Download/song.mp3", 2000, daysAgo(1));
        write("Download/report.pdf", 3000, daysAgo(3));
        write("Download/setup.apk", 4000, daysAgo(10));
        File notes = write("bluetooth/notes.txt", 500, now - 60000);
        write("bluetooth/clip.mp4", 6000, daysAgo(40));

        DownloadManagerActivity activity = (DownloadManagerActivity) fromTools(DOWNLOADS, R.id.more_layout);
        final View loading = activity.findViewById(R.id.loading_view);
        waitFor(() -> loading.getVisibility() == View.GONE);
        ItemPagerAdapter pages = (ItemPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals(5, pages.getCount());
        String today = app.getString(R.string.today);
        DownloadSectionAdapter all = pages.getItem(0).getAdapter();
        assertEquals(Arrays.asList(
                today + ": notes.txt pack.zip photo.jpg",
                app.getString(R.string.yesterday) + ": song.mp3",
                app.getString(R.string.within_week) + ": report.pdf",
                app.getString(R.string.week_ago) + ": setup.apk",
                app.getString(R.string.month_ago) + ": clip.mp4"), sortedItems(sections(all)));
        assertEquals(Arrays.asList(today + ": photo.jpg", app.getString(R.string.yesterday) + ": song.mp3"),
                sections(pages.getItem(1).getAdapter()));
        assertEquals(Arrays.asList(app.getString(R.string.within_week) + ": report.pdf"), sections(pages.getItem(2).getAdapter()));
        assertEquals(Arrays.asList(today + ": notes.txt", app.getString(R.string.month_ago) + ": clip.mp4"),
                sections(pages.getItem(3).getAdapter()));
        assertEquals(Arrays.asList(today + ": pack.zip", app.getString(R.string.week_ago) + ": setup.apk"),
                sortedItems(sections(pages.getItem(4).getAdapter())));

        // delete today's downloads from the "all" tab
        ListView list = (ListView) pages.getItem(0).getView().findViewById(R.id.list);
        // the apk (row 9, after four headers and five files) opens in the installer through the provider
        list.performItemClick(null, 9, 0);
        latestDialog(ApkDownloadDialog.class).findViewById(R.id.ok_button).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        all.getSectionHeaderView(0, null, list).findViewById(R.id.check_layout).performClick();
        activity.findViewById(R.id.bottom_button).performClick();
        latestDialog(SpaceSaveCheckDialog.class).findViewById(R.id.ok_button).performClick();
        latestDialog(SaveSpaceResultDialog.class);
        assertFalse(photo.exists());
        assertFalse(zip.exists());
        assertFalse(notes.exists());
        assertEquals(app.getString(R.string.yesterday) + ": song.mp3", sections(all).get(0));
        assertEquals(Arrays.asList(app.getString(R.string.yesterday) + ": song.mp3"), sections(pages.getItem(1).getAdapter()));
        assertEquals(Arrays.asList(app.getString(R.string.month_ago) + ": clip.mp4"), sections(pages.getItem(3).getAdapter()));
    }

    /** Items within a section come in listing order, which the file system decides. */
    private static List<String> sortedItems(List<String> sections) {
        List<String> out = new ArrayList<String>();
        for (String s : sections) {
            String[] parts = s.split(": ");
            String[] items = parts[1].split(" ");
            Arrays.sort(items);
            out.add(parts[0] + ": " + String.join(" ", items));
        }
        return out;
    }

    @Test
    public void sectionHeaderClosesAndReopensWithoutDuplicates() throws Exception {
        write("Download/a.jpg", 100, System.currentTimeMillis());
        write("Download/b.jpg", 100, System.currentTimeMillis());
        DownloadManagerActivity activity = open(DownloadManagerActivity.class, null).get();
        final View loading = activity.findViewById(R.id.loading_view);
        waitFor(() -> loading.getVisibility() == View.GONE);
        DownloadListFragment tab = ((ItemPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(0);
        DownloadSectionAdapter adapter = tab.getAdapter();
        ListView list = (ListView) tab.getView().findViewById(R.id.list);
        assertEquals(2, adapter.getCountForSection(0));
        list.performItemClick(null, 0, 0);
        assertEquals(0, adapter.getCountForSection(0));
        list.performItemClick(null, 0, 0);
        assertEquals(2, adapter.getCountForSection(0));
    }
}
