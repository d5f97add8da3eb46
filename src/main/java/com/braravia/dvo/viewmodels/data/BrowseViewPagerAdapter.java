/*
 * Feeds the browse screen's pager, creating a new Favourites, Collections or Monthly Archive
 * fragment for positions 0, 1 and 2. The page count and tab labels both come from the titles array
 * passed in. The stored scroll value is not read anywhere in this class.
 */
package com.braravia.dvo.viewmodels.data;


import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.braravia.dvo.views.fragment.CollectionFragment;
import com.braravia.dvo.views.fragment.FavouriteFragment;
import com.braravia.dvo.views.fragment.MonthlyArchiveFragment;

public class BrowseViewPagerAdapter extends FragmentStatePagerAdapter {
    private static final int FAVOURITE_TAB_INDEX = 0;
    private static final int COLLECTIONS_TAB_INDEX = 1;
    private static final int ARCHIVES_TAB_INDEX = 2;
    private final String[] tabTitles;
    private int mScrollY;

    public BrowseViewPagerAdapter(FragmentManager fm, String[] tabTitles) {
        super(fm);
        this.tabTitles = tabTitles;
    }

    public void setScrollY(int scrollY) {
        this.mScrollY = scrollY;
    }

    @Override
    public Fragment getItem(int position) {


        // Each call builds a new fragment. FragmentStatePagerAdapter calls this only when a page
        // has no existing fragment.
        if (position == FAVOURITE_TAB_INDEX) {
            return new FavouriteFragment();
        } else if (position == COLLECTIONS_TAB_INDEX) {
            return new CollectionFragment();
        } else if (position == ARCHIVES_TAB_INDEX) {
            return new MonthlyArchiveFragment();
        }
        // Any position past 2 gets null, so the titles array length, which drives getCount, must
        // not exceed three.
        return null;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

}
