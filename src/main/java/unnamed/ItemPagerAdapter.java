/*
 * Serves a fixed list of DownloadListFragment pages to a ViewPager and uses each page's getName()
 * as its tab title; the page count, pages and titles all come from the list given at construction.
 */
package unnamed;

import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ItemPagerAdapter extends FragmentPagerAdapter {

	List<DownloadListFragment> pages = null;
	
	public ItemPagerAdapter(android.support.v4.app.FragmentManager supportframgentmanager, List<DownloadListFragment> pages) {
		super(supportframgentmanager);
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}
	
	@Override
	public DownloadListFragment getItem(int position) {
		return pages.get(position);
	}

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getName();
    }

}
