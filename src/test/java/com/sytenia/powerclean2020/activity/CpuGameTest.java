package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.FromStart;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;
import com.sytenia.powerclean2020.service.lionmobiService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import gameserver.GameServer;
import unnamed.AppInfoManager;
import unnamed.CodeMessage;
import unnamed.ContentHolder;
import unnamed.FlagHolder;
import unnamed.GameChecker;
import unnamed.IntValue;
import unnamed.ProcessInfo;
import unnamed.ProcessManager;
import unnamed.SpUtil;

/**
 * CPU cooler, battery saver page and game boost, started the way the host starts them, on
 * processes, packages and broadcasts made for each run. The game-check server is the stand-in in
 * stubs/gameserver; it needs the JVM setting -Djdk.net.hosts.file=src/test/resources/hosts
 * (gamebooster.example = 127.0.0.1), else the server tests are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CpuGameTest.KillRecordingActivityManager.class)
public class CpuGameTest {
    private static final String BUSY = "com.example.busy";
    private static final String IDLE = "com.example.idle";
    private static final String RACING = "com.example.racing";
    private static final String PUZZLE = "com.example.puzzle";
    private static final String NOTES = "com.example.notes";

    /** The host's process table, recording the packages the app asks to kill. */
    @Implements(ActivityManager.class)
    public static class KillRecordingActivityManager extends ShadowActivityManager {
        static final Set<String> killed = ConcurrentHashMap.newKeySet();
        static final Map<Integer, Integer> pssKb = new ConcurrentHashMap<Integer, Integer>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
            }
            return infos;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new CopyOnWriteArrayList<Object>();
    private ServiceController<lionmobiService> service;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        KillRecordingActivityManager.killed.clear();
        KillRecordingActivityManager.pssKb.clear();
        // A fresh bus, so subscribers that earlier test classes left registered don't get our events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Singletons of the service's parts left by earlier tests would still hold their old context.
        fresh(GameChecker.class);
        fresh(AppInfoManager.class);
        fresh(ProcessManager.class);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        FromStart.closeAll();
        if (service != null) {
            service.destroy();
        }
        ApplicationEx.cpuTemperature = 0;
        ApplicationEx.batteryTemperature = 0;
        if (server != null) {
            server.stop();
        }
    }

    public void onEvent(IntValue event) {
        events.add(event.value);
    }

    public void onEvent(ContentHolder event) {
        events.add(event);
    }

    // ---- jobs ----

    @Test
    public void cpuCoolerFromTheToolsListListsTheBusyProcessWithItsCpuShareAndBoostStopsIt() throws Exception {
        install(BUSY, "Busy", false);
        install(IDLE, "Idle", false);
        // The busy process is this JVM, so /proc holds its CPU time; the idle one has no /proc entry.
        int pid = (int) ProcessHandle.current().pid();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(BUSY, pid, new String[]{BUSY}),
                new ActivityManager.RunningAppProcessInfo(IDLE, 999999, new String[]{IDLE})));
        // The CPU sensor the monitor reads (millidegrees), over the 60 degree threshold so the tile
        // asks for a scan, and the battery at 38.5 degrees.
        File sensor = new File(Environment.getExternalStorageDirectory(), "cpu_temp");
        sensor.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(sensor);
        writer.write("65000\n");
        writer.close();
        app.getSharedPreferences("com.sytenia.powerclean2020_preferences", 0).edit()
                .putString("global_temp_path", sensor.getPath()).commit();
        startService();
        waitFor(() -> ApplicationEx.cpuTemperature == 65);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 385).putExtra(BatteryManager.EXTRA_LEVEL, 60)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        waitFor(() -> ApplicationEx.batteryTemperature == 38);

        Thread spinner = spin();
        Activity screen = FromStart.open(tool(FromStart.main(), R.id.layout_1));
        assertEquals(CPUBoostActivity.class, screen.getClass());
        ListView list = screen.findViewById(R.id.cpuboost_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        spinner.interrupt();
        assertEquals(1, list.getAdapter().getCount());
        ProcessInfo row = (ProcessInfo) list.getAdapter().getItem(0);
        assertEquals(BUSY, row.getProcess_PackgeName());
        assertTrue(row.getProcess_Cpu() > 0 && row.getProcess_Cpu() <= 100);
        View rowView = list.getAdapter().getView(0, null, list);
        assertTrue(texts(rowView).contains((int) row.getProcess_Cpu() + "%"));
        assertEquals("65℃", ((TextView) screen.findViewById(R.id.txt_temp)).getText().toString());

        screen.findViewById(R.id.bt_boost).performClick();
        Intent result = nextStarted(screen);
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("result_mode", 0));
        waitFor(() -> KillRecordingActivityManager.killed.contains(BUSY));
        assertTrue(ApplicationEx.getInstance().getGlobalSettingPreference().getLong("last_cpu_boost_time", 0) > 0);
    }

    @Test
    public void batterySaverFromTheDeviceBatteryCardShowsTheLevelAndTheThreeBiggestApps() throws Exception {
        String[] apps = {"com.example.a", "com.example.b", "com.example.c", "com.example.d"};
        int[] pssKb = {10000, 40000, 30000, 20000};
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = new java.util.ArrayList<>();
        for (int i = 0; i < apps.length; i++) {
            install(apps[i], apps[i], false);
            running.add(new ActivityManager.RunningAppProcessInfo(apps[i], 200 + i, new String[]{apps[i]}));
            KillRecordingActivityManager.pssKb.put(200 + i, pssKb[i]);
        }
        shadowOf(am).setProcesses(running);

        MainActivity main = FromStart.main();
        main.findViewById(R.id.tab_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = FromStart.open(main.findViewById(R.id.layout_battery_card));
        assertEquals(BatteryLPPageActivity.class, screen.getClass());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ListView list = screen.findViewById(R.id.activity_battery_lp_list);
        waitFor(() -> list.getAdapter() != null && screen.findViewById(R.id.lp_battery_save_btn).getVisibility() == View.VISIBLE);
        assertEquals(3, list.getAdapter().getCount());
        Set<String> shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("50"));
        assertTrue(shown.toString(), shown.contains("Extend battery time by 10%"));
    }

    @Test
    public void gameBoostFindsTheInstalledGamesThroughTheServerAndLaunchesOne() throws Exception {
        startGameServer();
        install(RACING, "Racing", true);
        install(PUZZLE, "Puzzle", true);
        install(NOTES, "Notes", true);
        startService();
        // AppInfoManager's first load posts CodeMessage(0) for GameChecker, which asks the server. The
        // service may create GameChecker after that post (a race in its start), so it is posted again
        // once both are up.
        waitFor(() -> ApplicationEx.getInstance().getInstallAppMap() != null
                && ApplicationEx.getInstance().getInstallAppMap().containsKey(RACING) && singleton(GameChecker.class) != null);
        EventBus.getDefault().post(new CodeMessage(0));
        waitFor(() -> events.contains(1));
        assertTrue(server.answered() >= 1);
        assertTrue(GameChecker.isGame(app, RACING));
        assertFalse(GameChecker.isGame(app, NOTES));

        Activity screen = FromStart.open(tool(FromStart.main(), R.id.layout_2));
        assertEquals(GameBoostActivity.class, screen.getClass());
        waitFor(() -> savedGames().size() == 2);
        assertEquals(new HashSet<String>(Arrays.asList(RACING, PUZZLE)), savedGames());
        GridView grid = screen.findViewById(R.id.boost_games);
        Set<String> cells = new HashSet<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.addAll(texts(grid.getAdapter().getView(i, null, grid)));
        }
        assertTrue(cells.toString(), cells.containsAll(Arrays.asList("Racing", "Puzzle")));
        assertFalse(cells.contains("Notes"));

        // With the accessibility service on, tapping a game boosts it through PowerBoostActivity,
        // which has each other app stopped (here each stop times out) and then launches the game.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, PowerAccessibilityService.class).flattenToString());
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.btnLaunch).performClick();
        Intent boost = nextStarted(screen);
        assertEquals(PowerBoostActivity.class.getName(), boost.getComponent().getClassName());
        String game = boost.getStringExtra("gamepackage");
        assertTrue(RACING.equals(game) || PUZZLE.equals(game));
        FromStart.start(boost);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13)); // two stops of 6 s at most
        // The host hands back the started intents last first: the game's launch, then the stops.
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(game, launch.getComponent().getPackageName());
        Set<String> stopped = new HashSet<String>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction())) {
            stopped.add(next.getData().getSchemeSpecificPart());
        }
        assertTrue(stopped.toString(), stopped.contains(NOTES) && !stopped.contains(game));
    }

    @Test
    public void gameListAddsAnAppAndEditRemovesAGame() throws Exception {
        install(RACING, "Racing", true);
        install(NOTES, "Notes", true);
        SpUtil.putToNew(app, "boost_games", "[{\"package\":\"" + RACING + "\",\"time\":1}]");
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("gameboost_firstrun", false).commit();
        startService();
        Activity games = FromStart.start(new Intent(app, GameBoostActivity.class));
        GridView grid = games.findViewById(R.id.boost_games);
        assertEquals(1, grid.getAdapter().getCount());

        // "+": the app list offers the installed apps that are not games yet; adding one saves it.
        Activity list = FromStart.open(games.findViewById(R.id.pnlAddGame));
        ListView others = list.findViewById(R.id.otherappsList);
        waitFor(() -> others.getAdapter().getCount() == 1);
        others.getAdapter().getView(0, null, others).findViewById(R.id.addBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new HashSet<String>(Arrays.asList(RACING, NOTES)), savedGames());
        assertEquals(2, grid.getAdapter().getCount());

        // Edit (long press) turns the cells' buttons into delete buttons.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.pnlGameCell).performLongClick();
        View cell = grid.getAdapter().getView(0, null, grid);
        String removed = ((GameBoostActivity.GameItem) grid.getAdapter().getItem(0)).packageName;
        cell.findViewById(R.id.item_delete).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(savedGames().contains(removed));
        assertEquals(1, savedGames().size());
    }

    /** A long press on a game's icon only turns on edit; letting go does not delete the game. */
    @Test
    public void longPressOnAGameIconKeepsTheGame() throws Exception {
        install(RACING, "Racing", true);
        SpUtil.putToNew(app, "boost_games", "[{\"package\":\"" + RACING + "\",\"time\":1}]");
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("gameboost_firstrun", false).commit();
        Activity games = FromStart.start(new Intent(app, GameBoostActivity.class));
        GridView grid = games.findViewById(R.id.boost_games);
        View icon = grid.getChildAt(0).findViewById(R.id.process_icon);
        long down = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        icon.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singleton(RACING), savedGames());
        assertEquals(1, grid.getAdapter().getCount());
    }

    /** On a fresh install (no game saved yet) a game installed later is added to game boost. */
    @Test
    public void gameInstalledWhileNoGameIsSavedIsAddedToGameBoost() throws Exception {
        startGameServer();
        startService();
        waitFor(() -> ApplicationEx.getInstance().getInstallAppMap() != null && singleton(GameChecker.class) != null);
        install(RACING, "Racing", true);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + RACING)));
        waitFor(() -> GameChecker.isGame(app, RACING)); // the server answered
        assertEquals(Collections.singleton(RACING), savedGames());
    }

    /** Game boost opened through Splash (goto_activity 4, fromWarning 3) goes back to the tools tab. */
    @Test
    public void gameBoostOpenedThroughSplashGoesBackToTheToolsTab() throws Exception {
        Activity games = FromStart.splash(new Intent(app, SplashActivity.class).putExtra("goto_activity", 4));
        assertEquals(GameBoostActivity.class, games.getClass());
        games.onBackPressed();
        assertEquals(1, ((MainActivity) FromStart.start(nextStarted(games))).getIndex());
    }

    /** Without power boost (API < 16) a tapped game goes to the full-screen boost, which launches it. */
    @Test
    public void fullScreenBoostLaunchesTheGame() throws Exception {
        install(RACING, "Racing", true);
        Activity full = Robolectric.buildActivity(GameBoostFullScreenActivity.class,
                new Intent().putExtra("gamepackage", RACING)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent launched = nextStarted(full);
        assertEquals(RACING, launched.getComponent().getPackageName());
    }

    // ---- rules ----

    @Test
    public void cpuScanAnswersOnlyProcessesThatUsedCpu() throws Exception {
        install(IDLE, "Idle", false);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(IDLE, 999999, new String[]{IDLE})));
        ProcessManager manager = ProcessManager.initInstance(app);
        try {
            EventBus.getDefault().post(new FlagHolder(2));
            waitFor(() -> !events.isEmpty());
            assertTrue(((ContentHolder) events.get(0)).getContent().isEmpty());
        } finally {
            manager.unregister();
        }
    }

    @Test
    public void gameCheckWithNothingToAskStillReportsDone() throws Exception {
        ApplicationEx.getInstance().setInstallAppMap(new java.util.HashMap<String, String>());
        GameChecker.initInstance(app).requestGamePackages();
        waitFor(() -> events.contains(1));
        assertEquals(Arrays.asList(0, 1), events);
    }

    @Test
    public void gameCheckWithTheServerDownSavesNoGame() throws Exception {
        assertTrue("gamebooster.example is not mapped (hosts setting)", mapped());
        install(RACING, "Racing", true);
        ApplicationEx.getInstance().setInstallAppMap(new java.util.HashMap<String, String>(
                java.util.Collections.singletonMap(RACING, "racing")));
        GameChecker.initInstance(app).requestGamePackages();
        waitFor(() -> events.contains(1));
        assertFalse(GameChecker.isGame(app, RACING));
    }

    // ---- helpers ----

    /** A tile of the advanced tools list's second shortcut row: CPU cooler, game boost, ... */
    private static View tool(MainActivity main, int tile) {
        RecyclerView tools = main.findViewById(R.id.recycler);
        return tools.findViewHolderForAdapterPosition(3).itemView.findViewById(tile);
    }

    private void startService() throws Exception {
        service = Robolectric.buildService(lionmobiService.class).create();
    }

    private void startGameServer() throws Exception {
        assertTrue("gamebooster.example is not mapped (hosts setting)", mapped());
        GameServer stub = new GameServer(new File("stubs/gameserver/games.txt"));
        // Port 443 may still be held by another test run on this machine; wait for it.
        for (int i = 0; ; i++) {
            try {
                stub.start();
                break;
            } catch (java.net.BindException busy) {
                if (i == 120) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
        server = stub;
    }

    private static boolean mapped() {
        try {
            return InetAddress.getByName("gamebooster.example").isLoopbackAddress();
        } catch (Exception e) {
            return false;
        }
    }

    private void install(String packageName, String label, boolean launchable) throws Exception {
        PackageInfo info = FromStart.packageInfo(packageName, label);
        info.applicationInfo.enabled = true;
        File apk = new File(Environment.getExternalStorageDirectory(), "apks/" + packageName + ".apk");
        apk.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(apk);
        writer.write(label);
        writer.close();
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private Set<String> savedGames() throws Exception {
        Set<String> games = new HashSet<String>();
        String json = (String) SpUtil.getByTransfer(app, "boost_games", "");
        if (!json.isEmpty()) {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                games.add(array.getJSONObject(i).getString("package"));
            }
        }
        return games;
    }

    /** Keeps one core busy, so this JVM's process shows CPU time during the scan. */
    private static Thread spin() {
        Thread thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                Math.sqrt(Math.random());
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static Object singleton(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        return field.get(null);
    }

    private static void fresh(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        Object old = field.get(null);
        if (old != null && EventBus.getDefault().isRegistered(old)) {
            EventBus.getDefault().unregister(old);
        }
        field.set(null, null);
    }

    private static Set<String> texts(View view) {
        Set<String> texts = new HashSet<String>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds (timers and background threads included). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
