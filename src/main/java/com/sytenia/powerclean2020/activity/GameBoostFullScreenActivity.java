/*
 * Shows a full-screen "game boost" overlay for the package named in the launching intent, runs a
 * timed animation sequence, launches that package, then fades out and closes. The overlay is a
 * separate window added through the application's WindowManager, not the activity's own content.
 * onCreate adds the overlay and, after 500 ms, starts a background thread that sends messages 1,
 * 2, 3 and 0 to the handler about 1.5, 3, 4.5 and 7 seconds later. A timer sends message 4 every
 * 500 ms to switch to a landscape layout. Every view field is re-read by initView, so any layout
 * swap must call it again.
 */
package com.sytenia.powerclean2020.activity;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppInfoUtil;
import unnamed.CountHolder;
import de.greenrobot.event.EventBus;
import unnamed.FlurryEventLogger;
import unnamed.LabelCount;
import unnamed.StorageInfo;

public class GameBoostFullScreenActivity extends BaseActivity {

    /**
     * Package to boost and launch, read from the "gamepackage" intent extra; it is null when the
     * extra is absent, which TextUtils.isEmpty in step 2 also treats as empty.
     */
    private String gamePackage = "";
    private ViewGroup rootView;
    private WindowManager windowManager;
    /**
     * Fires the orientation check every 500 ms; the handler cancels it on the first landscape swap
     * and on close, so the swap happens at most once.
     */
    private Timer refreshTimer;

    private LayoutParams layoutParams;
    private ApplicationEx app;
    private TextView gameBoostText;
    private TextView boostingText;
    private ValueAnimator speedAnimator;
    private TextView speedText;
    private TextView startGameText;
    private View imageView;
    private View boostAppView;
    /**
     * Kept in fields so a landscape swap in step 4 can restore the texts already shown; they stay
     * null until steps 2 and 1 have run.
     */
    private String boostText;
    private String memoryText;
    private AQuery binder;
    Animation rotateAnimation = null;
    // Drives the boost sequence steps and the periodic orientation check
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Steps 1 to 3 and 0 come from startBoostSequence in that order; step 4 comes from
            // refreshTimer and can interleave with them at any point.
            switch (msg.what) {
                case 0:
                    if (rotateAnimation != null) {
                        rotateAnimation.cancel();
                        rotateAnimation = null;
                    }

                    // The overlay was added to the WindowManager, not the activity, so finish()
                    // alone would leave it on screen; getParent() is null when addView failed in
                    // onCreate, and removal is skipped then.
                    if (rootView.getParent() != null) {
                        windowManager.removeViewImmediate(rootView);
                    }
                    // Stopping the timer first keeps later step-4 messages from touching a window
                    // that is gone.
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }

