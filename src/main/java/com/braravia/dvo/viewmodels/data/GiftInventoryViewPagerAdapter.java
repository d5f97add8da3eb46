/*
 * Supplies the fragments and tab labels for a two-page pager. Position 0 gets a
 * GiftInventoryReceivedListingFragment and position 1 gets a GiftInventorySentListingFragment. The
 * page count and titles come from the tabTitles array passed in, and the base class calls
 * createItem when it needs a page's fragment.
 */
package com.braravia.dvo.viewmodels.data;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.braravia.dvo.views.fragment.GiftInventoryReceivedListingFragment;
import com.braravia.dvo.views.fragment.GiftInventorySentListingFragment;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

public class GiftInventoryViewPagerAdapter extends CacheFragmentStatePagerAdapter {

    private final String[] tabTitles;
    private static final int RECEIVED_TAB_INDEX = 0;
    private static final int SENT_TAB_INDEX = 1;
    private int mScrollY;

    public GiftInventoryViewPagerAdapter(FragmentManager fm, String[] tabTitles) {
        super(fm);
        this.tabTitles = tabTitles;
    }

    public void setScrollY(int scrollY) {
        mScrollY = scrollY;
    }

    @Override
    protected Fragment createItem(int position) {
        // Only positions 0 and 1 map to a fragment, and each one gets an empty Bundle as its
        // arguments.
        Fragment fragment = null;
        final Bundle args = new Bundle();
        if (position == RECEIVED_TAB_INDEX) {
            fragment = new GiftInventoryReceivedListingFragment();
        } else if (position == SENT_TAB_INDEX) {
            fragment = new GiftInventorySentListingFragment();
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the title array, so two titles give two pages.
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
