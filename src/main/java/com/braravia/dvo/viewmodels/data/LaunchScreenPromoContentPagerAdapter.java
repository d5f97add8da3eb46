package com.braravia.dvo.viewmodels.data;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.braravia.dvo.viewmodels.model.LaunchScreenPromoContent;
import com.braravia.dvo.views.fragment.LaunchScreenPromoContentFragment;

import java.util.List;

/**
 * Promo pager with one fragment per content item, in list order.
 */
public class LaunchScreenPromoContentPagerAdapter extends FragmentPagerAdapter {

    private final List<LaunchScreenPromoContent> launchScreenList;

    public LaunchScreenPromoContentPagerAdapter(FragmentManager fm,
                                                List<LaunchScreenPromoContent> launchScreenList) {
        super(fm);
        this.launchScreenList = launchScreenList;
    }

    @Override
    public Fragment getItem(int position) {
        final LaunchScreenPromoContent launchScreenPromoContent = launchScreenList.get(position);
        return LaunchScreenPromoContentFragment.newInstance(launchScreenPromoContent);
    }

    @Override
    public int getCount() {
        return launchScreenList.size();
    }

    /**
     * FragmentPagerAdapter finds a page's fragment again by this id, so it follows the content
     * item, not its position: a replaced item gets a fragment of its own.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(launchScreenList.get(position));
    }

    /**
     * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged. With the item ids
     * above, replaced promo content appears instead of the old fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
