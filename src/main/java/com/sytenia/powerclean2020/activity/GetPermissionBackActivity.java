/*
 * Checks whether one permission is granted and, if not, sends the user to the matching system
 * settings screen, logging an authorization event either way. onCreate reads the permission kind
 * (EXTRA_OPEN) and the caller name (EXTRA_FROM) and sets pendingCheck. The first onResume after
 * that runs the check once: it either finishes at once when the permission is already present or
 * starts the settings screen with a request code that names the caller. When the user comes back,
 * onActivityResult logs the event chosen by that request code and finishes. A receiver registered
 * in onCreate and removed in onDestroy watches for the home key.
 */
package com.sytenia.powerclean2020.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;
import com.shamanland.fonticon.FontIconDrawable;

import unnamed.AppLockUtils;
import unnamed.FlurryEventLogger;
import unnamed.NotificationAccess;

public class GetPermissionBackActivity extends BaseActivity {
    /**
     * Intent extra holding the permission kind: 1 usage access, 2 accessibility service, 3
     * notification listener, 4 overlay. Any other value, including the default -1, makes onResume
     * finish at once.
     */
    public static String EXTRA_OPEN = "open";
    /**
     * Intent extra holding the caller's simple name, which onResume and onActivityResult compare
     * with fixed names such as "PowerBoostActivity". A name that no branch of a known kind matches
     * leaves the activity open with nothing started.
     */
    public static String EXTRA_FROM = "from";
    /**
     * Static flag that HomeKeyReceiver sets to false when a close-system-dialogs broadcast carries
     * the reason "homekey".
     */
    public static boolean homeKeyPressed = false;
    public static String HOME_RECEIVER_TAG = "HomePressedReceiverFromTest";

