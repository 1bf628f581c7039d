/*
 * Plays a short boost animation over the icon that launched the activity and stops background apps
 * through restartPackage. onCreate needs an intent with source bounds and finishes at once without
 * them. It then places a square spinner on those bounds, starts lionmobiService, runs
 * killBackgroundTasks synchronously and schedules message 0 on the handler after 2000 ms, which
 * shows resultMessage as a toast and finishes. lastCleanTime and resultMessage are static, so the
 * 20-second throttle and the last result carry across instances.
 */
package com.sytenia.powerclean2020.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.lionmobiService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import unnamed.UserTypeHelper;
import unnamed.ProcessCleaner;
import unnamed.WhiteListManager;

public class AnimationActivity extends BaseActivity {
    private RelativeLayout frameLayout;
    private RelativeLayout shortcutLayout;
    private ImageView rotateImage;
    private ImageView backImage;
    /**
     * Screen rectangle of the view that launched this activity. onCreate finishes when it is null.
     */
    private Rect sourceBounds;
    private boolean cleanFlag = false;
    private String pendingText = null;
    private ActivityManager activityManager;
    private int counter = 0;
    /**
     * Static time of the last completed pass. A second call within 20000 ms skips killing and
     * reports hasbooted.
     */
    private static long lastCleanTime = 0;
    /**
     * Static. When activityManager is null, killBackgroundTasks leaves this unchanged, so an
     * earlier instance's message, or null, is shown.
     */
    private static String resultMessage = null;

