package com.sytenia.powerclean2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: reaches a screen the way a user does. The launcher starts SplashActivity, Splash
 * goes on to MainActivity, and each click's started intent is handed to the host, which builds the
 * activity it names with that very intent.
 */
public final class FromStart {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private FromStart() {
    }

    /** Launches Splash from the launcher and returns the MainActivity that it goes on to. */
    public static MainActivity main() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity main = splash(launcher);
        assertEquals(MainActivity.class, main.getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (MainActivity) main;
    }

    /** Launches Splash with the intent (the launcher's, a notification's) and starts where it goes. */
    public static Activity splash(Intent intent) {
        return start(splashIntent(intent));
    }

    /** Launches Splash with the intent and returns the intent that it starts. */
    public static Intent splashIntent(Intent intent) {
        opened.add(Robolectric.buildActivity(SplashActivity.class, intent).setup());
        // Splash leaves on its timers, or on a message that a background thread of its ad wait
        // posts, so the main looper runs in steps while that thread gets real time.
        for (int step = 0; step < 400; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Splash started nothing");
    }

    /** Clicks the entry and starts the activity that the click asked for. */
    public static Activity open(View entry) {
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the click started nothing", next);
        return start(next);
    }

    /** Starts the activity that an intent of the app names, as the host does. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // As on Android, an activity that finished in onCreate is not started or resumed.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes what the helper opened; tests call it in their tearDown. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // An activity that finished itself has already gone.
            }
        }
        opened.clear();
    }

    /** An app as the package manager lists it: its package name and label; callers add the rest. */
    public static PackageInfo packageInfo(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /** Destroys the app's service as the app's exit does, so it does not start itself again. */
    public static void stopService(ServiceController<?> service) {
        if (service != null) {
            ApplicationEx.isExitingApp = true;
            service.destroy();
            ApplicationEx.isExitingApp = false;
        }
    }
}
