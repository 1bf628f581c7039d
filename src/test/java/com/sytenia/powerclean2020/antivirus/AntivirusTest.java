package com.sytenia.powerclean2020.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.FromStart;
import com.sytenia.powerclean2020.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import de.greenrobot.event.EventBus;
import scanserver.ScanServer;
import unnamed.AdPrefs;
import unnamed.AesCipher;
import unnamed.DaoFactory;
import unnamed.DateUtils;

/**
 * Antivirus jobs: scan (AntivirusActivity + AntivirusScanner against the scan-server stand-in),
 * threat list and removal, result page, virus-definition update. The job tests start from the
 * launcher (Splash -> MainActivity -> antivirus button); the others check the scan's rules.
 * Needs the JVM setting -Djdk.net.hosts.file=src/test/resources/hosts (scan-service.example =
 * 127.0.0.1); the stand-in listens on its port 80.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {
    private static final String PKG = "com.sytenia.powerclean2020.antivirus.";
    private static final String VIRUS_PKG = "com.example.sample";
    // Its MD5 is listed in stubs/scanserver/signatures.txt as Android.Test.Sample.
    private static final String VIRUS_APK = "PowerClean antivirus test sample";

    private Application app;
    private ScanServer server;
    private String[] cipherSettings;

    @Before
    public void setUp() throws Exception {
        // A fresh bus, so subscribers that earlier test classes left registered don't get our events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        app = RuntimeEnvironment.getApplication();
        cipherSettings = new String[]{AesCipher.keyText, AesCipher.ivText};
        AesCipher.keyText = "scan-service test key";
        AesCipher.ivText = "0123456789abcdef";
        resetScanCache();
        install("com.example.notes", "Notes", "notes app", 0);
        install("com.example.game", "Game", "game app", 0);
        install(VIRUS_PKG, "Sample", VIRUS_APK, 0);
        // The virus definitions were updated today, so no update prompt comes first.
        AdPrefs.put(app, "old_virus_code", DateUtils.getDateStringForToday());
        startServer();
    }

    @After
    public void tearDown() throws Exception {
        FromStart.closeAll();
        if (server != null) {
            server.stop();
        }
        resetScanCache();
        AesCipher.keyText = cipherSettings[0];
        AesCipher.ivText = cipherSettings[1];
    }

    /** DaoFactory keeps its database in a static: each test starts with an empty scan cache. */
    private static void resetScanCache() throws Exception {
        Field instance = DaoFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object factory = instance.get(null);
        if (factory != null) {
            Field helper = DaoFactory.class.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            ((SQLiteOpenHelper) helper.get(factory)).close();
            instance.set(null, null);
        }
    }

    // From the main page's antivirus button: the scan lists the app whose APK is a signature.
    @Test
    public void scanFromTheMainPageListsTheAppWhoseApkIsASignatureAsVirus() throws Exception {
        Activity scan = FromStart.open(FromStart.main().findViewById(R.id.bt_antivirus));
        assertEquals(6, scan.getIntent().getIntExtra("from", 0));
        Intent next = awaitNext();
        assertEquals(PKG + "AntivirusListActivity", next.getComponent().getClassName());
        assertEquals(1, server.answered());
        List<String> rows = rowTexts(FromStart.start(next));
        assertTrue(rows.toString(), rows.contains("sample"));
        assertTrue(rows.contains("Android.Test.Sample"));
        assertFalse(rows.contains("notes"));
        assertFalse(rows.contains("game"));
    }

    @Test
    public void secondScanWithinThreeDaysAnswersFromTheCache() throws Exception {
        scan(new Intent());
        Intent next = scan(new Intent().putExtra("fromWarning", 1));
        assertEquals(1, server.answered());
        assertEquals(PKG + "AntivirusListActivity", next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("from", 0)); // from a warning, the list's Back goes to the main page
        assertTrue(rowTexts(Robolectric.buildActivity(built("AntivirusListActivity"), next).setup().get())
                .contains("Android.Test.Sample"));
    }

    @Test
    public void serverDownEndsWithTheCachedOrSafeResult() throws Exception {
        server.stop();
        server = null;
        Intent next = scan(new Intent()); // nothing cached: the offline result is safe
        assertEquals(PKG + "AntivirusResultActivity", next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("result_mode", 0));
        assertEquals(-1, next.getIntExtra("virusSize", 0));

        startServer();
        scan(new Intent());
        server.stop();
        server = null;
        install("com.example.new", "New", "new app", 0);
        next = scan(new Intent()); // the new app cannot be checked; the cached threat is still listed
        assertTrue(rowTexts(Robolectric.buildActivity(built("AntivirusListActivity"), next).setup().get())
                .contains("Android.Test.Sample"));
    }

    @Test
    public void systemAppsAreNotScannedAndWhiteListedThreatsAreDropped() throws Exception {
        install("com.example.system", "System", VIRUS_APK, ApplicationInfo.FLAG_SYSTEM);
        List<String> rows = rowTexts(Robolectric.buildActivity(built("AntivirusListActivity"), scan(new Intent())).setup().get());
        assertTrue(rows.contains("sample"));
        assertFalse(rows.contains("system"));
        ((ApplicationEx) app).getGlobalSettingPreference().edit()
                .putStringSet("virus_white_list", new HashSet<String>(Arrays.asList(VIRUS_PKG))).apply();
        install("com.example.new", "New", "new app", 0);
        Intent next = scan(new Intent());
        assertEquals(2, server.answered());
        assertEquals(PKG + "AntivirusResultActivity", next.getComponent().getClassName());
        assertEquals(-1, next.getIntExtra("virusSize", 0));
    }

    // From the main page: "One tap solve" uninstalls the threat; the result page says so.
    @Test
    public void oneTapSolveUninstallsTheThreatAndTheResultPageSaysSo() throws Exception {
        FromStart.open(FromStart.main().findViewById(R.id.bt_antivirus));
        Activity list = FromStart.start(awaitNext());
        TextView button = (TextView) list.findViewById(R.id.bottom_button);
        assertTrue(button.getText().toString().endsWith("(1)"));
        button.performClick();
        Intent uninstall = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + VIRUS_PKG, uninstall.getDataString());

        shadowOf(app.getPackageManager()).deletePackage(VIRUS_PKG);
        shadowOf(list).receiveResult(uninstall, Activity.RESULT_OK, null);
        Intent result = shadowOf(list).getNextStartedActivity();
        assertEquals(PKG + "AntivirusResultActivity", result.getComponent().getClassName());
        assertEquals(11, result.getIntExtra("result_mode", 0));
        assertEquals(1, result.getIntExtra("virusSize", 0));
        assertEquals(0, result.getIntExtra("ignoreSize", -1));
        Activity page = FromStart.start(result);
        assertEquals("1 threats removed", ((TextView) page.findViewById(R.id.txt_clean_result)).getText().toString());
    }

    @Test
    public void resultPageTexts() throws Exception {
        assertEquals("Your phone is safe", resultText(new Intent().putExtra("virusSize", -1), R.id.current_description));
        assertEquals("No threats found", resultText(new Intent().putExtra("virusSize", -1), R.id.txt_clean_result));
        assertEquals("1 threats removed", resultText(new Intent().putExtra("virusSize", 1), R.id.txt_clean_result));
        Intent remaining = new Intent().putExtra("virusSize", 2).putExtra("ignoreSize", 1);
        assertEquals("1 threats remain", resultText(remaining, R.id.txt_clean_result));
        assertEquals("Threats found", resultText(remaining, R.id.current_description));
        assertEquals("Virus definitions are up to date",
                resultText(new Intent().putExtra("result_mode", 12), R.id.txt_result_performance_small));

        Intent back = backFrom(Robolectric.buildActivity(built("AntivirusResultActivity"),
                new Intent().putExtra("result_mode", 12)).setup().get());
        assertEquals(PKG + "AntivirusActivity", back.getComponent().getClassName());
        assertEquals(5, back.getIntExtra("from", 0));
        back = backFrom(Robolectric.buildActivity(built("AntivirusResultActivity"),
                new Intent().putExtra("virusSize", -1).putExtra("fromWarning", 2)).setup().get());
        assertEquals("com.sytenia.powerclean2020.activity.MainActivity", back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("mainpageTab", 0));
    }

    @Test
    public void outdatedDefinitionsOfferTheUpdateFirst() throws Exception {
        AdPrefs.put(app, "old_virus_code", "20200101");
        Robolectric.buildActivity(built("AntivirusActivity"), new Intent().putExtra("from", 6)).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Current version: 20200101", ((TextView) dialog.findViewById(R.id.tv_current_version)).getText().toString());
        dialog.findViewById(R.id.ok_button).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PKG + "AntivirusResultActivity", next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("result_mode", 0));
        assertEquals(DateUtils.getDateStringForToday(), AdPrefs.get(app, "old_virus_code", ""));
        assertEquals(0, server.answered());
    }

    /** Starts the stand-in on port 80, waiting while another run on this machine holds the port. */
    private void startServer() throws Exception {
        ScanServer started = new ScanServer(new File("stubs/scanserver/signatures.txt"));
        for (int i = 0; ; i++) {
            try {
                started.start();
                break;
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        server = started;
    }

    private void install(String pkg, String label, String apkContent, int flags) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "apks");
        dir.mkdirs();
        File apk = new File(dir, pkg + ".apk");
        Files.write(apk.toPath(), apkContent.getBytes(StandardCharsets.US_ASCII));
        PackageInfo info = FromStart.packageInfo(pkg, label);
        info.lastUpdateTime = 1000;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Starts AntivirusActivity and waits for the screen that the scan opens. */
    private Intent scan(Intent intent) throws Exception {
        Robolectric.buildActivity(built("AntivirusActivity"), intent).setup();
        return awaitNext();
    }

    /** Runs the main looper until the scan opens the next screen. */
    private Intent awaitNext() throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        fail("the scan opened no screen");
        return null;
    }

    private String resultText(Intent intent, int id) throws Exception {
        Activity result = Robolectric.buildActivity(built("AntivirusResultActivity"), intent).setup().get();
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    /** Presses Back once the result animation (main looper time, TaskRunner threads) lets it act. */
    private Intent backFrom(Activity activity) throws Exception {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the page itself started
        }
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            activity.onBackPressed();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        fail("Back did nothing");
        return null;
    }

    /** The texts of every row the threat list's adapter shows. */
    private static List<String> rowTexts(Activity list) {
        ListView listView = (ListView) list.findViewById(R.id.antivirus_list);
        ListAdapter adapter = listView.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            collectTexts(adapter.getView(i, null, listView), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> built(String simpleName) {
        try {
            return (Class<? extends Activity>) Class.forName(PKG + simpleName);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(simpleName + " is not in the build");
        }
    }
}
