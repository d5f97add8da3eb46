/*
 * Pages through a list of devotions, with one DevotionFragment per devotion and the devotion's
 * title as the page title. The adapter also keeps a list, aligned by position, of the fragments it
 * has created, so callers can reach the fragment for a page. An entry stays null until the pager
 * asks for that page.
 */
package com.braravia.dvo.viewmodels.data;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.views.fragment.DevotionFragment;

import java.util.ArrayList;
import java.util.List;

public class DevotionAdapter extends FragmentStatePagerAdapter {
    private final String TAG = "FragmentStatePagerAdapter";
    List<Devotion> devotionList;
    /**
     * Filled with nulls up to the devotion count at construction, so getItem can set any index in
     * whatever order pages are created; the size is fixed then and does not follow later changes
     * to the devotion list.
     */
    private final ArrayList<DevotionFragment> mFragments;

    public DevotionAdapter(final FragmentManager fm, final List<Devotion> devotionList) {
        super(fm);
        this.devotionList = devotionList;
        mFragments = new ArrayList<>(devotionList.size());
        for (int i = 0; i < devotionList.size(); i++) {
            mFragments.add(i, null);
        }
    }

    public Devotion getItemAtPosition(int position) {
       return devotionList != null ? devotionList.get(position) : null;
    }
    /**
     * Returns null for a page whose fragment has not yet been created through getItem.
     */
    public DevotionFragment getFragmentAtPosition(int position) {
       return mFragments != null ? mFragments.get(position) : null;
    }
    @Override
    public Fragment getItem(final int pos) {
        final DevotionFragment fragment = DevotionFragment.newInstance(devotionList.get(pos));
        // keep track of the array of references to fragments
        // alongside the pages they represent
        mFragments.set(pos, fragment);
        // return the fragment instance
        return fragment;
    }

    @Override
    public int getCount() {
        return devotionList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return devotionList.get(position).getTitle();
    }
}
