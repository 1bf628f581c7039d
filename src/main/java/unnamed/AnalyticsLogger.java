/*
 * Wraps the Facebook app-events logger in a lazily created singleton, so callers can log a named
 * event, optionally with a Bundle or a single string parameter, without handling SDK errors. The
 * constructor initializes the SDK with the application context if needed and then creates the
 * logger. Logging is skipped when that creation failed, and exceptions thrown by the logger are
 * discarded.
 */
package unnamed;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.sytenia.powerclean2020.ApplicationEx;

public class AnalyticsLogger {
    private static volatile AnalyticsLogger instance = null;
    private static com.facebook.appevents.AppEventsLogger logger = null;
    private AnalyticsLogger() {
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(ApplicationEx.getInstance().getApplicationContext());
            }
            logger = com.facebook.appevents.AppEventsLogger.newLogger(ApplicationEx.getInstance().getApplicationContext());
        } catch (Exception e) {
        }
    }

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * other threads, and only the first caller builds it.
     */
    public static AnalyticsLogger getInstance() {
        if (instance == null) {
            synchronized (AnalyticsLogger.class) {
                if (instance == null) {
                    instance = new AnalyticsLogger();
                }
            }
        }

        return instance;
    }

    public void logEvent(String eventName) {
        try {
            if (logger != null) {
                logger.logEvent(eventName);
            }
        } catch (Exception e) {
        }
    }

    public void logEvent(String eventName, Bundle params) {
        try {
            if (logger != null) {
                logger.logEvent(eventName, params);
            }
        } catch (Exception e) {
        }
    }

    public void logEvent(String eventName, String paramKey, String paramValue) {
        //Logging in-app events
        Bundle parameters = new Bundle();
        parameters.putString(paramKey, paramValue);
        logEvent(eventName, parameters);
    }
}
