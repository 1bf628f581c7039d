/*
 * Shows the device's running processes as a checklist of memory to free, and hands the checked
 * ones to a boost when the user confirms. onStart polls a background service until it answers,
 * then asks for a scan. ProcessInfoEvent messages are merged per package into memProcessList and
 * copied into processList in batches, and ClearStateEvent type 2 finalizes, sorts and enables the
 * boost button. processList is the very list the adapter wraps, so every change is made in place
 * and followed by notifyDataSetChanged. Per-row dialogs offer ignore-list toggling, force stop and
 * an autostart lookup, and an interstitial ad is preloaded by walking a priority list.
 */
package com.sytenia.powerclean2020.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.facebook.ads.Ad;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.service.lionmobiService;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.JunkProgressBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppConstants;
import unnamed.AppIconInfo;
import unnamed.AppIconLoader;
import unnamed.AppInfo4;
import unnamed.AdIdProvider;
import unnamed.AdRequestFactory;
import unnamed.AdSourceManager;
import unnamed.AutoStartDialog;
import unnamed.ClearStateEvent;
import unnamed.ClipboardDialog;
import unnamed.ClipboardDialog.ClipboardCleanListener;
import unnamed.DateUtils;
import unnamed.DisplayUtils;
import de.greenrobot.event.EventBus;
import unnamed.FileSizeFormatter;
import unnamed.FlipTransitions;
import unnamed.FlipTransitions.FlipDirection;
import unnamed.FloatTipManager;
import unnamed.FlurryEventLogger;
import unnamed.IntPair;
import unnamed.JunkContent;
import unnamed.ListViewHeightAdjuster;
import unnamed.MainPageInitEvent;
import unnamed.NotificationReporter;
import unnamed.PackageHolder;
import unnamed.PackageIdHolder;
import unnamed.PopupMenu;
import unnamed.ProcessInfo;
import unnamed.ProcessInfoEvent;
import unnamed.ProcessScanRequestEvent;
import unnamed.PromoReporter;
import unnamed.SelectableItem;
import unnamed.ServiceCheckEvent;
import unnamed.ServiceReadyEvent;
import unnamed.ShortcutUtils;
import unnamed.StorageInfo;
import unnamed.TaskList;
import unnamed.TextContainer;
import unnamed.ThemeUtil;
import unnamed.ToastUtils;
import unnamed.TopPopupMenu;
import unnamed.UserTypeHelper;
import unnamed.WarningMsgHelper;

/**
 * Many boolean and counter fields are shared between event handlers, worker threads and dialog
 * listeners, so the order in which onCreate, onStart, the scan events and onResume run decides
 * which paths are live.
 */
public class TaskActivity extends BaseActivity {
    private ProcessAdapter adapter;
    private PackageRemovedReceiver packageReceiver;
    private TopPopupMenu popupMenu;
    private AQuery viewFinder;
    /**
     * Created in onCreate and passed to ProcessAdapter as its backing list, so it must only be
     * mutated in place (clear/addAll/add/remove), never reassigned.
     */
    private List<AppInfo4> processList = null;
    /**
     * Accumulates one merged entry per package while scan events arrive; processList is refilled
     * from it on each batch and when the scan completes.
     */
    private List<AppInfo4> memProcessList = null;
    /**
     * Counts new packages since the last visible refresh; with batchSize 7 the first refresh
     * happens on the 8th new package, then on every 7th after that (15th, 22nd, and so on).
     */
    private int pendingCount = 0;
    private int batchSize = 7;
    /**
     * Set in onDestroy and cleared in onStart; the service-polling thread started in onStart exits
     * once this is true.
     */
    boolean stopped = false;
    /**
     * Set either when the scan request is posted or when the scan completes, so onStart posts
     * ProcessScanRequestEvent at most once per scan.
     */
    boolean scanFinished = false;
    /**
     * False until ClearStateEvent type 2 arrives; while false, progress events drive the bar, the
     * boost button shows the scanning label and openBoostResult does nothing in normal mode.
     */
    boolean dataLoaded = false;
    /**
     * Set by ServiceReadyEvent on an EventBus background thread and read by the polling loop in
     * onStart to stop restarting the service.
     */
    boolean eventReceived = false;
    private PromoReporter appStateHelper;
    /**
     * Set by onAutoStartLoaded from the found entry: false when that entry reports autoStart, true
     * otherwise. It picks the enable/disable label and is passed negated to the autostart command.
     */
    boolean rootAvailable = false;
    private ButtonFillet boostButton;
    /**
     * Sum of getMem over checked rows, recomputed by updateTotalBoostSize; totalBoostSize is the
     * same sum rounded to int for the labels.
     */
    int totalBoostSize = 0;
    long totalBoostMem = 0L;
    private ProcessInfo latestMessage = null;
    /**
     * 1 empties the visible list and 2 finalizes the scan; other values are ignored by
     * onEventMainThread(ClearStateEvent).
     */
    private int eventMessageType = 0;
    Intent launchIntent = null;
    /**
     * True only after a lookup result with an entry arrives; the autostart row click opens the
     * detail dialog only then and resets it, so each lookup allows one opening.
     */
    boolean autoStartFound = false;
    /**
     * Set when a force stop is started from the process dialog; the next onResume then removes a
     * row whose app is no longer running.
     */
    boolean pendingRemoval = false;
    /**
     * Set by the fix-autorestart banner button, with the same effect on the next onResume as
     * pendingRemoval.
     */
    boolean restartFixPending = false;
    private int ramPercent = 0;
    /**
     * Cleared by the 10-second watchdog in disableAutoStarts and set by handler messages 0 and 2;
     * if still false when the wait ends, the watchdog dismisses the progress dialog itself.
     */
    private boolean autoStartDone = false;
    private boolean autoStartFlag = false;
    private ApplicationEx app = null;
    /**
     * Read from the fromDeviceInfo extra; 1 makes onReturn just finish, any other value returns to
     * MainActivity.
     */
    private int fromSource = 0;
    private int warningSource;
    private boolean fromSmartLock;
    /**
     * Set on API 26 and above; onStart then skips the service scan and onResume goes straight to
     * openBoostResult, which in this mode skips the checks and the process list.
     */
    private boolean skipAutoStartCheck;
    private long validityPeriod = 172800000L;
    /**
     * Ordered ad source names; interstitialIndex points at the one being tried and only moves
     * forward, on a failure or an unknown name.
     */
    private List<String> interstitialPriority;
    private int interstitialIndex = 0;
    private String userType;

    /**
     * Any exception while reading the priority list or starting a load is swallowed so an ad
     * problem cannot stop onCreate from finishing.
     */
    private void initInterstitialAd() {
        try {
            loadInterstitialPriority();
            if(interstitialPriority != null && interstitialPriority.size() >= 1) {
                tryInterstitialAt(this.interstitialIndex);
            }
        }catch (Exception e) {
        }
    }

    /**
     * Callers always pass interstitialIndex, so the bound check and the lookup refer to the same
     * entry. AdMob names are matched ignoring case and Facebook names exactly. Unknown names
     * advance and recurse, while a known name with isShowInterstitialAd false ends the walk
     * without advancing.
     */
    private void tryInterstitialAt(int index) {
        if(this.interstitialIndex < this.interstitialPriority.size()) {
            if(this.interstitialPriority.get(index).equalsIgnoreCase("admob_interstitial")
                    || this.interstitialPriority.get(index).equalsIgnoreCase("admob_inter1")
                    || this.interstitialPriority.get(index).equalsIgnoreCase("admob_inter2")){
                if(AdSourceManager.isShowInterstitialAd()) {
                    this.loadAdmobInterstitial(this.interstitialPriority.get(index));
                }
            }else if(this.interstitialPriority.get(index).equals("fb_interstitial")
                    || this.interstitialPriority.get(index).equals("fb_inter1")
                    || this.interstitialPriority.get(index).equals("fb_inter2")) {
                if(AdSourceManager.isShowInterstitialAd()) {
                    this.loadFacebookInterstitial(this.interstitialPriority.get(index));
                }
            }else {
                // Skipping an unrecognised entry; recursion ends once the index reaches the list
                // size.
                this.interstitialIndex++;
                this.tryInterstitialAt(this.interstitialIndex);
            }
        }
    }

