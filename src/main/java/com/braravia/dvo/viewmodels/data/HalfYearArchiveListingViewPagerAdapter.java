/*
 * Feeds a pager with one page per year title. The title array sets the page count and tab labels,
 * and createItem passes the title at a position to HalfYearArchiveGridListingFragment.newInstance.
 */
package com.braravia.dvo.viewmodels.data;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.braravia.dvo.views.fragment.HalfYearArchiveGridListingFragment;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

public class HalfYearArchiveListingViewPagerAdapter extends CacheFragmentStatePagerAdapter {

    private final CharSequence[] yearTitles;
    private int mScrollY;

    public HalfYearArchiveListingViewPagerAdapter(FragmentManager fm, CharSequence[] yearTitles) {
        super(fm);
        this.yearTitles = yearTitles;
    }

    public void setScrollY(int scrollY) {
        mScrollY = scrollY;
    }

    @Override
    protected Fragment createItem(int position) {
        // The CharSequence title is converted with String.valueOf, so the page titled "2019" gets
        // the string "2019".
        return HalfYearArchiveGridListingFragment.newInstance(String.valueOf(yearTitles[position]));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return yearTitles[position];
    }

    @Override
    public int getCount() {
        return yearTitles.length;
    }
}
