package com.sytenia.powerclean2020.service.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the system settings screens for the app. On an app's details screen it taps "Force stop"
 * and then OK in the confirmation; on the storage screen it taps the cached data entry and then
 * OK. It acts only while armed by setCando(true). Each finished action disarms it and sends the
 * done broadcast to the callbacks added with addCallback.
 */
public class PowerAccessibilityService extends AccessibilityService {
    public static final int REQUEST_CODE = 1586;
    private static final String ACTION_DONE = "com.sytenia.powerclean2020.ACCESSIBILITY_DONE";
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    private static volatile boolean cando = false;
    // Set after tapping "Force stop" or the cache entry, until the OK of the confirmation is tapped.
    private boolean waitingConfirm = false;

    public static boolean isEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName self = new ComponentName(context, PowerAccessibilityService.class);
        for (String name : enabled.split(":")) {
            if (self.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static void setCando(Context context, boolean value) {
        cando = value;
    }

    public static void addCallback(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_DONE));
    }

    public static void removeCallback(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /** Opens the system accessibility settings; the result comes back with REQUEST_CODE. */
    public static void showAccessibilitySettings(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!cando) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (waitingConfirm) {
            AccessibilityNodeInfo ok = findByText(root, labels(null, "dlg_ok"));
            if (ok != null && click(ok)) {
                finishAction();
            }
            return;
        }
        AccessibilityNodeInfo forceStop = findByText(root, labels("Force stop", "force_stop"));
        if (forceStop != null) {
            // A greyed-out button means the app is already stopped.
            if (!forceStop.isEnabled()) {
                finishAction();
            } else if (click(forceStop)) {
                waitingConfirm = true;
            }
            return;
        }
        AccessibilityNodeInfo cache = findByText(root, labels("Cached data", "memory_media_cache_usage", "storage_detail_cached"));
        if (cache != null && click(cache)) {
            waitingConfirm = true;
        }
    }

    @Override
    public void onInterrupt() {
    }

    private void finishAction() {
        cando = false;
        waitingConfirm = false;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DONE));
    }

    /**
     * The texts to look for: the Settings app's own strings of these names (so the labels follow
     * its language), the system "OK" when no fallback is given, else the English fallback.
     */
    private List<String> labels(String fallback, String... settingsNames) {
        List<String> texts = new ArrayList<String>();
        try {
            Resources res = getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE);
            for (String name : settingsNames) {
                int id = res.getIdentifier(name, "string", SETTINGS_PACKAGE);
                if (id != 0) {
                    texts.add(res.getString(id));
                }
            }
        } catch (Exception e) {
        }
        texts.add(fallback != null ? fallback : Resources.getSystem().getString(android.R.string.ok));
        return texts;
    }

    private static AccessibilityNodeInfo findByText(AccessibilityNodeInfo node, List<String> texts) {
        if (node == null) {
            return null;
        }
        CharSequence text = node.getText();
        if (text != null) {
            for (String t : texts) {
                if (t.equalsIgnoreCase(text.toString().trim())) {
                    return node;
                }
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findByText(node.getChild(i), texts);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the node, or its nearest clickable parent. */
    private static boolean click(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node != null && node.isEnabled() && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }
}