    /**
     * A tap opens the full process dialog for that row.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                long arg3) {
            showProcessDialog(position);
        }
    };

    /**
     * Returning true consumes the long press so the normal item click does not also fire.
     */
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        	showProcessLongDialog(position);
            return true;
        }
    };

    /**
     * The dialogs and their views below are inflated once in onCreate and reused for every row;
     * the per-row listeners are rebound each time a dialog is shown.
     */
    Dialog processDialog;
    ButtonFillet processOkButton;
    ButtonFillet processCancelButton;
    ImageView processIcon;
    TextView processTitle;
    TextView processMessage;
    TextView processRamValue;
    ListView listView;
    Dialog longClickDialog;
    Dialog createWidgetDialog;
    ButtonFillet cancelWidgetButton;
    ButtonFillet createWidgetButton;
    TextView widgetTitle;
    TextView widgetIntro;
    LinearLayout widgetButtonLayout;
    ButtonFillet longOkButton;
    ImageView longIcon;
    ImageView uninstallIcon;
    ImageView addWhiteIcon;
    ImageView forceStopIcon;
    TextView addWhiteText;
    TextView forceStopText;
    TextView longTitle;
    View autoStartSettingsView;
    View autoStartDetailView;
    ImageView autoStartImage;
    TextView autoStartText;
    private AutoStartDialog autoStartProgressDialog;
    Dialog autoStartDetailDialog;
    ImageView autoStartIcon;
    TextView autoStartTitle;
    TextView autoStartCount;
    TextView autoStartSituation;
    ButtonFillet disableButton;
    TextView runningCountText;
    TextView loadingText;
    ViewFlipper flipper;
    View ramView;
    StorageInfo autoStartManager;
    Map<String, List<String>> autoStartItems;
    List<String> autoStartExtras;
    private ButtonFillet confirmAutoStartButton;
    private View autoStartLayout;
    JunkProgressBar progressBar;
    TextView memoryHint;
    TextView percentText;
    private View forceStopLayout;
    LayoutInflater inflater;
    private SharedPreferences prefs;
    /**
     * Created during activity construction on the main thread, so refreshCountTask posted here
     * runs there even when posted from an event handler.
     */
    Handler uiHandler = new Handler();
    
    /**
     * Orders by memory, largest first. Collections.sort is stable, so equal values keep their
     * arrival order.
     */
    class MemoryComparator implements Comparator<AppInfo4> {
        private MemoryComparator(){
        }

        public int compare(AppInfo4 arg0, AppInfo4 arg1) {
        	if (arg0.getMem() > arg1.getMem()) {
                return -1;
            } else if (arg0.getMem() < arg1.getMem()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Registered in onCreate with the package data scheme, so getDataString yields a "package:"
     * URI for the removed app.
     */
    class PackageRemovedReceiver extends BroadcastReceiver {
        public PackageRemovedReceiver() {
        	super();
        }

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(arg1.getAction().equals("android.intent.action.PACKAGE_REMOVED")){
				String pkgInfo = arg1.getDataString();
	           // Removes at most the first row for that package and returns null when there is
	           // none, in which case no refresh is needed.
	           AppInfo4 removeItem = adapter.removeItemByPkgName(pkgInfo);
	           if(removeItem != null){
	        	   adapter.notifyDataSetChanged();
	           }
			}
		}
	}

    /**
     * Holds a reference to the caller's list rather than a copy, so changes made to processList
     * show up here after notifyDataSetChanged.
     */
    class ProcessAdapter extends BaseAdapter {
        private final Context context;
        private List<AppInfo4> items;

        public ProcessAdapter(Context context, List<AppInfo4> values) {
            this.context = context;
            this.items = values;
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list; remove(int) catches
         * that and does nothing.
         */
        public AppInfo4 getItem(int index) {
            return items == null ? null : items.get(index);
        }

        public long getItemId(int index) {
            return index;
        }
        
        /**
         * Flips the row's checked state and posts PackageHolder when unchecking or PackageIdHolder
         * when checking. It then re-sorts so checked rows lead, so the same position may
         * afterwards hold a different row.
         */
        public void addWhiteList(int position){
        	AppInfo4 processModel = getItem(position);
        	if (processModel.checked) {
        		EventBus.getDefault().post(new PackageHolder(
                        processModel.getPkgName()));
        		processModel.setChecked(false);
        	} else {
        		EventBus.getDefault().post(new PackageIdHolder(processModel.getPkgName()));
        		processModel.setChecked(true);
        	}
        	sortWhiteFirst();
        	updateTotalBoostSize();
        	updateBoostButton();
        }

        /**
         * Standard ViewHolder recycling: views are looked up only when a row is first inflated and
         * then reused through the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	 ViewHolder holder;
        	 if (convertView == null) {
                 LayoutInflater inflater = (LayoutInflater)context
                         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 convertView = inflater.inflate(
                         R.layout.task_list_item_layout, parent, false);
                 holder = new ViewHolder();
                 holder.icon = (ImageView) convertView
                         .findViewById(R.id.process_icon);
                 holder.checkBox = (TextView) convertView
                         .findViewById(R.id.item_cb);
                 holder.processName = (TextView) convertView
                         .findViewById(R.id.tv_processname);
                 holder.memText = (TextView) convertView
                         .findViewById(R.id.tv_mem);
                 holder.frontView = convertView.findViewById(R.id.front);
                 holder.checkLayout = convertView.findViewById(R.id.check_layout);
                 convertView.setTag(holder);
             } else {
                 holder = (ViewHolder) convertView.getTag();
             }
        	
        	 AppInfo4 processModel = getItem(position);
             // The row's current item is stored on the tag so the listener reads the item shown
             // now, not one captured when a recycled view was first bound.
             holder.checkLayout.setTag(processModel);
        	 holder.checkLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike addWhiteList this toggle does not re-sort, so the row stays where the
					// user tapped it while totals and the button label are refreshed.
					AppInfo4 model = (AppInfo4) v.getTag();
		            model.checked = !model.checked;
		            if (model.checked) {
		            	EventBus.getDefault().post(new PackageIdHolder(
				                    model.getPkgName()));
		            } else {
		            	EventBus.getDefault().post(new PackageHolder(
				                    model.getPkgName()));
		            }
		            notifyDataSetChanged();
		            updateTotalBoostSize();
		            updateBoostButton();
				}
			});

        	 holder.checkBox
                     .setBackgroundResource(processModel.checked ? R.drawable.checked
                             : R.drawable.unchecked);
             // Checked rows use the theme text colours; unchecked rows use the item's own colour,
             // which ProcessInfoEvent sets to gray for ignore-listed processes.
             if (processModel.checked) {
                 holder.processName.setTextColor(context.getResources().getColor(R.color.text_normal_color));
                 holder.memText.setTextColor(context.getResources().getColor(R.color.text_light_color));
             } else {
                 holder.processName.setTextColor((processModel.getTextColor()));
                 holder.memText.setTextColor((processModel.getTextColor()));
             }
             // The clipboard row's size is the character count of the text formatted as a disk
             // size, which matches the mem value set for it when it is created.
             if(processModel.isClipboard){
                 holder.processName.setText(R.string.clipboard);
                 holder.memText.setText(FileSizeFormatter.valueToDiskSize(processModel.clipboardText.length()));
             }else{
                 holder.processName.setText(processModel.getName());
                 holder.memText.setText(processModel.getMemString());
             }
             if(processModel.isClipboard){
                 holder.icon.setImageResource(R.drawable.clipboard);
             }else{
                 setAppIcon(processModel.packageName, holder.icon);
             }
             return convertView;
        }
        
        /**
         * Removes a checked row after clearing the clipboard or posting a TaskList with mode 0. An
         * unchecked row is not removed; the confirm dialog is opened for it with the different
         * message instead.
         */
        public void remove(int id){
        	AppInfo4 object = null;
        	try{
        		object = getItem(id);
        	} catch (Exception e) {
        		e.printStackTrace();
      		}

        	if (object != null) {
          		if (object.checked) {
              		if (object.isClipboard) {
						clearclip();
              		} else {
						TaskList taskList = new TaskList(object.getId(), 0);
						EventBus.getDefault().post(taskList);
              		}
              		items.remove(id);
              	} else {
              		showProcessDialog(
                			id, getResources().getString(R.string.bt_dialog_confirm_msg_for_while));
              	}
          	}
        }

    	/**
    	 * Removes the row whatever its checked state; the process dialog's OK button uses this
    	 * path.
    	 */
    	public void remove(AppInfo4 object) {
    		if (object.isClipboard) {
				clearclip();
     		} else {
				TaskList taskList=new TaskList(object.getId(),0);
        		EventBus.getDefault().post(taskList);
     		}
    		items.remove(object);
        }
        
        /**
         * Compares strs[1], the text after the first colon, with each package name; only the first
         * match is removed and a TaskList with mode 0 is posted for its id.
         */
        public AppInfo4 removeItemByPkgName(String pkgInfo){
        	AppInfo4 removeItem = null;
        	
        	// the data string has the form "package:<name>"
        	String[] strs = pkgInfo.split(":");

        	Iterator<AppInfo4> iterator = items.iterator();
            AppInfo4 process;
            while (iterator.hasNext()) {
                process = iterator.next();
                if (process.getPkgName().equals(strs[1])) {
                	iterator.remove();
                	removeItem = process;
					TaskList taskList=new TaskList(process.getId(),0);
                	EventBus.getDefault().post(taskList);
                	break;
                }
            }
            return removeItem;
        }
        
        class ViewHolder {
            ImageView icon;
            TextView processName,memText;
            TextView checkBox;
            View checkLayout;
            View frontView;
        }
    }

    /**
     * Appends a clipboard row without notifying the adapter or recounting, so it becomes visible
     * at the next refresh.
     */
    public void onEventMainThread(TextContainer event) {
        String text = event.getText();

        AppInfo4 junkObject = new AppInfo4();
        junkObject.isClipboard = true;
        junkObject.clipboardText = text;
        junkObject.checked = true;
        junkObject.type = AppInfo4.AppType.USER;
        processList.add(junkObject);
    }

    /**
     * Runs on an EventBus background thread; it only ends the polling loop started in onStart.
     */
    public void onEventAsync(ServiceReadyEvent event) {
        eventReceived = true;
    }

    /**
     * Percent is first*100/second in integer math, so first 3 and second 12 give 25; a second of 0
     * would throw ArithmeticException. Ignored once data is loaded so the final value of 100
     * stays.
     */
    public void onEventMainThread(IntPair message) {
        if (!dataLoaded) {
            int totalProgress = message.first;
            int currentProgress = message.second;
            progressBar.setProgress(totalProgress * 100 / currentProgress);
        }
    }

    /**
     * Only messages with id 0 are applied here; the first row with that package is marked checked
     * and the list redrawn.
     */
    public void onEventMainThread(PackageIdHolder message) {
        if (message.id == 0){
            String pkgName = message.getPackageName();

            for (AppInfo4 p : processList) {
                if (p.packageName.equals(pkgName)) {
                    p.checked = true;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Constructed on the main thread during activity creation, so all its cases run there. Cases 0
     * and 2 mark the autostart command finished and close the progress dialog; case 1 applies a
     * lookup result only while the process dialog is still open.
     */
    private Handler autoStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing())
                try {
                    switch (msg.what) {
                    case 0:
                        autoStartDone = true;
                        if (!isFinishing()) {
                            autoStartProgressDialog.dismiss();
                        }
                        break;
                    case 1:
                        if (processDialog.isShowing())
                            onAutoStartLoaded(msg.obj);
                        break;
                    case 2:
                        autoStartDone = true;
                        if (!isFinishing()) {
                            autoStartProgressDialog.dismiss();
                        }
                        break;

                    }
                } catch (Exception e) {
                }
        }
    };
    
    
    /**
     * Hands command completion over to autoStartHandler so the dialog is closed from the handler's
     * thread.
     */
    StorageInfo.CmdCallback autoStartCallback= new StorageInfo.CmdCallback() {
        @Override
        public void onCmdFinished(String output) {
            Message msg = new Message();
            msg.what = 0;
            autoStartHandler.sendMessage(msg);
        }
    };
    
    /**
     * Posted once for each new package during the scan, so the count text follows the list as it
     * grows.
     */
    Runnable refreshCountTask = new Runnable() {
        @Override
        public void run() {
        	loadingText.setVisibility(View.GONE);
        	updateProcessCount();
        }
    };
    
    /**
     * Type 2 sorts by memory and then moves checked rows to the front. The partition is stable, so
     * each group keeps its largest-first order, and the clipboard row is added at index 0
     * afterwards so it heads the list.
     */
    public void onEventMainThread(ClearStateEvent event) {
        eventMessageType = event.getMessage();

        if(eventMessageType == 1){
            processList.clear();
        }
        if(eventMessageType == 2){
            processList.clear();
            processList.addAll(memProcessList);
            Collections.sort(processList, new MemoryComparator());

            sortWhiteFirst();

            scanFinished = true;
            dataLoaded = true;
            updateMemoryHint();
            // The boost button stays disabled from onCreate until this point.
            boostButton.setEnabled(true);
            FlipTransitions.flipTransition(flipper, FlipDirection.LEFT_RIGHT, 400L);

            String clipText=readClipboardText();
            if (!TextUtils.isEmpty(clipText)) {
                AppInfo4 junkObject = new AppInfo4();
                junkObject.isClipboard = true;
                junkObject.clipboardText = clipText;
                junkObject.checked = true;
                junkObject.type = AppInfo4.AppType.USER;
                junkObject.setTextColor(getResources().getColor(
                R.color.text_normal_color));
                // The clipboard row's memory is its character count, so a 40-character text adds
                // 40 to the boost total.
                junkObject.setMem(clipText.length());
                processList.add(0,junkObject);
            }

            updateTotalBoostSize();
            updateProcessCount();
            updateBoostButton();
            adapter.notifyDataSetChanged();
            progressBar.setProgress(100);
            new ListViewHeightAdjuster().setListViewHeightBasedOnChildren(listView);
            // Launched from the smart lock entry point the user is not shown a button; the boost
            // runs by itself half a second later.
            if(fromSmartLock){
                boostButton.setVisibility(View.GONE);
                delayBoost();
            }
        }
    }
    
    /**
     * Builds a row for each reported process, skipping null messages and publisher packages.
     * Ignore-listed processes start unchecked and gray, all others checked.
     */
    public void onEventMainThread(ProcessInfoEvent event) {
        latestMessage = event.getMessage();
        if (latestMessage == null)
            return;

        if (ApplicationEx.publisherPackageNames.contains(latestMessage
                .getProcess_PackgeName())) {
            return;
        }

        AppInfo4 newProcess = new AppInfo4();
        if (latestMessage.getIsWhiteProcess()) {
            newProcess.checked = false;
            newProcess.setTextColor(getResources().getColor(R.color.gray));
        } else {
            newProcess.checked = true;
            newProcess.setTextColor(getResources().getColor(R.color.text_normal_color));
        }
        if (latestMessage.getIsSystemProcess()) {
            newProcess.type = AppInfo4.AppType.SYSTEM;
        } else {
            newProcess.type = AppInfo4.AppType.USER;
        }
        newProcess.id = latestMessage.getProcess_id();

        newProcess.pkgName = newProcess.packageName = latestMessage.getProcess_PackgeName();
        // Rounds to two decimals: 3.14159 / 0.01 rounds to 314, then 314 * 0.01 gives about 3.14.
        newProcess.setCpuUsage((float) (Math.round( latestMessage.getProcess_Cpu() / 0.01) * 0.01));
        newProcess.setMem(latestMessage.getProcess_Mem());
        float mem = latestMessage.getProcess_Mem();
        // Memory is treated as bytes: 2,097,152 becomes "2.0MB" and 512,000 becomes "500.0KB". The
        // threshold sits just below 1,048,576, so values from 1,048,500 upwards are shown in MB.
        if (mem > 1.0485E06) {
            newProcess.setMemString((float) ((float) Math.round(mem / 1.048576E06 / 0.01) * 0.01) + "MB");
        } else {
            newProcess.setMemString((float) ((float) Math.round(mem / 1024.0 / 0.01) * 0.01) + "KB");
        }
        newProcess.name = latestMessage.getProcess_Name();

        // A second process of an already-seen package only adds its memory to the existing entry
        // and does not count toward the batch.
        if(!mergeProcessMem(newProcess)){
        	memProcessList.add(newProcess);
        	// refresh the visible list once per batch of new processes
        	if (pendingCount == batchSize) {
                pendingCount = 0;
                processList.clear();
            processList.addAll(memProcessList);
            adapter.notifyDataSetChanged();
            new ListViewHeightAdjuster().setListViewHeightBasedOnChildren(listView);
        	}
            pendingCount++;
            uiHandler.post(refreshCountTask);
        }
    }

    /**
     * A null result means the package appeared in neither autostart list. Otherwise the label and
     * rootAvailable follow the entry's autoStart flag, and a new progress dialog is built for that
     * entry.
     */
    private void onAutoStartLoaded(Object result) {
        AppInfo4 process = (AppInfo4) result;
        autoStartFound = true;

        if (process == null) {
            autoStartText.setText(R.string.no_autostart_process);
            autoStartText.setTextColor(getResources().getColor(R.color.gray));
            autoStartFound = false;
        } else {
            if (process.autoStart) {
                rootAvailable = false;
                autoStartText.setText(R.string.process_autostart);
                autoStartText.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                rootAvailable = true;
                autoStartText.setText(R.string.process_not_autostart);
                autoStartText.setTextColor(getResources().getColor(R.color.theme_color));
            }
            resetAutoStartTexts();
            try {
                autoStartProgressDialog = new AutoStartDialog(this, process);
                if (rootAvailable) {
                	disableButton.setText(getResources().getString(R.string.enable));
                } else {
                	disableButton.setText(getResources().getString(R.string.disable));
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Runs once from onCreate, while rootAvailable is still false, so the first labels are the
     * disable text and the non-root situation string; onAutoStartLoaded and showAutoStartDetail
     * relabel later.
     */
    private void initAutoStartDialog(View dialogView) {
        autoStartIcon = (ImageView) dialogView
                .findViewById(R.id.img_process_dg_icon);
        autoStartTitle = (TextView) dialogView
                .findViewById(R.id.txt_process_dg_title);
        autoStartCount = (TextView) dialogView
                .findViewById(R.id.txt_countAutoStart);
        autoStartSituation = (TextView) dialogView
                .findViewById(R.id.txt_autostart_situation);
        disableButton = (ButtonFillet) dialogView
                .findViewById(R.id.btn_autostart_disable);
        confirmAutoStartButton = (ButtonFillet) dialogView
                .findViewById(R.id.btn_confirm_autostart);
        autoStartLayout = dialogView
                .findViewById(R.id.btn_bottom_layout);
        if(rootAvailable) {
        	disableButton.setText(getResources().getString(R.string.enable));
            autoStartCount.setText(R.string.process_autostart_situation_root);
        } else {
        	disableButton.setText(getResources().getString(R.string.disable));
            autoStartCount.setText(R.string.process_autostart_situation);
        }
        confirmAutoStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                autoStartDetailDialog.dismiss();
            }
        });
    }
    
    /**
     * Reads icon and title from processList at the given position. The disable button starts
     * disableAutoStarts on its own thread, which starts two more, and then shows the progress
     * dialog.
     */
    private void bindAutoStartDialog(final int position, AppInfo4 process) {
        setAppIcon(processList.get(position).packageName, autoStartIcon);
        autoStartTitle.setText(processList.get(position).getName());

        disableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                FlurryEventLogger.logEvent("AutostartDisOrEnableClick");
                new Thread(new Runnable() {
                    public void run() {
                        disableAutoStarts();
                    }
                }).start();

                autoStartDetailDialog.dismiss();
                showAutoStartDialog();
            }
        });

        autoStartDetailView.findViewById(R.id.btn_autostart_cancel)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        autoStartDetailDialog.dismiss();
                    }
                });
    }
    
    /**
     * Shows the checking state immediately and looks the package up on a worker thread; the result
     * returns through autoStartHandler message 1.
     */
    private void checkAutoStart(final AppInfo4 process) {
        autoStartProgressDialog = new AutoStartDialog(this, process);
        autoStartSettingsView.setVisibility(View.VISIBLE);
        autoStartText.setText(R.string.process_checking_autostart);
        autoStartText.setTextColor(getResources().getColor(R.color.theme_color));
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshAutoStartState(0, process);
            }
        }).start();
    }

    /**
     * Searches list 0 first and list 1 only when list 0 had no match. The loops do not stop at a
     * match, so if a package appears twice the last match wins and one message is sent per match;
     * autoStartItems and autoStartExtras are written from this worker thread.
     */
    private void refreshAutoStartState(int index, AppInfo4 process) {
        boolean found = false;
        List<AppInfo4> list = autoStartManager.getAutoStartList(0);
        List<AppInfo4> list1 = autoStartManager.getAutoStartList(1);
        if (list != null && list.size() > 0) {
            found = false;
            for (AppInfo4 p : list) {
                if (p.packageName.equals(process.packageName)) {
                    autoStartItems = p.headers;
                    autoStartExtras = p.labels;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = p;
                    autoStartHandler.sendMessage(msg);
                    found = true;
                }
            }
        }
        if (!found) {
            if (list1 != null && list1.size() > 0) {
                for (AppInfo4 p : list1) {
                    if (p.packageName.equals(process.packageName)) {
                        autoStartItems = p.headers;
                        autoStartExtras = p.labels;
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = p;
                        autoStartHandler.sendMessage(msg);
                        found = true;
                    }
                }
            }
            // Sending null lets onAutoStartLoaded show the no-autostart text and keep the detail
            // dialog from opening.
            if (!found) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = null;
                autoStartHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Runs a 10-second watchdog beside the command thread, so the progress dialog closes even when
     * no command reports back. autoStartItems maps a package name to its entries and is filled by
     * the lookup before the detail dialog can be opened.
     */
    private void disableAutoStarts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    autoStartDone = false;
                    Thread.sleep(10 * 1000);
                    if (!autoStartDone) {
                        if (!isFinishing()) {
                            autoStartProgressDialog.dismiss();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean stringCount;
                for (String packageName : autoStartItems.keySet()) {
                    stringCount = autoStartManager.exeRootSetAppAutoStartforBoost(autoStartCallback,autoStartItems.get(packageName), packageName, !rootAvailable);
                    // A false result posts message 2, which closes the progress dialog, and stops
                    // processing the remaining packages.
                    if (!stringCount) {
                        autoStartHandler.sendEmptyMessage(2);
                        break;
                    }
                }
            }
        }).start();
    }
    
    /**
     * The dialog was created by the last checkAutoStart or onAutoStartLoaded call, so it belongs
     * to the most recently looked-up process.
     */
    private void showAutoStartDialog() {
        if (!isFinishing()) {
            try {
                autoStartProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Handler is created on the calling thread; it is called from the ClearStateEvent handler
     * on the main thread, so the boost runs there 500 ms later.
     */
    public void delayBoost(){
        new Handler().postDelayed(new Runnable(){
            public void run() {
                openBoostResult();
            }
        }, 500);
    }
    
    
    /**
     * The count includes the clipboard row when present.
     */
    private void updateProcessCount(){
    	if(processList!=null){
    		runningCountText.setText(processList.size() + " Apps");
    	}
    }
    
    private void resetAutoStartTexts() {
        autoStartCount.setText(R.string.process_autostart_situation);

        autoStartSituation.setText(getResources().getString(R.string.autostart_click_tips));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The package receiver and EventBus are registered before the recent-boost check, so onDestroy
     * still unregisters them on the early-finish path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memboost);

		app = (ApplicationEx) getApplication();
        prefs = app.getGlobalSettingPreference();
		autoStartManager = new StorageInfo(this);
		appStateHelper = new PromoReporter(this);

        packageReceiver = new PackageRemovedReceiver();
        // Package broadcasts carry a package: data URI, and an IntentFilter with an action but no
        // data scheme does not match intents that carry data.
        IntentFilter intent = new IntentFilter();
        intent.addAction("android.intent.action.PACKAGE_REMOVED");
        intent.addDataScheme("package");//这里必须设置
        registerReceiver(packageReceiver, intent);  

        EventBus.getDefault().register(this);
        prefs.edit().putBoolean("alreadyMemBoost", true) .apply();

        // From API 26 on, the scan and row selection are skipped entirely; see onStart and
        // onResume.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            skipAutoStartCheck = true;
        }

        fromSmartLock = getIntent().getBooleanExtra("isFromSmartLock",false);
        fromSource = getIntent().getIntExtra("fromDeviceInfo", 0);
        warningSource = getIntent().getIntExtra("fromWarning", 0);

        processList = new ArrayList<>();
        memProcessList = new ArrayList<>();

        // a boost within the last five minutes goes straight to the result page
        if(System.currentTimeMillis() - DateUtils.getMemoryBoostTime() < 5 * 60 * 1000){
            // Within the five-minute window the result page is opened with a boost of 0 and no
            // view setup or scan takes place.
            Intent intent0 = new Intent(TaskActivity.this, CleanResultActivity.class);
            intent0.putExtra("result_mode", 1);
            intent0.putExtra("boostResult", 0l);
            intent0.putExtra("fromDeviceInfo", fromSource);
            intent0.putExtra("fromWarning", warningSource);
            intent0.putExtra("isFromSmartLock", fromSmartLock);
            intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent0);
            finish();
            return;
        }

        viewFinder = new AQuery(this);
        // onReturn, onBoost and onShowMenu are bound by name through AQuery.clicked, so those
        // methods must keep their names and their single View parameter.
        viewFinder.id(R.id.imgReturn).clicked(this, "onReturn").image(FontIconDrawable.inflate(this, R.xml.font_icon40));
        viewFinder.id(R.id.bt_boost).clicked(this, "onBoost");
        viewFinder.id(R.id.imgMenu).clicked(this,"onShowMenu");

        FontIconDrawable menuIcon = FontIconDrawable.inflate(ApplicationEx.getInstance(), R.xml.font_icon88);
        menuIcon.setTextColor(ThemeUtil.getThemColor());
		viewFinder.id(R.id.font_icon_more).image(menuIcon);
		FontIconDrawable clipIcon = FontIconDrawable.inflate(this, R.xml.font_icon33);
		viewFinder.id(R.id.font_common_icon).image(clipIcon);

		pendingRemoval = restartFixPending = false;
		progressBar = (JunkProgressBar) this
				.findViewById(R.id.memory_used_progress);
		memoryHint = (TextView) this.findViewById(R.id.memory_progress_hint);


        List<AppIconInfo> lstProfile = new ArrayList<>();
        AppIconInfo modeModel = new AppIconInfo();
        modeModel.setName(this.getString(R.string.task));
        lstProfile.add(modeModel);
        modeModel = new AppIconInfo();
        modeModel.setName(this.getString(R.string.create_widget_title));
        lstProfile.add(modeModel);
        modeModel = new AppIconInfo();
        modeModel.setName(this.getString(R.string.card_shortcut_title));
        lstProfile.add(modeModel);
        // Menu positions 0, 1 and 2 correspond to the three entries added above in that order: the
        // ignore-list screen, the widget dialog and the home-screen shortcut.
        popupMenu = new TopPopupMenu(this, lstProfile);
        popupMenu.setOnItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0: {
                        launchIntent = new Intent(TaskActivity.this, WhiteListViewActivity.class);
                        startActivity(launchIntent);
                        break;
                    }

                    case 1: {
                        showCreateWidgetDialog();
                        break;
                    }

                    case 2:
                        createShortcut();
                        break;
                }
            }
        });

		boostButton = (ButtonFillet) this.findViewById(R.id.bt_boost);
		
		// Kept disabled until the scan completes, so onBoost cannot run on a partial list.
		boostButton.setEnabled(false);

        if(fromSmartLock){
            boostButton.setVisibility(View.GONE);
			View shadow = findViewById(R.id.bt_boost_shadow);
			shadow.setVisibility(View.GONE);
        }

		runningCountText = (TextView) this.findViewById(R.id.tv_runningProcessCount);
		loadingText = (TextView) this.findViewById(R.id.tv_loadingProcessView);

		RelativeLayout rl_scrolArea = (RelativeLayout) this
				.findViewById(R.id.rv_viewFlipper);
		flipper = (ViewFlipper) rl_scrolArea.findViewById(R.id.viewFlipper);
		ramView = findViewById(R.id.iv_ramToBeClean);
		percentText = (TextView) this.findViewById(R.id.iv_ramPercentage);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // ramView must be found before this call because updateTotalBoostSize writes the total
        // into views inside it; here the list is empty, so the total shown is zero.
        updateTotalBoostSize();

        {
            // The process dialog is built once here; showProcessDialog refills its texts and
            // rebinds its listeners for each row.
            View dialogView = inflater.inflate(R.layout.process_dialog, null);
            processDialog = new Dialog(this, R.style.ProcessCleanDialog);
            processDialog.setContentView(dialogView);
            processDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);

            processOkButton = (ButtonFillet) dialogView
                    .findViewById(R.id.bt_process_dg_ok);
            processCancelButton = (ButtonFillet) dialogView
                    .findViewById(R.id.bt_process_dg_cancel);
            processIcon = (ImageView) dialogView
                    .findViewById(R.id.iv_process_dg_icon);
            processTitle = (TextView) dialogView
                    .findViewById(R.id.tv_process_dg_title);
            processMessage = (TextView) dialogView
                    .findViewById(R.id.tv_process_dg_message);
            processRamValue = (TextView) dialogView
                    .findViewById(R.id.tv_process_dg_ram_value);
            uninstallIcon = (ImageView) dialogView
                    .findViewById(R.id.iv_process_uninstall_icon);
            addWhiteIcon = (ImageView) dialogView
                    .findViewById(R.id.iv_process_add_white_icon);

            // Each font icon is set inside its own try block, so a failure leaves that icon blank
            // without stopping the rest of the dialog setup.
            try {
                addWhiteIcon.setBackgroundDrawable(FontIconDrawable.inflate(this, R.xml.font_icon58));
            } catch (Exception e) {
            }
            forceStopIcon = (ImageView) dialogView
                    .findViewById(R.id.iv_process_force_stop_icon);
            try {
                forceStopIcon.setBackgroundDrawable(FontIconDrawable.inflate(this, R.xml.font_icon59));
            } catch (Exception e) {
            }
            forceStopLayout = dialogView.findViewById(R.id.force_stop_layout);
            addWhiteText = (TextView) dialogView
                    .findViewById(R.id.tv_process_dg_add_white);
            forceStopText = (TextView) dialogView
                    .findViewById(R.id.tv_process_dg_force_stop);

            autoStartSettingsView = dialogView
                    .findViewById(R.id.autostartsettings);
            autoStartImage = (ImageView) dialogView
                    .findViewById(R.id.autoImg);
            try {
                autoStartImage.setBackgroundDrawable(FontIconDrawable.inflate(this, R.xml.font_icon57));
            } catch (Exception e) {
            }
            autoStartText = (TextView) dialogView
                    .findViewById(R.id.autoTxt);


            uninstallIcon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon39));
        }
        {
            // The autostart detail dialog is inflated separately so that initAutoStartDialog can
            // bind its views once.
            autoStartDetailView = View.inflate(this, R.layout.dialog_process_autostarts_details, null);
            autoStartDetailDialog = new Dialog(this,
                    R.style.ProcessCleanDialog);
            autoStartDetailDialog.setContentView(autoStartDetailView);
            autoStartDetailDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            initAutoStartDialog(autoStartDetailView);
        }

        {
			View dialogView = View.inflate(this,
					R.layout.process_longclick_dialog, null);
			longClickDialog = new Dialog(this, R.style.ProcessCleanDialog);
			longClickDialog.setContentView(dialogView);
			longClickDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			longOkButton = (ButtonFillet) dialogView
					.findViewById(R.id.bt_process_long_dg_ok);
			longIcon = (ImageView) dialogView
					.findViewById(R.id.iv_process_dg_long_icon);
			longTitle = (TextView) dialogView
					.findViewById(R.id.tv_process_dg_long_title);
		}
        {
            View dialogView = inflater.inflate(R.layout.dialog_create_widget, null);
            createWidgetDialog = new Dialog(this, R.style.ProcessCleanDialog);
            createWidgetDialog.setContentView(dialogView);
            createWidgetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            cancelWidgetButton = (ButtonFillet) dialogView.findViewById(R.id.btnCancelCreateWidget);
            createWidgetButton = (ButtonFillet) dialogView.findViewById(R.id.btnCreateWidget);
            widgetButtonLayout = (LinearLayout) dialogView.findViewById(R.id.btnLayout1);
            widgetTitle = (TextView) dialogView.findViewById(R.id.txtShortCutTitle);
            widgetIntro = (TextView) dialogView.findViewById(R.id.txtBoostIntro);
            // Both widget dialog buttons only close the dialog; fillCreateWidgetDialog hides the
            // cancel button anyway.
            createWidgetButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    createWidgetDialog.dismiss();
                }

            });

            cancelWidgetButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    createWidgetDialog.dismiss();
                }

            });
        }
		listView = (ListView) this.findViewById(R.id.swipProcessList);
		// processList is still empty here; rows arrive from the scan events.
		adapter = new ProcessAdapter(this, processList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		loadRam();
    loadAutoFix();
	}

    /**
     * When started from the restart notification and either extra is missing or empty, both the
     * count and the package are taken from stored settings. The banner shows only when a non-zero
     * count and a package are both available.
     */
    private void loadAutoFix(){
      try{
        if (getIntent().hasExtra("fromRestartServiceNotify")) {
            int results = getIntent().getIntExtra("auto_count", 0);
            String pkg_result = getIntent().getStringExtra("auto_pkg");
            if(results==0 || TextUtils.isEmpty(pkg_result)){
                results = app.getGlobalSettingPreference().getInt("notify_auto_count", 0);
                pkg_result = app.getGlobalSettingPreference().getString("notify_auto_pkg", "");
            }
            if(results!=0 && !TextUtils.isEmpty(pkg_result)) {
              TextView btn_fixauto = (TextView) findViewById(R.id.btn_fixautorestart);
              findViewById(R.id.ll_restartPro).setVisibility(View.VISIBLE);
              ImageView iv_remove = (ImageView) findViewById(R.id.iv_restarticon);
              TextView txt_procdec = (TextView) findViewById(R.id.tv_restartpro);
			  txt_procdec.setText(Html.fromHtml(getString(R.string.tv_restartedtimes,results)));
              setAppIcon(pkg_result, iv_remove);
              final String pkg = pkg_result;
              btn_fixauto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  FlurryEventLogger.logEvent("TaskActivityFixAutorestart");
                  FloatTipManager.initInstance(TaskActivity.this);
                  // After this force stop, restartFixPending makes the next onResume drop a row
                  // whose app has stopped and hide this banner.
                  autoStartManager.forceStopApp(pkg);
                  restartFixPending = true;
                }
              });
            }
          }
          // Reports which notification led here (1 for memory, 7 for restart) only when the
          // fromWarning extra is 1.
          if(warningSource == 1 && getIntent().hasExtra("fromNotifyMem"))
          {
            NotificationReporter.postClickNotify(this,1);
          }else if(warningSource == 1 && getIntent().hasExtra("fromRestartServiceNotify"))
          {
            NotificationReporter.postClickNotify(this,7);
          }
          if(warningSource == 1){
            WarningMsgHelper.cancelWarningMsgCommit();
          }
      }catch (Exception e){

      }

        // A missing first-launch time defaults to 0, which makes the difference far larger than
        // one day, so no first-day event is logged.
        long firstLaunchTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("first_launch_time", 0);
        if(System.currentTimeMillis() - firstLaunchTime <= 86400000L) {
          FlurryEventLogger.logEvent("Memory Boost in first day");
        }
        initInterstitialAd();
    }

    /**
     * Icons are requested at 36 dp with a default drawable, so callers never need to handle a
     * missing icon.
     */
    protected void setAppIcon(String pkg, ImageView imageView) {
        AppIconLoader
                .getInstance()
                .loadAppIcon(pkg, DisplayUtils.dpToPx(this, 36),
                        R.drawable.gallery_default, imageView);
    }

    /**
     * stopped must be set so the polling thread from onStart stops restarting the service; the
     * lists are emptied after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        stopped = true;

        if(packageReceiver != null)
        	unregisterReceiver(packageReceiver);
        if(EventBus.getDefault().isRegistered(this)){
    		EventBus.getDefault().unregister(this);
    	}

        super.onDestroy();
        if(processList != null){
        	processList.clear();
        }
        if(memProcessList != null){
        	memProcessList.clear();
        }
    }

    protected void showProcessDialog(final int position) {
        showProcessDialog(position,getResources().getString(R.string.bt_dialog_confirm_msg_for_onclick));
    }

    /**
     * Out-of-range positions are ignored because the list can change between a tap and this call.
     * Clipboard rows get their own dialog; every other row refills the shared process dialog.
     */
    protected void showProcessDialog(final int position, String confirmMsg) {
        if (position < 0 || position >= processList.size()) {
            return;
        }

        AppInfo4 process = adapter.getItem(position);
        if(process.isClipboard){
            ClipboardDialog clipboardDialog = new ClipboardDialog(TaskActivity.this, position , process);
            clipboardDialog.setListener(clipboardCleanListener);
            if(!isFinishing())
            clipboardDialog.show();
            return;
        }
        processMessage.setText(confirmMsg);
        setAppIcon(processList.get(position).packageName, processIcon);
        processTitle.setText(processList.get(position).getName());

        processRamValue.setText(processList.get(position).getMemString());

        forceStopLayout.setVisibility(View.VISIBLE);
        forceStopText.setVisibility(View.VISIBLE);
        forceStopIcon.setVisibility(View.VISIBLE);

        // Starts a fresh autostart lookup each time the dialog opens. Its result is handled on the
        // main thread after this method returns, so processDialog is already showing and case 1 of
        // autoStartHandler applies it unless the user has closed the dialog.
        checkAutoStart(process);

        bindAutoStartDialog(position, process);
        // Force stop is offered only for user processes.
        if (processList.get(position).type == AppInfo4.AppType.SYSTEM) {
            forceStopLayout.setVisibility(View.GONE);
        }

        // Checked rows offer adding to the ignore list and unchecked rows offer removal; both
        // actions go through addWhiteList.
        if (processList.get(position).checked) {
            addWhiteText.setText(getResources().getString(R.string.tv_dialog_add_white));
        } else {
        	addWhiteText.setText(getResources().getString(R.string.tv_dialog_remove_white));
        }

		bindForceStopButtons(processList.get(position).getPkgName(),
				position);

        addWhiteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	adapter.addWhiteList(position);
                adapter.notifyDataSetChanged();
                processDialog.dismiss();
            }

        });
        
        addWhiteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	adapter.addWhiteList(position);
                adapter.notifyDataSetChanged();
                processDialog.dismiss();
            }

        });
        processOkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is checked again at click time because the list may have shrunk
                // while the dialog was open.
                if (position >= 0 && position < processList.size()) {
                	adapter.remove(processList.get(position));
                    adapter.notifyDataSetChanged();

                    new ListViewHeightAdjuster().setListViewHeightBasedOnChildren(listView);
                    processDialog.dismiss();
                    updateTotalBoostSize();
                    updateBoostButton();
                    updateProcessCount();
                }
            }

        });

        processCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processDialog.dismiss();
            }

        });

        if (!isFinishing()){
            try {
                processDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The detail dialog opens only after a lookup found an entry; the flag is cleared so a
        // second tap needs a new lookup.
        autoStartSettingsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoStartFound) {
                    autoStartFound = false;
                    processDialog.dismiss();
                    FlurryEventLogger.logEvent("AutostartDetailClick");
                    showAutoStartDetail();
                    if(!isFinishing())
                    autoStartDetailDialog.show();
                }
            }
        });

    }
    
    /**
     * The button label follows the row's checked state, and the click toggles it through
     * addWhiteList, which also re-sorts and relabels the boost button.
     */
    protected void showProcessLongDialog(final int position) {
        if (position < 0 || position >= processList.size()) {
            return;
        }

        setAppIcon(processList.get(position).packageName, longIcon);
        longTitle.setText(processList.get(position).getName());

        if (processList.get(position).checked) {
        	longOkButton.setText(getResources().getString(R.string.bt_dialog_addIgnore));
        } else {
        	longOkButton.setText(getResources().getString(R.string.bt_dialog_removeIgnore));
        }

        longOkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	adapter.addWhiteList(position);
                adapter.notifyDataSetChanged();
                longClickDialog.dismiss();
            }
        });

        if (!isFinishing()){
        	try {
        		longClickDialog.show();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    private void showCreateWidgetDialog(){
    	fillCreateWidgetDialog();
        if(!isFinishing()){
        	createWidgetDialog.show();
        }

    }

    /**
     * If the existence check throws ShortcutException, the shortcut is installed anyway and
     * reported as created, and any install error on that path is swallowed.
     */
    private void createShortcut() {
        try {
            if (!ShortcutUtils.isShortCutExist(this, this.getResources().getString(R.string.boost), ShortcutUtils.getShortCutIntent(this, CleanShortcutActivity.class.getName()))) {
                installBoostShortcut();
                ToastUtils.showToast(this,this.getResources().getString(R.string.tips_shortcut_created));

            }else{
                ToastUtils.showToast(this,this.getResources().getString(R.string.tips_shortcut_exists));
            }
        } catch (ShortcutUtils.ShortcutException e) {
            try {
                installBoostShortcut();
            } catch (Exception e1) {
            }
            ToastUtils.showToast(this,this.getResources().getString(R.string.tips_shortcut_created));
        }
    }
    private void fillCreateWidgetDialog() {
        widgetTitle.setText(this.getResources().getString(R.string.create_widget_title));
        String widgetIntro1 = this.getResources().getString(R.string.create_widget_introduction1);
        String widgetIntro2 = this.getResources().getString(R.string.create_widget_introduction2);
        String widgetIntro3 = this.getResources().getString(R.string.create_widget_introduction3);
        widgetIntro.setText(widgetIntro1+"\n"+widgetIntro2+"\n"+widgetIntro3);
        createWidgetButton.setText(this.getResources().getString(R.string.create_widget_done));
        cancelWidgetButton.setVisibility(View.GONE);
    }
    /**
     * API 26 and above use ShortcutUtils.addShortCutOfMemory; older versions install a launcher
     * shortcut to CleanShortcutActivity.
     */
    private void installBoostShortcut() {
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { 
    			ShortcutUtils.addShortCutOfMemory(this);
    		} else {
    			ShortcutUtils.installShortcut(this,CleanShortcutActivity.class.getName(),R.drawable.boost_short_cut,this.getResources().getString(R.string.boost));	
    		}
    	}

    /**
     * Returns the trimmed clipboard text, or an empty string when there is no text or any call
     * throws.
     */
    @SuppressLint("NewApi")
	private String readClipboardText(){
        String text = "";
        try {
        	// Below API 11 only the older text ClipboardManager exists; newer versions use the
        	// content ClipboardManager.
        	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
	        	android.text.ClipboardManager clipboard = 
	                (android.text.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
	        	
	        	if(clipboard != null && clipboard.hasText()){
	        		text = String.valueOf(clipboard.getText());
	        		if(text  == null){
	        			text = "";
	        		}
	        	}
        	}else{
        		android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

                if(clipboard != null && clipboard.hasText()) {
                    text = String.valueOf(clipboard.getText());
                    if(text  == null){
	        			text = "";
	        		}
                }
        	}
        } catch (Exception e) {
        }

        return text.trim();
    }

    /**
     * Unregistering here stops further scan events from updating this finishing activity;
     * onDestroy checks isRegistered, so the second unregister is skipped.
     */
    public void onReturn(View button) {
    	EventBus.getDefault().post(
                new MainPageInitEvent());

        if(EventBus.getDefault().isRegistered(this)){
    		EventBus.getDefault().unregister(this);
    	}


        if (fromSource == 1) {

            finish();

        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            finish();
        }
    }

	public void onShowMenu(View button) {
		try {
			viewFinder = new AQuery(this);
			View btnMore = findViewById(R.id.imgMenu);
			if (!isFinishing()){
				// Shifts the popup 4 dp left and 52 dp up from the menu button's drop-down
				// position.
				popupMenu.showAsDropDown(btnMore, - DisplayUtils.dpToPx(
	                    ApplicationEx.getInstance()
	                             .getApplicationContext(),4), 0
                     - DisplayUtils.dpToPx(
	                         ApplicationEx.getInstance().getApplicationContext(), 52));
			}
		} catch (Exception e) {
		}
	}

   public void onBoost(View button) {
	  
        openBoostResult();
    }

	/**
	 * In normal mode the boost needs a finished scan and a non-zero checked total. Checked
	 * clipboard rows are cleared directly and every other checked row goes into one TaskList
	 * posted with mode 1. Both modes then log, store times and open the result page.
	 */
	private void openBoostResult() {
		if (!skipAutoStartCheck) {

			if (!dataLoaded) {
				return;
			}

			try {
				// A toast asks the user to select something when nothing with memory is checked;
				// the activity stays open.
				if (totalBoostMem == 0) {
					Toast.makeText(
							ApplicationEx.getInstance().getApplicationContext(),
							ApplicationEx.getInstance().getResources()
									.getString(R.string.select_one),
							Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception ex) {

			}

			List<AppInfo4> rootProcessList = new ArrayList<AppInfo4>();

			for (int i = 0; i < processList.size(); i++) {
				if (processList.get(i).checked) {
					if (processList.get(i).isClipboard) {
						clearclip();
					} else {
						rootProcessList.add(processList.get(i));
					}
				}
			}
			EventBus.getDefault().post(new TaskList(rootProcessList, 1));
		}

		// Must run before lasttime_mem_boost is overwritten below, since the event reports the
		// time since the previous boost.
		logBoostEvent();

		SharedPreferences.Editor boostTimeEditor = app
				.getGlobalSettingPreference().edit();
		boostTimeEditor.putLong("lasttime_mem_boost",
				System.currentTimeMillis());
		boostTimeEditor.commit();
		
		prefs.edit()
			.putInt("show_dialog_number",
						prefs.getInt("show_dialog_number", 0) + 1).commit();

		Intent intent = new Intent(TaskActivity.this, CleanResultActivity.class);
		intent.putExtra("result_mode", 1);
		intent.putExtra("boostResult", totalBoostMem);
		intent.putExtra("fromDeviceInfo", fromSource);
		intent.putExtra("fromWarning", warningSource);
		intent.putExtra("isFromSmartLock", fromSmartLock);

		// DateUtils.setMemoryBoostTime below starts the five-minute window that makes onCreate
		// skip straight to the result page.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		DateUtils.setMemoryBoostTime();
		finish();
	}

    /**
     * The left call to currentTimeMillis runs before the default inside getLong, so with no stored
     * time the difference is zero or negative and the bucket is "first boost". Two hours, for
     * example, is above one hour but not above six, giving "<6hour".
     */
    private void logBoostEvent() {
        long mem_boost_time = System.currentTimeMillis() - app.getGlobalSettingPreference().getLong("lasttime_mem_boost", System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("TimeFromLastUse", mem_boost_time > 24 * 60 * 60 * 1000 ? ">1day" : mem_boost_time > 12 * 60 * 60 * 1000 ? "<24hour"
                : mem_boost_time > 6 * 60 * 60 * 1000 ? "<12hour" :
                mem_boost_time > 60 * 60 * 1000 ? "<6hour" : mem_boost_time > 30 * 60 * 1000 ? "<1hour" :
                        mem_boost_time > 5 * 60 * 1000 ? "<30min" : mem_boost_time > 60 * 1000 ? "<5min" : mem_boost_time > 0 ? "<1min" : "first boost");

        FlurryEventLogger.logEvent("MemoryBoost-点击加速", params);
    }

	/**
	 * Logs the activity's label, or its class name after the last dot when the label is empty or
	 * equals the app name; any failure is ignored.
	 */
	private void logActivityEvent(){
		try{
			PackageManager pm = getPackageManager();
			ActivityInfo activity = pm.getActivityInfo(getComponentName(),
					0);
			CharSequence cs= activity.loadLabel(pm);
			String appEventName = cs.toString();
			String curAppName = getResources()
					.getString(R.string.app_name);
			if(appEventName == null
					|| "".equals(appEventName)
					|| curAppName.equals(appEventName)){
				String fullActClassName =activity.name;
				int lastPointIndex = fullActClassName.lastIndexOf(".");
				String actClassName = fullActClassName
						.substring(lastPointIndex + 1);
				FlurryEventLogger.logEvent(actClassName);
			}else{
				FlurryEventLogger.logEvent(appEventName);
			}
		}catch(Exception ex){

		}
	}

	/**
	 * The hardware menu key opens the custom popup instead of an options menu; returning false
	 * keeps the system menu from showing.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (popupMenu != null && !popupMenu.getShowing()) {
			onShowMenu(null);
		}
		return false;
	}

	/**
	 * The popup is dismissed so it is not left attached to a paused window.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(popupMenu != null){
			if(popupMenu.getShowing() && !isFinishing())
				popupMenu.dismiss();
		}

	}

	/**
	 * In API 26+ mode the boost result opens as soon as the activity resumes. Otherwise, a force
	 * stop or restart fix started earlier removes at most one stopped row here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		logActivityEvent();

        if(skipAutoStartCheck) {
            openBoostResult();
        }

		ApplicationEx.closeFloatWindow();

		removeRestartedProcess();
	}

	/**
	 * Re-registers with EventBus if needed, then, outside API 26+ mode, polls every 200 ms,
	 * starting the service and posting ServiceCheckEvent until ServiceReadyEvent arrives or the
	 * activity is destroyed.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		eventReceived = false;

		if(!EventBus.getDefault().isRegistered(this)){
    		EventBus.getDefault().register(this);
    	}

        if(skipAutoStartCheck) return;

		// keep starting the service until it answers, then request the scan
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!eventReceived && !stopped) {
					SystemClock.sleep(200);
					startService(new Intent(TaskActivity.this,
							lionmobiService.class));
					EventBus.getDefault().post(new ServiceCheckEvent());
				}

				// scanFinished is set before posting so returning to onStart later does not
				// request a second scan.
				if (!scanFinished && !stopped) {
					scanFinished = true;
					EventBus.getDefault().post(new ProcessScanRequestEvent());

				}
			}
		}).start();
	
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    /**
     * Used share equals (total - available) / total, rounded to a whole percent: 4,000,000,000
     * total with 1,000,000,000 available gives 75. The number then counts up from 0 to that value
     * over two seconds.
     */
    public void loadRam() {
		ramPercent = (int) Math.round(((float) (UserTypeHelper
				.getTotalMemory(app) - UserTypeHelper.getAvailMemory(this))
				/ UserTypeHelper.getTotalMemory(app) * 1.0) * 100);
        String totalMemory = FileSizeFormatter.valueToDiskSize(UserTypeHelper.getTotalMemory(app));
		String usedMemory = FileSizeFormatter.valueToDiskSize(UserTypeHelper
				.getTotalMemory(app) - UserTypeHelper.getAvailMemory(this));
        memoryHint.setText(usedMemory + " / " + totalMemory);

        progressBar.setTotalProgress(ramPercent);

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ValueAnimator animator = ValueAnimator.ofInt(0, ramPercent);
				animator.addUpdateListener(new AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation2) {
						int currentValue = (Integer) animation2
								.getAnimatedValue();
						percentText.setText(String.format(
								getString(R.string.percent_sign),
								String.valueOf(currentValue)));
						// Text, size label and bar all take the same colour per frame, so they
						// change together as the count rises.
						int[] rgb = getGradientColor(ramPercent, currentValue);
						percentText.setTextColor(Color.rgb(rgb[0], rgb[1],
								rgb[2]));
						((TextView) ramView.findViewById(R.id.memory_size_text))
								.setTextColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
						progressBar.setProgressColor(rgb);
					}
				});
				animator.addListener(new AnimatorListener() {
					public void onAnimationStart(Animator animation2) {
					}

					public void onAnimationEnd(Animator animation2) {
					}

					public void onAnimationCancel(Animator animation2) {
					}

                    public void onAnimationRepeat(Animator animation2) {
                    }
                });
				animator.setDuration(2000);
				animator.setInterpolator(new LinearInterpolator());
				animator.start();
			}
		});
	}

    /**
     * Below 40 percent a fixed colour is returned. Otherwise currentValue is scaled so the palette
     * index ends at 60, 90 or 120 by band: total 75 and current 50 give 50 * 90 / 75 = 60. This
     * needs currentValue no larger than totalValue and a palette of at least 121 entries.
     */
    public static int[] getGradientColor(int totalValue, int currentValue) {
        int r = 60;
        int g = 130;
        int b = 220;
        if (totalValue < 40) {
            r = 60;
            g = 130;
            b = 220;
        } else if (totalValue < 60) {
            r = AppConstants.colorPalette[Math.round(currentValue * (60f / totalValue))][0];
            g = AppConstants.colorPalette[Math.round(currentValue * (60f / totalValue))][1];
            b = AppConstants.colorPalette[Math.round(currentValue * (60f / totalValue))][2];
        } else if (totalValue < 90) {
            r = AppConstants.colorPalette[Math.round(currentValue * (90f / totalValue))][0];
            g = AppConstants.colorPalette[Math.round(currentValue * (90f / totalValue))][1];
            b = AppConstants.colorPalette[Math.round(currentValue * (90f / totalValue))][2];
        } else {
            r = AppConstants.colorPalette[Math.round(currentValue * (120f / totalValue))][0];
            g = AppConstants.colorPalette[Math.round(currentValue * (120f / totalValue))][1];
            b = AppConstants.colorPalette[Math.round(currentValue * (120f / totalValue))][2];
        }
        return new int[]{r, g, b};
    }


    /**
     * Only checked rows count, the clipboard row included through its character count. The long
     * sum is widened to float for Math.round, which yields the int used by the labels.
     */
    private void updateTotalBoostSize(){
		totalBoostSize = 0;
		totalBoostMem = 0L;
		long totalCount=0;
		for(AppInfo4 p : processList){
			totalCount = p.checked ?  totalCount + p.getMem() : totalCount;
		}
		totalBoostMem = totalCount;
		totalBoostSize =Math.round(totalCount);
        createBitmapByLayout(totalBoostSize);
    }

    /**
     * Recomputes used over total memory for the hint once the scan has finished.
     */
    private void updateMemoryHint(){
        String totalMemory = FileSizeFormatter.valueToDiskSize(UserTypeHelper.getTotalMemory(app));
		String usedMemory = FileSizeFormatter.valueToDiskSize(UserTypeHelper
				.getTotalMemory(app) - UserTypeHelper.getAvailMemory(this));
		memoryHint.setText(usedMemory + " / " + totalMemory);
	}
	
	/**
	 * Before the scan finishes the button shows the scanning text; afterwards it shows the boost
	 * label, followed by the formatted size and unit when the total is above zero.
	 */
	private void updateBoostButton(){
		if(dataLoaded){
			if(totalBoostSize > 0){
                String unit = FileSizeFormatter.getUnitString(totalBoostSize);
				boostButton.setText(getResources().getString(R.string.bt_task_boost) + " " + FileSizeFormatter.formatSize(totalBoostSize) + unit);
			}else{
				boostButton.setText(getResources().getString(R.string.bt_task_boost));
			}
		}else{
			boostButton.setText(getResources().getString(R.string.scanning));
		}
	}

	/**
	 * Maps FileSizeFormatter.getUnit codes 2 and 3 to MB and GB, treats any other code as KB, and
	 * writes the formatted number beside the unit.
	 */
	protected void createBitmapByLayout(int size) {

		TextView unitView = (TextView) ramView.findViewById(R.id.unit);
        switch (FileSizeFormatter.getUnit(size)) {
            case 2:
                unitView.setText("MB");
				break;
			case 3:
				unitView.setText("GB");
				break;
			default:
				unitView.setText("KB");
				break;
		}
		String ramString = FileSizeFormatter.formatSize(size);
        ((TextView) ramView.findViewById(R.id.memory_size_text))
                .setText(ramString);

	}

    /**
     * Does nothing unless a force stop or restart fix was started. It removes only the first
     * non-clipboard row whose package is in neither the running process nor the running service
     * list, then stops looking.
     */
    private synchronized void removeRestartedProcess(){
		if (processList==null || !(pendingRemoval || restartFixPending)) {
			return;
		}
		Iterator<AppInfo4> iterator = processList.iterator();

		while (iterator.hasNext()) {
			AppInfo4 process=iterator.next();
			if (process.isClipboard) {
				continue;
			}
			boolean isRestart=autoStartManager.isInRunningProcessList(process.packageName) || autoStartManager.isInRunningService(process.packageName);
			if (!isRestart) {
				EventBus.getDefault().post(new TaskList(process.getId(), 0));
				iterator.remove();
				adapter.notifyDataSetChanged();
				try{
					// The banner is hidden only when the removed package is the one named by the
					// notification; restartFixPending is cleared for any removal on that launch
					// path.
					if(getIntent().hasExtra("fromRestartServiceNotify")){
						String pkg_result = getIntent().getStringExtra("auto_pkg");
						if(!TextUtils.isEmpty(pkg_result) && pkg_result.equals(process.packageName)) {
							findViewById(R.id.ll_restartPro).setVisibility(View.GONE);
						}
						restartFixPending = false;
					}
				}catch(Exception ex){
				}
				break;
			}
		}
		new ListViewHeightAdjuster().setListViewHeightBasedOnChildren(listView);
		// Cleared even when no row was removed, so a still-running app is not checked again until
		// the next force stop.
		pendingRemoval = false;

    }

    /**
     * Stable partition: checked rows first, then unchecked, each group keeping its current order.
     * The contents are replaced in place so the adapter keeps its list.
     */
    private void sortWhiteFirst(){
		List<AppInfo4> arrowListTrue = new ArrayList<AppInfo4>();
		for (AppInfo4 tmp : processList) {
			if (tmp.checked) {
				arrowListTrue.add(tmp);
			}
		}
		for (AppInfo4 tmp : processList) {
			if (!tmp.checked) {
				arrowListTrue.add(tmp);
			}
		}
		processList.clear();
		processList.addAll(arrowListTrue);
		adapter.notifyDataSetChanged();
    }

	/**
	 * Switches the detail dialog to its confirm-only layout; the root text is chosen from
	 * rootAvailable as set by the last lookup.
	 */
	private void showAutoStartDetail() {
		autoStartLayout.setVisibility(View.GONE);
		confirmAutoStartButton.setVisibility(View.VISIBLE);
		autoStartSituation.setVisibility(View.GONE);
		if(rootAvailable) {
		autoStartCount.setText(R.string.process_autostart_blocked);
		}else {
		autoStartCount.setText(R.string.process_autostart_situation);
		}
	}

  /**
   * adapter.remove(int) removes a checked clipboard row, clearing the clipboard again; for an
   * unchecked row it opens the confirm dialog instead of removing it.
   */
  ClipboardCleanListener clipboardCleanListener =new ClipboardCleanListener() {
    @Override
    public void onClipboardClean(int position, AppInfo4 process) {
      clearclip();
      adapter.remove(position);
      adapter.notifyDataSetChanged();
      new ListViewHeightAdjuster().setListViewHeightBasedOnChildren(listView);
    }

    @Override
    public void onClipboardClean(int position, SelectableItem<JunkContent> junkContent) {

    }
  };

    /**
     * Overwrites the clipboard with empty text and returns false if any call throws.
     */
    @SuppressLint("NewApi")
	public boolean clearclip() {
    	try{
	    	String clipData = "";
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(clipData);
			} else {
				android.content.ClipboardManager clipboard=(android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  
		        ClipData destData=ClipData.newPlainText("",clipData);  
		        clipboard.setPrimaryClip(destData);  
			}
			return true;
        }catch (Exception ex){
        	return false;
        }
	}
    /**
     * Input method and browser packages get a gray label and no clicks. setOnClickListener makes a
     * view clickable again, so when the dialog is later reused for another package the else branch
     * re-enables both views.
     */
    private void bindForceStopButtons(final String pkgName, final int position) {
    	if(isInputMethodPackage(pkgName, getApplicationContext())) {
    		forceStopText.setClickable(false);
    		forceStopIcon.setClickable(false);
    		forceStopText.setTextColor(getResources().getColor(R.color.gray));
    	} else {
    		forceStopText.setTextColor(getResources().getColor(R.color.theme_color));
    	forceStopText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	pendingRemoval = true;
        	 	FloatTipManager.initInstance(TaskActivity.this);
        	 	// The label starts the boost screen with two extra flags, while the icon uses the
        	 	// single-package overload; in both cases a false return falls back to a direct
        	 	// force stop.
        	 	boolean b = PowerBoostActivity.start(TaskActivity.this, true, true, new String[]{processList.get(position).packageName});
        	 	if(!b) {

                    autoStartManager.forceStopApp(processList.get(position).packageName);
                }
        	 	processDialog.dismiss();
            }
        });
    	forceStopIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	pendingRemoval = true;
        	 	FloatTipManager.initInstance(TaskActivity.this);
        	 	boolean b = PowerBoostActivity.start(TaskActivity.this, processList.get(position).packageName);
        	 	if(!b) {

                    autoStartManager.forceStopApp(processList.get(position).packageName);
                }
        	 	processDialog.dismiss();
            }
        });
    	}
    }

    /**
     * Returns true for any installed input method package and for any package in
     * AppConstants.browserPackages; returns false when no InputMethodManager is available.
     */
    private boolean isInputMethodPackage(String pkgName, Context ctx) {
    	boolean result = false;
    	InputMethodManager imManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (imManager != null) {
    		List<InputMethodInfo> inputMethodList = imManager
                    .getInputMethodList();
    		Set<String> packageNameSet = new HashSet<String>();
    		if (inputMethodList != null) {
    			for (int i = 0; i < inputMethodList.size(); i++) {
    				packageNameSet.add(inputMethodList.get(i)
                        .getPackageName());
    			}
    		}
    		packageNameSet.addAll(AppConstants.browserPackages);
    		if (packageNameSet.contains(pkgName)) {
    			result = true;
    		}
    	}
    	return result;
    }

    /**
     * Adds the new memory to the first entry with the same package and rebuilds its text with the
     * same MB/KB rule as onEventMainThread(ProcessInfoEvent); returns false when the package is
     * new.
     */
    private boolean mergeProcessMem(AppInfo4 process) {
        for (AppInfo4 p : memProcessList) {
            if (p.packageName.equals(process.packageName)) {
            	p.setMem(p.getMem() + process.getMem());
            	float mem = p.getMem();
            	if (mem > 1.0485E06) {
            		p.setMemString((float) ((float) Math.round(mem / 1.048576E06 / 0.01) * 0.01) + "MB");
            	} else {
            		p.setMemString((float) ((float) Math.round(mem / 1024.0 / 0.01) * 0.01) + "KB");
            	}
                return true;
            }
        }
        return false;
    }

   /**
    * super finishes the activity, and onReturn then posts the main-page event and either just
    * finishes or opens MainActivity depending on fromSource.
    */
   @Override
    public void onBackPressed() {
        super.onBackPressed();
        onReturn(null);
    }
    /**
     * Falls back to a single AdMob entry when the lookup fails or returns nothing, so the walk has
     * at least one source; userType is kept for the ad ID lookups.
     */
    private void loadInterstitialPriority(){

        try {
            AdSourceManager adSourceManager = AdSourceManager.initInstance(getApplicationContext(),(ApplicationEx) getApplication());
            interstitialPriority = adSourceManager.getPriorityList(getApplicationContext(), "MEMORY_BOOST_RESULT_INTER");

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (interstitialPriority == null || interstitialPriority.size() == 0) {

            interstitialPriority = new ArrayList<String>();

            interstitialPriority.add("admob_interstitial");

        }

        userType = UserTypeHelper.getCurrentUserType();
    }

    /**
     * All three branches request an ID with the same arguments, passing the placement name
     * through. A loaded ad is handed to the application object, and a failure moves on to the next
     * source.
     */
    private void loadAdmobInterstitial(String admob_unitid){
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        if(admob_unitid.equalsIgnoreCase("admob_inter1")){
            interstitialAd.setAdUnitId(AdIdProvider.getADID(this.getApplicationContext(), "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", "MEMORY_BOOST_RESULT", admob_unitid, userType));
        }else if(admob_unitid.equalsIgnoreCase("admob_inter2")){
            interstitialAd.setAdUnitId(AdIdProvider.getADID(this.getApplicationContext(), "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", "MEMORY_BOOST_RESULT", admob_unitid, userType));
        }else{
            interstitialAd.setAdUnitId(AdIdProvider.getADID(this.getApplicationContext(), "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", "MEMORY_BOOST_RESULT", admob_unitid, userType));
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                interstitialIndex++;
                tryInterstitialAt(interstitialIndex);
            }

            @Override
            public void onAdLoaded() {
                try {
                    if (getApplication() != null) {
                        ApplicationEx application = (ApplicationEx) getApplication();
                        application.setInterstitialAd(interstitialAd);
                    }

                } catch (Exception e) {

                }

            }
        });

        AdRequest request = AdRequestFactory.getAdRequestBuilder().build();
        interstitialAd.loadAd(request);
    }

   /**
    * For fb_inter1 and fb_inter2 an empty ID skips to the next source instead of loading; any
    * other Facebook name loads with the default argument.
    */
   private void loadFacebookInterstitial(String inter) {

      String fbAdId = "";
       if(inter.equals("fb_inter1")){
           fbAdId = AdIdProvider.getADID(this.getApplicationContext(),"","MEMORY_BOOST_RESULT",inter,userType);
           if(TextUtils.isEmpty(fbAdId) || fbAdId.equals("")){
               interstitialIndex++;
               tryInterstitialAt(interstitialIndex);
           }else{
               loadFbInter(inter, fbAdId);
           }
       }else if(inter.equals("fb_inter2")) {

            fbAdId = AdIdProvider.getADID(this.getApplicationContext(),"","MEMORY_BOOST_RESULT",inter,userType);
           if(TextUtils.isEmpty(fbAdId) || fbAdId.equals("")) {
               interstitialIndex++;
               tryInterstitialAt(interstitialIndex);
           }else {
               loadFbInter(inter, fbAdId);
           }
       }else {
           fbAdId = AdIdProvider.getADID(this.getApplicationContext(), "YOUR_FB_INTERSTITIAL_PLACEMENT_ID", "MEMORY_BOOST_RESULT", inter, userType);
           loadFbInter(inter, fbAdId);
       }

    }

    /**
     * A loaded ad and its placement name are stored on the application object; an error advances
     * the walk to the next source.
     */
    private void loadFbInter(final String placement, String placeId) {
        final com.facebook.ads.InterstitialAd fbInterstitial = new com.facebook.ads.InterstitialAd(this, placeId);
        fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                interstitialIndex++;
                tryInterstitialAt(interstitialIndex);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (fbInterstitial != null) {
                        if (getApplication() != null) {
                            ApplicationEx application = (ApplicationEx) getApplication();
                            application.setInterstitialAdFB(fbInterstitial);
                            application.setInterstitialAdType(placement);

                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fbInterstitial.loadAd();
    }
}