                    finish();
                    break;
                case 1:
                    Random r = new Random();
                    // nextInt(90) gives 0 to 89, and %71 folds 71 to 89 down to 0 to 18, so the
                    // shown figure is 20 to 90; for example a draw of 80 gives 80 % 71 + 20 = 29.
                    int temp = (r.nextInt(90) % 71) + 20;
                    memoryText = String.format(getString(R.string.gameboosted_memery), temp);
                    startGameText.setText(memoryText);
                    speedAnimator.start();
                    break;
                case 2:
                    boostText = getString(R.string.gameboost);
                    // The game is launched while the overlay is still up; the overlay then fades
                    // in step 3 and is removed in step 0.
                    if (!TextUtils.isEmpty(gamePackage)){
                        GameBoostActivity.startAppByPackageName(GameBoostFullScreenActivity.this, gamePackage);
                    }
                    break;
                case 3:
                    fadeOutViews();
                    break;
                case 4:
                    final ScreenOrientation screenOrientation = currentScreenOrientation();
                    switch (screenOrientation){
                        case LANDSCAPE:{
                            // Cancelled but not nulled, so step 0 can still call cancel on it
                            // again.
                            if (refreshTimer != null) {
                                refreshTimer.cancel();
                            }

                            try {
                                windowManager.removeView(rootView);


                                // The landscape layout replaces rootView; the old views held in
                                // fields are then stale until initView rebinds them.
                                rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_game_boost_fullscreen_bg_landscape, null);
                                windowManager.addView(rootView, layoutParams);

                                // initView also restarts the rotating image and resets the
                                // background colour for the new layout.
                                initView();
                                startGameText.setVisibility(View.VISIBLE);
                                speedText.setVisibility(View.GONE);
                                // Restores the post-boost state directly: the shrinking speed text
                                // is hidden and the result text is shown without its animations.
                                startGameText.setText(memoryText);
                                gameBoostText.setText(boostText);


                            }catch (Exception e){
                                e.printStackTrace();

                            }

                            break;
                        }
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }

        };

    };



    /**
     * The values match Android's ActivityInfo SCREEN_ORIENTATION_* constants.
     */
    public enum ScreenOrientation
    {
        PORTRAIT(1),
        LANDSCAPE(0),
        PORTRAIT_REVERSE(9),
        LANDSCAPE_REVERSE(8),
        UNSPECIFIED_ORIENTATION(-1);

        public final int value;

        ScreenOrientation(int value)
        {
            this.value = value;
        }
    }

    private void initAnimators() {
        // Both animators carry one dummy value and use their evaluators only as per-frame
        // callbacks; the returned null is never used, only the fraction.
        speedAnimator = new ValueAnimator();
        final ValueAnimator textAnimator = new ValueAnimator();
        speedAnimator.setDuration(500);
        // Shrinks speedText from full size to zero over 500 ms; its end listener then chains into
        // textAnimator.
        speedAnimator.setObjectValues("");
        speedAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                speedText.setScaleX(1f - fraction);
                speedText.setScaleY(1f - fraction);
                return null;
            }

        });

        speedAnimator.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            // Once the speed text has vanished, the result text is shown and grown from zero to
            // full size over 1000 ms.
            @Override
            public void onAnimationEnd(Animator arg0) {
                startGameText.setVisibility(View.VISIBLE);
                textAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }});

        textAnimator.setObjectValues("");
        textAnimator.setDuration(1000);
        textAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                startGameText.setScaleX(fraction);
                startGameText.setScaleY(fraction);
                return null;
            }

        });

    }

    private void fadeOutViews() {
        // Fades every overlay element over 2500 ms, matching the 2500 ms sleep before step 0
        // removes the window.
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(2500);
        animator.setObjectValues("");
        animator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                // The background is the colour set in initView; its alpha is an int from 0 to 255,
                // so at fraction 0.5 it becomes round(127.5) = 128.
                rootView.getBackground().setAlpha(Math.round(255f * (1f - fraction)));
                startGameText.setAlpha(1f - fraction);
                gameBoostText.setAlpha(1f - fraction);
                boostingText.setAlpha(1f - fraction);
                imageView.setAlpha(1f - fraction);
                boostAppView.setAlpha(1f - fraction);
                return null;
            }

        });

        animator.start();
    }

    private void startBoostSequence() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Sleeps run on this worker thread so the UI stays responsive; each step is
                    // posted back to the main-thread handler because views may only be touched
                    // there.
                    Thread.sleep(1500);
                    handler.sendEmptyMessage(1);
                    Thread.sleep(1500);
                    handler.sendEmptyMessage(2);
                    Thread.sleep(1500);
                    handler.sendEmptyMessage(3);
                    Thread.sleep(2500);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private void logActivityName(){
        try{
            PackageManager pm = this.getPackageManager();
            ActivityInfo ai = pm.getActivityInfo(getComponentName(), 0);
            String activityInfo = ai.loadLabel(pm).toString();
            String appName = getResources().getString(R.string.app_name);
            // Falls back to the simple class name when the label is blank or just repeats the app
            // name, e.g. "com.a.GameBoostFullScreenActivity" becomes
            // "GameBoostFullScreenActivity"; any lookup failure skips logging.
            if(activityInfo == null || "".equals(activityInfo) || appName.equals(activityInfo))
            {
                activityInfo = ai.name;
                activityInfo = activityInfo.substring(activityInfo.lastIndexOf(".")+1);
            }
            FlurryEventLogger.logEvent(activityInfo);
        }
        catch (Exception e){
            return ;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logActivityName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let touches outside the activity's window reach whatever is behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        gamePackage = getIntent().getStringExtra("gamepackage");

        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_game_boost_fullscreen_bg, null);
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // A TYPE_PHONE window drawn over other apps; FLAG_NOT_FOCUSABLE keeps key input away from
        // the overlay.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // A failed addView is ignored; the sequence still runs and step 0 skips removing the
        // window.
        try{
            windowManager.addView(rootView, layoutParams);
        }catch(Exception e){}

        initView();

        initAnimators();

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // ActivityHandler is used only to post this delayed Runnable; the CountHolder event goes
        // out just before the timed sequence begins.
        new ActivityHandler(this).postDelayed(new Runnable(){

            @Override
            public void run() {
                EventBus.getDefault().post(new CountHolder());

                startBoostSequence();
            }}, 500);
        // Delay 0 means the first check runs at once, so a device already in landscape swaps
        // layouts right away.
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(4);
            }
        }, 0, 500);


    }

    public ScreenOrientation currentScreenOrientation() {
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        ScreenOrientation currentScreenOrientation = ScreenOrientation.UNSPECIFIED_ORIENTATION;

        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Rotation 0 or 90 counts as the normal direction and 180 or 270 as reversed,
                // within the orientation the configuration reports.
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    currentScreenOrientation = ScreenOrientation.LANDSCAPE;
                }
                else {
                    currentScreenOrientation = ScreenOrientation.LANDSCAPE_REVERSE;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    currentScreenOrientation = ScreenOrientation.PORTRAIT;
                }
                else {
                    currentScreenOrientation = ScreenOrientation.PORTRAIT_REVERSE;
                }
                break;
            default:
                currentScreenOrientation = ScreenOrientation.UNSPECIFIED_ORIENTATION;
                break;
        }

        return currentScreenOrientation;
    }

    public void initView() {
        app = (ApplicationEx) getApplication();
        // The "theme" preference holds an index stored as a string; 0 to 4 pick a colour and any
        // other number falls through to purple.
        int colorIndex = Integer.parseInt(app.getGlobalSettingPreference().getString("theme", "0"));
        if (colorIndex == 0) {
            rootView.setBackgroundColor(getResources().getColor(R.color.theme_color));
        } else if (colorIndex == 1) {
            rootView.setBackgroundColor(getResources().getColor(R.color.mySteelBlue));
        } else if (colorIndex == 2) {
            rootView.setBackgroundColor(getResources().getColor(R.color.myBlue1));
        } else if (colorIndex == 3) {
            rootView.setBackgroundColor(getResources().getColor(R.color.myGray1));
        } else if (colorIndex == 4) {
            rootView.setBackgroundColor(getResources().getColor(R.color.myPink));
        } else {
            rootView.setBackgroundColor(getResources().getColor(R.color.myPurple1));
        }

        binder = new AQuery(rootView);
        // The txtBoosting text set here is only a placeholder; it is overwritten with the
        // package's name when that lookup succeeds.
        binder.id(R.id.text_view).text(R.string.gameboost);
        binder.id(R.id.txtBoosting).text(R.string.boosting);
        try{
            // The system default app icon is used when no icon is found; an exception leaves both
            // the image and the name unset.
            Drawable icon = AppInfoUtil.getPackageIcon(this, gamePackage);
            if(icon == null) {
                binder.id(R.id.imgBoostApp).image(android.R.drawable.sym_def_app_icon);
            } else {
                binder.id(R.id.imgBoostApp).image(icon);
            }
            String name = StorageInfo.getNameByPackage(this, gamePackage);
            binder.id(R.id.txtBoosting).text(name);
        }catch(Exception e){
        }


        // A fresh animation is loaded on each call, and the field is replaced so step 0 cancels
        // the one that is currently running.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim2);

        imageView = rootView.findViewById(R.id.image_view1);
        imageView.startAnimation(rotateAnimation);

        boostAppView = rootView.findViewById(R.id.imgBoostApp);

        gameBoostText = (TextView) rootView.findViewById(R.id.tv_gameboost);
        boostingText = (TextView) rootView.findViewById(R.id.txtBoosting);

        speedText = (TextView) rootView.findViewById(R.id.tv_speed);
        startGameText = (TextView) rootView.findViewById(R.id.tv_startGame);
        speedText.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the activity only weakly and handles no messages; it exists to schedule the delayed
     * start.
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<GameBoostFullScreenActivity> activityRef;
        public ActivityHandler(GameBoostFullScreenActivity activity) {
            activityRef = new WeakReference<GameBoostFullScreenActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
        }
    }


    @Override
    public void onBackPressed() {
        // The back key is ignored while boosting
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so the bus drops its reference to this destroyed
        // activity.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Greenrobot EventBus 2 rejects registering a class that has no onEvent methods, so this empty
     * subscriber lets register() in onCreate succeed.
     */
    public void onEventMainThread(LabelCount label) {

    }

}
