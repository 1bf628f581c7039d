// Stand-in for Flurry's FlurryAgent: records nothing and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    public static class Builder {
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }

    public static void setLogLevel(int logLevel) {
    }

    public static void setLogEnabled(boolean logEnabled) {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    // No session has to be waited for: events are taken (and dropped) at any time.
    public static boolean isSessionActive() {
        return true;
    }

    public static void onError(String errorId, String message, Throwable throwable) {
    }

    public static void onPageView() {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, boolean timed) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventId) {
    }
}
