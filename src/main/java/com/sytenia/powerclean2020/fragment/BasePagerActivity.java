/*
 * Base activity for a tabbed screen. Subclasses supply the fragments, titles and header, and this
 * class wires them into a swipeable pager with a tab indicator. A page change moves touch views
 * from the old fragment to the new one and stores the tab in a static field, so a new instance
 * opens on it. A BooleanHolder event shows or hides a full-screen shadow, and a home-key press
 * starts a timer when ApplicationEx.timerStartTime is non-zero. Browser launches through
 * startActivity are reported with a package name taken from the data string.
 */
package com.sytenia.powerclean2020.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ApkManagerViewPager;
import com.sytenia.powerclean2020.view.DeviceInfoIndicator;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.Iterator;
import java.util.List;

import unnamed.TimerManager;
import unnamed.NotificationReporter;
import unnamed.LanguageManager;
import unnamed.ThemeUtil;
import de.greenrobot.event.EventBus;
import unnamed.BaseFragment;
import unnamed.BooleanHolder;
import android.support.v4.app.FragmentManager;

public abstract class BasePagerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, DeviceInfoIndicator.OnTabClickListener {

    private ApkManagerViewPager viewPager;
    private List<BaseFragment> fragments;
    private List<String> titles;
    private FragmentPagerAdapter pagerAdapter;
    private DeviceInfoIndicator indicator;
    /**
     * Screen width divided by the number of titles, or the full width when there are none; 1080 px
     * with 3 titles gives 360.
     */
    private int pageWidth;
    protected int startPage = -1;
    protected int currentPage = 0;
    public int previousPage = -1;
    /**
     * Static, so it outlives the activity and is shared by all subclasses; initViews opens the
     * pager on it.
     */
    public static int selectedPage = 0;
    private View fullScreenShadow;
    private List<View> touchViews;

    public abstract void initHeaderView();

    public abstract List<BaseFragment> getPagerViewFragmentList();

    public abstract List<String> getPagerViewTitles();

    /**
     * Needs initData to have run first, since the adapter is built from the fragment list it
     * fills.
     */
    private void initViews() {
        initHeaderView();

        viewPager = (ApkManagerViewPager) findViewById(R.id.my_pager);
        viewPager.setOffscreenPageLimit(3);//至少保持3个
        indicator = (DeviceInfoIndicator) findViewById(R.id.pager_manager_layout);
        indicator.setOnClickTextListener(this);
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new FragmentListAdapter(fm, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        ImageView titleIcon = (ImageView) findViewById(R.id.img_title_icon);
        titleIcon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon26));
        ImageView titleDefault = (ImageView) findViewById(R.id.iv_title_default);
        titleDefault.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon15));
        fullScreenShadow =  findViewById(R.id.full_screen_shadow);
        viewPager.setCurrentItem(selectedPage);
    }

    /**
     * The list is held by reference and shared with the adapter, so clearing it in onDestroy also
     * empties the adapter.
     */
    protected void initData() {
        fragments = getPagerViewFragmentList();
        titles = getPagerViewTitles();
        int size = 1;
        if (titles != null && !titles.isEmpty()) {
            size = titles.size();
        }
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        pageWidth = dpMetrics.widthPixels / size;
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ThemeUtil.setTitleColor(this);
        ThemeUtil.setThemStyle(this);
        LanguageManager.initLanguage(this);
        setContentView(R.layout.activity_apk_manager_pager_view);
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Exception e) {

        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
        initViews();

        // Unregistered in onDestroy.
        registerHomeKeyReceiver();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (fragments != null) {
            fragments.clear();
        }

        super.onDestroy();
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    /**
     * Called by EventBus on the main thread for each posted BooleanHolder: true shows the shadow
     * and false removes it from the layout.
     */
    public void onEventMainThread(BooleanHolder holder) {
        if (holder.value) {
            fullScreenShadow.setVisibility(View.VISIBLE);
        } else {
            fullScreenShadow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position 1 with offset 0.5 puts the indicator halfway to tab 2.
        indicator.setIndext(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (position < fragments.size())
            selectedPage = position;
        previousPage = currentPage;
        if (fragments != null && fragments.size() > currentPage)
            fragments.get(currentPage).removeTouchViews();
        if (fragments != null && fragments.size() > position)
            fragments.get(position).addTouchViews();
        currentPage = position;
        viewPager.setScrollable(true);
        viewPager.setCurrentItem(selectedPage);
        indicator.setTextColor(position);

    }

    @Override
    public void onPause() {
        super.onPause();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Skipping super also means the fragment manager keeps no fragment state for recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is not saved.
    }

    @Override
    public void changeViewPager(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        try {
            Bundle bundle = intent.getExtras();
            Iterator<String> iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)
                        && (key.contains("com.android.browser.application_id")
                        || key.contains("create_new_tab"))) {
                    String arg = intent.getDataString();
                    if (!TextUtils.isEmpty(arg)) {
                        String[] split = arg.split("=");
                        if (split.length != 0)
                            NotificationReporter.postBlockPackageName(split[split.length - 1], this);
                    }
                    // Stops at the first matching key, so there is at most one report per launch.
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void addTouchView(View v) {
        if (touchViews != null)
            touchViews.add(v);
    }

    private HomeKeyReceiver homeKeyReceiver = null;

    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    /**
     * Serves fragments by index from the shared list; the count follows the list size, and a
     * position out of range gives null.
     */
    class FragmentListAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments;

        private FragmentListAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments != null && position < fragments.size()) {
                return fragments.get(position);
            } else {
                return null;
            }
        }

    }

    /**
     * Registered for CLOSE_SYSTEM_DIALOGS, but acts only when the reason is homekey.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                if (0 != ApplicationEx.timerStartTime) {
                    TimerManager.getInstance().startTimer();
                }

            }
        }

    }
}
