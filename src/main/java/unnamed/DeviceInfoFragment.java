/*
 * Runs a two-page device information pager, with an overview page and a status page, inside a
 * parent fragment. onCreateView inflates the layout and registers with the event bus.
 * onActivityCreated then binds the views, builds the child fragment list and adds a page listener.
 * That listener logs an analytics event, posts a refresh event and tells the host MainActivity
 * which page is showing. The page can be changed from the tab indicator, from a popup menu on the
 * title icon, or by an IntHolder event on the bus, and onDestroyView unregisters from the bus.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import de.greenrobot.event.EventBus;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.view.ApkManagerViewPager;
import com.sytenia.powerclean2020.view.DeviceInfoIndicator;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoFragment extends BaseFragment implements DeviceInfoIndicator.OnTabClickListener,FlurryReporter {

    private PopupMenu titleMenu;
    private List<Fragment> fragments;

    private int currentPage;
    private AQuery viewFinder;
    private ApkManagerViewPager viewPager;
    private DeviceInfoIndicator indicator;
    private View placeholderView = null;
    private View fragmentView;
    private boolean hasLoaded;
    /**
     * When false, the next selection of page 1 logs and posts nothing and resets this to true, so
     * one such selection is skipped. It is set through setIsNeedSendFlurry_Circles and reset to
     * true by initFragments.
     */
    private boolean needSendFlurry;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before initFragments, because it creates the empty fragments list
        // that initFragments fills and reads the starting page into currentPage.
        initViews();
        initFragments();
        FragmentManager fragmentManager = getChildFragmentManager();
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        viewPager.setAdapter(new FragmentAdapter(fragmentManager, fragments));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the fractional offset so the indicator follows the swipe; for example,
                // position 0 with offset 0.5 is halfway to page 1.
                indicator.setIndext(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Positions past the end of the list are ignored, and the list holds two pages.
                if (position < fragments.size()) {
                    currentPage = position;
                    setDevicePage(currentPage);
                    if (currentPage == 0) {
                        FlurryEventLogger.logEvent("设备信息-概览页展示", "DeviceInfo - Overview");
                        EventBus.getDefault().post(new OverviewEvent());
                    } else if (currentPage == 1) {
                        if (needSendFlurry) {
                            FlurryEventLogger.logEvent("设备信息-状态页展示", "DeviceInfo - Status");
                            EventBus.getDefault().post(new PageRefreshEvent());
                        } else {
                            needSendFlurry = true;
                        }
                    }
                    // The default title icon is visible only on the overview page.
                    viewFinder.id(R.id.iv_title_default).visibility(position == 0 ? View.VISIBLE : View.GONE);
                    if (getActivity() != null && !getActivity().isFinishing())
                        indicator.setTextColor(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps without animation to the page from the deviceInfoTab argument. An out-of-range
        // value leaves the pager on its default first page.
        if (currentPage < fragments.size())
            viewPager.setCurrentItem(currentPage, false);
        if (hasLoaded) {
            if (currentPage == 0) {
                FlurryEventLogger.logEvent("设备信息-概览页展示", "DeviceInfo - Overview");
            } else {
                FlurryEventLogger.logEvent("设备信息-状态页展示", "DeviceInfo - Status");
            }
        } else
            hasLoaded = true;
    }

    @Override
    public void addTouchViews() {
    }

    @Override
    public void changeViewPager(int index) {
        // Called by the indicator when a tab is clicked. It is ignored once the activity is
        // finishing or gone, or before the pager is bound.
        if (getActivity() != null && !getActivity().isFinishing() && viewPager != null)
            viewPager.setCurrentItem(index);
    }

    public int getViewPagerItem() {
        // Needs onActivityCreated to have run first, because viewPager is null before then.
        return viewPager.getCurrentItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroyView, so IntHolder events arrive only while the
        // view exists.
        EventBus.getDefault().register(this);
        fragmentView = inflater.inflate(R.layout.fragment_device_info, null);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void removeTouchViews() {
    }

    @Override
    public void sendFlurry() {
        // Reached through the listener registered on MainActivity in initViews. Unlike
        // onPageSelected, it ignores needSendFlurry and treats every page other than 0 as the
        // status page.
        if (viewPager.getCurrentItem() == 0) {
            FlurryEventLogger.logEvent("设备信息-概览页展示", "DeviceInfo - Overview");
            EventBus.getDefault().post(new OverviewEvent());
        } else {
            FlurryEventLogger.logEvent("设备信息-状态页展示", "DeviceInfo - Status");
            EventBus.getDefault().post(new PageRefreshEvent());
        }
    }

    /**
     * Serves pages from the same list object it is given, so later additions to that list count; a
     * position outside the list yields null.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = null;

        private FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;

        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (fragments != null && position < fragments.size()) ? fragments.get(position) : null;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    public void onShowMenu(View view) {

        // Rebuilds the view finder, then shows the CPU/RAM popup anchored under the title CPU
        // icon, unless the activity is finishing.
        viewFinder = new AQuery(getActivity());

        if (getActivity().isFinishing())
            return;
        titleMenu.showAtBottom(viewFinder.id(R.id.iv_title_cpu).getView());
    }

    private void initFragments() {
        // Page 0 is the overview fragment, given downloadImg=true, and page 1 is the status
        // fragment. This order must match the popup menu entries and the page checks in
        // onPageSelected.
        Fragment fragment = new DeviceInfoFragment3();
        fragments.add(fragment);
        Bundle bundle = new Bundle();
        bundle.putBoolean("downloadImg", true);
        fragment.setArguments(bundle);
        fragments.add(new DeviceInfoFragment2());
        hasLoaded = false;
        needSendFlurry = true;
    }

    private void setDevicePage(int pos) {
        // Forwards the page to the host activity, which is cast to MainActivity; skipped when the
        // fragment is detached or the activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        } else
            ((MainActivity) getActivity()).setCurrentDevicePage(pos);
    }

    private void initViews() {
        viewFinder = new AQuery(getActivity());
        viewPager = (ApkManagerViewPager) fragmentView.findViewById(R.id.my_pager);
        indicator = (DeviceInfoIndicator) fragmentView.findViewById(R.id.pager_title_layout);
        indicator.setOnClickTextListener(this);
        currentPage = 0;
        // A missing arguments bundle throws inside the try, which leaves currentPage at 0.
        try {
            currentPage = getArguments().getInt("deviceInfoTab", 0);
        } catch (Exception e) {
        }
        setDevicePage(currentPage);
        fragments = new ArrayList<Fragment>();
        FontIconDrawable dsDrawable = FontIconDrawable.inflate(getActivity(), R.xml.font_icon41);
        dsDrawable.setTextColor(ThemeUtil.getThemColor());
        viewFinder.id(R.id.iv_title_default).image(dsDrawable);
        viewFinder.id(R.id.iv_title_cpu).image(FontIconDrawable.inflate(getActivity(), R.xml.font_icon16));
        ((MainActivity) getActivity()).setSendFlurryListener(this);

        viewFinder.id(R.id.iv_title_cpu).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfoFragment.this.onShowMenu(v);
            }
        });

        // Menu positions double as page indexes: CPU at 0 selects page 0 and RAM at 1 selects page
        // 1 in onItemClick.
        List<AppIconInfo> classData = new ArrayList<AppIconInfo>();

        AppIconInfo cpuclass = new AppIconInfo();
        cpuclass.setName(getString(R.string.cpu));
        classData.add(cpuclass);

        AppIconInfo ramclass = new AppIconInfo();
        ramclass.setName(getString(R.string.tv_main_ram1));
        classData.add(ramclass);
        titleMenu = new PopupMenu(getActivity(), classData);
        titleMenu.setOnItemClickListener(new PopupMenu.SortItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                viewPager.setCurrentItem(pos);
            }
        });
    }

    /**
     * Passing false suppresses the analytics event and refresh post for the next selection of page
     * 1 only.
     */
    public void setIsNeedSendFlurry_Circles(boolean sendFlurry) {
        needSendFlurry = sendFlurry;
    }

    /**
     * EventBus delivers this on the main thread because of its name. Values of 2 and above are
     * ignored because there are only two pages.
     */
    public void onEventMainThread(IntHolder item) {
        if (item.value < 2) {
            final int pos = item.value;
            viewPager.setCurrentItem(pos);
        }
    }

}
