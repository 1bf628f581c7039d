package com.sytenia.powerclean2020.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import unnamed.AdvanceToolsFragment;
import unnamed.DateUtils;
import unnamed.DetectionDialog;
import unnamed.DeviceInfoFragment;
import unnamed.ExitDialog;
import unnamed.FlurryReporter;
import unnamed.MainPageFragment;

/**
 * The main screen: tab 0 main page, tab 1 advanced tools, tab 2 device info, and a drawer with
 * the settings entry.
 */
public class MainActivity extends BaseFragmentActivity {
    private static final long JUNK_CLEAN_DUE = 259200000L;

    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private View advancedDot;
    private View[] tabs;
    private Fragment[] pages;
    private DeviceInfoFragment deviceInfoFragment;
    private AdvanceToolsFragment advanceToolsFragment;
    private FlurryReporter sendFlurryListener;
    private int index;
    private int currentDevicePage;
    private boolean isNeedSend = true;
    private boolean animator;
    private boolean fromDesktop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        fromDesktop = intent.getBooleanExtra("fromDesktop", false);
        animator = intent.getBooleanExtra("animator", true);
        int tab = intent.getIntExtra("mainpageTab", 0);
        if (intent.getIntExtra("todevice", 0) != 0) {
            tab = intent.getIntExtra("mainpageTab", 2);
        }

        deviceInfoFragment = new DeviceInfoFragment();
        Bundle args = new Bundle();
        args.putInt("deviceInfoTab", intent.getIntExtra("deviceInfoTab", 0));
        deviceInfoFragment.setArguments(args);
        advanceToolsFragment = new AdvanceToolsFragment();
        pages = new Fragment[]{new MainPageFragment(), advanceToolsFragment, deviceInfoFragment};

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                Intent settings = new Intent(MainActivity.this, MainSettingActivity.class);
                settings.putExtra("index", index);
                startActivity(settings);
            }
        });
        advancedDot = findViewById(R.id.advanced_dot);
        advancedDot.setVisibility(advanceToolsFragment.isNeedShowHotOfNotification((ApplicationEx) getApplication())
                ? View.VISIBLE : View.GONE);
        tabs = new View[]{findViewById(R.id.tab_main), findViewById(R.id.tab_advanced), findViewById(R.id.tab_device)};
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
        }

        viewPager = (ViewPager) findViewById(R.id.main_pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (position == 2) {
                    if (isNeedSend && sendFlurryListener != null) {
                        sendFlurryListener.sendFlurry();
                    }
                    isNeedSend = true;
                }
            }
        });
        if (tab < 0 || tab >= pages.length) {
            tab = 0;
        }
        viewPager.setCurrentItem(tab, false);
        selectTab(tab);
    }

    private void selectTab(int position) {
        index = position;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    public int getIndex() {
        return index;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void hideAdvancedDot() {
        advancedDot.setVisibility(View.GONE);
    }

    public int getCurrentDevicePage() {
        return currentDevicePage;
    }

    public void setCurrentDevicePage(int page) {
        currentDevicePage = page;
    }

    public void setSendFlurryListener(FlurryReporter listener) {
        sendFlurryListener = listener;
    }

    public void setIsNeedSend(boolean needSend) {
        isNeedSend = needSend;
    }

    public DeviceInfoFragment getDeviceInfoFragment() {
        return deviceInfoFragment;
    }

    public boolean isAnimator() {
        return animator;
    }

    // Opens a tab and, on the device info tab, its page.
    public void setViewPagerCurrentItem(int tab, int subPage) {
        viewPager.setCurrentItem(tab);
        if (tab == 2) {
            deviceInfoFragment.changeViewPager(subPage);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (isExitDialogDue()) {
            ExitDialog dialog = new ExitDialog(this, 1, 1);
            dialog.setBtnListener(new DetectionDialog.DetectionListener() {
                @Override
                public void onClickCancelBtnListener() {
                    finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    // The exit prompt (junk not cleaned for days) shows at most once a day, when the app was opened
    // from the launcher and junk has not been cleaned for 3 days (since install if never).
    private boolean isExitDialogDue() {
        SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();
        long shown = pref.getLong("show_exit_dialog_time", 0);
        if (!fromDesktop || (shown != 0 && DateUtils.isToday(shown))) {
            return false;
        }
        long installTime = ApplicationEx.getInstance().getAppInstallTime();
        long lastClean = Long.parseLong(pref.getString("last_junkclean_date", String.valueOf(installTime)));
        return System.currentTimeMillis() - Math.max(lastClean, installTime) > JUNK_CLEAN_DUE;
    }
}
