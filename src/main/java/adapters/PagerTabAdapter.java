/*
 * Supplies a fragment pager with one page per element of tabs, each page being the TabSuperPaging
 * fragment at that position. Page titles come from a fixed array of string resources indexed by
 * position, and the page count is zero while tabs is null.
 */
package adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.show.paging.TabSuperPaging;

import java.util.ArrayList;

public class PagerTabAdapter extends FragmentPagerAdapter {
    public Context context;

    public ArrayList<TabSuperPaging> tabs;
    /**
     * Titles by tab position. getPageTitle() indexes this array, so there must be no more than three tabs.
     */
    public static final int[] pagingTitles = new int[]{
            R.string.paging_newest,
            R.string.paging_hottest,
            R.string.paging_shuffle
    };

    /**
     * The raw list is stored without a copy, and getItem returns its entries directly as
     * fragments, so it must hold TabSuperPaging elements.
     */
    public PagerTabAdapter(Context context, ArrayList tabs, FragmentManager fm, int behavior) {
        super(fm, behavior);
        this.context = context;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(pagingTitles[position]);
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position);
    }

}
