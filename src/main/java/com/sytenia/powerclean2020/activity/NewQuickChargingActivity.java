/*
 * Shows a full-screen charging screen as a two-page ViewPager: an ExitPageFragment on page 0 and a
 * QuickChargingBatteryFragment on page 1. The pager opens on page 1, and swiping to page 0
 * finishes the activity. A static instance lets other code close the screen through finishItself,
 * and onCreate closes QuickChargingActivity the same way. A FinishReceiver closes the screen on
 * two app actions and on the home key; the not_unlock action also clears showKeyguardOnDestroy.
 * The startActivity override sends launches that look like ad clicks, or that carry needKey,
 * through pendingUnlockIntent while the keyguard is locked.
 */
package com.sytenia.powerclean2020.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BatteryHelper;
import unnamed.FlurryEventLogger;
import unnamed.UserTypeHelper;
import unnamed.DeviceUtil;
import unnamed.TaskRunner;
import unnamed.ThemeUtil;
import unnamed.SharedPrefsHelper;
import unnamed.ExitPageFragment;
import unnamed.QuickChargingBatteryFragment;
import unnamed.ServiceBroadcastManager;
import unnamed.ChargeScreenManager;
import unnamed.FragmentListPagerAdapter;

public class NewQuickChargingActivity extends BaseFragmentActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this object, so
     * destroying an older screen does not clear a newer one.
     */
    private static NewQuickChargingActivity instance;
    /**
     * Only the not_unlock broadcast sets this to false.
     */
    private boolean showKeyguardOnDestroy = true;
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    private FinishReceiver closeReceiver = new FinishReceiver();
    /**
     * Tracks the selected page; the page listener sets it to 1 and onBackPressed reads it.
     */
    private int currentPage = 1;
    private QuickChargingBatteryFragment quickChargeFragment;

    private void closeDismissKeyguard() {
        if (DismissKeyguardActivity.instance != null) {
            DismissKeyguardActivity.closeItself();
        }
    }

    /**
     * Does nothing when there is no instance or it is already finishing, so it is harmless to call
     * repeatedly.
     */
    public static void finishItself() {
        if (instance != null && !instance.isFinishing()) {
            instance.finish();
        }
    }

    public void hideSystemUiBarFromView(View view) {
        try {

            int uiOptions = view.getSystemUiVisibility();

            // OR-ing the sticky flag leaves uiOptions unchanged only when that bit is already set.
            // The block therefore runs only when sticky immersive mode is not yet applied.
            if ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != uiOptions) {
                int newUiOptions = uiOptions | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }

                // The sticky flag is added only from API 18 up; older versions get the other flags
                // alone.
                view.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? newUiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : newUiOptions);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs viewPager already assigned; onCreate calls findViewById before calling this.
     */
    protected void initViewPager() {

        fragments = new ArrayList<>();
        fragments.add(new ExitPageFragment());
        quickChargeFragment = new QuickChargingBatteryFragment();
        fragments.add(quickChargeFragment);

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, this);
        viewPager.setAdapter(pagerAdapter);
        // Starting on page 1 shows the charging fragment first, with the exit page to its left.
        viewPager.setCurrentItem(1, true);
        // A limit of 3 is above the page count of two, so both fragments stay alive when off
        // screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int currentIndex) {
                // Swiping to the first page closes the charging screen
                if (currentIndex == 0) {
                    // The fragment's receiver is cancelled before finish, and a failure in
                    // updateLastUnlockTime is ignored so finish still runs.
                    quickChargeFragment.cancelBroadcastReceiver();
                    try {
                        ApplicationEx.getInstance().updateLastUnlockTime(0);
                    } catch (Exception ne) {

                    }
                    finish();
                    return;
                }
                if (currentIndex == 1) {
                    currentPage = 1;
                    // Ends the notification-page event and logs the charge-page event with a true
                    // flag.
                    FlurryEventLogger.endTimedEvent("QuichChargePage_Notification");
                    FlurryEventLogger.logEvent("QuichChargePage", true);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not close this screen
        try {
            // super.onBackPressed is never called, so Back never closes the screen; it only moves
            // page 2 back to page 1.
            if (currentPage == 2) {
                viewPager.setCurrentItem(1, true);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;
        // Closes the older QuickChargingActivity so only one charging screen is shown.
        QuickChargingActivity.finishItself();
        ThemeUtil.setTitleColor(this, 2);
        setContentView(R.layout.activity_quickcharge_screensaver);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initViewPager();

        // When opened from the notification, this records that smart lock is on and that the user
        // clicked its settings.
        boolean hasclick = getIntent().getBooleanExtra("from_notification", false);
        if (hasclick) {
            ApplicationEx app = (ApplicationEx) getApplication();
            BatteryHelper.setSmartLockStatusValue(true);
            UserTypeHelper.setClickSmartLockSettings(app, true);
            FlurryEventLogger.openSmartLockEvent(this, 2);
        }
        try {
            int chargereason = getIntent().getIntExtra("chargereason", 0);
            // The extra defaults to 0, and only positive reasons are logged.
            if (chargereason > 0) {
                FlurryEventLogger.openSmartLockTimeandType(getApplicationContext(), chargereason);
            }
        } catch (Exception e) {

        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sytenia.powerclean2020.action_finish_quick_charging");
        filter.addAction("com.sytenia.powerclean2020.action_finish_quick_charging_not_unlock");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From API 33 up the receiver is registered as not exported; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        ((ApplicationEx) getApplication()).setScreenSaverActivity(null);
        // Pairs with the registration in onCreate; the fragment's receiver is cancelled as well
        // when the fragment exists.
        unregisterReceiver(closeReceiver);
        if (quickChargeFragment != null) {
            quickChargeFragment.cancelBroadcastReceiver();
        }
        try {
            ServiceBroadcastManager.sendBroadCasttoNM(getApplicationContext(), 0);
        } catch (Exception e) {
        }

        // Stores the current time under "smartlock_during_time" through TaskRunner instead of
        // inline.
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                        "smartlock_during_time", Long.valueOf(System.currentTimeMillis()));
            }
        });

        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        // instance is cleared after super.onDestroy if it still points to this screen, and the keyguard activity is started unless
        // the not_unlock action suppressed it.
        if (showKeyguardOnDestroy)
            DismissKeyguardActivity.startItself(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Closes any DismissKeyguardActivity each time this screen resumes; errors are
            // ignored.
            closeDismissKeyguard();
        } catch (Exception e) {
        }

        try {
            hideSystemUiBarFromView(getWindow().getDecorView());
        } catch (Exception e) {
        }

        // Sets screenOffStartTime to Long.MAX_VALUE on every resume.
        ChargeScreenManager.screenOffStartTime = Long.MAX_VALUE;
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the "homekey" reason closes the screen; close-dialogs broadcasts with any other
            // reason are ignored.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    // quickChargeFragment is created in initViewPager before the receiver is
                    // registered, so it is set here.
                    quickChargeFragment.cancelBroadcastReceiver();
                    finish();
                }
            } else if (intent.getAction().equals("com.sytenia.powerclean2020.action_finish_quick_charging_not_unlock")) {
                showKeyguardOnDestroy = false;
                quickChargeFragment.cancelBroadcastReceiver();
                finish();
            } else {
                quickChargeFragment.cancelBroadcastReceiver();
                finish();
            }
        }

    }

    @Override
    public void startActivity(Intent intent) {
        // Ad clicks (or intents with an action) need the keyguard dismissed first
        boolean actionView = false;
        // Any intent with an action goes down the ad-click path, whatever that action is.
        if (intent.getAction() != null) {
            actionView = true;
        }
        if (!actionView) {
            Bundle bundle = intent.getExtras();
            try {
                // A missing component or null extras throws, the exception is swallowed and
                // actionView stays false.
                String ac = intent.getComponent().getClassName();
                if (ac != null && ac.equals("com.facebook.ads.AudienceNetworkActivity")) {
                    actionView = true;
                } else {
                    for (String key : bundle.keySet()) {
                        if (!TextUtils.isEmpty(key)) {
                            // Extras keys containing either marker also count as an ad click.
                            if (key.contains("shouldCallOnOverlayOpened") || key.contains("com.google.android.gms.ads")) {
                                actionView = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        if (actionView) {
            try {
                ApplicationEx.getInstance().updateLastUnlockTime(1);
                // While locked, the intent is stored and DismissKeyguardActivity is started with
                // the click time saved. When unlocked, it launches directly.
                if (DeviceUtil.isKeyguardLocked(this)) {
                    ((ApplicationEx) getApplication()).pendingUnlockIntent = intent;
                    DismissKeyguardActivity.startItself(this);

                    long clickTime = System.currentTimeMillis();
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("click_quickcharge_ad_time", clickTime).apply();
                } else {
                    super.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For needKey intents the intent is only stored while locked; no keyguard dismissal is
            // started here.
            boolean needKey = intent.getBooleanExtra("needKey", false);
            if (needKey) {
                if (DeviceUtil.isKeyguardLocked(this)) {
                    ((ApplicationEx) getApplication()).pendingUnlockIntent = intent;
                } else {
                    super.startActivity(intent);
                }
            } else {
                super.startActivity(intent);
            }
        }
    }
}
