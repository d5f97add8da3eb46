package com.braravia.dvo.views.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.ToolbarOffsetHelper;
import com.braravia.dvo.helpers.widget.SlidingTabLayout;
import com.braravia.dvo.viewmodels.data.BrowseViewPagerAdapter;
import com.braravia.dvo.views.activity.DVOApplication;
import com.braravia.dvo.views.activity.DashboardMainActivity;

/**
 * Hosts the browse tabs in a ViewPager. The host must be a DashboardMainActivity, since the
 * attached context is cast to it.
 */
public class BrowseFragment extends Fragment
{

    //region Fields
    String TAG = "BrowseFragment";
    private Context context;
    private BrowseViewPagerAdapter pagerAdapter;
    private ViewPager pager;
    private View toolbarView;
    private int baseTranslationY;
    private View headerView;
    //endregion

    //region Constructors
    public BrowseFragment() { }
    //endregion

    //region Methods
    /**
     * This method is used to create an instance of BrowseFragment
     * @param tabIndex is used to show the page indicator view of viewpager.
     * @return a new BrowseFragment with the active tab index in its arguments
     */
    public static BrowseFragment newInstance(int tabIndex)
    {
        BrowseFragment fragment = new BrowseFragment();
        Bundle args = new Bundle();
        // This key must match the one read in setupBrowseViewPager.
        args.putInt("active_tab_index",
                tabIndex);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region Methods for SuperClass/Interfaces
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //region Set DashboardMainToolbar with the title provided.
        ((DashboardMainActivity) context).setupToolbar(
               getString(R.string.nav_menu_browse).toUpperCase(),
                Boolean.FALSE);

        View rootView = inflater.inflate(R.layout.devotion_category_activity, container, false);

        //Mark this fragment as the active one and refresh the options menu
        ((DashboardMainActivity) context).currentActiveFragment = this;
        ((DashboardMainActivity) context).invalidateOptionsMenu();
        setupToolbar(rootView);
        //endregion

        setupBrowseViewPager(rootView);

        ToolbarOffsetHelper.applyToolbarOffset(rootView, this.context);

        return rootView;
    }

    private void setupToolbar(View rootView){
        toolbarView = rootView.findViewById(R.id.tool_bar);
    }

    /**
     * This method is used to setup all the controllers inside BrowseFragment.
     */
    private void setupBrowseViewPager(View rootView)
    {
        // The number of tabs comes from this array.
        String[] tabTitles = getResources().getStringArray(R.array.browse_tab_titles);
        pagerAdapter = new BrowseViewPagerAdapter(getChildFragmentManager(), tabTitles);

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // A limit of 3 keeps up to three pages alive on each side of the current page.
        pager.setOffscreenPageLimit(3); //Sets the number of pages to load in both directions

        // Falls back to the first tab when there are no arguments or the key is absent.
        int activeTabIndex = 0; //Index of currently active tab
        Bundle fragmentBundle = this.getArguments();
        if (fragmentBundle != null)
            activeTabIndex = fragmentBundle.getInt("active_tab_index", 0);

        // The current item is set before the page listener is added, so the listener does not
        // report this first selection. The call below tracks it once instead.
        pager.setCurrentItem(activeTabIndex);

        trackEventBasedOnTabIndex(activeTabIndex);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Runs on every later page selection, so each tab switch sends one event.
                trackEventBasedOnTabIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        SlidingTabLayout tabs = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs); //Handles Sliding Tab Layout
        tabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1); //Set custom view in tab indictor
        tabs.setSelectedIndicatorColors(ContextCompat.getColor(this.context, R.color.accent));
        tabs.setDistributeEvenly(Boolean.TRUE); //Expand tabs to fill available screen width.
        tabs.setViewPager(pager);
    }

    /**
     * Index 0, 1 and 2 map to the Favourites, Collections and Archives tabs. Any other index sends
     * no event. For example, index 1 sends the label "Browse: Collections Tab".
     */
    private void trackEventBasedOnTabIndex(int activeTabIndex){

        if(activeTabIndex == 0) //Favourites
        {
            ((DVOApplication) this.context.getApplicationContext()).trackEvent(
                    Constant.CATEGORY_BROWSE,
                    String.format(Constant.EVENT_NAME,
                            Constant.CATEGORY_BROWSE,
                            Constant.BROWSE_FAVOURITE),
                    null);
        }
        else if(activeTabIndex == 1) //Collections
        {
            ((DVOApplication) this.context.getApplicationContext()).trackEvent(
                    Constant.CATEGORY_BROWSE,
                    String.format(Constant.EVENT_NAME,
                            Constant.CATEGORY_BROWSE,
                            Constant.BROWSE_COLLECTIONS),
                    null);
        }
        else if(activeTabIndex == 2) //Archives
        {
            ((DVOApplication) this.context.getApplicationContext()).trackEvent(
                    Constant.CATEGORY_BROWSE,
                    String.format(Constant.EVENT_NAME,
                            Constant.CATEGORY_BROWSE,
                            Constant.BROWSE_ARCHIVES),
                    null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is stored here because onCreateView and the tracking code use it. onAttach
        // runs before onCreateView.
        this.context = context;
    }

    //endregion
}
