/*
 * Plays a per-app boost animation over the app list passed in the "data" extra, while a background
 * thread asks the system to kill each listed package's background processes. onCreate loads the
 * list, starts the kills on a copy, shows the first app and runs a two-second progress animation.
 * Each animation end posts a tick to BoostHandler, which shows the next app and restarts the
 * animation until the list is empty. The finish message is sent either then or from the title back
 * icon; it saves a clear record for every app shown, opens CleanResultActivity with the number
 * shown, and closes this screen.
 */
package com.sytenia.powerclean2020.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.MyGridView;
import com.sytenia.powerclean2020.view.PowerBoostProgressBar;
import com.shamanland.fonticon.FontIconDrawable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppIconLoader;
import unnamed.DisplayUtils;
import unnamed.LauncherUtil;
import unnamed.PackageClearRecord;

public class PowerBoostAnimationActivity extends BaseActivity {

    private TextView appName;
    private ImageView headerIcon;
    private ImageView icon;
    private MyGridView gridView;
    private PowerBoostProgressBar progressBar;
    /**
     * Read from the "isNeedBoost" extra; it picks the title text and is passed on unchanged to the
     * result page.
     */
    private boolean needBoost;
    /**
     * Apps not yet shown. showNextItem removes from the front, so the size drops by one per tick,
     * and the grid adapter reads this same list.
     */
    private List<PowerBoostActivity.AppInfo> items;
    private BoostHandler handler;
    /**
     * List size at load time; finishCode reports totalCount - items.size() as the number of apps
     * shown.
     */
    private int totalCount;
    public final int tickCode = 0;
    public final int finishCode = 1;
    /**
     * Cleared by the title back icon, so a tick that arrives afterwards shows no further app.
     */
    private boolean boosting;
    private ValueAnimator progressAnimator;

    private List<PackageClearRecord> clearedPackages;
    private ActivityManager activityManager;

    /**
     * Grid of the apps still waiting. Each cell keeps an ItemHolder in its tag, and the icon's tag
     * holds that cell's checkbox so the shared click listener can forward icon taps to it.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CheckBox cb = (CheckBox) v.getTag();
                    if (cb != null)
                        cb.performClick();
                } catch (Exception e) {

                }
            }
        };

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.task_grid_item_layout, parent, false);
                final ItemHolder holder = new ItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.process_icon);
                holder.checkBox = (CheckBox) view.findViewById(R.id.item_cb);
                holder.name = (TextView) view.findViewById(R.id.tv_processname);
                holder.icon.setTag(holder.checkBox);
                holder.icon.setOnClickListener(clickListener);
                view.setTag(holder);
            }
            ItemHolder holder = (ItemHolder) view.getTag();
            final PowerBoostActivity.AppInfo item = items.get(position);
            String packageName = item.packageName;

            AppIconLoader.getInstance().loadAppIcon(packageName, DisplayUtils.dpToPx(PowerBoostAnimationActivity.this, 36), R.drawable.gallery_default, holder.icon);
            holder.name.setText(item.label);
            holder.checkBox.setChecked(item.selected);
            View v = (View) holder.checkBox.getParent();
            // The checkbox's parent is hidden in every cell, so the grid shows only the icon and
            // the name.
            v.setVisibility(View.GONE);
            return view;
        }

    };

    /**
     * Handles tick and finish messages on the main thread, where initViews creates it. It returns
     * early when the soft reference is cleared or the activity is finishing, so a late message
     * does not drive a closing screen.
     */
    class BoostHandler extends Handler {
        SoftReference<PowerBoostAnimationActivity> activityRef;

        BoostHandler(PowerBoostAnimationActivity activity) {
            activityRef=new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(activityRef==null||activityRef.get()==null||activityRef.get().isFinishing()){
                return ;
            }
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case tickCode:
                    // Example with 3 apps: onCreate shows the first, leaving 2. The next two ticks
                    // show the rest. The third tick finds the list empty and posts finishCode.
                    if (boosting) {
                        if (items.size() > 0) {
                            showNextItem();
                            startProgressAnimation();
                            adapter.notifyDataSetChanged();
                        } else {
                            sendEmptyMessage(finishCode);
                        }
                    }
                    break;
                case finishCode:
                    // Saves the records that showNextItem collected, before the result page opens.
                    LauncherUtil.setMemoClearNotShowList(PowerBoostAnimationActivity.this,clearedPackages);
                    // enter result page
                    Intent intent = new Intent();
                    intent.setClass(PowerBoostAnimationActivity.this, CleanResultActivity.class);
                    intent.putExtra("result_mode", 1);
                    // Example: with 5 apps, the user taps back while the second app animates. Two
                    // apps have been removed, items holds 3, and boostResult is 2.
                    intent.putExtra("boostResult", Long.valueOf(totalCount - items.size()));
                    intent.putExtra("isAutostart", true);
                    intent.putExtra("isNeedBoost", needBoost);
                    intent.putExtra("fromToolBar", 1);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }

