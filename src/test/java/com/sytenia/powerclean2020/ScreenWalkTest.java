package com.sytenia.powerclean2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.activity.MainSettingActivity;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;
import com.sytenia.powerclean2020.activity.TaskActivity;
import com.sytenia.powerclean2020.antivirus.AntivirusActivity;
import com.sytenia.powerclean2020.locker.ApplockStep1Activity;
import com.sytenia.powerclean2020.view.DeviceInfoIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * Walks from the launcher on a 360 x 740 dp phone and touches each entry of the main screen the
 * way a finger does, at the middle of the control. Each control that the walk touches, and each
 * control of the screen that it opens, has to have a size and lie on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @After
    public void tearDown() {
        FromStart.closeAll();
    }

    @Test
    public void eachEntryOfTheMainScreenIsReachedByATouchAndOpensAScreenThatFits() {
        MainActivity main = FromStart.main();
        assertControlsFit(main);

        assertTouchOpens(main, R.id.bt_JunkFiles, JunkClearActivity.class);
        assertTouchOpens(main, R.id.main_clean_button, JunkClearActivity.class);
        assertTouchOpens(main, R.id.bt_RamBoost, TaskActivity.class);
        assertTouchOpens(main, R.id.bt_battery_saver, PowerBoostActivity.class);
        assertTouchOpens(main, R.id.bt_antivirus, AntivirusActivity.class);
        assertTouchOpens(main, R.id.layout_applock, ApplockStep1Activity.class);

        touch(main, main.findViewById(R.id.layout_drawer));
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        slide(drawer);
        assertTrue("the drawer did not open", drawer.isDrawerOpen(GravityCompat.START));
        assertTouchOpens(main, R.id.drawer_settings, MainSettingActivity.class);
        slide(drawer);
        assertFalse("the drawer stayed open", drawer.isDrawerVisible(GravityCompat.START));

        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        touch(main, main.findViewById(R.id.tab_device));
        slide(pager);
        assertEquals(2, pager.getCurrentItem());
        assertControlsFit(main);
        touch(main, main.findViewById(R.id.tab_advanced));
        slide(pager);
        assertEquals(1, pager.getCurrentItem());
        assertControlsFit(main);
        // Each tool of the Tools tab: its column or row is scrolled into sight and touched, and each
        // opens its own screen, so no tool's touch lands on another.
        RecyclerView tools = (RecyclerView) main.findViewById(R.id.recycler);
        Set<String> opened = new HashSet<>();
        for (int position = 0; position < tools.getAdapter().getItemCount(); position++) {
            for (int entry : new int[]{R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.more_layout}) {
                tools.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
                View tool = tools.findViewHolderForAdapterPosition(position).itemView.findViewById(entry);
                if (tool != null && tool.isShown()) {
                    assertTrue(name(tool) + " at " + position + " opened a screen that another tool opens",
                            opened.add(assertTouchOpens(main, tool, null)));
                }
            }
        }
        assertEquals("tools opened", 9, opened.size());
    }

    /** Runs a drawer's or pager's slide, which moves on draw passes that the host does not run here. */
    private static void slide(View view) {
        for (int frame = 0; frame < 50; frame++) {
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void assertTouchOpens(Activity from, int entry, Class<? extends Activity> expected) {
        assertTouchOpens(from, from.findViewById(entry), expected);
    }

    /** Touches the entry and checks the screen that it opens; any screen of the app when none is expected. */
    private static String assertTouchOpens(Activity from, View entry, Class<? extends Activity> expected) {
        touch(from, entry);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the touch on " + name(entry) + " started nothing", next);
        if (expected != null) {
            assertEquals(expected.getName(), next.getComponent().getClassName());
        }
        Activity opened = FromStart.start(next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertControlsFit(opened);
        opened.finish();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // What the opened screen started on its own is not part of the walk.
        }
        return next.getComponent().getClassName();
    }

    /** Touches the middle of the control with a finger's down and up, through the window. */
    private static void touch(Activity activity, View control) {
        assertFits(activity, control);
        Rect onScreen = new Rect();
        control.getGlobalVisibleRect(onScreen);
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, onScreen.exactCenterX(), onScreen.exactCenterY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, onScreen.exactCenterX(), onScreen.exactCenterY(), 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Every control that shows on the screen has a size and lies on it. */
    private static void assertControlsFit(Activity activity) {
        assertControlsFit(activity, activity.getWindow().getDecorView());
    }

    private static void assertControlsFit(Activity activity, View view) {
        if (!view.isShown() || scrolledAway(view)) {
            return;
        }
        if (view.hasOnClickListeners()) {
            assertFits(activity, view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertControlsFit(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void assertFits(Activity activity, View control) {
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        String where = activity.getClass().getSimpleName() + ": " + name(control);
        assertTrue(where + " does not show", control.isShown());
        assertTrue(where + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        assertTrue(where + " lies off the screen at " + at[0] + "," + at[1],
                at[0] >= 0 && at[1] >= 0 && at[0] + control.getWidth() <= window.getWidth()
                        && at[1] + control.getHeight() <= window.getHeight());
    }

    /**
     * A view in a list, a scrolled area, a tab strip that scrolls with its pager or a pager's other
     * page is reached by scrolling first.
     */
    private static boolean scrolledAway(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof AbsListView || parent instanceof ScrollView || parent instanceof RecyclerView
                    || parent instanceof DeviceInfoIndicator) {
                Rect shown = new Rect();
                return !view.getGlobalVisibleRect(shown) || shown.width() < view.getWidth() || shown.height() < view.getHeight();
            }
            if (parent instanceof ViewPager) {
                Rect shown = new Rect();
                return !view.getGlobalVisibleRect(shown);
            }
        }
        return false;
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }
}
