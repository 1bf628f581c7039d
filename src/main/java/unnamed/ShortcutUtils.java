package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.sytenia.powerclean2020.R;

/**
 * Home-screen shortcuts to the app's activities: the launcher's INSTALL_SHORTCUT broadcast below
 * Android O, a pinned shortcut through ShortcutManager from O on.
 */
public class ShortcutUtils {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTIVITY_PACKAGE = "com.sytenia.powerclean2020.activity.";

    /** Thrown when the launcher's shortcut list cannot be read. */
    public static class ShortcutException extends Exception {
        public ShortcutException(String message) {
            super(message);
        }
    }

    /** The intent a shortcut to the given activity class of this app starts. */
    public static Intent getShortCutIntent(Context context, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(context.getPackageName(), className));
        return intent;
    }

    /** The INSTALL_SHORTCUT broadcast for a shortcut with this intent, icon and label. */
    public static Intent getResultIntent(Context context, Intent shortcutIntent, int iconRes, String label) {
        Intent intent = new Intent(ACTION_INSTALL_SHORTCUT);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        intent.putExtra("duplicate", false);
        return intent;
    }

    public static void installShortcut(Context context, String className, int iconRes, String label) {
        installShortcut(context, getShortCutIntent(context, className), iconRes, label);
    }

    public static void installShortcut(Context context, Intent shortcutIntent, int iconRes, String label) {
        context.sendBroadcast(getResultIntent(context, shortcutIntent, iconRes, label));
    }

    /**
     * From O on, looks among this app's pinned shortcuts; before O, asks the default launcher's
     * settings provider for a favorite with this title that starts the intent's component.
     */
    public static boolean isShortCutExist(Context context, String label, Intent intent) throws ShortcutException {
        String component = intent.getComponent() != null ? intent.getComponent().flattenToShortString() : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager == null) {
                throw new ShortcutException("no ShortcutManager");
            }
            for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                Intent target = info.getIntent();
                if (target != null && target.getComponent() != null && component != null
                        && component.equals(target.getComponent().flattenToShortString())) {
                    return true;
                }
            }
            return false;
        }
        String authority = getLauncherAuthority(context);
        if (authority == null) {
            throw new ShortcutException("no launcher settings provider");
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/favorites?notify=true"),
                    new String[] { "intent" }, "title=?", new String[] { label }, null);
            if (cursor == null) {
                throw new ShortcutException("launcher favorites not readable");
            }
            while (cursor.moveToNext()) {
                String stored = cursor.getString(0);
                if (component == null || (stored != null && stored.contains(component))) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            throw new ShortcutException(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void addShortCutOfMemory(Context context) {
        addShortcut(context, "memory_boost", ACTIVITY_PACKAGE + "CleanShortcutActivity", R.drawable.boost_short_cut,
                context.getString(R.string.boost));
    }

    public static void addShortCutOfGameBoost(Context context) {
        addShortcut(context, "game_boost", ACTIVITY_PACKAGE + "GameBoostShortcutActivity", R.drawable.ic_shortcut,
                context.getString(R.string.games));
    }

    public static void addShortCutOfPowerBoost(Context context) {
        addShortcut(context, "power_boost", ACTIVITY_PACKAGE + "PowerBoostActivity", R.drawable.ico_battery_saver,
                context.getString(R.string.power_boost));
    }

    private static void addShortcut(Context context, String id, String className, int iconRes, String label) {
        Intent intent = getShortCutIntent(context, className);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null && manager.isRequestPinShortcutSupported()) {
                ShortcutInfo info = new ShortcutInfo.Builder(context, id)
                        .setShortLabel(label)
                        .setIcon(Icon.createWithResource(context, iconRes))
                        .setIntent(intent)
                        .build();
                manager.requestPinShortcut(info, null);
            }
        } else {
            installShortcut(context, intent, iconRes, label);
        }
    }

    /** The authority of the default launcher's provider guarded by a READ_SETTINGS permission. */
    private static String getLauncherAuthority(Context context) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo home = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (home == null || home.activityInfo == null) {
            return null;
        }
        try {
            PackageInfo info = pm.getPackageInfo(home.activityInfo.packageName, PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (provider.readPermission != null && provider.readPermission.endsWith(".READ_SETTINGS")) {
                        return provider.authority;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
}
