/*
 * Builds the home screen fragment. It sets up feature buttons that open the junk clean, RAM boost,
 * power boost and antivirus screens, a drawer button and an app lock entry. It also fills a
 * ViewPager whose first page is a status-circle fragment, followed by optional card fragments
 * supplied by MainPagerCardManager. onCreateView inflates the layout, then onActivityCreated wires
 * the buttons, fills the shared pages list, attaches the adapter and may start a timer that shakes
 * the lock icon; onResume later removes used cards or appends new ones. MainPagerAdapter holds the
 * same pages list, so every change to it is followed by notifyDataSetChanged, and cards call
 * removeCard through CardRemovalListener to drop the second page.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;
import com.sytenia.powerclean2020.activity.TaskActivity;
import com.sytenia.powerclean2020.antivirus.AntivirusActivity;
import com.sytenia.powerclean2020.locker.AppLockSettingActivity;
import com.sytenia.powerclean2020.locker.ApplockStep1Activity;
import com.sytenia.powerclean2020.view.TabDotText;
import com.shamanland.fonticon.FontIconDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainPageFragment extends BaseFragment implements CardRemovalListener {
    private AQuery viewFinder;
    private View rootView;
    private ViewPager viewPager;
    private TabDotText tabDot;
    private MainPagerAdapter pagerAdapter;
    private MainPagerCardManager mainPageManager;
    BaseMainPagerCardFragment cardFragment;
    private CircleDataFragment statusBarsFragment;
    private ApplicationEx app;
    private boolean redDotShown = false;
    /**
     * Epoch milliseconds of the last accepted RAM boost tap; on Android O and later, taps within
     * 2000 ms of it are ignored.
     */
    private long lastMemBoostTime = 0;
    /**
     * The timer and task that post the shake message are kept so they can be cancelled before
     * rescheduling, in onDestroy, and once app lock is turned on.
     */
    private Timer blinkTimer;
    private TimerTask blinkTask;
    private ImageView applockIcon;
    /**
     * Runs on the main thread; message 0 comes from blinkTask on the Timer's own thread, and views
     * may only be animated here. The activity checks keep a finishing screen from animating, and
     * the shake is skipped once app lock is enabled.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (!AppLockUtils.isApplockOpen()) {
                            Animation shakeAnim = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.lock_setting_view_shake);
                            if (applockIcon != null && shakeAnim != null) {
                                applockIcon.startAnimation(shakeAnim);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Backing list for the pager. After onActivityCreated, index 0 holds the status-circle
     * fragment and any later entries are card fragments. MainPagerAdapter keeps this same
     * instance, so it is cleared and refilled rather than replaced.
     */
    private List<Fragment> pages = new ArrayList<Fragment>();

    /**
     * Does nothing unless a second page exists and the pager, adapter and dots are set up. Because
     * getItemPosition reports POSITION_NONE for everything except the first page,
     * notifyDataSetChanged makes the pager drop the removed card's item.
     */
    private void removeSecondPage() {
        if (pages != null && pages.size() > 1 && pagerAdapter != null && tabDot != null && viewPager != null) {
            pages.remove(1);
            pagerAdapter.notifyDataSetChanged();
            tabDot.setVisibility(View.GONE);
        }
    }

    /**
     * Installs a 600 ms scroller before jumping, so the move to page 1 shows as a slide rather
     * than a snap. The handler is created on the calling thread.
     */
    private void showSecondPageDelayed(int delay) {

        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setScrollerDuration(viewPager, 600);
                    viewPager.setCurrentItem(1);
                }
            }, delay);
        } catch (Exception e) {
            //忽略
        }
    }

    /**
     * ViewPager has no public setter for paging speed, so its private mScroller field is swapped
     * by reflection. If the field is missing or inaccessible, the stack trace is printed and the
     * default scroller stays in place.
     */
    private void setScrollerDuration(ViewPager viewPager, int duration) {
        // viewpager切换速度
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            // An overshoot tension of 0.6 makes the page slightly pass its target before settling
            // back.
            DurationScroller scroller = new DurationScroller(viewPager.getContext(), new OvershootInterpolator(0.6F));
            f.set(viewPager, scroller);
            scroller.setDuration(duration);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after viewFinder and app are set, because the icons and the rotation-hint check use
     * both.
     */
    private void initMainButtons() {

        rootView.findViewById(R.id.bt_JunkFiles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onJunkFiles(view);
            }
        });
        // The big clean button and the junk files tile open the same screen; onJunkFiles tells
        // them apart only for logging.
        rootView.findViewById(R.id.main_clean_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onJunkFiles(view);
            }
        });
        rootView.findViewById(R.id.bt_RamBoost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, on Android O a tap at 10000 ms after one accepted at 9000 ms fails
                // the 1000 > 2000 check and is ignored; before O every tap launches.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || System.currentTimeMillis() - lastMemBoostTime > 2000) {
                    lastMemBoostTime = System.currentTimeMillis();
                    onMemBoost(view);
                }
            }
        });
        rootView.findViewById(R.id.bt_battery_saver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPowerBoost();
            }
        });
        rootView.findViewById(R.id.bt_antivirus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAntivirus();
            }
        });

        viewFinder.id(R.id.imgJunkFiles).image(FontIconDrawable.inflate(getActivity(), R.xml.font_icon01));
        viewFinder.id(R.id.imgRamBoost).image(FontIconDrawable.inflate(getActivity(), R.xml.font_icon02));

        // Battery and antivirus icons are tinted white, while the first two keep the colour from
        // their icon XML.
        FontIconDrawable fontIcon08 = FontIconDrawable.inflate(getActivity(), R.xml.font_icon08);
        fontIcon08.setTextColor(getResources().getColor(R.color.white));
        viewFinder.id(R.id.imgBatterySaver).image(fontIcon08);

        FontIconDrawable antiVirus = FontIconDrawable.inflate(getActivity(), R.xml.font_icon86);
        antiVirus.setTextColor(getResources().getColor(R.color.white));
        viewFinder.id(R.id.imgAntiVirus).image(antiVirus);

        // The hint is considered when no junk clean date is stored or when the stored one, a
        // decimal string of epoch milliseconds, is older than 72 hours (259200000 ms).
        // playRotationHint then applies its own launch-count and once-a-day checks.
        if (!app.getGlobalSettingPreference().contains("last_junkclean_date")) {
            playRotationHint();
        } else {
            long lastTime = Long.parseLong(app.getGlobalSettingPreference().getString("last_junkclean_date", "0"));
            if (System.currentTimeMillis() - lastTime > 72 * 60 * 60 * 1000) {
                playRotationHint();
            }
        }
        initDrawerButton();
    }

    /**
     * A tap opens the drawer through the hosting MainActivity; any exception, such as a host of
     * another type, is swallowed.
     */
    private void initDrawerButton() {
        FontIconDrawable drawer = FontIconDrawable.inflate(ApplicationEx.getInstance().getApplicationContext(), R.xml.font_icon83);
        drawer.setTextColor(getResources().getColor(R.color.text_normal_color));
        viewFinder.id(R.id.img_drawer).image(drawer);
        viewFinder.id(R.id.layout_drawer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((MainActivity) getActivity()).openDrawer();
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * For users past 24 hours (86400000 ms) since first launch who have not turned on app lock, a
     * timer shakes the lock icon first after 3 s and then every 7 s. Any exception aborts the rest
     * of the setup without notice.
     */
    private void initApplockCard() {
        try {
            FontIconDrawable fontIcon11 = FontIconDrawable.inflate(ApplicationEx.getInstance().getApplicationContext(), R.xml.font_icon11);
            fontIcon11.setTextColor(ThemeUtil.getThemColor());
            applockIcon = (ImageView) getView().findViewById(R.id.img_applock);
            applockIcon.setImageDrawable(fontIcon11);


            viewFinder.id(R.id.layout_applock).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap stops any running shake before the next screen opens.
                    applockIcon.clearAnimation();
                    ApplicationEx.appLockSource = 6;
                    // Goes to the settings screen when app lock is already on, otherwise to the
                    // first setup step.
                    if (AppLockUtils.isApplockOpen()) {
                        Intent intent = new Intent(getActivity(), AppLockSettingActivity.class);
                        startActivity(intent);
                    } else {

                        Intent intent = new Intent(getActivity(), ApplockStep1Activity.class);
                        startActivity(intent);
                    }
                }
            });

            // A missing first_launch_time reads as 0, so the elapsed time is the whole epoch time
            // and the timer starts.
            long first_launch_time = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("first_launch_time", 0);

            if (!AppLockUtils.isApplockOpen() && System.currentTimeMillis() - first_launch_time >= 24 * 60 * 60 * 1000) {
                // Any earlier schedule is cancelled first, so repeated calls never leave two
                // timers posting shakes.
                if (blinkTimer != null) {
                    blinkTimer.cancel();
                    blinkTimer = null;
                }
                if (blinkTask != null) {
                    blinkTask.cancel();
                    blinkTask = null;
                }

                blinkTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer thread must not touch views, so it only hands message 0 to
                        // uiHandler.
                        Message msg = Message.obtain();
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    }
                };
                blinkTimer = new Timer();
                blinkTimer.schedule(blinkTask, 3000, 7000);

            }

        } catch (Exception e) {
        }
    }

    /**
     * Spins the big clean button once around its Y axis. The timestamp is committed before the
     * spin is posted, so the day counts as used even if the view is gone when the 1800 ms delay
     * ends.
     */
    private void playRotationHint() {
        SharedPreferences settingPreference = ApplicationEx.getInstance().getGlobalSettingPreference();
        long rotationTime = settingPreference.getLong("rotation_main_button", 0l);
        long launch_number = settingPreference.getLong("launch_number", 0);
        // For example, launch_number 3 with no stored rotation time plays the hint, a rotation
        // time from today blocks it, and launch_number 2 never plays it.
        if (launch_number > 2 && (rotationTime == 0 || !DateUtils.isToday(rotationTime))) {
            app.getGlobalSettingPreference().edit().putLong("rotation_main_button", System.currentTimeMillis()).commit();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the delay the fragment may be detached, so the activity and the button
                    // are checked again; the spin is also skipped on a ROM flagged by DeviceUtil
                    // when running Android N or later.
                    if (getActivity() != null && !getActivity().isFinishing()
                            && getView() != null && getView().findViewById(R.id.main_clean_button) != null
                            && !(DeviceUtil.checkIsHuaweiRom() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                        getView().findViewById(R.id.main_clean_button).animate().rotationY(360).setDuration(1700).start();

                    }
                }
            }, 1800);
        }
    }

    private void openAntivirus() {
        Intent intent = new Intent(getContext(), AntivirusActivity.class);
        intent.putExtra("from", 6);
        startActivity(intent);
        FlurryEventLogger.logEvent("首页点击杀毒文字入口");
    }

    private void showSecondPage() {
        showSecondPageDelayed(500);
    }

    @Override
    public void addTouchViews() {

    }

    /**
     * Exceptions are ignored, including a call made before onActivityCreated has created
     * statusBarsFragment.
     */
    public void loadAnimatorBar() {
        // 加载三个动画条的动画
        try {
            statusBarsFragment.loadStorageBar();
            statusBarsFragment.loadRamBar();
            statusBarsFragment.loadBatteryTemperatureBar();
        } catch (Exception e) {
        }
    }

    /**
     * Step order matters here. initMainButtons needs viewFinder and app, the pages list is filled
     * before setAdapter so the first layout sees every page, and initApplockCard runs last because
     * it reads the view through viewFinder.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewFinder = new AQuery(rootView);
        app = (ApplicationEx) getActivity().getApplication();

        mainPageManager = MainPagerCardManager.getInstance(getContext());
        // The guard keeps a second onActivityCreated from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initMainButtons();
        viewPager = (ViewPager) getView().findViewById(R.id.vp_tab);
        tabDot = (TabDotText) getView().findViewById(R.id.dotTextViewNew);
        // The adapter shares pages, so the clear and the adds below decide what the pager shows.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), pages);
        pages.clear();

        statusBarsFragment = new CircleDataFragment();
        pages.add(statusBarsFragment);
        cardFragment = (BaseMainPagerCardFragment) mainPageManager.getFragment();
        // The card page is added only from the fourth launch on and only if the manager supplies a
        // card. The dots then show two positions, and the pager slides to the card after 1500 ms.
        if (cardFragment != null && ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0) >= 4) {
            cardFragment.setMainPagerChangerListener(this);
            pages.add(cardFragment);
            tabDot.setDotLength(2);
            tabDot.setNumber(0);
            tabDot.setVisibility(View.VISIBLE);
            showSecondPageDelayed(1500);
        }
        // On every touch, the listener lets the pager's parent intercept again, then returns false
        // so the pager still handles the event itself.
        viewPager.requestDisallowInterceptTouchEvent(true);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the dot indicator on the selected page index.
                tabDot.setNumber(arg0);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        initApplockCard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored because onActivityCreated builds viewFinder from this view.
        rootView = inflater.inflate(R.layout.fragment_mainpage, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer and clearing the handler's queue stops shake messages from reaching
        // views after the fragment is destroyed.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        if (blinkTask != null) {
            blinkTask.cancel();
            blinkTask = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters here too; the same guarded call in onDestroy then has nothing to do.
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls this on the main thread when a BarAnimationEndEvent is posted; the slide
     * happens 500 ms later.
     */
    public void onEventMainThread(BarAnimationEndEvent event) {
        // 显示第二个页面
        showSecondPage();
    }

    public void onJunkFiles(View view) {

        // The event name logged depends on which button was tapped; both then open the junk clean
        // screen.
        if (view.getId() == R.id.bt_JunkFiles) {
            FlurryEventLogger.logEvent("JunkFiles1");
        } else if (view.getId() == R.id.main_clean_button) {
            FlurryEventLogger.logEvent("JunkFiles3");
        }
        Intent intent = new Intent(getContext(), JunkClearActivity.class);
        startActivity(intent);
    }

    public void onMemBoost(View view) {
        FlurryEventLogger.logEvent("MemBoost1");
        startActivity(new Intent(getContext(), TaskActivity.class));
    }

    public void onPowerBoost() {
        PowerBoostActivity.start(getActivity(), (String[]) null);
        FlurryEventLogger.logEvent("PowerBoost");
    }

    @Override
    public void onResume() {
        // On each resume the pager is rechecked: used cards are removed, a guide card or a renewed
        // power boost card may be appended, the junk clean dot follows the isShowJunkCleanDot
        // flag, and the shake timer stops once app lock is on.
        super.onResume();

        if (isFirstPageSelected()) {
            FlurryEventLogger.logEvent("首页展示", "MainPage");
        }
        // Checked twice, once for the last assigned cardFragment and once for whatever sits at
        // index 1, because this method reassigns cardFragment and the two can differ.
        if (cardFragment != null && cardFragment.determineMainPagerCardFunctionOpen()) {
            removeSecondPage();
        }

        if (pages != null && pages.size() >= 2 && pages.get(1) instanceof BaseMainPagerCardFragment
                && ((BaseMainPagerCardFragment) pages.get(1)).determineMainPagerCardFunctionOpen()) {
            removeSecondPage();
        }

        if (app.getGlobalSettingPreference().getBoolean("isShowJunkCleanDot", false)) {
            // Theme 3 uses its own dot drawable; the theme is stored as a string and parsed as an
            // int.
            if (Integer.parseInt(app.getGlobalSettingPreference().getString("theme", "0")) == 3) {
                getView().findViewById(R.id.junk_clean_dot).setBackgroundDrawable(getResources().getDrawable(R.drawable.main_junk_clean_them_dot));
            } else {
                getView().findViewById(R.id.junk_clean_dot).setBackgroundDrawable(getResources().getDrawable(R.drawable.main_junk_clean_dot));
            }
            getView().findViewById(R.id.junk_clean_dot).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.junk_clean_dot).setVisibility(View.GONE);
        }
        FlurryEventLogger.sendAPPLanguage();

        try {
            updateProductsRedDot();

        } catch (Exception e) {

        }

        // A guide card follows the same fourth-launch rule as in onActivityCreated and is slid to
        // after 1000 ms.
        cardFragment = (BaseMainPagerCardFragment) mainPageManager.getGuideAdvanceFragment();
        if (cardFragment != null && ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0) >= 4) {
            cardFragment.setMainPagerChangerListener(this);
            pages.add(cardFragment);
            pagerAdapter.notifyDataSetChanged();
            tabDot.setDotLength(2);
            tabDot.setNumber(0);
            tabDot.setVisibility(View.VISIBLE);
            showSecondPageDelayed(1000);
        }


        // When the manager flags that power boost needs judging again, the card from
        // getFragment(1) is appended and the flag is cleared through resetJudge.
        if (mainPageManager.isNeedToJudgeAgainPowerBoost()) {
            cardFragment = (BaseMainPagerCardFragment) mainPageManager.getFragment(1);
            cardFragment.setMainPagerChangerListener(this);
            pages.add(cardFragment);
            pagerAdapter.notifyDataSetChanged();
            MainPagerCardManager.resetJudge();
            tabDot.setDotLength(2);
            tabDot.setNumber(0);
            tabDot.setVisibility(View.VISIBLE);
            showSecondPageDelayed(1000);
        }

        // Once app lock is on, the shake stops for good, since initApplockCard only schedules the
        // timer while app lock is off.
        if (AppLockUtils.isApplockOpen()) {
            applockIcon.clearAnimation();
            if (blinkTimer != null) {
                blinkTimer.cancel();
                blinkTimer = null;
            }
            if (blinkTask != null) {
                blinkTask.cancel();
                blinkTask = null;
            }
        }
    }

    /**
     * Shows the products red dot once more than 48 hours (172800000 ms) have passed since a
     * recorded first launch, unless isShowRedDotforLion is true. A first_launch_time of 0 keeps it
     * hidden.
     */
    private void updateProductsRedDot() {

        boolean isShowRedDotforLion = app.getGlobalSettingPreference().getBoolean("isShowRedDotforLion", false);
        long firstShowTime = app.getGlobalSettingPreference().getLong("first_launch_time", 0);
        if (System.currentTimeMillis() - app.getGlobalSettingPreference().getLong("first_launch_time", 0) > 48 * 60 * 60 * 1000 && firstShowTime != 0
                && !isShowRedDotforLion) {
            viewFinder.id(R.id.img_lion_products_redot).visibility(View.VISIBLE);
            redDotShown = true;
        } else {
            viewFinder.id(R.id.img_lion_products_redot).visibility(View.GONE);
        }
    }

    /**
     * Slides to the second page after 500 ms and does nothing while the pager has a single page.
     */
    public void pageSecond() {
        if (viewPager != null && pages != null && pages.size() > 1) {
            showSecondPageDelayed(500);
        }
    }

    @Override
    public void removeCard() {
        // Removal happens 500 ms after a card asks for it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSecondPage();
            }
        }, 500);
    }

    @Override
    public void removeTouchViews() {

    }

    /**
     * True only when the host is a MainActivity reporting tab index 0; a null or different host
     * throws inside the try and gives false.
     */
    private boolean isFirstPageSelected() {
        try {
            return ((MainActivity) getActivity()).getIndex() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scroller that ignores any duration ViewPager passes and uses the one from setDuration, which
     * is 0 until that setter is called. Every page change, swiped or set in code, then takes the
     * same time.
     */
    class DurationScroller extends Scroller {
        private int duration;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    /**
     * Reads pages straight from the list shared with the fragment. getItemPosition keeps the first
     * page in place and reports every other fragment as gone, so each notifyDataSetChanged
     * rebuilds items from index 1 onward from the current list.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> pages;

        public MainPagerAdapter(android.support.v4.app.FragmentManager fm, List<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pages != null && pages.size() > 0) {
                if (object.equals(pages.get(0))) {
                    return POSITION_UNCHANGED;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (pages != null && pages.size() == 0) {
                return POSITION_NONE;
            }
            if (position == 0) {
                return POSITION_UNCHANGED;
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }
}