    private int openType = -1;
    private String sourceActivity = "";
    /**
     * Set in onCreate and cleared by the first onResume, so the check runs once per creation.
     * Later resumes, such as coming back from settings, do nothing and leave finishing to
     * onActivityResult.
     */
    private boolean pendingCheck = false;
    private HomeKeyReceiver homeReceiver = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String logString = null;
        String itemName = null;
        switch (requestCode) {
            // 2049 is shared by usage access from AppLockSettingActivity and by the overlay
            // request in case 4, so openType tells which event to log.
            case 2049:
                if (openType == 4) {
                    FlurryEventLogger.notifitionSettingFlurry(this, "\u60ac\u6d6e\u7a97\u662f\u5426\u6388\u6743\u6210\u529f", "AppLock authorization");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FlurryEventLogger.usageStatsFlurry(this, "AppLock\u662f\u5426\u6388\u6743\u6210\u529f", "AppLock authorization");
                }
                break;
            case 1024:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FlurryEventLogger.usageStatsFlurry(this, "\u9891\u7387\u6392\u5e8f\u662f\u5426\u6388\u6743\u6210\u529f", "Frequency ordering authorization");
                }
                break;
            case 2048:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FlurryEventLogger.usageStatsFlurry(this, "\u7f51\u901f\u4fdd\u62a4\u662f\u5426\u6388\u6743\u6210\u529f", "Net protection authorization");
                }
                break;
            case 1027:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                }
                break;
            case 1025:
                FlurryEventLogger.notifitionSettingFlurry(this, "\u9632\u901a\u77e5\u6253\u6270\u662f\u5426\u6388\u6743\u6210\u529f", "QuietNotification authorization");
                break;
            case 1026:
                FlurryEventLogger.notifitionSettingFlurry(this, "\u5145\u7535\u6d88\u606f\u901a\u77e5\u662f\u5426\u6388\u6743\u6210\u529f", "QuickChargingNotification authorization");
                break;
            // No call in this class starts a request with 1586. Its labels come from
            // sourceActivity and match those used by onResume's accessibility branch.
            case 1586:
                if (sourceActivity.equals("PowerBoostActivity")) {
                    logString = "PowerBoost";
                    itemName = "PowerBoost";
                } else if (sourceActivity.equals("GameBoostActivity")) {
                    logString = "GameBoost";
                    itemName = "GameBoost";
                } else if (sourceActivity.equals("SystemCacheActivity")) {
                    logString = "System Cache";
                    itemName = "SystemCache";
                } else if (sourceActivity.equals("AppLockSettingActivity")) {
                    logString = "AppLock(Pro)";
                    itemName = "AppLock(Pro)";
                }
                // A caller not named above leaves logString null, so nothing is logged for it.
                if (logString != null) {
                    FlurryEventLogger.accessibilityFlurry(this, logString + "\u662f\u5426\u6388\u6743\u6210\u529f", itemName + " authorization");
                }
                break;
        }
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detecting);

        // Falls back to -1 when the extra is absent, which sends onResume to its default branch
        // and finishes.
        openType = getIntent().getIntExtra(EXTRA_OPEN, -1);
        sourceActivity = getIntent().getStringExtra(EXTRA_FROM);

        FrameLayout viewcontainer = (FrameLayout) findViewById(R.id.viewcontainer);
        viewcontainer.setVisibility(View.GONE);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_back);
        tvTitle.setText(R.string.power_boost);

        ImageView font_icon = (ImageView) findViewById(R.id.font_icon_back);
        font_icon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));

        // onResume always follows onCreate, so the permission check runs as soon as the activity
        // is shown.
        pendingCheck = true;

        //reg home key press
        try {
            // Registration errors are caught and ignored, so a failure here does not stop the
            // permission check in onResume.
            homeReceiver = new HomeKeyReceiver();
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeReceiver, homeFilter);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters only when onCreate created a receiver.
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingCheck) {
            pendingCheck = false;

            try {
                // Each branch first tests the permission. When it is already granted, the branch
                // logs the same event onActivityResult would and finishes. Otherwise it opens the
                // settings screen with a request code unique to the caller, except that
                // AppLockSettingActivity uses 2049 for both usage access and overlay.
                switch (openType) {
                    case 2:
                        // Queried once and shared by the four callers below, which differ only in
                        // the event label.
                        boolean isenabled = PowerAccessibilityService.isEnabled(getApplicationContext());

                        if (sourceActivity.equals("PowerBoostActivity")) {
                            if (!isenabled) {
                                PowerAccessibilityService.showAccessibilitySettings(this);
                            } else {
                                FlurryEventLogger.accessibilityFlurry(this, "PowerBoost\u662f\u5426\u6388\u6743\u6210\u529f", "PowerBoost authorization");
                                finish();
                            }
                        } else if (sourceActivity.equals("GameBoostActivity")) {
                            if (!isenabled) {
                                PowerAccessibilityService.showAccessibilitySettings(this);
                            } else {
                                FlurryEventLogger.accessibilityFlurry(this, "GameBoost\u662f\u5426\u6388\u6743\u6210\u529f", "GameBoost authorization");
                                finish();
                            }
                        } else if (sourceActivity.equals("SystemCacheActivity")) {
                            if (!isenabled) {
                                PowerAccessibilityService.showAccessibilitySettings(this);
                            } else {
                                FlurryEventLogger.accessibilityFlurry(this, "System Cache\u662f\u5426\u6388\u6743\u6210\u529f", "SystemCache authorization");
                                finish();
                            }
                        } else if (sourceActivity.equals("AppLockSettingActivity")) {
                            if (!isenabled) {
                                PowerAccessibilityService.showAccessibilitySettings(this);
                            } else {
                                FlurryEventLogger.accessibilityFlurry(this, "AppLock(Pro)\u662f\u5426\u6388\u6743\u6210\u529f", "AppLock(Pro) authorization");
                                finish();
                            }
                        }
                        break;
                    case 1:
                        if (sourceActivity.equals("UninstallFragment")) {//频率
                            // When this returns true, the usage access settings are opened with
                            // the caller's request code. When it returns false, the permission is
                            // treated as present, logged, and the activity finishes.
                            if (AppLockUtils.UsagetatsPermissionIsBlocking(this)) {
                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen off the back
                                // stack once the user leaves it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivityForResult(intent, 1024);
                            } else {
                                FlurryEventLogger.usageStatsFlurry(this, "\u9891\u7387\u6392\u5e8f\u662f\u5426\u6388\u6743\u6210\u529f", "Frequency ordering authorization");
                                finish();
                            }
                        } else if (sourceActivity.equals("NetSpeedActivity")) { // 网速
                            if (AppLockUtils.UsagetatsPermissionIsBlocking(this)) {
                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivityForResult(intent, 2048);
                            } else {
                                FlurryEventLogger.usageStatsFlurry(this, "\u7f51\u901f\u4fdd\u62a4\u662f\u5426\u6388\u6743\u6210\u529f", "Net protection authorization");
                                finish();
                            }
                        } else if (sourceActivity.equals("AppLockSettingActivity")) {
                            if (AppLockUtils.UsagetatsPermissionIsBlocking(this)) {
                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivityForResult(intent, 2049);
                            } else {
                                FlurryEventLogger.usageStatsFlurry(this, "AppLock\u662f\u5426\u6388\u6743\u6210\u529f", "AppLock authorization");
                                finish();
                            }
                        } else if (sourceActivity.equals("ChargeMonitorSettingActivity")) {
                            if (AppLockUtils.UsagetatsPermissionIsBlocking(this)) {
                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                // Unlike the other usage-access callers, this one finishes without
                                // logging when access is already present.
                                startActivityForResult(intent, 1027);
                            } else {
                                finish();
                            }
                        }
                        break;
                    case 3:
                        if (sourceActivity.equals("QuietNotificationsIntroActivity")) {
                            if (!NotificationAccess.isEnabled(getApplicationContext())) {
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivityForResult(intent, 1025);
                            } else {
                                FlurryEventLogger.notifitionSettingFlurry(this, "\u9632\u901a\u77e5\u6253\u6270\u662f\u5426\u6388\u6743\u6210\u529f", "QuietNotification authorization");
                                finish();
                            }
                        } else if (sourceActivity.equals("QuickChargingNotificationFragment")) {
                            if (!NotificationAccess.isEnabled(getApplicationContext())) {
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivityForResult(intent, 1026);
                            } else {
                                FlurryEventLogger.notifitionSettingFlurry(this, "\u5145\u7535\u6d88\u606f\u901a\u77e5\u662f\u5426\u6388\u6743\u6210\u529f", "QuickChargingNotification authorization");
                                finish();
                            }
                        }
                        break;
                    case 4:
                        if (sourceActivity.equals("AppLockSettingActivity")) {
                            if (!AppLockUtils.canDrawOverlays(getApplicationContext())) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                // The package: URI opens the overlay settings on this app's own
                                // entry rather than the full list.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                overridePendingTransition(0, 0);
                                // Reuses 2049, and onActivityResult uses openType to log the
                                // overlay event.
                                startActivityForResult(intent, 2049);
                            } else {
                                FlurryEventLogger.notifitionSettingFlurry(this, "\u60ac\u6d6e\u7a97\u662f\u5426\u6388\u6743\u6210\u529f", "AppLock authorization");
                                finish();
                            }
                        }
                        break;
                    default:
                        finish();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Receives the close-system-dialogs broadcasts registered in onCreate. Only a "reason" extra
     * equal to "homekey" changes state.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                homeKeyPressed = false;
            }
        }
    }
}
