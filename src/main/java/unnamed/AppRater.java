/*
 * Keeps one shared set of rules for when to ask the user for a rating. Callers chain the setters
 * on the instance from build(), then call showRateDialogIfMeetsConditions. That method checks
 * flags and counters from AgreementPrefs and PrefStore through shouldShowRateDialog; when they
 * pass, or when debug is set, it shows a dialog the user can't cancel.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.Date;

public class AppRater {
    /**
     * Created eagerly and returned by build(), so each setter changes the settings for every
     * caller for the life of the process.
     */
    private static final AppRater INSTANCE = new AppRater();
    private int cleanTimes;
    private boolean debug;
    private int dialogShowCount;
    private int installDays;
    private int launchTimes;
    private RateClickListener listener;
    private int maxShowCount;
    private boolean sendLog;
    private boolean showNeutralButton;

    private AppRater() {
        installDays = 3;
        launchTimes = 10;
        cleanTimes = 3;
        dialogShowCount = 1;
        maxShowCount = -1;
        showNeutralButton = true;
        debug = false;
        sendLog = false;
    }

    private boolean isOlderThanDays(long installTime, int numDays) {
        // Compares the milliseconds since installTime with numDays whole days; for 3 days the
        // limit is 1000*24*60*60*3 = 259,200,000 ms. Casting numDays to long first keeps the
        // product from overflowing int.
        return (new Date()).getTime() - installTime >= 1000L * (24 * (60 * (60 * (long) numDays)));
    }

    private boolean hasEnoughCleanTimes(Context context) {
        return AgreementPrefs.getCleanTimes(context) >= cleanTimes;
    }

    private boolean isInstalledLongEnough(Context context) {
        return isOlderThanDays(AgreementPrefs.getInstallDate(context), installDays);
    }

    public static AppRater build() {
        return INSTANCE;
    }

    public AppRater setCleanTimes(int times) {
        cleanTimes = times;
        return this;
    }

    public AppRater setDebug(boolean enabled) {
        debug = enabled;
        return this;
    }

    public AppRater setInstallDays(int days) {
        installDays = days;
        return this;
    }

    public AppRater setLaunchTimes(int times) {
        launchTimes = times;
        return this;
    }

    public AppRater setOnClickButtonListener(RateClickListener rateClickListener) {
        listener = rateClickListener;
        return this;
    }

    public AppRater setShowNeutralButton(boolean show) {
        showNeutralButton = show;
        return this;
    }

    public AppRater setmIsSendLog(boolean enabled) {
        sendLog = enabled;
        return this;
    }

    /**
     * The PrefStore int must be below 2 for any chance of showing. When getPrefBoolean(true) is
     * true, the agree flag and the clean count alone decide; otherwise the install age must also
     * pass. With the defaults, the flag false and the app installed 2 days ago, the result is
     * false because 2 is less than 3.
     */
    public boolean shouldShowRateDialog(Context context) {
        boolean show = true;
        PrefStore prefStore = new PrefStore(context);
        boolean result;
        if (prefStore.getPrefBoolean(true) && prefStore.getPrefIntNumber() < 2) {
            result = AgreementPrefs.getIsAgreeShowDialog(context);
            boolean hasEnoughCleanTimes = hasEnoughCleanTimes(context);
            if (!result || !hasEnoughCleanTimes) {
                show = false;
            }
            result = show;
        } else {
            if (prefStore.getPrefIntNumber() < 2) {
                result = AgreementPrefs.getIsAgreeShowDialog(context);
                if (!result || !isInstalledLongEnough(context) || !hasEnoughCleanTimes(context)) {
                    show = false;
                }
                result = show;
            } else {
                result = false;
            }
        }
        return result;
    }

    public void showRateDialog(Activity activity) {
        // No dialog is built at all when the locale language code is "in".
        String language = activity.getResources().getConfiguration().locale.getLanguage();
        if (!language.equals("in")) {
            Dialog createDialog = RateDialogFactory.createDialog(activity, showNeutralButton, listener, sendLog);
            createDialog.setCancelable(false);
            createDialog.setCanceledOnTouchOutside(false);
            // Showing a dialog on a finishing activity can throw, so the check and the catch keep
            // that from reaching the caller.
            if (!activity.isFinishing()) {
                try {
                    createDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean showRateDialogIfMeetsConditions(Activity activity) {
        // debug skips every check, and the return value tells whether a show was attempted.
        if (!debug && !shouldShowRateDialog(activity)) {
            return false;
        } else {
            showRateDialog(activity);
            return true;
        }
    }

}
