/*
 * Guides the user through the first app-lock setup step. It loads a recommended app list off the
 * main thread and shows a scan layout until the list arrives, then lets the user toggle apps and
 * passes the chosen package set on to AppLockSettingActivity. A Handler that holds the activity
 * weakly moves work onto the main thread: message 2 measures view positions, message 0 delivers
 * the loaded list and starts a finger demo animation, and message 1 replays that demo.
 * toggleAppLock keeps lockedPackages and each entry's selected flag in step, and saveLockedApps
 * stores that set before every launch of the settings screen.
 */
package com.sytenia.powerclean2020.locker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.locker.view.LockAnimationView;
import com.shamanland.fonticon.FontIconDrawable;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AnimationHelper;
import unnamed.AnimatorEndListener;
import unnamed.AppInfo4;
import unnamed.AppListAdapter;
import unnamed.AppListLoader;
import unnamed.AppLockUtils;
import unnamed.BackgroundExecutor;
import unnamed.FlurryEventLogger;
import unnamed.NotificationReporter;
import unnamed.OomScoreUtils;
import unnamed.ThemeUtil;

public class ApplockStep1Activity extends BaseActivity implements AppListLoader.LoadCallback{
    private int lockViewHeight;
    /**
     * Becomes true only after message 2 has recorded the view positions, and is cleared in
     * onDestroy. Each demo run checks it at its end to decide whether to schedule another run.
     */
    private boolean animationReady;
    private List<AppInfo4> appList;
    private WindowManager windowManager;
    private ViewGroup overlayView;
    MessageHandler handler;
    AQuery viewFinder;
    ListView recommendList;
    AppListAdapter adapter;
    /**
     * Mirrors whether lockedPackages is non-empty. The protect button stays clickable, but its
     * handler does nothing while this is false.
     */
    private boolean hasLockedApps;
    /**
     * Read from the launching intent's "fromWarning" extra and forwarded to
     * AppLockSettingActivity. Any non-zero value makes back navigation return to MainActivity
     * instead of simply closing.
     */
    private int fromWarning = 0;
    /**
     * Stays null until showAppList builds it from the loaded list, so updateProtectButton must not
     * run before the list arrives.
     */
    private Set<String> lockedPackages;
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * Written by a background task started in loadData and read in onActivityResult, where it
     * stays false until that task finishes.
     */
    private boolean oomScoreReadable = false;

    private LockAnimationView lockView;
    private ImageView clickIcon;
    private ImageView fingerIcon;
    private View passwordView;
    private View contentView;
    private View scanLayout;
    /**
     * Screen coordinates and sizes filled in by message 2 and used by playLockAnimation to compute
     * translations. They are all zero if the demo runs before that message is handled.
     */
    private int clickIconX,clickIconY;
    private int fingerX,fingerY;
    private int lockViewX,lockViewY;
    private int fingerWidth;
    private int fingerHeight;
    private int clickIconWidth;
    private int clickIconHeight;
    private int lockViewWidth;

    /**
     * Registered for CLOSE_SYSTEM_DIALOGS in loadData and unregistered in onDestroy.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        private HomeKeyReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String strReason = intent.getStringExtra("reason");
            // The system sends this broadcast with a "reason" extra. Only the home key and
            // recent-apps reasons remove the overlay; any other reason is ignored.
            if ("homekey".equals(strReason) || "recentapps".equals(strReason)) {
                hideStep();
            }
        }
    }

    /**
     * Holds the activity through a WeakReference so that delayed messages do not keep a closed
     * activity in memory. Messages that arrive after the activity is gone or finishing are
     * dropped, and any exception while handling one is swallowed.
     */
    static class MessageHandler extends Handler {
        private WeakReference<ApplockStep1Activity> activityRef;