    static class ItemHolder {
        ImageView icon;
        TextView name;
        CheckBox checkBox;

        private ItemHolder() {
        }
    }

    private void loadItems() {
        // The extras bundle must be present; only a missing "data" value falls back to an empty
        // list.
        items = (List<PowerBoostActivity.AppInfo>) getIntent().getExtras().getSerializable("data");
        if (items==null){
            items=new ArrayList<>();
        }
        totalCount = items.size();
        gridView.setAdapter(adapter);

        FontIconDrawable d = FontIconDrawable.inflate(this, R.xml.font_icon85);
        headerIcon.setImageDrawable(d);
    }

    private void initViews() {
        icon = (ImageView) findViewById(R.id.icon);
        appName = (TextView) findViewById(R.id.appname);
        headerIcon = (ImageView) findViewById(R.id.iv_icon);
        gridView = (MyGridView) findViewById(R.id.gridView);
        progressBar = (PowerBoostProgressBar) findViewById(R.id.progressBar);
        TextView tvTitleBack = (TextView) findViewById(R.id.tv_title_back);


        ImageView backView = (ImageView) findViewById(R.id.font_icon_back);
        // 根据entry进来的启动选择界面显示不同的内容
        needBoost = getIntent().getBooleanExtra("isNeedBoost", false);
        if (needBoost) {
            tvTitleBack.setText(getString(R.string.tv_dialog_force_stop));
        } else {
            tvTitleBack.setText(getString(R.string.power_boost));
        }
        backView.setImageDrawable(FontIconDrawable.inflate(PowerBoostAnimationActivity.this, R.xml.font_icon40));
        // Set before any tick can arrive; the back listener below clears it to stop the chain.
        boosting = true;
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boosting = false;
                handler.sendEmptyMessage(finishCode);
            }
        });
        // Created before onCreate starts the first animation, whose end is the first use of the
        // handler.
        handler = new BoostHandler(PowerBoostAnimationActivity.this);
        clearedPackages = new ArrayList<>();
    }

    /**
     * Takes the item at index 0 and shows its own drawable, or loads the icon by package name. It
     * resets the bar, records the package with the current time, then removes the item. With an
     * empty list, only the icon view is made visible.
     */
    private void showNextItem() {
        try {
            icon.setVisibility(View.VISIBLE);
            if (items.size() > 0) {
                if (items.get(0).icon == null) {
                    AppIconLoader.getInstance().loadAppIcon(items.get(0).packageName, DisplayUtils.dpToPx(PowerBoostAnimationActivity.this, 36),
                            R.drawable.gallery_default, icon);
                } else {
                    icon.setImageDrawable(items.get(0).icon);
                }
                PackageClearRecord record = new PackageClearRecord();
                record.setClearTime(System.currentTimeMillis());
                record.setPkgName(items.get(0).packageName);
                clearedPackages.add(record);
                progressBar.setProgress(0);
                appName.setText(items.get(0).label);
                items.remove(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Animates the bar from 0 to 100 over 2000 ms after a 100 ms delay. The end callback posts
     * tickCode, which chains the next app's animation. Each call builds a new animator and
     * replaces progressAnimator, so onDestroy cancels only the latest one.
     */
    private void startProgressAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                progressBar.setProgress(progress);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.sendEmptyMessage(tickCode);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.setStartDelay(100);
        animator.setDuration(2000);
        progressAnimator = animator;
        animator.start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_animation);
        initViews();
        loadItems();
        // Must run after loadItems so the list is filled, and before showNextItem removes the
        // first app; otherwise that app would be left out of the copy and not killed.
        killBackgroundProcesses();
        showNextItem();
        startProgressAnimation();
    }

    @Override
    protected void onDestroy() {
        // Cancelling an animator also fires onAnimationEnd, which posts a tick. Clearing the
        // handler's queue afterwards drops that tick.
        progressAnimator.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Left empty, so the system back key is ignored; only the title back icon ends the screen
     * early.
     */
    @Override
    public void onBackPressed() {
    }

    private void killBackgroundProcesses() {
        // Copied because the main thread removes entries from items while this thread is still
        // iterating.
        final List<PowerBoostActivity.AppInfo> copy = new ArrayList<>();
        copy.addAll(items);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (PowerBoostActivity.AppInfo item : copy) {
                    activityManager.killBackgroundProcesses(item.packageName);
                }
            }
        });
        thread.start();
    }
}
