package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

/**
 * The colour theme chosen in the settings, stored as the string "theme" ("0".."5") in the global
 * preferences, as MainSettingActivity writes and applies it.
 */
public class ThemeUtil {
    private static final int[] STYLES = {R.style.AppTheme_RoyalBlue, R.style.AppTheme_SteelBlue,
            R.style.AppTheme_Blue, R.style.AppTheme_Gray, R.style.AppTheme_Pink, R.style.AppTheme_Purple};
    private static final int[] COLORS = {R.color.theme_color, R.color.mySteelBlue, R.color.myBlue1,
            R.color.myGray1, R.color.myPink, R.color.myPurple1};

    // 0..4 as stored; anything else is the purple theme.
    private static int getThemeIndex() {
        int index;
        try {
            index = Integer.parseInt(ApplicationEx.getInstance().getGlobalSettingPreference()
                    .getString("theme", "0"));
        } catch (NumberFormatException e) {
            index = 0;
        }
        return index >= 0 && index < 5 ? index : 5;
    }

    public static int getThemColor() {
        return ApplicationEx.getInstance().getResources().getColor(COLORS[getThemeIndex()]);
    }

    // Must run before setContentView.
    public static void setThemStyle(Activity activity) {
        activity.setTheme(STYLES[getThemeIndex()]);
    }

    public static void setTitleColor(Activity activity) {
        setTitleColor(activity, 0);
    }

    // Colours the status bar: type 2 (screens shown over the lock screen or as a floating dialog)
    // leaves it transparent, any other type uses the theme colour.
    public static void setTitleColor(Activity activity, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(type == 2 ? Color.TRANSPARENT : getThemColor());
        }
    }

    // Theme-coloured outline with rounded corners, for theme-coloured text.
    public static Drawable getMainPageThemDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dpToPx(context, 4));
        drawable.setStroke(DisplayUtils.dpToPx(context, 1), getThemColor());
        drawable.setColor(Color.TRANSPARENT);
        return drawable;
    }

    // The main-page outline with larger corners, for whole card areas.
    public static Drawable getMainPageThemDrawableRadius(Context context) {
        GradientDrawable drawable = (GradientDrawable) getMainPageThemDrawable(context);
        drawable.setCornerRadius(DisplayUtils.dpToPx(context, 8));
        return drawable;
    }

    // Filled with the theme colour, rounded corners.
    public static Drawable getRadiusThemDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dpToPx(context, 4));
        drawable.setColor(getThemColor());
        return drawable;
    }

    public static int getEliminateAlphaColor(int color) {
        return color | 0xFF000000;
    }

    // Paints over with alpha overAlpha on base with alpha baseAlpha (source-over).
    public static int multipleColor(int base, float baseAlpha, int over, float overAlpha) {
        float outAlpha = overAlpha + baseAlpha * (1 - overAlpha);
        return multipleColor(base, baseAlpha, over, overAlpha, Math.round(outAlpha * 255));
    }

    // As above, with the alpha of the result given.
    public static int multipleColor(int base, float baseAlpha, int over, float overAlpha, int alpha) {
        float outAlpha = overAlpha + baseAlpha * (1 - overAlpha);
        if (outAlpha <= 0) {
            return Color.argb(alpha, 0, 0, 0);
        }
        float baseWeight = baseAlpha * (1 - overAlpha) / outAlpha;
        float overWeight = overAlpha / outAlpha;
        return Color.argb(alpha,
                Math.round(Color.red(base) * baseWeight + Color.red(over) * overWeight),
                Math.round(Color.green(base) * baseWeight + Color.green(over) * overWeight),
                Math.round(Color.blue(base) * baseWeight + Color.blue(over) * overWeight));
    }
}