        private MessageHandler(ApplockStep1Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            ApplockStep1Activity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                try {
                    switch (msg.what) {
                        // The loaded list has arrived (sent by onLoadFinish): hide the scan
                        // layout, start the demo and fill the list.
                        case 0:
                            activity.scanLayout.setVisibility(View.GONE);
                            activity.playLockAnimation();
                            activity.showAppList((List) msg.obj);
                            break;
                        // Replays the demo; posted one second after a run ends while
                        // animationReady is true.
                        case 1:
                            activity.playLockAnimation();
                            break;
                        // Posted 200 ms after loading starts, which gives the layout time to run
                        // so that getLocationOnScreen and the sizes return real values.
                        case 2:
                            // record on-screen positions and sizes used by the finger animation
                            int[] location = new int[2];
                            activity.clickIcon.getLocationOnScreen(location);
                            activity.clickIconX = location[0];
                            activity.clickIconY = location[1];
                            activity.clickIconWidth = activity.clickIcon.getWidth();
                            activity.clickIconHeight = activity.clickIcon.getHeight();

                            int[] location2 = new int[2];
                            activity.fingerIcon.getLocationOnScreen(location2);
                            activity.fingerX = location2[0];
                            activity.fingerY = location2[1];
                            activity.fingerWidth = activity.fingerIcon.getWidth();
                            activity.fingerHeight = activity.fingerIcon.getHeight();

                            int[] location3 = new int[2];
                            activity.lockView.getLocationOnScreen(location3);
                            activity.lockViewX = location3[0];
                            activity.lockViewY = location3[1];
                            activity.lockViewWidth = activity.lockView.getWidth();
                            activity.lockViewHeight = activity.lockView.getHeight();
                            activity.animationReady = true;
                            break;
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Must run before loadData, because loadData posts to the handler created here.
     */
    private void bindViews() {
        handler = new MessageHandler(this);
        viewFinder = new AQuery(this);
        // Sets a font icon as the back image and routes its clicks through onBackPressed, so the
        // fromWarning rule also applies to this button.
        viewFinder.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        viewFinder.id(R.id.btn_protect).backgroundColor(ThemeUtil.getThemColor());

        recommendList = findViewById(R.id.list_recommend_lock);

        // The header takes list position 0, so every app row sits one position after its index in
        // appList.
        View headerView = View.inflate(this,R.layout.layout_empty_cover, null);
        recommendList.addHeaderView(headerView);
        lockView = findViewById(R.id.lock_view);
        clickIcon = findViewById(R.id.iv_click);
        fingerIcon = findViewById(R.id.iv_finger);
        passwordView = findViewById(R.id.password_view);
        contentView = findViewById(R.id.content_view);
        scanLayout = findViewById(R.id.scan_layout);
        // Sets the lock view's duration to 1000.
        lockView.setDuration(1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppLockUtils.UsagetatsPermissionIsBlocking(this)) {
            viewFinder.id(R.id.txtTitle).text(String.format(getResources().getString(R.string.step_number), 1, 3));
        } else {
            viewFinder.id(R.id.txtTitle).text(String.format(getResources().getString(R.string.step_number), 1, 2));
        }

        hideStep();
        if(AppLockUtils.isApplockOpen()){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_step1);
        bindViews();
        loadData();

        if(getIntent().getBooleanExtra("from_notification", false)) {
            NotificationReporter.postClickNotify(this, 10);
        }
        FlurryEventLogger.openAppLockGuid(ApplicationEx.appLockSource);
    }


    /**
     * With count 0 the button shows "(0)" in disabled colours. Otherwise it uses the theme colour
     * and shows the set size, e.g. "(3)" when three apps are selected. The introduction text
     * always shows the current set size.
     */
    private void updateProtectButton(int count) {
        viewFinder.id(R.id.txt_introduction1).text(String.format(getResources().getString(R.string.applock_introduction1),lockedPackages.size()));
        if(count==0){
            viewFinder.id(R.id.btn_protect).text(getResources().getString(R.string.protect_card)+"(0)").backgroundColor(getResources().getColor(R.color.white)).textColor(getResources().getColor(R.color.text_disable_color));
        }else{
            viewFinder.id(R.id.btn_protect).text(getResources().getString(R.string.protect_card)+"("+lockedPackages.size()+")").backgroundColor(ThemeUtil.getThemColor()).textColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Runs on the handler's thread through message 0 and replaces any previous adapter and
     * selection.
     */
    private void showAppList(List<AppInfo4> applist) {

        appList = applist;

        adapter = new AppListAdapter(appList, this);
        recommendList.setAdapter(adapter);
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Converts the list position to an appList index by subtracting the header. A tap
                // on the header gives -1, which toggleAppLock ignores.
                toggleAppLock(i-1);
            }
        });

        // Seeds the selection from the entries the loader already marked as selected.
        lockedPackages = new HashSet<>();
        for(AppInfo4 info : appList){
            if(info.selected){
                lockedPackages.add(info.packageName);
            }
        }


        updateProtectButton(lockedPackages.size());

        viewFinder.id(R.id.layout_applock_list).visibility(View.VISIBLE);

        if (lockedPackages.size() > 0) {
            hasLockedApps = true;
        } else {
            // Repeats the disabled colours that updateProtectButton already applied for an empty
            // set.
            viewFinder.id(R.id.btn_protect).textColor(getResources().getColor(R.color.text_disable_color));
            viewFinder.id(R.id.btn_protect).backgroundColor(getResources().getColor(R.color.white));
            hasLockedApps = false;
        }

        viewFinder.id(R.id.btn_protect).visibility(View.VISIBLE).clickable(true).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasLockedApps) {
                    // Both branches save the selection and open the settings screen. fromGuid is 1
                    // when usage-stats access is missing or overlays are not allowed, and 0 when
                    // both are granted.
                    if (AppLockUtils.UsagetatsPermissionIsBlocking(ApplockStep1Activity.this) || !AppLockUtils.canDrawOverlays(ApplockStep1Activity.this)) {
                        saveLockedApps();
                        Intent intent = new Intent(ApplockStep1Activity.this, AppLockSettingActivity.class);
                        intent.putExtra("fromGuid", 1);
                        intent.putExtra("fromWarning",fromWarning);
                        startActivity(intent);

                    } else {
                        saveLockedApps();
                        Intent intent = new Intent(ApplockStep1Activity.this, AppLockSettingActivity.class);
                        intent.putExtra("fromGuid", 0);
                        intent.putExtra("fromWarning",fromWarning);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * Reads the intent extras, registers the home-key receiver, then starts the list load, the OOM
     * score check and the delayed position measurement in parallel.
     */
    private void loadData() {

        Intent intent = getIntent();
        if(intent!=null){
            fromWarning = intent.getIntExtra("fromWarning",0);
        }

        SharedPreferences sharedPreferences = ApplicationEx.getInstance().getGlobalSettingPreference();
        // Records in the global settings that the app-lock guide has been opened.
        sharedPreferences.edit().putBoolean("alreadyAppLock",true).apply();

        // A failed registration is silently ignored.
        try {
            homeKeyReceiver = new HomeKeyReceiver();
            IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            registerReceiver(homeKeyReceiver, intentFilter);
        } catch (Exception e) {

        }

        // Drops any selection saved earlier so that a stale set is not reused.
        if (ApplicationEx.getInstance().getApplockedList() != null) {
            ApplicationEx.getInstance().setApplockedList(null);
        }

        final AppListLoader appLoader = new AppListLoader(this);
        // The loader reports back through onLoadFinish with this activity as its callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                appLoader.getApplockAppList(ApplockStep1Activity.this);
            }
        }).start();

        // The check runs in the background. Its result is only read later, in onActivityResult.
        BackgroundExecutor.run(new Runnable() {
            @Override
            public void run() {
                oomScoreReadable = OomScoreUtils.isReadOomScore(ApplicationEx.getInstance().getApplicationContext());
            }
        });

        // Delayed measurement (see message 2).
        handler.sendEmptyMessageDelayed(2, 200);
    }

    @Override
    public void onLoadFinish(List<AppInfo4> list) {
        Message message = Message.obtain();
        message.what = 0;
        message.obj = list;
        handler.sendMessage(message);
    }


    /**
     * Takes an appList index (list position minus the header). It ignores calls before the list
     * has loaded, an empty list and negative indexes. Example: if index 2 is unselected, its
     * package is added, its flag becomes true, and the button count rises by one.
     */
    private void toggleAppLock(int i) {
        if (appList == null || appList.size() <= 0) return;

        if(i<0) return;
        if (!appList.get(i).selected) {
            lockedPackages.add(appList.get(i).packageName);
        } else {
            lockedPackages.remove(appList.get(i).packageName);
        }
        // Flipped after the set is updated, because the branch above depends on the old value.
        appList.get(i).selected = !appList.get(i).selected;
        if (lockedPackages.size() == 0) {
            hasLockedApps = false;
        } else {
            hasLockedApps = true;
        }

        updateProtectButton(lockedPackages.size());
        if(adapter!=null){
            // Redraws rows so that their checked state follows the new selected flags.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Chains the demo steps through end listeners: move the finger to the click icon, press, pop
     * up the password view, move to the lock view, trace down and across, then return home. Each
     * step starts only when the previous one ends.
     */
    private void playLockAnimation() {
        contentView.setVisibility(View.GONE);
        // Offset from the finger's resting spot to a point near the click icon's centre. Example:
        // fingerX 600, clickIconX 300, clickIconWidth 100, fingerWidth 90 gives 600-300-50+30 =
        // 280, so translationX goes to -280.
        final int moveX = fingerX - clickIconX - clickIconWidth/2 + fingerWidth/3;
        final int moveY = fingerY - clickIconY - clickIconHeight/2 + fingerHeight/5;
        ObjectAnimator animation = ObjectAnimator.ofFloat(fingerIcon, "translationX",  0, -moveX);
        animation.setDuration(500).start();
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(fingerIcon, "translationY", 0, -moveY);
        animation2.setDuration(500).start();
        animation2.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Shrinks the finger to 0.8 and back to mimic a tap.
                ObjectAnimator animation1 = ObjectAnimator.ofFloat(fingerIcon, "scaleX", 1, 0.8f, 0.8f, 1);
                animation1.setDuration(500).start();
                ObjectAnimator animation2 = ObjectAnimator.ofFloat(fingerIcon, "scaleY", 1, 0.8f, 0.8f,1);
                animation2.setDuration(500).start();
                animation2.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Grows the password view from zero size, with the pivot at its own
                        // bottom-right corner.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF, 1);
                        scaleAnimation.setDuration(500);
                        scaleAnimation.setAnimationListener(new AnimationHelper.AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Target near the lock view: a third of the finger width is added
                                // and a sixth of the lock view width is subtracted. The animation
                                // starts from the previous offsets so that the finger does not
                                // jump.
                                final int returnX = fingerX - lockViewX + fingerWidth/3 - lockViewWidth/6;
                                final int returnY = fingerY - lockViewY;
                                ObjectAnimator animation1 = ObjectAnimator.ofFloat(fingerIcon, "translationX", -moveX, -returnX);
                                animation1.setDuration(500).start();
                                ObjectAnimator animation2 = ObjectAnimator.ofFloat(fingerIcon, "translationY", -moveY, -returnY);
                                animation2.setDuration(500);
                                animation2.addListener(new AnimatorEndListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Integer division happens first: a 301 px tall lock view
                                        // gives 301/3*2 = 200, so the finger stops about two
                                        // thirds of the way down.
                                        final int moveY2 = fingerY - (lockViewY + lockViewHeight/3*2);
                                        // Starts the lock view's own animation as the finger
                                        // begins its downward trace.
                                        lockView.start();
                                        ObjectAnimator animation2 = ObjectAnimator.ofFloat(fingerIcon, "translationY", -returnY, -moveY2);
                                        animation2.setDuration(500);
                                        animation2.addListener(new AnimatorEndListener() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Moves the finger to the lock view's horizontal
                                                // centre.
                                                final int moveX2 = fingerX - (lockViewX+lockViewWidth/2);


                                                ObjectAnimator animation1 = ObjectAnimator.ofFloat(fingerIcon, "translationX", -returnX, -moveX2);
                                                animation1.setDuration(500);
                                                animation1.addListener(new AnimatorEndListener() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {

                                                            // Both translations go back to 0, returning the
                                                            // finger to its laid-out position before the next
                                                            // run.
                                                            ObjectAnimator animation2 = ObjectAnimator.ofFloat(fingerIcon, "translationX", -moveX2, 0);
                                                            animation2.setDuration(500).start();
                                                            ObjectAnimator animation3 = ObjectAnimator.ofFloat(fingerIcon, "translationY", -moveY2, 0);
                                                            animation3.setDuration(500);
                                                            animation3.addListener(new AnimatorEndListener() {
                                                                @Override
                                                                public void onAnimationEnd(Animator animation) {
                                                                    contentView.setVisibility(View.VISIBLE);
                                                                    passwordView.setVisibility(View.INVISIBLE);

                                                                    // Replays only while position data is valid and the
                                                                    // activity has not been destroyed.
                                                                    if(animationReady) {
                                                                        handler.sendEmptyMessageDelayed(1, 1000);
                                                                    }
                                                                }
                                                            });
                                                            animation3.start();

                                                    }
                                                });
                                                animation1.start();
                                            }
                                        });
                                        animation2.start();
                                    }
                                });
                                animation2.start();
                            }
                        });
                        // Resets the lock view's data before the password view becomes visible.
                        lockView.initialData();
                        passwordView.startAnimation(scaleAnimation);
                        passwordView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

    }

    /**
     * Stores the current selection on the application object, which is read after
     * AppLockSettingActivity opens.
     */
    private void saveLockedApps() {
        ApplicationEx.getInstance().setApplockedList(lockedPackages);
    }

    /**
     * Removes the overlay only when both the window manager and the view are set. Failures, such
     * as a view that is not attached, are ignored, so repeated calls are harmless.
     */
    public void hideStep() {
        try {
            if (windowManager != null && overlayView != null) {
                windowManager.removeView(overlayView);
            }
        } catch (Exception e) {

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N&&oomScoreReadable) || !AppLockUtils.UsagetatsPermissionIsBlocking(ApplockStep1Activity.this))) {
            hideStep();

            saveLockedApps();

            Intent intent = new Intent(ApplockStep1Activity.this, AppLockSettingActivity.class);
            intent.putExtra("fromGuid", 1);
            intent.putExtra("fromWarning",fromWarning);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if(fromWarning!= 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            super.onBackPressed();
        }
        hideStep();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideStep();
        // Clearing this stops the demo from scheduling another replay.
        animationReady = false;
        if (null != homeKeyReceiver) {
            unregisterReceiver(homeKeyReceiver);
        }

        if (handler != null) {
            // Drops any pending 0, 1 or 2 messages so that none of them run against a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
