/*
 * Drives a system-cache cleaning screen: it gets a list of apps with cache sizes and shows them
 * sorted largest first with a total. A button press runs a clean through an accessibility service,
 * while a full-screen floating copy of the layout counts the items down. Scan data reaches the
 * screen through CacheHandler, fed either by ScanThread running the scanner or by scanCacheAsync
 * replaying a list the application kept from a recent scan. Cleaning ends when cleanReceiver hears
 * from the accessibility service or a 7-second watchdog fires; both post to uiHandler, which
 * closes the overlay and opens the result screen. If a clean happened within the last 30 minutes,
 * no scan runs and only a short progress animation leads to the result screen with zero.
 */
package com.sytenia.powerclean2020.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.accessibility.PowerAccessibilityService;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.CustomTextView;
import com.sytenia.powerclean2020.view.JunkProgressBar;
import com.shamanland.fonticon.FontIconDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AccessibilityAction;
import unnamed.AppCacheAdapter;
import unnamed.AppInfo4;
import unnamed.CacheCleaner;
import unnamed.CacheSizeScanner;
import de.greenrobot.event.EventBus;
import unnamed.FileSizeFormatter;
import unnamed.FlurryEventLogger;
import unnamed.ProCacheInfo;
import unnamed.ProgressMessage;
import unnamed.ThemeUtil;

public class CleanSysCacheActivity extends BaseActivity {

    /**
     * Message codes for uiHandler: 1 is handled as a finished clean (sent by cleanReceiver), 2 as
     * a failed clean (sent by the watchdog in startClean), and 3 as one countdown tick (sent by
     * startProgressPolling).
     */
    private final int STEP_SCAN = 1;
    private final int STEP_CLEAN = 2;
    private final int STEP_DONE = 3;

    /**
     * Total of the scanned sizes, set in showScanResult and passed to the result screen after
     * cleaning.
     */
    private long totalCacheSize;
    /**
     * When false, onBackPressed does nothing; cleared while a clean runs and during the
     * recently-cleaned animation.
     */
    private boolean canGoBack;
    /**
     * Keeps the polling thread from startProgressPolling running; set in loadOrScanCache and
     * cleared by the countdown emptying the list, by showCleanedSummary or by hideFloatingWindow.
     */
    private boolean isScanning;
    /**
     * Set by cleanReceiver so the 7-second watchdog in startClean does not also report a failure.
     */
    private boolean cleanFinished;
    /**
     * Wall-clock start of the current clean, used by cleanReceiver to pad the result delay to 4
     * seconds.
     */
    private long cleanStartTime = 0L;

    private final long scanDelayMs = 4000L;
    private final int cleanTimeoutMs = 7000;
    private final long cacheValidMs = 1800000L;

    private TextView junkSizeText;
    private CustomTextView unitText;
    private ListView cacheListView;
    private CustomTextView scanText;
    private AppCacheAdapter listAdapter;
    private ButtonFillet cleanButton;
    private JunkProgressBar junkProgress;
    private ProgressBar loadingBar;

    /**
     * Used to add and remove floatingView; assigned only when showFloatingWindow runs.
     */
    private WindowManager windowManager;
    /**
     * A second inflation of the activity layout, shown over other windows while cleaning; inflated
     * only on the scan path of onCreate.
     */
    private ViewGroup floatingView;

    private TextView floatingJunkSizeText;
    private CustomTextView floatingUnitText;
    private CustomTextView floatingScanText;
    private ListView floatingListView;
    private AppCacheAdapter floatingAdapter;
    private JunkProgressBar floatingProgress;
    private ProgressBar floatingLoadingBar;

    private CacheSizeScanner scanner;
    /**
     * Number of list items when the clean started; the countdown reports cleaned counts against
     * it.
     */
    private int totalItemCount;
    private ApplicationEx app;
    private CacheHandler cacheHandler;
    /**
     * One list backs both listAdapter and floatingAdapter, so removing entries during the
     * countdown empties both views.
     */
    private List<AppInfo4> cacheItems;
    /**
     * Kept so a second permission request does not start another poll while one is alive.
     */
    private Thread permissionThread;

    private Handler uiHandler;

