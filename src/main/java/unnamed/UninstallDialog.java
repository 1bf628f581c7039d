/*
 * Shows a confirmation for uninstalling a list of apps, then drives its own progress display from
 * EventBus events. onCreate fills the prompt and registers the dialog. The OK button hands the
 * list to the UninstallListener and starts a cache scan. onEventMainThread updates the two
 * progress rows from each UninstallResultEvent. A later SizeEvent is handled on a background
 * thread that paces three messages to the handler, which marks the second row done, opens the
 * result screen and dismisses the dialog. onStop unregisters from the bus, and the back key is
 * ignored throughout.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.ApkManagerActivity;
import com.sytenia.powerclean2020.activity.FullScreenResultActivity;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UninstallDialog extends Dialog implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logs the number of selected apps before starting the uninstall.
            case R.id.ok_button:
                //卸载应用程序
                Map<String, String> value = new HashMap<String, String>();
                value.put("number of uninstall apps", apps.size() + "");
                FlurryEventLogger.logEvent("强力卸载按钮点击", value);
                startUninstall();
                break;
            case R.id.cancel_button:
                dismiss();
                break;
            // Hands the same list to the listener for backup and closes the dialog whether or not
            // a listener is set.
            case R.id.operation_text:
                //卸载备份
                if (listener != null) {
                    listener.onBackupApps(apps);
                }
                dismiss();
                break;
        }
    }

    /**
     * Implemented by the caller. startUninstall calls onInstallApps after OK is pressed, and
     * onBackupApps is called when the operation text is clicked.
     */
    public static interface UninstallListener {

        /**
         * 需要调用者apk管理器，卸载应用程序
         *
         * @param apps
         */
        void onInstallApps(List<AppInfo4> apps);

        /**
         * 需要调用者apk管理器，备份应用程序
         *
         * @param apps
         */
        void onBackupApps(List<AppInfo4> apps);
    }

    private final int phaseIdle = 0;
    private final int phaseRunning = 1;
    private final int phaseDone = 2;
    /**
     * When true, the prompt and the result screen show the app count instead of the total size.
     */
    private final boolean showAppCount;

    private List<AppInfo4> apps;

    private UninstallListener listener;

    private View linearLayout;
    private View linearLayout2;
    private ButtonFillet okButton;
    private ButtonFillet cancelButton;
    private View standardLayout;
    private View strengthLayout;
    private ImageView standardGou;
    private View strengthGou;

    private ProgressBar standardProgress;
    private ProgressBar strengthProgress;

    private Context context;
    private UninstallCacheListener cacheListener;

    /**
     * Boxed, so it is null until onEventMainThread assigns it for a finished result with
     * uninstalled apps. It must hold a value before handler case 1 adds the reported size to it.
     */
    private Long totalSize;

    /**
     * Count of apps reported uninstalled by the latest type 2 result. It is sent as the result
     * when showAppCount is true.
     */
    private int uninstallCount;


    /**
     * The list must hold at least one app, since onCreate reads element 0. The context must be an
     * Activity for the dismiss checks that cast it.
     */
    public UninstallDialog(Context context, List<AppInfo4> apps, boolean showApps) {
        super(context, R.style.ToolbarBoostDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.apps = apps;
        this.context = context;
        showAppCount = showApps;
    }

    /**
     * Sums only the apps actually uninstalled, while formatTotalSize sums the whole selection for
     * display. For example, sizes 3000 and 5000 give 8000.
     */
    private Long computeTotalSize(List<AppInfo4> appInfo2s) {
        long totalSize = 0;
        for (AppInfo4 info2 : appInfo2s) {
            totalSize += info2.getSize();
        }
        return totalSize;
    }

    private String formatTotalSize() {
        long totalSize = 0;
        for (AppInfo4 info2 : apps) {
            totalSize += info2.getSize();
        }
        return FileSizeFormatter.valueToDiskSize(totalSize);
    }

    /**
     * 不可以返回
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_uninstall);

        strengthProgress = (ProgressBar) findViewById(R.id.strength_progress);
        standardProgress = (ProgressBar) findViewById(R.id.standard_progress);
        standardGou = (ImageView) findViewById(R.id.standard_gou);
        strengthGou = findViewById(R.id.strength_gou);
        strengthLayout = findViewById(R.id.strength_layout);
        standardLayout = findViewById(R.id.standard_layout);
        linearLayout = findViewById(R.id.linearLayout);
        linearLayout2 = findViewById(R.id.linearLayout2);

        // The second row starts hidden and only result events reveal it.
        strengthProgress.setVisibility(View.GONE);
        strengthGou.setVisibility(View.GONE);
        // With several apps, the title strings get the first app's name plus the count. A single
        // app uses the content strings with just its name. In both cases showAppCount drops the
        // formatted size.
        if (apps.size() > 1) {
            TextView titleView = (TextView) findViewById(R.id.content_text);
            if (showAppCount) {
                titleView.setText(Html.fromHtml(getContext().getString(R.string.uninstall_dialog_title_two, apps.get(0).getName(), String.valueOf(apps.size()))));
            } else {
                titleView.setText(Html.fromHtml(getContext().getString(R.string.uninstall_dialog_title, apps.get(0).getName(), String.valueOf(apps.size()), formatTotalSize())));
            }
        } else {
            TextView contentTextView = (TextView) findViewById(R.id.content_text);
            if (showAppCount) {
                contentTextView.setText(Html.fromHtml(getContext().getString(R.string.uninstall_content_two, apps.get(0).getName())));
            } else {
                contentTextView.setText(Html.fromHtml(getContext().getString(R.string.uninstall_content, apps.get(0).getName(), formatTotalSize())));
            }
        }

        // The icon is decorative, so any exception while inflating it is swallowed and the dialog
        // still opens.
        try {
            ImageView iconImage = (ImageView) findViewById(R.id.img_operation);
            iconImage.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon10));
        } catch (Exception e) {
        }

        okButton = (ButtonFillet) findViewById(R.id.ok_button);
        cancelButton = (ButtonFillet) findViewById(R.id.cancel_button);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Pairs with the unregister in onStop; both event methods receive events only between the
        // two calls.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus runs onEventAsync methods off the main thread, so the sleeps do not block the UI,
     * and views are reached only through the handler. The result screen opens about 2.5 s after
     * the event, and the dialog closes about 0.5 s later.
     */
    public void onEventAsync(SizeEvent sizeEvent) {
        SystemClock.sleep(1500);
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
        SystemClock.sleep(1000);
        Message msg1 = new Message();
        msg1.what = 1;
        msg1.obj = sizeEvent.getSize();
        handler.sendMessage(msg1);
        SystemClock.sleep(500);
        Message msg2 = new Message();
        msg2.what = 2;
        handler.sendMessage(msg2);
    }

    /**
     * Created during construction, so it handles messages on the constructing thread's looper.
     * Messages 0, 1 and 2 come only from onEventAsync, in that order.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (strengthGou != null && strengthProgress != null) {
                        strengthProgress.setVisibility(View.GONE);
                        strengthGou.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (context == null) {
                        return;
                    }
                    // Adds the size carried by the SizeEvent: 8000 plus 2000 sends 10000 as the
                    // result unless the app count is shown.
                    totalSize = totalSize + (Long) msg.obj;
                    Intent intent = new Intent(context, FullScreenResultActivity.class);
                    intent.putExtra("result_mode", 6);
                    if (showAppCount) {
                        intent.putExtra("results", Long.valueOf(uninstallCount));
                        intent.putExtra("show_app_number", true);
                    } else {
                        intent.putExtra("results", totalSize);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    break;
                case 2:
                    //卸载完成后,立刻关闭dialog
                    try {
                        // Skips dismissing when the activity is finishing or the dialog is already
                        // hidden. Any exception here, including a failed cast, is ignored.
                        if (!((Activity) context).isFinishing() && isShowing()) {
                            dismiss();
                        }
                    } catch (Exception ex) {
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the main thread for each UninstallResultEvent. Every call hides both buttons and
     * shows the progress area. Only type 2 updates the rows; any other type clears
     * ApkManagerActivity.isActive.
     */
    public void onEventMainThread(UninstallResultEvent result) {
        int type = result.getType();
        List<AppInfo4> uninstallList = result.getList();
        final TextView standardContent = (TextView) findViewById(R.id.standard_content);
        final TextView strengthContent = (TextView) findViewById(R.id.strength_content);

        linearLayout.setVisibility(View.VISIBLE);
        linearLayout2.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        switch (type) {
            case 2:
                standardLayout.setVisibility(View.VISIBLE);
                strengthLayout.setVisibility(View.VISIBLE);
                standardGou.setVisibility(View.GONE);
                strengthGou.setVisibility(View.GONE);
                standardProgress.setVisibility(View.VISIBLE);
                strengthProgress.setVisibility(View.GONE);
                strengthContent.setTextColor(0xffeae8e6);

                // Fills the first row with the uninstalled count and result.getListSize(), for
                // example 2 and 3.
                String str = context.getResources().getString(R.string.uninstall_finish_one, String.valueOf(uninstallList.size()), String.valueOf(result.getListSize()));
                uninstallCount = uninstallList.size();
                standardContent.setText(str);
                strengthContent.setText(context.getResources().getString(R.string.uninstall_finish_two));
                // When finished with nothing uninstalled, the first row shows the failure mark and
                // the dialog closes after 1 s. Otherwise the first row gets its check and the
                // second row's spinner starts. An AppListEvent then carries the list to other
                // subscribers, and totalSize is set ready for the SizeEvent.
                if (result.isFinish()) {
                    if (uninstallList.size() == 0) {
                        standardProgress.setVisibility(View.GONE);
                        standardGou.setVisibility(View.VISIBLE);
                        standardContent.setText(context.getResources().getString(R.string.uninstall_failed));
                        standardGou.setImageDrawable(context.getResources().getDrawable(R.drawable.cha));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!((Activity) context).isFinishing() && isShowing()) {
                                    dismiss();
                                }
                            }
                        }, 1000);
                    } else {
                        standardProgress.setVisibility(View.GONE);
                        strengthProgress.setVisibility(View.VISIBLE);
                        standardGou.setVisibility(View.VISIBLE);
                        strengthContent.setTextColor(context.getResources().getColor(R.color.text_second_level_color));
                        EventBus.getDefault().post(new AppListEvent(uninstallList));
                        totalSize = computeTotalSize(uninstallList);
                    }
                }
                break;

            default:
                ApkManagerActivity.isActive = false;
                break;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // After this the dialog receives no more bus events.
        EventBus.getDefault().unregister(this);
    }

    public void setCacheListener(UninstallCacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    public void setListener(UninstallListener listener) {
        this.listener = listener;
    }

    /**
     * 开始卸载
     */
    public void startUninstall() {
        // Without a listener nothing is uninstalled and the dialog just closes. When a listener is
        // set, cacheListener must be set too. isActive becomes true in both cases.
        if (listener != null) {
            listener.onInstallApps(apps);
            cacheListener.scanUnistallCache(true);
        } else {
            dismiss();
        }
        ApkManagerActivity.isActive = true;
    }

}
