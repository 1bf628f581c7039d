/*
 * Shows short overlay text tips on top of the system Settings screen and removes them again. A
 * FlagState event arrives on an EventBus background thread and is turned into one Handler message
 * code; the handler then builds a TextView and adds it through the WindowManager. Each show path
 * first cancels the pending hide timer and removes any tip still on screen, then starts a polling
 * chain (code 400). That chain keeps the tip up while Settings stays in front, up to a fixed
 * number of checks. A WindowShowEvent (code 500) asks for an early hide. tipView, tipShowing,
 * checkCount and pendingHide are shared state touched only from the handler thread.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.List;

public class FloatTipManager {
    private Context context;
    private TextView tipView;
    /**
     * Static, so the lazily fetched WindowManager and the most recent LayoutParams are shared
     * across every show method; windowManager is fetched once and then reused.
     */
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static FloatTipManager instance = null;
    /**
     * True while tipView is attached to the window; the handler checks it so it never removes a
     * view that is not attached.
     */
    private boolean tipShowing = false;
    /**
     * Number of 300 ms re-checks done in the current polling chain; reset to 0 each time a tip is
     * shown.
     */
    private int checkCount = 0;
    /**
     * Set by code 500 to end the polling chain at its next check; cleared again whenever a new tip
     * is shown.
     */
    private boolean pendingHide = false;
    /**
     * Top activity class compared against in isSettingsForeground; it is consulted only on SDK
     * levels up to KITKAT.
     */
    private String settingsActivityName = "com.android.settings.applications.InstalledAppDetails";

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created this manager. All view adds and removes happen there, even though events arrive on
     * EventBus background threads.
     */
    private Handler handler = new Handler(){
        public void handleMessage(final Message msg){
            switch (msg.what){
                // Every show code follows the same steps: it drops any pending 400, resets
                // checkCount, removes a tip still on screen, shows the new tip, clears pendingHide
                // and schedules the first check after 1000 ms. A message whose obj is false does
                // nothing.
                case 200:
                    boolean isShow = (Boolean) msg.obj;
                    if(isShow) {
                    handler.removeMessages(400);
                    checkCount = 0;
                    // The old view must be removed before the show method runs, because the show
                    // method overwrites tipView and the old view could then no longer be removed.
                    if (windowManager != null && tipShowing) {
                        windowManager.removeViewImmediate(tipView);
                    }
                    showForceStopTip();
                    pendingHide = false;
                    handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                    case 300:
                        boolean isShow1 = (Boolean) msg.obj;
                        if(isShow1) {
                        handler.removeMessages(400);
                        checkCount = 0;
                        if (windowManager != null && tipShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        showTip(2);
                        pendingHide = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                        }
                        break;
                case 900:
                    boolean isShow11 = (Boolean) msg.obj;
                    if(isShow11) {
                    handler.removeMessages(400);
                    checkCount = 0;
                    if (windowManager != null && tipShowing) {
                        windowManager.removeViewImmediate(tipView);
                    }
                    showNotificationTip(true);
                    pendingHide = false;
                    handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                case 901:
                    boolean isShow12 = (Boolean) msg.obj;
                    if(isShow12) {
                        handler.removeMessages(400);
                        checkCount = 0;
                        if (windowManager != null && tipShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        showNotificationTip(false);
                        pendingHide = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                // Polling step. When Settings is in front, fewer than 15 re-checks have run and no
                // hide was requested, it reschedules itself in 300 ms; otherwise it removes the
                // tip. Where isSettingsForeground always returns true, a tip therefore lasts about
                // 1000 + 15 × 300 = 5500 ms.
                case 400:
                    if(isSettingsForeground() && checkCount < 15 && !pendingHide){
                        checkCount++;
                        handler.sendEmptyMessageDelayed(400, 300);
                    }else{
                        if(windowManager != null && tipShowing){
                            windowManager.removeViewImmediate(tipView);
                            tipShowing = false;
                        }
                    }
                    break;
                // An early hide: once pendingHide is set, an immediate 400 fails its keep-alive
                // test and removes the tip. When nothing is showing, only the flag is set, and the
                // next show clears it.
                case 500:
                    pendingHide = true;
                    if(tipShowing) {
                        handler.sendEmptyMessage(400);
                    }
                    break;
                case 600:
                    boolean isShow2 = (Boolean) msg.obj;
                    if(isShow2) {
                        handler.removeMessages(400);
                        checkCount = 0;
                        if (windowManager != null && tipShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        showTip(3);
                        pendingHide = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                case 700:
                    boolean isShow3 = (Boolean) msg.obj;
                    if(isShow3) {
                        handler.removeMessages(400);
                        checkCount = 0;
                        if (windowManager != null && tipShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        showTip(4);
                        pendingHide = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                case 800:
                    boolean isShow4 = (Boolean) msg.obj;
                    if(isShow4) {
                        handler.removeMessages(400);
                        checkCount = 0;
                        if (windowManager != null && tipShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        showPrivacyClearTip();
                        pendingHide = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                case 1000:
                    boolean isShow5 = (Boolean) msg.obj;
                    if(isShow5) {
                        handler.removeMessages(400);
                        checkCount = 0;
                        if (windowManager != null && tipShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        showCacheClearTip();
                        pendingHide = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                case 1100:
                    boolean isShow6 = (Boolean) msg.obj;
                    if(isShow6) {
                        handler.removeMessages(400);
                        checkCount = 0;
                        if (windowManager != null && tipShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        showMove2SdTip();
                        pendingHide = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;                case 1200:
                    boolean isShow7 = (Boolean) msg.obj;
                    if(isShow7) {
                        handler.removeMessages(400);
                        checkCount = 0;
                        if (windowManager != null && tipShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        showSd2RestoreTip();
                        pendingHide = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                // Unmapped codes, including 0 from a FlagState whose flag is outside 1 to 10, do
                // nothing.
                default:
                    break;
            }
        }
    };
    /**
     * Only ids 2, 3 and 4 set any text; another id adds a tip with no text.
     */
    private  void showTip(int tipId){
        tipView = new TextView(context.getApplicationContext());
        if(tipId == 2){
            tipView.setText(R.string.float_disable_tips);
        }else if(tipId == 3){
            tipView.setText(R.string.float_enable_tips);
        }else if(tipId == 4){
            tipView.setText(R.string.float_remove_update_tips);
        }
        tipView.setBackgroundResource(R.drawable.float_window_privacy_clear);
        tipView.setTextColor(context.getResources().getColor(R.color.whitesmoke));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);
        tipView.setPadding(DisplayUtils.dpToPx(context,16),0,DisplayUtils.dpToPx(context,16),0);

        // The service is fetched only the first time; later tips reuse the static instance.
        if(windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(context.WINDOW_SERVICE);
        }

        layoutParams = new WindowManager.LayoutParams();
        // A phone-level overlay that neither takes focus nor accepts touches, so taps go to the
        // Settings screen underneath. Zero x and y with WRAP_CONTENT size use the window manager's
        // default placement.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(tipView, layoutParams);
        tipShowing = true;
    }
    /**
     * On MIUI devices one fixed text is shown whatever select is; elsewhere select chooses between
     * the check and uncheck texts (codes 900 and 901).
     */
    private  void showNotificationTip(boolean select){
        tipView = new TextView(context.getApplicationContext());
        tipView.setTextColor(context.getResources().getColor(R.color.whitesmoke));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);

        if(windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(context.WINDOW_SERVICE);
        }

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (DeviceUtil.isMiui()){
            tipView.setText(R.string.float_notification_miui_tips);
        }else{
            if(select){
                tipView.setText(R.string.float_notification_check_tips);
            }else{
                tipView.setText(R.string.float_notification_uncheck_tips);
            }
        }
        tipView.setBackgroundResource(R.drawable.float_window_privacy_clear);
        tipView.setPadding(DisplayUtils.dpToPx(context,16),0,DisplayUtils.dpToPx(context,16),0);
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(tipView, layoutParams);
        tipShowing = true;
    }
    /**
     * Unlike the other tips, this view is built directly on the stored context, which the
     * constructor already set to the application context.
     */
    private void showForceStopTip(){
        tipView = new TextView(context);
        tipView.setText(R.string.float_force_stop_tips);
        tipView.setBackgroundResource(R.drawable.float_window_privacy_clear);
        tipView.setTextColor(context.getResources().getColor(R.color.whitesmoke));
        tipView.setPadding(DisplayUtils.dpToPx(context,16),0,DisplayUtils.dpToPx(context,16),0);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);
        if(windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(context.WINDOW_SERVICE);
        }

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(tipView, layoutParams);
        tipShowing = true;
    }

    /**
     * Same layout as the other tips; it is shown for code 1100.
     */
    private void showMove2SdTip(){
        tipView = new TextView(context.getApplicationContext());
        tipView.setTextColor(context.getResources().getColor(R.color.whitesmoke));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);

        if(windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(context.WINDOW_SERVICE);
        }

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipView.setText(R.string.float_move2sd_tips);
        tipView.setBackgroundResource(R.drawable.float_window_privacy_clear);
        tipView.setPadding(DisplayUtils.dpToPx(context,16),0,DisplayUtils.dpToPx(context,16),0);
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Only this tip ignores a failed addView, which leaves tipShowing false.
        try {
            windowManager.addView(tipView, layoutParams);
            tipShowing = true;
        }catch (Exception e){
            tipShowing = false;
        }
    }

    /**
     * Shown for code 1200. A failed addView here propagates out of the handler, unlike in
     * showMove2SdTip.
     */
    private void showSd2RestoreTip(){
        tipView = new TextView(context.getApplicationContext());
        tipView.setTextColor(context.getResources().getColor(R.color.whitesmoke));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);
        if(windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(context.WINDOW_SERVICE);
        }

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipView.setText(R.string.float_sd2restore_tips);
        tipView.setBackgroundResource(R.drawable.float_window_privacy_clear);
        tipView.setPadding(DisplayUtils.dpToPx(context,16),0,DisplayUtils.dpToPx(context,16),0);
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(tipView, layoutParams);
        tipShowing = true;
    }
    /**
     * Shown for code 800 and styled like the other tips.
     */
    private void showPrivacyClearTip(){
        tipView = new TextView(context.getApplicationContext());
        tipView.setText(R.string.float_privacy_clear_tips);
        tipView.setBackgroundResource(R.drawable.float_window_privacy_clear);
        tipView.setTextColor(context.getResources().getColor(R.color.whitesmoke));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);
        tipView.setPadding(DisplayUtils.dpToPx(context,16),0,DisplayUtils.dpToPx(context,16),0);

        if(windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(context.WINDOW_SERVICE);
        }

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(tipView, layoutParams);
        tipShowing = true;
    }
    /**
     * Shown for code 1000 and styled like the other tips.
     */
    private void showCacheClearTip(){
        tipView = new TextView(context.getApplicationContext());
        tipView.setText(R.string.float_cache_clear_tips);
        tipView.setBackgroundResource(R.drawable.float_window_privacy_clear);
        tipView.setTextColor(context.getResources().getColor(R.color.whitesmoke));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);
        tipView.setPadding(DisplayUtils.dpToPx(context,16),0,DisplayUtils.dpToPx(context,16),0);

        if(windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(context.WINDOW_SERVICE);
        }

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(tipView, layoutParams);
        tipShowing = true;
    }
    /**
     * Keeps only the application context, so the singleton does not hold an Activity. It registers
     * itself with EventBus once, which is how the onEventAsync methods start receiving events.
     */
    private FloatTipManager(Context context){
        this.context = context.getApplicationContext();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
    /**
     * Above KITKAT this always returns true, so there only the count limit and pendingHide end a
     * tip's polling chain. On older versions it compares the class name of the top running task's
     * activity.
     */
    private boolean isSettingsForeground(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            return true;
        }else{
            ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            // Reads only the first entry of getRunningTasks(1), which is the task in front.
            return settingsActivityName.equals(runningTaskInfos.get(0).topActivity.getClassName());
        }

    }
    /**
     * The first caller's context is the one that is kept; later calls return the same instance.
     */
    public static FloatTipManager initInstance(Context context){
        if(instance != null){
            return instance;
        }
        instance = new FloatTipManager(context);
        return instance;
    }
    /**
     * Runs on an EventBus background thread, so it only forwards code 500 to the handler instead
     * of touching views itself.
     */
    public void onEventAsync(WindowShowEvent event){
        Message msg = Message.obtain();
        msg.what = 500;
        handler.sendMessage(msg);
    }
    /**
     * This blocks its EventBus background thread, sleeping at least once for 1000 ms before each
     * check. Above KITKAT the first check passes, so the tip appears about one second after the
     * event.
     */
    public void onEventAsync(FlagState flagState){
        // 每秒检查一次，直到设置页面位于前台
        do {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (!isSettingsForeground());
        // Every handler show case casts obj to Boolean and acts only when it is true, so obj must
        // be set for any tip to appear.
        Message msg = Message.obtain();
        msg.obj = true;
        // Maps flags 1 to 10 to handler codes 200, 300, 600, 700, 800, 900, 901, 1000, 1100 and
        // 1200. For example, flag 6 gives 900, the notification tip with select true. Any other
        // flag leaves what at 0.
        if(flagState.getFlag() == 1){
            msg.what = 200;
        }else if(flagState.getFlag() == 2){
            msg.what = 300;
        }else if(flagState.getFlag() == 3){
            msg.what = 600;
        }else if(flagState.getFlag() == 4){
            msg.what = 700;
        }else if(flagState.getFlag() == 5){
            msg.what = 800;
        }else if(flagState.getFlag() == 6){
            msg.what = 900;
        }else if(flagState.getFlag() == 7){
            msg.what = 901;
        }else if(flagState.getFlag() == 8){
            msg.what = 1000;
        }else if(flagState.getFlag() == 9){
            msg.what = 1100;
        }else if(flagState.getFlag() == 10){
            msg.what = 1200;
        }

        // Queued rather than run here, so the view work happens on the handler's thread.
        handler.sendMessage(msg);
    }
}