    private BroadcastReceiver cleanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (ctx == null || intent == null)
                return;
            cleanFinished = true;
            long elapsed = System.currentTimeMillis() - cleanStartTime;
            // Pads the wait so the result comes no sooner than 4 seconds after the clean started:
            // elapsed 1500 ms gives a 2500 ms delay, elapsed 5000 ms gives none.
            long delay = elapsed > 4000L ? 0L : 4000L - elapsed;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    // Code 1 reaches the success branch of uiHandler.
                    msg.what = STEP_SCAN;
                    uiHandler.sendMessage(msg);
                }
            }, delay);
        }
    };

    /**
     * Fills the overlay from the same cacheItems list as the main screen, disables touch on its
     * list, and shows the total and item count before the countdown starts.
     */
    private void showFloatingList() {
        floatingAdapter = new AppCacheAdapter(this, cacheItems, false);
        floatingListView.setEnabled(false);
        floatingListView.setAdapter(floatingAdapter);
        floatingLoadingBar.setVisibility(View.VISIBLE);
        updateTotalSize();
        String prefix = getResources().getString(R.string.Total_Found);
        String suffix = getResources().getString(R.string.cpuboost_tips_format, cacheItems.size());
        String scanStatus = prefix + suffix;
        floatingScanText.setText(scanStatus);
    }

    /**
     * Used after a successful or failed clean and at the end of the recently-cleaned animation
     * (with 0); it schedules the overlay removal, opens the result screen and finishes this
     * activity.
     */
    private void openResultScreen(Long cacheSize) {
        hideFloatingWindow();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(this.getApplicationContext(), FullScreenResultActivity.class);
        intent.putExtra("result_mode", 7);
        intent.putExtra("results", cacheSize);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Replays a stored scan list on a background thread instead of scanning again. For each item
     * it sleeps 10 ms, then posts progress (code 2) and the growing list with its running total
     * (code 0) to cacheHandler, and finally posts the full list (code 1), which shows the clean
     * button. An exception ends the replay silently, and then no final message is sent.
     */
    private void scanCacheAsync(final List<AppInfo4> cacheList) {
        (new Thread(new Runnable() {
            private List<AppInfo4> addedItems = new ArrayList();
            long totalSize = 0L;

            @Override
            public void run() {
                try {
                    int i = 0;
                    while (i < cacheList.size()) {
                        AppInfo4 item = cacheList.get(i);
                        this.addedItems.add(item);
                        // Running total: sizes 100 and 250 give 100 after the first post and 350
                        // after the second.
                        this.totalSize += item.codeSize;
                        SystemClock.sleep(10L);
                        // The position is the zero-based index, so the last of ten items reports
                        // 9.
                        ProgressMessage pm = new ProgressMessage(i, cacheList.size(), cacheList.get(i).name);
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = pm;
                        cacheHandler.sendMessage(msg);
                        ProCacheInfo pc = new ProCacheInfo(this.addedItems, this.totalSize);
                        Message msg2 = Message.obtain();
                        msg2.what = 0;
                        msg2.obj = pc;
                        cacheHandler.sendMessage(msg2);
                        ++i;
                    }
                    ProCacheInfo pc = new ProCacheInfo(this.addedItems, this.totalSize);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = pc;
                    cacheHandler.sendMessage(msg);
                } catch (Exception exception1) {
                }
            }
        })).start();
    }

    /**
     * Handles the partial updates (code 0) during a replay: it shows the running total with its
     * unit, then copies the list into cacheItems sorted largest first. Unlike showScanResult it
     * leaves the progress bar, clean button and stored list alone. A null list is ignored.
     */
    private void showCachedResult(List<AppInfo4> appInfoList, long totalSize) {
        if (appInfoList != null) {
            String formattedSize = FileSizeFormatter.formatSize(totalSize);
            junkSizeText.setText(formattedSize);
            // A getUnit result of 2 selects MB, 3 selects GB and anything else KB; the same
            // mapping appears in showScanResult and updateTotalSize.
            switch (FileSizeFormatter.getUnit(totalSize)) {
                case 2:
                    unitText.setText(R.string.mb);
                    break;
                case 3:
                    unitText.setText(R.string.gb);
                    break;
                default:
                    unitText.setText(R.string.kb);
                    break;
            }
            // Clearing and refilling keeps cacheItems the same object the adapters hold.
            cacheItems.clear();
            cacheItems.addAll(appInfoList);
            Collections.sort(cacheItems, new SizeComparator());
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The percentage uses integer division on the zero-based index: index 4 of 10 gives 40, and
     * the last item of 10 gives 90, so showScanResult sets 100 at the end.
     */
    private void updateScanProgress(ProgressMessage progressMsg) {
        int totalApps = progressMsg.getListSize();
        int currentIndex = progressMsg.getPosition();
        String appName = progressMsg.getAppName();
        int progressPercent = currentIndex * 100 / totalApps;
        junkProgress.setProgress(progressPercent);
        String text = getResources().getString(R.string.scanning) + ":" + appName;
        scanText.setText(text);
    }

    /**
     * Attaches the main list and chooses between a fresh scan on ScanThread and a replay of the
     * application's stored list. The replay path hides the loading bar at once because no real
     * scan runs.
     */
    private void loadOrScanCache() {
        listAdapter = new AppCacheAdapter(this, cacheItems, false);
        cacheListView.setAdapter(listAdapter);
        isScanning = true;
        List<AppInfo4> systemCacheList = app.getSystemCacheList();
        long lastScanTime = app.getLastScanSystemCacheTime();
        // Reuse the stored list if it was scanned within the last 30 minutes
        if (systemCacheList == null || systemCacheList.size() <= 0 || System.currentTimeMillis() - lastScanTime >= 1800000L) {
            (new ScanThread()).start();
        } else {
            hideLoadingBar();
            scanCacheAsync(systemCacheList);
        }
    }

    /**
     * Handles the final result (code 1): it fills the bar to 100, shows size, unit and item count,
     * stores the total, reveals the clean button, and hands the list and total to the application
     * so a later visit can replay them. A null list leaves the screen unchanged, so the button
     * stays hidden.
     */
    private void showScanResult(List<AppInfo4> cacheList, long totalSize) {
        if (cacheList != null) {
            junkProgress.setProgress(100);
            String formattedSize = FileSizeFormatter.formatSize(totalSize);
            junkSizeText.setText(formattedSize);
            String prefix = getResources().getString(R.string.Total_Found);
            String suffix = getResources().getString(R.string.cpuboost_tips_format, cacheList.size());
            scanText.setText(prefix + suffix);
            totalCacheSize = totalSize;
            switch (FileSizeFormatter.getUnit(totalSize)) {
                case 2:
                    unitText.setText(R.string.mb);
                    break;
                case 3:
                    unitText.setText(R.string.gb);
                    break;
                default:
                    unitText.setText(R.string.kb);
                    break;
            }
            showCleanButton();
            cacheItems.clear();
            cacheItems.addAll(cacheList);
            app.setSystemCacheList(cacheItems, totalCacheSize);
            Collections.sort(cacheItems, new SizeComparator());
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the overlay's widgets by the same ids as the activity's; its progress bar is pinned
     * full because the overlay only counts items down.
     */
    private void bindFloatingViews() {
        floatingJunkSizeText = floatingView.findViewById(R.id.junk_size_text);
        floatingUnitText = floatingView.findViewById(R.id.unit);
        floatingListView = floatingView.findViewById(R.id.system_cahche_list);
        floatingScanText = floatingView.findViewById(R.id.text_scan);
        floatingProgress = floatingView.findViewById(R.id.memory_used_progress);
        floatingProgress.setMaxProgress(100);
        floatingProgress.setProgress(100);
        floatingLoadingBar = floatingView.findViewById(R.id.bar);
        TextView backTitle = floatingView.findViewById(R.id.tv_title_back);
        backTitle.setText(getResources().getString(R.string.system_cache));
    }

    /**
     * The scanner is built with cacheHandler, so onCreate must create cacheHandler first. The
     * clean button stays hidden and unclickable until showCleanButton runs after a scan result.
     */
    private void initViews() {
        AQuery navQuery = new AQuery(this);
        scanner = new CacheSizeScanner(this, cacheHandler);
        navQuery.id(R.id.tv_title_back).text(R.string.system_cache);
        navQuery.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        totalCacheSize = 0L;
        cleanButton = findViewById(R.id.btn_clean);
        junkSizeText = findViewById(R.id.junk_size_text);
        unitText = findViewById(R.id.unit);
        cacheListView = findViewById(R.id.system_cahche_list);
        scanText = findViewById(R.id.text_scan);
        junkProgress = findViewById(R.id.memory_used_progress);
        junkProgress.setMaxProgress(100);
        loadingBar = findViewById(R.id.bar);
        cacheItems = new ArrayList();
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClean();
            }
        });
        cleanButton.setClickable(false);
        cleanButton.setVisibility(View.GONE);
        canGoBack = true;
    }

    /**
     * Opens the permission helper screen and starts a background poll that checks every 50 ms
     * whether the accessibility service is enabled. The poll stops when the activity finishes or
     * homeKeyPressed is cleared, which onResume and onDestroy do. Once the service is enabled, the
     * poll reopens the helper with request code 1586, whose result makes onActivityResult call
     * startClean again.
     */
    private void requestAccessibility() {
        Intent intent = new Intent(this, GetPermissionBackActivity.class);
        intent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 2);
        intent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "SystemCacheActivity");
        startActivity(intent);
        // Opening the permission screen again while a poll is alive does not add a second thread.
        if (permissionThread == null || !permissionThread.isAlive()) {
            GetPermissionBackActivity.homeKeyPressed = true;
            // Poll until the accessibility service is enabled, then come back to this screen
            permissionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!isFinishing() && GetPermissionBackActivity.homeKeyPressed) {
                        if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                            // Cleared before launching so the loop ends after one relaunch.
                            GetPermissionBackActivity.homeKeyPressed = false;
                            Intent resumeIntent = new Intent(CleanSysCacheActivity.this, GetPermissionBackActivity.class);
                            resumeIntent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 2);
                            resumeIntent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "SystemCacheActivity");
                            resumeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                            startActivityForResult(resumeIntent, 1586);
                        }
                        SystemClock.sleep(50L);
                    }
                }
            });
            permissionThread.start();
        }
        EventBus.getDefault().post(new AccessibilityAction(1, 3));
    }

    /**
     * Without the accessibility service it only asks for permission. Otherwise it records the
     * clean time and empties the application's stored list so the next visit scans anew. It then
     * locks the back button, opens the floating countdown and its polling, starts the settings
     * helper with isNeedStart true, and arms the watchdog.
     */
    private void startClean() {
        if (!PowerAccessibilityService.isEnabled(getApplicationContext())) {
            requestAccessibility();
        } else {
            app.setLastCleanSystemCacheTime(System.currentTimeMillis());
            FlurryEventLogger.logEvent("系统缓存专清-开始清理", "System Cache - Start Cleaning");
            app.getSystemCacheList().clear();
            canGoBack = false;
            cleanFinished = false;
            // Captured before the countdown starts removing items, since later progress is total
            // minus remaining.
            totalItemCount = cacheItems.size();
            showFloatingList();
            showFloatingWindow();
            startProgressPolling();
            CacheCleaner.changeGoogleMap();
            Intent finishIntent = new Intent();
            finishIntent.setClass(this, FinishSettingHelperActivity.class);
            finishIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finishIntent.putExtra("isNeedStart", true);
            startActivity(finishIntent);
            // Treat the clean as failed if no result arrives within 7 seconds
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(7000L);
                    // A result from cleanReceiver before this point suppresses the failure
                    // message.
                    if (!cleanFinished) {
                        Message msg = new Message();
                        msg.what = STEP_CLEAN;
                        uiHandler.sendMessage(msg);
                    }
                }
            })).start();
            // Set after the watchdog starts; cleanReceiver measures its 4-second padding from
            // here.
            cleanStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Adds floatingView at full width and height over other windows. Any failure is swallowed, so
     * the clean continues without an overlay.
     */
    private void showFloatingWindow() {
        try {
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, 2002, 263176, -3);
            windowManager.addView(floatingView, params);
        } catch (Exception exception) {
        }
    }

    /**
     * Stops the polling loop at once and removes the overlay 500 ms later; removal errors, such as
     * when addView had failed, are ignored.
     */
    private void hideFloatingWindow() {
        isScanning = false;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (floatingView != null && windowManager != null)
                    try {
                        windowManager.removeView(floatingView);
                    } catch (Exception exception) {
                    }
            }
        }, 500L);
    }

    /**
     * Empties the list the overlay shows and writes the final cleaned count from totalItemCount;
     * does nothing if the overlay adapter was never created.
     */
    private void showCleanedSummary() {
        isScanning = false;
        if (cacheItems != null && floatingAdapter != null) {
            cacheItems.clear();
            floatingAdapter.notifyDataSetChanged();
            String cleanedText = getResources().getString(R.string.cleaned);
            String totalText = getResources().getString(R.string.cpuboost_tips_format, totalItemCount);
            String text = cleanedText + ":" + totalItemCount + " / " + totalText;
            floatingScanText.setText(text);
        }
    }

    /**
     * Reopens the settings helper with isNeedStart false, the counterpart of the launch in
     * startClean with true.
     */
    private void openFinishPage() {
        Intent intent = new Intent();
        intent.setClass(this, FinishSettingHelperActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isNeedStart", false);
        startActivity(intent);
    }

    /**
     * Sums codeSize over the items still listed and shows it on the overlay. uiHandler calls this
     * before removing the head item, so the figure includes that item: items of 300 and 100 show
     * 400. An empty list leaves the text unchanged.
     */
    private void updateTotalSize() {
        if (cacheItems.size() >= 1) {
            long totalSize = 0L;
            for (AppInfo4 item : cacheItems) {
                totalSize += item.codeSize;
            }
            // The last remaining item is about to be removed, so show zero
            if (cacheItems.size() == 1)
                totalSize = 0L;

            String formattedSize = FileSizeFormatter.formatSize(totalSize);
            floatingJunkSizeText.setText(formattedSize);
            switch (FileSizeFormatter.getUnit(totalSize)) {
                case 2:
                    floatingUnitText.setText(R.string.mb);
                    break;
                case 3:
                    floatingUnitText.setText(R.string.gb);
                    break;
                default:
                    floatingUnitText.setText(R.string.kb);
                    break;
            }
        }
    }

    /**
     * Called only from showScanResult, once a scan or replay has delivered its final list.
     */
    private void showCleanButton() {
        cleanButton.setVisibility(View.VISIBLE);
        cleanButton.setClickable(true);
        cleanButton.setTextColor(getResources().getColor(R.color.white));
        cleanButton.setBackgroundColor(ThemeUtil.getThemColor());
    }

    /**
     * Sends a countdown tick (code 3) to uiHandler every 50 ms while isScanning holds. Each tick
     * removes one item, so ten items empty in about half a second, after which the handler clears
     * isScanning.
     */
    private void startProgressPolling() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                while (isScanning) {
                    SystemClock.sleep(50L);
                    Message msg = new Message();
                    msg.what = STEP_DONE;
                    uiHandler.sendMessage(msg);
                }
            }
        })).start();
    }

    private void hideLoadingBar() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Runs on cacheHandler code 4 and records when the last scan happened, which loadOrScanCache
     * checks against 30 minutes.
     */
    private void saveScanTime() {
        app.setLastScanSystemCacheTime(System.currentTimeMillis());
    }

    /**
     * Request code 1586 is the relaunch from the accessibility poll; returning from it retries
     * startClean, which either finds the service enabled or asks again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1586)
            startClean();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (canGoBack)
            super.onBackPressed();
    }

    /**
     * Order matters: cacheHandler must exist before initViews builds the scanner, and uiHandler
     * must exist before the receiver is registered, since the receiver posts to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_syscache);
        app = (ApplicationEx) getApplication();
        cacheHandler = new CacheHandler(this);
        // Runs on the main looper so background threads can post UI work. Codes 1 and 2 finish the
        // clean the same way, with 2 also logging and calling setCando with false; code 3 is one
        // countdown tick.
        uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        showCleanedSummary();
                        // Closes any activity this one started with request code 1024 before
                        // opening the follow-up screens.
                        finishActivity(1024);
                        CacheCleaner.reductionGoogleMap();
                        openFinishPage();
                        openResultScreen(totalCacheSize);
                        break;
                    case 2:
                        FlurryEventLogger.logEvent("系统缓存专清-清理失败", "System Cache - Clean Failed");
                        PowerAccessibilityService.setCando(CleanSysCacheActivity.this, false);
                        showCleanedSummary();
                        finishActivity(1024);
                        CacheCleaner.reductionGoogleMap();
                        openFinishPage();
                        openResultScreen(totalCacheSize);
                        break;
                    case 3:
                        String cleanedLabel = getResources().getString(R.string.cleaned);
                        String cleanedSuffix = getResources().getString(R.string.cpuboost_tips_format, totalItemCount);
                        String progressText;
                        // When the list is empty, the tick only prints the total and clears
                        // isScanning, ending the polling loop.
                        if (cacheItems == null || cacheItems.size() < 1) {
                            progressText = totalItemCount + "";
                            isScanning = false;
                        } else {
                            updateTotalSize();
                            cacheItems.remove(0);
                            if (floatingAdapter != null)
                                floatingAdapter.notifyDataSetChanged();
                            // The cleaned count is total minus remaining: 10 items with 7 left
                            // shows 3.
                            progressText = (totalItemCount - cacheItems.size()) + "";
                        }
                        progressText = cleanedLabel + ":" + progressText + " / " + cleanedSuffix;
                        floatingScanText.setText(progressText);
                }
                return true;
            }
        });
        PowerAccessibilityService.addCallback(this, cleanReceiver);
        initViews();
        long lastCleanTime = app.getLastCleanSystemCacheTime();
        // Within 30 minutes of the last clean no scan runs, and floatingView is inflated only on
        // the scan path, the only path that shows the clean button.
        if (System.currentTimeMillis() - lastCleanTime > 1800000L) {
            loadOrScanCache();
            floatingView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_clean_syscache, null);
            bindFloatingViews();
        } else {
            canGoBack = false;
            loadingBar.setVisibility(View.GONE);
            // Animates the bar from 0 to 100 over 800 ms, then opens the result screen with size
            // 0.
            ValueAnimator valueAnim = ValueAnimator.ofInt(0, 100);
            valueAnim.setDuration(800L);
            valueAnim.start();
            valueAnim.addListener(new ValueAnimator.AnimatorListener() {
                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    openResultScreen(0L);
                }

                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                }
            });
            valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animator) {
                    int progress = (int) (animator.getAnimatedFraction() * 100.0F);
                    junkProgress.setProgress(progress);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (cacheHandler != null)
            cacheHandler.removeCallbacksAndMessages(null);
        GetPermissionBackActivity.homeKeyPressed = false;
        PowerAccessibilityService.removeCallback(this, cleanReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen stops any running permission poll.
        GetPermissionBackActivity.homeKeyPressed = false;
        FlurryEventLogger.logEvent("系统缓存清理页", "SystemCachePage");
    }

    /**
     * Runs the scanner's system cache scan off the main thread; the scanner was given cacheHandler
     * in initViews.
     */
    class ScanThread extends Thread {
        private ScanThread() {
        }

        @Override
        public void run() {
            super.run();
            scanner.getSystemCache();
        }
    }

    /**
     * Orders items by codeSize, largest first: sizes 5, 20 and 10 sort as 20, 10, 5, and equal
     * sizes compare as 0.
     */
    class SizeComparator implements Comparator<AppInfo4> {
        private SizeComparator() {
        }

        @Override
        public int compare(AppInfo4 item1, AppInfo4 item2) {
            int result;
            if (item1.codeSize > item2.codeSize)
                result = -1;
            else if (item1.codeSize < item2.codeSize)
                result = 1;
            else if (item1.codeSize == item2.codeSize)
                result = 0;
            else
                result = 0;
            return result;
        }
    }

    /**
     * Holds the activity weakly so queued scan messages do not keep a destroyed activity alive. It
     * is built in onCreate on the main thread, so its messages run there.
     */
    static class CacheHandler extends Handler {
        private WeakReference<CleanSysCacheActivity> activityRef;

        CacheHandler(CleanSysCacheActivity activity) {
            super();
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CleanSysCacheActivity activity = activityRef.get();
            // Messages for a finishing or collected activity are dropped, and any exception while
            // updating views is swallowed.
            if (activity != null && !activity.isFinishing())
                try {
                    // Codes: 0 is a partial list, 1 the final list, 2 progress, 3 hides the
                    // loading bar, and 4 records the scan time.
                    switch (msg.what) {
                        case 0:
                            ProCacheInfo proInfo = (ProCacheInfo) msg.obj;
                            activity.showCachedResult(proInfo.getProListForSysCache(), proInfo.getTotalCacheSize());
                            break;
                        case 1:
                            ProCacheInfo proInfo2 = (ProCacheInfo) msg.obj;
                            activity.showScanResult(proInfo2.getProListForSysCache(), proInfo2.getTotalCacheSize());
                            break;
                        case 2:
                            ProgressMessage progressMsg = (ProgressMessage) msg.obj;
                            activity.updateScanProgress(progressMsg);
                            break;
                        case 3:
                            activity.hideLoadingBar();
                            break;
                        case 4:
                            activity.saveScanTime();
                            break;
                    }
                } catch (Exception e) {
                }
        }
    }
}
