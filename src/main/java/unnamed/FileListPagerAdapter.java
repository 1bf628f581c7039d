/*
 * Pager adapter backed by a caller-supplied fragment list. getCount is the list size, getItem
 * returns the fragment at that position, and each page title is that fragment's getName().
 */
package unnamed;

import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FileListPagerAdapter extends FragmentPagerAdapter {
    public List<FileListFragment> fragments = null;

    public FileListPagerAdapter(android.support.v4.app.FragmentManager fm, List<FileListFragment> list) {
        super(fm);
        this.fragments = list;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public FileListFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getName();
    }
}
