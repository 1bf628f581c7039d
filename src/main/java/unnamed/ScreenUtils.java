/*
 * Screen-size and unit helpers; screenWidth and screenHeight hold 320 by 480 until getScreen
 * overwrites them with the default display size.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.sytenia.powerclean2020.R;

public class ScreenUtils {
    public static int screenWidth = 320;
    public static int screenHeight = 480;

    /**
     * Converts dp to pixels.
     *
     * @param dp
     * @param resources
     * @return px
     */
    public static int dpToPx(float dp, Resources resources) {
        // The result is truncated; for example, 10 dp at density 1.5 gives 15.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Unwraps ContextWrapper base contexts recursively until an Activity is found, and returns
     * null when the chain ends without one.
     */
    public static Activity getActivity(Context context){
        if(context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return getActivity(((ContextWrapper)context).getBaseContext());
        return null;
    }

    public static int getDrawerWidth(Activity activity){
        // Display width minus the drawer edge margin resource, in pixels.
        return activity.getWindowManager().getDefaultDisplay().getWidth() - (int)activity.getResources().getDimension(R.dimen.drawer_edge_margin);
    }

    public static int getScreenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int[] getScreen(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        return new int[]{screenWidth, screenHeight};
    }

    public static int px2dip(Context cxt, float pxValue) {
        float scale = cxt.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest value; for example, 301 px at density 2.0 gives 150.5 +
        // 0.5, which truncates to 151.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Returns TYPE_SYSTEM_ERROR unless AppInfoUtil.isMiui() holds and isMiuiPopupAllowed is false,
     * in which case it returns TYPE_TOAST.
     */
    public static int getWinDowsType(Context context) {
        int values = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        if (AppInfoUtil.isMiui()) {
            boolean canShowMiAlert = AppInfoUtil.isMiuiPopupAllowed(context);
            if (!canShowMiAlert) {
                values = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }
        return values;
    }
}
