/*
 * Picks between a newer and an older platform API by the running SDK level, both for reading the
 * pointer index from a MotionEvent action and for running a Runnable on the next animation frame.
 * Callers use only the two public methods.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class CompatViewUtils {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static int getPointerIndexHoneycomb(int event) {
        // Masks the pointer byte of the action and shifts it down, so an action of 0x0105 gives
        // (0x0105 & 0xff00) >> 8 = 1.
        return (event & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static int getPointerIndexLegacy(int event) {
        return (event & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void postOnAnimationJellyBean(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

    public static int getPointerIndex(int event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return getPointerIndexHoneycomb(event);
        else
            return getPointerIndexLegacy(event);
    }

    public static void postOnAnimation(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            postOnAnimationJellyBean(view, runnable);
        else
            view.postDelayed(runnable, 16);
    }

}