    /**
     * Bound to the thread that constructs the activity, so message 0 from onCreate runs
     * showBoostResult on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showBoostResult();
                    break;
                default:
                    break;
            }
        }
    };

    private void showBoostResult() {
        // With a null message no toast is shown and nothing finishes here; onPause or back still
        // finish the activity.
        if (resultMessage != null) {
            ProcessCleaner.showMemoryBoostToast(getApplicationContext(), resultMessage);
            onReturn(null);
        }
    }


    /**
     * 清空后台任务
     */
    private void killBackgroundTasks(final Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int i = 0, saved_memory = 0;
        Resources res = context.getResources();
        // For example, a call 15000 ms after the last pass returns hasbooted without touching any
        // process, and this early return does not update lastCleanTime.
        if (lastCleanTime != 0 && System.currentTimeMillis() - lastCleanTime < 20000) {
            resultMessage = res.getString(R.string.hasbooted);
            return;
        }
        Set<String> killedPackageNameList = new HashSet<>();
        killedPackageNameList.clear();
        if (activityManager != null) {
            List<String> killedList = new ArrayList<>();
            List<String> whiteList = WhiteListManager.getInstance(context).getCurwhiteList();
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            Set<String> filterList = new HashSet<>();
            PackageManager pm = context.getPackageManager();

            String topPackageName = "";
            try {
                // Only the topmost task is read. If this fails, topPackageName stays empty and
                // excludes nothing.
                List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
                ActivityManager.RunningTaskInfo info = task.get(0);
               topPackageName = info.topActivity.getPackageName();
            } catch (Exception e) {
            }

            for (ActivityManager.RunningAppProcessInfo info : procList) {
                int pid = info.pid;
                String packageName = info.processName.toString();
                if (packageName == null || packageName.length() == 0) {
                    continue;
                }
                // Skips this app's publisher packages, the foreground package, a few system
                // processes and the user whitelist.
                if (ApplicationEx.publisherPackageNames.contains(packageName)
                        || packageName.equals(topPackageName)
                        || packageName.equals("system")
                        || packageName
                        .equals("com.android.phone")
                        || packageName.equals("com.android.smspush")
                        || whiteList.contains(packageName)) {
                    continue;
                }

               ApplicationInfo applicationInfo;
                try {
                    applicationInfo = pm.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }


                String appName = null;
                try {
                   appName = applicationInfo.loadLabel(pm).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Processes whose label cannot be loaded are left alone. In this pass every
                // labelled process adds to the count, even when two share a label.
                if (appName != null && appName.length() > 0) {
                    killedPackageNameList.add(appName);
                    saved_memory += UserTypeHelper.getMemorySizebyPid(context, pid);
                    activityManager.restartPackage(packageName);
                    i++;
                }
            }

            // The second pass walks running services, keyed by each service's package rather than
            // by process name.
            List<ActivityManager.RunningServiceInfo> procList1 =
                    activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : procList1) {
                int pid = info.pid;
                String packageName = info.service.getPackageName();
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = pm.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                if (packageName == null || packageName.length() == 0) {
                    continue;
                }
                if (ApplicationEx.publisherPackageNames.contains(packageName)
                        || packageName.equals(topPackageName)
                        || whiteList.contains(packageName)) {
                    continue;
                }

                String appName = null;
                try {
                    appName = applicationInfo.loadLabel(pm).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (appName != null && appName.length() > 0) {
                    // A label already counted in either pass is neither counted nor stopped again
                    // here.
                    if (!killedPackageNameList.contains(appName)) {
                        killedPackageNameList.add(appName);
                        saved_memory += UserTypeHelper.getMemorySizebyPid(context, pid);
                        i++;
                        activityManager.restartPackage(packageName);
                    }

                }
            }
            // Set only after a completed pass, which starts the 20-second throttle.
            lastCleanTime = System.currentTimeMillis();
            if (i != 0) {
                // With no measured memory it estimates i*(1024 to 1536)/1024, e.g. i=3 with a
                // random 256 gives 3*1280/1024 = 3 after integer division. Otherwise the summed
                // size is divided by 1048576, e.g. 52428800 becomes 50.
                int memory  = saved_memory == 0 ? (i * (1024 + new Random().nextInt(513))) / 1024 : saved_memory / 1024 / 1024;
                resultMessage = res.getString(R.string.aukillresult, i, memory);
            } else {
                resultMessage = res.getString(R.string.hasbooted);
            }
        }
    }

    /**
     * Looks up the internal status_bar_height dimension id by reflection and converts it to
     * pixels. Any failure returns 0, which leaves the spinner's top margin unadjusted.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onReturn(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Without bounds there is no position to draw the animation at, so the activity closes.
        sourceBounds = intent.getSourceBounds();
        if (sourceBounds == null) {
            finish();
            return;
        }

        frameLayout = (RelativeLayout) findViewById(R.id.framelayout);
        shortcutLayout = (RelativeLayout) findViewById(R.id.shortcut);
        rotateImage = (ImageView) findViewById(R.id.clean_rotate);
        backImage = (ImageView) findViewById(R.id.clean_back);

        RelativeLayout.LayoutParams shortcutLayoutParamters = (RelativeLayout.LayoutParams) shortcutLayout.getLayoutParams();
        int statusHeight = getStatusBarHeight(AnimationActivity.this);
        // sourceBounds is in screen coordinates, so the status bar height is subtracted from top
        // to line the spinner up with the icon.
        shortcutLayoutParamters.setMargins(sourceBounds.left, sourceBounds.top - statusHeight, 0, 0);

        RelativeLayout.LayoutParams backLayoutParamters = (RelativeLayout.LayoutParams) backImage.getLayoutParams();
        backLayoutParamters.width = sourceBounds.right - sourceBounds.left;
        // Height copies width, making the back image a square as wide as the icon.
        backLayoutParamters.height = backLayoutParamters.width;
        shortcutLayout.updateViewLayout(backImage, backLayoutParamters);

        RelativeLayout.LayoutParams rotateLayoutParamters = (RelativeLayout.LayoutParams) rotateImage.getLayoutParams();
        rotateLayoutParamters.width = sourceBounds.right - sourceBounds.left;
        // Also uses the back image's width, so both images get the same square size.
        rotateLayoutParamters.height = backLayoutParamters.width;
        shortcutLayout.updateViewLayout(rotateImage, rotateLayoutParamters);

        frameLayout.updateViewLayout(shortcutLayout, shortcutLayoutParamters);

        Animation rotate = AnimationUtils.loadAnimation(AnimationActivity.this, R.anim.rotate_anim);
        rotateImage.startAnimation(rotate);
        Context bcontext = getBaseContext();
        getBaseContext().startService(new Intent(bcontext, lionmobiService.class));
        // Runs on the UI thread inside onCreate, so the 2000 ms delay below counts from when it
        // returns.
        killBackgroundTasks(bcontext);
        handler.sendEmptyMessageDelayed(0, 2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onReturn(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause hides the layout and finishes the activity, so leaving mid-animation ends it.
        // The pending message is not removed and may still show the toast.
        frameLayout.setVisibility(View.GONE);
        finish();
    }

    public void onReturn(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
