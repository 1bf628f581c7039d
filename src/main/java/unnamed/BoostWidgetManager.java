/*
 * Keeps two home-screen widgets showing how much of the device's memory is in use, and runs a
 * boost when one is tapped. animateTo steps a percentage toward a target and pushes each step to
 * the enabled widgets through updateProgress, blocking its thread while it runs. onBoost hands
 * process cleaning to a single-thread executor; the cleaner's callback posts to a main-looper
 * Handler, which animates the gauge and opens a result screen, while an EventBus MemoryUsage event
 * refreshes the figure. getInstance must set the context and onCreate the application before any
 * update runs, and onDestroy undoes onCreate's registrations.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.CircleProgressBar;
import com.sytenia.powerclean2020.widget.BaseWidget;
import com.sytenia.powerclean2020.widget.OneBoostWidgetProvider;
import com.sytenia.powerclean2020.widget.SpeedyWidgetProvider;
import com.sytenia.powerclean2020.widget.WidgetBoostResultActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BoostWidgetManager {
    /**
     * Order matters: colorForPercent picks index 0 for up to 60, 1 for up to 90, and 2 above that.
     * statusBars holds the 4x1 widget's progress bar shown for each status.
     */
    private static final int[] statusColors = new int[]{R.color.safe_green_color, R.color.warning_orange_color, R.color.danger_red_color};
    private static final int[] statusBars = new int[]{R.id.speedy_widget_progress_safe, R.id.speedy_widget_progress_warning, R.id.speedy_widget_progress_danger};
    /**
     * The application context from getInstance, replaced by whatever context onCreate receives.
     */
    private Context context;
    private ApplicationEx application;

    /**
     * Cache of widget provider classes read from preferences; it is loaded lazily by
     * updateProgress and changed by updateSharePreference.
     */
    private Set<Class<? extends BaseWidget>> enabledWidgets = new HashSet<>();
    /**
     * Last computed usage percentage; progress() overwrites it as a side effect every time it
     * runs.
     */
    private int usagePercent = 0;
    /**
     * Last percentage drawn, used as the start point of later animations.
     */
    private int currentProgress = 0;
    /**
     * A single worker thread, so boosts run one after another and never overlap.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    private static class InstanceHolder {
        static BoostWidgetManager instance = new BoostWidgetManager();
    }


    /**
     * Registered without export in onCreate; on the UPDATE action it animates from the drawn value
     * to the live usage.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sytenia.powerclean2020.widget.UPDATE".equals(intent.getAction())) {
                animateTo(currentProgress, progress(UserTypeHelper.getTotalMemory(application), UserTypeHelper.getAvailMemory(BoostWidgetManager.this.context)));
            }
        }
    };

    /**
     * Runs on the main thread whatever thread posts to it. what 1 carries the process count in
     * arg1 and the freed amount as a Long in obj, matching boostMemory's post. what 0 animates
     * from arg1 to arg2.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    animateTo(msg.arg1, msg.arg2);
                    break;
                case 1:
                    onBoostFinished(((Long) msg.obj).longValue(), msg.arg1);
                    break;
            }
            return true;
        }
    });


    /**
     * 获取百分比对应的颜色资源id
     */
    private int colorForPercent(int percent) {
        if (percent <= 60) {
            return statusColors[0];
        } else if (percent <= 90) {
            return statusColors[1];
        } else {
            return statusColors[2];
        }
    }

    /**
     * 显示一帧进度并等待,返回下一步要跨过的百分比数
     */
    private int animateProgress(int percent, long aniTime) {
        // Example: aniTime 5 ms and an update that takes 12 ms gives remaining -7, so (7+5)/5 = 2
        // steps are skipped to catch up. Otherwise it sleeps out the rest of the frame and returns
        // 1.
        long now = System.currentTimeMillis();
        //更新widget进度
        updateProgress(percent);
        //修正等待时间,扣除更新所用的时间
        long remaining = aniTime - (System.currentTimeMillis() - now);
        if (remaining != 0) {
            if (remaining > 0) SystemClock.sleep(remaining);
            else return (int) ((-remaining + aniTime) / aniTime);
        }
        return 1;
    }

    private long animateTo(int fromPercent, int toPercent) {
        long start = System.currentTimeMillis();
        // Going down, each frame lowers the value by the step until it drops below the target,
        // e.g. 10 to 5 draws 10, 9, … 5. Going up, it adds step+1, so 0 to 10 draws 0, 2, 4, … 10.
        // The final updateProgress makes sure the exact target is the last value shown.
        if (fromPercent > toPercent) {
            //百分比递减
            while (fromPercent >= toPercent) {
                fromPercent -= animateProgress(fromPercent, 5);
            }
        } else {
            //百分比递增
            while (fromPercent <= toPercent) {
                fromPercent = fromPercent + animateProgress(fromPercent, 5) + 1;
            }
        }
        updateProgress(toPercent);
        return System.currentTimeMillis() - start;
    }

    private Bitmap renderProgressBitmap(Context context, int percent) {
        // Widgets can't host the custom CircleProgressBar, so the layout is built off screen,
        // measured at its natural size and laid out at that size. It is then drawn into a bitmap
        // that an ImageView in the widget can show.
        RelativeLayout layout = new RelativeLayout(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_one_boost_info, layout, true);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = layout.getMeasuredWidth();
        int h = layout.getMeasuredHeight();

        TextView percentageView = (TextView) layout.findViewById(R.id.percentage_text);
        // The text uses the field context's resources, not the parameter's.
        percentageView.setText(String.format(this.context.getResources().getString(R.string.percent_sign), percent));

        CircleProgressBar percentageCircle = (CircleProgressBar) layout.findViewById(R.id.ramProgressBar);
        percentageCircle.setProgress(percent);

        layout.requestLayout();
        layout.layout(0, 0, w, h);

        Bitmap.Config config = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);

        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    //清理进程
    private void boostMemory() {
        // Stays true until onKillFinish; meanwhile the KillResultEvent handler leaves the gauge to
        // the boost animation.
        ApplicationEx.isBoosting = true;
        ProcessCleaner.getInstance().killProgress(context, new ProcessCleaner.CleanCallback() {
            @Override
            public void onStatisticsFinish(int count, long cacheSize) {
                // Routed through the handler so onBoostFinished, which draws and starts an
                // activity, runs on the main thread whatever thread calls back.
                handler.obtainMessage(1, count, -1, cacheSize).sendToTarget();
            }

            @Override
            public void onKillFinish(long percent, long predictSize) {
                // Used memory is total minus available; the onEventMainThread(MemoryUsage) handler
                // turns the event back into a percentage.
                MemoryUsage usage = new MemoryUsage(UserTypeHelper.getTotalMemory(application) - UserTypeHelper.getAvailMemory(context), UserTypeHelper.getTotalMemory(application));
                EventBus.getDefault().post(usage);
                ApplicationEx.isBoosting = false;
            }
        });
    }


    private void onBoostFinished(long freedMemory, int totalCount) {
        // Example: 512 MB freed of 4096 MB is 0.125, which rounds to 13, so with usagePercent 75
        // the gauge climbs from 0 to 62.
        int totalProgress = (int) Math.round((freedMemory / (float) UserTypeHelper.getTotalMemory(
                application) * 1.0) * 100);
        animateTo(0, usagePercent - totalProgress);

        // The amount shown is freedMemory divided by 1024 twice, truncated to an int.
        String info = context.getString(R.string.widget_boost_finish_info, totalCount, (int) (freedMemory / 1024.0 / 1024.0));
        startResultActivity(info);
    }

    private void startResultActivity(String str) {
        Intent resultIntent = new Intent(context, WidgetBoostResultActivity.class);
        resultIntent.putExtra("widget_result_info", str);
        // The context is usually the application context, which needs NEW_TASK to start an
        // activity; CLEAR_TASK replaces any result screen already open.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(resultIntent);
    }

    private Class<? extends BaseWidget> loadWidgetClass(String fullName) {
        Class<? extends BaseWidget> clazz = null;
        // Returns null for a null or blank name and when Class.forName can't find the class, so
        // callers only need a null check.
        if (fullName == null || fullName.trim().isEmpty()) {
            return clazz;
        }
        try {
            clazz = (Class<? extends BaseWidget>) Class.forName(fullName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    public static BoostWidgetManager getInstance(Context context) {
        // Only the first caller's application context is kept; contexts passed to later calls are
        // ignored.
        if (InstanceHolder.instance.context == null) {
            synchronized (InstanceHolder.instance) {
                if (InstanceHolder.instance.context == null) {
                    InstanceHolder.instance.context = context.getApplicationContext();
                }
            }
        }
        return InstanceHolder.instance;
    }

    /**
     * True from onCreate until onDestroy.
     */
    private static volatile boolean running = false;

    /**
     * boolean isRunning
     *
     * @return isRunning
     */
    public static boolean isRunning() {
        return running;
    }

    protected PendingIntent getPendingIntent(Context context, Class<? extends AppWidgetProvider> clazz, String action) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        intent.setAction(action);
        // Request code 0 is shared, but the intents differ in class and action, so each button
        // gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes any that already exist.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    public void loadEnableWidget(Context context) {
        PrefsStore store = new PrefsStore(context, "powerclean_widget");
        String default_vlaue = "";
        String widgets = store.getPrefString("enable_widget", default_vlaue);
        // Stored as class names joined by "|". An empty store splits into a single "", which
        // loadWidgetClass drops, and nothing is removed from the set here.
        String[] clazzes = widgets.split("\\|");
        for (String clazz : clazzes) {
            Class<? extends BaseWidget> resolved = loadWidgetClass(clazz);
            if (resolved != null) {
                enabledWidgets.add(resolved);
            }
        }
    }

    public void onBoost() {
        // If another boost came too recently, no cleaning runs: the result screen shows the notice
        // and the gauge dips to 0 and returns to its previous value.
        if (!ApplicationEx.canBoost()) {
            //限制快速点击
            String toast = context.getString(R.string.hasbooted);
            startResultActivity(toast);
            int oldprogress = currentProgress;
            // A stored usage below 20 is replaced with a fresh reading, which progress() also
            // saves into usagePercent.
            int from = usagePercent < 20 ? progress(UserTypeHelper.getTotalMemory(application), UserTypeHelper.getAvailMemory(context)) : usagePercent;
            animateTo(from, 0);
            animateTo(0, oldprogress);
        } else {
            ApplicationEx.lastBoostTime = System.currentTimeMillis();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    boostMemory();
                }
            });
            int from = usagePercent < 20 ? progress(UserTypeHelper.getTotalMemory(application), UserTypeHelper.getAvailMemory(context)) : usagePercent;
            // The cleaning runs on the executor while this thread drains the gauge to 0; the
            // handler message from boostMemory later animates it back up.
            animateTo(from, 0);
        }
    }

    public void onCreate(Context context) {
        this.context = context;
        application = ApplicationEx.getInstance();

        running = true;
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.sytenia.powerclean2020.widget.UPDATE");
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older releases use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(updateReceiver, updateFilter);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onDestroy() {
        running = false;
        context.unregisterReceiver(updateReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    public void onEventMainThread(MemoryUsage event) {
        //清理完进程之后可以更新内存信息
        usagePercent = progress(event.gettotalmem(), event.gettotalmem() - event.getusedmem());
        animateTo(currentProgress, usagePercent);
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread.
     */
    public void onEventMainThread(KillResultEvent event) {
        if (!ApplicationEx.isBoosting) animateTo(currentProgress, progress(UserTypeHelper.getTotalMemory(application), UserTypeHelper.getAvailMemory(context)));
    }

    /**
     * 计算内存使用百分比
     */
    public int progress(long totalMem, long availMem) {
        // Example: total 4000 and available 1000 gives 3000/4000 = 0.75, which rounds to 75.
        usagePercent = (int) Math.round(((totalMem - availMem) / (float) totalMem * 1.0) * 100);
        return usagePercent;
    }

    public void updateProgress(int percent) {
        currentProgress = percent;

        // Preferences are read again only while the cache is empty; if still nothing is enabled,
        // only currentProgress changes.
        if (enabledWidgets.size() == 0) {
            loadEnableWidget(context);
            if (enabledWidgets.size() == 0) return;
        }
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        if (enabledWidgets.contains(SpeedyWidgetProvider.class)) {
            RemoteViews remote = new RemoteViews(context.getPackageName(), R.layout.widget_speedy_layout);
            int colorCode = colorForPercent(percent);
            // All three bars get the same value, but only the one whose color matches is visible;
            // at 75 that is the warning bar.
            for (int i = 0; i < statusColors.length; i++) {
                remote.setProgressBar(statusBars[i], 100, percent, false);   // 设置进度条百分比
                remote.setViewVisibility(statusBars[i], statusColors[i] == colorCode ? View.VISIBLE : View.GONE);
            }
            remote.setTextViewText(R.id.speedy_widget_usage_txt, String.format(context.getResources().getString(R.string.percent_sign), percent)); // 设置进度文字
            remote.setTextViewText(R.id.widget_text_memory_info, context.getResources().getString(R.string.widget_memory_usage)); // 设置进度文字

            remote.setOnClickPendingIntent(R.id.speedy_widget_info_lay, getPendingIntent(context, SpeedyWidgetProvider.class, "com.sytenia.powerclean2020.widget.BOOST"));     // 加速按钮Intent

            remote.setOnClickPendingIntent(R.id.speedy_widget_more_img, getPendingIntent(context, SpeedyWidgetProvider.class, "com.sytenia.powerclean2020.widget.START_MAIN_ACTIVITY"));
            remote.setOnClickPendingIntent(R.id.speedy_widget_boost_btn, getPendingIntent(context, SpeedyWidgetProvider.class, "com.sytenia.powerclean2020.widget.START_MAIN_ACTIVITY"));  // 设置桌面widget按钮Intent

            remote.setOnClickPendingIntent(R.id.click_show_sys_dialog, getPendingIntent(context, SpeedyWidgetProvider.class, "com.sytenia.powerclean2020.widget.SYS_DIALOG"));  // 显示系统对话框的点击事件

            remote.setOnClickPendingIntent(R.id.click_show_boost_dialog, getPendingIntent(context, SpeedyWidgetProvider.class, "com.sytenia.powerclean2020.widget.BOOST_DIALOG"));  // 显示加速对话框的点击事件

            ComponentName componentName = new ComponentName(context, SpeedyWidgetProvider.class);
            // Updating by ComponentName refreshes every instance of this provider on the home
            // screen.
            widgetManager.updateAppWidget(componentName, remote);
        }

        if (enabledWidgets.contains(OneBoostWidgetProvider.class)) {
            Bitmap buttonBitMap = renderProgressBitmap(context, percent);
            RemoteViews remote = new RemoteViews(context.getPackageName(), R.layout.no_progressbar_widget_layout);
            remote.setImageViewBitmap(R.id.boost_image, buttonBitMap);
            remote.setOnClickPendingIntent(R.id.boostButton, getPendingIntent(context, OneBoostWidgetProvider.class, "com.sytenia.powerclean2020.widget.BOOST"));     // 一键加速按钮Intent
            ComponentName componentName = new ComponentName(context, OneBoostWidgetProvider.class);
            widgetManager.updateAppWidget(componentName, remote);
        }
    }

    public void updateSharePreference(Context context, String clazzName, boolean enable) {
        PrefsStore store = new PrefsStore(context, "powerclean_widget");
        String widgets = store.getPrefString("enable_widget", "");
        String[] clazzes = widgets.split("\\|");
        // A HashSet drops duplicates; an empty stored string adds "", which resolves to null below
        // and is not written back.
        Set<String> mWidgets = new HashSet<>(Arrays.asList(clazzes));

        if (enable) mWidgets.add(clazzName);
        else {
            mWidgets.remove(clazzName);
            enabledWidgets.remove(loadWidgetClass(clazzName));
        }

        // Names that fail to resolve are left out of the rewritten string, so the stored list only
        // ever holds loadable classes.
        StringBuilder builder = new StringBuilder(mWidgets.size() * 16);
        for (String widget : mWidgets) {
            Class<? extends BaseWidget> resolved = loadWidgetClass(widget);
            if (resolved != null) {
                // Enabled classes are added here too; a disabled one was removed from enabledWidgets above.
                enabledWidgets.add(resolved);
                builder.append(widget).append("|");
            }
        }
        // A "|" is present only if at least one name was appended, and then the last character is
        // always a trailing separator.
        if (builder.indexOf("|") != -1)
            builder.deleteCharAt(builder.length() - 1);     // 删除多余的"|"分隔符

        store.setPrefString("enable_widget", builder.toString());
    }
}
